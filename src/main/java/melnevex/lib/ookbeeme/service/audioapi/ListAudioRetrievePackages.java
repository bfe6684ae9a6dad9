package melnevex.lib.ookbeeme.service.audioapi;

import java.util.ArrayList;
import java.util.List;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

/**
 * Starts as an empty list; getList returns it as is until setList replaces it, possibly with null.
 */
@i_2(ignoreUnknown = true)
public class ListAudioRetrievePackages {
    @m_2("data")
    private List<AudioRetrievePackagesInfo> _list = new ArrayList();

    public void setList(List<AudioRetrievePackagesInfo> list) {
        this._list = list;
    }

    public List<AudioRetrievePackagesInfo> getList() {
        return this._list;
    }
}

package melnevex.lib.ookbeeme.service.audioapi;

import java.util.ArrayList;
import java.util.List;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

/**
 * Starts empty, so getList gives a non-null list until setList stores null.
 */
@i_2(ignoreUnknown = true)
public class ListAudioRetrieveLibraryInfo {
    @m_2("items")
    private List<AudioRetrieveLibraryInfo> _list = new ArrayList<>();

    public void setList(List<AudioRetrieveLibraryInfo> list) {
        this._list = list;
    }

    public List<AudioRetrieveLibraryInfo> getList() {
        return this._list;
    }
}

/*
 * Wraps a list of FileUrls read by Gson from the JSON key "d".
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.data.FileUrls;
import melnevex.library.BaseResult;

public class PreviewRequestResult extends BaseResult<List<FileUrls>> {

    @SerializedName("d")
    private List<FileUrls> _result;

    public PreviewRequestResult() {
        // Starts as an empty list, so getResult returns an empty list rather than null when the
        // response has no "d" key.
        _result = new ArrayList<>();
    }

    @Override
    public List<FileUrls> getResult() {
        return _result;
    }
}

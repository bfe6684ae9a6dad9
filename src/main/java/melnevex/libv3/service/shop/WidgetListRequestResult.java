/*
 * Gson reads the "GetWidgetBackIssueMagazineResult" array into WidgetInfo objects. The field has
 * no default, so getResult may return null.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import melnevex.library.BaseRequestResult;

public class WidgetListRequestResult extends BaseRequestResult<List<WidgetInfo>> {

    @SerializedName("GetWidgetBackIssueMagazineResult")
    private List<WidgetInfo> _result;

    @Override
    public List<WidgetInfo> getResult() {
        return _result;
    }
}

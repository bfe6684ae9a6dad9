/*
 * Gson reads the "GetWidgetInfoResult" object into a single WidgetInfo, which getResult returns,
 * or null if it is absent.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import melnevex.library.BaseRequestResult;

public class WidgetRequestResult extends BaseRequestResult<WidgetInfo> {

    @SerializedName("GetWidgetInfoResult")
    private WidgetInfo _result;

    @Override
    public WidgetInfo getResult() {
        return _result;
    }
}

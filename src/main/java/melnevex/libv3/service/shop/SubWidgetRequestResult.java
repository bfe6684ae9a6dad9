/*
 * Gson reads the "GetSubWidgetInfoResult" array into WidgetInfo objects. The list starts empty, so
 * an absent property yields an empty list.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.library.BaseRequestResult;

public class SubWidgetRequestResult extends BaseRequestResult<List<WidgetInfo>> {

    @SerializedName("GetSubWidgetInfoResult")
    private List<WidgetInfo> _result = new ArrayList<WidgetInfo>();

    @Override
    public List<WidgetInfo> getResult() {
        return _result;
    }

}

/*
 * Wraps a widget record under the GetWidgetInfoResult JSON key.
 */
package melnevex.libv3.service.shop

import com.google.gson.annotations.SerializedName

class NewWidgetRequestResult {
    @SerializedName("GetWidgetInfoResult")
    var widgetInfoResult: NewWidgetInfo? = null
}

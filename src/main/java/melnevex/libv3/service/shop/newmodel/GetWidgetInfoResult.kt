/*
 * Minimal Gson model that reads only the widget Description field.
 */
package melnevex.libv3.service.shop.newmodel

import com.google.gson.annotations.SerializedName

data class GetWidgetInfoResult (
    @SerializedName("Description") val description : String?
)

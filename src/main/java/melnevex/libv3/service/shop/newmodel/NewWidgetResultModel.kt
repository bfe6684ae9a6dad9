/*
 * Top-level envelope mapping the GetWidgetInfoResult key to its model.
 */
package melnevex.libv3.service.shop.newmodel

import com.google.gson.annotations.SerializedName

data class NewWidgetResultModel (
    @SerializedName("GetWidgetInfoResult") val getWidgetInfoResult : GetWidgetInfoResult
)

/*
 * Describes one shop widget entry read from JSON by Gson, with each property bound to its
 * capitalized key through @SerializedName. Its Subwidgets array is parsed into SubwidgetX objects,
 * which form a second, more strongly typed level of entries.
 */
package melnevex.libv3.service.shop.newmodel

import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any hold whatever Gson builds for that key, such as a string, number, map or
 * null, so callers must check the runtime type before using them.
 */
data class Subwidget(
    @SerializedName("Description")
    val description: Any,
    @SerializedName("HeadImageUrl")
    val headImageUrl: Any,
    @SerializedName("Id")
    val id: String,
    @SerializedName("ImageUrl")
    val imageUrl: Any,
    @SerializedName("ItemCode")
    val itemCode: Any,
    @SerializedName("ItemType")
    val itemType: Int,
    @SerializedName("LinkUrl")
    val linkUrl: String,
    @SerializedName("OptionalParams")
    val optionalParams: Any,
    @SerializedName("OrderWidget")
    val orderWidget: Int,
    @SerializedName("ParentId")
    val parentId: Int,
    @SerializedName("ParentPredefinedId")
    val parentPredefinedId: String,
    @SerializedName("PredefinedId")
    val predefinedId: String,
    @SerializedName("Price")
    val price: String,
    @SerializedName("RemainingIssue")
    val remainingIssue: Int,
    @SerializedName("ReserverCount")
    val reserverCount: Int,
    @SerializedName("Subwidgets")
    val subwidgets: List<SubwidgetX>,
    @SerializedName("Title")
    val title: String,
    @SerializedName("Type")
    val type: Int
)

/*
 * Holds the second-level entries found inside a Subwidget's Subwidgets array, mapped from the same
 * capitalized JSON keys. Here Description, ImageUrl and ItemCode are Strings and OptionalParams is
 * a list of OptionalParam. The nested Subwidgets key is typed Any, so typed parsing stops at this
 * level.
 */
package melnevex.libv3.service.shop.newmodel

import com.google.gson.annotations.SerializedName

/**
 * Gson assigns these properties by reflection, so a declared non-null String or List can still
 * hold null when its key is absent or null in the JSON.
 */
data class SubwidgetX(
    @SerializedName("Description")
    val description: String,
    @SerializedName("HeadImageUrl")
    val headImageUrl: Any,
    @SerializedName("Id")
    val id: String,
    @SerializedName("ImageUrl")
    val imageUrl: String,
    @SerializedName("ItemCode")
    val itemCode: String,
    @SerializedName("ItemType")
    val itemType: Int,
    @SerializedName("LinkUrl")
    val linkUrl: String,
    @SerializedName("OptionalParams")
    val optionalParams: List<OptionalParam>,
    @SerializedName("OrderWidget")
    val orderWidget: Int,
    @SerializedName("ParentId")
    val parentId: Int,
    @SerializedName("ParentPredefinedId")
    val parentPredefinedId: Any,
    @SerializedName("PredefinedId")
    val predefinedId: Any,
    @SerializedName("Price")
    val price: String,
    @SerializedName("RemainingIssue")
    val remainingIssue: Int,
    @SerializedName("ReserverCount")
    val reserverCount: Int,
    @SerializedName("Subwidgets")
    val subwidgets: Any,
    @SerializedName("Title")
    val title: String,
    @SerializedName("Type")
    val type: Int
)

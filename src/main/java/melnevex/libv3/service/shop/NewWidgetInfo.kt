/*
 * Holds one widget record as parsed by Gson. Each private field is bound to a JSON key by
 * @SerializedName, so the JSON names, not the Kotlin names, fix the wire format. The class has no
 * accessors or methods, so the fields only change through reflection. Because a no-argument
 * constructor exists, a key missing from the JSON leaves the field's initializer value in place.
 */
package melnevex.libv3.service.shop

import com.google.gson.annotations.SerializedName

class NewWidgetInfo {

    @SerializedName("Description")
    private var _description: String? = null
    @SerializedName("HeadImageUrl")
    private var _headImageUrl: String? = null
    @SerializedName("Id")
    private var _id: String? = null
    @SerializedName("ImageUrl")
    private var _imageUrl: String? = null
    @SerializedName("IsFollow")
    private var _isfollow: Boolean = false
    @SerializedName("IsGetSample")
    private var _isgetsample: Boolean = false
    @SerializedName("ItemCode")
    private var _itemCode: String? = null
    @SerializedName("ItemType")
    private var _itemType: Int = 0
    @SerializedName("LinkUrl")
    private var _linkUrl: String? = null
    @SerializedName("OrderWidget")
    private var _orderWidget: Int = 0
    @SerializedName("ParentId")
    private var _parentId: Int = 0
    @SerializedName("ParentPredefinedId")
    private var _parentPredefinedId: String? = null
    @SerializedName("PredefinedId")
    private var _predefinedId: String? = null
    @SerializedName("Price")
    private var _price: String? = null
    @SerializedName("Title")
    private var _title: String? = null
    @SerializedName("Type")
    private var _type: Int = 0
    @SerializedName("IsMatureContent")
    private var isMatureContent: Boolean = false
    @SerializedName("DefaultSort")
    private val _defaultSort: String = ""
    @SerializedName("RemainingIssue")
    private val remainingIssue: Int? = 0

    /**
     * Both lists start empty, so a reply without these keys gives an empty list rather than null.
     */
    @SerializedName("Subwidgets")
    private val _sublistSubwidgets: List<WidgetInfo> = ArrayList()
    @SerializedName("OptionalParams")
    private val _sublistOptionalParams: List<OptionalParams> = ArrayList()

}

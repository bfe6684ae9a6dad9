/*
 * Describes one asset fetch as a Gson-mapped JSON object. It names the file ids and how they are
 * identified, a type, a request id, an optional pixel size and extra parameters. Each setter only
 * assigns its field, so the setters can be called in any order.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class AssetRequest {

    @SerializedName("fileIdType")
    private var fileIdType: String? = null
    /**
     * Unlike its neighbours, this JSON key starts with a capital letter. Gson matches keys
     * exactly, so it must stay Type.
     */
    @SerializedName("Type")
    private var type: String? = null
    @SerializedName("requestId")
    private var requestId: String? = null
    /**
     * Width and height are boxed so that null can mean "not given". With Gson's default settings a
     * null field is left out of the JSON rather than sent as 0.
     */
    @SerializedName("width")
    private var width: Int? = null
    /**
     * setFileIds stores the caller's array itself, not a copy, so changing its elements before
     * serialization changes the JSON.
     */
    @SerializedName("fileIds")
    private var fileIds: Array<String>? = null
    @SerializedName("height")
    private var height: Int? = null
    @SerializedName("optionalParams")
    private var optionalParams: String? = null

    fun setFileIdType(fileIdType: String?) {
        this.fileIdType = fileIdType
    }

    fun setType(type: String?) {
        this.type = type
    }

    fun setRequestId(requestId: String?) {
        this.requestId = requestId
    }

    fun setWidth(width: Int?) {
        this.width = width
    }

    fun setFileIds(fileIds: Array<String>?) {
        this.fileIds = fileIds
    }

    fun setHeight(height: Int?) {
        this.height = height
    }

    fun setOptionalParams(optionalParams: String?) {
        this.optionalParams = optionalParams
    }
}

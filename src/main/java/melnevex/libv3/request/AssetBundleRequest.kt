/*
 * Bundles a list of asset requests, a magazine issue code and an optional-parameter string into
 * one Gson-mapped JSON object.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class AssetBundleRequest {

    /**
     * This field is public, unlike the others, so callers can assign the list or append to it
     * directly. It starts null rather than empty.
     */
    @SerializedName("assetRequests")
    var assetRequests: MutableList<AssetRequest>? = null
    @SerializedName("magazineIssueCode")
    private var magazineIssueCode: String? = null
    @SerializedName("optionalParams")
    private var optionalParams: String? = null

    fun setMagazineIssueCode(magazineIssueCode: String?) {
        this.magazineIssueCode = magazineIssueCode
    }

    fun setOptionalParams(optionalParams: String?) {
        this.optionalParams = optionalParams
    }
}

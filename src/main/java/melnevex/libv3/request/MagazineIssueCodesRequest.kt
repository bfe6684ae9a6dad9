/*
 * Pairs a token context with a list of magazine issue codes.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class MagazineIssueCodesRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    /**
     * The list is stored as given, without a copy. An empty list is written as an empty JSON
     * array, while null omits the key by default.
     */
    @SerializedName("magazineIssueCodes")
    private var magazineIssueCodes: List<String>? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setMagazineIssueCodes(magazineIssueCodes: List<String>?) {
        this.magazineIssueCodes = magazineIssueCodes
    }
}

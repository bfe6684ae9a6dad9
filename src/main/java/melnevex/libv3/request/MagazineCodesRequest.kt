/*
 * Pairs a token context with a list of magazine codes.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class MagazineCodesRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    /**
     * Any List is accepted, including read-only ones. The reference is kept, so later changes by
     * the caller appear in the JSON.
     */
    @SerializedName("magazineCodes")
    private var magazineCodes: List<String>? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setMagazineCodes(magazineCodes: List<String>?) {
        this.magazineCodes = magazineCodes
    }
}

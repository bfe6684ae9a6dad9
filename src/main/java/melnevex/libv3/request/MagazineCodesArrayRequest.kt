/*
 * Pairs a token context with magazine codes held in an ArrayList.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class MagazineCodesArrayRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    /**
     * Gson writes this as the same JSON array a List would give. The concrete type only limits
     * what callers can pass in.
     */
    @SerializedName("magazineCodes")
    private var magazineCodes: ArrayList<String>? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setMagazineCodes(magazineCodes: ArrayList<String>?) {
        this.magazineCodes = magazineCodes
    }
}

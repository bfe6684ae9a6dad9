/*
 * Asks for a start/length window filtered by a numeric magazine type and a magazine code, sent
 * with a token context.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class MagazineTypeRangeRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    /**
     * magazineType is a plain Int, which Gson writes as a JSON number exactly as set.
     */
    @SerializedName("magazineType")
    private var magazineType: Int? = null
    @SerializedName("magazineCode")
    private var magazineCode: String? = null
    /**
     * There is no check that start or length is non-negative. Leaving either null omits it under
     * Gson's default settings.
     */
    @SerializedName("start")
    private var start: Int? = null
    @SerializedName("length")
    private var length: Int? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setMagazineType(magazineType: Int?) {
        this.magazineType = magazineType
    }

    fun setMagazineCode(magazineCode: String?) {
        this.magazineCode = magazineCode
    }

    fun setStart(start: Int?) {
        this.start = start
    }

    fun setLength(length: Int?) {
        this.length = length
    }
}

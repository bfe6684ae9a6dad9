/*
 * Carries a category code, a keyword, a start/length window and a token context as one Gson-mapped
 * JSON object.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class CategorySearchRequest {

    /**
     * These JSON keys match those of CategoryKeywordPagedRequest field for field, so both classes
     * produce the same shape of object.
     */
    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    @SerializedName("categoryCode")
    private var categoryCode: String? = null
    @SerializedName("keyword")
    private var keyword: String? = null
    /**
     * Neither start nor length is checked here, so negative values pass through unchanged.
     */
    @SerializedName("start")
    private var start: Int? = null
    @SerializedName("length")
    private var length: Int? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setCategoryCode(categoryCode: String?) {
        this.categoryCode = categoryCode
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    fun setStart(start: Int?) {
        this.start = start
    }

    fun setLength(length: Int?) {
        this.length = length
    }
}

/*
 * Combines a category code and a keyword with a start/length window and a token context into one
 * Gson-mapped JSON object.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class CategoryKeywordPagedRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    /**
     * Each setter only assigns its field, so the setters can be called in any order and unset
     * fields stay null.
     */
    @SerializedName("categoryCode")
    private var categoryCode: String? = null
    @SerializedName("keyword")
    private var keyword: String? = null
    /**
     * Nothing here checks that start and length are non-negative. Both pass through to the JSON
     * unchanged.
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

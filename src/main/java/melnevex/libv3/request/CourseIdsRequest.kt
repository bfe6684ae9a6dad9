/*
 * Pairs a token context with a list of numeric course ids.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class CourseIdsRequest {

    @SerializedName("tokenContext")
    private var tokenContext: TokenContext? = null
    /**
     * Gson writes this as a JSON array of integers. An empty list gives an empty array, while null
     * omits the key by default.
     */
    @SerializedName("courseIds")
    private var courseIds: List<Int>? = null

    fun setTokenContext(tokenContext: TokenContext?) {
        this.tokenContext = tokenContext
    }

    fun setCourseIds(courseIds: List<Int>?) {
        this.courseIds = courseIds
    }
}

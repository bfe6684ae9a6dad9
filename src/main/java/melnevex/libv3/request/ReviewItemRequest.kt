/*
 * Attaches a Review to an item id. Unlike most request types here, it carries no token context.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class ReviewItemRequest {

    @SerializedName("review")
    private var review: Review? = null
    @SerializedName("itemId")
    private var itemId: String? = null

    fun setReview(review: Review?) {
        this.review = review
    }

    fun setItemId(itemId: String?) {
        this.itemId = itemId
    }
}

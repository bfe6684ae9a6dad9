/*
 * Holds one review: reviewer, text, numeric rating, user id and subject, all under capitalized
 * JSON keys.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

class Review {

    /**
     * Gson matches keys exactly, so the capitalized names must keep their case.
     */
    @SerializedName("Reviewer")
    private var reviewer: String? = null
    @SerializedName("ReviewText")
    private var reviewText: String? = null
    /**
     * The rating is an unbounded boxed Int. No range is enforced here, and null omits it under
     * Gson's default settings.
     */
    @SerializedName("Rating")
    private var rating: Int? = null
    @SerializedName("UserId")
    private var userId: String? = null
    @SerializedName("Subject")
    private var subject: String? = null

    fun setReviewer(reviewer: String?) {
        this.reviewer = reviewer
    }

    fun setReviewText(reviewText: String?) {
        this.reviewText = reviewText
    }

    fun setRating(rating: Int?) {
        this.rating = rating
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun setSubject(subject: String?) {
        this.subject = subject
    }
}

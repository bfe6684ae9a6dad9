/*
 * Holds a product id and a book code for one purchase preparation, with keys set for Gson.
 */
package melnevex.libv3.request

import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equals and hashCode use both fields. Mutating it through the setters
 * changes its hash, which breaks lookups when the instance is a hash key.
 */
data class PreparePurchaseOnePriceGooglePlayRequestBody (
    @SerializedName("productId")
    private var productId: String? = null,
    @SerializedName("bookCode")
    private var bookCode: String? = null
) {

    fun setProductId(productId: String?) {
        this.productId = productId
    }

    fun setBookCode(bookCode: String?) {
        this.bookCode = bookCode
    }
}

/*
 * One Key/Value string pair, both mapped from capitalized JSON keys.
 */
package melnevex.libv3.service.shop.newmodel

import com.google.gson.annotations.SerializedName

data class OptionalParam (
    @SerializedName("Key") val key : String,
    @SerializedName("Value") val value : String
)

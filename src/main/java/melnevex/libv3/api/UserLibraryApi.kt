/*
 * Declares two Retrofit endpoints on the user library base URL. One prepares a one-price Google
 * Play purchase and is answered with a ValueBooleanCore; the other fetches the asset files
 * described by an AssetBundleRequest body.
 */
package melnevex.libv3.api

import io.reactivex.Observable
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore
import melnevex.libv3.request.AssetBundleRequest
import melnevex.libv3.request.PreparePurchaseOnePriceGooglePlayRequestBody
import melnevex.libv3.service.shop.PreviewRequestResult
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface UserLibraryApi {

    @POST("app/{appCode}/user/{userId}/preparepurchase/google/oneprice")
    fun preparePurchase(
        @Path("appCode") appCode: String,
        @Path("userId") userId: String,
        @Body payload: PreparePurchaseOnePriceGooglePlayRequestBody
    ): Observable<ValueBooleanCore>


    @POST("GetAssetFiles")
    fun getAssetFiles(@Body request: AssetBundleRequest): Observable<PreviewRequestResult>
}

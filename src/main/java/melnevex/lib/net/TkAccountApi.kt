/*
 * Declares the account endpoints as Retrofit methods. Each relative path is resolved against the
 * service URL, path placeholders are filled from the matching @Path arguments, and @Body objects
 * are serialized by the Gson converter. Every method returns an Observable that performs the HTTP
 * call only when subscribed.
 */
package melnevex.lib.net

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

import app.auth.model.ReturnItemResponse
import app.auth.model.AuthorizeTokenRequest
import app.auth.model.AuthorizeTokenResponse
import app.auth.model.AuthorizedDevicesResponse
import app.auth.model.ProfileRequest
import app.auth.model.RefreshTokenRequest
import app.auth.model.RefreshTokenResponse
import app.auth.model.ResultRequest
import app.auth.model.SignOutResponse
import app.auth.model.StatusRequest

interface TkAccountApi {

    /**
     * Takes no body or parameters, so the server sees only the headers the interceptor adds.
     */
    @POST("auth/v2/tkpark/signout")
    fun signOut(): Observable<SignOutResponse>

    // Profile
    @GET("user/{userId}/profile")
    fun getUserProfile(@Path("userId") userId: String): Observable<ProfileRequest>

    // Device
    @GET("user/{userId}/app/{appCode}/authorizeddevices")
    fun getAuthorizedDevices(@Path("userId") userId: String, @Path("appCode") appCode: String): Observable<AuthorizedDevicesResponse>

    /**
     * A POST with no body; all three identifiers travel in the path.
     */
    @POST("user/{userId}/app/{appCode}/itemCode/{itemCode}/borrow/extend")
    fun extendBorrow(@Path("userId") userId: String, @Path("appCode") appCode: String, @Path("itemCode") itemCode: String): Observable<ResultRequest>

    // Authorization
    @POST("auth/v2/tkpark/authorize/token")
    fun authorizeToken(@Body body: AuthorizeTokenRequest): Observable<AuthorizeTokenResponse>

    @POST("auth/v2/tkpark/authorize/refresh")
    fun refreshToken(@Body body: RefreshTokenRequest): Observable<RefreshTokenResponse>

    // Borrow & Return
    @POST("user/{userId}/app/{appCode}/itemCode/{itemCode}/return")
    fun returnItem(@Path("userId") userId: String, @Path("appCode") appCode: String, @Path("itemCode") itemCode: String): Observable<ReturnItemResponse>

    /**
     * Maps to the same method and path as returnItem, so given the same arguments both send
     * identical requests.
     */
    @POST("user/{userId}/app/{appCode}/itemCode/{itemCode}/return")
    fun returnItemWithToken(@Path("userId") userId: String, @Path("appCode") appCode: String, @Path("itemCode") itemCode: String): Observable<ReturnItemResponse>

    /**
     * Uses HTTP DELETE, with deviceId as the last path segment.
     */
    @DELETE("user/{userId}/app/{appCode}/authorizeddevices/{deviceId}")
    fun removeAuthorizedDevice(@Path("userId") userId: String, @Path("appCode") appCode: String, @Path("deviceId") deviceId: String): Observable<StatusRequest>

}

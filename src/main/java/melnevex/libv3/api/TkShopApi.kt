/*
 * Declares the user-scoped Retrofit endpoints for reserving, borrowing, claiming and reading
 * books, and for requesting a SkillLane token. Each endpoint returns an RxJava Observable of its
 * response model. Every relative path is resolved against the base URL of the service that creates
 * the proxy, and each {name} segment is filled from the matching @Path argument. The companion
 * reads an app key from LibraryManager once, when the companion is first initialized.
 */
package melnevex.libv3.api

import io.reactivex.Observable
import melnevex.lib.v3.config.LibraryManager
import melnevex.lib.v3.skilllane.SkillLaneRequestTokenCore
import melnevex.libv3.request.AppCodeRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.POST
import services.tk.book.BookHeaderInfoRequest
import services.tk.book.BookInfoRequest
import services.tk.book.BorrowedBookListRequest
import services.tk.book.ClaimableItemRequest
import services.tk.book.ItemClaimRequest
import services.tk.book.ItemListRequest
import services.tk.book.ReserveListRequest

interface TkShopApi {

    /**
     * Only the user id goes into the path, so this request names no app code.
     */
    @GET("user/{userId}/reserve/current")
    fun getCurrentReservation(@Path("userId") userId: String): Observable<ReserveListRequest>

    @POST("user/{userId}/app/{appCode}/bookCode/{bookCode}/borrow")
    fun borrowBook(
            @Path("userId") userId: String,
            @Path("appCode") appCode: String,
            @Path("bookCode") bookCode: String): Observable<BookInfoRequest>

    /**
     * start and length are strings and go into the path as written; start "0" with length "20"
     * gives a path ending in start/0/length/20.
     */
    @GET("user/{userId}/app/{appCode}/borrow/history/start/{start}/length/{length}")
    fun getBorrowHistory(
            @Path("userId") userId: String,
            @Path("appCode") appCode: String,
            @Path("start") start: String,
            @Path("length") length: String): Observable<BorrowedBookListRequest>

    /**
     * This is the only endpoint here with a request body, and it carries the app code inside
     * AppCodeRequest rather than in the path.
     */
    @POST("auth/skilllane/token")
    fun requestSkillLaneToken(
        @Body body: AppCodeRequest
    ): Observable<SkillLaneRequestTokenCore>

    @GET("user/{userId}/reserve/needclaim")
    fun getReservationsNeedingClaim(
            @Path("userId") userId: String): Observable<ItemListRequest>

    /**
     * This uses the same URL and HTTP method as borrowBook, so the server can tell the two apart
     * only by the request headers.
     */
    @POST("user/{userId}/app/{appCode}/bookCode/{bookCode}/borrow")
    fun borrowBookWithToken(
            @Path("userId") userId: String,
            @Path("appCode") appCode: String,
            @Path("bookCode") bookCode: String): Observable<BookInfoRequest>

    @POST("user/{userId}/app/{appCode}/bookCode/{bookCode}/reserve")
    fun reserveBook(
            @Path("userId") userId: String,
            @Path("appCode") appCode: String,
            @Path("bookCode") bookCode: String): Observable<ItemClaimRequest>

    /**
     * Like borrowBookWithToken, this repeats the URL and method of reserveBook.
     */
    @POST("user/{userId}/app/{appCode}/bookCode/{bookCode}/reserve")
    fun reserveBookWithToken(
            @Path("userId") userId: String,
            @Path("appCode") appCode: String,
            @Path("bookCode") bookCode: String): Observable<ItemClaimRequest>

    @POST("user/{userId}/app/{appCode}/bookCode/{bookCode}/reserve/cancel")
    fun cancelReservation(
            @Path("userId") userId: String,
            @Path("appCode") appCode: String,
            @Path("bookCode") bookCode: String): Observable<ItemClaimRequest>

    /**
     * The final segment is an itemCode rather than a bookCode, unlike the other user/app
     * endpoints.
     */
    @POST("user/{userId}/app/{appCode}/itemCode/{itemCode}/reserve/claim")
    fun claimItem(
            @Path("userId") userId: String,
            @Path("appCode") appCode: String,
            @Path("itemCode") itemCode: String): Observable<BookHeaderInfoRequest>

    @POST("user/{userId}/app/{appCode}/bookCode/{bookCode}/readnow")
    fun readNow(
            @Path("userId") userId: String,
            @Path("appCode") appCode: String,
            @Path("bookCode") bookCode: String): Observable<ClaimableItemRequest>

    companion object ConfigHolder {
        // The value is private to the companion and read once, so a later change to
        // LibraryManager's app key is not seen here.
        private val appCode = LibraryManager.getDefault().appKey
    }
}

/*
 * Declares the Retrofit GET endpoints used by FreeContentClient; each fills one path segment with
 * the caller's code and emits ObMeFreeRequestResult.
 */
package melnevex.libv3.api

import retrofit2.http.GET
import retrofit2.http.Path

import io.reactivex.Observable

import melnevex.libv3.service.shop.ObMeFreeRequestResult

interface  FreeContentService {

    /**
     * The app segment is fixed in all three paths rather than passed in.
     */
    @GET("app/ME_102/magazineIssue/{magazineIssue}")
    fun getMagazineIssue(@Path("magazineIssue") magazineIssue: String): Observable<ObMeFreeRequestResult>

    @GET("app/ME_102/book/{issueCode}")
    fun getBook(@Path("issueCode") issueCode: String): Observable<ObMeFreeRequestResult>

    @GET("app/ME_102/audio/{issueCode}")
    fun getAudio(@Path("issueCode") issueCode: String): Observable<ObMeFreeRequestResult>

}

/*
 * Maps message-service endpoints to Retrofit calls, each returning an Observable of the matching
 * result type. App-level routes take only the app code, while user routes add a user id segment.
 * Message lists and notifications take a comma-joined id range segment plus query parameters, and
 * the two read markers use PUT instead of GET. MessageClient converts every numeric argument to a
 * string before calling in.
 */
package melnevex.libv3.api

import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import io.reactivex.Observable

import melnevex.lib.ookbeeme.services.message.GetCountNewMessageCore
import melnevex.lib.ookbeeme.services.message.GetMessageCore
import melnevex.lib.ookbeeme.services.message.GetNotificationsCore
import melnevex.lib.ookbeeme.services.message.SubmitMessageReadCore

interface MessageService {

    /**
     * lastMessageId is nullable in the signature, but Retrofit throws on a null path value before
     * sending; MessageClient passes a non-null string on every call.
     */
    @GET("app/{appCode}/message/{appMessageId}/newmessagecount")
    fun getNewMessageCount(@Path("appCode") appCode: String, @Path("appMessageId") lastMessageId: String?): Observable<GetCountNewMessageCore>

    @GET("app/{appCode}/user/{userId}/message/{userMessageId}/newmessagecount")
    fun getUserNewMessageCount(@Path("appCode") appCode: String, @Path("userId") userId: String, @Path("userMessageId") lastMessageId: String?): Observable<GetCountNewMessageCore>

    @GET("app/{appCode}/messages/{idRange}")
    fun getMessages(@Path("appCode") appCode: String, @Path("idRange") idRange: String, @Query("limit") limit: String, @Query("autoDisplayOnly") autoDisplayOnly: String): Observable<GetMessageCore>

    @GET("app/{appCode}/user/{userId}/messages/{idRange}")
    fun getUserMessages(@Path("appCode") appCode: String, @Path("userId") userId: String, @Path("idRange") idRange: String, @Query("limit") limit: String, @Query("autoDisplayOnly") autoDisplayOnly: String): Observable<GetMessageCore>

    /**
     * The user segment is the literal 0, so only the app code and message id vary per call.
     */
    @PUT("app/{appCode}/user/0/message/{appMessageId}/read")
    fun markMessageRead(@Path("appCode") appCode: String, @Path("appMessageId") appMessageId: String): Observable<SubmitMessageReadCore>

    @PUT("app/{appCode}/user/{userId}/message/{appMessageId}/read")
    fun markUserMessageRead(@Path("appCode") appCode: String, @Path("userId") userId: String, @Path("appMessageId") appMessageId: String): Observable<SubmitMessageReadCore>

    @GET("app/{appCode}/user/{userId}/notifications/{idRange}")
    fun getNotifications(@Path("appCode") appCode: String, @Path("userId") userId: String, @Path("idRange") idRange: String, @Query("limit") limit: String): Observable<GetNotificationsCore>
}

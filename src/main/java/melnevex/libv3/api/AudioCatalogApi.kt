package melnevex.libv3.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Url
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfoCore
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult

interface AudioCatalogApi {
    /**
     * The caller supplies the whole relative URL, query included, resolved against the base URL.
     */
    @GET
    fun getAudioWidget(
        @Url urlPath: String
    ): Observable<ObAudioWidgetCoreRequestResult>

    @GET
    fun getAudioBookInfo(
        @Url urlPath: String
    ): Observable<AudioCatalogBookInfoCore>
}

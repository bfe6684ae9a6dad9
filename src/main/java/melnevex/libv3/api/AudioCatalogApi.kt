package melnevex.libv3.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfoCore
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult

interface AudioCatalogApi {
    /**
     * The caller supplies the whole relative path, and it is put into the template unchanged.
     */
    @GET("{urlPath}")
    fun getAudioWidget(
        @Path("urlPath") urlPath: String
    ): Observable<ObAudioWidgetCoreRequestResult>

    @GET("{urlPath}")
    fun getAudioBookInfo(
        @Path("urlPath") urlPath: String
    ): Observable<AudioCatalogBookInfoCore>
}

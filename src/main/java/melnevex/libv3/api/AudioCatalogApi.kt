package melnevex.libv3.api

import c.b.e_2
import k.c.f_2
import k.c.s
import melnevex.lib.ookbeeme.service.audioapi.AudioCatalogBookInfoCore
import melnevex.libv3.service.shop.ObAudioWidgetCoreRequestResult

interface AudioCatalogApi {
    /**
     * The caller supplies the whole relative path, and it is put into the template unchanged.
     */
    @f_2(a = "{urlPath}")
    fun getAudioWidget(
        @s(a = "urlPath") urlPath: String
    ): e_2<ObAudioWidgetCoreRequestResult>

    @f_2(a = "{urlPath}")
    fun getAudioBookInfo(
        @s(a = "urlPath") urlPath: String
    ): e_2<AudioCatalogBookInfoCore>
}

/*
 * Holds one process-wide set of API service objects, built together by init. The properties are
 * lateinit with private setters, so init must run before any of them is read. AudioCatalogService
 * and SkillLaneService each build their own HTTP client when constructed.
 */
package melnevex.libv3.api

import android.content.Context
import melnevex.libv3.shop.api.ShopApi

class ServiceHub {
    lateinit var obServiceAPI: ShopApi
        private set
    lateinit var obMeClientCatalogServiceAPI: FreeContentClient
        private set
    lateinit var obMeMessageServiceAPI: MessageClient
        private set
    lateinit var obCorporateSkillaneService: SkillLaneService
        private set
    lateinit var obAudioCatalogService: AudioCatalogService
        private set
    lateinit var obUserLibraryAPI: UserLibraryService
        private set
    lateinit var tkShopAPI: TkShopService
        private set

    /**
     * Calling init again replaces every service with new instances.
     */
    fun init(context: Context) {
        // shop
        obServiceAPI = ShopApi(context)

        // OBME
        obMeClientCatalogServiceAPI = FreeContentClient(context)
        obMeMessageServiceAPI       = MessageClient(context)

        // Corporate
        obCorporateSkillaneService = SkillLaneService(context)

        // Audio
        obAudioCatalogService = AudioCatalogService(context)
        obUserLibraryAPI      = UserLibraryService(context)

        // TK
        tkShopAPI = TkShopService(context)
    }

    companion object {
        val instance: ServiceHub = ServiceHub()
    }

}

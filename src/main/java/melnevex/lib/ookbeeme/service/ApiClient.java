/*
 * Bundles one instance of each service API wrapper behind a base URL held by ApiClientBase. Every
 * wrapper is built in the constructor. The store API takes its service URL from LibraryManager's
 * API session rather than from the base URL. copy builds a fresh client on the same base URL, so
 * it gets new wrapper objects instead of sharing the existing ones.
 */
package melnevex.lib.ookbeeme.service;

import java.net.URL;

import melnevex.lib.ookbeeme.service.audioapi.MeClientAudioAPIService;
import melnevex.lib.ookbeeme.service.audioapi.MeClientAudioCatalogAPIService;
import melnevex.lib.ookbeeme.service.catalogapi.CrossSaleFactory;
import melnevex.lib.ookbeeme.service.libraryapi.ClientLibraryAPIService;
import melnevex.lib.ookbeeme.service.product.ProductRequest;
import melnevex.lib.ookbeeme.service.request.RequestFactory;
import melnevex.lib.ookbeeme.service.user.UserRequestFactory;
import melnevex.lib.ookbeeme.services.message.MeClientMessageAPIServices;
import melnevex.lib.v3.config.LibraryManager;

public class ApiClient extends ApiClientBase
{
    private UserRequestFactory profileApi;
    private RequestFactory bookApi;
    private CrossSaleFactory catalogApi;
    private ProductRequest storeApi;
    private MeClientAudioAPIService audioApi;
    private MeClientAudioCatalogAPIService audioCatalogApi;
    private MeClientMessageAPIServices messageApi;
    private ClientLibraryAPIService libraryApi;

    public ApiClient(URL baseUrl)
    {
        super(baseUrl);
        profileApi = new UserRequestFactory();
        bookApi = new RequestFactory();
        catalogApi = new CrossSaleFactory();
        storeApi = new ProductRequest(LibraryManager.getDefault().getApiSession().getServiceUrl(), "");
        audioApi = new MeClientAudioAPIService();
        audioCatalogApi = new MeClientAudioCatalogAPIService();
        messageApi = new MeClientMessageAPIServices();
        libraryApi = new ClientLibraryAPIService();
    }

    public MeClientAudioCatalogAPIService getAudioCatalogApi()
    {
        return audioCatalogApi;
    }

    public MeClientAudioAPIService getAudioApi()
    {
        return audioApi;
    }

    public UserRequestFactory getProfileApi()
    {
        return profileApi;
    }

    public CrossSaleFactory getCatalogApi()
    {
        return catalogApi;
    }

    public RequestFactory getBookApi()
    {
        return bookApi;
    }

    public ClientLibraryAPIService getLibraryApi()
    {
        return libraryApi;
    }

    public ApiClient copy()
    {
        return new ApiClient(getBaseUrl());
    }
}

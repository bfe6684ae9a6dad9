/*
 * Holds one shared Retrofit client for shop widget calls, which getInstance creates lazily. The
 * constructor wires an OkHttp interceptor into Retrofit. Each request sent through that
 * interceptor is copied with auth, app code, flag and user-agent headers, read from the instance
 * fields at send time. fetchFeatureWidgets and fetchWidgetPage set those fields from
 * LibraryManager and StorageConfig and then return an unexecuted Call, so the headers sent are the
 * field values at the moment the call runs.
 */
package melnevex.libv3.servicev4.purchase.shop;

import android.net.Uri;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

import retrofit2.Retrofit;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.libv3.servicev4.shop.widget.model.WidgetRequestResultServiceV4;

public class ShopApiManager {

    public static int retryCount = 2;
    private ShopWidgetApi blogApi;
    private static String contentTypeHeader = "Content-Type";
    private static String authorizationHeader = "Authorization";
    private static String acceptLanguageHeader = "Accept-Language";
    private static String acceptHeader = "Accept";
    private static String userAgentHeader = "User-Agent";
    private String accessToken;
    private String fallbackAccessToken;
    private String appCode;
    private int tokenVersion;
    private String deviceId;
    private String hideMature;

    /**
     * Field initializers run before the constructor body, so this builder exists when the
     * constructor builds the client. The interceptor sends a copy of each request with the extra
     * headers and returns the response as it is.
     */
    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
            .addInterceptor(new Interceptor() {
                @Override public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    Response response = chain.proceed(rebuildRequest(request));
                    return response;
                }
            });
    public void setAccessToken(String update)
    {
        this.accessToken = update;
    }
    public void setHideMature(boolean hideMature)
    {
        updateHideMatureValue(hideMature);
    }

    public void setAppCode(String appCode){
        this.appCode = appCode;
    }
    private static ShopApiManager instance;
    /**
     * Creates the instance on the first call. The fetch methods rely on getting back this same
     * object, whose fields the interceptor reads.
     */
    public static ShopApiManager getInstance()
    {
      if (instance == null)
          instance = new ShopApiManager();
        return instance;
    }


    public boolean isAuthenticated() {
        return ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext());
    }
    /**
     * Stores "true" or "false" for the HideMature header. Before the first call the field is null
     * and the header is left out.
     */
    private void updateHideMatureValue(boolean mature)
    {
        hideMature = "false";
        if (mature == true)
            hideMature = "true";
    }

    private ShopApiManager()
    {
        OkHttpClient client = httpClientBuilder.build();

        // Retrofit requires a base URL, but ShopWidgetApi passes absolute URLs through @Url, and
        // those replace it for these calls.
        blogApi = new Retrofit.Builder()
                .baseUrl("https://www.googleapis.com/blogger/v3/blogs/")
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(client)
                .build()
                .create(ShopWidgetApi.class);


    }
    private Request rebuildRequest(Request request) {
        Request newRequest = addHeaders(request.newBuilder().headers(request.headers())).build();
        return newRequest;
    }
    /**
     * accessToken takes precedence over fallbackAccessToken, and at most one Authorization header
     * is added, e.g. Token token="abc" for the token abc. addHeader appends, so headers already on
     * the request stay.
     */
    private Request.Builder addHeaders(Request.Builder request) {
        // Request customization: add request headers
        if (accessToken != null) {
            String token = "Token token=" + "\"" + accessToken + "\"";
            request.addHeader(authorizationHeader, token);
        } else if (fallbackAccessToken != null) {
            String token = "Token token=" + "\"" + fallbackAccessToken + "\"";
            request.addHeader(authorizationHeader, token);
        }
        if (appCode != null) {
            request.addHeader("Melnevex-AppCode", appCode);
        }
        // tokenVersion starts at 0, so this header is sent only when it holds a positive value.
        if (tokenVersion > 0) {
            request.addHeader("TokenVersion", "" + (tokenVersion));
        }

        // Optional
        if (deviceId != null) {
            request.addHeader("DeviceId", deviceId);
        }
        if (hideMature != null) {
            request.addHeader("HideMature", hideMature);
        }

        request.addHeader("Melnevex-TK-Rest-API-Key", "YOUR_TK_REST_API_KEY");

        // App key ME_102 selects the Melnevex-Me-Flags header and the ShopReaderPlus user agent. Any
        // other key uses Melnevex-Flags and ShopReader.
        boolean forMe = LibraryManager.getDefault().getAppKey().equals("ME_102");
        // The flag value d is added only when the session user's token reports global test mode.
        if(SessionManager.getInstance().getSession().getUser().getToken().isGlobalTest()) {
            if (forMe)
                request.addHeader("Melnevex-Me-Flags", "d");
            else
                request.addHeader("Melnevex-Flags", "d");
        }

        // For app version 5.1 the user agent is ShopReaderPlus/5.1 or ShopReader/5.1.
        if(forMe) {
            String meAppVersion = "ShopReaderPlus/" + LibraryManager.getDefault().getAppVersion();
            request.addHeader(userAgentHeader, meAppVersion);
        }else{
            String meAppVersion = "ShopReader/" + LibraryManager.getDefault().getAppVersion();
            request.addHeader(userAgentHeader, meAppVersion);
        }

        return request;
    }

    public ShopWidgetApi getBlogApi() {
        return blogApi;
    }

    /**
     * Headers are added by the interceptor only when the returned Call runs, so another fetch on
     * this singleton before then changes what this call sends.
     */
    public retrofit2.Call<WidgetRequestResultServiceV4> fetchFeatureWidgets()
    {
        final String _url = "https://widgets.example/";
        // appendPath encodes each segment, giving the fixed host followed by app/<tk
        // code>/widgets/feature.
        String url = Uri
                .parse(_url)
                .buildUpon()
                .appendPath("app")
                .appendPath(LibraryManager.getDefault().getTkCode())
                .appendPath("widgets")
                .appendPath("feature")
                .build()
                .toString();


        String token = LibraryManager.getDefault().getUserToken();
        // getInstance() returns this object, because the private constructor runs only inside
        // getInstance. The user token goes out as the Authorization value.
        ShopApiManager.getInstance().setAppCode(token);
        ShopApiManager.getInstance().setAccessToken(token);
        // Only the last setAppCode call takes effect, so Melnevex-AppCode carries
        // StorageConfig.appName.
        ShopApiManager.getInstance().setAppCode(StorageConfig.appName);
        ShopApiManager.getInstance().setHideMature(ShopApiManager.getInstance().isAuthenticated());

        return getBlogApi().getFeatureWidgets(url);
    }

    public retrofit2.Call<WidgetRequestResultServiceV4> fetchWidgetPage(String url, int start, int length, boolean hideMature )
    {

        // For start 0, length 20 and hideMature false, the URL ends with
        // ?hideMature=false&start=0&length=20, joined with & if the URL already has a query. The
        // HideMature header still follows the parental control setting, not this argument.
        Uri.Builder builder =  Uri.parse(url).buildUpon() .appendQueryParameter("hideMature", String.valueOf(hideMature))
                .appendQueryParameter("start", String.valueOf(start))
                .appendQueryParameter("length", String.valueOf(length));

        String token = LibraryManager.getDefault().getUserToken();
        ShopApiManager.getInstance().setAppCode(token);
        ShopApiManager.getInstance().setAccessToken(token);
        ShopApiManager.getInstance().setAppCode(StorageConfig.appName);
        ShopApiManager.getInstance().setHideMature(ShopApiManager.getInstance().isAuthenticated());

        return getBlogApi().getWidgetPage(builder.build().toString());
    }
}

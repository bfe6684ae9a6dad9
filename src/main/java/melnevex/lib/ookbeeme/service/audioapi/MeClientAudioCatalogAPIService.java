/*
 * Builds, without sending, spice requests for the public audio catalog: widget categories, widgets
 * per category, books in a widget, book details, keyword search and share lookups. Each method
 * appends a path to the catalog base URL and wraps it in a request class. Only search reads app
 * state, adding a mature-content filter when parental control is on.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.api.ServiceUrls;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.storage.ParentalControlPrefs;

public class MeClientAudioCatalogAPIService {

    private String getUrlapiPath() {
        return ServiceUrls.getAudioCatalogUrl();
    }

    /**
     * retrieve audio widget category
     */
    public SpringAndroidSpiceRequest<AudioCatalogCategoryCore> requestCategory(final String appName) {
        final String url = getUrlapiPath() + "/app/" + appName + "/widget/category";
        return new AudioCatalogCategoryListRequest(url);
    }

    /**
     * retrieve audio widget by category
     */
    public SpringAndroidSpiceRequest<AudioCatalogCategoryWidgetCore> requestCategoryWidget(final String appName, final String category) {
        final String url = getUrlapiPath() + "/app/" + appName + "/widget/category/" + category;
        return new AudioCatalogCategoryWidgetListRequest(url);
    }

    /**
     * retrieve audio books within widget
     */
    public SpringAndroidSpiceRequest<AudioCatalogBookCore> requestBookList(final String appName, final String widget) {
        final String url = getUrlapiPath() + "/app/" + appName + "/widget/" + widget;
        return new AudioCatalogBookListRequest(url);
    }

    /**
     * retrieve book info
     */
    public SpringAndroidSpiceRequest<AudioCatalogBookInfoCore> requestBookInfo(final String appName, final String audId) {
        final String url = getUrlapiPath() + "/app/" + appName + "/audio/" + audId;
        return new AudioCatalogBookInfoListRequest(url);
    }

    /**
     * Request for search request in audio book
     */
    public SpringAndroidSpiceRequest<ObAudioBookInfoCore> requestSearch(String _keyword, final String appName, int start, int length) {
        // The keyword is URL-encoded: "a b" with start 0 and length 20 gives
        // "...widget/search?keyword=a%20b&start=0&length=20".
        String url = getUrlapiPath() + "app/" + appName + "/widget/search?keyword=" + Uri.encode(_keyword) + "&start=" + start + "&length=" + length;
        // The context is null-checked first, so without an app context the filter is skipped
        // instead of reading parental control prefs.
        if (LibraryManager.getDefault().getAppContext() != null &&
                ParentalControlPrefs.isParentalControlEnabled(LibraryManager.getDefault().getAppContext())) {
            url = url + "&hideMature=true";
        }
        return new SearchAudioJsonRequest(url);
    }

    public SpringAndroidSpiceRequest<ShareCore> requestShareInfo(String shareCode, String appKey) {
        final String _url = getUrlapiPath() + "app/" + appKey + "/audio/share/" + shareCode;
        // Uses the plain rest template with no token, so share info is fetched without user
        // authorization.
        return new SpringAndroidSpiceRequest<ShareCore>(ShareCore.class) {
            @Override
            public ShareCore loadDataFromNetwork() throws Exception {
                return getRestTemplate().getForObject(_url, ShareCore.class);
            }
        };
    }

}

package melnevex.libv3.listener;

/**
 * The host screen's side of DeepLinkHandler: the app routes the handler does not open itself.
 * Each method gets the text after its route segment, e.g. "melnevex://book/123" gives "123" to
 * onOpenPlaylist. The handler lowercases these links before it cuts the id out.
 */
public interface ShopEventListener {

    /** ://libraryall/{id} */
    void onOpenSection(String id);

    /** ://libraryreading/{id} */
    void onNavigate(String id);

    /** ://audio/{id} */
    void onOpenAudio(String id);

    /** ://book/{id} */
    void onOpenPlaylist(String id);

    /** ://magazine/{id} */
    void onOpenProfile(String id);

    /** ://news/{id} */
    void onOpenSearch(String id);

    /** ://categories/{id} */
    void onOpenMagazine(String id);

    /** ://browse/{id} */
    void onOpenCollection(String id);

    /** ://wishlist/{id} */
    void onOpenAuthor(String id);

    /** ://followlist/{id} */
    void onOpenCategory(String id);

    /** ://topcharts/{id} */
    void onOpenBanner(String id);

    /** ://promotion */
    void onLoginRequired();

    /** ://message/news/{id} (inbox false) and ://message/inbox/{id} (inbox true). */
    void onResult(boolean inbox, String id);

    /** ://u/s/{code} and ://u/sp/{code}: a promotion shared before its book is given. */
    void onNavigateWithTitle(String promoCode, String scheme);
}

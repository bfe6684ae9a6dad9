/*
 * Builds and sends the shop service's JSON requests through a Retrofit ShopService, reporting each
 * result to a ResultListener and returning the Disposable from execute. Each public method fills a
 * request object, usually with a TokenContext from createTokenContext, and hands the service call
 * to the base class's execute. Every outgoing call passes through rewriteRequest, which copies the
 * original headers and adds authorization, app, flag and User-Agent headers from state held by the
 * base service. Some methods call setGuestToken, setTokenVersion or setHideMature before building
 * the request, so whatever state those calls change is in place when the interceptor runs.
 * configureRetrofit must run before any request method, because service is only assigned there.
 */
package melnevex.libv3.shop.api

import android.content.Context
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import melnevex.lib.api.ServiceUrls
import melnevex.lib.app.StorageConfig
import melnevex.lib.callback.ResultListener
import melnevex.lib.ookbeeme.service.SessionManager
import melnevex.lib.v3.config.LibraryManager
import melnevex.lib.v3.service.ItemUrlResponse
import melnevex.lib.v3.storage.ParentalControlPrefs
import melnevex.libv3.api.BaseApiService
import melnevex.libv3.request.BinaryPayloadRequest
import melnevex.libv3.request.BookCodesRequest
import melnevex.libv3.request.BookIssueRequest
import melnevex.libv3.request.BookRangeRequest
import melnevex.libv3.request.CategoryKeywordPagedRequest
import melnevex.libv3.request.CategoryOptionsRequest
import melnevex.libv3.request.CategorySearchRequest
import melnevex.libv3.request.CourseIdsRequest
import melnevex.libv3.request.GooglePlayProductRequest
import melnevex.libv3.request.IdPagedRangeRequest
import melnevex.libv3.request.IdPagedRequest
import melnevex.libv3.request.IdRequest
import melnevex.libv3.request.ItemCodeRequest
import melnevex.libv3.request.ItemTokenRequest
import melnevex.libv3.request.KeyValueEntry
import melnevex.libv3.request.MagazineCodesArrayRequest
import melnevex.libv3.request.MagazineCodesRequest
import melnevex.libv3.request.MagazineIssueCodesRequest
import melnevex.libv3.request.MagazineRangeRequest
import melnevex.libv3.request.MagazineTypeRangeRequest
import melnevex.libv3.request.Message
import melnevex.libv3.request.MessageItemRequest
import melnevex.libv3.request.PagedRangeRequest
import melnevex.libv3.request.PagedRequest
import melnevex.libv3.request.ReviewItemRequest
import melnevex.libv3.request.Review
import melnevex.libv3.request.SortedPagedRequest
import melnevex.libv3.request.TokenContext
import melnevex.libv3.service.shop.BookRequestResult
import melnevex.libv3.service.shop.CanPurchaseProductGooglePlayRequestResult
import melnevex.libv3.service.shop.GetPromotionRequestResult
import melnevex.libv3.service.shop.GetUserFollowRequestResult
import melnevex.libv3.service.shop.GetUserWishBookInfoResult
import melnevex.libv3.service.shop.GetUserWishMagazineInfoResult
import melnevex.libv3.service.shop.ItemRatingRequestResult
import melnevex.libv3.service.shop.ListBookRelateResult
import melnevex.libv3.service.shop.MagazineIssueRequestResult
import melnevex.libv3.service.shop.MagazineRequestResult
import melnevex.libv3.service.shop.MetaBookRequestResult
import melnevex.libv3.service.shop.MetaMagazineIssueRequestResult
import melnevex.libv3.service.shop.MetaMagazineRequestResult
import melnevex.libv3.service.shop.ObIsUerWishRequestResult
import melnevex.libv3.service.shop.SkillLaneRequestResult
import melnevex.libv3.service.shop.SubWidgetRequestResult
import melnevex.libv3.service.shop.WidgetListRequestResult
import melnevex.libv3.service.shop.WidgetRequestResult
import okhttp3.Interceptor
import okhttp3.Request
import retrofit2.Retrofit

class ShopApi(context: Context) : BaseApiService(context) {
    /**
     * Assigned only in configureRetrofit; as a lateinit property, any request method called before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var service: ShopService
    /**
     * Read once at construction and used in every TokenContext, while rewriteRequest reads
     * StorageConfig.appName again for each request, so the two can differ if appName changes after
     * this object is built.
     */
    private val appCode2: String = StorageConfig.appName
    /**
     * Kept so getWidget can read the parental-control preference; when it is null, getWidget
     * treats mature content as not hidden.
     */
    private var context2: Context? = null

    init {
        context2 = context
    }

    /**
     * A getter, so ServiceUrls.getShopUrl() is consulted on each access rather than cached here.
     */
    override val baseUrl: String get() {
        return ServiceUrls.getShopUrl()
    }

    override fun configureRetrofit(retrofit: Retrofit) {
        service = retrofit.create(ShopService::class.java)
    }

    /**
     * Runs for each outgoing call: it refreshes the app code from StorageConfig, then adds the
     * custom headers in addHeaders, and finally the fixed language, content-type and accept
     * headers. The request URL is left unchanged.
     */
    override fun rewriteRequest(chain: Interceptor.Chain): Request {
        setAppCode(StorageConfig.appName)
        val original = chain.request()
        // newBuilder already carries the original headers; they are set again explicitly before
        // the extra headers are appended with addHeader.
        val builder = original.newBuilder().headers(original.headers())
        return addHeaders(builder)
            .addHeader(ACCEPT_LANGUAGE_HEADER, "en;q=1")
            .addHeader(CONTENT_TYPE_HEADER, "application/json")
            .addHeader(ACCEPT_HEADER, "application/json")
            .url(chain.request().url())
            .build()
    }

    /**
     * Always returns a filled context even though the return type is nullable. A logged-in session
     * supplies its access token, otherwise the literal "Guest" is sent. The test-user flag is
     * always false and the token version is always 2.
     */
    fun createTokenContext(): TokenContext? {
        var gustToken = "Guest"
        if (app.auth.SessionManager.getInstance().isLoggedIn) {
            gustToken = app.auth.SessionManager.getInstance()
                .getSession().getToken().getAccessToken()
        }
        val tokenContext = TokenContext()
        tokenContext.setTokenKey(gustToken)
        tokenContext.setIsTestUser(false)
        tokenContext.setAppCode(appCode2)
        tokenContext.setTokenVersion(2)
        return tokenContext
    }

    /**
     * Maps the flag to the strings the header uses: false gives "false", true first sets "false"
     * and then overwrites it with "true", so the last call wins.
     */
    fun setHideMature(isHideMature: Boolean) {
        setHideMature("false")
        if (isHideMature) {
            setHideMature("true")
        }
    }

    /**
     * Authorization uses accessToken when it is non-null and falls back to guestToken only
     * otherwise, so at most one Authorization header is added. For example, accessToken "abc"
     * gives: Token token="abc".
     */
    private fun addHeaders(builder: Request.Builder): Request.Builder {
        if (accessToken != null) {
            builder.addHeader("Authorization", "Token token=\"$accessToken\"")
        } else if (guestToken != null) {
            builder.addHeader("Authorization", "Token token=\"$guestToken\"")
        }
        if (appCode != null) {
            builder.addHeader("Melnevex-AppCode", appCode)
        }
        // Zero or negative versions add no header; version 2 becomes the header value "2".
        if (tokenVersion > 0) {
            builder.addHeader("TokenVersion", "" + tokenVersion.toString())
        }
        if (deviceId != null) {
            builder.addHeader("DeviceId", deviceId)
        }
        if (hideMature != null) {
            builder.addHeader("HideMature", hideMature)
        }

        builder.addHeader("Melnevex-TK-Rest-API-Key", "YOUR_TK_REST_API_KEY")
        val config = LibraryManager.getDefault()
        // Chooses between the two flag header names and the two User-Agent prefixes below,
        // depending on whether the configured app key equals this fixed value.
        val isFluke = "ME_102" == config.getAppKey()
        //check global test
        val bundle = SessionManager.getInstance().getSession()
        val info = bundle.getUser()
        val auth = info.getToken()
        // The debug flag header is added only when the session token reports a global test; its
        // name depends on isFluke.
        if (auth.isGlobalTest()) {
            if (isFluke) {
                builder.addHeader("Melnevex-Me-Flags", "d")
            } else {
                builder.addHeader("Melnevex-Flags", "d")
            }
        }
        // The User-Agent is the prefix plus the library's app version, so an app version of 3.1
        // gives BooklyGo/3.1 or Bookly/3.1.
        if (isFluke) {
            builder.addHeader(
                "User-Agent",
                "BooklyGo/" + LibraryManager.getDefault().getAppVersion()
            )
        } else {
            builder.addHeader(
                "User-Agent",
                "Bookly/" + LibraryManager.getDefault().getAppVersion()
            )
        }
        return builder
    }

    /**
     * Each of these shortcuts passes a fixed widget id to getWidget, so they all get the
     * parental-control handling done there.
     */
    fun getTopsellerNewspaperPaid(listener: ResultListener<WidgetRequestResult?>): Disposable {
        return getWidget("0.topseller_newspaper_paid", listener)
    }

    fun getNewReleaseBookPaid(listener: ResultListener<WidgetRequestResult?>): Disposable {
        return getWidget("0.newrelease_book_paid", listener)
    }

    fun getNewReleaseBookFree(listener: ResultListener<WidgetRequestResult?>): Disposable {
        return getWidget("0.newrelease_book_free", listener)
    }

    fun getNewReleaseMagazinePaid(listener: ResultListener<WidgetRequestResult?>): Disposable {
        return getWidget("0.newrelease_magazine_paid", listener)
    }

    fun getNewReleaseMagazineFree(listener: ResultListener<WidgetRequestResult?>): Disposable {
        return getWidget("0.newrelease_magazine_free", listener)
    }

    fun getNewReleaseNewspaperPaid(listener: ResultListener<WidgetRequestResult?>): Disposable {
        return getWidget("0.newrelease_newspaper_paid", listener)
    }

    fun getNewReleaseNewspaperFree(listener: ResultListener<WidgetRequestResult?>): Disposable {
        return getWidget("0.newrelease_newspaper_free", listener)
    }

    fun getCategoriesTop(listener: ResultListener<WidgetRequestResult?>): Disposable {
        return getWidget("0.categories_top", listener)
    }

    /**
     * Reads the parental-control preference on every call and stores it through setHideMature
     * before the request is built, so the HideMature header follows the current setting.
     */
    fun getWidget(
        id: String,
        listener: ResultListener<WidgetRequestResult?>
    ): Disposable {
        var isHideMature = false
        if (context2 != null) {
            isHideMature = ParentalControlPrefs.isParentalControlEnabled(context2)
        }
        setHideMature(isHideMature)
        val request = IdRequest()
        request.setId(id)
        request.setTokenContext(createTokenContext())
        return execute(service.getWidgetInfo(request), listener)
    }

    /**
     * Unlike getWidget, it does not call setHideMature, so the hide-mature setting stays as
     * earlier calls left it. It also calls fetchWidgetInfo instead of getWidgetInfo.
     */
    fun getWidgetV2(
        id: String,
        listener: ResultListener<WidgetRequestResult?>
    ): Disposable {
        val request = IdRequest()
        request.setId(id)
        request.setTokenContext(createTokenContext())
        return execute(service.fetchWidgetInfo(request), listener)
    }

    /**
     * Wraps the single code in a one-element list for getMagazinesByCodes, which uses
     * getMagazineInfosEx; getMagazine below goes to a different endpoint.
     */
    fun getMagazineByCode(
        itemCode: String,
        listener: ResultListener<MagazineRequestResult?>
    ): Disposable {
        val magazineCodes: MutableList<String> = ArrayList()
        magazineCodes.add(itemCode)
        return getMagazinesByCodes(magazineCodes, listener)
    }

    fun getMagazinesByCodes(
        itemCode: List<String>,
        listener: ResultListener<MagazineRequestResult?>
    ): Disposable {
        val request = MagazineCodesRequest()
        request.setMagazineCodes(itemCode)
        request.setTokenContext(createTokenContext())
        return execute(service.getMagazineInfosEx(request), listener)
    }

    /**
     * Searches across every category by sending the fixed category code "_All" with the caller's
     * keyword and paging values.
     */
    fun searchMetaBooks(
        keyword: String, start: Int, length: Int,
        listener: ResultListener<MetaBookRequestResult?>
    ): Disposable {
        val request = CategorySearchRequest()
        request.setKeyword(keyword)
        request.setStart(start)
        request.setLength(length)
        request.setCategoryCode("_All")
        request.setTokenContext(createTokenContext())
        return execute(service.getMetaBookInfos(request), listener)
    }

    /**
     * The user id comes from the current session's user token, not from the reviewer argument. The
     * item id is prefixed by type: itemType 1 with code "X1" gives "bookcode_X1", and any other
     * value gives "magazinecode_X1".
     */
    fun postReview(
        itemType: Int,
        itemCode: String,
        reviewer: String,
        reviewerText: String,
        rating: Int,
        subject: String,
        listener: ResultListener<ResponseBody?>
    ): Disposable {
        val review = Review()
        review.setReviewer(reviewer)
        review.setReviewText(reviewerText)
        review.setRating(rating)
        review.setSubject(subject)
        review.setUserId(
            SessionManager.getInstance()
                .getSession().getUser().getToken().getUserId().toString()
        )

        var id = "magazinecode_$itemCode"
        if (itemType == 1) {
            id = "bookcode_$itemCode"
        }
        val itemRequest = ReviewItemRequest()
        itemRequest.setReview(review)
        itemRequest.setItemId(id)
        return execute(service.submitItemReview(itemRequest), listener)
    }

    /**
     * Non-book items use the prefix "issuecode_" here, unlike the "magazinecode_" prefix in
     * postReview and getItemRating. itemType 1 with code "X1" gives "bookcode_X1".
     */
    fun postChatMessage(
        itemType: Int,
        itemCode: String,
        userId: String,
        textChat: String,
        subject: String,
        listener: ResultListener<ResponseBody?>
    ): Disposable {
        val message = Message()
        message.setMessageText(textChat)
        message.setMessager(userId)
        message.setSubject(subject)
        var id = "issuecode_$itemCode"
        if (itemType == 1) {
            id = "bookcode_$itemCode"
        }
        val itemMessageRequest = MessageItemRequest()
        itemMessageRequest.setMessage(message)
        itemMessageRequest.setItemId(id)
        itemMessageRequest.setTokenContext(createTokenContext())
        return execute(service.submitItemMessage(itemMessageRequest), listener)
    }

    /**
     * Always asks for the first 50 entries, starting at 0, with no optional parameters.
     */
    fun getWidgetListByCode(
        code: String,
        listener: ResultListener<WidgetListRequestResult?>
    ): Disposable {
        val request = MagazineRangeRequest()
        request.setTokenContext(createTokenContext())
        request.setMagazineCode(code)
        request.setOptionalParams(null)
        request.setLength(50)
        request.setStart(0)
        return execute(service.getWidgetBackIssueMagazine(request), listener)
    }

    /**
     * Sends the code as the id with the caller's start offset and page length.
     */
    fun getSubWidgets(
        code: String, start: Int, limit: Int,
        listener: ResultListener<SubWidgetRequestResult?>
    ): Disposable {
        val request = IdPagedRequest()
        request.setTokenContext(createTokenContext())
        request.setId(code)
        request.setLength(limit)
        request.setStart(start)
        return execute(service.getSubWidgetInfo(request), listener)
    }

    //Review
    fun getItemRating(
        itemType: Int,
        itemCode: String,
        listener: ResultListener<ItemRatingRequestResult?>
    ): Disposable {
        // Builds the item id the same way as postReview: type 1 gives "bookcode_", and any other
        // type gives "magazinecode_".
        var id = "magazinecode_$itemCode"
        if (itemType == 1) {
            id = "bookcode_$itemCode"
        }
        val itemRatingRequest = ItemTokenRequest()
        itemRatingRequest.setTokenContext(createTokenContext())
        itemRatingRequest.setItemId(id)
        return execute(service.getItemRating(itemRatingRequest), listener)
    }

    //Promotion
    fun getPromotion(
        id: String, start: Int, limit: Int,
        listener: ResultListener<GetPromotionRequestResult?>
    ): Disposable {
        // The id argument is sent as the sort id of a paged request.
        val request = SortedPagedRequest()
        request.setTokenContext(createTokenContext())
        request.setSortId(id)
        request.setStart(start)
        request.setLength(limit)
        return execute(service.getPromotionInfo(request), listener)
    }

    //Follow Section
    fun getUserFollows(
        type: List<Byte>,
        listener: ResultListener<GetUserFollowRequestResult?>
    ): Disposable {
        // The list of type bytes is converted to a ByteArray in its original order before it is
        // sent.
        val request = BinaryPayloadRequest()
        request.setTokenContext(createTokenContext())
        request.setOptionalParams(null)
        request.setType(type.toByteArray())
        return execute(service.getUserFollowInfo(request), listener)
    }

    //Wish Section
    fun getUserWishBooks(
        start: Int, limit: Int, token: String, tokenVersion: Int,
        isHideMature: Boolean, listener: ResultListener<GetUserWishBookInfoResult?>
    ): Disposable {
        // Replaces the guest token, token version and hide-mature setting with the caller's values
        // before building the request, so the headers for this call use them. The magazine variant
        // below does the same but uses a PagedRangeRequest.
        setGuestToken(token)
        setTokenVersion(tokenVersion)
        setHideMature(isHideMature)
        val request = PagedRequest()
        request.setTokenContext(createTokenContext())
        request.setStart(start)
        request.setLength(limit)
        return execute(service.getUserWishBookInfo(request), listener)
    }

    fun getUserWishMagazines(
        start: Int, limit: Int, token: String, tokenVersion: Int,
        isHideMature: Boolean,
        listener: ResultListener<GetUserWishMagazineInfoResult?>
    ): Disposable {
        setGuestToken(token)
        setTokenVersion(tokenVersion)
        setHideMature(isHideMature)
        val request = PagedRangeRequest()
        request.setTokenContext(createTokenContext())
        request.setStart(start)
        request.setLength(limit)
        return execute(service.getUserWishMagazineInfo(request), listener)
    }

    fun checkUserWish(
        itemType: Int,
        code: String,
        listener: ResultListener<ObIsUerWishRequestResult?>
    ): Disposable {
        // Both branches build a BookIssueRequest: type 1 fills only the book code and calls
        // isUserWishBook, while any other type fills only the issue code and calls
        // fetchUserWishMagazine.
        return if (itemType == 1) {
            val request = BookIssueRequest()
            request.setTokenContext(createTokenContext())
            request.setBookCode(code)
            execute(service.isUserWishBook(request), listener)
        } else {
            val request = BookIssueRequest()
            request.setTokenContext(createTokenContext())
            request.setIssueCode(code)
            execute(service.fetchUserWishMagazine(request), listener)
        }
    }

    /**
     * Same request shape as getBookDetails, but it calls getBookInfos rather than fetchBookInfos.
     */
    fun getBooksByCodes(
        itemCodes: List<String>,
        listener: ResultListener<BookRequestResult?>
    ): Disposable {
        val request = BookCodesRequest()
        request.setTokenContext(createTokenContext())
        request.setBookCodes(itemCodes)
        return execute(service.getBookInfos(request), listener)
    }

    /**
     * Paging and keyword are sent as key-value options in the order start, keyword, length, not as
     * typed fields, and the category code is left empty.
     */
    fun searchMetaMagazines(
        keyword: String, start: Int, length: Int,
        listener: ResultListener<MetaMagazineRequestResult?>
    ): Disposable {
        val keyStart = KeyValueEntry()
        keyStart.setKey("start")
        keyStart.setValue(start)
        val keyKeyword = KeyValueEntry()
        keyKeyword.setKey("keyword")
        keyKeyword.setValue(keyword)
        val keyLength = KeyValueEntry()
        keyLength.setKey("length")
        keyLength.setValue(length)
        val options: ArrayList<KeyValueEntry> = ArrayList()
        options.add(keyStart)
        options.add(keyKeyword)
        options.add(keyLength)
        val request = CategoryOptionsRequest()
        request.setTokenContext(createTokenContext())
        request.setCategoryCode("")
        request.setOptionalParams(options)
        return execute(service.getMetaMagazineInfos(request), listener)
    }

    /**
     * Wraps the single code in a list for getBookDetails, so it reaches fetchBookInfos, not the
     * getBookInfos endpoint used by getBooksByCodes.
     */
    fun getBookByCode(
        itemCode: String,
        listener: ResultListener<BookRequestResult?>
    ): Disposable {
        val bookCodes: MutableList<String> = ArrayList()
        bookCodes.add(itemCode)
        return getBookDetails(bookCodes, listener)
    }

    fun getBookDetails(
        itemCodes: List<String>,
        listener: ResultListener<BookRequestResult?>
    ): Disposable {
        val request = BookCodesRequest()
        request.setTokenContext(createTokenContext())
        request.setBookCodes(itemCodes)
        return execute(service.fetchBookInfos(request), listener)
    }

    /**
     * Wraps the single course id in a one-element list and delegates to getSkillLanes.
     */
    fun getSkillLane(
        itemCode: Int,
        listener: ResultListener<SkillLaneRequestResult?>
    ): Disposable {
        val integers: MutableList<Int> = ArrayList()
        integers.add(itemCode)
        return getSkillLanes(integers, listener)
    }

    fun getSkillLanes(
        itemCodes: List<Int>,
        listener: ResultListener<SkillLaneRequestResult?>
    ): Disposable {
        val request = CourseIdsRequest()
        request.setTokenContext(createTokenContext())
        request.setCourseIds(itemCodes)
        return execute(service.getSkillLaneCourseInfos(request), listener)
    }

    /**
     * Wraps the single issue code in a one-element list and delegates to getMagazineIssues.
     */
    fun getMagazineIssue(
        itemCode: String,
        listener: ResultListener<MagazineIssueRequestResult?>
    ): Disposable {
        val magazineIssueCodes: MutableList<String> = ArrayList()
        magazineIssueCodes.add(itemCode)
        return getMagazineIssues(magazineIssueCodes, listener)
    }

    fun getMagazineIssues(
        itemCodes: List<String>,
        listener: ResultListener<MagazineIssueRequestResult?>
    ): Disposable {
        val request = MagazineIssueCodesRequest()
        request.setTokenContext(createTokenContext())
        request.setMagazineIssueCodes(itemCodes)
        return execute(service.getMagazineIssueInfos(request), listener)
    }

    fun getMetaMagazineIssue(
        itemCode: String, start: Int, length: Int,
        listener: ResultListener<MetaMagazineIssueRequestResult?>
    ): Disposable {
        // The magazine type is fixed at 2 for every call; only the code and paging come from the
        // caller.
        val request = MagazineTypeRangeRequest()
        request.setTokenContext(createTokenContext())
        request.setMagazineType(2)
        request.setMagazineCode(itemCode)
        request.setStart(start)
        request.setLength(length)
        return execute(service.getMetaMagazineIssueInfos(request), listener)
    }

    fun getMetaBookDetail(
        itemCode: String,
        start: Int,
        length: Int,
        listener: ResultListener<MetaBookRequestResult?>
    ): Disposable {
        // The item code is sent as the search keyword under the "_All" category, so the lookup
        // goes through the meta-book endpoint keyed by id.
        val request = CategoryKeywordPagedRequest()
        request.setTokenContext(createTokenContext())
        request.setCategoryCode("_All")
        request.setKeyword(itemCode)
        request.setStart(start)
        request.setLength(length)
        return execute(service.getMetaBookInfosById(request), listener)
    }

    fun getRelatedBooks(
        start: Int, length: Int, bookCode: String,
        listener: ResultListener<ListBookRelateResult?>
    ): Disposable {
        // Forces token version 2 and makes the session user's access token the guest token before
        // the request is built, so the Authorization header falls back to it whenever no separate
        // access token is set.
        setTokenVersion(2)
        setGuestToken(SessionManager.getInstance().getSession().getUser().getToken().getAccessToken())
        val request = BookRangeRequest()
        request.setTokenContext(createTokenContext())
        // The book code is the one passed in.
        request.setBookCode(bookCode)
        request.setStart(start)
        request.setLength(length)
        return execute(service.getBookRelate(request), listener)
    }

    fun getSubWidget(
        idCode: String, start: Int, length: Int,
        listener: ResultListener<SubWidgetRequestResult?>
    ): Disposable {
        // Sets only the guest token from the session; the token version is left as earlier calls
        // left it.
        setGuestToken(SessionManager.getInstance().getSession().getUser().getToken().getAccessToken())
        val request = IdPagedRangeRequest()
        request.setTokenContext(createTokenContext())
        request.setId(idCode)
        request.setStart(start)
        request.setLength(length)
        return execute(service.getSubWidgetInfoById(request), listener)
    }

    /**
     * Wraps the single code for getMagazines, which uses getMagazineInfosById rather than the
     * getMagazineInfosEx endpoint used by getMagazineByCode.
     */
    fun getMagazine(
        itemCode: String,
        listener: ResultListener<MagazineRequestResult?>
    ): Disposable {
        val magazineCodes: MutableList<String> = ArrayList()
        magazineCodes.add(itemCode)
        return getMagazines(magazineCodes, listener)
    }

    fun getMagazines(
        itemCode: List<String>,
        listener: ResultListener<MagazineRequestResult?>
    ): Disposable {
        val request = MagazineCodesArrayRequest()
        request.setTokenContext(createTokenContext())
        // ArrayList(itemCode) copies the caller's list, because the request takes an array list
        // and later changes to the caller's list do not reach it.
        request.setMagazineCodes(ArrayList(itemCode))
        return execute(service.getMagazineInfosById(request), listener)
    }

    /**
     * @param itemType 2 = magazine, else book
     */
    fun getItemByType(
        itemType: Int, itemCode: String,
        listener: ResultListener<ItemUrlResponse?>
    ): Disposable {
        // Only itemType 2 becomes "Magazine"; every other value, including 1, becomes "Book". This
        // differs from methods such as postReview, where 1 means book.
        var t = "Book"
        if (itemType == 2) {
            t = "Magazine"
        }
        val itemCodeRequest = ItemCodeRequest()
        itemCodeRequest.setTokenContext(createTokenContext())
        itemCodeRequest.setItemType(t)
        itemCodeRequest.setItemCode(itemCode)
        return execute(service.getItemUrl(itemCodeRequest), listener)
    }

    fun canPurchaseGooglePlayProduct(
        googlePlayProductId: String, listener: ResultListener<CanPurchaseProductGooglePlayRequestResult?>
    ): Disposable {
        // Sets token version 2 and the session's access token as the guest token, like
        // getRelatedBooks. The request itself carries only the product id and null optional
        // parameters.
        setTokenVersion(2)
        setGuestToken(SessionManager.getInstance().getSession().getUser().getToken().getAccessToken())
        val googlePlayProductRequest = GooglePlayProductRequest()
        googlePlayProductRequest.setGooglePlayProductId(googlePlayProductId)
        googlePlayProductRequest.setOptionalParams(null)
        return execute(service.canPurchaseProductGooglePlay(googlePlayProductRequest), listener)
    }
}

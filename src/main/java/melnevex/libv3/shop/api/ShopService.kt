/*
 * Declares the shop's remote calls as a Retrofit interface. Each method sends its argument as the
 * body of a POST to a path relative to the client's base URL and returns an RxJava Observable of
 * the decoded reply. Retrofit generates the implementation at runtime, so the annotation path and
 * the parameter and return types make up the whole contract. Several paths are declared by more
 * than one method, so the same endpoint can be called with different body types or under a second
 * name.
 */
package melnevex.libv3.shop.api

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.POST

import melnevex.lib.v3.service.ItemUrlResponse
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
import melnevex.libv3.request.MagazineCodesArrayRequest
import melnevex.libv3.request.MagazineCodesRequest
import melnevex.libv3.request.MagazineIssueCodesRequest
import melnevex.libv3.request.MagazineRangeRequest
import melnevex.libv3.request.MagazineTypeRangeRequest
import melnevex.libv3.request.MessageItemRequest
import melnevex.libv3.request.PagedRangeRequest
import melnevex.libv3.request.PagedRequest
import melnevex.libv3.request.ReviewItemRequest
import melnevex.libv3.request.SortedPagedRequest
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

interface ShopService {
	@POST("SubmitItemMessage")
	fun submitItemMessage(@Body MessageItemRequest: MessageItemRequest) : Observable<ResponseBody>

	@POST("SubmitItemReview")
	fun submitItemReview(@Body ReviewItemRequest: ReviewItemRequest) : Observable<ResponseBody>

	/**
	 * The return type decides how the reply JSON is mapped, so changing a return type here changes
	 * decoding for every caller of that method.
	 */
	@POST("CanPurchaseProductGooglePlay")
	fun canPurchaseProductGooglePlay(@Body GooglePlayProductRequest: GooglePlayProductRequest) : Observable<CanPurchaseProductGooglePlayRequestResult>

	@POST("GetItemRating")
	fun getItemRating(@Body ItemTokenRequest: ItemTokenRequest) : Observable<ItemRatingRequestResult>

	@POST("GetMagazineInfosEx")
	fun getMagazineInfosEx(@Body MagazineCodesRequest: MagazineCodesRequest) : Observable<MagazineRequestResult>

	@POST("GetPromotionInfo")
	fun getPromotionInfo(@Body SortedPagedRequest: SortedPagedRequest) : Observable<GetPromotionRequestResult>

	@POST("GetMetaBookInfos")
	fun getMetaBookInfos(@Body CategorySearchRequest: CategorySearchRequest) : Observable<MetaBookRequestResult>

	/**
	 * GetSubWidgetInfo also backs getSubWidgetInfoById, which sends an IdPagedRangeRequest; both
	 * decode into SubWidgetRequestResult.
	 */
	@POST("GetSubWidgetInfo")
	fun getSubWidgetInfo(@Body IdPagedRequest: IdPagedRequest) : Observable<SubWidgetRequestResult>

	@POST("GetUserFollowInfo")
	fun getUserFollowInfo(@Body BinaryPayloadRequest: BinaryPayloadRequest) : Observable<GetUserFollowRequestResult>

	@POST("GetUserWishBookInfo")
	fun getUserWishBookInfo(@Body PagedRequest: PagedRequest) : Observable<GetUserWishBookInfoResult>

	@POST("GetUserWishMagazineInfo")
	fun getUserWishMagazineInfo(@Body PagedRangeRequest: PagedRangeRequest) : Observable<GetUserWishMagazineInfoResult>

	/**
	 * Returns WidgetListRequestResult, a different wrapper from the one the other widget calls
	 * use.
	 */
	@POST("GetWidgetBackIssueMagazine")
	fun getWidgetBackIssueMagazine(@Body MagazineRangeRequest: MagazineRangeRequest) : Observable<WidgetListRequestResult>

	/**
	 * fetchWidgetInfo repeats this exact path, body type and result type, so the two methods send
	 * identical requests.
	 */
	@POST("GetWidgetInfo")
	fun getWidgetInfo(@Body IdRequest: IdRequest) : Observable<WidgetRequestResult>

	@POST("GetBookRelate")
	fun getBookRelate(@Body BookRangeRequest: BookRangeRequest) : Observable<ListBookRelateResult>

	/**
	 * fetchBookInfos is declared with the same path, body type and result type as this method.
	 */
	@POST("GetBookInfos")
	fun getBookInfos(@Body BookCodesRequest: BookCodesRequest): Observable<BookRequestResult>

	/**
	 * The path string, not the Kotlin name, is what reaches the server, so the casing GetItemURL
	 * is sent exactly as written.
	 */
	@POST("GetItemURL")
	fun getItemUrl(@Body ItemCodeRequest: ItemCodeRequest) : Observable<ItemUrlResponse>

	/**
	 * Shares BookIssueRequest and ObIsUerWishRequestResult with fetchUserWishMagazine, which posts
	 * to IsUserWishmagazine instead.
	 */
	@POST("IsUserWishBook")
	fun isUserWishBook(@Body BookIssueRequest: BookIssueRequest) : Observable<ObIsUerWishRequestResult>

	/**
	 * Uses the same GetMagazineInfosEx path as getMagazineInfosEx but sends a
	 * MagazineCodesArrayRequest; both decode to MagazineRequestResult.
	 */
	@POST("GetMagazineInfosEx")
	fun getMagazineInfosById(@Body MagazineCodesArrayRequest: MagazineCodesArrayRequest) : Observable<MagazineRequestResult>

	@POST("GetMagazineIssueInfos")
	fun getMagazineIssueInfos(@Body MagazineIssueCodesRequest: MagazineIssueCodesRequest) : Observable<MagazineIssueRequestResult>

	/**
	 * Second method on GetMetaBookInfos, sending a CategoryKeywordPagedRequest where
	 * getMetaBookInfos sends a CategorySearchRequest.
	 */
	@POST("GetMetaBookInfos")
	fun getMetaBookInfosById(@Body CategoryKeywordPagedRequest: CategoryKeywordPagedRequest) : Observable<MetaBookRequestResult>

	@POST("GetMetaMagazineIssueInfos")
	fun getMetaMagazineIssueInfos(@Body MagazineTypeRangeRequest: MagazineTypeRangeRequest) : Observable<MetaMagazineIssueRequestResult>

	@POST("GetMetaMagazineInfos")
	fun getMetaMagazineInfos(@Body CategoryOptionsRequest: CategoryOptionsRequest) : Observable<MetaMagazineRequestResult>

	/**
	 * The path spells Skilllane with three l's, unlike the method name, and only the path is sent.
	 */
	@POST("GetSkilllaneCourseInfos")
	fun getSkillLaneCourseInfos(@Body CourseIdsRequest: CourseIdsRequest) : Observable<SkillLaneRequestResult>

	@POST("GetSubWidgetInfo")
	fun getSubWidgetInfoById(@Body IdPagedRangeRequest: IdPagedRangeRequest) : Observable<SubWidgetRequestResult>

	@POST("GetWidgetInfo")
	fun fetchWidgetInfo(@Body IdRequest: IdRequest) : Observable<WidgetRequestResult>

	@POST("GetBookInfos")
	fun fetchBookInfos(@Body BookCodesRequest: BookCodesRequest): Observable<BookRequestResult>

	/**
	 * The lowercase "magazine" in this path is sent exactly as written, unlike the capitalized
	 * Book in IsUserWishBook.
	 */
	@POST("IsUserWishmagazine")
	fun fetchUserWishMagazine(@Body BookIssueRequest: BookIssueRequest) : Observable<ObIsUerWishRequestResult>
}

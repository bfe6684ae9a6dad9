/*
 * Builds JSON payloads for named remote service operations and wraps each in an ApiRequest bound
 * to a server URL, a response converter and this client. Most operations target getServerUrl();
 * getMobileDetectClientInfo uses a fixed address instead. The client also owns shared HTTP state
 * created in the constructor (protocol parameters and a thread-safe connection manager for http
 * and https), plus a cookie store and token set from outside. A session section stores a
 * SessionState and queues SessionLoader objects until cancelPendingRequests notifies and clears
 * them. Four builders return null when JSON building fails; the rest still return a request around
 * the partly filled payload.
 */
package melnevex.lib.api;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.auth.model.Subscription;
import app.auth.model.SubscriptionParser;
import melnevex.lib.Base64Util;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.AccountInfo;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.MobileDetectClientInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.converter.UserFollowInfoConverter;
import melnevex.lib.data.converter.UserWishListInfoConverter;

import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ApiClient {

	public static enum LoginType { Classic, Facebook }

	/**
	 * Only read and written through getToken and setToken; no method in this class assigns it on
	 * its own.
	 */
	private String token;

	/**
	 * Stays null until setCookieStore is called; the constructor does not create one.
	 */
	private CookieStore cookieStore;

	public void setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	/**
	 * Created by initHttpParams from the constructor, so it is non-null once construction
	 * finishes.
	 */
	private HttpParams httpParams;

	public HttpParams getHttpParams() {
		return httpParams;
	}

	/**
	 * Pools connections for the http and https schemes registered in initHttpParams, and is built
	 * in the same call as httpParams.
	 */
	private ThreadSafeClientConnManager connectionManager;

	public ThreadSafeClientConnManager getConnectionManager() {
		return connectionManager;
	}

	public ApiClient() {
		initHttpParams();
	}

	/**
	 * Sends the token key plus a version entry under optionalParams, and marks the request as
	 * direct. Returns null if building the payload throws org.json.JSONException.
	 */
	public AsyncRequest<String> refreshToken(String tokenKey) {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("tokenkey", tokenKey);

			org.json.JSONArray params = new org.json.JSONArray();
			// Adds one Key/Value pair, so optionalParams becomes
			// [{"Key":"version","Value":"2.46"}]; a JSONException from addParam reaches the catch
			// below.
			addParam(params, "version", "2.46");
			data.put("optionalParams", params);

			// Passes a null converter, unlike every other ApiRequest built in this class.
			ApiRequest<String> req = new ApiRequest<String>(getServerUrl(), "RefreshToken", data, null, this);
			// refreshToken is the only builder here that sets the direct flag.
			req.setUseDirect(true);
			return req;
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			return null;
		}
	}

	/**
	 * Unlike the other builders it returns a SessionLoader, given the payload as a JSON string,
	 * with appCode and machineID read from StorageConfig and the same single version entry that
	 * refreshToken sends.
	 */
	@Deprecated
	public SessionLoader getSessionId() {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("authorizationToken", "YOUR_AUTHORIZATION_TOKEN");
			data.put("appCode", StorageConfig.appName);
			data.put("machineID", StorageConfig.deviceId);

			org.json.JSONArray params = new org.json.JSONArray();
			addParam(params, "version", "2.46");
			data.put("optionalParams", params);

			return new SessionLoader(getServerUrl(), "RequestSessionID", data.toString(), this);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			return null;
		}
	}

	/**
	 * Configures HTTP/1.1, a UTF-8 content charset and no Expect: 100-continue handshake, so
	 * request bodies go out without waiting for an interim reply. It is package-private and runs
	 * from the constructor; calling it again replaces both httpParams and connectionManager.
	 */
	void initHttpParams() {
		httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "utf-8");
		httpParams.setBooleanParameter("http.protocol.expect-continue", false);

		// registers schemes for both http and https
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		// The default ports, 80 for http and 443 for https, apply when a URL names none.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

		connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
	}

	/**
	 * Parses ServiceUrls.getLibraryUrl() anew on each call. If that string is malformed, the stack
	 * trace is printed and null is returned, and the builders pass that null straight into
	 * ApiRequest.
	 */
	public URL getServerUrl() {
		URL url = null;
		try {
			url = new URL(ServiceUrls.getLibraryUrl());
		} catch (MalformedURLException e) {
			// Should not come here!
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Copies the strings in list order, e.g. ["a", "b"] becomes a JSON array holding the same two
	 * strings. An empty list gives [], and a null list throws NullPointerException.
	 */
	private org.json.JSONArray toStringArray(List<String> list) {
		org.json.JSONArray array = new org.json.JSONArray();
		int size = list.size();
		for (int i = 0; i < size; i++)
			array.put(list.get(i));
		return array;
	}

	@Deprecated
	public AsyncRequest<List<PageInfo>> getBookPages(String magazineIssueCode, String pageType) {
		try {
			org.json.JSONObject data = new org.json.JSONObject();
			data.put("magazineIssueCode", magazineIssueCode);
			data.put("pageType", pageType);
			// JSONObject.NULL keeps the key in the payload, serialized as "optionalParams":null;
			// putting a plain Java null would remove the key instead.
			data.put("optionalParams", org.json.JSONObject.NULL);
			return new ApiRequest<List<PageInfo>>(getServerUrl(), "GetBookPages", data, new PageInfoParser().listConverter(), this);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			return null;
		}
	}

	/**
	 * Delegates with width and height both 0.
	 */
	public org.json.JSONObject buildFileRequest(List<String> fileIds, String fileType, String fileIdType, int reqId) {
		return buildFileRequest(fileIds, fileType, fileIdType, 0, 0, reqId);
	}

	/**
	 * Uses capitalized keys, unlike the other payloads. A JSONException is swallowed, and the
	 * object then holds only the keys put before the failure. A null fileIds list throws
	 * NullPointerException from toStringArray, which that catch does not handle.
	 */
	public org.json.JSONObject buildFileRequest(List<String> fileIds, String fileType, String fileIdType, int width, int height, int reqId) {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("RequestId", reqId);
			data.put("Type", fileType);
			data.put("FileIdType", fileIdType);
			data.put("FileIds", toStringArray(fileIds));
			data.put("Width", width);
			data.put("Height", height);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
		}
		return data;
	}

	/**
	 * Each element of assetRequests is appended in list order; a null list throws
	 * NullPointerException from the for-each loop.
	 */
	public AsyncRequest<List<FileInfo>> getAssetFiles(String magazineIssueCode, List<org.json.JSONObject> assetRequests) {
		try {
			org.json.JSONObject data = new org.json.JSONObject();
			data.put("magazineIssueCode", magazineIssueCode);

			org.json.JSONArray reqs = new org.json.JSONArray();
			for (org.json.JSONObject c : assetRequests)
				reqs.put(c);

			data.put("assetRequests", reqs);

			data.put("optionalParams", org.json.JSONObject.NULL);

			return new ApiRequest<List<FileInfo>>(getServerUrl(), "GetAssetFiles", data, new FileInfoParser().listConverter(), this);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			return null;
		}
	}

	/**
	 * No null is returned on JSONException: the request is built around whatever keys were already
	 * put.
	 */
	public AsyncRequest<StatusResult> registerAccount(String username, String password, String firstname, String lastname) {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("username", username);
			data.put("password", password);
			data.put("firstname", firstname);
			data.put("lastname", lastname);
			data.put("optionalParams", org.json.JSONObject.NULL);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
		}
		return new ApiRequest<StatusResult>(getServerUrl(), "RegisterNewAccount", data, new ResultParser(), this);
	}

	/**
	 * The four wish-list methods share this shape. Each sends a single code key (bookCode or
	 * issueCode) plus a null optionalParams, and parses the reply with UserWishListInfoConverter;
	 * only the key and the service name differ.
	 */
	public AsyncRequest<UserWishListInfo> submitWishBook(String bookCode) {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("bookCode", bookCode);
			data.put("optionalParams", org.json.JSONObject.NULL);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			e.printStackTrace();
		}
		return new ApiRequest<UserWishListInfo>(getServerUrl(), "SubmitUserWishBook", data, new UserWishListInfoConverter(), this);
	}

	public AsyncRequest<UserWishListInfo> submitWishMagazine(String issueCode) {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("issueCode", issueCode);
			data.put("optionalParams", org.json.JSONObject.NULL);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			e.printStackTrace();
		}
		return new ApiRequest<UserWishListInfo>(getServerUrl(), "SubmitUserWishMagazine", data, new UserWishListInfoConverter(), this);
	}

	public AsyncRequest<UserWishListInfo> removeWishBook(String bookCode) {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("bookCode", bookCode);
			data.put("optionalParams", org.json.JSONObject.NULL);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			e.printStackTrace();
		}
		return new ApiRequest<UserWishListInfo>(getServerUrl(), "RemoveUserWishBook", data, new UserWishListInfoConverter(), this);
	}

	public AsyncRequest<UserWishListInfo> removeWishMagazine(String issueCode) {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("issueCode", issueCode);
			data.put("optionalParams", org.json.JSONObject.NULL);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			e.printStackTrace();
		}
		return new ApiRequest<UserWishListInfo>(getServerUrl(), "RemoveUserWishMagazine", data, new UserWishListInfoConverter(), this);
	}

	/**
	 * Each follow and unfollow wrapper only picks the service name; the payload and the converter
	 * come from submitFollow.
	 */
	public AsyncRequest<UserFollowInfo> followBookCategory(String code, int accountId) {
		return submitFollow(code, accountId, "SubmitUserFollowBookCategory");
	}

	public AsyncRequest<UserFollowInfo> followMagazineCategory(String code, int accountId) {
		return submitFollow(code, accountId, "SubmitUserFollowMagazineCategory");
	}

	public AsyncRequest<UserFollowInfo> followAuthor(String code, int accountId) {
		return submitFollow(code, accountId, "SubmitUserFollowAuthor");
	}

	public AsyncRequest<UserFollowInfo> followPublisher(String code, int accountId) {
		return submitFollow(code, accountId, "SubmitUserFollowPublisher");
	}

	public AsyncRequest<UserFollowInfo> unfollowBookCategory(String code, int accountId) {
		return submitFollow(code, accountId, "UnFollowBookCategory");
	}

	public AsyncRequest<UserFollowInfo> unfollowMagazineCategory(String code, int accountId) {
		return submitFollow(code, accountId, "UnFollowMagazineCategory");
	}

	public AsyncRequest<UserFollowInfo> unfollowAuthor(String code, int accountId) {
		return submitFollow(code, accountId, "UnFollowAuthor");
	}

	public AsyncRequest<UserFollowInfo> unfollowPublisher(String code, int accountId) {
		return submitFollow(code, accountId, "UnFollowPublisher");
	}

	/**
	 * Sends just code and accountId, with no optionalParams key, and parses the reply with
	 * UserFollowInfoConverter. Any service name passed in is used verbatim.
	 */
	public AsyncRequest<UserFollowInfo> submitFollow(String code, int accountId, String serviceName) {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("code", code);
			data.put("accountId", accountId);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			e.printStackTrace();
		}
		return new ApiRequest<UserFollowInfo>(getServerUrl(), serviceName, data, new UserFollowInfoConverter(), this);
	}

	/**
	 * The payload carries no account identifier, only a null optionalParams.
	 */
	public AsyncRequest<AccountInfo> getAccountInfo() {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("optionalParams", org.json.JSONObject.NULL);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			e.printStackTrace();
		}

		return new ApiRequest<AccountInfo>(getServerUrl(), "GetAccountInfo", data, new AccountParser(), this);
	}

	public AsyncRequest<MobileDetectClientInfo> getMobileDetectClientInfo() {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("mobileOperator", "AIS");
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			e.printStackTrace();
		}

		// This is the only request whose address does not come from getServerUrl(). If the fixed
		// address failed to parse, url would stay null.
		URL url = null;
		try {
			url = new URL("http://service2-80.books.example/bookservice.asmx/");
		} catch (MalformedURLException e) {
			// Should not come here!
			e.printStackTrace();
		}

		return new ApiRequest<MobileDetectClientInfo>(url, "MobileDetectClientInfo", data, new ClientInfoConverter(), this);
	}

	/**
	 * Besides the phone number, the operator and package fields are fixed strings.
	 */
	public AsyncRequest<StatusResult> requestOnetimePassword(String phoneNumber) {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("phoneNumber", phoneNumber);
			data.put("mobileOperator", "AIS");
			data.put("package", "AIS_F1");
			data.put("optionalParams", org.json.JSONObject.NULL);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			e.printStackTrace();
		}

		return new ApiRequest<StatusResult>(getServerUrl(), "MobileRequestOnetimePassword", data, new ResultParser(), this);
	}

	public AsyncRequest<RedeemInfo> redeemProduct(String transactionReceipt, String purchaseCode, String productType) {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			// The receipt is Base64-encoded from String.getBytes(), which uses the platform
			// default charset. A null receipt throws NullPointerException, which the JSONException
			// handler does not catch.
			data.put("transactionReceipt", Base64Util.encode(transactionReceipt.getBytes()));
			data.put("purchaseCode", purchaseCode);
			data.put("productType", productType);
			data.put("optionalParams", org.json.JSONObject.NULL);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			e.printStackTrace();
		}

		return new ApiRequest<RedeemInfo>(getServerUrl(), "RedeemProduct", data, new RedeemParser(), this);
	}
	
	public AsyncRequest<List<UserSubscriptionInfo>> getUserSubscriptions() {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("optionalParams", org.json.JSONObject.NULL);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			e.printStackTrace();
		}

		// Parses the reply into a list through SubscriptionParser2's listConverter, unlike the
		// single SubscriptionParser result of getCurrentSubscription.
		return new ApiRequest<List<UserSubscriptionInfo>>(getServerUrl(), "GetUserSubscriptions", data, new SubscriptionParser2().listConverter(), this);
	}
	
	public AsyncRequest<StatusResult> canPurchaseProduct(String productCode){
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			// The productCode argument is sent under the key purchaseCode.
			data.put("purchaseCode", productCode);
			data.put("optionalParams", org.json.JSONObject.NULL);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
			e.printStackTrace();
		}

		return new ApiRequest<StatusResult>(getServerUrl(), "CanPurchaseProduct", data, new ResultParser(), this);
	}

	/**
	 * Appends {"Key":name,"Value":value}. It throws JSONException instead of catching it, so
	 * refreshToken and getSessionId return null on a failure.
	 */
	private void addParam(org.json.JSONArray params, String name, String value) throws org.json.JSONException {
		org.json.JSONObject param = new org.json.JSONObject();
		param.put("Key", name);
		param.put("Value", value);
		params.put(param);
	}

	// --------------------- Session Manager ----------------------------

	public static enum SessionState {
		Empty, Starting, Active
	}

	/**
	 * Starts as Empty for each new client.
	 */
	private SessionState state = SessionState.Empty;

	/**
	 * Holds loaders queued by addRequest until cancelPendingRequests runs; duplicates are kept and
	 * are notified once per entry.
	 */
	private List<SessionLoader> pendingRequests = new ArrayList<SessionLoader>();

	public void addRequest(SessionLoader loader) {
		pendingRequests.add(loader);
	}

	public SessionState getState() {
		return state;
	}

	public void setState(SessionState state) {
		this.state = state;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Despite its name, it passes the successful flag through to each loader's notifySession
	 * before clearing the list. The count is read once, so a loader added during notification (at
	 * index count or higher) is not notified but is still removed by clear().
	 */
	public void cancelPendingRequests(boolean successful) {
		int count = pendingRequests.size();

		for (int i = 0; i < count; i++)
			pendingRequests.get(i).notifySession(successful);

		pendingRequests.clear();
	}

	/**
	 * Like registerAccount, it swallows JSONException without printing a trace, and its reply is
	 * parsed by SubscriptionParser.
	 */
	public AsyncRequest<Subscription> getCurrentSubscription() {
		org.json.JSONObject data = new org.json.JSONObject();
		try {
			data.put("optionalParams", org.json.JSONObject.NULL);
		} catch (org.json.JSONException e) {
			// FATAL: Illegal data format of input parameter
		}

		return new ApiRequest<Subscription>(getServerUrl(), "GetCurrentSubscription", data, new SubscriptionParser(), this);
	}
}

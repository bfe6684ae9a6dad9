/*
 * Builds the message-service requests, each returned as a SpringAndroidSpiceRequest ready to run.
 * Each method joins ServiceUrls.getMessageUrl() with path constants and the caller's arguments,
 * then picks the request class for that endpoint. Reads, counts, notifications and sender lookups
 * use GET classes, while read receipts use the PUT-based SubmitMessageReadJsonRequest. Anonymous
 * variants pass a null app code and token with version 0, and user variants pass on the caller's
 * app code, token and version. Every method passes BookFileUtils.getDevaPath() as the device id.
 */
package melnevex.lib.ookbeeme.services.message;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.BookFileUtils;
import melnevex.lib.api.ServiceUrls;

public class MeClientMessageAPIServices {

	private static final String PATH_APP_CODE = "app/";
	private static final String PATH_USER = "/user/";

	private static final String ACTION_MSG_UNREAD_COUNT = "/unreadcount";
	private static final String ACTION_SUBMIT_MESSAGEREAD = "/read";

    private static final String PATH_MESSAGE = "/message";
    private static final String PATH_APP_MESSAGE = "/appmessage";
    private static final String PATH_NEW_MAGAZINE_COUNT = "/newmessagecount";
    private static final String PATH_LIMIT = "?limit=";
    private static final String PATH_AFTER_ID = "?afterId=";
    private static final String PATH_LENGTH = "&length=";
    private static final String PATH_LOOK_NAM = ",";
    private static final String PATH_MESSAGES = "/messages";

    private static final String ACTION_SENDER="sender/";
    private static final String PATH_SALASH = "/";
    private static final String PATH_QUESTION = "?";
    private static final String PATH_AUTODISPLAY_ONLY = "autoDisplayOnly=";
    private static final String PATH_AND = "&";
    private static final String PATH_NOTIFICATIONS="/notifications/";


    /**
     * The base URL is read on every call, so a change in ServiceUrls affects requests built
     * afterwards. Nothing is inserted between the base and the next segment.
     */
    private String getUrlapiPath()
	{
		return ServiceUrls.getMessageUrl();
	}

	/**
	 * Example: senderId "s1" gives base + "sender/s1", fetched with no app code and no token.
	 */
	public SpringAndroidSpiceRequest<SenderCore> requestSender(String senderId) {
        return new SenderJsonRequest(getUrlapiPath() + ACTION_SENDER+senderId, null, null, 0, BookFileUtils.getDevaPath());
    }

    /**
     * Example: appCode "abc", ids "10" and "20", limit 5 and true give base +
     * "app/abc/messages/10,20?limit=5&autoDisplayOnly=true". The two ids share one path segment,
     * separated by a comma.
     */
    public SpringAndroidSpiceRequest<GetMessageCore> requestGetMessageInfo(String appCode, String firstId, String secondId, int limitNum, boolean isAutodisplayOnly) {
        return new GetMessageJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_MESSAGES + PATH_SALASH + firstId+PATH_LOOK_NAM+secondId + PATH_LIMIT + limitNum + PATH_AND + PATH_AUTODISPLAY_ONLY + isAutodisplayOnly, null, null, 0, BookFileUtils.getDevaPath());
    }

    /**
     * Builds the same URL as requestGetMessageInfo with "/user/<userCode>" after the app code.
     * Example: user "u1" with the flag false gives
     * "app/abc/user/u1/messages/10,20?limit=5&autoDisplayOnly=false".
     */
    public SpringAndroidSpiceRequest<GetMessageCore> requestGetUserMessageInfo(String appCode, String userCode, String token, String firstId, String secondId, int limitNum, int tokenVersion, boolean isAutodisplayOnly) {
        return new GetMessageJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_USER + userCode + PATH_MESSAGES + PATH_SALASH + firstId+PATH_LOOK_NAM+secondId + PATH_LIMIT + limitNum + PATH_AND + PATH_AUTODISPLAY_ONLY + isAutodisplayOnly, appCode, token, tokenVersion, BookFileUtils.getDevaPath());
    }

    /**
     * Example: appCode "abc" and boutiqueId 7 give base + "app/abc/message/7/newmessagecount",
     * fetched without a token.
     */
    public SpringAndroidSpiceRequest<GetCountNewMessageCore> requestCountNewMessage(String appCode, int boutiqueId) {
        return new GetCountNewMessageJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_MESSAGE + PATH_SALASH + boutiqueId + PATH_NEW_MAGAZINE_COUNT, null, null, 0, BookFileUtils.getDevaPath());
    }

    public SpringAndroidSpiceRequest<GetCountNewMessageCore> requestUserCountNewMessage(String appCode, String userCode, String token, int boutiqueId, int tokenVersion) {
        return new GetCountNewMessageJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_USER + userCode + PATH_MESSAGE + PATH_SALASH + boutiqueId + PATH_NEW_MAGAZINE_COUNT, appCode, token, tokenVersion, BookFileUtils.getDevaPath());
    }

    /**
     * Example: user "u1" and messageId 42 give "app/abc/user/u1/message/42/read", which is sent as
     * a PUT.
     */
    public SpringAndroidSpiceRequest<SubmitMessageReadCore> requestSubmitUserMessageRead(String appCode, String userCode, String token, int messageId, int tokenVersion) {
        return new SubmitMessageReadJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_USER + userCode + PATH_MESSAGE + PATH_SALASH + messageId + ACTION_SUBMIT_MESSAGEREAD, appCode, token, tokenVersion, BookFileUtils.getDevaPath());
    }

    /**
     * The user segment is the literal 0 and the path uses "appmessage". Example: appMessageId 42
     * gives "app/abc/user/0/appmessage/42/read".
     */
    public SpringAndroidSpiceRequest<SubmitMessageReadCore> requestSubmitAppMessageRead(String appCode, String token, int appMessageId, int tokenVersion) {
        return new SubmitMessageReadJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_USER + 0 + PATH_APP_MESSAGE + PATH_SALASH + appMessageId + ACTION_SUBMIT_MESSAGEREAD, appCode, token, tokenVersion, BookFileUtils.getDevaPath());
    }

    /**
     * PATH_NOTIFICATIONS carries both slashes. Example: user "u1", ids "10" and "20" and limit 5
     * give "app/abc/user/u1/notifications/10,20?limit=5", with no autoDisplayOnly parameter.
     */
    public SpringAndroidSpiceRequest<GetNotificationsCore> requestGetUserNotificationsInfo(String appCode,String userId, String token,String firstId,String secondId, int limitNum,int tokenVersion) {
        return new GetNotificationsInfoJsonRequest(getUrlapiPath() + PATH_APP_CODE + appCode + PATH_USER + userId+PATH_NOTIFICATIONS + firstId+PATH_LOOK_NAM+secondId + PATH_LIMIT + limitNum , appCode, token, tokenVersion, BookFileUtils.getDevaPath());
    }
}

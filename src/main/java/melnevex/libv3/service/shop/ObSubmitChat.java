/*
 * Posts a chat message about a book or magazine item and returns the raw response as an Object.
 * The body nests the message text, sender id and subject under "message", adds the shared token
 * context, and names the item with a prefix chosen by the init type.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObSubmitChat extends TokenSpiceRequest<Object> {

    private String _url;
    private String _appcode;
    private String _userId;
    private String _textChat;
    private String _subject;
    private String _itemcode; // this can be book or magazinecode both.
    private int _init_type; // 1 is book , else magazine.

    public ObSubmitChat(String baseUrl, String appCode, int initType, String itemCode,
                        String userId, String textChat, String subject) {
        super(baseUrl, Object.class, appCode);
        this._url = baseUrl;
        this._appcode = appCode;
        this._itemcode = itemCode;
        this._userId = userId;
        this._textChat = textChat;
        this._subject = subject;
        this._init_type = initType;
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        Map<String, Object> message = new HashMap<>();
        message.put("MessageText", _textChat);
        // The sender id is sent as passed in; unlike ObSubmitReview, nothing here reads the
        // session for it.
        message.put("Messager", _userId);
        message.put("Subject", _subject);

        Map<String, Object> review = new HashMap<>();
        review.put("message", message);
        review.put("tokenContext", ObServiceContext.getInstance().getDataTokenContext());
        // Only type 1 gives "bookcode_" plus the code; every other value, including 0 or a
        // negative number, gives "issuecode_". For item code "A12" and type 2 the itemId is
        // "issuecode_A12".
        if (_init_type == 1) {
            review.put("itemId", "bookcode_" + _itemcode);
        } else {
            review.put("itemId", "issuecode_" + _itemcode);
        }
        return getRestTemplate().postForObject(getUrl(), review , Object.class);
    }
}

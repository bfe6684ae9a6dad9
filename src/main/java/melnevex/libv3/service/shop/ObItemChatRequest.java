/*
 * A RoboSpice request that POSTs a map body to its URL and parses the reply into
 * ItemChatRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

/**
 * GetItemMessage: one page (start, length) of the messages on a book or an issue. The item id is
 * built as in ObSubmitChat ("bookcode_" for type 1, else "issuecode_").
 */
public class ObItemChatRequest extends TokenSpiceRequest<ItemChatRequestResult> {

    private String _itemCode;
    private int _initType; // 1 is book, else issue.
    private int _start;
    private int _length;

    public ObItemChatRequest(String baseUrl, String appCode, String itemCode, int initType, int start, int length) {
        super(baseUrl, ItemChatRequestResult.class, appCode);
        this._itemCode = itemCode;
        this._initType = initType;
        this._start = start;
        this._length = length;
    }

    @Override
    public ItemChatRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> parameter = new HashMap<>();
        // The token is read when the request runs, not when it is built, so it reflects the
        // session at that moment.
        parameter.put("tokenContext", ObServiceContext.getInstance().getDataTokenContext());
        // Example: type 1 with code "A12" gives "bookcode_A12"; type 2, or any other type, gives
        // "issuecode_A12".
        if (_initType == 1) {
            parameter.put("itemId", "bookcode_" + _itemCode);
        } else {
            parameter.put("itemId", "issuecode_" + _itemCode);
        }
        // Start and length are sent as given, with no range check here.
        parameter.put("start", _start);
        parameter.put("length", _length);
        return getCustomHeaderRest().postForObject(getUrl(), parameter, ItemChatRequestResult.class);
    }
}

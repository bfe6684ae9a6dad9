/*
 * A RoboSpice request that POSTs a two-key map and parses the reply into ItemRatingRequestResult.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

/**
 * GetItemRating for one book or magazine: the body carries tokenContext and the item id, built
 * as in ObSubmitReview ("bookcode_" for type 1, else "magazinecode_").
 */
public class ObItemRatingRequest extends TokenSpiceRequest<ItemRatingRequestResult> {

    private int _initType; // 1 is book, else magazine.
    private String _itemCode;

    public ObItemRatingRequest(String baseUrl, String appCode, int initType, String itemCode) {
        super(baseUrl, ItemRatingRequestResult.class, appCode);
        this._initType = initType;
        this._itemCode = itemCode;
    }

    @Override
    public ItemRatingRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> parameter = new HashMap<>();
        // Read at load time, so a token refreshed after construction is the one that is sent.
        parameter.put("tokenContext", ObServiceContext.getInstance().getDataTokenContext());
        // Example: type 1 with code "X9" gives "bookcode_X9"; any other type gives
        // "magazinecode_X9", unlike the chat request's "issuecode_".
        if (_initType == 1) {
            parameter.put("itemId", "bookcode_" + _itemCode);
        } else {
            parameter.put("itemId", "magazinecode_" + _itemCode);
        }
        return getCustomHeaderRest().postForObject(getUrl(), parameter, ItemRatingRequestResult.class);
    }
}

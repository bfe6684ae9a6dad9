/*
 * Builds cart request URIs by appending a query string to the ApiPath base path, and wraps each
 * URI in an ObjectRequest. The query holds a fixed cid, an fc code (i for an inflow item, c for
 * cart contents), the user id and the stored client id as etc5.
 */
package melnevex.lib.ookbeeme.service.cart;

import android.net.Uri;

import melnevex.lib.ookbeeme.service.ApiPath;
import melnevex.lib.ookbeeme.service.ObjectRequest;

import org.apache.commons.lang3.StringUtils;

public class CartRequest extends ApiPath {

    private String clientId;

    public CartRequest(String basePath, String channel, String clientId) {
        super(basePath, channel);
        this.clientId = clientId;
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Object> buildInflowRequest(String iid, String inflow, String uid) {
        String uri = getPath();
        // A null inflow drops the inflow parameter. Either way alt repeats the item id, and no
        // value is URL-encoded.
        if (inflow == null)
            uri += "cid=ookbeecom&fc=i&iid=" + iid + "&uid=" + uid + "&etc5=" + clientId + "&alt=" + iid;
        else
            uri += "cid=ookbeecom&fc=i&iid=" + iid + "&uid=" + uid + "&etc5=" + clientId + "&inflow=" + inflow + "&alt=" + iid;

        return new ObjectRequest(uri);
    }


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Object> buildCartItemsRequest(String[] itemIds, String uid) {
        if (itemIds == null || itemIds.length == 0) {
            new IllegalArgumentException("itemIds must be item");
        }
        // Ids are joined with "/" and encoded so the whole list fits in one query value. For
        // example, {"A","B"} gives cart_item=A%2FB and etc2=2.
        String encodeStringIds = encodeItemIds(itemIds);
        String uri = getPath() + "cid=ookbeecom&fc=c&cart_item=" + encodeStringIds + "&etc2=" + itemIds.length + "&uid=" + uid + "&etc5=" + clientId;
        return new ObjectRequest(uri);
    }

    private String encodeItemIds(String[] itemIds) {

        return Uri.encode(StringUtils.join(itemIds,  "/"));
    }
}

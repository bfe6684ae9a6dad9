/*
 * Fetches what the user follows for the requested follow types by POSTing the shared token
 * context, an optionalParams entry and the type codes as an array.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObserviceGetUserFollowInfo extends TokenSpiceRequest<GetUserFollowRequestResult> {

    /**
     * The byte codes 1 to 4 follow the same order as the string names below, so BookCategory pairs
     * with StrBookCategory and Publisher with StrPublisher. The request body sends the byte codes,
     * not the names.
     */
    public static final byte BookCategory = 1;
    public static final byte MagazineCategory = 2;
    public static final byte Author = 3;
    public static final byte Publisher = 4;

    public static final String StrBookCategory = "BookCategory";
    public static final String StrMagazineCategory = "MagazineCategory";
    public static final String StrAuthor = "Author";
    public static final String StrPublisher = "Publisher";

    private List<Byte> _type;

    public ObserviceGetUserFollowInfo(String url, String appCode, List<Byte> type) {
        super(url, GetUserFollowRequestResult.class, appCode);
        _type = type;
    }

    @Override
    public GetUserFollowRequestResult loadDataFromNetwork() throws Exception {
        Map<String, Object> tokenContext = ObServiceContext.getInstance().getDataTokenContext();
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("tokenContext", tokenContext);
        // Stored with a null value so the key is present in the map; whether it appears in the
        // JSON depends on the template's message converter.
        parameter.put("optionalParams", null);
        // A null type list throws at toArray. A list such as [1, 3] is sent as a two-element
        // array.
        parameter.put("type", _type.toArray());
        return getRestTemplate().postForObject(getUrl(), parameter, GetUserFollowRequestResult.class);
    }
}

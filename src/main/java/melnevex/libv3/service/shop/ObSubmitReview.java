/*
 * Posts a user review with text, rating and subject for a book or magazine item and returns the
 * raw response as an Object. Unlike ObSubmitChat, its body carries no token context: it nests the
 * review fields under "review" and names the item with a prefix chosen from the type.
 */
package melnevex.libv3.service.shop;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.SessionManager;
import melnevex.lib.ookbeeme.service.TokenSpiceRequest;

public class ObSubmitReview extends TokenSpiceRequest<Object> {

    private int _type;

    private String _itemCode;

    private String _reviewer;

    private String _reviewtext;

    /**
     * Defaults to 0, but the constructor always overwrites it with the caller's rating.
     */
    private int _rating = 0;

    private String _subject;

    public ObSubmitReview(String baseUrl, String appCode,
                          int type, String itemcode, String reviewer, String reviewtext, int rating, String subject) {
        super(baseUrl, Object.class, appCode);
        this._type = type;
        this._itemCode = itemcode;
        this._reviewer = reviewer;
        this._reviewtext = reviewtext;
        this._rating = rating;
        this._subject =subject;

    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        // The user id comes from the session when the request runs, not from the reviewer
        // argument. A session with a token must exist at that point.
        String userId = String.valueOf(SessionManager.getInstance().getSession().getUser().getToken().getUserId());
        Map<String, Object> review = new HashMap<>();
        review.put("Reviewer", _reviewer);
        review.put("ReviewText", _reviewtext);
        // The rating is sent as an int with no range check.
        review.put("Rating", _rating);
        review.put("UserId", userId);
        review.put("Subject", _subject);

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("review", review);
        // Type 1 maps to "bookcode_" and any other value to "magazinecode_", which differs from
        // the "issuecode_" prefix that ObSubmitChat uses for the same non-book case. Item code
        // "55" with type 3 gives "magazinecode_55".
        if (_type == 1) {
            parameters.put("itemId", "bookcode_" + _itemCode);
        } else {
            parameters.put("itemId", "magazinecode_" + _itemCode);
        }
        return getRestTemplate().postForObject(getUrl(), parameters, Object.class);
    }
}

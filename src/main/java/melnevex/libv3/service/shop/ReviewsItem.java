/*
 * Holds one review that Jackson reads from JSON, ignoring unknown fields. The class has only
 * getters, so its values come only from parsing.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReviewsItem implements Serializable {

    private static final long serialVersionUID = 7848380314913605699L;
    @JsonProperty(value = "MelnevexVeriflyPurchase")
    private boolean _ookbeeveriflypurchase;
    @JsonProperty(value = "Rating")
    private float _rating;
    @JsonProperty(value = "ReviewDate")
    private String _reviewdate; //TODO DateTime Or String
    @JsonProperty(value = "ReviewText")
    private String _reviewtext;
    @JsonProperty(value = "Reviewer")
    private String _reviewer;
    @JsonProperty(value = "Subject")
    private String _subject;
    @JsonProperty(value = "UserId")
    private String _userid;

    public boolean getMelnevexVeriflyPurchase() {
        return _ookbeeveriflypurchase;
    }

    public float getRating() {
        return _rating;
    }

    public String getReviewDate() {
        return _reviewdate;
    }

    public String getReviewText() {
        return _reviewtext;
    }

    public String getReviewer() {
        return _reviewer;
    }

    public String getSubject() {
        return _subject;
    }

    /**
     * Returns an empty string when the user id is missing, so comparing it with another id string
     * needs no null check.
     */
    public String getUserId() {
        if (_userid == null)
            return "";
        return _userid;
    }
}

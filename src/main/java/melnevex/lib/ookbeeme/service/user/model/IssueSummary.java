package melnevex.lib.ookbeeme.service.user.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The short form of an issue the user services send: its code, small title, cover, issue date
 * text and magazine code. LibraryIssueInfo builds a partial library entry from it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueSummary {
    @JsonProperty("code")
    private String code;
    @JsonProperty("smallTitle")
    private String smallTitle;
    @JsonProperty("coverImageUri")
    private String coverImageUrl;
    @JsonProperty("issueDate")
    private String issueDate;
    @JsonProperty("magazineCode")
    private String magazineCode;

    public String getCode() {
        return code;
    }

    public String getSmallTitle() {
        return smallTitle;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getIssueDate() {
        return issueDate;
    }

    public String getMagazineCode() {
        return magazineCode;
    }
}

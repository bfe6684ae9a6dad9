/*
 * Holds one entry of the user's library list as Jackson 1 reads it from JSON, adding loan fields
 * to the magazine fields inherited from GetMagazineLibraryInfo. There are no setters, so Jackson
 * fills the private fields through their @JsonProperty names. Unknown keys are skipped instead of
 * failing the read.
 */
package account.library;

import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One item of the user's library as the library list sends it: the library item fields plus the
 * loan fields (item code, due and loan dates, read-now) and the Disney flag.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryItem extends GetMagazineLibraryInfo {

    @JsonProperty("itemCode")
    private String itemCode;

    @JsonProperty("dueDate")
    private String dueDate;

    @JsonProperty("loanDate")
    private String loanDate;

    /**
     * If the key is absent, this flag stays false, as do isDisney and every other boolean field.
     */
    @JsonProperty("isReadNow")
    private boolean isReadNow;

    @JsonProperty("isDisney")
    private boolean isDisney;

    public String getItemCode() {
        return itemCode;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getLoanDate() {
        return loanDate;
    }

    public boolean isReadNow() {
        return isReadNow;
    }

    public boolean isDisney() {
        return isDisney;
    }
}

/*
 * Wraps the library list in BaseResponse, whose data is a Library holding the items; unknown keys
 * are skipped at both levels.
 */
package account.library;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.BaseResponse;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The user's library list: "data" holds the items.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryResponse extends BaseResponse<LibraryResponse.Library> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Library {
        /**
         * The list starts empty, so a reply with no "items" key gives an empty list, not null.
         */
        @JsonProperty("items")
        private List<LibraryItem> items = new ArrayList<>();

        public List<LibraryItem> getItems() {
            return items;
        }
    }
}

/*
 * Jackson binding for a cross-sale book entry holding its book code.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookCrossSaleInfo {
    @JsonProperty("bookCode")
    private String bookCode;

    public String getBookCode() {
        // A missing or null bookCode comes back as an empty string, never null.
        if(bookCode == null){
            return "";
        }else {
            return bookCode;
        }
    }


}

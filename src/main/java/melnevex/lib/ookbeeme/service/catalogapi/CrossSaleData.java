/*
 * Data part of a cross-sale response with only the book entry; getBook is null when the book key
 * is absent.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CrossSaleData {
    @JsonProperty("book")
    private BookCrossSaleInfo book;

    public BookCrossSaleInfo getBook() {
        return book;
    }
}

/*
 * Jackson binding for a list of products under the items key.
 */
package melnevex.lib.ookbeeme.service.product;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductList {
    @JsonProperty("items")
    private List<ProductItem> items = new ArrayList<>();

    public List<ProductItem> getItems() {
        return items;
    }
}

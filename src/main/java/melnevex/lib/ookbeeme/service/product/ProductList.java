package melnevex.lib.ookbeeme.service.product;

import java.util.ArrayList;
import java.util.List;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

/**
 * Starts as an empty list rather than null.
 */
@i_2(ignoreUnknown = true)
public class ProductList {
    @m_2("items")
    private List<ProductItem> items = new ArrayList<>();

    /**
     * Returns the live list, not a copy, so caller edits change this object.
     */
    public List<ProductItem> getItems() {
        return items;
    }
}

package melnevex.lib.ookbeeme.service.catalogapi;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

@i_2(ignoreUnknown = true)
public class CrossSaleData {
    @m_2("book")
    private BookCrossSaleInfo book;

    /**
     * Null unless the response populated the book entry.
     */
    public BookCrossSaleInfo getBook() {
        return book;
    }
}

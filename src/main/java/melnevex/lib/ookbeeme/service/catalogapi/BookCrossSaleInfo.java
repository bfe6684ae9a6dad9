package melnevex.lib.ookbeeme.service.catalogapi;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

@i_2(ignoreUnknown = true)
public class BookCrossSaleInfo {
    @m_2("bookCode")
    private String bookCode;

    /**
     * Never returns null; a missing bookCode comes back as "".
     */
    public String getBookCode() {
        if(bookCode == null){
            return "";
        }else {
            return bookCode;
        }
    }


}

/*
 * Carries the fields of a bookmark submission: mark name, page index, chapter index, page count
 * and type. Jackson 1.x writes and reads them under the same camelCase keys. An instance can be
 * built at once through the five-argument constructor, or step by step through setters after the
 * no-argument constructor.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SubmitSyncBookMarkRequestInfo
{
    @JsonProperty("markName") private String markName;
    @JsonProperty("pageIndex") private int pageIndex;
    @JsonProperty("chapterIndex") private int chapterIndex;
    @JsonProperty("amountPage") private int amountPage;
    @JsonProperty("type") private String type;

    /**
     * Jackson needs this constructor to create an instance before it fills the fields; the ints
     * stay 0 and the strings null until they are set.
     */
    public SubmitSyncBookMarkRequestInfo()
    {
    }

    public SubmitSyncBookMarkRequestInfo(String markName, int pageIndex, int chapterIndex, int amountPage, String type)
    {
        this.markName = markName;
        this.pageIndex = pageIndex;
        this.chapterIndex = chapterIndex;
        this.amountPage = amountPage;
        this.type = type;
    }

    public String getMarkName()
    {
        return markName;
    }

    public void setMarkName(String markName)
    {
        this.markName = markName;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public int getChapterIndex()
    {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex)
    {
        this.chapterIndex = chapterIndex;
    }

    public int getAmountPage()
    {
        return amountPage;
    }

    public void setAmountPage(int amountPage)
    {
        this.amountPage = amountPage;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}

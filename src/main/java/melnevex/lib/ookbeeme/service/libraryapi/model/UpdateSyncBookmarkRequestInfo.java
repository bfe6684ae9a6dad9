/*
 * Carries a bookmark update made of a mark name and a page index. Jackson 1.x binds them to
 * markName and pageIndex, and they can be set through the two-argument constructor or through
 * setters.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateSyncBookmarkRequestInfo
{
    @JsonProperty("markName") private String markName;
    @JsonProperty("pageIndex") private int pageIndex;

    /**
     * Jackson uses this constructor before it fills the fields; pageIndex is 0 and markName is
     * null until set.
     */
    public UpdateSyncBookmarkRequestInfo()
    {
    }

    public UpdateSyncBookmarkRequestInfo(String mMarkName, int mPageIndex)
    {
        markName = mMarkName;
        pageIndex = mPageIndex;
    }

    public int getPageIndex()
    {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }

    public String getMarkName()
    {
        return markName;
    }

    public void setMarkName(String markName)
    {
        this.markName = markName;
    }
}

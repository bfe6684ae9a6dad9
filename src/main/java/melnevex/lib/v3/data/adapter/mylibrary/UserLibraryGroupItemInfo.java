/*
 * A plain mutable holder with no logic: callers fill it through the setters and read it back
 * through the getters.
 */
package melnevex.lib.v3.data.adapter.mylibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the user's library (a book series or a magazine title): its name, its items and
 * how many issues it holds.
 */
public class UserLibraryGroupItemInfo {
    private String groupName;
    /**
     * Starts as an empty list rather than null, so a group that never had items set still iterates
     * as empty.
     */
    private List<UserLibraryInfo> userLibraryInfos = new ArrayList<>();
    /**
     * Stored apart from the item list and never derived from its size, so the setter alone decides
     * this count.
     */
    private int issuesCount;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public List<UserLibraryInfo> getUserLibraryInfos() {
        return userLibraryInfos;
    }

    public void setUserLibraryInfos(List<UserLibraryInfo> userLibraryInfos) {
        this.userLibraryInfos = userLibraryInfos;
    }

    public int getIssuesCount() {
        return issuesCount;
    }

    public void setIssuesCount(int issuesCount) {
        this.issuesCount = issuesCount;
    }
}

/*
 * Builds the group tab's list in one pass and then sorts it case-insensitively on group name. The
 * qualifying items go into a new list, so the input list is left untouched.
 */
package melnevex.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

/**
 * The list the shelves' group tab shows: only the items that belong to a group (a magazine or
 * newspaper title, or a book series), ordered by group name so each group's issues stand
 * together.
 */
public class LibraryFilters {

    public static ArrayList<UserLibraryInfo> filter(ArrayList<UserLibraryInfo> items) {
        ArrayList<UserLibraryInfo> grouped = new ArrayList<>();
        for (UserLibraryInfo item : items) {
            // Example: a magazine that can have a group is kept. A book, audio book or writer book
            // is kept only when it has a series name, so a standalone novel is dropped.
            if (item.canHaveGroup()
                    && ((!item.isBookType() && !item.isAudioType() && !item.isWriterBookType()) || item.haveBookSeriesName())) {
                grouped.add(item);
            }
        }
        // Collections.sort is stable, so issues of one group keep their input order; a null group
        // name is compared as the text "null".
        Collections.sort(grouped, new Comparator<UserLibraryInfo>() {
            @Override
            public int compare(UserLibraryInfo a, UserLibraryInfo b) {
                return String.valueOf(a.getGroupName()).compareToIgnoreCase(String.valueOf(b.getGroupName()));
            }
        });
        return grouped;
    }
}

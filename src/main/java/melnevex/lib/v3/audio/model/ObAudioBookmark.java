/*
 * An ORMLite row in the AudioBookmark table, read and written through the DAO of
 * ObAudioDatabaseManager's single helper. Failures are printed and become an empty list or false
 * instead of being thrown.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A place in an audio book the user marked: the book, the chapter index, the time in seconds and
 * the user's note.
 */
@DatabaseTable(tableName = "AudioBookmark")
public class ObAudioBookmark {

    /**
     * Assigned by the database on insert; findAll orders by this id, so the order is creation
     * order.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false)
    private int audiobook_id;

    /**
     * Chapter index from 0; BookmarkActivity shows it plus one.
     */
    @DatabaseField(canBeNull = false)
    private int chapter;

    @DatabaseField
    private long time;

    @DatabaseField
    private String note;

    public ObAudioBookmark() {
    }

    public ObAudioBookmark(int audiobookId, int chapter, long time, String note) {
        this.audiobook_id = audiobookId;
        this.chapter = chapter;
        this.time = time;
        this.note = note;
    }

    /** The bookmarks of one book in the order they were made; empty when the query fails. */
    public static List<ObAudioBookmark> findAll(int audiobookId, Context context) {
        try {
            // ORMLite names columns after the fields by default, which is why the query uses id
            // and audiobook_id.
            return ObAudioDatabaseManager.getInstance(context).getHelper().getBookmarkDao().queryBuilder()
                    .orderBy("id", true).where().eq("audiobook_id", audiobookId).query();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public int getChapter() {
        return chapter;
    }

    public long getTime() {
        return time;
    }

    public String getNote() {
        return note;
    }

    public boolean save(Context context) {
        try {
            // A new bookmark has no row with its id yet, so it is inserted and receives its
            // generated id; a later save of the same object then updates that row instead of
            // adding another.
            ObAudioDatabaseManager.getInstance(context).getHelper().getBookmarkDao().createOrUpdate(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

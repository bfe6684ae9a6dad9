/*
 * An ORMLite row in AudioLastseen for one user and book, found and saved through the shared
 * helper's DAO. Errors are printed and reported as null or false. A caller either reads the row
 * with find, or builds a new one, sets user, book, chapter and time, and then calls save.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Where a user last stopped in an audio book: the chapter and the time in it, in seconds. One row
 * per user and book.
 */
@DatabaseTable(tableName = "AudioLastseen")
public class ObAudioLastseen {

    /**
     * Column names used by find; they equal the field names because ORMLite names columns after
     * fields by default.
     */
    public static final String USER_ID_FIELD_NAME = "user_id";
    public static final String AUDIO_ID_FIELD_NAME = "audiobook_id";

    /**
     * Generated on insert; save updates instead of inserting only when a row with this id already
     * exists.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false)
    private int user_id;

    @DatabaseField(canBeNull = false)
    private int audiobook_id;

    @DatabaseField
    private int chapter;

    @DatabaseField
    private long time;

    public ObAudioLastseen() {
    }

    /** The row of this user and book, or null when there is none or the query fails. */
    public static ObAudioLastseen find(int userId, int audiobookId, Context context) {
        try {
            // queryForFirst returns the first matching row, or null when no row matches.
            return ObAudioDatabaseManager.getInstance(context).getHelper().getLastseenDao().queryBuilder().where()
                    .eq(USER_ID_FIELD_NAME, userId).and()
                    .eq(AUDIO_ID_FIELD_NAME, audiobookId).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean save(Context context) {
        try {
            // To move a stored position, change and save the object that find returned; a freshly
            // built object has no id yet and is inserted as a new row.
            ObAudioDatabaseManager.getInstance(context).getHelper().getLastseenDao().createOrUpdate(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean delete(Context context) {
        try {
            // Deletes by id, so only an object that was read or already saved has a row to remove.
            ObAudioDatabaseManager.getInstance(context).getHelper().getLastseenDao().delete(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public void setAudiobookId(int audiobookId) {
        this.audiobook_id = audiobookId;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

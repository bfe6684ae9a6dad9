/*
 * Stores one audiobook chapter as an ORMLite row in the "obaudiochapterdata" table, linked to a
 * user-data record through userdata_id. Rows are built either from the server's chapter and
 * download info or from an AudioChapter, and toObAudioChapter turns them back into an
 * AudioChapter. The chapter key is kept encrypted through BookFileUtils and decrypted only when
 * read. The local file path comes from the last segment of the download URL. The static finders
 * and the save and delete methods all go through the chapter DAO that ObAudioDatabaseManager hands
 * out, and changes made through setters or update methods reach the database only after save.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.BookFileUtils;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterDownloadInfo;
import melnevex.lib.ookbeeme.service.audioapi.AudioChapterInfo;
import melnevex.lib.ookbeeme.storage.StorageDirs;
import melnevex.lib.v3.audio.AudioChapter;
import melnevex.lib.v3.config.LibraryManager;

@DatabaseTable(tableName = "obaudiochapterdata")
public class ObAudioChapterData {
    /**
     * These constants are used as column names in the query builders, so each one must match the
     * name of the field it refers to below, which ORMLite also uses as the column name.
     */
    public static final String USERDATA_ID_FIELD_NAME = "userdata_id";
    public static final String CHAPTER_FIELD_NAME = "chapter";
    public static final String PATH_FIELD_NAME = "path";
    public static final String DOWNLOADED_FIELD_NAME = "downloaded";
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true) private int id;
    @DatabaseField(canBeNull = false) private int userdata_id;
    @DatabaseField(canBeNull = false) private int chapter;
    @DatabaseField(canBeNull = false) private String url;
    @DatabaseField(canBeNull = false) private String title;
    @DatabaseField(canBeNull = false) private long duration;
    @DatabaseField(canBeNull = false) private long fileSize;
    @DatabaseField(canBeNull = false) private boolean downloaded = false;
    /**
     * Holds the output of BookFileUtils.encrypt, never the plain key. When encryption fails, the
     * constructors and update methods store an empty array, which still satisfies canBeNull =
     * false.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.BYTE_ARRAY) private byte[] encryptedKey;
    @DatabaseField(canBeNull = false) private String path;
    @DatabaseField(canBeNull = false) private long lastseen;

    /**
     * revision is the content revision reported by the server, and old_revision is the revision
     * that was last accepted by the updateToNewRevision methods.
     */
    @DatabaseField(canBeNull = false)
    private int revision = 0;

    @DatabaseField(canBeNull = false)
    private int old_revision = 0;

    public ObAudioChapterData(){}

    /**
     * Assumes audioUserData already has its generated id, because that id becomes the foreign link
     * userdata_id.
     */
    public ObAudioChapterData(ObAudioUserData audioUserData, AudioChapterDownloadInfo audioChapterDownloadInfo, AudioChapterInfo audioChapterInfo){
        this.userdata_id = audioUserData.getId();
        this.chapter = audioChapterInfo.getNo();
        this.url = audioChapterDownloadInfo.getFileUrl();
        this.title = audioChapterInfo.getTitle();
        this.duration = audioChapterInfo.getDuration();
        this.fileSize = audioChapterInfo.getFileSize();
        this.lastseen = 0;

        this.revision = audioChapterDownloadInfo.getContentRevision();

        byte[] key = {};
        try {
            // The key is turned into UTF-8 bytes before encryption, and getStringEncryptedKey
            // reverses this by building a String from the decrypted bytes.
            key =BookFileUtils.encrypt( audioChapterDownloadInfo.getK1().getBytes("UTF-8") , false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.encryptedKey = key;

        // Takes the file name from the URL: for "a/b/ch01.mp3?t=1", the last "/" segment is
        // "ch01.mp3?t=1", and splitting on "?" leaves "ch01.mp3".
        String[] allUrl = this.url.split("/");
        String[] allParam = allUrl[allUrl.length-1].split("\\?");

        String fileName = allParam[0];

        this.path = getPath(audioUserData.getAudiobookId() + "",fileName);

        File file = new File(this.path);

        // File.length() returns 0 for a missing file, so a chapter counts as downloaded only if a
        // file of at least the expected size already exists. With a fileSize of 0, a missing file
        // still counts as downloaded.
        this.downloaded = file.length() >= this.fileSize;
    }

    /**
     * Builds the same fields as the server-info constructor but takes them from an AudioChapter.
     * revision keeps its default of 0.
     */
    public ObAudioChapterData(ObAudioUserData data, AudioChapter mockAudioChapter) {
        this.chapter = mockAudioChapter.getNumber();
        this.url = mockAudioChapter.getFileUrl();
        this.userdata_id = data.getId();
        this.title = mockAudioChapter.getTitle();
        this.duration = mockAudioChapter.getDuration();
        this.fileSize = mockAudioChapter.getFileSize();
        this.lastseen = 0;

        byte[] key = {};
        try {
            key =BookFileUtils.encrypt( mockAudioChapter.getKey().getBytes("UTF-8") , false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.encryptedKey = key;

        String[] allUrl = this.url.split("/");
        String[] allParam = allUrl[allUrl.length-1].split("\\?");

        String fileName = allParam[0];

        this.path = getPath(data.getAudiobookId() + "",fileName);

        File file = new File(this.path);

        this.downloaded = file.length() >= this.fileSize;
    }

    /**
     * If decryption throws, tmp still holds the encrypted bytes, and those bytes are what gets
     * turned into the chapter's key string.
     */
    public AudioChapter toObAudioChapter(){
        byte[] tmp = getEncryptedKey();
        try {
            tmp = BookFileUtils.decrypt(tmp, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AudioChapter mockAudioChapter = new AudioChapter(getChapter(), getUrl(), new String(tmp));
        mockAudioChapter.setTitle(getTitle());
        mockAudioChapter.setDuration(getDuration());
        mockAudioChapter.setFileSize(getFileSize());
        return mockAudioChapter;
    }

    /**
     * revision is set first and then copied, so both revision and old_revision end up equal to
     * newRevision before the row is saved.
     */
    public void updateToNewRevision(int newRevision, Context context){
        this.revision = newRevision;
        this.old_revision = this.revision;

        this.save(context);
    }

    /**
     * Accepts the current revision for this row and also for every stored row that points at the
     * same file. Paths are compared after the storage root prefix is removed, surrounding
     * whitespace is trimmed and letter case is ignored, so records under different user data that
     * share one file stay in step.
     */
    public void updateToNewRevision(Context context){
        old_revision = revision;

        File currentFile = new File(path);
        String rootDirPath = StorageConfig.getRootDir().getAbsolutePath();
        String partialPath = currentFile.getAbsolutePath().replace(rootDirPath, "");
        List<ObAudioChapterData> datas = findAll(context);
        for(ObAudioChapterData it : datas){
            File itFile = new File(it.getPath());
            String itPartialPath = itFile.getAbsolutePath().replace(StorageConfig.getRootDir().getAbsolutePath(), "");
            if(itPartialPath.trim().equalsIgnoreCase(partialPath.trim())  ){
                // Each matching row has lastseen reset to 0 and is saved with this row's revision
                // through the one-argument overload.
                it.setLastseen(0);

                it.updateToNewRevision(this.revision, context);
            }

        }
        this.save(context);
    }

    /**
     * Refreshes the URL, revision, key and path, but leaves downloaded and fileSize as they are
     * and does not save. The ObAudioUserData row for userdata_id must exist, because its result is
     * used directly.
     */
    public void update( AudioChapterDownloadInfo audioChapterDownloadInfo, Context context){
        this.url = audioChapterDownloadInfo.getFileUrl();

        this.revision = audioChapterDownloadInfo.getContentRevision();

        byte[] key = {};
        try {
            key =BookFileUtils.encrypt(audioChapterDownloadInfo.getK1().getBytes("UTF-8") , false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.encryptedKey = key;

        String[] allUrl = this.url.split("/");
        String[] allParam = allUrl[allUrl.length-1].split("\\?");

        String fileName = allParam[0];

        ObAudioUserData audioUserData = ObAudioUserData.findById(getUserdataId(), context);
        this.path = getPath(audioUserData.getAudiobookId() + "",fileName);
    }
    /**
     * Changes metadata only and does not save.
     */
    public void update( AudioChapterInfo audioChapterInfo){
        this.title = audioChapterInfo.getTitle();
        this.duration = audioChapterInfo.getDuration();
        this.fileSize = audioChapterInfo.getFileSize();
    }
    /**
     * Combines the two update overloads above. It also needs an existing user-data row, and it
     * does not save or recompute downloaded.
     */
    public void update( AudioChapterDownloadInfo audioChapterDownloadInfo, AudioChapterInfo audioChapterInfo, Context context){
        this.url = audioChapterDownloadInfo.getFileUrl();
        this.title = audioChapterInfo.getTitle();
        this.duration = audioChapterInfo.getDuration();
        this.fileSize = audioChapterInfo.getFileSize();

        this.revision = audioChapterDownloadInfo.getContentRevision();

        byte[] key = {};
        try {
            key =BookFileUtils.encrypt(audioChapterDownloadInfo.getK1().getBytes("UTF-8") , false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.encryptedKey = key;

        String[] allUrl = this.url.split("/");
        String[] allParam = allUrl[allUrl.length-1].split("\\?");

        String fileName = allParam[0];

        ObAudioUserData audioUserData = ObAudioUserData.findById(getUserdataId(), context);
        this.path = getPath(audioUserData.getAudiobookId() + "",fileName);
    }

    /**
     * When the app key equals the value returned by getMeCode, the file lives in
     * StorageDirs.audioDir for the audiobook. Otherwise it lives under the storage root in
     * obaudio/<audiobookId>.
     */
    private String getPath(String audiobookId, String fileName) {
        if(LibraryManager.getDefault().getAppKey().equals(LibraryManager.getDefault().getMeCode()))
            return new File(StorageDirs.audioDir(audiobookId), fileName).getAbsolutePath();
        else
            return new File(StorageConfig.getRootDir() + "/obaudio/" + audiobookId, fileName).getAbsolutePath();
    }

    public int getId() {
        return id;
    }

    public int getUserdataId() {
        return userdata_id;
    }

    public void setUserdataId(int userdata_id) {
        this.userdata_id = userdata_id;
    }

    public int getChapter() {
        return chapter;
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the first row for the given user-data id and chapter number. It returns null when no
     * row matches or the query throws.
     */
    public static ObAudioChapterData find(int userdata_id, int chapter, Context context){
        ObAudioDatabaseManager obAudioDatabaseManager = ObAudioDatabaseManager.getInstance(context);

        ObAudioChapterData data = null;
        try {
            data = obAudioDatabaseManager.getHelper().getChapterDataDao().queryBuilder().where()
                    .eq(ObAudioChapterData.USERDATA_ID_FIELD_NAME, userdata_id).and()
                    .eq(ObAudioChapterData.CHAPTER_FIELD_NAME, chapter).queryForFirst();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns only the rows whose downloaded flag is stored as true. It returns an empty list if
     * the query fails.
     */
    public static List<ObAudioChapterData> findDownloadedAll(int userdata_id, Context context){
        ObAudioDatabaseManager obAudioDatabaseManager = ObAudioDatabaseManager.getInstance(context);

        List<ObAudioChapterData> data = new ArrayList<>();
        try {
            data = obAudioDatabaseManager.getHelper().getChapterDataDao().queryBuilder().where()
                    .eq(ObAudioChapterData.USERDATA_ID_FIELD_NAME, userdata_id).and()
                    .eq(ObAudioChapterData.DOWNLOADED_FIELD_NAME, true).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public  static  List<ObAudioChapterData> findAll(int userdata_id, Context context){
        ObAudioDatabaseManager obAudioDatabaseManager = ObAudioDatabaseManager.getInstance(context);

        List<ObAudioChapterData> data = new ArrayList<>();
        try {
            data = obAudioDatabaseManager.getHelper().getChapterDataDao().queryBuilder().where()
                    .eq(ObAudioChapterData.USERDATA_ID_FIELD_NAME, userdata_id).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Matches the stored path string exactly, unlike the prefix-stripped, case-insensitive
     * comparison used in updateToNewRevision(Context).
     */
    public  static  List<ObAudioChapterData> findAll(String path, Context context){
        ObAudioDatabaseManager obAudioDatabaseManager = ObAudioDatabaseManager.getInstance(context);

        List<ObAudioChapterData> data = new ArrayList<>();
        try {
            data = obAudioDatabaseManager.getHelper().getChapterDataDao().queryBuilder().where()
                    .eq(ObAudioChapterData.PATH_FIELD_NAME, path).query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Loads every chapter row across all user data. It returns an empty list if the query fails.
     */
    public static List<ObAudioChapterData> findAll(Context context) {
        ObAudioDatabaseManager obAudioDatabaseManager = ObAudioDatabaseManager.getInstance(context);

        List<ObAudioChapterData> data = new ArrayList<>();
        try {
            data = obAudioDatabaseManager.getHelper().getChapterDataDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Deletes by this object's id and returns false when the DAO throws.
     */
    public boolean delete(Context context){
        ObAudioDatabaseManager obAudioDatabaseManager = ObAudioDatabaseManager.getInstance(context);

        try {
            obAudioDatabaseManager.getHelper().getChapterDataDao().delete(this);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * createOrUpdate inserts the row when no row with its id exists and updates it otherwise. A
     * failure is reported only through the false return value, with no log output.
     */
    public boolean save(Context context){
        ObAudioDatabaseManager obAudioDatabaseManager = ObAudioDatabaseManager.getInstance(context);

        try {
            obAudioDatabaseManager.getHelper().getChapterDataDao().createOrUpdate(this);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public byte[] getEncryptedKey() {
        return encryptedKey;
    }

    /**
     * Returns an empty string if decryption throws, so callers cannot tell a failure apart from an
     * empty key.
     */
    public String getStringEncryptedKey(){
        byte[] tmp = {};
        String key = "";
        try {
            tmp =BookFileUtils.decrypt(encryptedKey , false);
            key =new String(tmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    public void setEncryptedKey(byte[] encryptedKey) {
        this.encryptedKey = encryptedKey;
    }

    /**
     * Encrypts the given plain key. If encryption throws, the previously stored encrypted key is
     * kept.
     */
    public void setEncryptedKey(String key) {
        try {
            encryptedKey = BookFileUtils.encrypt(key.getBytes("UTF-8"),false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getLastseen() {
        return lastseen;
    }

    public void setLastseen(long lastseen) {
        this.lastseen = lastseen;
    }

    public int getOldRevision() {
        return old_revision;
    }

    public void setOldRevision(int old_revision){
        this.old_revision = old_revision;
    }

    public int getRevision() {
        return revision;
    }
}

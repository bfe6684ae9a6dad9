/*
 * Handles on-disk storage for books, magazines and audiobooks. Writes go to a sibling .obtemp file
 * that is then renamed over the target, and reads load a whole file. Book paths follow
 * appDir/bookConfig/meta-book/itemCode/format, and getBookDirectory creates them on demand. Audio
 * deletion chooses between the shared audio directory and an obaudio folder under the root,
 * depending on whether the me code matches the app key, and then removes that tree recursively.
 */
package melnevex.lib.v3.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import melnevex.lib.BookFileUtils;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.content.FileFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ookbeeme.storage.StorageDirs;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.config.LibraryManager;

public class FileStore {

    private static org.json.JSONArray lock = new org.json.JSONArray();

    private static File tempFileOf(File file) {
        // The temp file sits beside the target so the rename stays in one directory, e.g. a.bin is
        // first written as a.bin.obtemp.
        return new File(file.getParent(), file.getName() + ".obtemp");
    }

    // Writes to a temporary file first, then renames it over the target
    public static boolean writeBytesAtomically(File file, byte[] bytes) {
        try {
            File tempfile = tempFileOf(file);
            FileOutputStream out = new FileOutputStream(tempfile);
            out.write(bytes);
            out.flush();
            out.close();

            // The result is the rename's outcome: false means the bytes remain in the temp file
            // and the target was not replaced.
            return tempfile.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static byte[] readBytes(File file) {
        // Stays null when the file cannot be opened or read, because the IOException is swallowed,
        // so callers must check for null.
        byte[] bytes = null;
        try {
            FileInputStream in = new FileInputStream(file);
            bytes = BookFileUtils.readAllBytes(in);
            in.close();
        } catch (IOException e) {
        }
        return bytes;
    }

    public static File metaBookDirectory(String bookConfig) {
        // For example, bookConfig x gives appDir/x/meta-book.
        return new File(StorageConfig.getAppDir(), bookConfig + "/meta-book/");
    }

    public static File resolveBookDirectory(FileFormat fileFormat, String itemCode, String bookConfig, boolean makeDirectory) {
        File file = null;
        // Any format other than Epub, PDF, GREELANE or Audio leaves file null, and null is
        // returned.
        if (fileFormat == FileFormat.Epub) {
            file = new File(metaBookDirectory(bookConfig), itemCode + "/epub");
        } else if (fileFormat == FileFormat.PDF) {
            file = new File(metaBookDirectory(bookConfig), itemCode + "/pdf");
        } else if (fileFormat == FileFormat.GREELANE) {
            file = new File(metaBookDirectory(bookConfig), itemCode + "/greelane");
        } else if (fileFormat == FileFormat.Audio) {
            file = new File(metaBookDirectory(bookConfig), itemCode + "/audio");
        }
        if (file != null) {
            // The directory is created only when it is missing and makeDirectory is true; if
            // mkdirs fails the path is still returned, so the result does not show whether the
            // directory exists.
            if (!file.exists() && makeDirectory) {
                if (file.mkdirs()) {
                    return file;
                }
            }
        }
        return file;
    }

    public static File getBookDirectory(FileFormat fileFormat, String itemCode, String bookConfig) {
        return resolveBookDirectory(fileFormat, itemCode, bookConfig, true);
    }

    public static File getMagazineDirectory(File appDir, LibraryIssueInfo issueInfo) {
        return new File(appDir, "obmagazines/" + issueInfo.getMagazineCode() + "/" + issueInfo.getCode());
    }

    @Deprecated
    public static File getLegacyMagazineDirectory(File appDir, Issue issueInfo) {
        return StorageDirs.issueDir(issueInfo);
    }

    public static void deleteChapterAudio(ObAudioChapterData data, Context context) {
        File audioPathFile = new File(data.getPath());
        if (audioPathFile.exists()) {
            audioPathFile.delete();
            // The downloaded flag is cleared only when the file existed at the check.
            data.setDownloaded(false);
        }
    }

    public static void deleteAudiobookFiles(ObAudioUserData data) {
        File file = StorageDirs.audioDir(data.getAudiobookId() + "");
        if (file.exists()) {
            deleteRecursively(file);
        }
    }

    /**
     * When the me code equals the app key, the shared audio folder is used; otherwise the obaudio
     * folder under the root, where the chapters are stored.
     */
    public static void deleteAudiobookFilesForUser(ObAudioUserData data, Context context) {

        File file;
        // getMeCode must not be null, since equals is called on it.
        if (LibraryManager.getDefault().getMeCode().equals(LibraryManager.getDefault().getAppKey()))
            file = StorageDirs.audioDir(data.getAudiobookId() + "");
        else
            file = getAudioDirectory(StorageConfig.getRootDir(), data);

        if (file.exists()) {
            deleteRecursively(file);
        }
    }

    public static File getAudioDirectory(File appDir, ObAudioUserData data) {
        String audiobookId = data.getAudiobookId() + "";
        return new File(appDir, "obaudio/" + audiobookId);
    }

    public static void deleteRecursively(File f) {
        if (f.isDirectory()) {
            // Children are deleted first so that each directory is empty by the time its own
            // delete runs.
            for (File c : f.listFiles()) {
                deleteRecursively(c);
            }
        }
        f.delete();
    }
}

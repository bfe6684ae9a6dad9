/*
 * Builds the on-disk folders for one issue under a books_buffet folder in the storage root, with
 * one sub-folder per file format. Each format method first calls issueDir, which creates the root
 * and issue folders if they are missing, then creates its own sub-folder only when create is true.
 * resolveDir maps a FileFormat to its folder and falls back to the PDF folder for any other
 * format.
 */
package melnevex.lib.ookbeeme.storage;

import java.io.File;

import melnevex.lib.app.StorageConfig;
import melnevex.lib.content.FileFormat;
import melnevex.lib.ui.content.model.Issue;

public class StorageDirs
{
    public static File issueDir(Issue issue)
    {
        return issueDir(issue.getIssueCode());
    }

    public static File issueDir(String issueCode)
    {
        File storage = new File(StorageConfig.getRootDir(), "books_buffet");

        if (!storage.exists())
        {
            // mkdir makes only this one level, so it relies on the storage root already existing.
            storage.mkdir();
        }

        File dir = new File(storage, issueCode);

        if (!dir.exists())
        {
            dir.mkdir();
        }

        return dir;
    }

    public static File pdfDir(String issueCode)
    {
        return pdfDir(issueCode, true);
    }

    /**
     * With create false the issue folder is still made, but the pdf sub-folder is only returned as
     * a path.
     */
    public static File pdfDir(String issueCode, boolean create)
    {
        File dir = issueDir(issueCode);
        File pdf = new File(dir, "pdf");

        if (!pdf.exists() && create)
        {
            pdf.mkdir();
        }

        return pdf;
    }

    public static File epubDir(String issueCode)
    {
        return epubDir(issueCode, true);
    }

    public static File epubDir(String issueCode, boolean create)
    {
        File dir = issueDir(issueCode);
        File epub = new File(dir, "epub");

        if (!epub.exists() && create)
        {
            epub.mkdir();
        }

        return epub;
    }

    public static File audioDir(String issueCode)
    {
        return audioDir(issueCode, true);
    }

    public static File audioDir(String issueCode, boolean create)
    {
        File dir = issueDir(issueCode);
        File audio = new File(dir, "audio");

        if (!audio.exists() && create)
        {
            audio.mkdir();
        }

        return audio;
    }

    public static File greelaneDir(String issueCode)
    {
        return greelaneDir(issueCode, true);
    }

    public static File greelaneDir(String issueCode, boolean create)
    {
        File dir = issueDir(issueCode);
        File audio = new File(dir, "greelane");

        if (!audio.exists() && create)
        {
            audio.mkdir();
        }

        return audio;
    }

    public static File resolveDir(FileFormat format, String issueCode)
    {
        if (format == FileFormat.PDF)
        {
            return pdfDir(issueCode);
        }

        if (format == FileFormat.GREELANE)
        {
            return greelaneDir(issueCode);
        }

        if (format == FileFormat.Epub)
        {
            return epubDir(issueCode);
        }

        if (format == FileFormat.Audio)
        {
            return audioDir(issueCode);
        }

        // Any other format, including null, gets the PDF folder.
        return pdfDir(issueCode);
    }
}

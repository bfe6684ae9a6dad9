/*
 * Robolectric shadow for PdfProcessor that parses only what a page count and page size need.
 * create reads the whole file, rejects a missing PDF header and records the number of page objects
 * and the first MediaBox. The getters return those values for every page, and rendering,
 * retaining, releasing and destroying do nothing.
 */
package melnevex.library;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's native PDF engine behind PdfRenderer, which Robolectric lacks: it
 * reads the document's pages and their MediaBox sizes and draws nothing, so a page renders as
 * the blank bitmap the caller hands it. A file that is not a PDF is refused as the engine does.
 */
@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class ShadowPdfProcessor {
    /**
     * Only boxes starting at origin 0 0 with whole-number sizes match. For example, "/MediaBox [0
     * 0 300 400]" gives width 300 and height 400.
     */
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)\\s*]");
    /**
     * These fields are filled by create. The width and height stay 0 when no MediaBox matches.
     */
    private int pages;
    private int width;
    private int height;

    /**
     * Robolectric runs this in place of the real constructor, so no engine is set up.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        // ISO_8859_1 maps every byte to exactly one char, so binary streams never fail to decode
        // and the regexes see the bytes as they are.
        String pdf = new String(IOUtils.toByteArray(new FileInputStream(input.getFileDescriptor())), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF-")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        // The \b excludes "/Pages", and limit -1 keeps trailing empty parts, so the piece count
        // minus one equals the matches. "/Type /Pages … /Type /Page … /Type /Page" splits into 3
        // pieces, which gives 2 pages.
        pages = pdf.split("/Type\\s*/Page\\b", -1).length - 1;
        Matcher box = MEDIA_BOX.matcher(pdf);
        // Only the first box is used, so every page reports that one size.
        if (box.find()) {
            width = Integer.parseInt(box.group(1));
            height = Integer.parseInt(box.group(2));
        }
    }

    @Implementation
    protected int getNumPages() {
        return pages;
    }

    @Implementation
    protected int getPageWidth(int page) {
        return width;
    }

    @Implementation
    protected int getPageHeight(int page) {
        return height;
    }

    /**
     * Nothing is drawn, so the caller's bitmap keeps whatever it held.
     */
    @Implementation
    protected void renderPage(int page, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean forPrinting) {
    }

    @Implementation
    protected void retainPage(int page) {
    }

    @Implementation
    protected void releasePage(int page) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }
}

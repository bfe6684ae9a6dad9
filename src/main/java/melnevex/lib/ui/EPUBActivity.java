package melnevex.lib.ui;

import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.webkit.WebView;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.BookFileUtils;
import melnevex.lib.CommonUtil;

/**
 * The reader for an EPUB issue that EpubLoader has unpacked into the folder named by the
 * "targetFolder" extra. It reads the reading order (spine) from source/package.opf and shows one
 * spine item at a time, with buttons for the previous and next item. The book's pages are stored
 * encrypted with the "ob" extension and are decrypted only to be shown; its other files (styles,
 * images) are plain and are found through the page's own folder.
 */
public class EPUBActivity extends PageReaderActivity {

    protected File sourceDir;
    protected final List<String> spine = new ArrayList<>();
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String target = getIntent().getStringExtra("targetFolder");
        sourceDir = new File(target == null ? "" : target, "source");
        readSpine(new File(sourceDir, "package.opf"));
        webView = new WebView(this);
        setPageView(webView);
        setupWebView(webView);
        showPage(0);
    }

    /** Settings of the view pages are shown in; the readers of other layouts change them. */
    protected void setupWebView(WebView view) {
    }

    @Override
    protected int pageCount() {
        return spine.size();
    }

    @Override
    protected void drawPage(int index) {
        File page = pageFile(index);
        webView.loadDataWithBaseURL(baseUrlOf(page), readPage(page), "text/html", "UTF-8", null);
    }

    /** The stored file of a spine item: its href with the page extension "ob". */
    protected File pageFile(int index) {
        String href = spine.get(index);
        if (CommonUtil.hasExtension(href, "html") || CommonUtil.hasExtension(href, "htm")) {
            href = CommonUtil.replaceExtension(href, "ob");
        }
        return new File(sourceDir, href);
    }

    /** The page's HTML, decrypted; empty when the file cannot be read. */
    protected String readPage(File page) {
        byte[] bytes = page.getName().endsWith(".ob") ? BookFileUtils.readFile(page, false)
                : BookFileUtils.readFileDecrypted(page, true, false);
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    protected String baseUrlOf(File page) {
        return Uri.fromFile(page.getParentFile()).toString() + "/";
    }

    /** Fills the spine with the hrefs of the items package.opf lists in reading order. */
    private void readSpine(File opf) {
        Map<String, String> manifest = new HashMap<>();
        List<String> order = new ArrayList<>();
        try (InputStream in = new FileInputStream(opf)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.endsWith("item")) {
                    manifest.put(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "href"));
                } else if (name.endsWith("itemref")) {
                    order.add(parser.getAttributeValue(null, "idref"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (String id : order) {
            String href = manifest.get(id);
            if (href != null) {
                spine.add(Uri.decode(href));
            }
        }
    }
}

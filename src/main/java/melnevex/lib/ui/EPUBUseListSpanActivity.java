package melnevex.lib.ui;

import java.io.File;

/**
 * The reader for a flowing (not paginated) picture book: all spine items one after another in a
 * single scrolling page.
 */
public class EPUBUseListSpanActivity extends EPUBActivity {

    @Override
    protected void showPage(int index) {
        if (spine.isEmpty()) {
            updateBar();
            return;
        }
        StringBuilder html = new StringBuilder();
        for (int i = 0; i < spine.size(); i++) {
            html.append(readPage(pageFile(i)));
        }
        File first = pageFile(0);
        pageIndex = 0;
        webView.loadDataWithBaseURL(baseUrlOf(first), html.toString(), "text/html", "UTF-8", null);
    }

    @Override
    protected void updateBar() {
    }
}

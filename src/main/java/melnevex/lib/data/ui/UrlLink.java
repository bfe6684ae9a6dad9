/*
 * Wraps a link widget read from a property-list dictionary: the target URL comes from the
 * TargetURL entry and defaults to an empty string, opening in an external app is always on, and
 * the widget counts as ready right after construction, so verifyWidget has nothing to check.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

public class UrlLink extends WidgetInfo {
    private static final String TARGETURL = "TargetURL";
    private static final String OPENEXTERNALAPP = "OpenInExternalApp";

    private boolean _openexternalApp;
    private String _targetUrl = "";

    public UrlLink(Dict node) {
        super(node);
        _widgetType = WidgetType.UrlLink;
        com.longevitysoft.android.xml.plist.domain.String targeturl = node.getConfiguration(TARGETURL);
        if (targeturl != null) {
            _targetUrl = targeturl.getValue();
        }
        _openexternalApp = true;

        isComplete = true;
    }

    public String getTargetUrl() {
        return _targetUrl;
    }

    public boolean isOpenExternalApp() {
        return _openexternalApp;
    }

    @Override
    public void verifyWidget(PageInfo page) {

    }
}

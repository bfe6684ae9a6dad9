/*
 * A widget that is complete from construction, so verification has nothing to do.
 */
package melnevex.lib.data.ui;

import com.longevitysoft.android.xml.plist.domain.Dict;

import melnevex.lib.data.PageInfo;

/**
 * A link on a page to another page of the same issue; it needs no files of its own.
 */
public class PageLink extends WidgetInfo {

    public PageLink(Dict dict) {
        super(dict);
        _widgetType = WidgetType.PageLink;
        isComplete = true;
    }

    @Override
    public void verifyWidget(PageInfo parent) {
    }
}

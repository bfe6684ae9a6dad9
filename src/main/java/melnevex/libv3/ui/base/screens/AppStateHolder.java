/*
 * Keeps one process-wide object that screens reach through getInstance to share state, currently a
 * TabCallback data provider that one screen sets and others read back.
 */
package melnevex.libv3.ui.base.screens;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.tabs.TabCallback;

/**
 * Singleton that holds state shared between screens.
 */
public class AppStateHolder {
	private static AppStateHolder instance = null;
	private TabCallback dataProvider;
	private List<GetUserFollowInfo> userFollowInfos = new ArrayList<GetUserFollowInfo>();
	private WidgetInfo widgetInfo = null;

	
	private AppStateHolder() {
	}

	/**
	 * Creates the instance lazily on the first call, and every later call returns that same
	 * object, so a provider set once stays visible to all callers.
	 */
	public static AppStateHolder getInstance() {
		if (instance == null) {
			instance = new AppStateHolder();
		}

		return instance;
	}

	public void setDataProvider(TabCallback dataProvider) {
		this.dataProvider = dataProvider;
	}

	public TabCallback getDataProvider() {
		return dataProvider;
	}
	
}

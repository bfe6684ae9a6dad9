/*
 * Shows the signed-in user's own shelf as a single-selection list with tabs. Shelf items are read
 * from local storage and rebuilt on a cached single-thread loader. The rebuild filters the items
 * for the selected tab, builds sections and restores completion state. A server sync through the
 * API request service saves the response and then reruns that same loader, so `syncUserLibrary`,
 * `refreshData` and the loader's completion callback run in that order. Taps open, download,
 * return or link out depending on the item type. The fields `firstLoad`, `refreshCallback` and
 * `currentLibraryInfo` carry state between these steps.
 */
package services.tk.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.async.task.TaskLoader;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Executors;

import app.auth.SessionManager;
import account.library.LibraryResponse;
import account.library.LibraryRequest;
import app.auth.model.ReturnItemResponse;
import auth.callback.RefreshCallback;
import melnevex.lib.LibraryFilters;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.analytics.AdapterNotifier;
import melnevex.lib.analytics.AnalyticsEvent;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.ookbeeme.service.ApiCallback;
import melnevex.lib.ookbeeme.service.ApiError;
import melnevex.lib.ookbeeme.service.ApiRequestService;
import melnevex.lib.ookbeeme.service.audioapi.ObAudioBookInfo;
import melnevex.lib.runtime.permission.PermissionChecker;
import melnevex.lib.ui.settings.AlertHelper;
import melnevex.lib.ui.list.BaseListFragment;
import melnevex.lib.ui.list.ListSection;
import melnevex.lib.ui.list.item.LibraryItem;
import melnevex.lib.ui.list.item.ListItemHolder;
import melnevex.lib.v3.audio.AudioOfflineHelper;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryGroupItemInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;
import melnevex.lib.v3.storage.ParentalControlPrefs;
import melnevex.library.AppResources;
import melnevex.libv3.autodownload.AutoDownloadHelper;
import melnevex.libv3.listener.WidgetClickHandler;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.dialog.LoadingDialogHelper;
import melnevex.libv3.ui.base.screens.AppStateHolder;
import melnevex.libv3.ui.base.tabs.TabCallback;
import melnevex.libv3.ui.choice.ChoiceView;
import melnevex.libv3.utilities.DeepLinkHandler;
import melnevex.libv3.utilities.DownloadedBookManager;
import melnevex.libv3.utilities.IssueOpener;

public class MyShelfFragment extends LibraryShelfFragment
{
	/**
	 * When true, `updateShelfGroups` returns any read-now item automatically during a rebuild;
	 * `onStart` sets it.
	 */
	private boolean active;
	/**
	 * Set by `refresh`; the loader's completion calls it with true after each rebuild. A failed
	 * sync also ends in a rebuild, so it still reports true.
	 */
	private  RefreshCallback refreshCallback;
	/**
	 * Cache written by `canDownload` and `isSampleItem` and read by `findLibraryInfo` when the
	 * issue code matches.
	 */
	private UserLibraryInfo currentLibraryInfo;
	/**
	 * Replaced by the localized label in `onCreate`; `onAction` compares titles against it
	 * ignoring case, and `getActions` offers it as the only action.
	 */
	private String returnTag = "Return";
	/**
	 * True until the first loader run completes. While true, `refreshData` shows no loading
	 * indicator and `createHeaderView` returns null.
	 */
	private boolean firstLoad = true;
	private final String introduceRestoreFlag = "isShowIntroduceRestore";

	/**
	 * Android re-creates fragments through a public no-argument constructor; this one keeps the
	 * superclass list defaults, unlike the two-argument one.
	 */
	public MyShelfFragment(){
		super();
	}

	/**
	 * Configures a plain single-selection list with grouping, selection and edit mode turned off.
	 */
	public MyShelfFragment(TabCallback callback, Activity activity){
		super(callback, activity);
		setGroupingEnabled(false);
		setSelectable(false);
		setListMode(BaseListFragment.ListMode.SINGLE);
		setEditEnabled(false);
	}

	/**
	 * Observer hook: a session-refresh event while logged in starts a full server sync, and the
	 * result is ignored. Passing this callback replaces any callback stored earlier.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if(data instanceof AnalyticsEvent){
			if((((AnalyticsEvent) data).getType() == AnalyticsEvent.SESSION_REFRESH) &&
					SessionManager.getInstance().isLoggedIn()){
				refreshWithCallback(new RefreshCallback() {
					@Override
					public void onRefresh(boolean isSuccess) {
					}
				});
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any action title can reach `onAction`, so the comparison there uses the
		// localized text rather than the default.
		returnTag = FragmentTabs.appContext.getString(AppResources.StringRes.return_label);
	}

	@Override
	public void onStart() {
		// The foreground flag is raised before the superclass start and cleared again in `onStop`.
		FragmentTabs.setInForeground(true);
		super.onStart();
		// Makes later rebuilds return read-now items automatically (see `updateShelfGroups`).
		setActive(true);
		getTracker().trackScreen("Screen - My Shelf");
	}

	@Override
	public void onStop() {
		FragmentTabs.setInForeground(false);
		super.onStop();
	}

	/**
	 * Every item counts as marked.
	 */
	@Override
	public boolean isItemMarked(LibraryItem item) {
		return true;
	}

	/**
	 * Rebuilds the list from local data only, with no server call. The indicator turned on here is
	 * turned off in the loader's completion callback.
	 */
	@Override
	public void refreshData() {
		if(!firstLoad) setLoading(true);
		getLoader().run();
	}

	@Override
	public void reloadData() {
		// Announces that the shelf was opened, then syncs with the server; the sync ends by
		// calling `refreshData`.
		AdapterNotifier.getInstance().notifyChanged(new AnalyticsEvent(AnalyticsEvent.SHELF_OPENED, null));
		syncUserLibrary();
	}

	/**
	 * Clears the syncing flag before a full reload; the first button of every header view calls
	 * this.
	 */
	protected void reloadShelf(){
		setSyncing(false);
		reloadData();
	}

	public void setActive(boolean active){
		this.active = active;
	}

	/**
	 * Built once and cached in activeLoader, so every later refreshData reuses this loader. Its
	 * single-thread executor runs shelf rebuilds one at a time, in order.
	 */
	private TaskLoader getLoader(){
		if(activeLoader == null){
			TaskLoader.Builder<Object> builder = new TaskLoader.Builder<>();
			builder.setTask(new TaskLoader.Task<Object>() {
				@Override
				public Object run() {
					// Clears the previous lists first so a rebuild never mixes old and new items.
					clearAll();
					allLibraryInfos = 
							new ArrayList<UserLibraryInfo>(
									AutoDownloadHelper.getUserLibraryInfos(
											FragmentTabs.appContext, false));

					// Only the group tab filters the list. Both branches work on a new copy, so
					// `allLibraryInfos` is left untouched for the completion steps and for
					// `onDataLoaded`.
					if(getSections().get(getSelectedIndex()).getKey().equals(groupTab))
						filteredLibraryInfos =
								LibraryFilters.filter(
										new ArrayList<UserLibraryInfo>(allLibraryInfos));
					else
						filteredLibraryInfos =
								new ArrayList<UserLibraryInfo>(allLibraryInfos);

					// Series groups and the writer tab are updated before items are classified.
					// The completion loaders always read the full list, not the filtered one.
					updateShelfGroups(allLibraryInfos);
					buildSections(filteredLibraryInfos);
					restoreMagazineCompletion(allLibraryInfos);
					restoreBookCompletion(allLibraryInfos);
					restoreNewspaperCompletion(allLibraryInfos);
					return true;
				}
			}).setCallback(new TaskLoader.Callback<Object>() {
				@Override
				public void onComplete(Object data) {
					// Null after `onVisibleChanged`, so nothing is reported in that case.
					if(refreshCallback != null){
						refreshCallback.onRefresh(true);
					}
					// This mirrors refreshData: the first load never showed the indicator, so there
					// is nothing to hide.
					if(!firstLoad){
						setLoading(false);
					}
					// Once this is cleared, createHeaderView starts returning real views, and
					// later loads show the indicator.
					firstLoad = false;
					// Shows the rebuilt items; `applyFilter` here always uses `allItems`, whatever
					// list it is given.
					applyFilter(allItems);
				}
			});

			activeLoader = builder.build();
			// The executor is created only together with the loader, so every rebuild shares the
			// one worker thread.
			activeLoader.setExecutor(Executors.newSingleThreadExecutor());
		}
		return activeLoader;
	}

	/**
	 * Returns null until the first load finishes. After that it hides the loading indicator and
	 * builds a choice view whose mode number depends on the selected tab: magazine 2, newspaper 3,
	 * writer 4, any other tab 1. In every mode the first button reloads from the server, the
	 * second shows the empty-shelf hint titled for the tab, and the third button is hidden.
	 */
	@Override
	public View createHeaderView(String tag) {
		if(firstLoad) return null;

		setLoading(false);
		ChoiceView choiceView;
		// Tabs are checked in this order: magazine, then newspaper, then writer, then everything
		// else.
		if(getSelectedTab().equals(magazineTitle)){
			choiceView = new ChoiceView
					(getActivity(), 2,
							new ChoiceView.ChoiceListener() {
								@Override
								public void onFirstButtonClick() {
									reloadShelf();
								}

								@Override
								public void onSecondButtonClick() {
									AppStateHolder.getInstance().getDataProvider()
											.showMessage(
													getActivity().getResources().
															getString(AppResources.StringRes.magazine_label),
													getActivity().getResources().
															getString(AppResources.StringRes.empty_shelf_hint));
								}

								@Override
								public void onThirdButtonClick() {
									AppStateHolder.getInstance().getDataProvider()
											.showMessage
													(getResources().
															getString(AppResources.StringRes.empty_shelf_info));
								}
							});
			choiceView.setThirdButtonVisibility(View.GONE);
		}
		else if(getSelectedTab().equals(newspaperTitle)){
			choiceView = new ChoiceView
					(getActivity(), 3,
							new ChoiceView.ChoiceListener() {
								@Override
								public void onFirstButtonClick() {
									reloadShelf();
								}

								@Override
								public void onSecondButtonClick() {
									AppStateHolder.getInstance().getDataProvider()
											.showMessage(
													getActivity().getResources().
															getString(AppResources.StringRes.newspaper_label),
													getActivity().getResources().
															getString(AppResources.StringRes.empty_shelf_hint));
								}

								@Override
								public void onThirdButtonClick() {
									AppStateHolder.getInstance().getDataProvider()
											.showMessage
													(getResources().
															getString(AppResources.StringRes.empty_shelf_info));
								}
							});
			choiceView.setThirdButtonVisibility(View.GONE);
		}
		else if(getSelectedTab().equals(writerTitle)){
			choiceView = new ChoiceView
					(getActivity(), 4,
							new ChoiceView.ChoiceListener() {
								@Override
								public void onFirstButtonClick() {
									reloadShelf();
								}

								@Override
								public void onSecondButtonClick() {
									AppStateHolder.getInstance().getDataProvider().showMessage(
											getActivity().getResources().
													getString(AppResources.StringRes.writer_label),
											getActivity().getResources().
													getString(AppResources.StringRes.empty_shelf_hint));
								}

								@Override
								public void onThirdButtonClick() {
									AppStateHolder.getInstance().getDataProvider().showMessage
											(getResources().getString(AppResources.StringRes.empty_shelf_info));
								}
							});
			choiceView.setThirdButtonVisibility(View.GONE);
		}
		else {
			choiceView = new ChoiceView
					(getActivity(), 1,
							new ChoiceView.ChoiceListener() {
								@Override
								public void onFirstButtonClick() {
									reloadShelf();
								}

								@Override
								public void onSecondButtonClick() {
									// For any other tab, the message title is the selected tab's
									// own title instead of a fixed label.
									AppStateHolder.getInstance().getDataProvider().showMessage(
											getSelectedTab(),
											getActivity().getResources().
													getString(AppResources.StringRes.empty_shelf_hint));
								}

								@Override
								public void onThirdButtonClick() {
									AppStateHolder.getInstance().getDataProvider().showMessage
											(getResources().getString(AppResources.StringRes.empty_shelf_info));
								}
							});
			choiceView.setThirdButtonVisibility(View.GONE);
		}
		return choiceView;
	}

	@Override
	protected String getScreenName(){
		return "library";
	}

	@Override
	public int getItemSpacing(){
		return 48;
	}

	/**
	 * Books, audio and courses show the author; every other type shows its issue date as
	 * day-month-year, or an empty string when the date is empty. The item data must be a
	 * `UserLibraryInfo`, or the cast throws.
	 */
	@Override
	public String getItemSubtitle(LibraryItem item) {
		if((item.getType() == LibraryItem.ItemType.BOOK) ||
				(item.getType() == LibraryItem.ItemType.AUDIO)){
			return ((UserLibraryInfo) item.getData()).getAuthor();
		}
		else if(item.getType() == LibraryItem.ItemType.COURSEONLINE){
			return ((UserLibraryInfo) item.getData()).getAuthor();
		}
		return formatDate(((UserLibraryInfo) item.getData()).getIssueDate());
	}

	/**
	 * Only the reading tab key can match, and only for items whose read-now flag is false; any
	 * other key gives false.
	 */
	@Override
	public boolean itemMatchesFilter(LibraryItem item, String key){
		//check for invalid
		if(item == null) return false;
		if((item.getType()) == null) return false;
		if(key == null) return false;

		if(key.equals(readingTab))
			return !((UserLibraryInfo) item.getData()).getTkIsReadNow();
		else return false;
	}

	/**
	 * Fixed tab titles come first, with duplicates dropped and order kept. After them come shelf
	 * names from matching entries that have a name and neither an issue code nor an item type.
	 * Example: titles [A, B, A] plus a matching shelf "Fav" give [A, B, Fav].
	 */
	@Override
	public List<String> getTabs(){
		List<String> tabTitles = new ArrayList<>();
		for(String title : this.tabTitles){
			if(!tabTitles.contains(title)) tabTitles.add(title);
		}
		for(UserMatchingLibraryInfo matchingLibraryInfo : getMatchingLibraryInfos()){
			if(matchingLibraryInfo.getShelfName() != null &&
					!tabTitles.contains(matchingLibraryInfo.getShelfName()) &&
					matchingLibraryInfo.getIssueCode() == null &&
					matchingLibraryInfo.getItemType() == null) {

				tabTitles.add(matchingLibraryInfo.getShelfName());
			}
		}
		return tabTitles;
	}
	/**
	 * Uses the same entry test as `getTabs` but starts from an empty list, so fixed tab titles are
	 * not included.
	 */
	@Override
	public List<String> getShelfNames(){
		List<String> shelfNames = new ArrayList<>();
		for(UserMatchingLibraryInfo matchingLibraryInfo : getMatchingLibraryInfos()){
			// Unlike getTabs, a null shelf name is not skipped here, so it can appear once.
			if(!shelfNames.contains(matchingLibraryInfo.getShelfName()) &&
					matchingLibraryInfo.getIssueCode() == null &&
					matchingLibraryInfo.getItemType() == null){
				shelfNames.add(matchingLibraryInfo.getShelfName());
			}
		}
		return shelfNames;
	}

	@Override
	public void onItemClick(View view, int index,
							  ListItemHolder<LibraryItem> holder) {

		// Storage permission is checked before every open. Without it, permission is requested and
		// this tap is dropped, so the user has to tap again.
		PermissionChecker checker = new PermissionChecker(
				getContext(),
				getString(AppResources.StringRes.storage_permission_rationale),
				PermissionChecker.STORAGE
		);

		if(!checker.hasPermission()) {
			checker.requestPermission();
			return;
		}

		// Disney items and the four print types share the download-and-open path; courses and
		// audio have their own openers; any other type does nothing.
		LibraryItem.ItemType itemType = holder.getItem().getType();
		if(itemType == LibraryItem.ItemType.DISNEY) {
			onItemClick(view, holder, index, downloadListener);
		}
		else if(
			(itemType == LibraryItem.ItemType.BOOK) ||
			(itemType == LibraryItem.ItemType.MAGAZINE) ||
			(itemType == LibraryItem.ItemType.NEWSPAPER) ||
			(itemType == LibraryItem.ItemType.WRITER)) {

			onItemClick(view, holder, index, downloadListener);
		}
		else if(itemType == LibraryItem.ItemType.COURSEONLINE){
			openCourse(holder, index);
		}
		else if(itemType == LibraryItem.ItemType.AUDIO){
			openAudio(holder, index);
		}
	}

	@Override
	//Ask for confirmation before returning the selected item
	public boolean onAction(String title,
									List<ListItemHolder<LibraryItem>> holders) {
		// Only the first holder is used, and the method returns false in every case.
		if(holders.size() == 0) return false;
		if(title.equalsIgnoreCase(returnTag)){
			if(holders.get(0).getItem().getData() instanceof UserLibraryInfo) {
				final UserLibraryInfo info = (UserLibraryInfo) holders.get(0).getItem().getData();
				LibraryItem.ItemType type = holders.get(0).getItem().getType();
				// Builds the name shown in the dialog. Book and audio items use the author.
				// Course, magazine and Disney items show only the magazine name. Every other type
				// shows "magazine name - name". For a newspaper whose magazine name is "Daily" and
				// whose name is "Issue 5", that gives "Daily - Issue 5".
				String bookName = "" + info.getName();
				if((type == LibraryItem.ItemType.BOOK)||
						(type == LibraryItem.ItemType.AUDIO)){
					bookName = "" + info.getAuthor();
				}//if

				if(type == LibraryItem.ItemType.COURSEONLINE ||
						type == LibraryItem.ItemType.MAGAZINE ||
						type == LibraryItem.ItemType.DISNEY)
					bookName = info.getMagazineName();
				else
					bookName = info.getMagazineName() + " - " + bookName;

				// Confirming returns the item with the progress dialog and toasts shown;
				// cancelling leaves edit mode.
				AlertHelper.show(getActivity(), true,
						getResources().getString(AppResources.StringRes.return_dialog_title),
						getResources().getString(AppResources.StringRes.return_dialog_message_prefix) + " " +
								bookName +
								" " +
								getResources().getString(AppResources.StringRes.return_dialog_message_suffix),
						getResources().getString(AppResources.StringRes.return_label),
						getResources().getString(AppResources.StringRes.cancel_label), false, true,
						new AlertHelper.AlertCallback() {
							@Override
							public void onConfirm() {
								returnLibraryItem(info, true);
							}
						},
						new AlertHelper.NegativeCallback() {
							@Override
							public void onCancel() {
								setEditMode(false);
							}
						});
			}
		}//if
		return false;
	}

	@Override
	public List<String> getActions(){
		List<String> tabs = new ArrayList<>();
		tabs.add(returnTag);
		return tabs;
	}

	/**
	 * A null item gets the default icon. Audio items get the read icon if they are marked read or
	 * have at least one downloaded chapter, and the unread icon otherwise. All other items get -1.
	 */
	@Override
	//Icon for the item's read or download state
	public int getItemStatus(LibraryItem item) {
		if(item == null) {
			return AppResources.DrawableRes.icon_default;
		}

		if(item.getData() instanceof UserLibraryInfo){
			UserLibraryInfo info = (UserLibraryInfo) item.getData();
			if(item.getType() == LibraryItem.ItemType.AUDIO){
				if(info.isReaded())
					return AppResources.DrawableRes.icon_read;
				else{
					//check for downloaded chapters
					List<ObAudioChapterData> chapters =
							AudioOfflineHelper.sortChaptersByNumber(
									ObAudioChapterData.findDownloadedAll(
											info.getAudioBookID(),
											getActivity()));
					if(chapters.size() > 0)
						return AppResources.DrawableRes.icon_read;
					else
						return AppResources.DrawableRes.icon_unread;
				}
			}
		}
		return -1;
	}

	@Override
	//Change tab state
	public void onDataLoaded(ListSection<ListItemHolder<LibraryItem>> tab) {
		// Runs when the tab changes and rebuilds from the already loaded `allLibraryInfos` on the
		// calling thread, without reading storage again. The group tab filters the list, as the
		// loader does.
		if(tab.getKey().equalsIgnoreCase(groupTab)){
			clearItems();
			filteredLibraryInfos =
					LibraryFilters.filter(
							new ArrayList<UserLibraryInfo>(allLibraryInfos));
			buildSections(filteredLibraryInfos);
			applyFilter(allItems);
		}
		else {
			clearItems();
			filteredLibraryInfos =
					new ArrayList<UserLibraryInfo>(allLibraryInfos);
			buildSections(filteredLibraryInfos);
			applyFilter(allItems);
		}
	}

	/**
	 * Read from a boolean resource, so the answer can differ by device configuration.
	 */
	public boolean usesSplitView() {
		return
				FragmentTabs.appContext.getResources().getBoolean(AppResources.BoolRes.SPLIT_VIEW);
	}

	@Override
	//Open the shop or audio page of the item
	public void onItemMenuClick(int index, ListItemHolder<LibraryItem> holder) {
		// Maps the item type to a shop code and label: book 1, magazine 2, newspaper 3 (it uses
		// the magazine label), course 7. Writer gets code 5 but no label, so the check below skips
		// it. Types not listed keep code 0 and nothing opens.
		int typeInt = 0;
		String typeString = "";
		LibraryItem.ItemType type = holder.getItem().getType();
		final UserLibraryInfo userLibraryInfo = (UserLibraryInfo) holder.getItem().getData();

		if(type == LibraryItem.ItemType.BOOK) {
			typeInt = 1;
			typeString = getString(AppResources.StringRes.book_label);
		}
		else if(type == LibraryItem.ItemType.MAGAZINE) {
			typeInt = 2;
			typeString = getString(AppResources.StringRes.magazine_label);
		}
		else if(type == LibraryItem.ItemType.NEWSPAPER) {
			typeInt = 3;
			typeString = getString(AppResources.StringRes.magazine_label);
		}
		else if(type == LibraryItem.ItemType.COURSEONLINE) {
			typeInt = 7;
			typeString = getString(AppResources.StringRes.course_label);
		}
		else if(type == LibraryItem.ItemType.WRITER) {
			typeInt = 5;
		}
		else if(type == LibraryItem.ItemType.AUDIO){
			// Audio items open their audio page by deep link path instead and return without using
			// the shop link.
			ObAudioBookInfo bookInfo = new ObAudioBookInfo();
			bookInfo.setLinkUrl("/app/" + StorageConfig.appName +
					"/audio/" + userLibraryInfo.getAudioBookID());
			DeepLinkHandler handler =
					new DeepLinkHandler(getActivity(), 
							getSpiceManager());
			handler.openAudioBook(bookInfo, 
					FragmentTabs.appContext.getResources().
						getString(
							AppResources.StringRes.shelf_source_label));
			return;
		}

		if((typeInt != 0) && (!typeString.isEmpty())){
			WidgetInfo widget = new WidgetInfo();
			// Builds a link of the form "<package>://shop/<label>/issue?id=<issue code>" and
			// passes on the item's mature-content flag.
			widget.setLinkUrl(
				StorageConfig.appPackageName + "://shop/" +
					typeString + "/" +
					"issue" + "?" +
					"id=" + userLibraryInfo.getIssueCode());
			widget.setIsMatureContent(userLibraryInfo.isMatureContent());

			WidgetClickHandler handler =
					new WidgetClickHandler(this,
							getSpiceManager(), typeInt);
			handler.openWidget(widget,
					FragmentTabs.appContext.getResources().getString(AppResources.StringRes.shelf_source_label));
		}
	}

	@Override
	public boolean shouldHideItem(LibraryItem item) {
		// Any exception during the check hides the item. Items whose data is not a
		// `UserLibraryInfo` always stay visible.
		try{
			if(!(item.getData() instanceof UserLibraryInfo)){
				return false;
			}

			UserLibraryInfo info = (UserLibraryInfo) item.getData();
			boolean isGroupTab = getSections().get(getSelectedIndex()).getKey().equals(groupTab);
			boolean canHaveGroupItem =
					info.canHaveGroup() &&
					isGroupTab;

			// On the group tab, an item that can belong to a group is shown only if it has a
			// series.
			if(canHaveGroupItem) return !hasSeries(info);

			// Otherwise the item stays visible if it has been read, is on the completed list, or is
			// downloaded for the current account.
			if(info.isReaded()) return false;

			if(isItemDownloaded(item)) return false;

			// The download check is made against the current account's user id.
			return !DownloadedBookManager.getInstance2()
				.isIssueDownloaded(info,
					ServiceManager.getInstance().
						getStatus().getUserId());
		} catch(Exception e){
			return true;
		}
	}

	@Override
	public boolean hasHeader(){
		return false;
	}

	@Override
	public String getHeaderSection(LibraryItem header){
		// Only header-type items holding a `UserLibraryInfo` have a section name; all others give
		// null.
		if(header.getData() instanceof UserLibraryInfo){
			if(header.getType() == LibraryItem.ItemType.HEADER) {
				return ((UserLibraryInfo) header.getData()).getTkHeaderLibrarySection();
			}
		}
		return null;
	}

	@Override
	protected void loadGroupedLibrary(List<String> series){
		// Group data is read from the current user's database and respects the parental-control
		// setting. New groups are merged into `seriesLibraryInfos`, so groups already loaded under
		// other names stay in place.
		melnevex.lib.data.database.OrmUserLibraryDatabaseManager dbman =
				melnevex.lib.data.database.OrmUserLibraryDatabaseManager.getInstance(
						FragmentTabs.appContext,
						ServiceManager.getInstance().getStatus().
								getUserId());
		seriesLibraryInfos.putAll(
				dbman.getGroupUserLibraryInfos(
						series,
						ParentalControlPrefs.isParentalControlEnabled(getActivity()),
						false));

		// Each group is converted into list items, keyed by the group name.
		for (UserLibraryGroupItemInfo itemInfo : seriesLibraryInfos.values()) {
			List<LibraryItem> items = new ArrayList<>();
			for (UserLibraryInfo userLibraryInfo : itemInfo.getUserLibraryInfos()) {
				items.add(toLibraryItem(userLibraryInfo));
			}
			seriesItemsByKey.put(itemInfo.getGroupName(), items);
		}

		HashMap books = new HashMap<>();
		// Collects the groups that contain no book, audio, EPUB or writer entries, each as a map
		// from issue code to info. The first such entry ends the scan for its group and drops the
		// whole group. So a group holding only magazines is passed to auto-download, and a group
		// with any book in it is not.
		for (UserLibraryGroupItemInfo itemInfo : seriesLibraryInfos.values()) {
			HashMap<String, UserLibraryInfo> bookMap = new HashMap<>();
			boolean foundBook = false;
			for (UserLibraryInfo userLibraryInfo : itemInfo.getUserLibraryInfos()) {
				if (userLibraryInfo.isBookType() || userLibraryInfo.isAudioType() ||
						userLibraryInfo.isEpubFormat() || userLibraryInfo.isWriterBookType()) {
					foundBook = true;
					break;
				} else {
					bookMap.put(userLibraryInfo.getIssueCode(), userLibraryInfo);
				}
			}
			if (!foundBook) {
				books.put(itemInfo.getGroupName(), bookMap);
			}
		}

		IssueOpener issueOpener = new IssueOpener();
		// The numeric session id must parse as an int; otherwise `parseInt` throws
		// `NumberFormatException`.
		int userId = Integer.parseInt(SessionManager.getInstance().getSession().getToken().getNumericId());
		issueOpener.autoDownload(FragmentTabs.appContext, books, userId);
	}

	//Update library data
	private void syncUserLibrary(){
		// A sync that starts while one is still loading is skipped, so overlapping requests
		// collapse into one.
		if(isLoading()) return;
		setLoading(true);

		ApiRequestService apiService =
				LibraryManager.getInstance().getServices().getRequestService();
		// The request service is started lazily before its first use.
		if(!apiService.isStarted()){
			apiService.start(FragmentTabs.appContext);
		}
		String sessionId =
				SessionManager.getInstance().getSession().getToken().getNumericId();
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =
				LibraryRequest.create().
						forUser(sessionId, "all");

		// The context is captured so the save callback does not depend on this fragment's state.
		final Context context = FragmentTabs.appContext;

		
		apiService.execute(request, new ApiCallback<
				LibraryResponse>(){
			@Override
			public void onError(ApiError error) {
				// On error the list is still rebuilt from local data. A 401 response is also
				// passed to the app's unauthorized handler.
				setSyncing(false);
				setLoading(false);
				refreshData();

				if(error.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
					AppStateHolder.getInstance().getDataProvider().
							onUnauthorized();
				}
			}

			@Override
			public void onSuccess(LibraryResponse data) {
				// The server response is saved before the rebuild. Loading is cleared first so
				// that `refreshData` can raise it again for the local rebuild.
				selectionTracker.cancel();
				AutoDownloadHelper.saveLibraryResponse(data, context,
						new TaskLoader.Callback<Boolean>() {
							@Override
							public void onComplete(Boolean data) {
								setLoading(false);
								setSyncing(true);
								refreshData();
							}
						});
			}
		});
	}

	@Override
	public void onVisibleChanged(boolean success) {
		// Passing null as the callback clears any callback stored before.
		refresh(success,null);
	}

	public void refresh(boolean success, RefreshCallback callback) {
		// Whatever callback was stored before is replaced. onVisibleChanged passes null, which clears
		// it.
		refreshCallback = callback;
		// Passing false means a full server sync, with the request manager started if needed; true
		// only rebuilds from local data.
		if(!success){
			setLoading(false);
			if(!getSpiceManager().isStarted())
				getSpiceManager().start(FragmentTabs.appContext);

			setSyncing(false);
			reloadData();
		}
		else {
			refreshData();
		}
	}

	@Override
	public String getDueDateText(LibraryItem item) {
		// A null item, null data or a sample item has no due date, so an empty string is returned.
		if(item == null) return "";
		if(item.getData() == null) return "";
		if(((UserLibraryInfo) item.getData()).isSample()) return "";

		String items = getResources().getString(AppResources.StringRes.due_date_label);
		return
				items + " " +
				formatDate(((UserLibraryInfo) item.getData()).getTkDueDate());
	}

	/**
	 * An empty string gives an empty result. Any other value is parsed by Joda-Time in the default
	 * time zone and printed as two-digit day, two-digit month and four-digit year. A null input
	 * throws on `isEmpty`.
	 */
	private String formatDate(String dateString) {
		String result = "";
		if (!dateString.isEmpty()) {
			org.joda.time.DateTime dateTime = new org.joda.time.DateTime(dateString, org.joda.time.DateTimeZone.getDefault());
			String dateFormat = "dd-MM-yyyy";
			result = dateTime.toString(dateFormat);
		}
		return result;
	}

	@Override
	public void applyFilter(List<LibraryItem> block) {
		super.applyFilter(allItems);
	}

	//Confirm can download or not?
	public boolean canDownload(String issueCode, int id){
		// Refreshes the cache used by `findLibraryInfo`. An item flagged read-now can't be
		// downloaded; otherwise the answer comes from the availability check for the session's
		// numeric id.
		currentLibraryInfo =
				OrmUserLibraryDatabaseManager.getInstance(
						FragmentTabs.appContext, ServiceManager.getInstance().
								getStatus().getUserId()).
								getUserLibraryInfo(issueCode, false);

		if(currentLibraryInfo != null) if(currentLibraryInfo.getTkIsReadNow()) return false;

		return DownloadedBookManager.getInstance2().isAvailableOnLibrary2(
				FragmentTabs.appContext,
				id, 
				issueCode, 
				Integer.parseInt(
							SessionManager.
									getInstance().
										getSession().
											getToken().
												getNumericId()));
	}

	/**
	 * Same as `reloadWithCallback`: both run a full server sync and store the callback.
	 */
	public void refreshWithCallback(RefreshCallback callback) {
		refresh(false, callback);
	}

	public void reloadWithCallback(RefreshCallback callback) {
		refresh(false, callback);
	}

	public UserLibraryInfo findLibraryInfo(String issueCode) {
		// Once canDownload or isSampleItem has set currentLibraryInfo, that info is returned
		// when its issue code matches the one passed.
		if(currentLibraryInfo == null || issueCode == null ||
				!issueCode.equals(currentLibraryInfo.getIssueCode())) {
			// A lookup done here does not update the cache.
			return OrmUserLibraryDatabaseManager.getInstance(
					FragmentTabs.appContext, ServiceManager.getInstance().
							getStatus().getUserId()).
					getUserLibraryInfo(issueCode, false);
		}
		else {
			return currentLibraryInfo;
		}
	}

	public boolean isSampleItem(String issueCode) {
		// Overwrites the cache even when nothing is found, leaving it null.
		currentLibraryInfo = OrmUserLibraryDatabaseManager.getInstance(
				FragmentTabs.appContext, ServiceManager.getInstance().
						getStatus().getUserId()).
				getUserLibraryInfo(issueCode, false);
		return currentLibraryInfo != null && currentLibraryInfo.isSample();
	}

	protected void updateShelfGroups(List<UserLibraryInfo> library) {
		// A null or empty library returns here, before the writer tab is looked at, so that tab
		// keeps its current state.
		if(library == null) return;
		if(library.size() == 0) return;

		// Walks a copy of the library once to do three things. It notes whether any writer book
		// exists. It silently returns read-now items while the fragment is active. It collects
		// group names without duplicates, from groupable items that are either not book-like or
		// have a book series name. Example: two magazines in group "X" add "X" only once.
		List<UserLibraryInfo> items = new ArrayList<>();
		items.addAll(library);
		List<String> series = new ArrayList<>();
		boolean hasWriterBook = false;
		for (UserLibraryInfo userLibraryInfo : items) {
			if(userLibraryInfo.isWriterBookType()) hasWriterBook = true;
			if(userLibraryInfo.getTkIsReadNow() && active){
				returnLibraryItem(userLibraryInfo, false);
			}
			boolean canHaveGroup =
					userLibraryInfo.canHaveGroup() &&
							(
									(!userLibraryInfo.isBookType() && !userLibraryInfo.isAudioType() && !
											userLibraryInfo.isWriterBookType()) || userLibraryInfo.haveBookSeriesName()
							);

			if(canHaveGroup && !series.contains(userLibraryInfo.getGroupName())) {
				series.add(userLibraryInfo.getGroupName());
			}
		}//for

		// Runs even when no series names were found.
		loadGroupedLibrary(series);

		// The writer tab exists only while the library holds a writer book. If it is selected
		// when it goes away, the first tab is selected before it is removed.
		if(!tabTitles.contains(writerTitle) && hasWriterBook){
			tabTitles.add(writerTitle);
		}
		else if(tabTitles.contains(writerTitle) && !hasWriterBook){
			if(getSelectedTab().equals(writerTitle)){
				selectTab(getTabs().get(0));
			}
			tabTitles.remove(writerTitle);
		}
	}

	private void returnLibraryItem
		(final UserLibraryInfo userLibraryInfo, final boolean isLoading){

		// Sample items are only deleted locally and the list rebuilt; no server call is made for
		// them.
		if(userLibraryInfo.isSample()){
			userLibraryInfo.deleteFromDatabase(getActivity(),
					ServiceManager.getInstance().
							getStatus().getUserId());
			refreshData();
			setListMode(BaseListFragment.ListMode.SINGLE);
		}
		else{
			final LoadingDialogHelper loadingDialog =
					new LoadingDialogHelper(getActivity());
			// `isLoading` controls only the progress dialog and the toasts; the server call runs
			// either way.
			if(isLoading)
				loadingDialog.showMessage(false, getResources().
						getString(AppResources.StringRes.returning_progress));
	
			String userId =
					SessionManager.getInstance().getSession().getToken().getNumericId();
			melnevex.lib.net.TkAccountManager.Companion.getInstance().getService()
					.returnItem(userId, userLibraryInfo.getTkItemCode(), new ResultListener<ReturnItemResponse>() {
						@Override
						public void onFailure(String message) {
							loadingDialog.dismiss();
							setListMode(BaseListFragment.ListMode.SINGLE);
							if(isLoading)
							Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						}
	
						@Override
						public void onSuccess(ReturnItemResponse response) {
							loadingDialog.dismiss();
							setListMode(BaseListFragment.ListMode.SINGLE);
							// The success flag inside the response decides the outcome. Only a
							// successful return deletes the local record and rebuilds the list.
							if(response.getData().isSuccess()){
								if(isLoading)
								Toast.makeText(getActivity(),
										"Return success", Toast.LENGTH_SHORT).show();
								userLibraryInfo.deleteFromDatabase(
										getActivity(), ServiceManager.getInstance().
												getStatus().getUserId());
								refreshData();
							}
							else{
								if(isLoading)
								Toast.makeText(getActivity(), response.getData().getMessage(), Toast.LENGTH_SHORT).show();
							}
						}
	
						@Override
						public void onNotModified(ReturnItemResponse data) {
	
						}
	
						@Override
						public void onApiError(melnevex.lib.response.ApiError error) {
							// An API error dismisses the dialog but leaves the list mode as it is.
							// A 401 response goes to the unauthorized handler.
							loadingDialog.dismiss();
							if(error.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
								AppStateHolder.getInstance().getDataProvider()
										.onUnauthorized();
							}
						}
					});
		}//if
	}

	/**
	 * Search actions are ignored on this shelf.
	 */
	@Override
	public void setSearchAction(BaseListFragment.ItemAction listener, String position, String offset) {

	}
}

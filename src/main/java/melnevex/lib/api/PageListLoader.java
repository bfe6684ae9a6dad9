/*
 * Loads an issue's page list, either from the list already held or from the API, and downloads
 * whatever is missing: page files and the interactive widget assets named in the issue's plist.
 * onStart chooses the source. getMissingPages, checkPageWidgets and collectWidgetRequests decide
 * what to fetch and build JSON request bodies. downloadMissingPages groups those bodies into
 * BatchDownloader tasks run in order by a DownloadQueue. The shared counters completedPages and
 * totalPages drive the percentage passed to setProgress. When the queue finishes or the load is
 * cancelled, the page list is written once, encrypted, under the user's app directory; configure
 * must run first because mode is dereferenced while loading and saving.
 */
package melnevex.lib.api;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.BookFileUtils;
import melnevex.lib.data.listener.ProgressListener;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.AudioPlayer;
import melnevex.lib.data.ui.EmbeddedVideo;
import melnevex.lib.data.ui.ImageScrollWidget;
import melnevex.lib.data.ui.ImageView360;
import melnevex.lib.data.ui.ImageWidget;
import melnevex.lib.data.ui.PopupVideoButton;
import melnevex.lib.data.ui.SlideshowButton;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.data.ui.WidgetType;
import melnevex.lib.ui.interactive.FileSelectListener;
import melnevex.lib.ui.content.model.Issue;

public class PageListLoader extends CallbackRequest<List<PageInfo>> {
	/**
	 * Guards savePageList so the pages are appended to pageListJson and written at most once,
	 * although both queue completion and onCancel call it.
	 */
	private boolean pageListSaved;
	private BatchDownloader.StateListener progressListener;
	private org.json.JSONArray pageListJson = new org.json.JSONArray();
	private String mode;
	private String productCode;
	private int pageOffset;
	private int pageCount;
	/**
	 * Units of work finished so far; a double so getProgress divides without integer truncation.
	 */
	private double completedPages;
	private DownloadQueue downloadQueue;
	private ApiClient apiClient;
	private List<PageInfo> pages;
	private AsyncRequest<List<PageInfo>> pageRequest;
	private Issue issueInfo;
	private PlistStore issueContext;
	/**
	 * Starts as the page count; checkPageWidgets adds one unit for each downloaded page that has
	 * widgets, so widget downloads count as extra progress steps.
	 */
	private double totalPages;
	private int totalWidgets;
	private int readyWidgets;
	private boolean debugMode;
	private String errorMessage;
	/**
	 * Runs for each page file delivered by a page-mode download. The file id is matched against
	 * each page's source index written as a decimal string, so id "3" matches source page 3. Only
	 * the first match gets the new path, and it alone is sent as an Update; if nothing matches, an
	 * empty list is still notified.
	 */
	private FileSelectListener fileCallback = new FileSelectListener() {
		@Override public void onFileSelected(FileInfo file) {
			completedPages ++;
			String selectedPageCode = file.getFileId();
			List<PageInfo> selectedPage=new ArrayList<PageInfo>();
			for (PageInfo page : pages) {
				if (selectedPageCode.equals(Integer.toString(page.getSourcePageIndex()))) {
					page.setFilePath(file.getFilePath());
					selectedPage.add(page);
					break;
				}
			}
			notifyChange(selectedPage, ChangeEvents.ChangeType.Update);
			setProgress(getProgress());
		}
	};
	/**
	 * Passes the start event to the external progressListener when one is set; every finished
	 * widget task adds to readyWidgets, whatever its success flag.
	 */
	private BatchDownloader.StateListener downloadCallback = new BatchDownloader.StateListener() {
		@Override public void onStart() {
			if(null!=progressListener){
				progressListener.onStart();
			}
		}

		@Override public void onFinished(boolean success) {
			readyWidgets++;
		}
	};
	/**
	 * Each widget task counts as one completed unit when it reports a result, successful or not.
	 */
	private ResultCallback<List<FileInfo>> taskFinishCallback = new ResultCallback<List<FileInfo>>() {
		@Override public void onResult(RequestResult<List<FileInfo>> result) {
			completedPages ++;
			setProgress(getProgress());
		}
	};
	/**
	 * Page-file tasks only refresh progress, and only on success; their per-page counting happens
	 * in fileCallback.
	 */
	private ResultCallback<List<FileInfo>> firstTaskCallback = new ResultCallback<List<FileInfo>>() {
		@Override public void onResult(RequestResult<List<FileInfo>> result) {
			if (result.isSuccess()) {
				setProgress(getProgress());
			}
		}
	};
	private ValueHolder<List<PageInfo>> pageListSource;
	private ProgressListener interactiveListener;
	private Handler mainHandler = new Handler();
	public int getTotalWidgets(){
		return totalWidgets;
	}
	public int getReadyWidgets(){
		return readyWidgets;
	}

	public void setInteractiveListener(ProgressListener l){
		interactiveListener=l;
	}
	/**
	 * The issue is read from the store once here; other methods call issueContext.getIssue() again
	 * when they need it.
	 */
	public PageListLoader(ValueHolder<List<PageInfo>> pageList, PlistStore plistStore, ApiClient service){
		issueContext=plistStore;
		apiClient=service;
		debugMode=com.app.AppConfig.DEBUG;
		issueInfo=issueContext.getIssue();
		pageListSource=pageList;
	}
	/**
	 * mode selects the API listing in getBookPages and the saved file name, with "Sample" giving
	 * samplepagelist.ob; productCode goes into every request and downloader. offset and count are
	 * only stored.
	 */
	public void configure(String mode, String productCode, int offset, int count) {
		this.mode = mode;
		this.productCode = productCode;
		this.pageOffset = offset;
		this.pageCount = count;
	}
	@Override protected void onStart() {
		super.onStart();
		List<PageInfo> pagesList=pageListSource.getValue();
		// An empty held list means the pages must come from the API; its callback then does the
		// same missing-page pass as the else branch.
		if(pagesList.size()==0){
			pageRequest = apiClient.getBookPages(issueContext.getIssue().getIssueCode(), mode);

			pageRequest.setListener(new ResultCallback<List<PageInfo>>() {
				@Override public void onResult(RequestResult<List<PageInfo>> result) {
					if (result.isSuccess()) {
						List<PageInfo> _pages = result.getValue();
						pages = _pages;
						totalPages = _pages.size();
						notifyChange(_pages, ChangeEvents.ChangeType.Add);
						List<PageInfo> missingPages = getMissingPages(_pages);
						// Pages that are already complete count toward progress from the start:
						// with 20 pages and 5 missing, completedPages begins at 15, which is 75%.
						completedPages = totalPages - missingPages.size();
						// Called even when nothing is missing; downloadMissingPages then saves the
						// list and posts success without queuing anything.
						downloadMissingPages(_pages, missingPages);
					} else {
						// A failed listing is passed on unchanged, and nothing is saved.
						postResult(result);
					}
				}
			});
			pageRequest.start2(context);
		}else{
			pages=pageListSource.getValue();
			totalPages=pages.size();
			notifyChange(pages, ChangeEvents.ChangeType.Add);
			// Without a network the held pages are still shown, since Add was notified above, but
			// the result reports failure with "work offline".
			if (StorageConfig.isNetworkAvailable(context,false)) {
				List<PageInfo> missingPages = getMissingPages(pages);
				completedPages = totalPages - missingPages.size();
				if(missingPages.size()>0){
					downloadMissingPages(pages, missingPages);	
				}else{
					postResult(new RequestResult<List<PageInfo>>(null, "requestPage finish", true));
				}
			} else {
				postResult(new RequestResult<List<PageInfo>>(null, "work offline", false));
			}	
		}
		
	}

	/**
	 * A page counts as missing when it has no stored path, its file is absent, the plist has no
	 * entry at its position in the list, or any of its widgets fails verifyWidgetFiles.
	 */
	private List<PageInfo> getMissingPages(List<PageInfo> pages) {
		int max = pages.size();
		List<PageInfo> selectedPages = new ArrayList<PageInfo>();

		for(int i=0; i< max; i++){
			PageInfo pg=pages.get(i);
			String path=pg.getFilePath();
			File fileCheck = null;
			if(null!=path){
				fileCheck=new File(path);	
			}else{
				selectedPages.add(pages.get(i));
				continue;	
			}
			
			PListInfo plistInfo=issueContext.getPlistInfo();
			// With no plist in the store this returns an empty list at once, so callers see no
			// missing pages.
			if (plistInfo==null ) return new ArrayList<PageInfo>();
			
			if(!fileCheck.exists()){	
				selectedPages.add(pages.get(i));
			}else{
				PageFullInfo pageFull=plistInfo.getPage(i);
				
				if(plistInfo.getPage(i)!=null){
					List<WidgetInfo>listWidget=pageFull.getListWidget();	
					for(WidgetInfo widget : listWidget){
						// The first failing widget marks the page and ends the check for that
						// page.
						if(!verifyWidgetFiles(widget, pg, fileCheck)){
							selectedPages.add(pages.get(i));
							break;
						}	
					}
				}else{
					selectedPages.add(pages.get(i));
				}
			}
		}
		return selectedPages;
	}

	/**
	 * For each missing page, decides whether its page file and its widget assets need fetching.
	 * Page files are saved as page_<sourceIndex>.ob in the issue directory; source page 7, for
	 * example, goes to page_7.ob. Tasks are queued in this order: source page 0 on its own, then
	 * one batched task for all other page files, then widget tasks in page order.
	 */
	private void downloadMissingPages(List<PageInfo> pages, List<PageInfo> missingPages) {
		final List requests=new ArrayList();
		final File issueDirectory = getIssueDirectory();
		int max = missingPages.size();
		List<String> normalPageList = new ArrayList<String>();
		BatchDownloader firstDownloadRequest = null;

		for (int i = 0; i < max; i++) {
			PageInfo missingPage = missingPages.get(i);
			int sourceIndex=missingPage.getSourcePageIndex();
			File destination = new File(issueDirectory, "page_" + missingPages.get(i).getSourcePageIndex() + ".ob");
			List<org.json.JSONObject>requestJsonList=new ArrayList<org.json.JSONObject>();
			
			if (!destination.exists()) {
				// Source page 0 gets its own page-mode task so it can be placed ahead of the
				// batched page task when the queue is built.
				if (missingPages.get(i).getSourcePageIndex() == 0) {
					List<String> requestPageCodes = new ArrayList<String>();
					requestPageCodes.add("0");
					org.json.JSONObject json = createRequest(requestPageCodes, "PDF", 8898);
					List<org.json.JSONObject>jsonList=new ArrayList<org.json.JSONObject>();
					jsonList.add(json);
					BatchDownloader singleRequest = createTask(8898, issueDirectory, jsonList);
					singleRequest.enablePageMode();
					singleRequest.setObserver(fileCallback);
					singleRequest.setListener(firstTaskCallback);
					singleRequest.setCallback(interactiveListener);
					singleRequest.stop();
					firstDownloadRequest = singleRequest;
				} else {
					// Other page files are only collected here; a single request for all of them
					// is built after the loop.
					normalPageList.add(Integer.toString(missingPages.get(i).getSourcePageIndex()));
				}

				// requestJsonList is created fresh for each page, so after this call it holds only
				// this page's widget requests.
				boolean isAllWidgetVaild=checkPageWidgets(requestJsonList, destination,sourceIndex);
				// In debug builds a plist problem shows a dialog and ends the pass before any task
				// is queued.
				if(debugMode && !isAllWidgetVaild){
					showErrorDialog(errorMessage);
					return;
				}
				if(requestJsonList.size()>0){
					// Each widget task is keyed by the page's source index and given the page file
					// as its location.
					BatchDownloader widgetRequest=createTask(sourceIndex,destination,requestJsonList);
					widgetRequest.setListener(taskFinishCallback);
					widgetRequest.setStateListener(downloadCallback);
					requests.add(widgetRequest);
				}
				
			}else{
				// The page file is already on disk, so it counts as done, and its path is recorded
				// so the saved list points at it.
				completedPages+=1;
				missingPage.setFilePath(destination.getPath());
				boolean isAllWidgetVaild=checkPageWidgets(requestJsonList, destination,sourceIndex);
				if(debugMode && !isAllWidgetVaild){
					showErrorDialog(errorMessage);
					return;
				}
				
				if(requestJsonList.size()>0){
					BatchDownloader widgetRequest=createTask(sourceIndex,destination,requestJsonList);
					widgetRequest.setListener(taskFinishCallback);
					widgetRequest.setStateListener(downloadCallback);
					requests.add(widgetRequest);
				}
			}
		}
		int pageListLength=normalPageList.size();
		if ( pageListLength > 0) {
			org.json.JSONObject json = createRequest(normalPageList, "PDF", 8899);
			List<org.json.JSONObject>jsonList=new ArrayList<org.json.JSONObject>();
			jsonList.add(json);
			BatchDownloader widgetRequest = createTask(8899, issueDirectory,jsonList);
			widgetRequest.enablePageMode();
			widgetRequest.setObserver(fileCallback);
			widgetRequest.setListener(firstTaskCallback);
			// Inserted at the front, ahead of the widget tasks added during the loop.
			requests.add(0,widgetRequest);
		}

		if (firstDownloadRequest != null) {
			// Inserted after the batch, so it ends up first: page 0, then the other pages, then
			// the widgets.
			requests.add(0,firstDownloadRequest);
		}

		if (requests.size() > 0) {
			// The queue is built and started inside a runnable handed to postRunnable. On
			// completion it saves the list and posts a result whose success means every queued
			// task succeeded.
			final Runnable execute = new Runnable() {
				@Override public void run() {
					downloadQueue = new DownloadQueue(requests);
					downloadQueue.setListener(new DownloadQueueListener() {
						@Override public void onComplete() {
							Log.d("LYu.Download", "on finish All Request");
							savePageList();
							RequestResult<List<PageInfo>> result = new RequestResult<List<PageInfo>>(null, "requestPage finish", downloadQueue.isAllOk());
							postResult(result);
						}
					});
					downloadQueue.start(context);
				}
			};
			postRunnable(new Runnable() {
				@Override public void run() {
					execute.run();
				}
			});
		} else {
			// Nothing to download: save the list and report success at once.
			savePageList();
			postResult(new RequestResult<List<PageInfo>>(null, "requestPage finish", true));
		}
	}

	private org.json.JSONObject createRequest(List<String> pageCodes, String type, int taskId) {

		return apiClient.buildFileRequest(pageCodes, type, productCode, taskId);
	}

	public void setProgressListener(BatchDownloader.StateListener listener) {
		progressListener = listener;
	}

	/**
	 * Each task wraps one getAssetFiles request for the issue that carries all the given JSON
	 * bodies; index and directory are passed straight to the downloader.
	 */
	private BatchDownloader createTask(int index, File directory, List<org.json.JSONObject> jsonList) {
		 final AsyncRequest<List<FileInfo>> getAssetFiles = apiClient.getAssetFiles(issueInfo.getIssueCode(), jsonList);
		return new BatchDownloader(getAssetFiles, directory, productCode, index);
	}

	private void showErrorDialog(String _errorMessage){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Plist Error")
				.setMessage(_errorMessage)
				.setNegativeButton("Done", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
		builder.create().show();
	}

	/**
	 * Percentage of units done, for example 15 of 20 gives 75.0; both counters can grow during the
	 * run.
	 */
	private double getProgress() {
		return (completedPages * 100) / totalPages;
	}

	/**
	 * Serializes the pages as {"d":[...]} in UTF-8 and writes it encrypted, with the file name
	 * chosen by mode; JSON and encoding errors are only printed.
	 */
	private void savePageList() {
		if (pages == null || pageListSaved) return;
		pageListSaved = true;
		appendPagesJson(pages);
		org.json.JSONObject parser = new org.json.JSONObject();
		try {
			parser.put("d", pageListJson);
			String fullList = parser.toString();
			byte[] byteFullList=fullList.getBytes("UTF-8");
			
			if (mode.equals("Sample")) {
				writeFile(byteFullList, "samplepagelist.ob");
			} else {
				writeFile(byteFullList, "pagelist.ob");
			}
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private void appendPagesJson(List<PageInfo> list) {
		int max = list.size();
		for (int i = 0; i < max; i++) {	
			PageInfo item = list.get(i);
			pageListJson.put(pageToJson(item));
		}
	}

	/**
	 * Writes to <appDir>/<userId>/<magazine|books>/<issueCode>/<name>, where store types 0 and 2
	 * use magazine. mkdir creates one level at a time, so each level is checked and created in
	 * turn. Returns true only when the write and the close both succeed.
	 */
	private boolean writeFile(byte[] byteList,String pageListName) {
		File appDir=new File(StorageConfig.getAppDir(), ServiceManager.getInstance().getStatus().getUserId());
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		File folder;
		if (issueContext.getType() == 0 || issueContext.getType() == 2) {
			folder = new File(appDir, "magazine");
		} else {
			folder = new File(appDir, "books");
		}

		if (!folder.exists()) {
			folder.mkdir();
		}
		folder = new File(folder, issueContext.getIssue().getIssueCode());
		if (!folder.exists()) {
			folder.mkdir();
		}


		File file =new File(folder, pageListName);
		try {
			FileOutputStream fo= new FileOutputStream(file);
			try {
				fo.write(BookFileUtils.encrypt(byteList, true));	
				fo.close();
				return true;
			} catch (IOException  e) {
				e.printStackTrace();
				return false;
			}catch (Exception  e) {
				e.printStackTrace();
				return false;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Builds and creates <rootDir>/<obmagazines|obbooks>/<magazineCode>/<issueCode> one level at a
	 * time, using the same type rule as writeFile.
	 */
	private File getIssueDirectory() {
		Issue info = issueContext.getIssue();

		File folder;
		if (issueContext.getType() == 0 || issueContext.getType() == 2) {
			folder = new File(StorageConfig.getRootDir(), "obmagazines");
		} else {
			folder = new File(StorageConfig.getRootDir(), "obbooks");
		}

		if (!folder.exists()) {
			folder.mkdir();
		}
		folder = new File(folder, info.getMagazineCode());
		if (!folder.exists()) {
			folder.mkdir();
		}
		folder = new File(folder, info.getIssueCode());
		if (!folder.exists()) {
			folder.mkdir();
		}
		return folder;
	}

	/**
	 * A JSONException is printed and the object is returned with the fields put before the
	 * failure.
	 */
	private org.json.JSONObject pageToJson(PageInfo info) {
		org.json.JSONObject json = new org.json.JSONObject();
		try {
			json.put("PresentationPageIndex", info.getPresentationPageIndex());
			json.put("SourcePageIndex", info.getSourcePageIndex());
			json.put("FilePath", info.getFilePath());
			json.put("Revision", info.getRevision());
			json.put("PageName", info.getPageName());
		} catch (org.json.JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Returns false as soon as any asset a widget needs is missing under the page file's parent
	 * folder for that source page. Scroll widgets check themselves through verifyWidget and
	 * isReady, and widget types not listed pass.
	 */
	private boolean verifyWidgetFiles(WidgetInfo widget, PageInfo info, File rootFolder) {
		int pageIndex=info.getSourcePageIndex();
		WidgetType type = widget.getWidgetType();
	

		switch (type) {
			case ImageWidget:
				ImageWidget imageWidget = (ImageWidget) widget;
				String imageFileName = imageWidget.getImageFileName();
				if (!BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), imageFileName,pageIndex)) return false;
				break;
			case EmbeddedVideo:
				EmbeddedVideo video = (EmbeddedVideo) widget;
				String videoName = video.getID();
				if (!BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), videoName,pageIndex)) return false;
				break;
			case PopupVideoButton:
				PopupVideoButton popvideo = (PopupVideoButton) widget;
				String popvideoName = popvideo.getVideoFileName();
				if (!BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), popvideoName,pageIndex)) return false;
				break;
			case AudioPlayer:
				AudioPlayer audio = (AudioPlayer) widget;
				String audioName = audio.getAudioFileName();
				if (!BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), audioName,pageIndex)) return false;
				break;
			case SlideshowButton:
				SlideshowButton slideShow = (SlideshowButton) widget;
				List<String> imageNameList = slideShow.getImageFileNames();	
				for (String imageName : imageNameList) {
					if (!BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), imageName,pageIndex)) return false;
				}
				break;
			case ImageScrollWidget:
				ImageScrollWidget scrollWidget = (ImageScrollWidget) widget;
				scrollWidget.verifyWidget(info);
				if (!scrollWidget.isReady()) return false;
				break;
			case ImageView360:
				ImageView360 view360=(ImageView360)widget;
				List<String > listName=view360.getListName();			
				if(listName.size()>0){
					for (String name:listName){						
						if (!BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), name,pageIndex)){ 						
							return false;	
						}
					}
				}
				break;
		}
		return true;
	}
	/**
	 * For each widget, adds its assets to totalWidgets, counts those already present in
	 * readyWidgets, and appends request bodies for the missing ones. Slideshows and 360 views
	 * split missing names into a PNG request and a request for everything else, so a widget can
	 * add up to two bodies. Scroll widgets recurse into their own sub-widgets and into those of
	 * each image. An exception is caught for each widget separately, so later widgets are still
	 * processed.
	 */
	private void collectWidgetRequests(List<org.json.JSONObject>listRequestWidget,File rootFolder,int pageIndex,List<WidgetInfo> widgetList){
		for(WidgetInfo widget : widgetList){
			WidgetType type = widget.getWidgetType();
			try{
				switch (type) {
				
					case ImageWidget:
						ImageWidget imageWidget = (ImageWidget) widget;
						String imageFileName = imageWidget.getImageFileName();
						totalWidgets+=1;
						if (BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), imageFileName,pageIndex)){
							readyWidgets+= 1;
							break;
						}
						else{
							String fileExtension=imageFileName.substring(imageFileName.lastIndexOf('.')+1).toUpperCase();
							List<String> fileNameList=new ArrayList<String>();
							fileNameList.add(imageFileName);
							org.json.JSONObject requestJson=apiClient.buildFileRequest(fileNameList, "DEFUALT", "INTERACTIVE",pageIndex);
							listRequestWidget.add(requestJson);
							break;
						}
						
					case EmbeddedVideo:
						EmbeddedVideo video = (EmbeddedVideo) widget;
						String videoName = video.getID();
						totalWidgets +=1;
						if (BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), videoName,pageIndex)){
							readyWidgets += 1;
							break;
						}
						else{
							int dot = videoName.lastIndexOf('.');
							String fileExtension = videoName.substring(dot + 1);
							String fileNameWoExtension = dot < 0 ? videoName : videoName.substring(0, dot);
							List<String> fileNameList=new ArrayList<String>();
							fileNameList.add(videoName);
							org.json.JSONObject requestJson=apiClient.buildFileRequest(fileNameList, "DEFUALT", "INTERACTIVE",pageIndex);
							listRequestWidget.add(requestJson);
							break;		
						}
					case PopupVideoButton:
						PopupVideoButton popvideo = (PopupVideoButton) widget;
						String popvideoName = popvideo.getVideoFileName();
						totalWidgets+=1;
						if (BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), popvideoName,pageIndex)){
							readyWidgets += 1;
							break;
						}						
						else{
							int dot = popvideoName.lastIndexOf('.');
							String fileExtension = popvideoName.substring(dot + 1);
							List<String> fileNameList=new ArrayList<String>();
							fileNameList.add(popvideoName);
							org.json.JSONObject requestJson=apiClient.buildFileRequest(fileNameList, "DEFUALT", "INTERACTIVE",pageIndex);
							listRequestWidget.add(requestJson);
							break;		
						}
					case AudioPlayer:
						AudioPlayer audio = (AudioPlayer) widget;
						String audioName = audio.getAudioFileName();
						totalWidgets +=1;
						if (BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), audioName,pageIndex)){
							readyWidgets += 1;
							break;
						}						
						else{
							String fileExtension=audioName.substring(audioName.lastIndexOf('.')+1).toUpperCase();
							List<String> fileNameList=new ArrayList<String>();
							fileNameList.add(audioName);
							org.json.JSONObject requestJson=apiClient.buildFileRequest(fileNameList, "DEFUALT", "INTERACTIVE",pageIndex);
							listRequestWidget.add(requestJson);
							break;
						}				
					case SlideshowButton:
						SlideshowButton slideShow = (SlideshowButton) widget;
						List<String> imageNameList = slideShow.getImageFileNames();
						List<String> fileNameList=new ArrayList<String>();
						List<String> pngName=new ArrayList<String>();
						// Each slideshow image counts as its own widget: 4 images with 1 present
						// add 4 to totalWidgets and 1 to readyWidgets, and the other 3 names are
						// requested.
						totalWidgets+=imageNameList.size();
						for (String imageName : imageNameList){
							if (BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), imageName,pageIndex)){
								readyWidgets += 1;
								continue;
							}							
							else{
								String fileExtension=imageName.substring(imageName.lastIndexOf('.')+1).toUpperCase();
								
								if(fileExtension.equals("PNG")){
									pngName.add(imageName);
								}else{
									fileNameList.add(imageName);
								}
							}
						}
						if(pngName.size()>0){
							org.json.JSONObject requestPngJson=apiClient.buildFileRequest(pngName, "DEFUALT", "INTERACTIVE",pageIndex);
							listRequestWidget.add(requestPngJson);
						}
						if(fileNameList.size()>0){
							org.json.JSONObject requestJson=apiClient.buildFileRequest(fileNameList, "DEFUALT", "INTERACTIVE",pageIndex);
							listRequestWidget.add(requestJson);
						}
						break;
					case ImageScrollWidget:
						ImageScrollWidget scrollWidget = (ImageScrollWidget) widget;
						List<String> scrollFileNameList=new ArrayList<String>();
						List<String> scrollPngName=new ArrayList<String>();
						List<ImageWidget> imageList=scrollWidget.getListImageWidget();
						for(ImageWidget tmpWidget:imageList){	
							String fileName=tmpWidget.getImageFileName();
							String fileExtension=fileName.substring(fileName.lastIndexOf('.')+1).toLowerCase();
							totalWidgets +=1;
							if (BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), fileName,pageIndex)){
								readyWidgets+=1;
							}else{
								if(fileExtension.equals("PNG")){
									scrollPngName.add(fileName);
								}else{
									scrollFileNameList.add(fileName);
								}
							}
							
							if(scrollPngName.size()>0){
								org.json.JSONObject requestPngJson=apiClient.buildFileRequest(scrollPngName, "DEFUALT", "INTERACTIVE",pageIndex);
								listRequestWidget.add(requestPngJson);
							}
							if(scrollFileNameList.size()>0){
								org.json.JSONObject requestJson=apiClient.buildFileRequest(scrollFileNameList, "DEFUALT", "INTERACTIVE",pageIndex);
								listRequestWidget.add(requestJson);
							}
							collectWidgetRequests(listRequestWidget, rootFolder, pageIndex, tmpWidget.getSubWidget()); 

						}
						collectWidgetRequests(listRequestWidget, rootFolder, pageIndex, scrollWidget.getSubWidget());
						break;		

					case ImageView360:
						ImageView360 view360=(ImageView360)widget;
						List<String >  listName=view360.getListName();	
						List<String> file360Names=new ArrayList<String>();
						List<String> png360Name=new ArrayList<String>();
						// Each frame name of a 360 view counts as one widget, like slideshow
						// images.
						totalWidgets+=listName.size();
						if(listName.size()>0){
							for (String name:listName){
								if (BookFileUtils.hasInteractiveAsset(rootFolder.getParentFile(), name, pageIndex)){
									readyWidgets+=1;
									continue;
								}else{						
									String fileExtension=name.substring(name.lastIndexOf('.')+1).toUpperCase();
									if(fileExtension.equals("PNG")){
										png360Name.add(name);
									}else{
										file360Names.add(name);
									}
								}
							}
							
						}
					
						if(png360Name.size()>0){
							org.json.JSONObject requestPngJson=apiClient.buildFileRequest(png360Name, "DEFUALT", "INTERACTIVE",pageIndex);
							listRequestWidget.add(requestPngJson);
						}
						if(file360Names.size()>0){
							org.json.JSONObject requestJson=apiClient.buildFileRequest(file360Names, "DEFUALT", "INTERACTIVE",pageIndex);
							listRequestWidget.add(requestJson);
						}
					break;
					
				}
				
			}catch(Exception e){
				if(debugMode){
					errorMessage+="source "+pageIndex +" error interactive "+widget.getWidgetType().name();
				}
			}finally{
				if(debugMode && errorMessage!=null)
					new AlertDialog.Builder(context)
							.setTitle("error Plist ")
							.setMessage(errorMessage)
							.create()
							.show();
			}	
		}	
	}
	/**
	 * Looks up the plist entry by source index; with no plist or no entry it sets errorMessage and
	 * returns false. A page with widgets adds one unit to totalPages. If all its assets were
	 * already present, so no bodies were added, it also adds one to completedPages to balance that
	 * unit. Pages without widgets change neither counter.
	 */
	private boolean checkPageWidgets(List<org.json.JSONObject> listRequestWidget, File rootFolder, int pageIndex) {
		PListInfo plistInfo=issueContext.getPlistInfo();
		if (plistInfo==null ) {
			errorMessage= "plist is null";
			return false;
		}
		
		List<WidgetInfo> listWidget;
		try{
			listWidget=plistInfo.getPage(pageIndex).getListWidget();
		}catch(NullPointerException e){
			Toast.makeText(context, " on page "+pageIndex, Toast.LENGTH_SHORT).show();
			errorMessage="error page "+pageIndex;
			return false;
		}
		
		if(listWidget.size()>0){
			totalPages+=1;
			collectWidgetRequests(listRequestWidget, rootFolder, pageIndex, listWidget);	
			if(listRequestWidget.size()<=0){
				completedPages+=1;
			}
		}	
		return true;
	}

	/**
	 * Stops whichever of the queue or the listing request exists and saves the pages loaded so
	 * far; pageListSaved limits this to one write even when both branches run.
	 */
	@Override
	protected void onCancel() {
		if(downloadQueue != null) {
			downloadQueue.stop();
			savePageList();
		}
		if(pageRequest != null) {
			pageRequest.cancel();
			savePageList();
		}
		super.onCancel();
	}	
}

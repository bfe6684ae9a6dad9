/*
 * Downloads magazine issues for the auto-download base class, using the date the issue was added
 * to the library as its publish date. downloadIssue picks a loader by format, EPUB or otherwise
 * PDF, and queues it with the shared DownloadService. One listener handles completion for all
 * downloads. On success it records the issue with DownloadedBookManager and refreshes the app data
 * provider when app state exists; failure and cancellation are ignored.
 */
package melnevex.libv3.utilities;

import android.app.Activity;

import java.util.Date;

import melnevex.lib.BaseContentLoader;
import melnevex.lib.DownloadService;
import melnevex.lib.EpubLoader;
import melnevex.lib.PdfDownloadTask;
import melnevex.lib.api.ServiceManager;
import melnevex.lib.content.ContentItem;
import melnevex.lib.content.FileFormat;
import melnevex.lib.ui.download.DownloadListener;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.ui.content.model.IssueInfo;
import melnevex.lib.v3.storage.MagazineAutoDownloader;
import melnevex.libv3.ui.base.screens.AppStateHolder;

public class IssueOpener extends MagazineAutoDownloader {

	@Override
	protected Date getPublishDate(IssueInfo info) {
		return info.getIssueAddedToLibraryDate();
	}

	@Override
	protected void downloadIssue(IssueInfo info, boolean forAutoDownload) {
		BaseContentLoader loader = null;
		FileFormat format = null;
		if (info.isEpubFormat()) {
			// A service's context opens no reader once the download is in.
			if (context instanceof Activity) {
				loader = new EpubLoader((Activity)context, info, downloadListener);
			} else {
				loader = new EpubLoader(context, info, downloadListener);
			}

			format = FileFormat.Epub;
		} else {
			if (context instanceof Activity) {
				loader = new PdfDownloadTask(ServiceManager.getInstance().getStatus().getUserId(), context, info, downloadListener,true);
			} else {
				loader = new PdfDownloadTask(ServiceManager.getInstance().getStatus().getUserId(), context, info, downloadListener,true);
			}

			format = FileFormat.PDF;
		}
		// The queue entry is keyed by the issue code the loader reports and carries the issue's
		// content type and the chosen format.
		DownloadService.getInstance().enqueue(new ContentItem(loader.getIssue().getIssueCode(), info.getContentType(), loader, format), false);
	}

	private DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onDownloadSuccess(Issue issue, FileFormat format) {
			// The deleting flag is cleared before the issue code is added as downloaded.
			DownloadedBookManager.getInstance2().setDeleting(false);
			DownloadedBookManager.getInstance2().addIssueCode(issue.getIssueCode(), issue.getMagazineIssueType(),true);
			// The app state holder can be absent, so the refresh runs only when it exists.
			if (AppStateHolder.getInstance() != null) {
				AppStateHolder.getInstance().getDataProvider().refresh(true,false);
			}
		}

		@Override
		public void onDownloadFailed() {

		}

		@Override
		public void onDownloadCancelled() {

		}
	};

}

/*
 * Finds magazine issues published after a per-magazine time stored in a preferences file named by
 * the download id, and sorts them newest first. findNewIssues only returns that list. autoDownload
 * hands each issue to the subclass's downloadIssue, starts pending downloads once, and through
 * collectNewIssues moves the stored time past the newest issue seen. Subclasses supply the publish
 * date used for the time checks and the download action.
 */
package melnevex.lib.v3.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melnevex.lib.DownloadService;
import melnevex.lib.PlaybackListener;
import melnevex.lib.ui.content.model.IssueInfo;

public abstract class MagazineAutoDownloader {
    protected Context context;
    protected int downloadId;
	private List<IssueInfo> pendingIssues = new ArrayList();

	/**
	 * Orders by getIssuePublishDate, not by the subclass's getPublishDate; wrapped in reverseOrder
	 * it puts the newest issue first.
	 */
	private Comparator<IssueInfo> dateComparator = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			return compareByPublishDate((IssueInfo) o1, (IssueInfo) o2);
		}
		public int compareByPublishDate(IssueInfo o1, IssueInfo o2) {
			return o1.getIssuePublishDate().compareTo(o2.getIssuePublishDate());
		}
	};

	protected abstract Date getPublishDate(IssueInfo issueInfo);

	protected abstract void downloadIssue(IssueInfo issueInfo, boolean showAlert);

    public List<IssueInfo> findNewIssues(Context context, Map<String, ? extends Map<String, ? extends IssueInfo>> items, int downloadId) {
        this.downloadId = downloadId;

        List<IssueInfo> result = new ArrayList<IssueInfo>();

        // Only magazine codes already stored as keys in this file are checked, so a magazine with
        // no stored time is never scanned.
        SharedPreferences prefs = PlaybackListener.getPreferences(context, downloadId + "");
        Set<String> codeSet = prefs.getAll().keySet();
        for (String code : codeSet) {
            // The file also holds the user's other settings: only keys naming a magazine of the
            // library are read as times.
            Map<String, ? extends IssueInfo> openIssues = items.get(code);
            if (openIssues == null)
                continue;
            long lastTime = prefs.getLong(code, System.currentTimeMillis());
            IssueInfo lastIssue = null;
            for (IssueInfo issue : openIssues.values()) {
                // Strictly later only: with lastTime 10:00:00.000, an issue at 10:00:00.500 gives
                // 500 and is added, while one at exactly 10:00:00.000 gives 0 and is skipped.
                long remaining = getPublishDate(issue).getTime() - lastTime;
                if (remaining > 0) {
                    result.add(issue);
                }
                if (lastIssue == null
                        || null != lastIssue && getPublishDate(issue).after(getPublishDate(lastIssue))) {
                    lastIssue = issue;
                }
            }
        }

        Collections.sort(result, Collections.reverseOrder(dateComparator));

        return result;
    }

	public void autoDownload(Context context, Map<String, ? extends Map<String, ? extends IssueInfo>> items, int downloadId) {
		this.context = context;
		this.downloadId = downloadId;
		// The list is a field, so clearing it keeps issues from an earlier run from being queued
		// again.
		pendingIssues.clear();

		SharedPreferences prefs = PlaybackListener.getPreferences(this.context, downloadId + "");
		Set<String> codeSet = prefs.getAll().keySet();
		for (String code : codeSet) {
			Map<String, ? extends IssueInfo> openIssues = items.get(code);
			Log.d("JDoe.TestAutoDownload", code);
			if (openIssues == null) {
				Log.d("JDoe.TestAutoDownload", code + " = null");
				continue;
			}
			long lastTime = prefs.getLong(code, System.currentTimeMillis());
			collectNewIssues(openIssues, lastTime);
		}
		Collections.sort(pendingIssues, Collections.reverseOrder(dateComparator));

		if(pendingIssues.size() > 0){
			for (IssueInfo issue : pendingIssues) {
				downloadIssue(issue, false);
			}
			// Downloads are queued with showAlert false, then started together once.
			DownloadService.getInstance().startPending();
		}

	}

	private void collectNewIssues(Map<String, ? extends IssueInfo> openIssues, long lastTime) {
		IssueInfo lastIssue = null;
		for (IssueInfo issue : openIssues.values()) {
			long remaining = getPublishDate(issue).getTime() - lastTime;
			if (remaining > 0)
				pendingIssues.add(issue);
			if (lastIssue == null
					|| null != lastIssue && getPublishDate(issue).after(getPublishDate(lastIssue)))
				lastIssue = issue;
		}
		// pendingIssues gathers issues from every code of this run, so this check passes once any
		// earlier code found one, and the stored time is then written for this code too.
		if (pendingIssues.isEmpty())
			return;

		SharedPreferences prefs = PlaybackListener.getPreferences(context, downloadId + "");

		// Remember just past the newest issue so the next run only picks up later ones.
		if (lastIssue != null) {
			// Example: a newest issue at 12:00:00.000 stores 12:00:01.000, which gives that issue
			// a negative remaining time on the next run.
			prefs.edit().putLong(lastIssue.getMagazineCode(), getPublishDate(lastIssue).getTime() + 1000).apply();
		}
	}
}

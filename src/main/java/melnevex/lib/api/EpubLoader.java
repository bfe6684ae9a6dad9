/*
 * Loads an issue's cached EPUB info from the user's EPUB book directory. The cached value is used
 * only when both epInfo.ob and the issue's base/book.ob exist; otherwise createResponse returns
 * null. toResponse wraps the value in an EpubTask for the current API client.
 */
package melnevex.lib.api;

import java.io.File;

import melnevex.lib.BookFileUtils;
import melnevex.lib.content.FileFormat;
import melnevex.lib.data.EpubInfo;
import melnevex.lib.ui.content.model.Issue;
import melnevex.lib.v3.storage.FileStore;

public class EpubLoader extends AbstractRequest<EpubInfo> {
	private Issue issue;
	
	public EpubLoader(Issue issue) {
		this.issue = issue;
	}

	/**
	 * Issues are compared by issue code only.
	 */
	public boolean isSameIssue(Issue issue) {
		if(issue.getIssueCode().equals(this.issue.getIssueCode())) 
			return true;
		return false;
	}
	
	@Override
	protected ValueHolder<EpubInfo> createResponse() {
		File dir = FileStore.getBookDirectory(FileFormat.Epub, issue.getIssueCode(), ServiceManager.getInstance().getStatus().getUserId());
		File fileJson = new File(dir, "epInfo.ob");
		if(fileJson.exists()) {
			File fileBase = new File(BookFileUtils.getIssueFile(issue),"base/book.ob");
			if(!fileBase.exists())
				return null;
			byte[] bytes = BookFileUtils.readFile(fileJson, false);
			if (bytes == null)
				return null;
			// Decoded with the platform default charset.
			String data = new String(bytes);
			EpubInfo info = new EpubInfo(data);

			return new ValueHolder<EpubInfo>(info);
		} else
			return null;
	}

	@Override
	public CallbackRequest<EpubInfo> toResponse(ValueHolder<EpubInfo> value) {
		return new EpubTask(value, issue, ServiceManager.getInstance().getApiClient());
	}

}

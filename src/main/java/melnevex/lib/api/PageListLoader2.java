/*
 * Loads an issue's page list from its encrypted pagelist.ob cache, then gives a PageListLoader for
 * fetching the list from the server. createResponse reads, decrypts and parses the file; a missing
 * file, a read failure or a parse error gives an empty list. toResponse builds the loader once and
 * reuses it until release cancels and clears it.
 */
package melnevex.lib.api;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.BookFileUtils;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.data.PageInfo;

public class PageListLoader2 extends AbstractRequest<List<PageInfo>> {
	public PlistStore issue;
	
	public PageListLoader2(PlistStore issue) {
		this.issue = issue;
	}
	@Override
	protected ValueHolder<List<PageInfo>> createResponse() {

		List<PageInfo> list = new ArrayList<PageInfo>();
		// A null issue gives an empty list without touching the file system.
		if (issue == null)
			return new ValueHolder<List<PageInfo>>(list);
		File filepath = null;
		// Types 0 and 2 read from the user's magazine folder; every other type reads from the
		// books folder.
		if(issue.getType() == 0 || issue.getType() == 2)
			filepath = new File(StorageConfig.getAppDir(), ServiceManager.getInstance().getStatus().getUserId() + "/magazine/" + issue.getIssue().getIssueCode() + "/pagelist.ob");
		else
			filepath = new File(StorageConfig.getAppDir(), ServiceManager.getInstance().getStatus().getUserId() + "/books/" + issue.getIssue().getIssueCode() + "/pagelist.ob");

		if (filepath.exists()) {
			try {
				FileInputStream inputStream = new FileInputStream(filepath);
				byte[] bytes = BookFileUtils.readAllBytes(inputStream);
				if (bytes == null) {
					System.out.println(" cannot read cache");
					return new ValueHolder<List<PageInfo>>(list);
				}
				inputStream.close();

				bytes = BookFileUtils.decrypt(bytes, true);
				String json = new String(bytes, "UTF-8");

				// Each item is converted by PageInfoParser through its list converter; a failure
				// leaves list empty.
				list = (List<PageInfo>) new PageInfoParser().listConverter().parse(json);
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (JsonConvertException e) {
				Log.e("JsonConvertException", "convert json error");
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else {
			list = new ArrayList<PageInfo>();
		}

		ValueHolder<List<PageInfo>> result = new ValueHolder<List<PageInfo>>(list);
		return result;
	}
	
	private PageListLoader pageTask;
	@Override
	public CallbackRequest<List<PageInfo>> toResponse(ValueHolder<List<PageInfo>> value) {
		ApiClient api = ServiceManager.getInstance().getApiClient();
		if(pageTask != null) {
			return pageTask;
		}
		// With no issue and no loader yet, pageTask is still null here, so null is returned.
		if(issue == null ) {
			return pageTask;
		}
		pageTask = new PageListLoader(value, issue, api);
		pageTask.configure("Libraries", "PAGE", 0, 0);
		return pageTask;
	}
	
	/**
	 * Clearing pageTask makes the next toResponse build a fresh loader.
	 */
	public void release() {
		if(pageTask != null) {
			pageTask.cancel();
			pageTask = null;
		}
			
	}
}

/*
 * Same page-list cache handling as PageListLoader2, but it reads samplepagelist.ob from the user's
 * books folder whatever the issue type, and configures its server loader as "Sample". It keeps its
 * own pageTask field, separate from the parent's, so the parent's toResponse and release never see
 * this loader.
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

public class SamplePageListLoader extends PageListLoader2 {

    public SamplePageListLoader(PlistStore issue) {
        super(issue);
    }

    @Override
    protected ValueHolder<List<PageInfo>> createResponse() {
        // Dereferences issue directly, so a null issue throws here, unlike the parent.
        File filepath = new File(StorageConfig.getAppDir(), ServiceManager.getInstance().getStatus().getUserId() + "/books/" + issue.getIssue().getIssueCode() + "/samplepagelist.ob");
        List<PageInfo> list = new ArrayList<PageInfo>();
        if (filepath.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(filepath);
                byte[] bytes = BookFileUtils.readAllBytes(inputStream);
                inputStream.close();

                bytes = BookFileUtils.decrypt(bytes, true);
                String json = new String(bytes, "UTF-8");

                // Any read, decrypt or parse failure leaves list empty.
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
        pageTask = new PageListLoader(value, issue, api);
        pageTask.configure("Sample", "PAGE", 0, 0);
        return pageTask;
    }

    /**
     * Cancels the held loader but keeps the reference, so later toResponse calls return this same
     * instance.
     */
    @Override
    public void release() {
        if(pageTask != null) {
            pageTask.cancel();
        }

    }
}

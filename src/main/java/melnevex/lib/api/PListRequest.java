/*
 * Fetches and parses an issue's plist in two chained asynchronous requests and ends with one
 * PListInfo result. onStart asks the API client for the issue's PLIST/XML asset files, then
 * downloads the first file's primary URL with a CoverDownloader. The downloaded bytes are saved to
 * the store and parsed, and a parsed plist becomes the store's PListInfo. Failure branches post an
 * unsuccessful result. If this request is no longer requesting when the download returns, nothing
 * is posted.
 */
package melnevex.lib.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.FileInfo;
import melnevex.lib.data.PListInfo;

import org.xml.sax.SAXException;

public class PListRequest extends AsyncRequest<PListInfo> {

    private PlistStore store;

    public PListRequest(PlistStore store) {
        this.store = store;
    }

    @Override
    protected void onStart() {
        List<String> docVersions = new ArrayList<String>();
        // A single document version, "0", is requested.
        docVersions.add("0");
        ApiClient api = ServiceManager.getInstance().getApiClient();
        List<org.json.JSONObject> fileParams;
        fileParams = new ArrayList<org.json.JSONObject>();
        fileParams.add(api.buildFileRequest(docVersions, "PLIST", "XML", 0));
        // Both nested requests are started with this request's context. Their listeners run on the
        // thread that started them, which is the thread that called start2 here.
        AsyncRequest<List<FileInfo>> assetFileRequest = ServiceManager.getInstance().getApiClient().getAssetFiles(store.getIssue().getIssueCode(), fileParams);

        assetFileRequest.setListener(new ResultCallback<List<FileInfo>>() {
            @Override
            public void onResult(RequestResult<List<FileInfo>> result) {
                if (result.isSuccess()) {


                    List<FileInfo> fileInfoList = result.getValue();
                    // An empty file list counts as a connection error and takes the else branch
                    // below.
                    final int mCoverCount = fileInfoList.size();
                    if (mCoverCount > 0) {
                        // Only the first listed file is downloaded. With three files, indexes 1
                        // and 2 are ignored.
                        final FileInfo fileInfo = fileInfoList.get(0);
                        CoverDownloader downloader = new CoverDownloader(fileInfo.getPrimaryUrl(), false);
                        downloader.setListener(new ResultCallback<byte[]>() {
                            @Override
                            public void onResult(RequestResult<byte[]> result) {
                                if (result != null) {
                                    byte[] bytes = result.getValue();
                                    if (bytes != null) {
                                        // Decodes the bytes with the platform default charset.
                                        String xmlString = new String(bytes);
                                        // The raw bytes are saved before parsing, so they are
                                        // stored even when parsing later fails.
                                        store.savePlist(result.getValue());

                                        final PListInfo plistInfo = parsePList(xmlString);

                                        // If the request was cancelled during the download, the
                                        // parsed plist is neither stored nor posted.
                                        if (isRequesting()) {
                                            if (plistInfo == null) {
                                                String appName = "book";
                                                // Chooses the wording of the error message: type 0
                                                // or 2 reads "magazine", and any other type, for
                                                // example 1, reads "book".
                                                if (store.getType() == 0 || store.getType() == 2) {
                                                    appName = "magazine";
                                                }
                                                postResult(new RequestResult<PListInfo>(
                                                        plistInfo,
                                                        "This " + appName + " have a problem please contact support, error code : 503",
                                                        false
                                                ));

                                            } else {
                                                // The store is updated only when parsing succeeded,
                                                // and before the result is posted, so listeners see
                                                // the new PListInfo.
                                                store.setPlistInfo(plistInfo);
                                                postResult(new RequestResult<PListInfo>(
                                                        plistInfo,
                                                        "",
                                                        true
                                                ));
                                            }


                                        }
                                    } else {
                                        // The download reported a result but carried no bytes.
                                        postResult(new RequestResult<PListInfo>(
                                                null,
                                                "Error in connection. Please try again later.",
                                                false
                                        ));
                                    }
                                } else {
                                    postResult(new RequestResult<PListInfo>(
                                            null,
                                            "Error in connection. Please try again later.",
                                            false
                                    ));
                                }
                            }
                        });

                        // An empty item callback is attached, so nothing is done per item.
                        downloader.setItemCallback(new ItemCallback() {
                            @Override
                            public void onResult(CoverDownloader downloader) {

                            }
                        });
                        downloader.start2(context);
                    } else {
                        postResult(new RequestResult<PListInfo>(
                                null,
                                "Error in connection. Please try again later.",
                                false
                        ));
                    }
                } else {
                    postResult(new RequestResult<PListInfo>(
                            null,
                            "Error in connection. Please try again later.",
                            false
                    ));
                }
            }
        });
        assetFileRequest.start2(context);
    }


    /**
     * Returns null when parsing throws an IOException or SAXException, or when no plist was
     * produced. The caller treats null as an error.
     */
    private PListInfo parsePList(String xmlString) {

        com.longevitysoft.android.xml.plist.PListXMLParser parser = new com.longevitysoft.android.xml.plist.PListXMLParser();
        parser.initParser();
        com.longevitysoft.android.xml.plist.PListXMLHandler handler = new com.longevitysoft.android.xml.plist.PListXMLHandler();
        parser.setHandler(handler);
        boolean parsedOK = true;
        try {
            parser.parse(xmlString);

        } catch (IOException e) {
            e.printStackTrace();
            parsedOK = false;
        } catch (SAXException e) {
            e.printStackTrace();
            parsedOK = false;
        }
        if (parsedOK) {
            com.longevitysoft.android.xml.plist.domain.PList plist = handler.getPlist();
            if (plist == null)
                return null;

            // The root element is cast to Dict, so a plist whose root has another type throws
            // ClassCastException here instead of returning null.
            com.longevitysoft.android.xml.plist.domain.Dict dict = (com.longevitysoft.android.xml.plist.domain.Dict) plist.getRootElement();

            return new PListInfo(dict);
        } else
            return null;
    }

    /**
     * Nested requests are not stopped by a cancel. A result they later post is dropped by
     * deliverResult because the state is Cancelled.
     */
    @Override
    protected void onCancel() {

    }
}

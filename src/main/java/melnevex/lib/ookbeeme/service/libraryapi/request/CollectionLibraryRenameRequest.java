/*
 * Posts a batch of collection renames and returns the server's ValueBooleanCore reply. The
 * constructor keeps the caller's token and the list of UserMatchingLibraryInfo entries. When the
 * request runs, loadDataFromNetwork turns each entry into a flat string map and posts all of them
 * together under a single "items" key.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

import org.json.JSONArray;
import org.springframework.util.LinkedMultiValueMap;

public class CollectionLibraryRenameRequest extends TokenSpiceRequest<ValueBooleanCore> {

    /**
     * Kept by reference and read only when the request runs, so edits made to the list before then
     * are sent; a null list throws during conversion.
     */
    private List<UserMatchingLibraryInfo> listInfo;
    public CollectionLibraryRenameRequest(String url, String cacheKey, String authorzieToken, List<UserMatchingLibraryInfo> listInfo) {
        super(url, ValueBooleanCore.class, cacheKey);
        this.listInfo = listInfo;
        setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        stringObjectHashMap.put("items", convertToArrayHashmap(listInfo));
        return getCustomHeaderRest().postForObject(getUrl(), stringObjectHashMap, ValueBooleanCore.class);
    }

    /**
     * Keeps the list order and maps entries one to one, so an empty list posts an empty items
     * list. For example, an entry with old shelf name A and shelf name B becomes
     * {oldCollectionName: A, newCollectionName: B, syncTimeStamp: its time stamp}. Null getter
     * results go in as null values, with no default.
     */
    private ArrayList<HashMap<String, String>> convertToArrayHashmap(List<UserMatchingLibraryInfo> listInfo) {

        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        new LinkedMultiValueMap<>();
        for (UserMatchingLibraryInfo object : listInfo) {
            HashMap<String, String> map = new HashMap<>();
            map.put("oldCollectionName", object.getOldShelfName());
            map.put("newCollectionName", object.getShelfName());
            map.put("syncTimeStamp", object.getTimeStamp());
            arrayList.add(map);
        }
        return arrayList;
    }
}

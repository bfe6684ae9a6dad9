/*
 * Posts collection membership changes and returns the resulting CollectionLibraryCore. Each
 * UserMatchingLibraryInfo is flattened into a string map holding the collection name, key, item
 * type, time stamp and action. The maps are posted together under "items" when the request runs,
 * so the list is read then and not at construction.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.ookbeeme.service.TokenSpiceRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.CollectionLibraryCore;
import melnevex.lib.v3.data.adapter.mylibrary.UserMatchingLibraryInfo;

import org.json.JSONArray;
import org.springframework.util.LinkedMultiValueMap;

public class CollectionLibrarySyncRequest extends TokenSpiceRequest<CollectionLibraryCore> {

    private List<UserMatchingLibraryInfo> listInfo;
    public CollectionLibrarySyncRequest(String url, String cacheKey, String authorzieToken, List<UserMatchingLibraryInfo> listInfo) {
        super(url, CollectionLibraryCore.class, cacheKey);
        this.listInfo = listInfo;
        setAuthorzieToken(authorzieToken);
        setTokenVersion(2);
    }

    @Override
    public CollectionLibraryCore loadDataFromNetwork() throws Exception {
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();
        JSONArray jsonArray = new JSONArray();
        stringObjectHashMap.put("items", convertToArrayHashmap(listInfo));
        return getCustomHeaderRest().postForObject(getUrl(), stringObjectHashMap, CollectionLibraryCore.class);
    }

    private ArrayList<HashMap<String, String>> convertToArrayHashmap(List<UserMatchingLibraryInfo> listInfo) {

        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        new LinkedMultiValueMap<>();
        // Entry order and count are kept, and an empty list posts an empty items list.
        for (UserMatchingLibraryInfo object : listInfo) {
            HashMap<String, String> map = new HashMap<>();
            map.put("collectionName", object.getShelfName());
            // A null issue code or item type is sent as the literal "Default" rather than null.
            // For example, an entry with no issue code and item type "x" yields key "Default" and
            // itemType "x".
            if (object.getIssueCode() == null) {
                map.put("key", "Default");
            }
            else {
                map.put("key", object.getIssueCode());
            }
            if (object.getItemType() == null) {
                map.put("itemType", "Default");
            }
            else {
                map.put("itemType", object.getItemType());
            }
            map.put("syncTimeStamp", object.getTimeStamp());
            // The status is read with no null check, so every entry must carry a status. Its value
            // is converted with String.valueOf, so a numeric value 2 is sent as "2".
            map.put("action", String.valueOf(object.getStatus().getValue()));
            arrayList.add(map);
        }
        return arrayList;
    }
}

/*
 * Holds library items read from the items JSON array and indexes them into a two-level map: the
 * outer key is a group and the inner key is each item's code. makeGroupMagazine groups by
 * upper-cased getMagazineCode (the author for books), while makeGroup uses each code as its own
 * group. Both add into the same map without clearing it, so repeated or mixed calls merge entries,
 * and a later item with the same code replaces an earlier one in its group.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListLibraryIssue implements Serializable {

    private static final long serialVersionUID = -7280492967165301073L;

    @JsonProperty("items")
    private List<LibraryIssueInfo> defaultList = new ArrayList<>();

    private Map<String, Map<String, LibraryIssueInfo>> _map = new HashMap<>();

    private List<LibraryIssueInfo> mFillterList = new ArrayList<>();

    public List<LibraryIssueInfo> getList() {
        return defaultList;
    }

    public void setList(List<LibraryIssueInfo> defaultList) {
        this.defaultList = defaultList;
    }

    public void makeGroupMagazine(){
        Log.d("checkLib" , "start make group");
        for(LibraryIssueInfo object : defaultList){
            if(object == null){
                Log.d("checkLib" , "info == null");
                continue;
            }
            if(object.getMagazineCode() == null){
                Log.d("checkLib" , "MagazineCode null");
                continue;
            }
            if(object.getCode() == null || object.getCode().isEmpty()){
                Log.d("checkLib" , "MagazineCode null");
                continue;
            }
            // Upper-casing merges codes that differ only in case, e.g. "abc" and "ABC" both land
            // in group "ABC".
            String category = object.getMagazineCode().toUpperCase();
            Map<String, LibraryIssueInfo> info = _map.get(category);
            if(info == null){
                info = new HashMap<String, LibraryIssueInfo>();
                _map.put(category, info);
            }
            info.put(object.getCode(), object);
        }
        Log.d("checkLib" , "finish make group magazine");
    }

    public void makeGroup(){
        for(LibraryIssueInfo object : defaultList){
            String code = object.getCode();
            if(code == null || code.isEmpty()) {
                Log.d("checkLib" , "BookCode null");
                continue;
            }
            Map<String, LibraryIssueInfo> book = _map.get(code);
            if(book == null ){
                book = new HashMap<String, LibraryIssueInfo>();
                _map.put(code, book);
            }
            // The outer and inner keys are the same code, so each group holds one entry, e.g. "B1"
            // gives {"B1": {"B1": item}}.
            book.put(object.getCode(), object);
        }
    }

    public Map<String, Map<String, LibraryIssueInfo>> getGroupMap(){
        return _map;
    }

    /**
     * Copies the list and the outer map into new containers, but the items and inner maps are
     * shared, so changing an inner map shows up in both objects.
     */
    public ListLibraryIssue cloneObject() {
        ListLibraryIssue clonedObject = new ListLibraryIssue();
        clonedObject.getList().addAll(defaultList);
        clonedObject.getGroupMap().putAll(_map);
        return clonedObject;
    }
}

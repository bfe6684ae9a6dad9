/*
 * Parsed widget section holding a title, an image URL, type fields and a "widgets" array of
 * WidgetInfoServiceV4 entries. Callers read the entries either as a copied list or converted one
 * by one into WidgetInfo objects through each entry's toWidgetInfo. Jackson skips JSON keys that
 * have no matching field.
 */
package melnevex.libv3.servicev4.shop.widget.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.shop.WidgetInfo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetInfoListServiceV4 {

    @SerializedName("title")
    private String title;

    @SerializedName("imageUrl")
    private String imageUrl;

    @SerializedName("type")
    private int type;

    @SerializedName("typeName")
    private String typeName;

    @SerializedName("widgets")
    private List<WidgetInfoServiceV4> widgetInfoServiceV4List = new ArrayList<>();

    /**
     * Stores the caller's list itself, not a copy. Passing null makes later getList calls throw
     * NullPointerException from the ArrayList copy constructor.
     */
    public void setList(List<WidgetInfoServiceV4> widgetInfoServiceV4ArrayList) {
        this.widgetInfoServiceV4List = widgetInfoServiceV4ArrayList;
    }

    public List<WidgetInfoServiceV4> getList() {
        return new ArrayList<>(widgetInfoServiceV4List);
    }

    /**
     * Converts the entries in list order, so three entries give three WidgetInfo objects in the
     * same order, and an empty section gives an empty list.
     */
    public List <WidgetInfo> getWidgetInfoList(){
        List <WidgetInfo> widgetInfoLists = new ArrayList<>();
        for (WidgetInfoServiceV4 w : getList()){
            widgetInfoLists.add(w.toWidgetInfo());
        }
        return new ArrayList<>(widgetInfoLists);
    }

    public WidgetInfo toWidgetInfo(){
        return new WidgetInfo();
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

/*
 * Gson-bound list of explore widgets with three conversions: into a MagazineGroupInfoNew titled
 * "Explore", into a plain list of ExploreItems, or into WidgetInfo entries. Each conversion walks
 * the widgets in order and calls getWidgets on every step, so widgets must be non-null.
 */
package melnevex.libv3.service.skilllane.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.service.shop.WidgetInfo;

public class ListSkillLaneExplore{

    @SerializedName("widgets")
    private List<SkillLaneExplore> widgets;

    public List<SkillLaneExplore> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<SkillLaneExplore> widgets) {
        this.widgets = widgets;
    }

    /**
     * The returned group is not marked as SkillLane, so its getListMagazine returns the empty
     * default list; the explore items are read back through getList.
     */
    public MagazineGroupInfoNew toMagazineGroupInfo(){
        MagazineGroupInfoNew mgin = new MagazineGroupInfoNew();
        List<ExploreItems> exploreItemsList = new ArrayList<ExploreItems>();
        for(int i=0; i<getWidgets().size(); i++){
            exploreItemsList.add(getWidgets().get(i).toExploreItem());
        }
        mgin.setList(exploreItemsList);
        mgin.setDisplayText("Explore");
        return mgin;
    }

    public List<ExploreItems> getList(){
        List<ExploreItems> exploreItemsList = new ArrayList<ExploreItems>();
        for(int i=0; i<getWidgets().size(); i++){
            exploreItemsList.add(getWidgets().get(i).toExploreItem());
        }
        return exploreItemsList;
    }

    public List<WidgetInfo> getWidgetInfoList(){
        List<WidgetInfo> list = new ArrayList<WidgetInfo>();
        for(int i=0; i<getWidgets().size(); i++){
            list.add(getWidgets().get(i).toWidgetItem());
        }
        return list;
    }
}

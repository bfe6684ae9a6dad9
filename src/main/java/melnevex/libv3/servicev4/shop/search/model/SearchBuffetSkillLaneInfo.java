package melnevex.libv3.servicev4.shop.search.model;

import java.util.List;

import org.b.a.a.i_2;
import org.b.a.a.m_2;

@i_2(ignoreUnknown = true)
public class SearchBuffetSkillLaneInfo {

    /**
     * total is 0 and widgets is null when their keys are absent.
     */
    @m_2("total")
    private int total;
    @m_2("widgets")
    private List<SearchBuffetSkillLaneItemInfo> widgets;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<SearchBuffetSkillLaneItemInfo> getWidgets() {
        return widgets;
    }

    public void setWidgets(List<SearchBuffetSkillLaneItemInfo> widgets) {
        this.widgets = widgets;
    }

}

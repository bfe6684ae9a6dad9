/*
 * Jackson model for a search result page: a total count plus the list of item entries. Unknown
 * keys are ignored, and setters allow building it by hand.
 */
package melnevex.libv3.servicev4.shop.search.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchBuffetSkillLaneInfo {

    /**
     * Missing keys leave total at 0 and widgets null.
     */
    @JsonProperty("total")
    private int total;
    @JsonProperty("widgets")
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

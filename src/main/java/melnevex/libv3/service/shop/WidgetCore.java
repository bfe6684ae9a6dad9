/*
 * Jackson unwraps the "GetWidgetInfoResult" object into one WidgetInfo, which getInfo returns. It
 * is null when the object is absent.
 */
package melnevex.libv3.service.shop;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetCore {

    @JsonProperty("GetWidgetInfoResult")
    private WidgetInfo _info;

    public WidgetInfo getInfo(){
        return _info;
    }

}

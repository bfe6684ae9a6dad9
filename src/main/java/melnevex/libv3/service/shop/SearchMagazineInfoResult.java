/*
 * Jackson reads the response's "SearchMagazineInfoResult" array into SearchInfo objects and
 * ignores unknown properties; getResult returns that list.
 */
package melnevex.libv3.service.shop;

import java.util.List;

import melnevex.library.BaseRequestResult;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchMagazineInfoResult  extends BaseRequestResult<List<SearchInfo>> {
    @JsonProperty("SearchMagazineInfoResult")
    private List<SearchInfo> _result;

    @Override
    public List<SearchInfo> getResult() {
        // The field has no initializer, so this is null when the response lacks the property.
        return _result;
    }
}

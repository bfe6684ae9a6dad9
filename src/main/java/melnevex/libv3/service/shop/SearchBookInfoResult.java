/*
 * Wraps the list of SearchInfo items that Jackson reads from the JSON key "SearchBookInfoResult",
 * ignoring unknown fields.
 */
package melnevex.libv3.service.shop;

import java.util.List;

import melnevex.library.BaseResult;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchBookInfoResult extends BaseResult<List<SearchInfo>> {

    @JsonProperty(value = "SearchBookInfoResult")
    private List<SearchInfo> _result;

    @Override
    public List<SearchInfo> getResult() {
        return _result;
    }
}

/*
 * Holds a search request's start offset, page length and keyword, which Jackson maps to the
 * lowercase JSON names "start", "length" and "keyword". Callers can only set these values, through
 * the setters, because the class has no getters.
 */
package melnevex.libv3.service.shop;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchParamsInfo  implements Serializable {
    private static final long serialVersionUID = -7996787623235588079L;
    @JsonProperty("start")
    private int _start;

    @JsonProperty("length")
    private int _length;

    @JsonProperty("keyword")
    private String _keyword;


    public void setStart(int start) {
        this._start = start;
    }

    public void setLength(int length) {
        this._length = length;
    }

    public void setKeyword(String keyword) {
        this._keyword = keyword;
    }

}

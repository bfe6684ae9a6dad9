/*
 * Holds one key and value pair, which Gson reads from the JSON keys "Key" and "Value"; Jackson is
 * told to ignore unknown properties.
 */
package melnevex.libv3.service.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OptionalParams implements Serializable {

    private static final long serialVersionUID = -7612243411484376550L;
    @SerializedName("Key")
    private String _key;
    @SerializedName("Value")
    private Object _value;

    public OptionalParams() {
    }

    public OptionalParams(String key, Object value) {
        this._key = key;
        this._value = value;
    }

    public String getKey() {
        return _key;
    }

    /**
     * Casts the stored value to String, so a non-string value such as a number throws
     * ClassCastException, and a null value returns null.
     */
    public String getValue() {
        return (String) _value;
    }
}

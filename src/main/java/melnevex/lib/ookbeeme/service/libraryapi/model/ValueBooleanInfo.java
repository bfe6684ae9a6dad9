/*
 * Wraps a single boolean under the key value. Gson maps it through SerializedName, or the
 * JSONObject constructor reads it, where a missing value gives false.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ValueBooleanInfo
{
    @SerializedName("value") private boolean value;

    public ValueBooleanInfo() {
    }

    public ValueBooleanInfo(JSONObject obj) {
        value = obj.optBoolean("value");
    }

    public boolean getValue()
    {
        return value;
    }

    public void setValue(boolean value)
    {
        this.value = value;
    }
}

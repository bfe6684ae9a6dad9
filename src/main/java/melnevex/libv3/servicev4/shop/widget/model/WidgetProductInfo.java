/*
 * Product reference nested under a widget's "product" key, holding kind, id and magazine code
 * strings. These are filled from JSON by reflection and exposed through getters only, so a key
 * missing from the payload makes its getter return null.
 */
package melnevex.libv3.servicev4.shop.widget.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WidgetProductInfo implements Serializable {

    @SerializedName("kind")
    private String kind;

    @SerializedName("id")
    private String id;

    @SerializedName("magazineCode")
    private String magazineCode;

    public String getKind() {
        return kind;
    }

    public String getId() {
        return id;
    }

    public String getMagazineCode() {
        return magazineCode;
    }
}

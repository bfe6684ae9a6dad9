/*
 * Read-only holder for one entry of a widget's "otherPaymentMethods" array. Gson or Jackson fills
 * its two string fields from JSON by reflection, and callers read them through getters only.
 */
package melnevex.libv3.servicev4.shop.widget.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OtherPaymentMethodInfo implements Serializable {

    @SerializedName("methodCode")
    private String methodCode;

    @SerializedName("productId")
    private String productId;

    public String getProductId() {
        return productId;
    }

    public String getMethodCode() {
        return methodCode;
    }
}

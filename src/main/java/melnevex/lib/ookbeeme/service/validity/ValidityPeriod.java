/*
 * Jackson binding for a validity period with text value, unit text and numeric value, defaulting
 * to "0", "day" and 0 when keys are missing.
 */
package melnevex.lib.ookbeeme.service.validity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValidityPeriod {
    @JsonProperty("valueText")
    private String valueText = "0";
    @JsonProperty("valueUnitText")
    private String valueUnitText = "day";
    @JsonProperty("value")
    private int value = 0;
}

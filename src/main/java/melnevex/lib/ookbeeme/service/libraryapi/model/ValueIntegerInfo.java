/*
 * Wraps a single int that Jackson 1.x reads from the key value. With no setter or constructor,
 * Jackson fills the annotated field directly, and the value is 0 when the key is absent.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ValueIntegerInfo
{
    @JsonProperty("value") private int value;

    public int getValue()
    {
        return value;
    }
}

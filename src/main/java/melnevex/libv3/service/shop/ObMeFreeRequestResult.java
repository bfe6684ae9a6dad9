package melnevex.libv3.service.shop;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the free-content status requests. The screens only need to know that it arrived; no
 * field of it is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObMeFreeRequestResult {
}

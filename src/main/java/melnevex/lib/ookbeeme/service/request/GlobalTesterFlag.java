/*
 * Jackson-mapped flag read from the JSON field "isGlobalTester"; it stays false when that field is
 * absent.
 */
package melnevex.lib.ookbeeme.service.request;

import org.codehaus.jackson.annotate.JsonProperty;

@org.codehaus.jackson.annotate.JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalTesterFlag {

    @JsonProperty("isGlobalTester")
    private boolean globalTester;

    public boolean isGlobalTester() {
        return globalTester;
    }
}

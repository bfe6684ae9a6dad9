/*
 * Mutable holder for a product's title and code, both null until set.
 * MultiEventTracker.trackAppLaunch takes a list of these.
 */
package melnevex.lib.analytics;

public class ProductInfo {
    private String title;
    private String code;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

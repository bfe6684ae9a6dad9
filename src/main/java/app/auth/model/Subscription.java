/*
 * A subscription plan read from a JSON object whose keys start with capital letters; only its name
 * is exposed.
 */
package app.auth.model;

public class Subscription {

    private String description;
    private int magazineCount;
    private int newspaperCount;
    private int bookCount;
    private int magazineLimitSize;
    private int newspaperLimitSize;
    private int bookLimitSize;

    private String subscribeDate;
    private String expireDate;

    private String subscriptionName;
    private boolean isAutoRenew;

    public String getSubscriptionName() {
        return subscriptionName;
    }

    /**
     * Fields are read in order with the throwing getters, and the first missing or mistyped key
     * stops parsing without any error. For example, if "SubscribeDate" is missing, the name and
     * description are set, while the remaining fields stay null, 0 or false.
     */
    public Subscription(org.json.JSONObject o) {
        try {
            subscriptionName = o.getString("SubscriptionName");
            description = o.getString("Description");
            subscribeDate = o.getString("SubscribeDate");
            expireDate = o.getString("ExpireDate");
            magazineCount = o.getInt("MagazineCount");
            magazineLimitSize = o.getInt("MagazineLimitSize");
            bookCount = o.getInt("BookCount");
            bookLimitSize = o.getInt("BookLimitSize");
            newspaperCount = o.getInt("NewspaperCount");
            newspaperLimitSize = o.getInt("NewspaperLimitSize");
            isAutoRenew = o.getBoolean("IsAutoRenew");
        } catch (org.json.JSONException ignored) {
        }
    }
}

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
     * Keys are read in this order. The first missing or mistyped key throws and is swallowed, so
     * that field and every later one keep their defaults (null, 0, false).
     */
    public Subscription(org.d.c_2 o) {
        try {
            subscriptionName = o.h("SubscriptionName");
            description = o.h("Description");
            subscribeDate = o.h("SubscribeDate");
            expireDate = o.h("ExpireDate");
            magazineCount = o.d("MagazineCount");
            magazineLimitSize = o.d("MagazineLimitSize");
            bookCount = o.d("BookCount");
            bookLimitSize = o.d("BookLimitSize");
            newspaperCount = o.d("NewspaperCount");
            newspaperLimitSize = o.d("NewspaperLimitSize");
            isAutoRenew = o.b("IsAutoRenew");
        } catch (org.d.b_2 ignored) {
        }
    }
}

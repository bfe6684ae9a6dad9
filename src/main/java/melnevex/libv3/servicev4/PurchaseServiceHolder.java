/*
 * Lazily creates one shared holder on the first getInstance call and hands out its single
 * PurchaseRequestFactory, so callers reuse one factory.
 */
package melnevex.libv3.servicev4;

import melnevex.libv3.servicev4.purchase.PurchaseRequestFactory;

public class PurchaseServiceHolder {
    private static PurchaseServiceHolder instance;
    private PurchaseRequestFactory factory = new PurchaseRequestFactory();

    public static PurchaseServiceHolder getInstance() {
        if (instance == null) {
            instance = new PurchaseServiceHolder();
        }

        return instance;
    }

    public PurchaseRequestFactory getFactory() {
        return this.factory;
    }

}

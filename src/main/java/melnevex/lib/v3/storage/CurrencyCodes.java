/*
 * Lists the supported currency codes; each constant's trailing comment gives its ordinal.
 */
package melnevex.lib.v3.storage;

public class CurrencyCodes {
    public static enum Currency {
        USD,   // 0
        THB,   // 1
        RM,    // 2
        EUR,   // 3
        YEN;   // 4

    }
}

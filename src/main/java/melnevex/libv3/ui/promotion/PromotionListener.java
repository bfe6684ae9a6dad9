/*
 * Declares no methods; an implementation carries only its type.
 */
package melnevex.libv3.ui.promotion;

public interface PromotionListener {
}

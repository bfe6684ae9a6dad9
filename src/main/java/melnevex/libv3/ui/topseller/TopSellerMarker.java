/*
 * An empty interface with no methods, so it can only serve as a type tag.
 */
package melnevex.libv3.ui.topseller;

public interface TopSellerMarker {
}

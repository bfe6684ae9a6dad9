/*
 * Empty class; ServiceRegistry creates and holds one instance.
 */
package melnevex.libv3.servicev4.cache;

public class CacheHolder {
}

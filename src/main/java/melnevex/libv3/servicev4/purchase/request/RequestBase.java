/*
 * Empty class; ServiceRegistry holds one instance in a field.
 */
package melnevex.libv3.servicev4.purchase.request;

public class RequestBase {
}

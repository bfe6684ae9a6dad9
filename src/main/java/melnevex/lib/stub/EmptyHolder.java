/*
 * Declares an empty public class with no fields or methods.
 */
package melnevex.lib.stub;

public class EmptyHolder {

}

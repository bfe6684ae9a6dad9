/*
 * Holds one value, possibly null, fixed at construction and with no setter.
 */
package melnevex.lib.api;

public class ValueHolder<E> {
	
	private E value;
	
	public E getValue() {
		return value;
	}

	public ValueHolder(E value) {
		this.value = value;
	}
}

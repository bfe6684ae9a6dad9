/*
 * request() returns whatever the subclass's createResponse() builds; subclasses supply only that
 * method.
 */
package melnevex.lib.api;

public abstract class AbstractRequest<T> {

	public ValueHolder<T> request() {
		return createResponse();
	}

	public CallbackRequest<T> toResponse(ValueHolder<T> holder) {
		return null;
	}

	protected abstract ValueHolder<T> createResponse();
}

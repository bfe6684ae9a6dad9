/*
 * Holds a request's outcome, which is a value, a message and a success flag set once in the
 * constructor.
 */
package melnevex.lib.api;

public class RequestResult<E> {

    private boolean success;
    private String message;
    private E value;

    public RequestResult(E value, String message, boolean success) {
        this.value = value;
        this.message = message;
        this.success = success;
    }

    public static <E> RequestResult<E> ofSuccess(E value, String message) {
        return new RequestResult<E>(value, message, true);
    }

    /**
     * An error result always carries a null value.
     */
    public static <E> RequestResult<E> ofError(String message) {
        return new RequestResult<E>(null, message, false);
    }

    public E getValue() {
        return value;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

}

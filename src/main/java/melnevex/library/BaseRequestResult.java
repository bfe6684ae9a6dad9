/*
 * Subclasses only expose their parsed payload; no parsing happens in this base.
 */
package melnevex.library;

/**
 * A service reply read from JSON; each subclass names the key its result sits under.
 */
public abstract class BaseRequestResult<T> {

    public abstract T getResult();
}

/*
 * Receives the single result an AsyncRequest delivers.
 */
package melnevex.lib.api;

public interface ResultCallback<E> {
    void onResult(RequestResult<E> result);
}

package melnevex.library;

/**
 * The same reply base as BaseRequestResult, under the name the newer results use.
 */
public abstract class BaseResult<T> extends BaseRequestResult<T> {
}

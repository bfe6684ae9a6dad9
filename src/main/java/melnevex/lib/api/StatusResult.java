/*
 * A RequestResult over Object that also stores an integer status code, set after construction.
 */
package melnevex.lib.api;

public class StatusResult extends RequestResult<Object> {

    private int statusCode;

    public StatusResult(Object value, String error, boolean hasMore) {
        super(value, error, hasMore);
    }


    public void setStatusCode(int code) {
        this.statusCode = code;
    }

}

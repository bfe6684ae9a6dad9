/*
 * Abstract token-carrying request base that adds one helper, which reports whether OkHttp response
 * headers declare gzip encoding.
 */
package melnevex.lib.ookbeeme.service;

public abstract class BaseGzipRequest<Result> extends TokenSpiceRequest<Result> {

    public BaseGzipRequest(String url, Class<Result> clazz, String token) {
        super(url, clazz, token);
    }

    protected boolean isResponseGzip(com.squareup.okhttp.Headers response) {
        String content_encoding = response.get("Content-Encoding");
        // A missing header means an uncompressed body, and the match is exact and case-sensitive,
        // so "GZIP" returns false.
        if(content_encoding == null) return false;
        return content_encoding.equals("gzip");
    }

}

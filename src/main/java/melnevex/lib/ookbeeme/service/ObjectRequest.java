/*
 * Fetches a URL with a GET through the Spring RestTemplate and returns the body as a plain Object,
 * with retries turned off so that a failed load is reported once.
 */
package melnevex.lib.ookbeeme.service;

public class ObjectRequest extends com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Object> {

    private String url;

    public ObjectRequest(String url) {
        super(Object.class);
        this.url = url;

        // no retries
        setRetryPolicy(new com.octo.android.robospice.retry.RetryPolicy() {
            @Override
            public int getRetryCount() {
                return 0;
            }

            @Override
            public void retry(com.octo.android.robospice.persistence.exception.SpiceException exception) {
            }

            @Override
            public long getDelayBeforeRetry() {
                return 0;
            }
        });
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return getRestTemplate().getForObject(url, Object.class);
    }
}

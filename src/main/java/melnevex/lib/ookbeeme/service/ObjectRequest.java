package melnevex.lib.ookbeeme.service;

public class ObjectRequest extends com.octo.android.robospice.f.c.a_2<Object> {

    private String url;

    /**
     * The policy below returns zero from both numeric methods and ignores the failure callback.
     * Together these keep a failed request from being attempted again.
     */
    public ObjectRequest(String url) {
        super(Object.class);
        this.url = url;

        // no retries
        setRetryPolicy(new com.octo.android.robospice.g.b_2() {
            @Override
            public int a() {
                return 0;
            }

            @Override
            public void a(com.octo.android.robospice.d.a.e_2 exception) {
            }

            @Override
            public long b() {
                return 0;
            }
        });
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return getRestTemplate().a(url, Object.class);
    }
}

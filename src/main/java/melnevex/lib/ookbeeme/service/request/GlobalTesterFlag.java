package melnevex.lib.ookbeeme.service.request;

import org.b.a.a.m_2;

@org.b.a.a.i_2(ignoreUnknown = true)
public class GlobalTesterFlag {

    /**
     * Read from "isGlobalTester". Left false when the key is absent.
     */
    @m_2("isGlobalTester")
    private boolean globalTester;

    public boolean isGlobalTester() {
        return globalTester;
    }
}

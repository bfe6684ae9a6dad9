/*
 * Signs in, takes the session's access token, and calls the extend endpoint directly twice for the
 * same loan, recording each answer's status through one listener. The first answer must name a
 * date 28 days away, the original fourteen plus fourteen more, and the second must be unsuccessful
 * with the refusal message. API errors and failures throw from the listener instead of being
 * recorded.
 */
package melnevex.library;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import app.auth.SessionManager;
import app.auth.model.ResultRequest;
import app.auth.model.Status;
import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.net.TkAccountManager;
import melnevex.lib.response.ApiError;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The loan dates the loan screens rest on: a loan is extended once, by its loan time, through the
 * app's own extend call (the one the audio player makes, with the session's token); a second
 * extend is refused and leaves the date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class LoanRulesTest {

    @Test
    public void aLoanIsExtendedOnceOnly() throws Exception {
        AppRun.signIn(AppRun.launch(), "ann.reader@example.com", "harbor-1001");
        String token = SessionManager.getInstance().getSession().getToken().getAccessToken();
        // Filled only by onSuccess; its size tells each waitFor how many answers have arrived.
        List<Status> answers = new ArrayList<>();
        ResultListener<ResultRequest> listener = new ResultListener<ResultRequest>() {
            @Override
            public void onSuccess(ResultRequest result) {
                answers.add(result.getData());
            }

            @Override
            public void onNotModified(ResultRequest result) {
            }

            @Override
            public void onApiError(ApiError error) {
                throw new AssertionError(error.getErrorMessage());
            }

            @Override
            public void onFailure(String message) {
                throw new AssertionError(message);
            }
        };

        // Ann's fourteen-day loan of Paper Boats (stubs/data/users.json) runs fourteen days more.
        TkAccountManager.Companion.getInstance().getService().extendBorrow(token, "B1004", listener);
        AppRun.waitFor("the extension", () -> answers.size() == 1);
        // LocalDate.toString gives the yyyy-MM-dd form the message is expected to use: today plus
        // 28 days.
        assertEquals("Extended until " + LocalDate.now().plusDays(28), answers.get(0).getMessage());

        TkAccountManager.Companion.getInstance().getService().extendBorrow(token, "B1004", listener);
        AppRun.waitFor("the refusal", () -> answers.size() == 2);
        // A refusal still arrives through onSuccess, carrying an unsuccessful status, so it is
        // checked here and not in onApiError.
        assertEquals(false, answers.get(1).isSuccess());
        assertEquals("This loan was extended already.", answers.get(1).getMessage());
    }
}

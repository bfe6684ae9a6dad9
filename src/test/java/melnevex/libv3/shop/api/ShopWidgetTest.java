/*
 * Calls the shop service's widget endpoint directly through ServiceHub and checks the parsed
 * WidgetInfo trees for a feature widget, a top-seller list and an unknown id. fetch turns the
 * listener-based call into a blocking one: whichever callback fires stores its argument in an
 * AtomicReference, and the test polls until something is stored. titles flattens one level of
 * sub-widgets into their titles.
 */
package melnevex.libv3.shop.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import melnevex.AppRun;
import melnevex.LocalServerApp;
import melnevex.lib.callback.ResultListener;
import melnevex.lib.response.ApiError;
import melnevex.libv3.api.ServiceHub;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.service.shop.WidgetRequestResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The shop's widget call, as the app's screens make it, answered by the local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ShopWidgetTest {

    @Test
    public void widgetsAreParsedAndAnUnknownIdHasNoResult() throws Exception {
        WidgetRequestResult feature = fetch("0.feature_book");
        // The feature widget nests two levels deep: its first sub-widget is a titled group, and
        // that group's own sub-widgets are the items.
        WidgetInfo highlights = feature.getResult().getSubListSubwidgets().get(0);
        assertEquals("Highlights", highlights.getTitle());
        assertEquals(List.of("The Quiet Harbor", "Starlight Engines"), titles(highlights));

        // Paid books by sales, best first.
        WidgetRequestResult top = fetch("0.topseller_book_paid");
        assertEquals(List.of("The Quiet Harbor", "Ledger of Small Things", "Midnight Accounts", "Paper Boats"),
                titles(top.getResult()));

        // The screens check for a missing result and show "Fetch data error.".
        assertNull(fetch("0.no_such_widget").getResult());
    }

    /**
     * Reads only the direct sub-widgets; deeper levels are not flattened.
     */
    private static List<String> titles(WidgetInfo widget) {
        List<String> titles = new ArrayList<>();
        for (WidgetInfo item : widget.getSubListSubwidgets()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static WidgetRequestResult fetch(String id) throws Exception {
        // Typed as Object because onFailure stores a String and onApiError stores an ApiError,
        // alongside the result types.
        AtomicReference<Object> answer = new AtomicReference<>();
        ServiceHub.Companion.getInstance().getObServiceAPI().getWidget(id, new ResultListener<WidgetRequestResult>() {
            @Override
            public void onSuccess(WidgetRequestResult result) {
                answer.set(result);
            }

            @Override
            public void onNotModified(WidgetRequestResult result) {
                answer.set(result);
            }

            @Override
            public void onFailure(String message) {
                answer.set(message);
            }

            @Override
            public void onApiError(ApiError error) {
                answer.set(error);
            }
        });
        AppRun.waitFor("the answer for " + id, () -> answer.get() != null);
        // The cast assumes success or not-modified. A stored message or ApiError makes it throw
        // ClassCastException, which fails the test and shows which kind of answer arrived.
        return (WidgetRequestResult) answer.get();
    }
}

/*
 * Test helpers that run the app as a user would under Robolectric. launch clears the static
 * singletons that a new process would start without, then follows the launcher to the main screen,
 * which the other helpers take as their starting point. signIn chains openSignIn and submitSignIn:
 * it goes through the sign-in page over real HTTP, then feeds the redirect back to the WebView's
 * client. The wait helpers step the main looper, or in waitForTicking the Robolectric clock, until
 * a condition holds, with real sleeps in between so request threads can answer. texts, tree and
 * find walk a view tree for assertions and printing.
 */
package melnevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evravan.oauth.ui.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.auth.SessionManager;
import app.auth.model.Profile;
import melnevex.lib.app.StorageConfig;
import melnevex.lib.v3.config.LibraryManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.user.AuthorInfo;
import melnevex.library.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.TabItem;
import melnevex.libv3.ui.base.dialog.CartDialogFragment;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app from its launcher as a user would, under Robolectric. */
public final class AppRun {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private AppRun() {
    }

    /**
     * Starts the manifest's launcher activity and follows it to the main screen. As in a new
     * process, the app starts as a guest (the session holder is a static, which Robolectric keeps
     * from test to test).
     */
    public static FragmentTabs launch() throws Exception {
        // Nulls the sign-in SessionManager's private static instance field by reflection, so no
        // user of an earlier test is left in it.
        Field session = SessionManager.class.getDeclaredField("instance");
        session.setAccessible(true);
        session.set(null, null);
        // The store's session holder, a separate class of the same simple name, gets a guest
        // session in place of whatever user an earlier test left.
        melnevex.lib.ookbeeme.service.SessionManager.getInstance().login(new UserSession("Guest", false), new AuthorInfo(), false);
        // No store session restore of the runs before is under way: SessionLoader starts one per
        // process, and the store requests wait for it.
        StorageConfig.sessionRestoring = false;
        // No carrier passkey (melnevex.lib.api.PurchaseFlow keeps it for 20 minutes), an empty cart.
        ReflectionHelpers.setStaticField(melnevex.lib.api.PurchaseFlow.class, "token", null);
        // Both of the cart's item lists and then the cart store are emptied, so a test starts with
        // nothing to pay for.
        CartDialogFragment.CartStore.getItems().clear();
        CartDialogFragment.CartStore.getPayItems().clear();
        CartDialogFragment.CartStore.clear();
        // The purchase log a new process opens is the one in its own data folder.
        ReflectionHelpers.setStaticField(melnevex.libv3.cache.PurchaseLogCache.class, "instance", null);
        // No shared request manager (LibraryManager's) of the runs before: bound to an earlier
        // application's request service, its thread dies on a request sent once that is gone.
        LibraryManager.ApiSession api = LibraryManager.getDefault().getApiSession();
        // Only a started request service is told to stop; nulling spiceHolder afterwards leaves
        // the session without the manager of an earlier application.
        if (api.getRequestService().isStarted()) {
            api.getRequestService().shouldStop();
        }
        ReflectionHelpers.setField(api, "spiceHolder", null);
        // Nor an audio player of the runs before, which may still be playing, and its audio
        // database is the one in its own data folder.
        ReflectionHelpers.setStaticField(melnevex.lib.v3.audio.player.AudioPlayerManager.class, "instance", null);
        ReflectionHelpers.setStaticField(melnevex.lib.v3.audio.player.ExoAudioPlayer.class, "instance", null);
        ReflectionHelpers.setStaticField(melnevex.lib.v3.audio.model.ObAudioDatabaseManager.class, "instance", null);
        // A new process's image loader runs: the loan lists pause it when they leave the front.
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().resume();
        }
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent is read from the manifest through the package manager, so whichever
        // activity is declared as launcher is the one started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The main screens of the runs before are gone with their process: a new event bus, so
        // they no longer hear the sign-in's tokens.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // setup runs the splash through create, start and resume; one second of idling lets its
        // posted work run, and the next activity it starts must be FragmentTabs or the test fails.
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FragmentTabs.class.getName(), next.getComponent().getClassName());
        // The main screen is built from the intent the splash sent, so that intent's extras reach
        // it.
        return (FragmentTabs) Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** What a test runs while the app's HTTP calls are recorded. */
    public interface Body {
        void run() throws Exception;
    }

    /** Runs the body while the app's HTTP calls (okhttp's log lines, "--> POST url" and "<-- 200 ...") go into calls. */
    public static void recordingHttpCalls(List<String> calls, Body body) throws Exception {
        // The handler only collects message texts; flush and close have nothing to release.
        java.util.logging.Handler log = new java.util.logging.Handler() {
            @Override public void publish(java.util.logging.LogRecord record) {
                calls.add(record.getMessage());
            }
            @Override public void flush() {
            }
            @Override public void close() {
            }
        };
        java.util.logging.Logger okhttp = java.util.logging.Logger.getLogger("okhttp3.OkHttpClient");
        // The finally removes the handler even when the body throws, so later tests do not keep
        // adding to a list they no longer own.
        okhttp.addHandler(log);
        try {
            body.run();
        } finally {
            okhttp.removeHandler(log);
        }
    }

    /** Runs the main looper, letting the request threads answer, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked only after each idle. 200 rounds give it 20 s of looper time
        // and at least 5 s of real sleep before the test fails.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            // Idling runs only main-thread work; this real sleep is what lets background request
            // threads make progress.
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Opens the drawer and taps its row of the item code (NavigationDrawer's ids, e.g. 99006 Logout). */
    public static void tapDrawerRow(FragmentTabs main, int itemId) {
        ((DrawerLayout) main.findViewById(R.id.main_drawer)).openDrawer(GravityCompat.START, false);
        ListView drawer = main.findViewById(R.id.main_drawer_list);
        // Idling lets the drawer list lay out its rows before they are read.
        ShadowLooper.idleMainLooper();
        // Rows are matched by the adapter item's id, not by text, so header rows and other items
        // that are not TabItem are skipped.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object row = drawer.getAdapter().getItem(i);
            if (row instanceof TabItem && ((TabItem) row).getId() == itemId) {
                // performItemClick takes the row's child view, whose index is the adapter position
                // minus the first visible position; for example, position 5 with the first visible
                // at 2 is child 3.
                drawer.performItemClick(drawer.getChildAt(i - drawer.getFirstVisiblePosition()), i, i);
                // The drawer acts on a tap 350 ms later; the screen left may hold ticking rows.
                long until = SystemClock.uptimeMillis() + 400;
                try {
                    waitForTicking("the drawer's tap", () -> SystemClock.uptimeMillis() >= until);
                } catch (InterruptedException e) {
                    // Rethrown unchecked, so callers need not declare InterruptedException.
                    throw new AssertionError(e);
                }
                return;
            }
        }
        fail("no drawer row " + itemId);
    }

    /**
     * Signs in as a user does: from the main screen, the drawer's Account row asks a guest to log
     * in and opens the TK Park sign-in screen, where the user signs in with the name or e-mail and
     * password of stubs/data/users.json. Returns once the app's session holds the user's profile and the store session the user.
     */
    public static void signIn(FragmentTabs main, String user, String password) throws Exception {
        LoginActivity login = openSignIn(main);
        String redirect = submitSignIn(login, user, password);
        assertNotNull("the sign-in page refused " + user, redirect);
        WebView web = login.findViewById(R.id.oauth_web_view);
        // The redirect goes to the WebView's client, as a real WebView would hand it on; that is
        // where the app picks up the sign-in result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        // Waits until both session holders show a user. The sign-in one must hold the given name
        // as e-mail or username, the store one must be logged in, and both must hold the same
        // access token, which shows the store session came from this sign-in.
        waitFor("the session of " + user, () -> {
            Profile profile = SessionManager.getInstance().getSession().getProfile();
            return SessionManager.getInstance().isLoggedIn()
                    && (user.equals(profile.getEmail()) || user.equals(profile.getUsername()))
                    && melnevex.lib.ookbeeme.service.SessionManager.getInstance().isLoggedIn()
                    && SessionManager.getInstance().getSession().getToken().getAccessToken().equals(
                    melnevex.lib.ookbeeme.service.SessionManager.getInstance().getSession().getUser().getToken().getAccessToken());
        });
    }

    /** Taps the drawer's Account row as a guest and returns the sign-in screen it opens. */
    public static LoginActivity openSignIn(FragmentTabs main) {
        tapDrawerRow(main, 99044);
        // As a guest, the tap must start LoginActivity. Robolectric only records started
        // activities, so the recorded intent is used to build it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("no sign-in screen opened", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /**
     * Plays the browser, which Robolectric lacks, for the sign-in screen's WebView: fetches the
     * page it loaded and posts its form with the user's name and password. Returns the URL the
     * server redirects to (which the WebView would hand its WebViewClient), or null when the page
     * is shown again, with the reason.
     */
    public static String submitSignIn(LoginActivity login, String user, String password) throws Exception {
        WebView web = login.findViewById(R.id.oauth_web_view);
        // The WebView must already have loaded a page; its last URL is fetched again here over
        // plain HTTP.
        URI page = URI.create(shadowOf(web).getLastLoadedUrl());
        String html = read((HttpURLConnection) page.toURL().openConnection());
        // Takes the first form's action, matched only when written in double quotes; a relative
        // action is resolved against the page further down.
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(html);
        assertTrue("no form on " + page, form.find());
        Map<String, String> fields = new LinkedHashMap<>();
        // A hidden input is found only if written as type, name, value in that order with double
        // quotes. Entities are unescaped with &amp; last, so "&amp;lt;" becomes "&lt;" and not
        // "<".
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
        while (hidden.find()) {
            fields.put(hidden.group(1), hidden.group(2).replace("&quot;", "\"").replace("&lt;", "<")
                    .replace("&gt;", ">").replace("&amp;", "&"));
        }
        // The user's fields come after the hidden ones and overwrite a hidden field of the same
        // name; LinkedHashMap keeps the page's order in the body.
        fields.put("username", user);
        fields.put("password", password);
        fields.put("action", "signin");
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            // Puts "&" only before the second and later pairs. Keys and values are form-encoded in
            // UTF-8, so a space becomes "+".
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(page.toURL(), form.group(1)).openConnection();
        // Redirects are not followed, so the Location header can be returned rather than fetched.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any 3xx counts as accepted. A relative Location is resolved against the page URL to give
        // an absolute one.
        if (post.getResponseCode() / 100 == 3) {
            return new URL(page.toURL(), post.getHeaderField("Location")).toString();
        }
        // Any other status, such as 200 with the form shown again, means refused.
        return null;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // Responses of 400 and above carry their body in the error stream, where getInputStream
        // would throw instead. The body is decoded as UTF-8 whatever charset the server declares.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * waitFor for screens whose views re-post a runnable with no delay (the audio rows' sample
     * tickers), which keep an idling looper busy for ever: runs the main looper's messages one at a
     * time while the clock moves on in small steps.
     */
    public static void waitForTicking(String what, BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 400; i++) {
            // Moves the Robolectric clock 50 ms without running anything, so 400 rounds cover 20 s
            // of app time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            // the messages due now; a ticker that re-posts itself waits for the next step
            int due = 0;
            MessageQueue queue = Looper.getMainLooper().getQueue();
            // Walks the queue's private linked list under the queue's own lock. Messages are kept
            // sorted by when, so the walk stops at the first one still in the future.
            synchronized (queue) {
                long now = SystemClock.uptimeMillis();
                for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null && m.getWhen() <= now;
                        m = ReflectionHelpers.getField(m, "next")) {
                    due++;
                }
            }
            // Runs only the counted messages. A ticker run here re-posts with a when of now, which
            // lands after the counted ones, so it waits for the next round rather than looping for
            // ever.
            for (int task = 0; task < due; task++) {
                looper.runOneTask();
            }
            if (condition.getAsBoolean()) {
                return;
            }
            // A real sleep, so request threads can answer between rounds.
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped with all its children, even children that are
        // themselves marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Every TextView subclass counts, buttons and edit fields included; an empty text is
            // added as an empty string.
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The view tree as indented text: class, id name, text, and hidden views marked. */
    public static String tree(View view) {
        StringBuilder out = new StringBuilder();
        tree(view, "", out);
        return out.toString();
    }

    private static void tree(View view, String indent, StringBuilder out) {
        out.append(indent).append(view.getClass().getSimpleName());
        // Views without an id have -1, so only positive ids are looked up. An id with no resource
        // entry throws and is printed as a number instead.
        if (view.getId() > 0) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            out.append(" '").append(((TextView) view).getText()).append('\'');
        }
        // Unlike texts, hidden views are still listed, together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            out.append(" (hidden)");
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), indent + "  ", out);
            }
        }
    }

    /** The first view of the class under v (v itself included), depth first. */
    public static <T extends View> T find(View v, Class<T> type) {
        // Searches depth first in pre-order: a matching parent wins over its children, and earlier
        // children win over later ones. Returns null when nothing matches.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.belmenia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmenia.account.LoginScreen;
import com.belmenia.base.BaseScreen;
import com.belmenia.common.CustomProgressDialog;
import com.belmenia.common.LoginSession;
import com.belmenia.common.MyApplication;
import com.belmenia.service.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app runs under Robolectric against the stand-ins of stubs/, which
 * are reset to their seed before each test. The seeded driver 1 logs in with PHONE and PASSWORD.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String PHONE = "5550100001", PASSWORD = "secret1";

    @Before
    public void resetStandIns() throws Exception {
        // The session singleton outlives a test's application; the next one starts without it.
        LoginSession.loginSession = null;
        MyApplication.activityPaused();
        // The broadcast manager outlives it too: its receivers, the screens of earlier tests, would
        // take this test's pushes.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        standIn("POST", "/standin/reset");
        // The push host's part: a device with Play services has a token before the login.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
    }

    /**
     * Calls a stand-in's control or API path on the back end; returns the body, or null on 404.
     */
    static String standIn(String method, String path, String... form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://orders.example" + path).openConnection();
        connection.setRequestMethod(method);
        if (form.length > 0) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(String.join("&", form).getBytes("UTF-8"));
            }
        }
        if (connection.getResponseCode() == 404) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        }
    }

    /**
     * Makes the back end fail that action: "drop" closes the connection unanswered, other text is
     * sent as the reply, "" ends the failure.
     */
    static void failing(String action, String reply) throws Exception {
        standIn("POST", "/standin/fail", "action=" + action, "reply=" + URLEncoder.encode(reply, "UTF-8"));
    }

    /**
     * Whether a progress dialog (the app's CustomProgressDialog or OrdersPage's own) is up.
     */
    static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
            if (dialog.isShowing() && (dialog instanceof CustomProgressDialog || content.getChildAt(0) instanceof ProgressBar)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main looper, its clock keeping pace, until the condition holds: replies of Volley
     * and AsyncTask land there.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void waitForToast(final String text) throws Exception {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The next activity the screen started, skipping the permission request.
     */
    static Intent nextStarted(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(), () -> {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null) {
                next[0] = intent;
            }
            return next[0] != null;
        });
        return next[0];
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Logs in through the login form, as the driver does; returns the login screen, which has
     * started BaseScreen.
     */
    static LoginScreen login(String phone, String password) throws Exception {
        LoginScreen loginScreen = Robolectric.setupActivity(LoginScreen.class);
        ((EditText) loginScreen.findViewById(R.id.phoneNumberEditText)).setText(phone);
        ((EditText) loginScreen.findViewById(R.id.passwordEditText)).setText(password);
        loginScreen.findViewById(R.id.LoginButton).performClick();
        return loginScreen;
    }

    /**
     * Logs the seeded driver in and opens the home screen the login started.
     */
    static BaseScreen home() throws Exception {
        return start(BaseScreen.class, nextStarted(login(PHONE, PASSWORD)));
    }

    /**
     * Waits until the list shows that many rows; 0 waits for an emptied list.
     */
    static ListView rows(final ListView list, final int count) throws Exception {
        waitFor(count + " rows", () -> list.getAdapter() == null ? count == 0 : list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * The list view's rows match its adapter's: one whose adapter changed unannounced throws at
     * its next layout or scroll.
     */
    static void assertAnnounced(ListView list) {
        if (list.getAdapter() != null) {
            org.junit.Assert.assertEquals(list.getAdapter().getCount(), list.getCount());
        }
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void goOffline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
    }
}

/*
 * Exercises login and sign-up through the real forms. An accepted login saves the driver in
 * LoginSession, starts LocationTrack and opens BaseScreen. Refusals and empty fields end in a
 * toast and leave no session. Without a stored push token, an enabled GPS provider or a network,
 * the login ends in an alert instead. Sign-up creates a driver who can then log in, or shows the
 * server's refusal.
 */
package com.belmenia;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.belmenia.account.LoginScreen;
import com.belmenia.account.SignUpScreen;
import com.belmenia.base.BaseScreen;
import com.belmenia.common.LoginSession;
import com.belmenia.service.LocationTrack;
import com.belmenia.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void goodPasswordSavesTheDriverStartsTrackingAndOpensHome() throws Exception {
        LoginScreen loginScreen = login(PHONE, PASSWORD);

        // The started intent is read first; the login screen finishes once it has opened home.
        assertEquals(BaseScreen.class.getName(), nextStarted(loginScreen).getComponent().getClassName());
        assertTrue(loginScreen.isFinishing());
        // LocationTrack is started along with the login.
        assertEquals(LocationTrack.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        LoginSession session = new LoginSession(loginScreen);
        assertTrue(session.isLoggedin());
        // The seeded driver has id "1" and status "Available".
        assertEquals("1", session.getuserid());
        assertEquals("Sam Carter", session.getDriverName());
        assertEquals(PHONE, session.getDriverNumber());
        assertEquals("Available", session.getDriverStaus());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreNotSent() throws Exception {
        final LoginScreen loginScreen = login(PHONE, "wrong");
        // The server's refusal message is toasted.
        waitForToast("Invalid phone number or password");
        assertFalse(new LoginSession(loginScreen).isLoggedin());

        // A password of one space counts as empty and is caught before any request, so the toast
        // is there without waiting.
        LoginScreen empty = login(PHONE, " ");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        ((EditText) empty.findViewById(R.id.phoneNumberEditText)).setText("");
        // With both fields now empty the phone message wins, so the phone number is checked first.
        empty.findViewById(R.id.LoginButton).performClick();
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noLoginIsSentWithoutAPushTokenLocationOrConnection() throws Exception {
        // commit rather than apply, so the token is gone before the login runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().clear().commit();
        notLoggedIn("Google Play services are needed for new-order alerts.");

        // Restoring the token leaves location as the missing condition.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        notLoggedIn("Turn on location to deliver orders. Open the location settings?");

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS back on, only the missing network remains.
        goOffline();
        notLoggedIn("No internet connection");
    }

    /**
     * Lets a login run for a second of real time, then requires the given alert, no started screen
     * and no session.
     */
    private static void notLoggedIn(String alert) throws Exception {
        LoginScreen loginScreen = login(PHONE, PASSWORD);
        // Idles the main looper for a full second so that any reply would have arrived.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(alert, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Intents without a component, such as the permission request, may be started; any screen
        // start fails the test.
        for (Intent next; (next = shadowOf(loginScreen).getNextStartedActivity()) != null; ) {
            assertEquals(null, next.getComponent());
        }
        assertFalse(new LoginSession(loginScreen).isLoggedin());
    }

    @Test
    public void signUpCreatesADriverThatCanLogIn() throws Exception {
        LoginScreen loginScreen = Robolectric.setupActivity(LoginScreen.class);
        loginScreen.findViewById(R.id.signUpTextView).performClick();
        Intent signUp = nextStarted(loginScreen);
        assertEquals(SignUpScreen.class.getName(), signUp.getComponent().getClassName());

        final SignUpScreen signUpScreen = start(SignUpScreen.class, signUp);
        ((EditText) signUpScreen.findViewById(R.id.nameEditText)).setText("Nora Quinn");
        ((EditText) signUpScreen.findViewById(R.id.phoneNumberEditText)).setText("5550100009");
        // Without a password the form toasts at once and sends nothing.
        signUpScreen.findViewById(R.id.signUpButton).performClick();
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());

        ((EditText) signUpScreen.findViewById(R.id.passwordEditText)).setText("secret9");
        signUpScreen.findViewById(R.id.signUpButton).performClick();
        // A successful sign-up finishes the screen.
        waitFor("the sign-up", () -> signUpScreen.isFinishing());

        // Logging in with the new number and password reaches BaseScreen.
        assertEquals(BaseScreen.class.getName(), nextStarted(login("5550100009", "secret9")).getComponent().getClassName());
    }

    @Test
    public void signUpWithATakenNumberShowsTheServersMessage() throws Exception {
        final SignUpScreen signUpScreen = Robolectric.setupActivity(SignUpScreen.class);
        ((EditText) signUpScreen.findViewById(R.id.nameEditText)).setText("Nora Quinn");
        ((EditText) signUpScreen.findViewById(R.id.phoneNumberEditText)).setText(PHONE);
        ((EditText) signUpScreen.findViewById(R.id.passwordEditText)).setText("secret9");
        signUpScreen.findViewById(R.id.signUpButton).performClick();
        // PHONE belongs to the seeded driver, so the server refuses it and the screen stays open.
        waitForToast("Mobile number already registered");
        assertFalse(signUpScreen.isFinishing());
    }
}

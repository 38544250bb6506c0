/*
 * Checks the app's start-up paths under Robolectric, using the helpers inherited from AppTest. The
 * launcher intent must open the login form with its fields visible and the bundled font installed
 * as the serif face. A driver who has logged in skips the form on a later launch: the form
 * finishes itself, forwards to BaseScreen and starts LocationTrack, until logout. A screen opened
 * offline shows the no-connection alert and leaves its list without an adapter.
 */
package com.belmenia;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.widget.ListView;

import com.belmenia.account.LoginScreen;
import com.belmenia.account.NewInvoiceScreen;
import com.belmenia.base.BaseScreen;
import com.belmenia.service.LocationTrack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensTheLoginFormInTheAppFont() {
        // The intent comes from the package manager, as a home screen would get it, so this fails
        // if the manifest's launcher entry is moved to another activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginScreen.class.getName(), launch.getComponent().getClassName());

        LoginScreen loginScreen = start(LoginScreen.class, launch);
        assertTrue(loginScreen.findViewById(R.id.phoneNumberEditText).isShown());
        assertTrue(loginScreen.findViewById(R.id.passwordEditText).isShown());
        assertTrue(loginScreen.findViewById(R.id.LoginButton).isShown());
        assertTrue(loginScreen.findViewById(R.id.signUpTextView).isShown());
        // MyApplication put the bundled font in place of the serif face.
        assertEquals(Typeface.createFromAsset(loginScreen.getAssets(), "fonts/Lato-Regular.ttf"), Typeface.SERIF);
    }

    @Test
    public void aDriverStillLoggedInGoesStraightHomeUntilLoggedOut() throws Exception {
        nextStarted(login(PHONE, PASSWORD));
        // Clearing the services started by the first login means the LocationTrack start checked
        // below can only come from the second launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // A fresh LoginScreen stands for relaunching the app while the earlier login is still
        // saved.
        LoginScreen again = Robolectric.setupActivity(LoginScreen.class);
        Intent home = nextStarted(again);
        assertEquals(BaseScreen.class.getName(), home.getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals(LocationTrack.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        BaseScreen baseScreen = start(BaseScreen.class, home);
        baseScreen.logout();
        // After logout a new LoginScreen no longer finishes itself, which shows the saved login
        // was cleared.
        assertEquals(LoginScreen.class.getName(), nextStarted(baseScreen).getComponent().getClassName());
        assertFalse(Robolectric.setupActivity(LoginScreen.class).isFinishing());
    }

    @Test
    public void withoutConnectionAScreenAlertsInsteadOfAsking() {
        goOffline();
        NewInvoiceScreen invoiceScreen = Robolectric.setupActivity(NewInvoiceScreen.class);

        // This is the latest dialog shown in this test, so the alert comes from creating the
        // invoice screen.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(invoiceScreen.getString(R.string.NoInternetConnection), shadowOf(alert).getMessage().toString());
        // With no adapter on the list, the screen did not go on to fill it after raising the
        // alert.
        assertNull(((ListView) invoiceScreen.findViewById(R.id.invoiceList)).getAdapter());
    }
}

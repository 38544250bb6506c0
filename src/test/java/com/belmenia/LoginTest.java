package com.belmenia;

import android.content.Intent;
import android.widget.EditText;

import com.belmenia.account.LoginScreen;
import com.belmenia.account.SignUpScreen;
import com.belmenia.base.BaseScreen;
import com.belmenia.common.LoginSession;
import com.belmenia.service.LocationTrack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void goodPasswordSavesTheDriverStartsTrackingAndOpensHome() throws Exception {
        LoginScreen loginScreen = login(PHONE, PASSWORD);

        assertEquals(BaseScreen.class.getName(), nextStarted(loginScreen).getComponent().getClassName());
        assertTrue(loginScreen.isFinishing());
        assertEquals(LocationTrack.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        LoginSession session = new LoginSession(loginScreen);
        assertTrue(session.isLoggedin());
        assertEquals("1", session.getuserid());
        assertEquals("Sam Carter", session.getDriverName());
        assertEquals(PHONE, session.getDriverNumber());
        assertEquals("Available", session.getDriverStaus());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreNotSent() throws Exception {
        final LoginScreen loginScreen = login(PHONE, "wrong");
        waitForToast("Invalid phone number or password");
        assertFalse(new LoginSession(loginScreen).isLoggedin());

        LoginScreen empty = login(PHONE, " ");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        ((EditText) empty.findViewById(R.id.phoneNumberEditText)).setText("");
        empty.findViewById(R.id.LoginButton).performClick();
        assertEquals("Please enter your mobile number", ShadowToast.getTextOfLatestToast());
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
        signUpScreen.findViewById(R.id.signUpButton).performClick();
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());

        ((EditText) signUpScreen.findViewById(R.id.passwordEditText)).setText("secret9");
        signUpScreen.findViewById(R.id.signUpButton).performClick();
        waitFor("the sign-up", () -> signUpScreen.isFinishing());

        assertEquals(BaseScreen.class.getName(), nextStarted(login("5550100009", "secret9")).getComponent().getClassName());
    }

    @Test
    public void signUpWithATakenNumberShowsTheServersMessage() throws Exception {
        final SignUpScreen signUpScreen = Robolectric.setupActivity(SignUpScreen.class);
        ((EditText) signUpScreen.findViewById(R.id.nameEditText)).setText("Nora Quinn");
        ((EditText) signUpScreen.findViewById(R.id.phoneNumberEditText)).setText(PHONE);
        ((EditText) signUpScreen.findViewById(R.id.passwordEditText)).setText("secret9");
        signUpScreen.findViewById(R.id.signUpButton).performClick();
        waitForToast("Mobile number already registered");
        assertFalse(signUpScreen.isFinishing());
    }
}

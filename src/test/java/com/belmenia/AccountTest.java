/*
 * Drives the driver's account screens as a user would, against the back end that AppTest resets to
 * its seed data before each test. Each test logs the seeded driver in, opens a tab or screen, and
 * checks what the replies put on screen: earnings totals, profile and photo, invoices with their
 * orders, and logout. Replies arrive asynchronously, so checks wait through waitFor. failing makes
 * a chosen back-end action fail to cover the error paths.
 */
package com.belmenia;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmenia.account.InvoiceDetailsScreen;
import com.belmenia.account.InvoiceScreen;
import com.belmenia.account.LoginScreen;
import com.belmenia.account.NewInvoiceScreen;
import com.belmenia.account.ProfileScreen;
import com.belmenia.base.BaseScreen;
import com.belmenia.common.Constants;
import com.belmenia.common.LoginSession;
import com.belmenia.orders.DeliveryOrdersScreen;
import com.belmenia.service.LocationTrack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    @Test
    public void earningsTabShowsTodayWeekMonthAndYear() throws Exception {
        final BaseScreen baseScreen = home();
        click(baseScreen.findViewById(R.id.earningButton));
        // The earnings request is asynchronous; once today's amount shows, the reply has landed
        // and the other three totals can be read directly.
        waitFor("the earnings", () -> text(baseScreen.getWindow().getDecorView(), R.id.todayAmountTextView).equals("$ 10.00"));
        View screen = baseScreen.getWindow().getDecorView();
        assertEquals("$ 20.00", text(screen, R.id.thisWeekAmountTextView));
        assertEquals("$ 27.25", text(screen, R.id.thismonthAmountTextView));
        assertEquals("$ 45.50", text(screen, R.id.thisYearAmountTextView));

        // Tapping the date row opens a DatePickerDialog; after confirming, the picked day is shown
        // as year-month-day with two-digit month and day.
        click(baseScreen.findViewById(R.id.dateLayout));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.updateDate(2026, Calendar.MARCH, 5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2026-03-05", text(screen, R.id.dateTextView));

        // A later screen whose request fails shows zeros, not the earlier screen's outcome.
        failing("earningDetails", "drop");
        // Going to the ongoing tab and back builds a new earnings screen, whose request is now
        // dropped unanswered.
        click(baseScreen.findViewById(R.id.ongoingButton));
        click(baseScreen.findViewById(R.id.earningButton));
        // The zeros carry no "$ " prefix, unlike loaded amounts, and no progress dialog may
        // remain.
        waitFor("the zeros", () -> text(baseScreen.getWindow().getDecorView(), R.id.todayAmountTextView).equals("0.00"));
        assertFalse(progressShown());
    }

    @Test
    public void accountTabShowsTheDriverAndLeadsToProfileInvoicesAndCompletedOrders() throws Exception {
        BaseScreen baseScreen = home();
        // Name and number show at once, while the photo loads later, hence the wait for a
        // 64-pixel-wide bitmap.
        click(baseScreen.findViewById(R.id.settingButton));
        View screen = baseScreen.getWindow().getDecorView();
        assertEquals("Sam Carter", text(screen, R.id.userNameTextView));
        assertEquals(PHONE, text(screen, R.id.userMobileTextView));
        final ImageView photo = (ImageView) baseScreen.findViewById(R.id.userImageView);
        waitFor("the photo", () -> photo.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);

        // getNextStartedActivity takes started intents in order, so each click is checked against
        // the one screen it opened.
        click(baseScreen.findViewById(R.id.editProfileButton));
        assertEquals(ProfileScreen.class.getName(), shadowOf(baseScreen).getNextStartedActivity().getComponent().getClassName());
        click(baseScreen.findViewById(R.id.invoiceButton));
        assertEquals(NewInvoiceScreen.class.getName(), shadowOf(baseScreen).getNextStartedActivity().getComponent().getClassName());
        click(baseScreen.findViewById(R.id.completeOrderButton));
        assertEquals(DeliveryOrdersScreen.class.getName(), shadowOf(baseScreen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileSaveStoresWhatTheServerTookAndShowsItsRefusal() throws Exception {
        // Completes the login first, so the profile opens with the seeded driver's name and
        // number.
        nextStarted(login(PHONE, PASSWORD));
        final ProfileScreen profile = Robolectric.setupActivity(ProfileScreen.class);
        EditText name = (EditText) profile.findViewById(R.id.nameEditText);
        EditText mobile = (EditText) profile.findViewById(R.id.mobileEditText);
        assertEquals("Sam Carter", name.getText().toString());
        assertEquals(PHONE, mobile.getText().toString());

        // A number held by another seeded driver is refused: the server's message is toasted and
        // the screen stays open.
        mobile.setText("5550100002");
        profile.findViewById(R.id.saveButton).performClick();
        waitForToast("Mobile number already registered to another driver");
        assertFalse(profile.isFinishing());

        // An accepted save finishes the screen and updates the stored session; logging out and
        // back in with the new number shows the server kept it.
        name.setText("Sam Cartwright");
        mobile.setText("5550100007");
        profile.findViewById(R.id.saveButton).performClick();
        waitFor("the save", () -> profile.isFinishing());
        LoginSession session = new LoginSession(profile);
        assertEquals("Sam Cartwright", session.getDriverName());
        assertEquals("5550100007", session.getDriverNumber());
        session.logout();
        nextStarted(login("5550100007", PASSWORD));
    }

    @Test
    public void invoicesListAndOneInvoicesOrders() throws Exception {
        nextStarted(login(PHONE, PASSWORD));
        NewInvoiceScreen invoices = Robolectric.setupActivity(NewInvoiceScreen.class);
        // Waits for the three seeded invoices before reading the first row.
        ListView list = rows((ListView) invoices.findViewById(R.id.invoiceList), 3);
        View first = row(list, 0);
        assertEquals("INV-1001", text(first, R.id.invoiceNumber));
        assertEquals("$ 10.25", text(first, R.id.invoiceAmount));

        // The row's click starts InvoiceDetailsScreen with the invoice id as the "ID" extra; the
        // test then starts that screen from the same intent.
        first.performClick();
        Intent detailIntent = shadowOf(invoices).getNextStartedActivity();
        assertEquals("1", detailIntent.getStringExtra("ID"));
        final InvoiceDetailsScreen details = start(InvoiceDetailsScreen.class, detailIntent);
        ListView orders = rows((ListView) details.findViewById(R.id.invoiceDetailsList), 2);
        View screen = details.getWindow().getDecorView();
        // The header must agree with the row it was opened from: the same date and total, a paid
        // status and an order count of 2 matching the two listed orders.
        assertEquals(text(first, R.id.invoiceDate), text(screen, R.id.invoiceDateTexView));
        assertEquals("$ 10.25", text(screen, R.id.invoicetotalTextView));
        assertEquals("Paid", text(screen, R.id.paymentStatusTextView));
        assertEquals("2", text(screen, R.id.orderCountTextView));
        assertEquals("ORD-0110", text(row(orders, 0), R.id.id));
        assertEquals("$ 5.50", text(row(orders, 0), R.id.totalPrice));
        details.findViewById(R.id.backImageView).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void invoiceScreenHidesItsProgressOnSuccessAndToastsARefusal() throws Exception {
        nextStarted(login(PHONE, PASSWORD));
        // setupActivity returns with the progress dialog already up, and the reply must dismiss
        // it.
        Robolectric.setupActivity(InvoiceScreen.class);
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the reply", () -> !progress.isShowing());

        // Clears the session singleton before saving driver 99, an id the back end refuses, so the
        // second invoice screen toasts that refusal.
        LoginSession.loginSession = null;
        new LoginSession(Robolectric.setupActivity(LoginScreen.class)).saveDriver("99", "Nobody", "", "", "$");
        Robolectric.setupActivity(InvoiceScreen.class);
        waitForToast("Unknown driver: 99");
    }

    @Test
    public void logoutClearsTheSessionStopsTrackingAndOpensLogin() throws Exception {
        BaseScreen baseScreen = home();
        click(baseScreen.findViewById(R.id.settingButton));
        // Logout opens LoginScreen, finishes the home screen, clears the session and stops
        // LocationTrack.
        click(baseScreen.findViewById(R.id.logoutButton));

        assertEquals(LoginScreen.class.getName(), nextStarted(baseScreen).getComponent().getClassName());
        assertTrue(baseScreen.isFinishing());
        assertFalse(new LoginSession(baseScreen).isLoggedin());
        assertEquals(LocationTrack.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void logoutReplyThatCantBeReadIsToldAndOneAfterTheTabWasLeftStillLogsOut() throws Exception {
        BaseScreen baseScreen = home();
        click(baseScreen.findViewById(R.id.settingButton));
        // An HTML page is not JSON, so the reply cannot be read: the generic failure toast
        // appears, the progress closes and the driver stays logged in.
        failing("DriverLogOut", "<html>busy</html>");
        click(baseScreen.findViewById(R.id.logoutButton));
        waitForToast(Constants.REQUEST_FAILED);
        assertFalse(progressShown());
        assertTrue(new LoginSession(baseScreen).isLoggedin());

        // Ends the failure, then leaves the tab before the reply comes; executePendingTransactions
        // makes the tab switch take effect at once.
        failing("DriverLogOut", "");
        baseScreen.findViewById(R.id.logoutButton).performClick();
        baseScreen.findViewById(R.id.bookingButton).performClick();
        baseScreen.getSupportFragmentManager().executePendingTransactions();
        // The late reply still starts LoginScreen and clears the session.
        assertEquals(LoginScreen.class.getName(), nextStarted(baseScreen).getComponent().getClassName());
        assertFalse(new LoginSession(baseScreen).isLoggedin());
    }
}

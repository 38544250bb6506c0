/*
 * Pushes messages straight into the app's messaging service and checks what the screens do with
 * them: a new-order offer dialog with its countdown ring, accept and its failure, offers that
 * cannot be read, a logout push, a notification when no screen is in front, and a new token
 * reported at login. push builds the message data and offer() finds the offer dialog; both, with
 * the two static scenarios, are shared with the orders page tests so the same checks run on either
 * screen.
 */
package com.belmenia;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.belmenia.account.LoginScreen;
import com.belmenia.base.BaseScreen;
import com.belmenia.common.Constants;
import com.belmenia.common.LoginSession;
import com.belmenia.service.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests do the push host's part: they hand messages and tokens to the app's push service.
 */
public class PushTest extends AppTest {

    /**
     * Order 101 as an offer carries it, with a waiting count of two; variants are made by string
     * replacement, so the key text must stay exactly as written here.
     */
    static final String ORDER_101 = "{\"OrderDetails\":{\"StoreName\":\"Pizza Corner\",\"SourceAddress\":\"48 Elm Avenue, Riverton\","
            + "\"SourceLatitude\":\"40.718200\",\"SourceLongitude\":\"-73.998700\",\"CustomerName\":\"Alice Moreno\","
            + "\"DestinationAddress\":\"221 Oak Lane, Riverton\",\"DestinationLatitude\":\"40.721500\","
            + "\"DestinationLongitude\":\"-74.002100\",\"OrderDate\":\"2026-12-16\",\"OrderTime\":\"08:15\","
            + "\"OrderPrice\":\"46.37\",\"OrderId\":\"101\",\"paymentType\":\"cod\",\"OrderGenerateId\":\"ORD-0101\","
            + "\"waitingCount\":2}}";

    /**
     * Each call sets up a new service instance and calls onMessageReceived on it directly; a null
     * orderDetails goes into the map as it is, since HashMap accepts null values.
     */
    static void push(String type, String orderDetails) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("message", "New order");
        data.put("OrderDetails", orderDetails);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void newOrderOfferShowsTheOrderAndAcceptPutsItInOngoing() throws Exception {
        final BaseScreen baseScreen = home();
        rows((ListView) baseScreen.findViewById(R.id.ongoingOrderListView), 2);
        push("assignorder", ORDER_101);
        waitFor("the offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog offer = ShadowDialog.getLatestDialog();
        View dialog = offer.getWindow().getDecorView();
        assertEquals("Pizza Corner", text(dialog, R.id.resNameTextView));
        assertEquals("48 Elm Avenue, Riverton", text(dialog, R.id.Source));
        assertEquals("221 Oak Lane, Riverton", text(dialog, R.id.Destination));
        assertEquals("08:15", text(dialog, R.id.DeliveryTime));
        assertEquals("$ 46.37", text(dialog, R.id.OrderPrice));
        assertEquals("COD", text(dialog, R.id.paymentTypeTV));

        // Accept closes the dialog at once; the ongoing list then reloads to three rows and the
        // server's accepted orders include 101.
        click(dialog.findViewById(R.id.acceptButton));
        assertFalse(offer.isShowing());
        waitFor("the Ongoing tab reloaded", () -> {
            ListView ongoing = (ListView) baseScreen.findViewById(R.id.ongoingOrderListView);
            return ongoing.getAdapter() != null && ongoing.getAdapter().getCount() == 3;
        });
        assertTrue(standIn("POST", "/v1/MobileApi/request", "action=DriverAcceptedOrders", "driverid=1")
                .contains("\"OrderId\":\"101\""));
    }

    @Test
    public void eachOfferStartsItsRingAtZeroAndAFailedAcceptBringsTheOfferBack() throws Exception {
        BaseScreen baseScreen = home();
        rows((ListView) baseScreen.findViewById(R.id.ongoingOrderListView), 2);
        ringRestartsAndAFailedAcceptBringsTheOfferBack();
    }

    /**
     * On the screen shown: a second offer starts the ring at zero, and an accept whose request
     * fails brings the offer back.
     */
    static void ringRestartsAndAFailedAcceptBringsTheOfferBack() throws Exception {
        push("assignorder", ORDER_101);
        // offer() only counts a showing dialog with an accept button, so other dialogs on the
        // screen are ignored.
        waitFor("the offer", () -> offer() != null);
        Dialog offer = offer();
        CircularProgressBar ring = (CircularProgressBar) offer.findViewById(R.id.circularProgressbar);
        // The expected ring values count one step per second plus one at the start, out of 60, as
        // a whole percent: after 30 seconds 31 * 100 / 60 = 51, compared with the float progress
        // at zero tolerance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(31 * 100 / 60, ring.getProgress(), 0);
        // An offer for 102 arrives while 101 is showing, and the same ring object restarts at one
        // step, 100 / 60 = 1; fifteen seconds later it reads 16 * 100 / 60 = 26.
        push("assignorder", ORDER_101.replace("\"101\"", "\"102\""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1 * 100 / 60, ring.getProgress(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(16 * 100 / 60, ring.getProgress(), 0);

        // A failed accept must leave the offer on screen, with the request-failed toast and no
        // progress showing.
        failing("OrderStatus", "drop");
        click(offer.findViewById(R.id.acceptButton));
        waitForToast(Constants.REQUEST_FAILED);
        assertTrue(offer.isShowing());
        assertFalse(progressShown());
    }

    @Test
    public void anOfferThatCantBeReadIsNotShown() throws Exception {
        home();
        unreadOffersAreNotShown();
    }

    static void unreadOffersAreNotShown() {
        // The first push drops the OrderId key and the second has no order details at all; after
        // the main looper idles, neither may leave an offer showing.
        push("assignorder", ORDER_101.replace("\"OrderId\":\"101\",", ""));
        push("assignorder", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, offer());
    }

    /**
     * The new-order dialog, if one is showing.
     */
    static Dialog offer() {
        // Dialogs no longer showing are skipped, so an offer dismissed earlier does not count; the
        // first match in shown order is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.acceptButton) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void logoutPushLogsTheDriverOutOrTellsWhyNot() throws Exception {
        BaseScreen baseScreen = home();
        // A logout push whose request fails keeps the driver logged in; once DriverLogOut is
        // answered again, the next push opens the login screen and clears the session.
        failing("DriverLogOut", "drop");
        push("logout", "");
        waitForToast(Constants.REQUEST_FAILED);
        assertFalse(progressShown());
        assertTrue(new LoginSession(baseScreen).isLoggedin());

        failing("DriverLogOut", "");
        push("logout", "");
        assertEquals(LoginScreen.class.getName(), nextStarted(baseScreen).getComponent().getClassName());
        assertFalse(new LoginSession(baseScreen).isLoggedin());
    }

    @Test
    public void aPushWhileNoScreenIsShownBecomesANotificationThatOpensHome() throws Exception {
        // Building, pausing and stopping the home screen leaves no screen in front, so the offer
        // is expected as a notification; get(0) takes the first one posted.
        Robolectric.buildActivity(BaseScreen.class).setup().pause().stop();
        push("assignorder", ORDER_101);

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's text is the push's message field, and its intent reopens the home
        // screen carrying the push's type and order details unchanged as extras.
        assertEquals("New order", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BaseScreen.class.getName(), opens.getComponent().getClassName());
        assertEquals("assignorder", opens.getStringExtra("type"));
        assertEquals(ORDER_101, opens.getStringExtra("OrderDetails"));
    }

    @Test
    public void aNewTokenIsSentAtLogin() throws Exception {
        // The token reaches the service before any login; the login then reports it, and the
        // server is expected to hold it under driver 1.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        nextStarted(login(PHONE, PASSWORD));
        assertEquals("{\"driverId\":\"1\",\"token\":\"token-42\"}", standIn("GET", "/standin/token?driverId=1"));
    }
}

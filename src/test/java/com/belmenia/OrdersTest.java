/*
 * Tests the order screens reached from home: the ongoing and waiting lists, the duty switch, the
 * route screen that moves an order from Collected to Delivered, the order view with its totals and
 * menu dialog, and the completed list chosen by date. Each test starts from home() or a fresh
 * login, waits on the asynchronous replies with rows or waitFor, and reads views by id. Server
 * data is changed by direct standIn posts or made to fail per action with failing, so a test can
 * set up empty lists, dropped connections or non-JSON bodies and then check the error view, the
 * toast and that no progress stays shown.
 */
package com.belmenia;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.belmenia.base.BaseScreen;
import com.belmenia.common.Constants;
import com.belmenia.common.LoginSession;
import com.belmenia.orders.DeliveryOrdersScreen;
import com.belmenia.orders.OrderRoute;
import com.belmenia.orders.OrderView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTest {

    @Test
    public void ongoingTabListsTheAcceptedOrdersOrTheErrorViewWhenNone() throws Exception {
        BaseScreen baseScreen = home();
        // Two ongoing orders are expected, 103 still Accepted and 104 already Collected.
        ListView list = rows((ListView) baseScreen.findViewById(R.id.ongoingOrderListView), 2);
        assertEquals("Spice Route", text(row(list, 0), R.id.resNameTextView));
        assertEquals("ACCEPTED", text(row(list, 0), R.id.orderStatusTextView));
        assertEquals("COLLECTED", text(row(list, 1), R.id.orderStatusTextView));
        assertEquals(View.GONE, baseScreen.findViewById(R.id.errorImageView).getVisibility());

        // Posting straight to the server moves 103 through Collected to Delivered and 104 on to
        // Delivered, so a fresh home has no ongoing orders left.
        for (String[] step : new String[][]{{"103", "Collected"}, {"103", "Delivered"}, {"104", "Delivered"}}) {
            standIn("POST", "/v1/MobileApi/request", "action=OrderStatus", "driverid=1", "orderid=" + step[0],
                    "status=" + step[1], "latitude=", "longitude=");
        }
        final BaseScreen emptyHome = home();
        waitFor("the error view", () -> emptyHome.findViewById(R.id.errorImageView).getVisibility() == View.VISIBLE);
        // With nothing ongoing the list is left with no adapter at all, not an empty one, beside
        // the error view.
        assertEquals(null, ((ListView) emptyHome.findViewById(R.id.ongoingOrderListView)).getAdapter());
    }

    @Test
    public void ongoingListFailuresShowTheErrorViewAndAViewMadeAgainListsEachOrderOnce() throws Exception {
        // A dropped connection and an HTML body that is not JSON must each end in the error view
        // with the progress hidden.
        for (String reply : new String[]{"drop", "<html>busy</html>"}) {
            failing("DriverAcceptedOrders", reply);
            final BaseScreen baseScreen = home();
            waitFor("the error view", () -> baseScreen.findViewById(R.id.errorImageView).getVisibility() == View.VISIBLE
                    && !progressShown());
        }

        // Failing with an empty reply is followed by a normal load, since two rows are then
        // expected.
        failing("DriverAcceptedOrders", "");
        BaseScreen baseScreen = home();
        rows((ListView) baseScreen.findViewById(R.id.ongoingOrderListView), 2);
        Fragment ongoing = baseScreen.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        // Detaching and attaching the fragment rebuilds its view; the rebuilt list must still hold
        // two rows, not four as it would if the earlier rows were added again.
        baseScreen.getSupportFragmentManager().beginTransaction().detach(ongoing).commitNow();
        baseScreen.getSupportFragmentManager().beginTransaction().attach(ongoing).commitNow();
        rows((ListView) ongoing.getView().findViewById(R.id.ongoingOrderListView), 2);
    }

    @Test
    public void dutySwitchSavesTheStatusTheServerTook() throws Exception {
        final BaseScreen baseScreen = home();
        rows((ListView) baseScreen.findViewById(R.id.ongoingOrderListView), 2);
        final LoginSession session = new LoginSession(baseScreen);

        ((Switch) baseScreen.findViewById(R.id.switchButton)).setChecked(true);
        // Checking the switch is expected to save Available and label it On Duty; unchecking saves
        // Offline.
        waitFor("Available", () -> session.getDriverStaus().equals("Available"));
        assertEquals("On Duty", text(baseScreen.getWindow().getDecorView(), R.id.switchStatusTV));
        ((Switch) baseScreen.findViewById(R.id.switchButton)).setChecked(false);
        waitFor("Offline", () -> session.getDriverStaus().equals("Offline"));
    }

    @Test
    public void dutySwitchFailuresAreToldAndAReplyAfterTheTabWasLeftIsSaved() throws Exception {
        final BaseScreen baseScreen = home();
        rows((ListView) baseScreen.findViewById(R.id.ongoingOrderListView), 2);
        Switch duty = (Switch) baseScreen.findViewById(R.id.switchButton);
        // Each failing reply flips the switch the other way, and neither flip may change the saved
        // status, which stays the Available sent at login.
        for (String reply : new String[]{"drop", "<html>busy</html>"}) {
            failing("DriverStatus", reply);
            ShadowToast.reset();
            duty.setChecked(!duty.isChecked());
            waitForToast(Constants.REQUEST_FAILED);
            assertFalse(progressShown());
        }
        assertEquals("Available", new LoginSession(baseScreen).getDriverStaus());

        failing("DriverStatus", "");
        duty.setChecked(true);
        // With replies restored the switch goes on, and its reply is awaited so the next change
        // starts with no request in flight.
        waitFor("the reply", () -> !progressShown());
        // Turning the switch off and at once opening the waiting tab leaves the ongoing fragment
        // before the reply arrives; executePendingTransactions makes the swap happen now, and the
        // late reply must still save Offline.
        duty.setChecked(false);
        baseScreen.findViewById(R.id.bookingButton).performClick();
        baseScreen.getSupportFragmentManager().executePendingTransactions();
        waitFor("Offline", () -> new LoginSession(baseScreen).getDriverStaus().equals("Offline"));
    }

    @Test
    public void routeLeadsToTheRestaurantThenTheCustomerAndMarksCollectedThenDelivered() throws Exception {
        BaseScreen baseScreen = home();
        ListView list = rows((ListView) baseScreen.findViewById(R.id.ongoingOrderListView), 2);

        row(list, 0).performClick();
        // A row tap starts the route screen for a result, and the route is then started from that
        // same intent so it gets the same extras.
        Intent routeIntent = shadowOf(baseScreen).getNextStartedActivityForResult().intent;
        assertEquals(OrderRoute.class.getName(), routeIntent.getComponent().getClassName());
        final OrderRoute route = start(OrderRoute.class, routeIntent);
        assertEquals("Spice Route", text(route.getWindow().getDecorView(), R.id.restNameTextView));
        assertEquals("ORD-0103", text(route.getWindow().getDecorView(), R.id.orderNoTextView));
        route.findViewById(R.id.directionButton).performClick();
        // The directions button launches a geo URI; before collection it starts at one latitude,
        // and once the order is Collected the same button gives another.
        assertTrue(shadowOf(route).getNextStartedActivity().getData().toString().startsWith("geo:40.706100,"));
        assertEquals("Collected", text(route.getWindow().getDecorView(), R.id.statusButton));
        route.findViewById(R.id.statusButton).performClick();
        // The status button sends Collected, and the route is expected to finish with result code
        // 1 once the reply comes.
        waitFor("the route to close", () -> route.isFinishing());
        assertEquals(1, shadowOf(route).getResultCode());
        // The test hands result 1 back to the home screen itself and idles the main looper so the
        // reload it triggers can run.
        shadowOf(baseScreen).receiveResult(routeIntent, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        ListView reloaded = rows((ListView) baseScreen.findViewById(R.id.ongoingOrderListView), 2);
        assertEquals("COLLECTED", text(row(reloaded, 0), R.id.orderStatusTextView));

        // A copy of the first intent with order_status set to Collected makes the delivery leg,
        // whose status button reads Delivered.
        final OrderRoute delivery = start(OrderRoute.class, new Intent(routeIntent).putExtra("order_status", "Collected"));
        delivery.findViewById(R.id.directionButton).performClick();
        assertTrue(shadowOf(delivery).getNextStartedActivity().getData().toString().startsWith("geo:40.715300,"));
        assertEquals("Delivered", text(delivery.getWindow().getDecorView(), R.id.statusButton));
        delivery.findViewById(R.id.statusButton).performClick();
        waitFor("the delivery", () -> delivery.isFinishing());
        shadowOf(baseScreen).receiveResult(routeIntent, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Delivering 103 leaves one ongoing row, and the server's completed orders now include
        // 103.
        rows((ListView) baseScreen.findViewById(R.id.ongoingOrderListView), 1);
        assertTrue(standIn("POST", "/v1/MobileApi/request", "action=CompletedOrders", "driverid=1", "date=")
                .contains("\"OrderId\":\"103\""));
    }

    @Test
    public void waitingOrdersAreAcceptedOrRejectedAndATapOpensTheOrder() throws Exception {
        BaseScreen baseScreen = home();
        click(baseScreen.findViewById(R.id.bookingButton));
        ListView list = rows((ListView) baseScreen.findViewById(R.id.waitingListView), 2);
        assertEquals("Pizza Corner", text(row(list, 0), R.id.resNameTextView));

        // The second waiting row opens the order view with 102 as its orderid extra.
        row(list, 1).performClick();
        Intent detail = shadowOf(baseScreen).getNextStartedActivity();
        assertEquals(OrderView.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("orderid"));

        // Accepting the first row removes it with a success toast; declining the one left empties
        // the list, which again leaves no adapter and shows the error view.
        row(list, 0).findViewById(R.id.orderAcceptButton).performClick();
        rows(list, 1);
        assertEquals("Status changed successfully!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Green Bowl", text(row(list, 0), R.id.resNameTextView));
        row(list, 0).findViewById(R.id.orderDisclimeButton).performClick();
        final View errorView = baseScreen.findViewById(R.id.errorImageView);
        waitFor("the error view", () -> errorView.getVisibility() == View.VISIBLE);
        assertEquals(null, list.getAdapter());

        click(baseScreen.findViewById(R.id.ongoingButton));
        ListView ongoing = rows((ListView) baseScreen.findViewById(R.id.ongoingOrderListView), 3);
        // The accepted order joins the two ongoing ones; the three order numbers are joined into
        // one string because the test does not pin down which row ORD-0101 lands on.
        String orderNumbers = "";
        for (int i = 0; i < 3; i++) {
            orderNumbers += text(row(ongoing, i), R.id.orderIdTextView) + " ";
        }
        assertTrue(orderNumbers, orderNumbers.contains("ORD-0101"));
    }

    @Test
    public void waitingListLetsGoOfItsRowsWhileRefetchingAndShowsFailuresAsSuch() throws Exception {
        final BaseScreen baseScreen = home();
        click(baseScreen.findViewById(R.id.bookingButton));
        ListView list = rows((ListView) baseScreen.findViewById(R.id.waitingListView), 2);
        row(list, 0).findViewById(R.id.orderAcceptButton).performClick();
        waitForToast("Status changed successfully!!!");
        assertAnnounced(list);
        rows(list, 1);

        // With OrderStatus failing, an accept must show no toast at all, checked by the unchanged
        // toast count, and must keep its row.
        failing("OrderStatus", "drop");
        int toasts = ShadowToast.shownToastCount();
        row(list, 0).findViewById(R.id.orderAcceptButton).performClick();
        waitFor("the reply", () -> !progressShown());
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(1, list.getAdapter().getCount());

        // With WaitingOrders failing, leaving the tab and coming back fetches again, and that
        // failed fetch shows the error view.
        failing("WaitingOrders", "drop");
        click(baseScreen.findViewById(R.id.ongoingButton));
        click(baseScreen.findViewById(R.id.bookingButton));
        waitFor("the error view", () -> baseScreen.findViewById(R.id.errorImageView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void orderDetailsShowTheTotalsAndTheRestOfTheMenuInTheDialog() throws Exception {
        nextStarted(login(PHONE, PASSWORD));
        final OrderView orderView = start(OrderView.class, new Intent().putExtra("orderid", "101"));
        final View screen = orderView.getWindow().getDecorView();
        // The grand total is subtotal plus tax plus delivery minus the offer plus the tip: 43.55 +
        // 2.18 + 3.00 − 4.36 + 2.00 = 46.37, where 5% of 43.55 is 2.1775, shown as 2.18.
        waitFor("the order", () -> text(screen, R.id.grand_total).equals("$ 46.37"));
        assertEquals("ORD-0101", text(screen, R.id.OrderNo));
        assertEquals("Flat 3B 221 Oak Lane, Riverton", text(screen, R.id.DestinationAddress));
        assertEquals("$ 43.55", text(screen, R.id.subtotal));
        assertEquals("Tax (5%)", text(screen, R.id.TaxPercent));
        assertEquals("$ 2.18", text(screen, R.id.TaxAmount));
        assertEquals("$ 3.00", text(screen, R.id.delivery_charge));
        assertEquals("-$ 4.36", text(screen, R.id.Offer_Price));
        assertEquals("$ 2.00", text(screen, R.id.tipsPrice));
        assertEquals(View.GONE, orderView.findViewById(R.id.voucherLayout).getVisibility());
        assertEquals(View.GONE, orderView.findViewById(R.id.rewardLayout).getVisibility());
        assertEquals("Please ring the bell twice.", text(screen, R.id.orderInstructionTV));
        assertEquals("COD", text(screen, R.id.CashOrCard));
        // The screen lists four of the order's six menu items; View more opens a dialog listing
        // all six, the last being Tiramisu.
        assertEquals(4, ((ListView) orderView.findViewById(R.id.MenuList)).getAdapter().getCount());

        orderView.findViewById(R.id.viewMoreButton).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        ListView all = (ListView) more.findViewById(R.id.viewMoreMenuList);
        assertEquals(6, all.getAdapter().getCount());
        assertEquals("Tiramisu", text(row(all, 5), R.id.items));

        // Tapping the mobile number starts a direct call intent to the customer's number, not a
        // dial screen.
        orderView.findViewById(R.id.CustomerMobile).performClick();
        Intent call = shadowOf(orderView).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550200001", call.getDataString());
    }

    @Test
    public void orderDetailsFailureIsToldAndAnOrderWithoutMenuShowsNoRows() throws Exception {
        nextStarted(login(PHONE, PASSWORD));
        // The server's reply for order 101 is read first so that failing can serve it again with
        // an empty orderMenu.
        JSONObject order = new JSONObject(standIn("POST", "/v1/MobileApi/request", "action=OrderDetail", "orderid=101"));
        failing("OrderDetail", "drop");
        start(OrderView.class, new Intent().putExtra("orderid", "101"));
        waitForToast(Constants.REQUEST_FAILED);
        assertFalse(progressShown());

        // An empty menu still gives the list an adapter, with no rows, and hides View more.
        failing("OrderDetail", order.put("orderMenu", new JSONArray()).toString());
        final OrderView orderView = start(OrderView.class, new Intent().putExtra("orderid", "101"));
        waitFor("the order", () -> text(orderView.getWindow().getDecorView(), R.id.grand_total).equals("$ 46.37"));
        assertEquals(0, ((ListView) orderView.findViewById(R.id.MenuList)).getAdapter().getCount());
        assertEquals(View.GONE, orderView.findViewById(R.id.viewMoreButton).getVisibility());
    }

    @Test
    public void completedOrdersFollowThePickedDate() throws Exception {
        nextStarted(login(PHONE, PASSWORD));
        DeliveryOrdersScreen screen = Robolectric.setupActivity(DeliveryOrdersScreen.class);
        ListView list = rows((ListView) screen.findViewById(R.id.completedList), 2);
        assertEquals("Delivered", text(row(list, 0), R.id.deliveryText));

        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        // Setting the picker's date and pressing its positive button loads that day's list, which
        // holds only Green Bowl, order 107.
        screen.findViewById(R.id.calendarButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(twoDaysAgo.get(Calendar.YEAR), twoDaysAgo.get(Calendar.MONTH), twoDaysAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        rows(list, 1);
        assertEquals("Green Bowl", text(row(list, 0), R.id.resNameTextView));
        // Calendar.MONTH counts from zero, hence the +1: a picked March prints as 03, in
        // day-month-year order with two-digit day and month.
        assertEquals(String.format("%02d-%02d-%d", twoDaysAgo.get(Calendar.DAY_OF_MONTH), twoDaysAgo.get(Calendar.MONTH) + 1,
                twoDaysAgo.get(Calendar.YEAR)), text(screen.getWindow().getDecorView(), R.id.dateEditText));
        row(list, 0).performClick();
        assertEquals("107", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("orderid"));
    }

    @Test
    public void completedOrdersFailuresAreToldAndLeaveNoEarlierDaysRows() throws Exception {
        nextStarted(login(PHONE, PASSWORD));
        DeliveryOrdersScreen screen = Robolectric.setupActivity(DeliveryOrdersScreen.class);
        ListView list = rows((ListView) screen.findViewById(R.id.completedList), 2);
        // A dropped connection and a reply with an empty orders array are both reported as
        // failures, and each leaves the list with no adapter so the earlier day's rows do not stay
        // on screen.
        for (String reply : new String[]{"drop", "{\"orders\":[]}"}) {
            failing("CompletedOrders", reply);
            ShadowToast.reset();
            // The picker is confirmed without changing its date, so each round reloads the day
            // already chosen.
            screen.findViewById(R.id.calendarButton).performClick();
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForToast(Constants.REQUEST_FAILED);
            assertFalse(progressShown());
            assertEquals(null, list.getAdapter());
        }
    }
}

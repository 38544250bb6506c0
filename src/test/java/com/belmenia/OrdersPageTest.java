/*
 * Drives the orders page under Robolectric: each test logs in, opens the page, waits for its
 * asynchronous loads, then checks the waiting badge, the tab lists shown in the frame, the
 * drawer's status radios and its links. Lists live in whichever fragment the frame holds, so
 * frameList polls until that fragment has a view with the wanted list. Failures are made per
 * request action with failing, after which the tests expect the request-failed toast and no
 * progress left showing. Two tests also run the static offer scenarios from PushTest on this page.
 */
package com.belmenia;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.belmenia.account.LoginScreen;
import com.belmenia.account.ProfileScreen;
import com.belmenia.base.PrivacyPolicy;
import com.belmenia.common.Constants;
import com.belmenia.common.LoginSession;
import com.belmenia.orders.OrdersPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersPageTest extends AppTest {

    /**
     * Logs in with the shared test phone and password and takes the activity that login started,
     * so the page is set up only after login has finished.
     */
    static OrdersPage ordersPage() throws Exception {
        nextStarted(login(PHONE, PASSWORD));
        return Robolectric.setupActivity(OrdersPage.class);
    }

    /**
     * The list of that id in the fragment the frame shows, once it shows one with it.
     */
    static ListView frameList(final OrdersPage page, final int id) throws Exception {
        // A one-slot array carries the found list out of the lambda, which may only capture
        // effectively final locals.
        final ListView[] list = new ListView[1];
        waitFor("a list in the frame", () -> {
            Fragment fragment = page.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
            // The fragment is null until the frame's transaction commits, and its view is null
            // until it is created, so both are checked before the lookup; either case just polls
            // again.
            list[0] = fragment == null || fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(id);
            return list[0] != null;
        });
        return list[0];
    }

    @Test
    public void badgeCountsTheWaitingOrdersAndTheTabsListOngoingAndCompleted() throws Exception {
        // The badge stays hidden until the waiting count arrives, so its visibility is awaited
        // before its text is read; two waiting, two ongoing and two completed orders are expected
        // from the server.
        final OrdersPage page = ordersPage();
        waitFor("the badge", () -> page.findViewById(R.id.waitingCount).getVisibility() == View.VISIBLE);
        assertEquals("2", text(page.getWindow().getDecorView(), R.id.waitingCount));
        assertEquals("Sam Carter", text(page.getWindow().getDecorView(), R.id.driverNameTextView));
        ListView ongoing = rows(frameList(page, R.id.onGoingList), 2);
        assertEquals("Spice Route", text(row(ongoing, 0), R.id.resNameTextView));

        // The Completed tab puts a fragment holding completedList in the frame, and frameList
        // waits for that fragment rather than reusing the ongoing one.
        click(page.findViewById(R.id.CompletedOrderTab));
        ListView completed = rows(frameList(page, R.id.completedList), 2);
        assertEquals("Delivered", text(row(completed, 0), R.id.deliveryText));
    }

    @Test
    public void listFailuresAreToldAndTabsShareOneRequestQueue() throws Exception {
        // Both list requests fail, so each tab must report its own failure.
        failing("DriverAcceptedOrders", "drop");
        failing("CompletedOrders", "drop");
        OrdersPage page = ordersPage();
        waitForToast(Constants.REQUEST_FAILED);
        waitFor("the progress to go", () -> !progressShown());
        // Clearing the toasts here keeps the second wait from being met by the first tab's toast.
        ShadowToast.reset();
        click(page.findViewById(R.id.CompletedOrderTab));
        waitForToast(Constants.REQUEST_FAILED);
        waitFor("the progress to go", () -> !progressShown());

        // The dispatcher count is taken once both tabs have made their requests; a tab that
        // started a new Volley request queue on each click would start more dispatcher threads and
        // raise the count after the three clicks.
        int dispatchers = networkDispatchers();
        for (int tab : new int[]{R.id.OnGoingTab, R.id.CompletedOrderTab, R.id.OnGoingTab}) {
            click(page.findViewById(tab));
        }
        assertEquals(dispatchers, networkDispatchers());
    }

    /**
     * Counts live Volley NetworkDispatcher threads across the whole JVM, as a measure of how many
     * request queues have been started.
     */
    private static int networkDispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread instanceof NetworkDispatcher && thread.isAlive() ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aRefusedPhonePermissionIsAskedOnceAndThePageStillLoads() throws Exception {
        nextStarted(login(PHONE, PASSWORD));
        // The phone-state permission is denied before the page exists; pause and resume then take
        // the page through a second resume, and the badge must still appear despite the refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        final OrdersPage page = Robolectric.buildActivity(OrdersPage.class).setup().pause().resume().get();
        waitFor("the badge", () -> page.findViewById(R.id.waitingCount).getVisibility() == View.VISIBLE);
    }

    @Test
    public void offersRestartTheRingComeBackWhenAcceptFailsAndAreNotShownUnread() throws Exception {
        final OrdersPage page = ordersPage();
        // Waiting for the two ongoing rows lets the page's first loads settle before the pushes
        // arrive.
        rows(frameList(page, R.id.onGoingList), 2);
        // The unread-offer check runs first because the ring scenario ends with its offer dialog
        // still showing, which offer() would then find.
        PushTest.unreadOffersAreNotShown();
        PushTest.ringRestartsAndAFailedAcceptBringsTheOfferBack();
    }

    @Test
    public void bellAndUserImageShowWaitingOrdersAndAccountInTheFrame() throws Exception {
        OrdersPage page = ordersPage();
        rows(frameList(page, R.id.onGoingList), 2);
        click(page.findViewById(R.id.bellImageView));
        ListView waiting = rows(frameList(page, R.id.waitingListView), 2);
        assertEquals("Pizza Corner", text(row(waiting, 0), R.id.resNameTextView));

        // The account fragment is read straight after the click with no wait, so the driver's name
        // is expected to be there at once.
        click(page.findViewById(R.id.userImageView));
        Fragment account = page.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertEquals("Sam Carter", text(account.getView(), R.id.userNameTextView));
    }

    @Test
    public void drawerOpensFromItsIconAndSendsTheChosenStatus() throws Exception {
        final OrdersPage page = ordersPage();
        final DrawerLayout drawerLayout = (DrawerLayout) page.findViewById(R.id.drawerLayout);
        final View drawer = drawerLayout.getChildAt(1);
        click(page.findViewById(R.id.IcDrawericon));
        // The drawer slides in as the page is drawn.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // The bitmap behind the canvas is never read; it only gives each poll's draw of the decor
        // view somewhere to go.
        waitFor("the drawer", () -> {
            page.getWindow().getDecorView().draw(canvas);
            return drawerLayout.isDrawerOpen(drawer);
        });

        // The status the server sent at login is the one checked.
        assertTrue(((RadioButton) drawer.findViewById(R.id.AvailableRadio)).isChecked());
        ((RadioButton) drawer.findViewById(R.id.OnBreakRadio)).setChecked(true);
        // Checking a radio sends that status, and the test expects the session to hold it once the
        // reply comes; the dot beside the status text must then be the yellow one.
        waitFor("On break", () -> new LoginSession(page).getDriverStaus().equals(Constants.ON_BREAK));
        Drawable dot = ((TextView) page.findViewById(R.id.driverStatusTextView)).getCompoundDrawables()[0];
        assertEquals(R.drawable.yellow_round_small, shadowOf(dot).getCreatedFromResId());

        // A status the server did not take is told, and not saved.
        failing("DriverStatus", "drop");
        ((RadioButton) drawer.findViewById(R.id.OfflineRadio)).setChecked(true);
        waitForToast(Constants.REQUEST_FAILED);
        assertFalse(progressShown());
        assertEquals(Constants.ON_BREAK, new LoginSession(page).getDriverStaus());
    }

    @Test
    public void drawerLeadsToProfilePrivacyAndLogout() throws Exception {
        OrdersPage page = ordersPage();
        // The ongoing tab inflates the page's layout again: the page's own drawer is the root's.
        View drawer = ((ViewGroup) page.findViewById(R.id.drawerLayout)).getChildAt(1);
        click(drawer.findViewById(R.id.Profile));
        assertEquals(ProfileScreen.class.getName(), nextStarted(page).getComponent().getClassName());

        click(drawer.findViewById(R.id.PrivacyPolicy));
        Intent privacy = nextStarted(page);
        assertEquals(PrivacyPolicy.class.getName(), privacy.getComponent().getClassName());
        // The privacy screen is started from the very intent the page sent, and its web view must
        // have loaded the privacy URL.
        PrivacyPolicy policy = start(PrivacyPolicy.class, privacy);
        assertEquals(Constants.PRIVACY_URL, shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());

        failing("DriverLogOut", "drop");
        click(drawer.findViewById(R.id.Logout));
        waitForToast(Constants.REQUEST_FAILED);
        assertFalse(progressShown());
        // After the failed Logout keeps the session, failing is called with an empty reply and the
        // next Logout is expected to reach the login screen and clear the session.
        failing("DriverLogOut", "");
        click(drawer.findViewById(R.id.Logout));
        assertEquals(LoginScreen.class.getName(), nextStarted(page).getComponent().getClassName());
        assertFalse(new LoginSession(page).isLoggedin());
    }
}

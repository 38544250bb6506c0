package com.belmenia;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.belmenia.account.LoginScreen;
import com.belmenia.account.ProfileScreen;
import com.belmenia.base.PrivacyPolicy;
import com.belmenia.common.Constants;
import com.belmenia.common.LoginSession;
import com.belmenia.orders.OrdersPage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class OrdersPageTest extends AppTest {

    static OrdersPage ordersPage() throws Exception {
        nextStarted(login(PHONE, PASSWORD));
        return Robolectric.setupActivity(OrdersPage.class);
    }

    static ListView frameList(OrdersPage page, int id) {
        Fragment fragment = page.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        return (ListView) fragment.getView().findViewById(id);
    }

    @Test
    public void badgeCountsTheWaitingOrdersAndTheTabsListOngoingAndCompleted() throws Exception {
        final OrdersPage page = ordersPage();
        waitFor("the badge", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.waitingCount).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("2", text(page.getWindow().getDecorView(), R.id.waitingCount));
        assertEquals("Sam Carter", text(page.getWindow().getDecorView(), R.id.driverNameTextView));
        ListView ongoing = rows(frameList(page, R.id.onGoingList), 2);
        assertEquals("Spice Route", text(row(ongoing, 0), R.id.resNameTextView));

        click(page.findViewById(R.id.CompletedOrderTab));
        ListView completed = rows(frameList(page, R.id.completedList), 2);
        assertEquals("Delivered", text(row(completed, 0), R.id.deliveryText));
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
        PrivacyPolicy policy = start(PrivacyPolicy.class, privacy);
        assertEquals(Constants.PRIVACY_URL, shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());

        click(drawer.findViewById(R.id.Logout));
        assertEquals(LoginScreen.class.getName(), nextStarted(page).getComponent().getClassName());
        assertFalse(new LoginSession(page).isLoggedin());
    }
}

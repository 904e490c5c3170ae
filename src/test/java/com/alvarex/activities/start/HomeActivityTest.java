/*
 * Exercises the home activity: the carousel and its two pages, the inbox badge fed by the server's
 * unread count, the side menu rows and the fragments they put in the content area, the
 * notification extras that pick the opening fragment and clear their marks, and the action bar's
 * inbox and location entries. content() reads whichever fragment fills the R.id.home container,
 * and the checks compare it by class. The camera's view angles are set before the augmented
 * reality row is opened.
 */
package com.alvarex.activities.start;

import static com.alvarex.activities.start.Screens.menuRow;
import static com.alvarex.activities.start.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.InboxMessagesActivity;
import com.alvarex.activities.UserLocationSelectionActivity;
import com.alvarex.activities.fragments.AugmentedRealityFragment;
import com.alvarex.activities.fragments.HomeFragment;
import com.alvarex.activities.fragments.HomeMyFavoriteCardsFragment;
import com.alvarex.activities.fragments.HomeTopCouponsFragment;
import com.alvarex.activities.fragments.MessagesFragment;
import com.alvarex.activities.fragments.MoneyTransferFragment;
import com.alvarex.activities.fragments.MyCardsFragment;
import com.alvarex.activities.fragments.MyCouponsFragment;
import com.alvarex.activities.fragments.MyFinancialTransactionsFragment;
import com.alvarex.activities.fragments.MyPaymentMethodsFragment;
import com.alvarex.activities.fragments.SettingsFragment;
import com.alvarex.activities.fragments.ShopBasketFragment;
import com.alvarex.android.R;
import com.alvarex.basis.notifications.PushNotificationsStorage;
import com.alvarex.basis.webservices.enduser.InboxMessagesService;
import com.alvarex.basis.webservices.enduser.UpdateWalletMessageStatusService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void settle() throws Exception {
        AppDriver.settle();
    }

    /**
     * A null intent opens home as a plain launch.
     */
    private static HomeActivity open(Intent intent) {
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static Fragment content(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home);
    }

    @Test
    public void homeShowsTheCarouselAndTheServersUnreadCount() throws Exception {
        AppDriver.login();
        HomeActivity home = open(null);

        ViewPager carousel = (ViewPager) home.findViewById(R.id.home_pager);
        assertTrue(content(home) instanceof HomeFragment);
        assertEquals(2, carousel.getAdapter().getCount());
        // The first page's fragment is created as home opens; the second exists only once the
        // carousel pages to it.
        Fragment first = content(home).getChildFragmentManager().getFragments().get(0);
        assertTrue(first instanceof HomeMyFavoriteCardsFragment);
        carousel.setCurrentItem(1);
        AppDriver.waitFor(() -> content(home).getChildFragmentManager().getFragments().size() == 2);
        assertTrue(content(home).getChildFragmentManager().getFragments().get(1) instanceof HomeTopCouponsFragment);

        // The new user's welcome message is unread on the server.
        TextView badge = (TextView) home.findViewById(R.id.top_bar_inbox_icon_notification);
        // Gaining window focus makes home ask for the unread count, and the badge shows it while
        // it is not zero.
        home.onWindowFocusChanged(true);
        AppDriver.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertTrue(PushNotificationsStorage.isInboxUnreadMessagesNotificationActive());

        String message = InboxMessagesService.getMessages(home, 0, 10).getBody().getElements().get(0).getId();
        // Marks the one message read on the server, so the next focus change hides the badge and
        // clears the stored flag.
        UpdateWalletMessageStatusService.updateMessageStatusToRead(home, message, false);
        home.onWindowFocusChanged(true);
        AppDriver.waitFor(() -> badge.getVisibility() == View.GONE);
        assertFalse(PushNotificationsStorage.isInboxUnreadMessagesNotificationActive());
    }

    @Test
    public void theSideMenuRowsOpenTheirScreens() throws Exception {
        AppDriver.login();
        HomeActivity home = open(null);
        // The action bar's home button opens the side menu.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertTrue(home.findViewById(R.id.home_options_list).isShown());

        // The new user has every service; settings stay last.
        ListView rows = (ListView) home.findViewById(R.id.home_options_list);
        // Row view ids in display order; 109 comes before 108, so settings is last.
        int[] ids = {100, 101, 102, 103, 104, 105, 106, 107, 109, 108};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], rows.getAdapter().getView(i, null, rows).getId());
        }
        // Each menu row id with the fragment class it should put in the content area; 100 is
        // listed last so the loop ends back on home.
        Object[][] opens = {{101, MyCouponsFragment.class}, {102, MyCardsFragment.class}, {103, MyPaymentMethodsFragment.class},
                {104, MessagesFragment.class}, {105, ShopBasketFragment.class}, {106, MoneyTransferFragment.class},
                {107, MyFinancialTransactionsFragment.class}, {109, AugmentedRealityFragment.class}, {108, SettingsFragment.class},
                {100, HomeFragment.class}};
        // The camera's view angles, which the augmented reality screen reads.
        Camera camera = Camera.open();
        camera.getParameters().set("horizontal-view-angle", "60");
        camera.getParameters().set("vertical-view-angle", "40");
        camera.release();
        // Each row replaces the content and closes the side menu.
        for (Object[] row : opens) {
            menuRow(home, (Integer) row[0]);
            assertEquals(row[1], content(home).getClass());
            assertFalse(home.findViewById(R.id.home_options_list).isShown());
        }

        // Going back from a menu screen returns to the home fragment.
        menuRow(home, 102);
        home.onBackPressed();
        AppDriver.waitFor(() -> content(home) instanceof HomeFragment);
    }

    @Test
    public void aNotificationOpensItsScreenAndClearsItsMark() {
        AppDriver.login();
        // Both marks are set first, so their clearing can be seen.
        PushNotificationsStorage.enableTransversalOfferExpiringNotification(true);
        PushNotificationsStorage.enableNewSubscriberCardNotification(true);

        // Opening coupons (101) clears the offer expiring mark and cards (102) clears the new card
        // mark; for messages (104) only the fragment is checked.
        assertTrue(content(open(new Intent().putExtra(HomeActivity.tokenOpenFragmentId, 101))) instanceof MyCouponsFragment);
        assertFalse(PushNotificationsStorage.isTransversalOfferExpiringNotificationActive());
        assertTrue(content(open(new Intent().putExtra(HomeActivity.tokenOpenFragmentId, 102))) instanceof MyCardsFragment);
        assertFalse(PushNotificationsStorage.isNewSubscriberCardNotificationActive());
        assertTrue(content(open(new Intent().putExtra(HomeActivity.tokenOpenFragmentId, 104))) instanceof MessagesFragment);
    }

    @Test
    public void theActionBarOpensTheInboxAndTheLocation() {
        AppDriver.login();
        HomeActivity home = open(null);

        home.findViewById(R.id.top_bar_inbox_icon).performClick();
        // Each entry starts its own activity, which is checked by class.
        started(InboxMessagesActivity.class);
        shadowOf(home).clickMenuItem(R.id.menu_location);
        started(UserLocationSelectionActivity.class);
    }
}

/*
 * Robolectric tests for the offers screen, opened with no extras after login and checked once its
 * list shows at least one row. They cover the default list of recent offers, the search box
 * filtering and clearing, switching to the Top and Near tabs, and opening offers from a row or
 * from a task. Each tab replaces the body fragment and with it the list view, so rows are always
 * read from the list that is current. Menu items and the search view are reached through
 * CouponsDriver.menu.
 */
package com.alvarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.alvarex.AppDriver;
import com.alvarex.activities.fragments.CouponListNearFragment;
import com.alvarex.activities.fragments.CouponListTopFragment;
import com.alvarex.activities.tasks.GetAndShowCouponDetailsTask;
import com.alvarex.android.R;
import com.alvarex.basis.location.UserLocationMode;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplateResponse;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The offers screen: the Recent, Near and Top tabs, the search, and an offer opened from a row. */
@RunWith(RobolectricTestRunner.class)
public class CouponsListActivityTest {

    /**
     * The tab's list as first shown; after a tab switch the tests look the new list up again.
     */
    private CouponsListActivity screen;
    private ListView list;

    @Before
    public void openOffers() throws Exception {
        AppDriver.login();
        // as My coupons and the home page open it: no extras
        screen = Robolectric.buildActivity(CouponsListActivity.class).setup().get();
        list = (ListView) screen.findViewById(R.id.list);
        // The first page loads after setup, so every test starts only once rows exist.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    @Test
    public void recentOffersAreListedAndARowOpensTheOffer() throws Exception {
        // the newest offer first: issuer, then title
        assertEquals("Page Turner Books", rowText(0, R.id.list_coupons_cell_title));
        assertEquals("15% off in the online bookshop", rowText(0, R.id.list_coupons_cell_desc));

        // Item click at position 1 with id 1, the second row, which must open its own offer.
        list.performItemClick(list.getChildAt(1), 1, 1);
        CouponTemplateActivity offer = AppDriver.startNext(CouponTemplateActivity.class);

        CouponTemplateResponse second = (CouponTemplateResponse) list.getItemAtPosition(1);
        // The offer screen's action bar shows the issuer and its body shows the offer title of the
        // row clicked.
        assertEquals(second.getIssuerName(), offer.getSupportActionBar().getTitle());
        assertEquals(second.getTitle(), ((TextView) offer.findViewById(R.id.coupon_title)).getText().toString());
    }

    @Test
    public void aSearchFiltersTheListUntilTheBoxIsCleared() throws Exception {
        int all = list.getAdapter().getCount();
        SearchView search = searchView(CouponsDriver.menu(screen).findItem(R.id.menu_search));

        // Submitting "grill" leaves two rows, and the second of them is a Grill House offer.
        search.setQuery("grill", true);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Grill House", rowText(1, R.id.list_coupons_cell_title));

        // Clearing the box without submitting must bring back every offer counted before the
        // search.
        search.setQuery("", false);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == all);
    }

    @Test
    public void theTopTabReplacesTheListAndTakesTheArrow() throws Exception {
        shadowOf(screen).clickMenuItem(R.id.top);
        AppDriver.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.all_coupons_body_fragment) instanceof CouponListTopFragment);
        ListView top = (ListView) screen.findViewById(R.id.list);
        // The Top list shows as many offers as the Recent list did.
        AppDriver.waitFor(() -> top.getAdapter() != null && top.getAdapter().getCount() == list.getAdapter().getCount());

        Menu menu = CouponsDriver.menu(screen);
        // Only the selected tab carries the icon in the menu; Recent loses it.
        assertNotNull(menu.findItem(R.id.top).getIcon());
        assertNull(menu.findItem(R.id.recent).getIcon());
    }

    @Test
    public void aTabOpenedAfterASearchListsEachOfferOnce() throws Exception {
        int all = list.getAdapter().getCount();
        MenuItem searchItem = CouponsDriver.menu(screen).findItem(R.id.menu_search);
        // The search item is expanded first so the query goes into an open search box.
        searchItem.expandActionView();
        searchView(searchItem).setQuery("grill", true);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 2);

        // the new tab renews the menu: the search box, opened anew, clears the search while the
        // tab's first page with the search is still on its way
        shadowOf(screen).clickMenuItem(R.id.top);
        AppDriver.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.all_coupons_body_fragment) instanceof CouponListTopFragment);
        ListView top = (ListView) screen.findViewById(R.id.list);
        // Waiting for at least the full count lets a stale search page show up as extra rows
        // rather than hang the test.
        AppDriver.waitFor(() -> screen.getCurrentSearchText() == null && top.getAdapter() != null && top.getAdapter().getCount() >= all);

        Set<String> offers = new HashSet<>();
        for (int i = 0; i < top.getAdapter().getCount(); i++) {
            offers.add(((CouponTemplateResponse) top.getItemAtPosition(i)).getId());
        }
        assertEquals(all, top.getAdapter().getCount());
        // Comparing the count of distinct ids with the row count catches any offer listed twice.
        assertEquals(all, offers.size());
    }

    @Test
    public void theNearTabListsTheOffersAroundTheUserNearestFirst() throws Exception {
        // A fixed point on the map makes the distances, and so the order of the rows, the same on
        // each run.
        UserLocationStorage.setLocationMode(UserLocationMode.PointOnMap);
        UserLocationStorage.setUserLastKnownLocation(new LatLng(41.182, -8.689));

        shadowOf(screen).clickMenuItem(R.id.near);
        AppDriver.waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.all_coupons_body_fragment) instanceof CouponListNearFragment);
        ListView near = (ListView) screen.findViewById(R.id.list);
        AppDriver.waitFor(() -> near.getAdapter() != null && near.getAdapter().getCount() > 0);

        // the two offers of the restaurant at that spot, then the cafés further away; none without a place
        assertEquals(4, near.getAdapter().getCount());
        // The first two rows are the restaurant at that point; the last row is the café furthest
        // away.
        assertEquals("Grill House", rowText(0, R.id.list_coupons_cell_title));
        assertEquals("Grill House", rowText(1, R.id.list_coupons_cell_title));
        assertEquals("Bean There Coffee", rowText(near.getAdapter().getCount() - 1, R.id.list_coupons_cell_title));
    }

    @Test
    public void anOfferThatCannotBeFetchedGivesAPopup() throws Exception {
        // An offer id the server does not know makes the task show the unreachable-server popup.
        new GetAndShowCouponDetailsTask(screen, "no-such-offer", null, false).execute();

        assertEquals(screen.getString(R.string.error_unreachable_server), CouponsDriver.popup());
    }

    private String rowText(int position, int id) {
        // Looks up the current list each time because a tab switch replaces the list view.
        ListView current = (ListView) screen.findViewById(R.id.list);
        // getView with a null convertView builds a fresh row, so the text is read without
        // scrolling the list.
        return ((TextView) current.getAdapter().getView(position, null, current).findViewById(id)).getText().toString();
    }

    private static SearchView searchView(MenuItem item) {
        // the action bar holds the SearchView in a collapsible wrapper
        return (SearchView) ((ViewGroup) item.getActionView()).getChildAt(0);
    }
}

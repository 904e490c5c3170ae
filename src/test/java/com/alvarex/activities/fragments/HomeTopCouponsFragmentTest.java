/*
 * Opens home, moves the carousel to its second page, and waits until that page's fragment exists
 * and lists at least one offer; each test then works on that list. List positions include a
 * header, so the helpers convert between offer indexes and list positions using the header count.
 * One test reads a priced row and follows taps to the offer screen and to the full offers list.
 * The other changes the stored country and checks that the list is fetched again on resume.
 */
package com.alvarex.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.CouponTemplateActivity;
import com.alvarex.activities.CouponsListActivity;
import com.alvarex.activities.HomeActivity;
import com.alvarex.android.R;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.basis.webservices.enduser.resources.CouponTemplateResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The top offers page of the home carousel. */
@RunWith(RobolectricTestRunner.class)
public class HomeTopCouponsFragmentTest {

    private HomeActivity home;
    private HomeTopCouponsFragment top;
    private ListView list;

    @Before
    public void openTheTopOffersPage() throws Exception {
        AppDriver.login();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(1);
        // Paging to the second item made the carousel build that page's fragment.
        Fragment carousel = home.getSupportFragmentManager().findFragmentById(R.id.home);
        // Child fragments appear as pages are built; a count of two means the top offers page is
        // there.
        AppDriver.waitFor(() -> carousel.getChildFragmentManager().getFragments().size() == 2);
        top = (HomeTopCouponsFragment) carousel.getChildFragmentManager().getFragments().get(1);
        list = (ListView) top.getView().findViewById(R.id.list);
        AppDriver.waitFor(() -> list.getAdapter() != null && offers() > 0);
        // Clears the activities started during setup, so startNext in a test sees only those its
        // own taps cause.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void theTopOffersAreListedWithTheirPricesAndOpenOnATap() throws Exception {
        int priced = -1;
        // Ends on the last offer with price information, or on -1 if none has any.
        for (int i = 0; i < offers(); i++) {
            priced = offer(i).getPriceInformation() != null ? i : priced;
        }
        // Adding 1 steps over one header row, so the offer at index priced sits at list position
        // priced + 1; for example, index 2 is position 3.
        View row = list.getAdapter().getView(priced + 1, null, list);
        assertEquals("A coffee tasting for two", ((TextView) row.findViewById(R.id.top_coupon_list_row_text)).getText().toString());
        assertEquals("9.90 EUR", ((TextView) row.findViewById(R.id.coupon_final_price)).getText().toString());

        list.performItemClick(null, priced + 1, priced + 1);
        CouponTemplateActivity offer = AppDriver.startNext(CouponTemplateActivity.class);
        assertEquals("A coffee tasting for two", ((TextView) offer.findViewById(R.id.coupon_title)).getText().toString());

        // The button on the page itself, not on the offer screen, opens the full offers list.
        top.getView().findViewById(R.id.btn_coupon).performClick();
        AppDriver.startNext(CouponsListActivity.class);
    }

    @Test
    public void theOffersAreFetchedAgainWhenTheCountryChanged() throws Exception {
        int spanish = offers();

        // the cookie offer is given in Portugal only
        UserLocationStorage.setCurrentCountry("PT");
        // onResume is called by hand to stand for coming back to the page; the count then grows by
        // exactly the one offer.
        top.onResume();
        AppDriver.waitFor(() -> offers() == spanish + 1);
    }

    /** The offers listed, the list's header aside. */
    private int offers() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private CouponTemplateResponse offer(int index) {
        // The index counts offers only; adding the header count turns it into a list position.
        return (CouponTemplateResponse) list.getItemAtPosition(index + list.getHeaderViewsCount());
    }
}

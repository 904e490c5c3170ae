/*
 * Saves two coupons for the logged-in user, then opens home on the wallet fragment picked by the
 * open-fragment extra and waits until both rows are listed. The tests follow a tap to the redeem
 * screen, remove a coupon there and hand the result back to home, compare the listed coupons with
 * those in the local database, mark a row's coupon expired and canceled, and visit the offers
 * screen. Rows are counted without the list's footer, and as zero while the list has no adapter.
 */
package com.alvarex.activities.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.CouponRedeemActivity;
import com.alvarex.activities.CouponsListActivity;
import com.alvarex.activities.HomeActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.SaveCouponService;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** My coupons on the home screen: the wallet list, a coupon opened and removed, the offers screen and back. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponsFragmentTest {

    private HomeActivity home;
    private ListView list;

    @Before
    public void openMyCoupons() throws Exception {
        AppDriver.login();
        // The coupons are saved on the server before home opens, so the wallet fetched at start
        // holds both.
        save("cp-display");
        save("cp-barcode");
        // as the side menu and the notifications open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra(HomeActivity.tokenOpenFragmentId, 101);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        list = (ListView) home.findViewById(R.id.list);
        AppDriver.waitFor(() -> rows() == 2);
        // Clears the activities started during setup, so startNext sees only those the test
        // causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @Test
    public void myCouponsListsTheWalletAndATapOpensTheCoupon() throws Exception {
        // The coupon in the second row, whose instance id, issuer name and position should reach
        // the redeem screen.
        CouponResponse second = (CouponResponse) list.getItemAtPosition(1);

        list.performItemClick(null, 1, 1);
        CouponRedeemActivity coupon = AppDriver.startNext(CouponRedeemActivity.class);

        assertEquals(second.getInstance().getId(), coupon.getCoupon().getInstance().getId());
        assertEquals(second.getTemplate().getIssuerName(), coupon.getSupportActionBar().getTitle());
        // The list position travels in the intent under tokenListPosition; -1 would mean it was
        // missing.
        assertEquals(1, coupon.getIntent().getIntExtra(CouponRedeemActivity.tokenListPosition, -1));
    }

    @Test
    public void aCouponRemovedOnItsScreenLeavesTheList() throws Exception {
        CouponResponse first = (CouponResponse) list.getItemAtPosition(0);
        list.performItemClick(null, 0, 0);
        CouponRedeemActivity coupon = AppDriver.startNext(CouponRedeemActivity.class);

        shadowOf(coupon).clickMenuItem(R.id.menu_remove_item);
        // Confirms the removal dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(coupon::isFinishing);
        // The screen reports the removal through its couponDeletedId result code.
        assertEquals(CouponRedeemActivity.couponDeletedId, shadowOf(coupon).getResultCode());
        // Robolectric does not pass results between activities by itself, so the redeem screen's
        // result is handed to home by hand; home then drops the row.
        shadowOf(home).receiveResult(coupon.getIntent(), shadowOf(coupon).getResultCode(), shadowOf(coupon).getResultIntent());

        assertEquals(1, rows());
        // The removed coupon is also gone from the local database.
        assertEquals(null, AlvaRexApplication.getInstance().getDb().getCouponByInstanceId(first.getInstance().getId()));
    }

    @Test
    public void theWalletIsKeptOnThePhoneForTheNextStart() {
        List<String> shown = new ArrayList<>();
        List<String> stored = new ArrayList<>();
        for (int i = 0; i < rows(); i++) {
            shown.add(((CouponResponse) list.getItemAtPosition(i)).getInstance().getId());
        }
        for (CouponResponse c : AlvaRexApplication.getInstance().getDb().getCoupons()) {
            stored.add(c.getInstance().getId());
        }

        // The same ids in the same order, so the list shows the stored wallet exactly as it is.
        assertEquals(shown, stored);
    }

    @Test
    public void aCanceledOrExpiredCouponIsMarkedInItsRow() {
        CouponResponse coupon = (CouponResponse) list.getItemAtPosition(0);
        // A coupon that is neither expired nor canceled shows no state label.
        assertEquals(View.GONE, row(0, R.id.list_coupons_cell_state).getVisibility());

        // Changes the very object the adapter holds; each call to row() builds the row anew, so
        // the change shows.
        coupon.getTemplate().setExpired(true);
        TextView state = row(0, R.id.list_coupons_cell_state);
        assertEquals(home.getString(R.string.com_alvarex_expired), state.getText().toString());
        // The state label uses the title's typeface made bold.
        assertEquals(Typeface.create(row(0, R.id.list_coupons_cell_title).getTypeface(), Typeface.BOLD), state.getTypeface());

        // The coupon is still expired here, so when both flags are set the canceled text wins.
        coupon.getInstance().setCanceled(true);
        assertEquals(home.getString(R.string.coupon_state_canceled), row(0, R.id.list_coupons_cell_state).getText().toString());
    }

    @Test
    public void anOfferTakenOnTheOffersScreenShowsOnReturn() throws Exception {
        home.findViewById(R.id.btn_coupon).performClick();
        Intent offers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CouponsListActivity.class.getName(), offers.getComponent().getClassName());

        // A third coupon saved while the offers screen is open stands for an offer taken there.
        save("cp-textcode");
        // Even a canceled result with no data makes home load the wallet again, reaching three
        // rows.
        shadowOf(home).receiveResult(offers, android.app.Activity.RESULT_CANCELED, null);

        AppDriver.waitFor(() -> rows() == 3);
    }

    private TextView row(int position, int id) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private int rows() {
        // The count is 0 before the adapter is set; after that, the footer row is left out.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getFooterViewsCount();
    }

    private static void save(String templateId) {
        SaveCouponService.save(RuntimeEnvironment.getApplication(), templateId, false);
    }
}

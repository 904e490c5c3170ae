/*
 * Exercises the scan-and-shop basket on home menu row 105, the product detail screen and the buyer
 * information form. Before each test a camera with autofocus is reported, and the cached
 * SystemProperties instance is cleared before and after each test. code builds a scannable payload
 * from fields. scan skips the scanner by feeding its result straight to home. Basket tests log in,
 * seed the basket through ShopData and then call openHome rather than openMenu, which would log in
 * a new user.
 */
package com.alvarex.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.CountrySelectionActivity;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.ShopBasketInformationActivity;
import com.alvarex.activities.ShopBasketProductDetailsActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.SystemProperties;
import com.td.fs.android.webservices.enduser.resources.scannshop.Address;
import com.google.zxing.client.android.CaptureActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J6 the scan-and-shop basket and its tag metrics, J7 a product's quantity, J8 the buyer form. */
@RunWith(RobolectricTestRunner.class)
public class ScanAndShopTest {

    /** The device has a camera with autofocus, checked afresh as in a new process. */
    @Before
    public void camera() throws Exception {
        // Both camera features are set on the shadow package manager so the scan button finds a
        // usable camera.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        // Clearing the cache here as well forces the features just set to be read again, whatever
        // an earlier test left.
        forgetCamera();
    }

    /** SystemProperties keeps its answer for the process, which the tests share: later tests ask again. */
    @After
    public void forgetCamera() throws Exception {
        Field instance = SystemProperties.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static instance field to null through reflection makes the next
        // SystemProperties access build a new one.
        instance.set(null, null);
    }

    private static String code(String... fields) {
        // Joins the fields with "|" and Base64-encodes the UTF-8 bytes; for example, code("a",
        // "b") encodes the string "a|b".
        return Base64.getEncoder().encodeToString(String.join("|", fields).getBytes(StandardCharsets.UTF_8));
    }

    /** Taps scan and answers the scanner with the given code. */
    private static void scan(HomeActivity home, String code) throws Exception {
        home.findViewById(R.id.btn_add).performClick();
        // The tap must start an intent with the SCAN action. That intent is not run; home receives
        // a RESULT_OK carrying the code as SCAN_RESULT, as if the scanner had read it.
        Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(home).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.SCAN_RESULT, code));
    }

    private static ListView basket(HomeActivity home) {
        return (ListView) home.findViewById(R.id.basket_list);
    }

    /** The text of a view in the basket's first row. */
    private static String firstRow(HomeActivity home, int id) {
        ListView list = basket(home);
        // Builds row 0 again from the adapter each time, so it reflects the basket's current
        // contents.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aScannedProductJoinsTheBasket() throws Exception {
        HomeActivity home = PaymentsDriver.openMenu(105);

        home.findViewById(R.id.btn_add).performClick();
        CaptureActivity scanner = AppDriver.startNext(CaptureActivity.class);
        // Unlike scan, this test runs the CaptureActivity itself: the first child of its content
        // is a form whose child 0 is a text field and child 1 is the button that submits it.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(code(ShopData.OLIVE_OIL));
        form.getChildAt(1).performClick();
        // The scanner's result must be handed to home by hand before the detail screen starts.
        PaymentsDriver.returnTo(home, scanner);
        ShopBasketProductDetailsActivity details = AppDriver.startNext(ShopBasketProductDetailsActivity.class);
        // A newly scanned product opens its details with quantity 1, and button_add puts it in the
        // basket.
        assertEquals("1", PaymentsDriver.text(details, R.id.product_qty));
        details.findViewById(R.id.button_add).performClick();
        PaymentsDriver.returnTo(home, details);

        assertEquals(1, basket(home).getAdapter().getCount());
        assertEquals("6.49 EUR", firstRow(home, R.id.product_price));
        // The reading went to the server, so none waits in the local table.
        PaymentsDriver.settle();
        // settle lets the metrics task finish first; an empty local metrics table then shows the
        // reading was not kept locally.
        assertTrue(AlvaRexApplication.getInstance().getDb().getAllMetrics().isEmpty());
    }

    @Test
    public void aCodeMustBeReadableUnexpiredAndFromTheBasketsShopAndCurrency() throws Exception {
        AppDriver.login();
        ShopData.putInBasket(ShopData.OLIVE_OIL, 2);
        // openHome keeps the user who owns the basket just seeded.
        HomeActivity home = PaymentsDriver.openHome(105);

        scan(home, "not a product code");
        assertEquals("This code is not a valid product code.", PaymentsDriver.popup());
        // Each rejected scan raises its own popup, and popup consumes it so the next check sees
        // only the next one.
        scan(home, code(ShopData.with(ShopData.SARDINES, 1, "20200101")));
        assertEquals("This product code has expired.", PaymentsDriver.popup());
        scan(home, code(ShopData.with(ShopData.SARDINES, 2, "m-books")));
        assertEquals("This product belongs to another shop than the products in your basket.", PaymentsDriver.popup());
        scan(home, code(ShopData.with(ShopData.SARDINES, 8, "USD")));
        assertEquals("This product has another currency than the products in your basket.", PaymentsDriver.popup());

        // A product already in the basket comes back with one more unit.
        scan(home, code(ShopData.OLIVE_OIL));
        // The product is already in the basket with 2 units, so scanning it again opens its
        // details at 2 + 1 = 3.
        assertEquals("3", PaymentsDriver.text(AppDriver.startNext(ShopBasketProductDetailsActivity.class), R.id.product_qty));
        // A short code has no description and no picture.
        scan(home, code("QR", "20301231", "m-shop", "p-sardines", "Corner Market", "Tinned sardines", "2,35", "EUR"));
        ShopBasketProductDetailsActivity sardines = AppDriver.startNext(ShopBasketProductDetailsActivity.class);
        // The eight-field code writes its price with a comma, "2,35", and the screen shows it as
        // "2.35 EUR".
        assertEquals("2.35 EUR", PaymentsDriver.text(sardines, R.id.product_price));
        // With no description field in the code, the description view is empty.
        assertEquals("", PaymentsDriver.text(sardines, R.id.product_desc));
    }

    @Test
    public void rowsCanBeDeletedOneByOneOrAllAtOnce() throws Exception {
        AppDriver.login();
        ShopData.putInBasket(ShopData.OLIVE_OIL, 2);
        ShopData.putInBasket(ShopData.SARDINES, 1);
        HomeActivity home = PaymentsDriver.openHome(105);
        ListView list = basket(home);

        // A row's delete button removes the product from the list and the database without any
        // dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.basket_delete_item).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, AlvaRexApplication.getInstance().getDb().getAllBasketProducts().size());

        home.findViewById(R.id.btn_clean).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The clean action's effect is checked only after the main looper has run what the
        // positive button queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(AlvaRexApplication.getInstance().getDb().getAllBasketProducts().isEmpty());
    }

    @Test
    public void theArrowsChangeTheQuantityAndTotalThatConfirmSaves() throws Exception {
        AppDriver.login();
        ShopData.putInBasket(ShopData.OLIVE_OIL, 2);
        HomeActivity home = PaymentsDriver.openHome(105);
        ListView list = basket(home);

        // Tapping a basket row opens its details in edit mode, where the add button reads
        // "Confirm".
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShopBasketProductDetailsActivity details = AppDriver.startNext(ShopBasketProductDetailsActivity.class);
        assertEquals("Confirm", PaymentsDriver.text(details, R.id.button_add));
        details.findViewById(R.id.up_arrow).performClick();
        // One up tap takes the quantity from 2 to 3, and 3 × 6.49 = 19.47.
        assertEquals("19.47 EUR", PaymentsDriver.text(details, R.id.product_total_price));
        for (int i = 0; i < 5; i++) {
            details.findViewById(R.id.down_arrow).performClick();
        }
        // Three of the five down taps reach 0 and the other two keep it there, so the quantity
        // does not go negative.
        assertEquals("0", PaymentsDriver.text(details, R.id.product_qty));
        details.findViewById(R.id.up_arrow).performClick();
        // Confirm saves the quantity shown, 1, to the database and the basket row.
        details.findViewById(R.id.button_add).performClick();
        PaymentsDriver.returnTo(home, details);

        assertEquals(Integer.valueOf(1), AlvaRexApplication.getInstance().getDb().getAllBasketProducts().get(0).getQty());
        assertEquals("1", firstRow(home, R.id.product_quantity));
    }

    @Test
    public void theBuyerFormAsksForEachFieldInTurnAndReturnsTheCountryCode() throws Exception {
        AppDriver.login();
        ShopBasketInformationActivity form = Robolectric.buildActivity(ShopBasketInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShopBasketInformationActivity.class)).setup().get();
        int[] fields = {R.id.name_value, R.id.surname_value, R.id.tin_value, R.id.address_value, R.id.city_value, R.id.postal_code_value};
        String[] messages = {"basket_error_address_subs_name_not_available", "basket_error_address_subs_surname_not_available",
                "basket_error_address_subs_fiscal_not_available", "basket_error_invalid_address", "basket_error_address_city_invalid",
                "basket_error_address_postal_invalid"};
        // Each confirm tap with the next field still empty must raise that field's error, in the
        // order of fields. Filling the field with "x" + i then moves the check on to the next
        // field.
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.confirm).performClick();
            // The expected text is looked up from the string resource named in messages.
            assertEquals(form.getString(form.getResources().getIdentifier(messages[i], "string", form.getPackageName())), PaymentsDriver.popup());
            ((EditText) form.findViewById(fields[i])).setText("x" + i);
        }

        form.findViewById(R.id.country_value).performClick();
        CountrySelectionActivity countries = AppDriver.startNext(CountrySelectionActivity.class);
        ListView list = (ListView) countries.findViewById(R.id.country_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("PT".equals(((Pair<?, ?>) list.getAdapter().getItem(i)).second)) {
                // Taps the country whose code, the Pair's second value, is "PT", passing no row
                // view.
                list.performItemClick(null, i, i);
            }
        }
        // The picked country comes back as the selection screen's result, and the form then shows
        // its name.
        PaymentsDriver.returnTo(form, countries);
        assertEquals("Portugal", PaymentsDriver.text(form, R.id.country_value));
        form.findViewById(R.id.confirm).performClick();

        // With every field filled, confirm finishes the form with RESULT_OK and returns its values
        // as extras.
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("x0", result.getStringExtra("tokenName"));
        Address address = (Address) result.getSerializableExtra("tokenAddress");
        assertEquals("PT", address.getCountry());
        // City is field index 4, so it holds "x4", and the country code comes from the selection,
        // not the displayed name.
        assertEquals("x4", address.getCity());
    }
}

/*
 * Robolectric tests that drive the card screens of a logged-in user and check what each card
 * feature shows or stores. Each test logs in, seeds one or more cards through the Cards helper,
 * opens a screen, acts on its views, then picks up the activity that screen started with
 * AppDriver.startNext and asserts on its views, its intent extras, the local database or the
 * server's copy of the card. The card seeded with PIN "1234" has a secret field, 500201, whose
 * stored content decrypts with that PIN to "rosebud". The After hook resets PIN state, because the
 * card screens a test opens stay alive after it ends.
 */
package com.alvarex.activities.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.InformationActivity;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardBarcodeActivity;
import com.alvarex.activities.LoyaltyCardCouponsListActivity;
import com.alvarex.activities.LoyaltyCardDetailsActivity;
import com.alvarex.activities.LoyaltyCardMerchantStoresActivity;
import com.alvarex.activities.LoyaltyCardMessagesActivity;
import com.alvarex.activities.LoyaltyCardPartnerListActivity;
import com.alvarex.activities.LoyaltyCardPointsListActivity;
import com.alvarex.activities.LoyaltyCardPunchRewardInformation;
import com.alvarex.activities.LoyaltyCardUpdateActivity;
import com.alvarex.activities.abstracts.AbstractLoyaltyCardEditActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.notifications.PushNotificationsStorage;
import com.alvarex.basis.utils.EncryptionUtils;
import com.alvarex.basis.webservices.enduser.GetCardTemplateServiceV2;
import com.alvarex.basis.webservices.enduser.GetUserCardServiceV2;
import com.alvarex.basis.webservices.enduser.LoyaltyCardRemoveServiceV2;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContentResponse;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a valid card offers: J8 barcode, J11 edit, J12 details, J16/J17 messages and coupons, J18
 * stores, J19 partners, J20 points, J21 punch rewards.
 */
@RunWith(RobolectricTestRunner.class)
public class CardFeaturesTest {

    /**
     * Runs after every test, so a card unlocked in one test cannot count as unlocked in the next
     * one.
     */
    @After
    public void forgetThePinsOfOpenCards() {
        Cards.forgetPins();
    }

    /**
     * Compares against the app's own string resources rather than copied literals, so the
     * assertions follow any change of wording.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * The cast throws ClassCastException if the id names a view that is not a TextView, and
     * findViewById returns null, causing a NullPointerException, if the screen has no such view.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Linear search of the card's field contents by field id; returns the content of the first
     * match, or null when no field has that id. Ids are compared as strings, e.g. "494950" for the
     * name field edited below.
     */
    private static String content(CardInstanceDAO card, String fieldId) {
        for (CardFieldContentResponse field : card.getCardFieldContents()) {
            if (fieldId.equals(field.getId())) {
                return field.getContent();
            }
        }
        return null;
    }

    @Test
    public void theFastAccessOfACardWithoutPinShowsItsBarcode() throws Exception {
        AppDriver.login();
        // The coffee card has no PIN and the books card has PIN "1234", so only the first row may
        // offer the barcode shortcut.
        CardInstanceDAO coffee = Cards.coffee();
        Cards.books("1234");
        HomeActivity home = Cards.home(102);
        ListView list = (ListView) home.findViewById(R.id.cards_list_view);
        // The list fills asynchronously; reading children before both rows exist would make
        // getChildAt return null.
        AppDriver.waitFor(() -> list.getChildCount() >= 2);
        // Row 0 must be the coffee card and row 1 the books card; the hidden shortcut checked on
        // row 1 relies on this order.
        View coffeeRow = list.getChildAt(0).findViewById(R.id.barcode_fast_access);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.barcode_fast_access).getVisibility());

        coffeeRow.performClick();
        LoyaltyCardBarcodeActivity barcode = AppDriver.startNext(LoyaltyCardBarcodeActivity.class);
        // The expected number is split into groups of four: the regex captures each four
        // characters that are not at the end and appends a space, so "12345678" becomes "1234
        // 5678" and "1234567890" becomes "1234 5678 90".
        assertEquals(coffee.getCardNumber().replaceAll("(.{4})(?!$)", "$1 "), text(barcode, R.id.barcode_number));
        // The image loads in the background; only once the loading view is gone can the image and
        // no-image message be checked.
        AppDriver.waitFor(() -> barcode.findViewById(R.id.loading_barcode_image).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, barcode.findViewById(R.id.barcode_image).getVisibility());
        assertEquals(View.GONE, barcode.findViewById(R.id.no_image_message).getVisibility());
    }

    @Test
    public void anEditedCardIsSavedOnTheServerAndShown() throws Exception {
        AppDriver.login();
        CardInstanceDAO coffee = Cards.coffee();
        LoyaltyCardActivity card = Cards.open(coffee.getCardId());

        shadowOf(card).clickMenuItem(R.id.menu_card_edit);
        LoyaltyCardUpdateActivity edit = AppDriver.startNext(LoyaltyCardUpdateActivity.class);
        // The form gives its custom field views the template's numeric field ids as view ids, the
        // same ids that content() matches as strings.
        EditText name = (EditText) edit.findViewById(494950);
        assertEquals("Ana Lima", name.getText().toString());
        // getCheckedRadioButtonId returns -1 when nothing is checked, so 1 shows the stored choice
        // was restored into the form.
        assertEquals(1, ((RadioGroup) edit.findViewById(500102)).getCheckedRadioButtonId());
        name.setText("Rui Sousa");
        edit.findViewById(R.id.btn_submit_card).performClick();
        assertEquals(string(R.string.update_card_success), Cards.popup());
        // Hands the edit screen's result back to the card screen; the card screen's name and
        // result code are only checked after this step.
        Cards.answer(card, edit);

        // The card screen shows the name upper-cased, while the server copy read below keeps it as
        // typed.
        assertEquals("RUI SOUSA", text(card, R.id.card_name));
        assertEquals("Rui Sousa", content(CardInstanceDAO.build(GetUserCardServiceV2.getCard(card, coffee.getCardId()).getBody()), "494950"));
        assertEquals(1, shadowOf(card).getResultCode());
    }

    @Test
    public void anEditedPinCardKeepsItsSecretAndShowsTheServersViolation() throws Exception {
        AppDriver.login();
        CardInstanceDAO books = Cards.books("1234");
        // Starts the edit screen directly with the extras it reads: the card as JSON, the template
        // fetched from the server, and the PIN, which the form needs to show the secret field
        // decrypted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardUpdateActivity.class)
                .putExtra("cardInstance", new Gson().toJson(books, CardInstanceDAO.class))
                .putExtra(AbstractLoyaltyCardEditActivity.tokenCardTemplate, GetCardTemplateServiceV2.getCardTemplate(RuntimeEnvironment.getApplication(), books.getCardId()).getBody())
                .putExtra(AbstractLoyaltyCardEditActivity.tokenCardPin, "1234");
        LoyaltyCardUpdateActivity edit = Robolectric.buildActivity(LoyaltyCardUpdateActivity.class, intent).setup().get();
        assertEquals("rosebud", ((EditText) edit.findViewById(500201)).getText().toString());
        EditText number = (EditText) edit.findViewById(R.id.card_number_value);

        // A two-digit number fails validation; the failure opens an InformationActivity whose
        // title is the field's label and whose description is the violation message.
        number.setText("12");
        edit.findViewById(R.id.btn_submit_card).performClick();
        InformationActivity popup = AppDriver.startNext(InformationActivity.class);
        assertEquals("Reader number", popup.getIntent().getStringExtra(InformationActivity.tokenTitle));
        assertEquals("The card number is not valid.", popup.getIntent().getStringExtra(InformationActivity.tokenDescription));
        // After the failure the same form stays usable, and a valid number is accepted on the next
        // submit.
        number.setText("12345679");
        edit.findViewById(R.id.btn_submit_card).performClick();
        assertEquals(string(R.string.update_card_success), Cards.popup());

        // Reads back from the local database: the number is updated, and the secret is still
        // stored encrypted under the unchanged PIN, so decrypting with "1234" gives the original
        // text.
        CardInstanceDAO saved = AlvaRexApplication.getInstance().getDb().getCard(books.getCardId());
        assertEquals("12345679", saved.getCardNumber());
        assertEquals("rosebud", EncryptionUtils.decryptStringUsingAES("1234", content(saved, "500201")));
    }

    @Test
    public void theDetailsShowWhatTheUserEnteredWithTheSecretDecrypted() throws Exception {
        AppDriver.login();
        // The PIN is entered on opening, which the details screen needs to show the secret
        // decrypted.
        LoyaltyCardActivity card = Cards.openWithPin(Cards.books("1234").getCardId(), "1234");

        Cards.click(card, string(R.string.com_alvarex_loyalty_card_show_details));
        LoyaltyCardDetailsActivity details = AppDriver.startNext(LoyaltyCardDetailsActivity.class);
        View fields = details.findViewById(R.id.custom_fields);
        // The entered values must appear, including the decrypted secret and the selected options;
        // the option that was not selected, "History", must not be shown.
        for (String shown : List.of("rosebud", "Novels", "Science")) {
            assertTrue(shown, Cards.withText(fields, shown) != null);
        }
        assertTrue(Cards.withText(fields, "History") == null);
        assertEquals("2031-05", text(details, R.id.expiration_date_value));
    }

    @Test
    public void theMessagesAndCouponsButtonsOpenTheCardsListsAndClearTheirBadges() throws Exception {
        AppDriver.login();
        CardInstanceDAO coffee = Cards.coffee();
        // Marks an unread coupon notification for this card, so the coupons badge starts visible.
        PushNotificationsStorage.enableLoyaltyCouponNotification(coffee.getCardId(), true);
        LoyaltyCardActivity card = Cards.open(coffee.getCardId());
        // Buttons are found by their label and each badge is looked up in the button's parent, so
        // changing that layout breaks these lookups.
        View messages = Cards.withText(card.getWindow().getDecorView(), string(R.string.com_alvarex_messages));
        TextView messagesBadge = (TextView) ((View) messages.getParent()).findViewById(R.id.notification);
        View coupons = Cards.withText(card.getWindow().getDecorView(), string(R.string.com_alvarex_coupons));
        TextView couponsBadge = (TextView) ((View) coupons.getParent()).findViewById(R.id.notification);
        // The messages count arrives asynchronously; the badge must be visible before its text is
        // read.
        AppDriver.waitFor(() -> messagesBadge.getVisibility() == View.VISIBLE);
        assertEquals("1", messagesBadge.getText().toString());
        assertEquals(View.VISIBLE, couponsBadge.getVisibility());

        Cards.click(card, string(R.string.com_alvarex_messages));
        LoyaltyCardMessagesActivity cardMessages = AppDriver.startNext(LoyaltyCardMessagesActivity.class);
        assertEquals(coffee.getCardId(), cardMessages.getIntent().getStringExtra(LoyaltyCardMessagesActivity.tokenCardId));
        // Opening the messages list hides its badge on the card screen that is still open.
        assertEquals(View.GONE, messagesBadge.getVisibility());
        Cards.click(card, string(R.string.com_alvarex_coupons));
        LoyaltyCardCouponsListActivity cardCoupons = AppDriver.startNext(LoyaltyCardCouponsListActivity.class);
        assertEquals(coffee.getCardId(), cardCoupons.getIntent().getStringExtra(LoyaltyCardCouponsListActivity.tokenCardId));
        // Opening the coupons clears the stored coupon flag itself, not just the badge view.
        assertFalse(PushNotificationsStorage.isLoyaltyCouponNotificationActive(coffee.getCardId()));
    }

    @Test
    public void theStoresOfTheMerchantInTheUsersCountryAreOnTheMap() throws Exception {
        AppDriver.login();
        // Sets the user's location before the stores request, so the map is expected to hold only
        // stores in the user's country.
        Cards.inPorto();
        CardInstanceDAO coffee = Cards.coffee();
        LoyaltyCardActivity card = Cards.open(coffee.getCardId());

        Cards.click(card, string(R.string.com_alvarex_stores));
        LoyaltyCardMerchantStoresActivity stores = AppDriver.startNext(LoyaltyCardMerchantStoresActivity.class);
        SupportMapFragment map = (SupportMapFragment) stores.getSupportFragmentManager().findFragmentById(R.id.map_merchant_stores_locations);
        // Markers are added asynchronously; three are expected, the merchant's two stores and the
        // user's own position marker.
        AppDriver.waitFor(() -> Cards.markers(map.getMap()).size() == 3);
        assertTrue(Cards.markers(map.getMap()).containsAll(List.of("Bean There Boavista", "Bean There Maia", string(R.string.location_user_position))));

        // With the card removed on the server, the next stores request fails and must show the
        // generic error popup.
        LoyaltyCardRemoveServiceV2.removeCard(card, coffee.getCardId());
        Cards.click(card, string(R.string.com_alvarex_stores));
        AppDriver.startNext(LoyaltyCardMerchantStoresActivity.class);
        assertEquals(string(R.string.com_alvarex_error_generic), Cards.popup());
    }

    @Test
    public void thePartnersAreListedAndOneShowsItsStores() throws Exception {
        AppDriver.login();
        Cards.inPorto();
        LoyaltyCardActivity card = Cards.open(Cards.coffee().getCardId());

        Cards.click(card, string(R.string.com_alvarex_partners));
        LoyaltyCardPartnerListActivity partners = AppDriver.startNext(LoyaltyCardPartnerListActivity.class);
        ListView list = (ListView) partners.findViewById(R.id.partners_list_view);
        // The adapter is set after loading; wait for it and both partner rows before building any
        // row.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        List<String> names = new ArrayList<String>();
        // Rows are built through the adapter rather than read as list children, since only rows
        // laid out on screen exist as children.
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_partner_row_text)).getText().toString());
        }
        assertEquals(List.of("Page Turner Books", "Grill House"), names);

        // Clicking the first partner opens no new activity; its store panel and map appear on the
        // same screen.
        list.performItemClick(null, 0, 0);
        SupportMapFragment map = (SupportMapFragment) partners.getSupportFragmentManager().findFragmentById(R.id.map_partner_stores_locations);
        AppDriver.waitFor(() -> partners.findViewById(R.id.partner_stores_layout).getVisibility() == View.VISIBLE);
        assertEquals(String.format(string(R.string.com_alvarex_partners_stores_location), "Page Turner Books"), text(partners, R.id.partner_stores_label));
        assertTrue(Cards.markers(map.getMap()).containsAll(List.of("Page Turner Centro", "Page Turner Maia")));
        // Only the chosen partner's stores are plotted, not the merchant's own stores.
        assertFalse(Cards.markers(map.getMap()).contains("Bean There Maia"));
    }

    @Test
    public void thePointsButtonShowsTheTotalAndListsTheBatches() throws Exception {
        AppDriver.login();
        CardInstanceDAO coffee = Cards.coffee();
        LoyaltyCardActivity card = Cards.open(coffee.getCardId());

        // The points button is found by its label, the card's point total "120".
        Cards.click(card, "120");
        LoyaltyCardPointsListActivity points = AppDriver.startNext(LoyaltyCardPointsListActivity.class);
        ListView list = (ListView) points.findViewById(R.id.points_list_view);
        // One batch of points, whose row shows its amount and the expiration date stored on the
        // card.
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("120", ((TextView) row.findViewById(R.id.points_number)).getText().toString());
        assertEquals(coffee.getPoints().get(0).getExpirationDate(), ((TextView) row.findViewById(R.id.points_expiration_value)).getText().toString());
    }

    @Test
    public void aPunchCardShowsItsPunchesAndItsRewards() throws Exception {
        AppDriver.login();
        // Adds a card from the t-burger template, with the other three arguments null.
        CardInstanceDAO burger = Cards.add("t-burger", null, null, null);
        LoyaltyCardActivity card = Cards.open(burger.getCardId());
        GridView grid = (GridView) card.findViewById(R.id.punch_layout_grid);
        // Of the grid's 10 cells the first four show a punch; cells 4 and 5 are checked to have
        // none.
        assertEquals(10, grid.getCount());
        for (int cell = 0; cell < 6; cell++) {
            View square = grid.getAdapter().getView(cell, null, grid);
            assertEquals("cell " + cell, cell < 4 ? View.VISIBLE : View.GONE, square.findViewById(R.id.punch).getVisibility());
        }

        // Cell index 4 opens the reward screen; its expected number ends in 5, one more than the
        // index.
        grid.performItemClick(null, 4, 0);
        LoyaltyCardPunchRewardInformation reward = AppDriver.startNext(LoyaltyCardPunchRewardInformation.class);
        assertEquals("RWD-" + burger.getCardId() + "-5", text(reward, R.id.number));
        assertEquals("Free drink", text(reward, R.id.title));
        // Cell index 9 opens only an information popup with the reward's title and description.
        grid.performItemClick(null, 9, 0);
        InformationActivity later = AppDriver.startNext(InformationActivity.class);
        assertEquals("Free burger", later.getIntent().getStringExtra(InformationActivity.tokenTitle));
        assertEquals("Any burger on the menu.", later.getIntent().getStringExtra(InformationActivity.tokenDescription));
    }
}

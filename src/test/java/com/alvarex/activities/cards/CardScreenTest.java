/*
 * Drives the card screen (LoyaltyCardActivity) through Robolectric against the server: each test
 * logs in with AppDriver, makes its cards through the Cards helpers, opens the screen and then
 * checks the shown fragment, the server, the local database and the result code. The body fragment
 * chosen by the screen follows the card's state: valid, waiting for the merchant, waiting for the
 * subscriber, or deleted by the merchant. Popups are read as the InformationActivity that the app
 * starts next, and confirmations are pressed on the latest AlertDialog. Removing, marking a
 * favourite, the information screens and the refresh broadcast are each covered.
 */
package com.alvarex.activities.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardAddActivity;
import com.alvarex.activities.LoyaltyCardDetailInformationActivity;
import com.alvarex.activities.LoyaltyCardInformationActivity;
import com.alvarex.activities.abstracts.AbstractLoyaltyCardEditActivity;
import com.alvarex.activities.fragments.LoyaltyCardDeletedByMerchantFragment;
import com.alvarex.activities.fragments.LoyaltyCardNeedMerchantValidationFragment;
import com.alvarex.activities.fragments.LoyaltyCardNeedSubscriberValidationFragment;
import com.alvarex.activities.fragments.LoyaltyCardValidFragment;
import com.alvarex.activities.tasks.LoginService;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.Database;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetUserCardServiceV2;
import com.alvarex.basis.webservices.enduser.GetTemplateServiceV2;
import com.alvarex.basis.webservices.enduser.GetUserCardsServiceV2;
import com.alvarex.basis.webservices.enduser.LoyaltyCardRemoveServiceV2;
import com.alvarex.basis.webservices.enduser.LoyaltyCardShareServiceV2;
import com.alvarex.basis.webservices.enduser.RegisterUserService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J5 opening a card, J6 its state screens, J7 the valid view, J9 removing, J10 favourite, J13 information. */
@RunWith(RobolectricTestRunner.class)
public class CardScreenTest {

    /**
     * The app's shared database: tests change cards here before opening a screen and read it back
     * to check what the screen stored.
     */
    private final Database db = AlvaRexApplication.getInstance().getDb();

    /**
     * Returns whichever fragment the card screen placed in its body container; its class tells
     * which card state is shown.
     */
    private static Fragment body(LoyaltyCardActivity card) {
        return card.getSupportFragmentManager().findFragmentById(R.id.loyalty_card_body_fragment);
    }

    /**
     * Reads the text that the card screen's TextView with this id currently shows.
     */
    private static String text(LoyaltyCardActivity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Resolves a string resource, so the assertions follow the app's current wording.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Presses the positive button of the most recent AlertDialog; it must run after the dialog is
     * shown, or it acts on an older dialog or none.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aValidCardShowsItsDataAndTheButtonsOfItsFeatures() throws Exception {
        // Card details are read from the shared Cards helpers, so a login must come first.
        AppDriver.login();
        CardInstanceDAO coffee = Cards.coffee();
        LoyaltyCardActivity card = Cards.open(coffee.getCardId());

        assertTrue(body(card) instanceof LoyaltyCardValidFragment);
        // Expects the number in groups of four: the regex adds a space after every four characters
        // unless they end the string, so "12345678" is shown as "1234 5678".
        assertEquals(coffee.getCardNumber().replaceAll("(.{4})(?!$)", "$1 "), text(card, R.id.card_number));
        assertEquals("ANA LIMA", text(card, R.id.card_name));
        // Each feature button is searched for by its text anywhere in the window, and the label
        // "120" is matched as written.
        for (String button : List.of(string(R.string.com_alvarex_coupons), string(R.string.com_alvarex_messages),
                string(R.string.com_alvarex_partners), string(R.string.com_alvarex_stores), "120",
                string(R.string.com_alvarex_loyalty_card_show_details))) {
            assertTrue(button, Cards.withText(card.getWindow().getDecorView(), button) != null);
        }
        // The coffee card is made without a PIN, so the PIN menu item must stay hidden while
        // details and edit are visible.
        Menu menu = Cards.menu(card);
        assertFalse(menu.findItem(R.id.menu_card_pin).isVisible());
        assertTrue(menu.findItem(R.id.menu_card_details).isVisible());
        assertTrue(menu.findItem(R.id.menu_card_edit).isVisible());
    }

    @Test
    public void aBankCardWaitsForTheMerchantAndThenTurnsValid() throws Exception {
        AppDriver.login();
        // The server validates a bank card 5 s after it was made; the first screen built in a run
        // takes seconds, so one is built before the card is made.
        Cards.open(Cards.coffee().getCardId());
        // Taken before the card is made, so the wait below counts from no later than the server's
        // own creation time.
        long created = System.currentTimeMillis();
        CardInstanceDAO bank = Cards.add("t-bank", "4000123412341234", null, null, "494950", "Ana Lima");
        LoyaltyCardActivity card = Cards.open(bank.getCardId());
        // A new bank card starts out waiting for the merchant, which is shown by its own fragment.
        assertTrue(body(card) instanceof LoyaltyCardNeedMerchantValidationFragment);

        // The call button must start an ACTION_CALL intent for the issuer's number; it is only
        // read back, never run.
        card.findViewById(R.id.btn_call_card_issuer).performClick();
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+351220000004", call.getDataString());
        card.findViewById(R.id.btn_update_status).performClick();
        // Before the validation time, asking for an update only brings up the inactive-status
        // popup.
        assertEquals(string(R.string.com_alvarex_loyalty_card_inactive_status_update), Cards.popup());

        // Sleeps until 5.5 s after creation, half a second past the server's delay; if 3200 ms
        // have passed it sleeps 2300 ms, and max keeps the value at zero once the time is past,
        // because Thread.sleep rejects a negative value.
        Thread.sleep(Math.max(0, created + 5500 - System.currentTimeMillis()));
        card.findViewById(R.id.btn_update_status).performClick();
        // The second update finds the card validated, and the screen then swaps in the valid
        // fragment.
        AppDriver.waitFor(() -> body(card) instanceof LoyaltyCardValidFragment);
        assertFalse(db.getCard(bank.getCardId()).isNeedsMerchantValidation());
        // The local copy loses the merchant flag, and the screen sets result code 1, the same code
        // that the list tests pass back to the home screen.
        assertEquals(1, shadowOf(card).getResultCode());
    }

    @Test
    public void aCardSharedWithTheUserIsTakenByTappingIt() throws Exception {
        // The owner's login is kept because the share message names it.
        String owner = AppDriver.login();
        CardInstanceDAO owned = Cards.coffee();
        // nanoTime gives each run a new address, so the registration does not collide with an
        // earlier run.
        String friend = "friend" + System.nanoTime() + "@mail.example";
        RegisterUserService.registerUser(friend, "secret1", "ES");
        LoyaltyCardShareServiceV2.share(RuntimeEnvironment.getApplication(), owned.getCardId(), friend);
        // From here the session is the friend's, so the card list fetched next is the friend's.
        LoginService.login(RuntimeEnvironment.getApplication(), friend, "secret1");
        db.updateLoyaltyCards(CardInstanceDAO.build(GetUserCardsServiceV2.getUserCards(RuntimeEnvironment.getApplication(), 0, 200, true).getBody().getElements()));
        // The first stored card of the friend is taken as the shared one.
        CardInstanceDAO shared = db.getAllCards().get(0);

        LoyaltyCardActivity card = Cards.open(shared.getCardId());
        assertTrue(body(card) instanceof LoyaltyCardNeedSubscriberValidationFragment);
        assertEquals(String.format(string(R.string.com_alvarex_loyalty_card_share_activatemessage), owner), text(card, R.id.info_message));
        // Tapping the card image accepts the share; the server and the local copy must then both
        // drop the subscriber-validation flag.
        card.findViewById(R.id.btn_card_image).performClick();

        AppDriver.waitFor(() -> body(card) instanceof LoyaltyCardValidFragment);
        assertFalse(GetUserCardServiceV2.getCard(card, shared.getCardId()).getBody().isNeedsSubscriberValidation());
        assertFalse(db.getCard(shared.getCardId()).isNeedsSubscriberValidation());
        assertEquals(1, shadowOf(card).getResultCode());
    }

    @Test
    public void aCardDeletedByTheMerchantIsRemovedAfterAConfirmation() throws Exception {
        AppDriver.login();
        CardInstanceDAO coffee = Cards.coffee();
        // The merchant deletion is set only in the local copy, which is enough for the screen to
        // show the deleted fragment.
        coffee.setDeletedByMerchant(true);
        db.updateLoyaltyCard(coffee);
        LoyaltyCardActivity card = Cards.open(coffee.getCardId());
        assertTrue(body(card) instanceof LoyaltyCardDeletedByMerchantFragment);

        card.findViewById(R.id.btn_reject_card).performClick();
        confirm();

        assertEquals(string(R.string.com_alvarex_loyalty_card_remove_success), Cards.popup());
        assertNull(db.getCard(coffee.getCardId()));
        // After the rejection the server no longer answers with the card, so the removal happened
        // on both sides.
        assertFalse(WebServicesUtils.isSuccessResponse(GetUserCardServiceV2.getCard(card, coffee.getCardId())));
        assertEquals(1, shadowOf(card).getResultCode());
        assertTrue(card.isFinishing());
    }

    @Test
    public void aRemovalConfirmedJustBeforeTheScreenPausesStillGoesThrough() throws Exception {
        AppDriver.login();
        CardInstanceDAO coffee = Cards.coffee();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardActivity.class).putExtra(LoyaltyCardActivity.tokenCardId, coffee.getCardId());
        // The controller is built here rather than through Cards.open, so that the test can pause
        // the screen.
        ActivityController<LoyaltyCardActivity> screen = Robolectric.buildActivity(LoyaltyCardActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(screen.get()).clickMenuItem(R.id.menu_card_remove);
        confirm();
        // Runs the queued removal work before the pause; the removal must still finish, show its
        // popup and close the screen.
        shadowOf(Looper.getMainLooper()).idle();
        screen.pause();

        assertEquals(string(R.string.com_alvarex_loyalty_card_remove_success), Cards.popup());
        assertNull(db.getCard(coffee.getCardId()));
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void removingWarnsOfSharesAndKeepsTheCardWhenForbiddenOrRefused() throws Exception {
        AppDriver.login();
        CardInstanceDAO coffee = Cards.coffee();
        coffee.setCardShared(true);
        db.updateLoyaltyCard(coffee);
        LoyaltyCardActivity card = Cards.open(coffee.getCardId());
        shadowOf(card).clickMenuItem(R.id.menu_card_remove);
        // With the shared flag set, the confirmation warns that the card is shared.
        assertEquals(string(R.string.com_alvarex_loyalty_card_shared_remove), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Removing the card on the server first makes the confirmed removal fail, which must show
        // the generic error and keep the local card.
        LoyaltyCardRemoveServiceV2.removeCard(card, coffee.getCardId());
        confirm();
        assertEquals(string(R.string.com_alvarex_error_generic), Cards.popup());
        assertTrue(db.getCard(coffee.getCardId()) != null);

        coffee.setRemoveForbidden(true);
        coffee.setRemoveForbiddenReason("Ask the merchant.");
        db.updateLoyaltyCard(coffee);
        // A card whose removal is forbidden shows the stored reason as a popup, where other cards
        // show a confirmation.
        LoyaltyCardActivity forbidden = Cards.open(coffee.getCardId());
        shadowOf(forbidden).clickMenuItem(R.id.menu_card_remove);
        assertEquals("Ask the merchant.", Cards.popup());
    }

    @Test
    public void theFavouriteMarkGoesToTheServerAndTurnsTheMenuItem() throws Exception {
        AppDriver.login();
        CardInstanceDAO coffee = Cards.coffee();
        LoyaltyCardActivity card = Cards.open(coffee.getCardId());

        shadowOf(card).clickMenuItem(R.id.menu_card_favorite);
        // The favourite call runs in the background, so the test waits for the local flag before
        // checking the server and the menu title.
        AppDriver.waitFor(() -> db.getCard(coffee.getCardId()).isFavorite());
        assertTrue(GetUserCardServiceV2.getCard(card, coffee.getCardId()).getBody().isFavorite());
        assertEquals(string(R.string.com_alvarex_loyalty_card_unmark_favorite), Cards.menu(card).findItem(R.id.menu_card_favorite).getTitle().toString());
        assertEquals(1, shadowOf(card).getResultCode());

        // Once the card is gone from the server, a second toggle fails with the generic error and
        // the local mark stays set.
        LoyaltyCardRemoveServiceV2.removeCard(card, coffee.getCardId());
        shadowOf(card).clickMenuItem(R.id.menu_card_favorite);
        assertEquals(string(R.string.com_alvarex_error_generic), Cards.popup());
        assertTrue(db.getCard(coffee.getCardId()).isFavorite());
    }

    @Test
    public void theInformationListsTheProgrammeAndOpensARow() throws Exception {
        AppDriver.login();
        LoyaltyCardActivity card = Cards.open(Cards.coffee().getCardId());

        shadowOf(card).clickMenuItem(R.id.menu_card_details);
        LoyaltyCardInformationActivity information = AppDriver.startNext(LoyaltyCardInformationActivity.class);
        for (String row : List.of("Bean There Coffee", "Earn points with every coffee and get member offers.",
                "Opening hours", "Points expire one year after they are earned.")) {
            assertTrue(row, Cards.withText(information.findViewById(R.id.info_layout), row) != null);
        }
        // Walks up from the matching TextView to its ancestor that is a direct child of
        // info_layout, which is the whole row, so its arrow can be found.
        View row = Cards.withText(information.findViewById(R.id.info_layout), "Opening hours");
        while (row.getParent() != information.findViewById(R.id.info_layout)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.row_arrow).performClick();
        LoyaltyCardDetailInformationActivity detail = AppDriver.startNext(LoyaltyCardDetailInformationActivity.class);
        assertEquals("Opening hours", ((TextView) detail.findViewById(R.id.infoTitle)).getText().toString());
        assertEquals("Monday to Saturday, 7:00 to 20:00", ((TextView) detail.findViewById(R.id.infoContent)).getText().toString());

        // The add form for the coffee template reaches the same information screen through its
        // more-information button, built from the server's template.
        Intent form = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardAddActivity.class).putExtra(AbstractLoyaltyCardEditActivity.tokenCardTemplate,
                GetTemplateServiceV2.getTemplate(RuntimeEnvironment.getApplication(), "t-coffee").getBody());
        Robolectric.buildActivity(LoyaltyCardAddActivity.class, form).setup().get().findViewById(R.id.more_information).performClick();
        information = AppDriver.startNext(LoyaltyCardInformationActivity.class);
        assertTrue(Cards.withText(information.findViewById(R.id.info_layout), "Opening hours") != null);
    }

    @Test
    public void aRefreshForTheCardRebuildsItFromTheDatabase() throws Exception {
        AppDriver.login();
        CardInstanceDAO coffee = Cards.coffee();
        LoyaltyCardActivity card = Cards.open(coffee.getCardId());
        coffee.setCardNumber("60019999");
        db.updateLoyaltyCard(coffee);

        // A refresh that names another card id must be ignored, so the changed number must not
        // appear.
        card.sendBroadcast(new Intent(LoyaltyCardValidFragment.ALVAREX_LOYALTY_CARD_REFRESH_BROADCAST_ACTION).putExtra("tokenCardId", "another"));
        AppDriver.waitFor(() -> true);
        assertFalse(text(card, R.id.card_number).startsWith("6001 9999"));
        card.sendBroadcast(new Intent(LoyaltyCardValidFragment.ALVAREX_LOYALTY_CARD_REFRESH_BROADCAST_ACTION).putExtra("tokenCardId", coffee.getCardId()));
        // A refresh for this card rebuilds it from the database, so "60019999" appears as "6001
        // 9999".
        AppDriver.waitFor(() -> text(card, R.id.card_number).equals("6001 9999"));
    }
}

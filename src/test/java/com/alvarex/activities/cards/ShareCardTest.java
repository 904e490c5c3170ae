/*
 * Drives the card share list screen. A freshly registered user is the friend: the logged-in user's
 * card is shared with that address and then unshared, and each step is checked both on screen and
 * through the share list service. The helpers open the screen for a card id and wait until its
 * list has an adapter, because the adapter is null until the screen sets it. Popups are compared
 * with the app's own string resources. A last case checks that a card which may not be shared
 * hides the mail field and shows why.
 */
package com.alvarex.activities.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardShareListActivity;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.LoyaltyCardGetShareListServiceV2;
import com.alvarex.basis.webservices.enduser.RegisterUserService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14 sharing a card with other users by their e-mail, and taking a share back. */
@RunWith(RobolectricTestRunner.class)
public class ShareCardTest {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Registers a new account whose address carries System.nanoTime(), so each call and each run
     * gets an address no account holds yet; the password and country code are fixed.
     */
    private static String friend() {
        String mail = "friend" + System.nanoTime() + "@mail.example";
        RegisterUserService.registerUser(mail, "secret1", "PT");
        return mail;
    }

    /**
     * Reads the shares straight from the service rather than from the screen, so assertions see
     * what was stored, not what the list happens to show.
     */
    private static List<String> onServer(String cardId) {
        return LoyaltyCardGetShareListServiceV2.getShareList(RuntimeEnvironment.getApplication(), cardId).getBody().getElements();
    }

    /**
     * Opens the share list the way the card's menu would, passing the card id under tokenCardId,
     * and returns only once the list has an adapter, so callers can count rows at once.
     */
    private static LoyaltyCardShareListActivity shares(String cardId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardShareListActivity.class).putExtra(LoyaltyCardShareListActivity.tokenCardId, cardId);
        LoyaltyCardShareListActivity shares = Robolectric.buildActivity(LoyaltyCardShareListActivity.class, intent).setup().get();
        ListView list = (ListView) shares.findViewById(R.id.share_list);
        AppDriver.waitFor(() -> list.getAdapter() != null);
        return shares;
    }

    @Test
    public void aCardIsSharedByMailAndTakenBackFromItsRow() throws Exception {
        AppDriver.login();
        String friend = friend();
        String cardId = Cards.coffee().getCardId();
        LoyaltyCardActivity card = Cards.open(cardId);
        shadowOf(card).clickMenuItem(R.id.menu_card_shares);
        LoyaltyCardShareListActivity shares = AppDriver.startNext(LoyaltyCardShareListActivity.class);
        ListView list = (ListView) shares.findViewById(R.id.share_list);
        AppDriver.waitFor(() -> list.getAdapter() != null);
        // A newly created card starts with no shares.
        assertEquals(0, list.getCount());

        ((EditText) shares.findViewById(R.id.add_share_edit)).setText(friend);
        shares.findViewById(R.id.add_button).performClick();
        // Adding reports success in a popup, and the server then holds exactly this one address.
        assertEquals(string(R.string.com_alvarex_loyalty_card_share_success), Cards.popup());
        assertEquals(List.of(friend), onServer(cardId));
        // getView builds a fresh row for position 0; its share_button view is the one that shows
        // the address.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(friend, ((TextView) row.findViewById(R.id.share_button)).getText().toString());

        // Each row carries its own remove button; after the tap the list is empty both on screen
        // and on the server.
        row.findViewById(R.id.remove_share_button).performClick();
        assertEquals(string(R.string.com_alvarex_loyalty_card_share_unshare_success), Cards.popup());
        assertEquals(0, list.getCount());
        assertEquals(List.of(), onServer(cardId));
    }

    @Test
    public void aSecondShareAStrangerOrNoMailEachSayWhy() throws Exception {
        AppDriver.login();
        String friend = friend();
        String cardId = Cards.coffee().getCardId();
        LoyaltyCardShareListActivity shares = shares(cardId);
        EditText mail = (EditText) shares.findViewById(R.id.add_share_edit);

        // The IME done action submits the field just as the add button does; the field is still
        // empty here, which counts as an invalid address.
        mail.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(string(R.string.register_error_invalid_email), Cards.popup());
        mail.setText(friend);
        mail.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(string(R.string.com_alvarex_loyalty_card_share_success), Cards.popup());
        // The same address a second time is refused as already shared.
        mail.setText(friend);
        mail.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(string(R.string.com_alvarex_loyalty_card_share_error_alreadyshared), Cards.popup());
        // A well-formed address with no account behind it is refused as an unknown user.
        mail.setText("nobody" + System.nanoTime() + "@mail.example");
        mail.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(string(R.string.com_alvarex_loyalty_card_share_error_invaliduser), Cards.popup());
        // Of the four attempts, only the one accepted share reached the server.
        assertEquals(List.of(friend), onServer(cardId));
    }

    @Test
    public void aCardThatMayNotBeSharedShowsWhyInsteadOfTheMailField() throws Exception {
        AppDriver.login();
        // The books card made with "1234" is one the screen will not let be shared.
        LoyaltyCardShareListActivity shares = shares(Cards.books("1234").getCardId());

        // The mail field is removed from layout (GONE, not merely invisible), and the reason text
        // is shown in its place.
        assertEquals(View.GONE, shares.findViewById(R.id.add_share_edit).getVisibility());
        TextView reason = (TextView) shares.findViewById(R.id.add_share_forbidden_reason);
        assertEquals(View.VISIBLE, reason.getVisibility());
        assertEquals("A card protected by a PIN can't be shared.", reason.getText().toString());
    }
}

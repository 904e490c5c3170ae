/*
 * Robolectric tests for the message lists: the inbox screen, the messages view on the home screen,
 * a card's message list, and the unread badge on a card. The server gives each newly logged-in
 * user one welcome message, and the tests check it both in the list and in the local database. The
 * card tests first create a Coffee Club card on the server and store it locally, the way the add
 * form does. Opening a message is checked through the intent started for a result, and removing
 * one through a result handed back to the list.
 */
package com.alvarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.webservices.enduser.CreateLoyaltyMessageService;
import com.alvarex.basis.webservices.enduser.LoyaltyCardAddCardServiceV2;
import com.alvarex.basis.webservices.enduser.RemoveWalletMessageService;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContent;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The message lists: the inbox screen, the home inbox, a card's messages and its unread count. */
@RunWith(RobolectricTestRunner.class)
public class InboxMessagesTest {

    @Test
    public void theInboxListsTheServerMessagesOpensOneAndDropsItWhenRemoved() throws Exception {
        AppDriver.login();
        InboxMessagesActivity inbox = Robolectric.buildActivity(InboxMessagesActivity.class).setup().get();
        ListView list = (ListView) inbox.findViewById(R.id.list_loyalty_card_messages);
        // Right after login the server holds exactly one message for the user, the wallet's
        // welcome.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        InboxMessageResponse welcome = (InboxMessageResponse) list.getAdapter().getItem(0);
        TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.list_messages_row_title);
        assertEquals("Welcome to your wallet", title.getText().toString());
        // Loading the list also keeps the message in the local database.
        assertEquals(1, AlvaRexApplication.getInstance().getDb().getAllMessages(null).size());

        // A click with a null view still opens the message at position 0 for a result.
        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(inbox).getNextStartedActivityForResult();
        assertEquals(MessageActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("Welcome to your wallet", ((InboxMessageResponse) open.intent.getSerializableExtra("tokenMessage")).getTitle());
        ImageView icon = list.getAdapter().getView(0, null, list).findViewById(R.id.list_messages_row_image);
        // The row's icon is the information drawable.
        assertEquals(R.drawable.information_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The message is removed on the server first, then MessageActivity's removed result, with
        // the list position, is handed back as the message screen would send it.
        RemoveWalletMessageService.removeMessage(inbox, welcome.getId());
        shadowOf(inbox).receiveResult(open.intent, MessageActivity.tokenRemoved, new Intent().putExtra("tokenListPosition", 0));
        assertEquals(0, list.getAdapter().getCount());
        // With the only message gone, the empty-list view shows.
        assertTrue(inbox.findViewById(R.id.no_messages).getVisibility() == View.VISIBLE);
        // The test ends only once the progress dialog of the removal has closed.
        AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theHomeMessagesFragmentListsAndKeepsTheServerMessages() throws Exception {
        AppDriver.login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("tokenOpenFragmentId", 104);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ListView list = (ListView) home.findViewById(R.id.list_loyalty_card_messages);
        // The home screen's message list shares the inbox screen's id and shows the one welcome
        // message.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        assertEquals("Welcome to your wallet", AlvaRexApplication.getInstance().getDb().getAllMessages(null).get(0).getTitle());
    }

    @Test
    public void aCardsMessagesComeInPagesOfTenAsTheListScrolls() throws Exception {
        AppDriver.login();
        String cardId = addCoffeeCard();
        // Ten new messages on top of the card's own welcome make eleven in all, one more than a
        // page holds.
        for (int i = 0; i < 10; i++) {
            CreateLoyaltyMessageService.createLoyaltyMessage(RuntimeEnvironment.getApplication(), "bmsg-coffee");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardMessagesActivity.class).putExtra("tokenCardId", cardId);
        LoyaltyCardMessagesActivity screen = Robolectric.buildActivity(LoyaltyCardMessagesActivity.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.list_loyalty_card_messages);
        // The first page holds ten messages.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);

        // Selecting the last row of the page makes the list fetch the next page, which holds only
        // the eleventh message.
        list.setSelection(9);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 11);
        list.performItemClick(null, 10, 10);
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The card's welcome message, older than the ten new ones, comes last.
        assertEquals("Welcome to the Coffee Club", ((InboxMessageResponse) open.getSerializableExtra("tokenMessage")).getTitle());
        // The default of true means false here proves the list set the extra itself.
        assertFalse(open.getBooleanExtra("tokenAllowGoToCard", true));
    }

    @Test
    public void aCardShowsItsUnreadMessagesAndOpensThem() throws Exception {
        AppDriver.login();
        String cardId = addCoffeeCard();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardActivity.class).putExtra("tokenCardId", cardId);
        LoyaltyCardActivity card = Robolectric.buildActivity(LoyaltyCardActivity.class, intent).setup().get();

        List<View> badges = new ArrayList<>();
        // Polls the whole window until at least one shown badge is found, since the unread count
        // arrives after setup.
        AppDriver.waitFor(() -> visibleBadges(card.getWindow().getDecorView(), badges));
        assertEquals("1", ((TextView) badges.get(0)).getText().toString());
        // The badge sits on the button's icon.
        ((View) badges.get(0).getParent().getParent()).performClick();
        // The card's messages screen opens for the same card.
        assertEquals(cardId, AppDriver.nextStarted(LoyaltyCardMessagesActivity.class).getStringExtra("tokenCardId"));
    }

    /** Collects the shown badges (R.id.notification) under the view; true if there are any. */
    private static boolean visibleBadges(View view, List<View> badges) {
        // isShown requires the badge and all its parents to be visible, so hidden badges are
        // skipped.
        if (view.getId() == R.id.notification && view.isShown()) {
            badges.add(view);
        }
        // The loop runs only for view groups; a plain view ends the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            visibleBadges(((ViewGroup) view).getChildAt(i), badges);
        }
        // The result reflects every badge collected so far, including ones from earlier calls on
        // the same list.
        return !badges.isEmpty();
    }

    /** A Coffee Club card of the logged-in user, made on the server and kept here as the add form does; returns its id. */
    public static String addCoffeeCard() {
        CardFieldContent name = new CardFieldContent();
        name.setFieldId("494950");
        name.setContent("Ann");
        CardInstanceRequest card = new CardInstanceRequest();
        card.setFields(Collections.singletonList(name));
        // The card is made on the server from the template "t-coffee" with one field filled in,
        // and the response is turned into a local DAO.
        CardInstanceDAO created = CardInstanceDAO.build(LoyaltyCardAddCardServiceV2.createCard(RuntimeEnvironment.getApplication(), "t-coffee", card, false).getBody());
        // Storing the card locally lets the card screens find it by id without a sync.
        AlvaRexApplication.getInstance().getDbSafe().addCard(created);
        return created.getCardId();
    }
}

/*
 * Tests the card lists through Robolectric: My Cards on the home screen with its groups, search
 * and paging, the favourites page of the home pager, and the cards of one template opened as a
 * beacon would open them. Cards are made on the server through the Cards helpers; each test then
 * waits with AppDriver until the list's rows, read as the program names of the CardInstanceDAO
 * items, reach the expected state. A card opened from a list hands its result back to the home
 * screen through receiveResult, and the list is then expected to follow the database.
 */
package com.alvarex.activities.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.alvarex.AppDriver;
import com.alvarex.activities.CardsListFiltered;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.PinVerifyActivity;
import com.alvarex.activities.fragments.HomeMyFavoriteCardsFragment;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.Database;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceRequest;
import com.alvarex.utils.PinUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card lists: J1 My Cards (groups, search, paging), J2 the favourites page, J3 the cards of a beacon's template. */
@RunWith(RobolectricTestRunner.class)
public class MyCardsTest {

    /**
     * The app's shared database, used to clear the local cards before a list loads and to check
     * what the lists stored.
     */
    private final Database db = AlvaRexApplication.getInstance().getDb();

    /**
     * Opens the home screen through Cards.home with fragment id 102, the page these tests use for
     * My Cards.
     */
    private HomeActivity myCards() {
        return Cards.home(102);
    }

    /** The rows that the list shows, by programme name (the footer is not a row). */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof CardInstanceDAO) {
                names.add(((CardInstanceDAO) list.getItemAtPosition(i)).getProgramName());
            }
        }
        return names;
    }

    @Test
    public void myCardsShowsTheServerCardsAndOpensOne() throws Exception {
        AppDriver.login();
        Cards.coffee();
        Cards.add("t-burger", null, null, null);
        // The database is given an empty card list before the screen opens; afterwards the two
        // rows and the two stored cards are expected from the list's own load.
        db.updateLoyaltyCards(new ArrayList<CardInstanceDAO>());

        HomeActivity home = myCards();
        ListView list = (ListView) home.findViewById(R.id.cards_list_view);
        AppDriver.waitFor(() -> rows(list).size() == 2);
        assertEquals(2, db.getAllCards().size());

        // The card screen that the click starts must show the same program as the clicked row.
        list.performItemClick(null, 1, 0);
        LoyaltyCardActivity card = AppDriver.startNext(LoyaltyCardActivity.class);
        assertEquals(rows(list).get(1), card.getCard().getProgramName());
    }

    @Test
    public void aGroupShowsItsCardsAndTheSearchFindsAKeyword() throws Exception {
        AppDriver.login();
        Cards.coffee();
        Cards.add("t-bank", "4000123412341234", null, null, "494950", "Ana Lima");
        HomeActivity home = myCards();
        ListView list = (ListView) home.findViewById(R.id.cards_list_view);
        AppDriver.waitFor(() -> rows(list).size() == 2);

        // The bank group keeps only the bank card, and the all group brings both back.
        shadowOf(home).clickMenuItem(R.id.menu_cards_bank);
        assertEquals(List.of("Atlantic Bank Client Card"), rows(list));
        shadowOf(home).clickMenuItem(R.id.menu_cards_all);
        // ABS keeps its SearchView inside a collapsible wrapper on the native action bar
        SearchView search = (SearchView) ((ViewGroup) Cards.menu(home).findItem(R.id.menu_search).getActionView()).getChildAt(0);
        // The keyword matches only the coffee card, although neither card's program name holds it.
        search.setQuery("breakfast", true);
        assertEquals(List.of("Bean There Coffee Club"), rows(list));

        // A search made inside the bank group and then cleared must return to the group's cards,
        // not to all cards.
        shadowOf(home).clickMenuItem(R.id.menu_cards_bank);
        search.setQuery("breakfast", true);
        search.setQuery("", false);
        assertEquals(List.of("Atlantic Bank Client Card"), rows(list));
    }

    @Test
    public void aCardRemovedWhileAGroupIsShownLeavesTheList() throws Exception {
        AppDriver.login();
        Cards.coffee();
        CardInstanceDAO burger = Cards.add("t-burger", null, null, null);
        HomeActivity home = myCards();
        ListView list = (ListView) home.findViewById(R.id.cards_list_view);
        AppDriver.waitFor(() -> rows(list).size() == 2);
        shadowOf(home).clickMenuItem(R.id.menu_cards_loyalty);

        list.performItemClick(null, rows(list).indexOf("Grill House Burger Card"), 0);
        LoyaltyCardActivity card = AppDriver.startNext(LoyaltyCardActivity.class);
        db.deleteCard(burger.getCardId());
        // Result code 1 from the card screen makes the list rebuild; the burger card, deleted
        // locally meanwhile, must drop out of the loyalty group.
        shadowOf(home).receiveResult(card.getIntent(), 1, null);

        assertEquals(List.of("Bean There Coffee Club"), rows(list));
    }

    @Test
    public void theNextPageStartsAfterTheCardsShown() throws Exception {
        AppDriver.login();
        // 202 cards make one full load of 200 rows and a next page of 2.
        for (int i = 0; i < 202; i++) {
            Cards.add("t-burger", null, null, null);
        }
        db.updateLoyaltyCards(new ArrayList<CardInstanceDAO>());
        HomeActivity home = myCards();
        ListView list = (ListView) home.findViewById(R.id.cards_list_view);
        AppDriver.waitFor(() -> rows(list).size() == 200);

        // Selecting the last of the 200 rows loads the next page; the id check shows that it
        // starts after the shown cards, with no card stored twice.
        list.setSelection(199);
        AppDriver.waitFor(() -> rows(list).size() == 202);
        List<String> ids = new ArrayList<String>();
        for (CardInstanceDAO card : db.getAllCards()) {
            assertTrue(card.getCardId(), !ids.contains(card.getCardId()));
            ids.add(card.getCardId());
        }
        assertEquals(202, ids.size());
    }

    /**
     * Finds the favourites page among the child fragments of the home pager and returns its list,
     * failing the test if the page is missing.
     */
    private ListView favourites(HomeActivity home) {
        for (Fragment page : home.getSupportFragmentManager().findFragmentById(R.id.home).getChildFragmentManager().getFragments()) {
            if (page instanceof HomeMyFavoriteCardsFragment) {
                return (ListView) page.getView().findViewById(R.id.cards_list_view);
            }
        }
        throw new AssertionError("no favourites page");
    }

    private static void favourite(String templateId) {
        // A request with no number, expiry, PIN or fields, marked as favourite; Cards.create also
        // stores the answer locally.
        CardInstanceRequest request = Cards.request(null, null, null);
        request.setFavorite(true);
        Cards.create(templateId, request);
    }

    @Test
    public void theHomePagerShowsTheFavouritesAndDropsOneUnmarkedInItsCard() throws Exception {
        AppDriver.login();
        favourite("t-burger");
        Cards.coffee();
        db.updateLoyaltyCards(new ArrayList<CardInstanceDAO>());
        HomeActivity home = Cards.home(0);
        ListView list = favourites(home);
        AppDriver.waitFor(() -> rows(list).equals(List.of("Grill House Burger Card")));

        // Unmarking the favourite on the opened card empties the local favourites, and passing
        // back the card's result code makes the page drop the row.
        list.performItemClick(null, 1, 0);
        LoyaltyCardActivity card = AppDriver.startNext(LoyaltyCardActivity.class);
        shadowOf(card).clickMenuItem(R.id.menu_card_favorite);
        AppDriver.waitFor(() -> db.getAllFavoriteCards().isEmpty());
        shadowOf(home).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), null);

        assertEquals(List.of(), rows(list));
    }

    @Test
    public void theNextPageOfFavouritesStartsAfterTheCardsShown() throws Exception {
        AppDriver.login();
        for (int i = 0; i < 202; i++) {
            favourite("t-burger");
        }
        db.updateLoyaltyCards(new ArrayList<CardInstanceDAO>());
        ListView list = favourites(Cards.home(0));
        AppDriver.waitFor(() -> rows(list).size() == 200);

        // Moving the selection to position 200 asks for the next page, which must bring the count
        // to 202 both in the list and in the database.
        list.setSelection(200);
        AppDriver.waitFor(() -> rows(list).size() == 202);
        assertEquals(202, db.getAllFavoriteCards().size());
    }

    @Test
    public void theCardsOfABeaconsTemplateOpenAsBeaconTriggered() throws Exception {
        AppDriver.login();
        Cards.coffee();
        Cards.coffee();
        Cards.add("t-burger", null, null, null);
        // With a PIN stored, the filtered list opens the PIN check first.
        PinUtils.storePin("1234");
        Intent beacon = new Intent(RuntimeEnvironment.getApplication(), CardsListFiltered.class)
                .putExtra(CardsListFiltered.tokenTemplateId, "t-coffee").putExtra(CardsListFiltered.tokenIsBeaconTriggered, true);
        CardsListFiltered filtered = Robolectric.buildActivity(CardsListFiltered.class, beacon).setup().get();
        assertEquals(PinVerifyActivity.class.getName(), shadowOf(filtered).getNextStartedActivity().getComponent().getClassName());

        ListView list = (ListView) filtered.findViewById(R.id.cards_list_view);
        // Only the two cards of the t-coffee template are listed; the burger card is left out.
        assertEquals(List.of("Bean There Coffee Club", "Bean There Coffee Club"), rows(list));
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(filtered).getNextStartedActivity();
        assertEquals(LoyaltyCardActivity.class.getName(), opened.getComponent().getClassName());
        // The card screen that opens from this list carries the beacon flag.
        assertTrue(opened.getBooleanExtra(LoyaltyCardActivity.tokenIsBeaconTriggered, false));
    }
}

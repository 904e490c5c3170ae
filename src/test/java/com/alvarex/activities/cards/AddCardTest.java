/*
 * Checks adding a loyalty card: choosing a template from the server's list, filling the add form,
 * the form's own checks, the scanner, the PIN screen and a violation the server returns. form
 * opens the add screen with a template fetched by id; the other route starts at the home screen.
 * Cards.answer is called for each child screen in turn, innermost first, before the checks on the
 * screen below it. The form's views for template fields have view ids equal to the template field
 * ids.
 */
package com.alvarex.activities.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.InformationActivity;
import com.alvarex.activities.LoyaltyCardAddActivity;
import com.alvarex.activities.LoyaltyCardAddPinActivity;
import com.alvarex.activities.LoyaltyCardTemplateListActivity;
import com.alvarex.activities.TermsAndConditionsActivity;
import com.alvarex.activities.abstracts.AbstractLoyaltyCardEditActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.utils.EncryptionUtils;
import com.alvarex.basis.webservices.enduser.GetTemplateServiceV2;
import com.alvarex.basis.webservices.enduser.UpdateUserProfileService;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContentResponse;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;
import com.alvarex.basis.webservices.enduser.resources.ProfileField;
import com.alvarex.basis.webservices.enduser.resources.UserProfileRequest;
import com.google.zxing.client.android.CaptureActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4 adding a card: the template list, the form, its checks, the scan, the PIN and the server's violations. */
@RunWith(RobolectricTestRunner.class)
public class AddCardTest {

    private static ListView templates(Activity list) throws Exception {
        ListView view = (ListView) list.findViewById(R.id.templates_list_view);
        // The adapter fills only after the server answers, so the test waits until it holds at
        // least one template.
        AppDriver.waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
        return view;
    }

    private static void tap(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((CardTemplateResponse) list.getItemAtPosition(i)).getName())) {
                // The row id passed is 0 at every position. The first row whose template name
                // matches is clicked, and the loop ends there.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        // If no template has that name, the test fails with the name in the message.
        throw new AssertionError(name + " is not listed");
    }

    /** The add form as a beacon opens it: with the template that it fetched. */
    private static LoyaltyCardAddActivity form(String templateId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardAddActivity.class)
                .putExtra(AbstractLoyaltyCardEditActivity.tokenCardTemplate, GetTemplateServiceV2.getTemplate(RuntimeEnvironment.getApplication(), templateId).getBody());
        return Robolectric.buildActivity(LoyaltyCardAddActivity.class, intent).setup().get();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void aCardAddedFromTheTemplateListShowsInMyCards() throws Exception {
        AppDriver.login();
        UserProfileRequest profile = new UserProfileRequest();
        profile.setFields(List.of(new ProfileField("494950", "Ana Lima")));
        // The profile value for field 494950 is set on the server first. The add form then shows
        // it already filled in the view with that id.
        UpdateUserProfileService.updateUserProfile(RuntimeEnvironment.getApplication(), profile);
        HomeActivity home = Cards.home(102);

        home.findViewById(R.id.cards_button).performClick();
        LoyaltyCardTemplateListActivity list = AppDriver.startNext(LoyaltyCardTemplateListActivity.class);
        tap(templates(list), "Bean There Coffee Club");
        LoyaltyCardAddActivity add = AppDriver.startNext(LoyaltyCardAddActivity.class);
        assertEquals("Ana Lima", ((EditText) add.findViewById(494950)).getText().toString());
        add.findViewById(R.id.btn_submit_card).performClick();
        TermsAndConditionsActivity terms = AppDriver.startNext(TermsAndConditionsActivity.class);
        terms.findViewById(R.id.accept_button).performClick();
        // Accepting the terms submits the card. The created popup must appear before the list and
        // home screens get their results.
        Cards.answer(add, terms);

        assertEquals(string(R.string.add_card_created), Cards.popup());
        Cards.answer(list, add);
        Cards.answer(home, list);
        ListView cards = (ListView) home.findViewById(R.id.cards_list_view);
        // The new card heads the home screen's card list, matched by its program name.
        assertEquals("Bean There Coffee Club", ((CardInstanceDAO) cards.getItemAtPosition(0)).getProgramName());
    }

    @Test
    public void theTemplateListSearchesOnTheServer() throws Exception {
        AppDriver.login();
        LoyaltyCardTemplateListActivity list = Robolectric.buildActivity(LoyaltyCardTemplateListActivity.class).setup().get();
        ListView view = templates(list);
        int all = view.getCount();
        // The search view is the first child of the menu item's action view.
        SearchView search = (SearchView) ((ViewGroup) Cards.menu(list).findItem(R.id.menu_search).getActionView()).getChildAt(0);

        // Submitting "reading" narrows the list to one template found by the server. Setting an
        // empty query without submitting brings back the full count.
        search.setQuery("reading", true);
        AppDriver.waitFor(() -> view.getCount() == 1);
        search.setQuery("", false);
        AppDriver.waitFor(() -> view.getCount() == all);
    }

    @Test
    public void aPinCardAsksThePinTwiceAndKeepsTheSecretEncryptedWithIt() throws Exception {
        AppDriver.login();
        LoyaltyCardAddActivity add = form("t-books");
        ((EditText) add.findViewById(R.id.card_number_value)).setText("87654321");
        ((EditText) add.findViewById(500201)).setText("rosebud");
        ((CheckBox) ((LinearLayout) add.findViewById(500202)).getChildAt(1)).setChecked(true);
        add.findViewById(R.id.btn_submit_card).performClick();
        LoyaltyCardAddPinActivity pin = AppDriver.startNext(LoyaltyCardAddPinActivity.class);
        Cards.typePin(pin, "2580");
        // The same PIN is typed twice to confirm it.
        Cards.typePin(pin, "2580");
        Cards.answer(add, pin);

        assertEquals(string(R.string.add_card_created), Cards.popup());
        CardInstanceDAO card = AlvaRexApplication.getInstance().getDb().getAllCards().get(0);
        // The PIN is stored as its SHA-256 hash, and field 500201 is stored AES-encrypted with the
        // PIN itself as the key, so reading it needs the typed PIN.
        assertEquals(EncryptionUtils.createSHA256HashFromString("2580"), card.getPin());
        assertEquals("87654321", card.getCardNumber());
        for (CardFieldContentResponse field : card.getCardFieldContents()) {
            if ("500201".equals(field.getId())) {
                assertEquals("rosebud", EncryptionUtils.decryptStringUsingAES("2580", field.getContent()));
            } else if ("500202".equals(field.getId())) {
                // A checked box is stored as the text "1". Fields are matched by their ids as
                // strings.
                assertEquals("1", field.getContent());
            }
        }
    }

    @Test
    public void twoDifferentPinsAddNothing() throws Exception {
        AppDriver.login();
        LoyaltyCardAddPinActivity pin = Robolectric.buildActivity(LoyaltyCardAddPinActivity.class).setup().get();
        Cards.typePin(pin, "2580");
        // Two different PINs cancel the PIN screen, so no card is created.
        Cards.typePin(pin, "2581");

        assertEquals(string(R.string.pins_dont_match), Cards.popup());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());
        assertTrue(pin.isFinishing());
    }

    @Test
    public void aMissingNumberStopsTheFormAndTheServersViolationIsShownByItsField() throws Exception {
        AppDriver.login();
        LoyaltyCardAddActivity add = form("t-bank");
        add.findViewById(R.id.btn_submit_card).performClick();
        // The form itself catches an empty number, before the terms screen.
        assertEquals(string(R.string.add_card_empty_card_number), Cards.popup());

        ((EditText) add.findViewById(R.id.card_number_value)).setText("1234");
        ((EditText) add.findViewById(494950)).setText("Ana Lima");
        add.findViewById(R.id.btn_submit_card).performClick();
        TermsAndConditionsActivity terms = AppDriver.startNext(TermsAndConditionsActivity.class);
        terms.findViewById(R.id.accept_button).performClick();
        Cards.answer(add, terms);

        InformationActivity popup = AppDriver.startNext(InformationActivity.class);
        // The popup shows the server's violation with the card-number label as title and the
        // server's message as text. No card is stored and the form stays open.
        assertEquals(string(R.string.loyalty_card_number), popup.getIntent().getStringExtra(InformationActivity.tokenTitle));
        assertEquals("The card number is not valid.", popup.getIntent().getStringExtra(InformationActivity.tokenDescription));
        assertTrue(AlvaRexApplication.getInstance().getDb().getAllCards().isEmpty());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void theScannerFillsTheCardNumber() throws Exception {
        AppDriver.login();
        // Both camera features are declared present before the scan button is pressed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        LoyaltyCardAddActivity add = form("t-bank");

        add.findViewById(R.id.card_number_button).performClick();
        CaptureActivity scanner = AppDriver.startNext(CaptureActivity.class);
        View ok = Cards.withText(scanner.getWindow().getDecorView(), "OK");
        ((EditText) ((ViewGroup) ok.getParent()).getChildAt(0)).setText("4000123412341234");
        ok.performClick();
        // The scanner's result goes to the form, which fills the card number field.
        Cards.answer(add, scanner);

        assertEquals("4000123412341234", ((EditText) add.findViewById(R.id.card_number_value)).getText().toString());
    }
}

/*
 * Fills the sign-up form through its text fields and button and follows what comes after: the
 * result handed back to Login, the profile, instructions and tutorial screens, refused entries,
 * and the country chosen in a list. Sign-up goes to the server and finishes later, so tests wait
 * for the screen to finish. Each one signs up with a new address made from the clock so that
 * earlier runs do not collide.
 */
package com.alvarex.activities.start;

import static com.alvarex.activities.start.Screens.popup;
import static com.alvarex.activities.start.Screens.started;
import static com.alvarex.activities.start.Screens.string;
import static com.alvarex.activities.start.Screens.text;
import static com.alvarex.activities.start.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.widget.ListView;

import com.alvarex.AppDriver;
import com.alvarex.activities.CountrySelectionActivity;
import com.alvarex.activities.InformationActivity;
import com.alvarex.activities.LoginActivity;
import com.alvarex.activities.RegisterActivity;
import com.alvarex.activities.TutorialActivity;
import com.alvarex.activities.UpdateUserProfileActivity;
import com.alvarex.android.R;
import com.alvarex.basis.utils.AccountStatus;
import com.alvarex.basis.utils.UserStorage;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @After
    public void settle() throws Exception {
        AppDriver.settle();
    }

    private static RegisterActivity open() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /**
     * Retypes all three fields on every call, so each attempt stands alone.
     */
    private static void signUp(RegisterActivity register, String email, String password, String confirmation) {
        type(register, R.id.register_edittext_email, email);
        type(register, R.id.register_edittext_password, password);
        type(register, R.id.register_edittext_password_confirmation, confirmation);
        register.findViewById(R.id.register_button_sign_up).performClick();
    }

    private static String freshEmail() {
        // System.nanoTime makes each address differ between calls and runs.
        return "new" + System.nanoTime() + "@mail.example";
    }

    @Test
    public void aNewAccountIsSignedInThenAskedForItsProfileAndShownTheTourAndInstructions() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn_create_an_account).performClick();
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        // Register is built from the intent Login asked to start, so it gets the same extras.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();

        signUp(register, freshEmail(), "secret1", "secret1");
        AppDriver.waitFor(register::isFinishing);
        // The result code is checked as the value Register sets, then handed to Login unchanged.
        assertEquals(1, shadowOf(register).getResultCode());
        assertEquals(AccountStatus.ACTIVE, UserStorage.getAccountStatus());

        // Only a null data intent is passed; Login reacts to the code alone by asking for the
        // profile.
        shadowOf(login).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), null);
        ShadowActivity.IntentForResult toProfile = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(UpdateUserProfileActivity.class.getName(), toProfile.intent.getComponent().getClassName());
        // A cancelled profile still leads on: the instructions popup first, then the tutorial, and
        // Login closes.
        shadowOf(login).receiveResult(toProfile.intent, Activity.RESULT_CANCELED, null);
        Intent information = started(InformationActivity.class);
        assertEquals(string(R.string.com_alvarex_register_instructions), information.getStringExtra(InformationActivity.tokenDescription));
        started(TutorialActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void theFormRulesAndATakenIdentifierAreRefused() throws Exception {
        // Registered on the server but not logged in, so its address is taken while the local
        // account stays undefined.
        String taken = Screens.register();
        RegisterActivity register = open();

        // Each attempt breaks one rule, and each popup is read and closed before the next.
        signUp(register, "not an address", "secret1", "secret1");
        assertEquals(string(R.string.register_error_invalid_email), popup());
        signUp(register, freshEmail(), "abc", "abc");
        assertEquals(string(R.string.register_error_password_rules), popup());
        // The confirmation differs only in the case of one letter, and this still counts as a
        // different password.
        signUp(register, freshEmail(), "secret1", "Secret1");
        assertEquals(string(R.string.register_error_password_different), popup());
        signUp(register, taken, "other1", "other1");
        // The message is formatted with the taken address.
        assertEquals(string(R.string.error_register_already_used, taken), popup());
        assertFalse(register.isFinishing());
        assertEquals(AccountStatus.UNDEFINED, UserStorage.getAccountStatus());
    }

    @Test
    public void theCountryPickedInTheListIsTheAccountsCountry() throws Exception {
        RegisterActivity register = open();
        register.findViewById(R.id.country_value).performClick();
        ShadowActivity.IntentForResult toPicker = shadowOf(register).getNextStartedActivityForResult();
        // The picker is opened with the country of the default locale preselected.
        assertEquals(Locale.getDefault().getCountry(), toPicker.intent.getStringExtra(CountrySelectionActivity.tokenCountrySelected));

        CountrySelectionActivity picker = Robolectric.buildActivity(CountrySelectionActivity.class, toPicker.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.country_list_view);
        int france = 0;
        // The position of France is found by the code in each item's second field rather than
        // taken from a fixed position.
        while (!"FR".equals(((Pair<?, ?>) list.getItemAtPosition(france)).second)) {
            france++;
        }
        list.performItemClick(null, france, france);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(register).receiveResult(toPicker.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Register shows the display name in the default locale, while the account stores the
        // two-letter code.
        assertEquals(new Locale("", "FR").getDisplayCountry(), text(register, R.id.country_value));

        signUp(register, freshEmail(), "secret1", "secret1");
        AppDriver.waitFor(register::isFinishing);
        assertEquals("FR", UserStorage.getUserCountryCode());
    }
}

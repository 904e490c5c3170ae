/*
 * Drives the login screen. A registered user signs in with the address in upper case, and bad
 * credentials all get one shared message. A blocked status stored in preferences shows in the
 * title. A user who is already signed in passes straight to home, behind the PIN screen when a PIN
 * is stored. The helpers from Screens type into fields, read popups and take started intents.
 */
package com.alvarex.activities.start;

import static com.alvarex.activities.start.Screens.popup;
import static com.alvarex.activities.start.Screens.started;
import static com.alvarex.activities.start.Screens.string;
import static com.alvarex.activities.start.Screens.text;
import static com.alvarex.activities.start.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.LoginActivity;
import com.alvarex.activities.PinVerifyActivity;
import com.alvarex.android.R;
import com.alvarex.basis.utils.AccountStatus;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.utils.PinUtils;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void settle() throws Exception {
        AppDriver.settle();
    }

    private static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Fills both fields and presses the sign in button; the outcome shows as a started screen or a
     * popup.
     */
    private static void signIn(LoginActivity login, String email, String password) {
        type(login, R.id.login_edittext_email, email);
        type(login, R.id.login_edittext_password, password);
        login.findViewById(R.id.login_btn_signup).performClick();
    }

    @Test
    public void theRightPasswordOpensHome() throws Exception {
        String email = Screens.register();
        LoginActivity login = open(null);

        // The address is given in upper case, yet sign in succeeds and the stored login equals the
        // registered address.
        signIn(login, email.toUpperCase(Locale.ROOT), "secret1");

        AppDriver.startNext(HomeActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(email, UserStorage.getUserLogin());
    }

    @Test
    public void badCredentialsAreRefused() throws Exception {
        String email = Screens.register();
        LoginActivity login = open(null);

        // A malformed address and a wrong password both get the same invalid credentials text.
        signIn(login, "not an address", "secret1");
        assertEquals(string(R.string.error_login_invalid_credentials), popup());

        signIn(login, email, "wrong");
        assertEquals(string(R.string.error_login_invalid_credentials), popup());
        assertFalse(login.isFinishing());
        // Failed attempts leave the account status undefined.
        assertEquals(AccountStatus.UNDEFINED, UserStorage.getAccountStatus());
    }

    @Test
    public void aBlockedAccountIsToldInTheTitle() {
        // Writes the status straight into the user preferences file before the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_DATA_PREFS_NAME", Context.MODE_PRIVATE)
                .edit().putString("accountStatus", AccountStatus.BLOCKED.name()).commit();

        assertEquals(string(R.string.account_status_blocked), text(open(null), R.id.title));
    }

    @Test
    public void aSignedInUserGoesStraightHomeBehindThePin() {
        AppDriver.login();
        PinUtils.storePin("1234");

        // The open-fragment extra 102 should be passed on to home.
        LoginActivity login = open(new Intent().putExtra(LoginActivity.tokenOpenFragmentId, 102));

        // The PIN screen, started last, lies on top of Home.
        started(PinVerifyActivity.class);
        Intent home = started(HomeActivity.class);
        assertEquals(102, home.getIntExtra(HomeActivity.tokenOpenFragmentId, 0));
        // The intent that starts home has the CLEAR_TOP bit set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(login.isFinishing());

        // From a notification, a user without a PIN is asked none.
        PinUtils.removePin();
        open(new Intent().putExtra(LoginActivity.tokenIsFromNotification, true));
        started(HomeActivity.class);
        // Nothing else was started after home.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

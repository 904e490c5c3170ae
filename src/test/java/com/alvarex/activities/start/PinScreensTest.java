/*
 * Drives the PIN screens by tapping their keypad: verifying the stored PIN, activating a new one
 * with a confirmation, changing it after the old one, and deactivating it. Wrong entries draw from
 * a count of three that is kept outside the screens, and the third wrong verification logs the
 * user out. Expected texts are built from the app's string resources, so the checks follow the
 * resource wording rather than fixed text.
 */
package com.alvarex.activities.start;

import static com.alvarex.activities.start.Screens.pin;
import static com.alvarex.activities.start.Screens.popup;
import static com.alvarex.activities.start.Screens.started;
import static com.alvarex.activities.start.Screens.string;
import static com.alvarex.activities.start.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.alvarex.AppDriver;
import com.alvarex.activities.LoginActivity;
import com.alvarex.activities.PinActivateActivity;
import com.alvarex.activities.PinChangeActivity;
import com.alvarex.activities.PinDeactivateActivity;
import com.alvarex.activities.PinVerifyActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.utils.AccountStatus;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.utils.PinUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PinScreensTest {

    @After
    public void settle() throws Exception {
        AppDriver.settle();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Formats the remaining-attempts string with the count, for example 2 after one wrong PIN out
     * of three.
     */
    private static String attemptsLeft(int left) {
        return string(R.string.com_alvarex_pin_remaining_attempts, left);
    }

    /** Logged out: the login screen is opened, the user and the PIN are gone. */
    private static void assertLoggedOut() {
        started(LoginActivity.class);
        assertEquals(AccountStatus.UNDEFINED, UserStorage.getAccountStatus());
        assertFalse(PinUtils.isPinEnable());
    }

    @Test
    public void theRightPinLetsTheUserIn() {
        AppDriver.login();
        PinUtils.storePin("1234");
        // Marks the PIN screen as shown so that its clearing on success can be checked at the end.
        AlvaRexApplication.getInstance().setPinOnScreen();
        PinVerifyActivity verify = open(PinVerifyActivity.class);

        pin(verify, "9999");
        assertEquals(attemptsLeft(2), text(verify, R.id.pin_attempts));
        // Cancel does not close the verify screen, and the right PIN entered after it is still
        // accepted.
        verify.findViewById(R.id.cancel).performClick();
        assertFalse(verify.isFinishing());
        pin(verify, "1234");

        assertTrue(verify.isFinishing());
        // A right PIN sets the wrong count back to zero even after a miss.
        assertEquals(0, PinUtils.getWrongAttempts());
        assertFalse(AlvaRexApplication.getInstance().isPinOnScreen());
    }

    @Test
    public void theThirdWrongPinLogsOut() {
        AppDriver.login();
        PinUtils.storePin("1234");
        pin(open(PinVerifyActivity.class), "9999");

        // The count outlives the screen.
        PinVerifyActivity verify = open(PinVerifyActivity.class);
        assertEquals(attemptsLeft(2), text(verify, R.id.pin_attempts));
        pin(verify, "9999");
        assertEquals(attemptsLeft(1), text(verify, R.id.pin_attempts));
        // Third miss: two left became one, and one becomes none, which ends the session.
        pin(verify, "9999");

        assertLoggedOut();
    }

    @Test
    public void aForgottenPinLogsOut() throws Exception {
        AppDriver.login();
        PinUtils.storePin("1234");
        open(PinVerifyActivity.class).findViewById(R.id.forgot_pin).performClick();

        // The forgot-PIN dialog's positive button confirms; the logout it starts is waited for
        // before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> !UserStorage.isUserLoggedIn());

        assertLoggedOut();
    }

    @Test
    public void aNewPinIsStoredOnlyWhenConfirmed() throws Exception {
        PinActivateActivity activate = open(PinActivateActivity.class);

        pin(activate, "1234");
        assertEquals(string(R.string.pin_confirm), text(activate, R.id.register_pin_textview));
        // A confirmation that differs from the first entry stores nothing and shows the invalid
        // popup.
        pin(activate, "4321");
        assertEquals(string(R.string.pin_invalid), popup());
        assertFalse(PinUtils.isPinEnable());

        // After the mismatch the screen asks for a first entry again, so 5678 has to be typed
        // twice.
        pin(activate, "5678");
        pin(activate, "5678");
        assertTrue(activate.isFinishing());
        assertTrue(PinUtils.isPinCorrect("5678"));
    }

    @Test
    public void changingThePinAsksTheOldOneFirst() throws Exception {
        PinUtils.storePin("1234");
        PinChangeActivity change = open(PinChangeActivity.class);

        // A wrong old PIN costs an attempt from the same count the verify screen uses.
        pin(change, "9999");
        assertEquals(string(R.string.pin_invalid), popup());
        assertEquals(attemptsLeft(2), text(change, R.id.pin_attempts));
        pin(change, "1234");
        assertEquals(string(R.string.pin_new), text(change, R.id.register_pin_textview));
        pin(change, "5678");
        // A mismatched new PIN sends the user back to choosing a new PIN, not to the old one.
        pin(change, "8765");
        assertEquals(string(R.string.pin_invalid), popup());
        assertEquals(string(R.string.pin_new), text(change, R.id.register_pin_textview));
        pin(change, "5678");
        pin(change, "5678");

        assertTrue(change.isFinishing());
        assertTrue(PinUtils.isPinCorrect("5678"));
        assertEquals(0, PinUtils.getWrongAttempts());
    }

    @Test
    public void aWrongPinKeepsThePinOn() throws Exception {
        PinUtils.storePin("1234");
        PinDeactivateActivity deactivate = open(PinDeactivateActivity.class);

        // Deactivation asks for the current PIN; a miss shows the popup, costs an attempt and
        // leaves both the screen open and the PIN on.
        pin(deactivate, "9999");

        assertEquals(string(R.string.pin_invalid), popup());
        assertEquals(attemptsLeft(2), text(deactivate, R.id.pin_attempts));
        assertFalse(deactivate.isFinishing());
        assertTrue(PinUtils.isPinEnable());
    }
}

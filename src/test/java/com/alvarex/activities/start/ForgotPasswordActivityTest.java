/*
 * Drives the password recovery screen. A registered address gets a success popup and the screen
 * closes; a malformed address and an unknown address each get their own error, and the screen
 * stays open. Each test ends by letting pending work settle.
 */
package com.alvarex.activities.start;

import static com.alvarex.activities.start.Screens.popup;
import static com.alvarex.activities.start.Screens.string;
import static com.alvarex.activities.start.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvarex.AppDriver;
import com.alvarex.activities.ForgotPasswordActivity;
import com.alvarex.activities.LoginActivity;
import com.alvarex.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @After
    public void settle() throws Exception {
        AppDriver.settle();
    }

    /**
     * Types the address and taps recover; the outcome is read afterwards from the popup.
     */
    private static void recover(ForgotPasswordActivity screen, String email) {
        type(screen, R.id.edittext_email, email);
        screen.findViewById(R.id.recover_btn).performClick();
    }

    @Test
    public void aKnownAddressIsSentTheRecoveryMail() throws Exception {
        String email = Screens.register();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The screen is reached as a user would reach it, from the login screen's forgot password
        // link.
        login.findViewById(R.id.login_forgot_password).performClick();
        ForgotPasswordActivity screen = AppDriver.startNext(ForgotPasswordActivity.class);

        recover(screen, email);

        assertEquals(string(R.string.com_alvarex_forgotpassword_message_success_recoveringpassword), popup());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anInvalidOrUnknownAddressIsRefused() throws Exception {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();

        // A malformed address gets the invalid email text.
        recover(screen, "not an address");
        assertEquals(string(R.string.register_error_invalid_email), popup());
        // A well-formed but unknown address gets only the generic error, and the screen stays
        // open.
        recover(screen, "nobody" + System.nanoTime() + "@mail.example");
        assertEquals(string(R.string.com_alvarex_error_generic), popup());
        assertFalse(screen.isFinishing());
    }
}

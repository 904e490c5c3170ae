/*
 * Drives the app's start under Robolectric, either as a plain launch that ends on the login form
 * or as a start after an upgrade. For the upgrade case, oldSession first stores an update record
 * holding an older install's mail, MD5 password hash and PIN through ApplicationUpdateStorage. The
 * launch then either signs in and restores the PIN, or shows an error and resets the account
 * status. In both cases the record is gone afterwards. settle runs after every test.
 */
package com.alvarex.activities.start;

import static com.alvarex.activities.start.Screens.popup;
import static com.alvarex.activities.start.Screens.started;
import static com.alvarex.activities.start.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.LoginActivity;
import com.alvarex.activities.PinVerifyActivity;
import com.alvarex.activities.SplashActivity;
import com.alvarex.android.R;
import com.alvarex.basis.update.ApplicationUpdateStorage;
import com.alvarex.basis.update.DatabaseUpdateDAO;
import com.alvarex.basis.utils.AccountStatus;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.basis.webservices.enduser.resources.OAuthAuthorizationRequest;
import com.alvarex.utils.PinUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start from the launcher, and after an update of an older install whose session and PIN the database upgrade kept. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void settle() throws Exception {
        AppDriver.settle();
    }

    /** What DBHelper.onUpgrade keeps of the old install's active user. */
    private static void oldSession(String email, String password) throws Exception {
        OAuthAuthorizationRequest old = new OAuthAuthorizationRequest();
        old.setUserMail(email);
        // Hashes the UTF-8 bytes with MD5. BigInteger with signum 1 reads the 16 bytes as a
        // non-negative number, and %032x prints it as 32 lowercase hex digits, keeping the leading
        // zeros that a plain toString(16) would drop.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        old.setUserPasswordMd5(String.format("%032x", new BigInteger(1, md5)));
        DatabaseUpdateDAO update = new DatabaseUpdateDAO();
        update.setUpdate(true);
        update.setUpdateRequest(old);
        // The carry-over test expects this PIN to be accepted by isPinCorrect after the start.
        update.setApplicationPin("1357");
        // Once stored, the record is what the start reads; each test then expects isToUpdate to be
        // null after the splash has handled it.
        ApplicationUpdateStorage.markUpdate(update);
    }

    @Test
    public void theLauncherReachesTheLoginForm() throws Exception {
        LoginActivity login = AppDriver.launch(LoginActivity.class);

        assertTrue(login.findViewById(R.id.login_edittext_email).isShown());
        assertTrue(login.findViewById(R.id.login_btn_signup).isShown());
    }

    @Test
    public void theOldSessionAndPinAreCarriedOver() throws Exception {
        // Registering first gives the stored mail a real account, so the server can accept the
        // carried-over session.
        String email = Screens.register();
        oldSession(email, "secret1");

        AppDriver.launch(LoginActivity.class);

        // The order is checked: PIN verification is expected to start before home.
        started(PinVerifyActivity.class);
        started(HomeActivity.class);
        assertEquals(email, UserStorage.getUserLogin());
        assertTrue(PinUtils.isPinCorrect("1357"));
        assertNull(ApplicationUpdateStorage.isToUpdate());
    }

    @Test
    public void aSessionTheServerRefusesLeavesTheLoginForm() throws Exception {
        // This is a fresh account but with the hash of a different password from the one the
        // accepted case uses, so the server refuses the session.
        oldSession(Screens.register(), "another password");

        // Built directly rather than through AppDriver.launch, so the test can wait on this very
        // instance finishing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.waitFor(splash::isFinishing);

        assertEquals(string(R.string.com_alvarex_login_error_recoveringuser), popup());
        started(LoginActivity.class);
        // A refused session leaves the status UNDEFINED and still clears the update record, so it
        // is not tried again.
        assertEquals(AccountStatus.UNDEFINED, UserStorage.getAccountStatus());
        assertNull(ApplicationUpdateStorage.isToUpdate());
    }
}

/*
 * Opens Home for a newly logged-in user, taps a side menu row to show the settings, then taps each
 * settings row and checks the screen it starts or the storage it changes. The rows cover turning
 * the PIN on and off, the other screens, the push switch, logging out, and a session ended on the
 * server. Screen launches are read from the started-activity queues, and logout waits for the
 * stored user to be gone before checking.
 */
package com.alvarex.activities.start;

import static com.alvarex.activities.start.Screens.menuRow;
import static com.alvarex.activities.start.Screens.pin;
import static com.alvarex.activities.start.Screens.started;
import static com.alvarex.activities.start.Screens.string;
import static com.alvarex.activities.start.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ToggleButton;

import com.alvarex.AppDriver;
import com.alvarex.activities.AboutActivity;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.LoginActivity;
import com.alvarex.activities.PinActivateActivity;
import com.alvarex.activities.PinChangeActivity;
import com.alvarex.activities.PinDeactivateActivity;
import com.alvarex.activities.TutorialActivity;
import com.alvarex.activities.UpdateUserProfileActivity;
import com.alvarex.android.R;
import com.alvarex.basis.notifications.PushNotificationsStorage;
import com.alvarex.basis.utils.AccountStatus;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.basis.webservices.enduser.LogoutService;
import com.alvarex.basis.webservices.enduser.SettingsService;
import com.alvarex.utils.PinUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @After
    public void settle() throws Exception {
        AppDriver.settle();
    }

    /** Home with the settings opened from the side menu, for a new user. */
    private static ActivityController<HomeActivity> settings() throws Exception {
        AppDriver.login();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The row is found by comparing each adapter view's id with this value, not by its
        // position in the list.
        menuRow(home.get(), 108);
        return home;
    }

    @Test
    public void thePinRowTurnsThePinOnAndOff() throws Exception {
        ActivityController<HomeActivity> controller = settings();
        HomeActivity home = controller.get();
        assertEquals(string(R.string.settings_activate_pin), text(home, R.id.settings_activate_pin_text));
        // Without a stored PIN the change-PIN row is hidden and the first row offers activation.
        assertEquals(View.GONE, home.findViewById(R.id.settings_change_pin_text).getVisibility());

        home.findViewById(R.id.settings_activate_pin_text).performClick();
        PinActivateActivity activate = AppDriver.startNext(PinActivateActivity.class);
        // Entering 1234 twice gives the activate screen both its entry and its confirmation.
        pin(activate, "1234");
        pin(activate, "1234");
        // Home is paused and resumed, standing for the return from the PIN screen, before the row
        // texts are checked.
        controller.pause().resume();
        assertEquals(string(R.string.settings_deactivate_pin), text(home, R.id.settings_activate_pin_text));
        assertEquals(View.VISIBLE, home.findViewById(R.id.settings_change_pin_text).getVisibility());

        // With a PIN on, the same row now starts deactivation, which needs the current PIN once.
        home.findViewById(R.id.settings_activate_pin_text).performClick();
        PinDeactivateActivity deactivate = AppDriver.startNext(PinDeactivateActivity.class);
        pin(deactivate, "1234");
        assertTrue(deactivate.isFinishing());
        controller.pause().resume();
        assertFalse(PinUtils.isPinEnable());
        assertEquals(string(R.string.settings_activate_pin), text(home, R.id.settings_activate_pin_text));
    }

    @Test
    public void theOtherRowsOpenTheirScreens() throws Exception {
        // A stored PIN makes the change-PIN row visible, which this test taps first.
        PinUtils.storePin("1234");
        HomeActivity home = settings().get();

        home.findViewById(R.id.settings_change_pin_text).performClick();
        started(PinChangeActivity.class);
        home.findViewById(R.id.settings_tutorial_text).performClick();
        // The tutorial is told it was opened from settings through a boolean extra that reads as
        // false when absent.
        assertTrue(started(TutorialActivity.class).getBooleanExtra(TutorialActivity.isFromSettingsToken, false));
        home.findViewById(R.id.settings_update_profile_text).performClick();
        started(UpdateUserProfileActivity.class);
        home.findViewById(R.id.settings_about_text).performClick();
        AboutActivity about = AppDriver.startNext(AboutActivity.class);
        assertEquals(string(R.string.com_alvarex_about_version, "3.2.0"), text(about, R.id.about_version));
        home.findViewById(R.id.settings_rate_us_text).performClick();
        // Read from Home's own queue; the intent is a view action on the store URI for the app's
        // package.
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + home.getPackageName()), store.getData());
    }

    @Test
    public void thePushSwitchIsKept() throws Exception {
        HomeActivity home = settings().get();
        ToggleButton push = (ToggleButton) home.findViewById(R.id.settings_push_notification_button);
        // Compares with the stored value rather than an assumed default, so one tap must flip
        // whatever was stored.
        boolean enabled = PushNotificationsStorage.isPushNotificationEnabled();
        assertEquals(enabled, push.isChecked());

        push.performClick();

        assertEquals(!enabled, PushNotificationsStorage.isPushNotificationEnabled());
    }

    @Test
    public void loggingOutEndsTheSessionAndForgetsUserAndPin() throws Exception {
        PinUtils.storePin("1234");
        HomeActivity home = settings().get();
        // The logout row shows the signed-in login.
        assertEquals(UserStorage.getUserLogin(), text(home, R.id.settings_logout_user_email));

        home.findViewById(R.id.settings_logout_layout).performClick();
        // Logout takes a confirmation in a dialog before the session ends.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> !UserStorage.isUserLoggedIn());

        started(LoginActivity.class);
        assertEquals(AccountStatus.UNDEFINED, UserStorage.getAccountStatus());
        assertFalse(PinUtils.isPinEnable());
    }

    @Test
    public void aSessionEndedOnTheServerLogsOutWhereverItIsNoticed() {
        AppDriver.login();
        // The session is ended on the server before the app makes its next call.
        LogoutService.logout(RuntimeEnvironment.getApplication());

        // The settings call of a login or a migration, made with the application as its context.
        SettingsService.settings(RuntimeEnvironment.getApplication());

        // A settings call that meets the ended session opens Login and clears the account status,
        // though no screen of the app was involved.
        started(LoginActivity.class);
        assertEquals(AccountStatus.UNDEFINED, UserStorage.getAccountStatus());
    }
}

package com.alvarex.activities.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.InformationActivity;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.RegisterUserService;

import org.robolectric.RuntimeEnvironment;

/** What the tests of this area share: the form fields, the popups, the PIN keypad and the side menu. */
final class Screens {
    private Screens() {
    }

    /** Registers a new user on the server without logging in; its password is "secret1". */
    static String register() {
        String email = "user" + System.nanoTime() + "@mail.example";
        RegisterUserService.registerUser(email, "secret1", "ES");
        return email;
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the next popup (InformationActivity) that the app opens; OK closes it. */
    static String popup() throws Exception {
        InformationActivity popup = AppDriver.startNext(InformationActivity.class);
        popup.findViewById(R.id.btn_info_ok).performClick();
        assertTrue(popup.isFinishing());
        return text(popup, R.id.info_description);
    }

    /** Taps the PIN digits on the keypad of a PIN screen. */
    static void pin(Activity screen, String digits) {
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char digit : digits.toCharArray()) {
            screen.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** Taps the side menu row with the given id. */
    static void menuRow(Activity home, int rowId) throws Exception {
        ListView list = (ListView) home.findViewById(R.id.home_options_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.getId() == rowId) {
                list.performItemClick(row, i, i);
                AppDriver.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no side menu row " + rowId);
    }

    /** The next activity that the app started, checked against the expected screen. */
    static Intent started(Class<? extends Activity> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}

/*
 * Exercises the profile screen against the server: it loads the saved profile on open, edits and
 * submits it, then opens it again to see the values come back. open builds the activity and waits
 * until the country field has text, which the tests use as the sign that the server's answer has
 * been shown. A submit ends with InformationActivity started for a result, and the screen finishes
 * once that result returns. One test changes the default time zone, so the teardown puts it back.
 */
package com.alvarex.activities.start;

import static com.alvarex.activities.start.Screens.popup;
import static com.alvarex.activities.start.Screens.string;
import static com.alvarex.activities.start.Screens.text;
import static com.alvarex.activities.start.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.alvarex.AppDriver;
import com.alvarex.activities.InformationActivity;
import com.alvarex.activities.UpdateUserProfileActivity;
import com.alvarex.android.R;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserProfileActivityTest {

    @After
    public void settle() throws Exception {
        AppDriver.settle();
        // Passing null restores the JVM's own default zone. Because this runs in @After, it
        // happens even when the test fails before its end.
        TimeZone.setDefault(null);
    }

    /** Opens the screen as the settings do and waits until the server's profile is shown. */
    private static UpdateUserProfileActivity open() throws Exception {
        UpdateUserProfileActivity profile = Robolectric.buildActivity(UpdateUserProfileActivity.class).setup().get();
        // The country field is used as the ready signal because it is only filled from the loaded
        // profile.
        AppDriver.waitFor(() -> !text(profile, R.id.country_value).isEmpty());
        return profile;
    }

    @Test
    public void theSavedProfileComesBackFromTheServer() throws Exception {
        AppDriver.login();
        UpdateUserProfileActivity profile = open();
        // The country is shown by its display name in the default locale, so the expected text is
        // built the same way rather than written as a fixed string.
        assertEquals(new Locale("", "ES").getDisplayCountry(), text(profile, R.id.country_value));

        type(profile, R.id.name_value, "Ana Perez");
        type(profile, R.id.city_value, "Madrid");
        ((RadioGroup) profile.findViewById(R.id.gender_value)).check(R.id.gender_female);
        ((CheckBox) profile.findViewById(R.id.interest_music)).setChecked(true);
        profile.findViewById(R.id.birth_date_value).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is the fifth month and the field later reads 05
        // for it.
        picker.updateDate(1980, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The field is filled only after the picker's callback runs, so the submit waits for it.
        AppDriver.waitFor(() -> !text(profile, R.id.birth_date_value).isEmpty());
        profile.findViewById(R.id.btn_submit).performClick();

        // Submitting is asynchronous: the success screen is queued only after the server replies.
        AppDriver.waitFor(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult done = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(InformationActivity.class.getName(), done.intent.getComponent().getClassName());
        assertEquals(string(R.string.com_alvarex_update_profile_success_message), done.intent.getStringExtra(InformationActivity.tokenDescription));
        // Returning a result, here RESULT_CANCELED, is enough to make the profile screen finish.
        shadowOf(profile).receiveResult(done.intent, Activity.RESULT_CANCELED, null);
        assertTrue(profile.isFinishing());

        // west of UTC, the picker still opens on the saved day
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        // In a zone behind UTC, a date read as a UTC midnight would show as the day before. So
        // both the field and the picker must still show the day that was saved.
        UpdateUserProfileActivity again = open();
        assertEquals("Ana Perez", text(again, R.id.name_value));
        assertEquals("Madrid", text(again, R.id.city_value));
        assertEquals("1980-05-17", text(again, R.id.birth_date_value));
        assertEquals(R.id.gender_female, ((RadioGroup) again.findViewById(R.id.gender_value)).getCheckedRadioButtonId());
        assertTrue(((CheckBox) again.findViewById(R.id.interest_music)).isChecked());
        again.findViewById(R.id.birth_date_value).performClick();
        // Unlike the month, getDayOfMonth counts from 1, so 17 is the day set above.
        assertEquals(17, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getDayOfMonth());
    }

    @Test
    public void aProfileThatCannotBeLoadedClosesTheScreen() throws Exception {
        // No login is made here, so loading the profile fails; the screen must close and show the
        // generic error popup.
        UpdateUserProfileActivity profile = Robolectric.buildActivity(UpdateUserProfileActivity.class).setup().get();

        AppDriver.waitFor(profile::isFinishing);
        assertEquals(string(R.string.com_alvarex_error_generic), popup());
    }
}

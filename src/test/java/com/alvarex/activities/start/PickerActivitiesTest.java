/*
 * Builds the element picker and the terms screen from launch intents as a caller would, taps them,
 * and reads through Robolectric's shadow the result code, result intent and finishing state that
 * the caller would receive. No other screen starts them here; each test supplies the extras
 * itself.
 */
package com.alvarex.activities.start;

import static com.alvarex.activities.start.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.alvarex.activities.ElementSelectionListActivity;
import com.alvarex.activities.TermsAndConditionsActivity;
import com.alvarex.android.R;
import com.alvarex.utils.ElementListSelectionDTO;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list picker and the terms screen, which answer their caller with a result. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivitiesTest {

    @Test
    public void theTappedElementIsReturned() {
        // Silver is marked as selected but position 0 is tapped, so getting Gold back shows that
        // the tapped row is returned, not the preselected one.
        Intent intent = new Intent()
                .putExtra(ElementSelectionListActivity.tokenElementsToSelect, new ElementListSelectionDTO(Arrays.asList("Gold", "Silver")))
                .putExtra(ElementSelectionListActivity.tokenElementSelected, "Silver");
        ElementSelectionListActivity picker = Robolectric.buildActivity(ElementSelectionListActivity.class, intent).setup().get();

        ((ListView) picker.findViewById(R.id.country_list_view)).performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Gold", shadowOf(picker).getResultIntent().getStringExtra(ElementSelectionListActivity.tokenElementSelected));
        // The picker closes itself once it has set its result.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void theTermsAreAcceptedOrRejected() {
        Intent intent = new Intent().putExtra(TermsAndConditionsActivity.tokenTermsAndConditions, "Be nice.");
        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, intent).setup().get();
        assertEquals("Be nice.", text(terms, R.id.terms_and_conditions));
        terms.findViewById(R.id.accept_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());

        // Accept already finished the first instance, so reject is tried on a fresh one built from
        // the same intent.
        terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, intent).setup().get();
        terms.findViewById(R.id.reject_button).performClick();
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms).getResultCode());
    }
}

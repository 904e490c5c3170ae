/*
 * Checks the tutorial's paging and its two ways out. Without the settings extra the tour acts as
 * the first-run one: back is ignored, and only the get-started button on the last page leaves,
 * opening home with CLEAR_TOP. With isFromSettingsToken set, back closes it, and the same button
 * just finishes without starting any activity.
 */
package com.alvarex.activities.start;

import static com.alvarex.activities.start.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.TutorialActivity;
import com.alvarex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /**
     * Both halves of the press are sent because Android runs the back action on the key's release,
     * and only after it has seen the press.
     */
    private static void back(TutorialActivity tour) {
        tour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tour.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theFirstTourCannotBeLeftBeforeItsLastPageOpensHome() {
        TutorialActivity tour = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        back(tour);
        assertFalse(tour.isFinishing());

        // Two forward clicks reach the last page. After the first, the back arrow appears while
        // get-started stays hidden; after the second, the forward arrow is hidden.
        tour.findViewById(R.id.arrow_end).performClick();
        assertEquals(View.VISIBLE, tour.findViewById(R.id.arrow_start).getVisibility());
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.tour_get_started).getVisibility());
        tour.findViewById(R.id.arrow_end).performClick();
        assertEquals(View.INVISIBLE, tour.findViewById(R.id.arrow_end).getVisibility());
        tour.findViewById(R.id.tour_get_started).performClick();

        Intent home = started(HomeActivity.class);
        // CLEAR_TOP removes any activities above an existing home instead of stacking a second one
        // on top.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(tour.isFinishing());
    }

    @Test
    public void fromTheSettingsTheTourJustCloses() {
        Intent fromSettings = new Intent().putExtra(TutorialActivity.isFromSettingsToken, true);
        TutorialActivity tour = Robolectric.buildActivity(TutorialActivity.class, fromSettings).setup().get();
        back(tour);
        assertTrue(tour.isFinishing());

        // A fresh instance is needed because the first one is already finishing after back.
        tour = Robolectric.buildActivity(TutorialActivity.class, fromSettings).setup().get();
        tour.findViewById(R.id.arrow_end).performClick();
        tour.findViewById(R.id.arrow_end).performClick();
        tour.findViewById(R.id.tour_get_started).performClick();
        assertTrue(tour.isFinishing());
        // No activity was queued by either instance, so leaving from the settings returns to
        // whoever opened the tour.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

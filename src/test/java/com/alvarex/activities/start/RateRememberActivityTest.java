/*
 * Opens Home for a logged-in user and takes the rating prompt it starts, then checks that either
 * answer closes the prompt and that a second Home starts nothing.
 */
package com.alvarex.activities.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.RateRememberActivity;
import com.alvarex.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The prompt to rate the app that Home shows until it is answered. */
@RunWith(RobolectricTestRunner.class)
public class RateRememberActivityTest {

    @After
    public void settle() throws Exception {
        AppDriver.settle();
    }

    private static RateRememberActivity prompt() throws Exception {
        AppDriver.login();
        // Building Home is what starts the prompt; startNext then returns it as a running
        // activity.
        Robolectric.buildActivity(HomeActivity.class).setup();
        return AppDriver.startNext(RateRememberActivity.class);
    }

    private static void assertHomeAsksNoMore() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Null means the new Home started no screen at all, the prompt included.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rateNowOpensTheStoreOnce() throws Exception {
        RateRememberActivity prompt = prompt();

        prompt.findViewById(R.id.toast_rate_now_button).performClick();

        // Reading the store launch here also removes it from the queue, so the later check sees
        // only what the new Home starts.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The store is opened through a market URI built from the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + prompt.getPackageName()), store.getData());
        assertTrue(prompt.isFinishing());
        assertHomeAsksNoMore();
    }

    @Test
    public void laterPutsThePromptOff() throws Exception {
        RateRememberActivity prompt = prompt();

        prompt.findViewById(R.id.toast_rate_later_button).performClick();

        assertTrue(prompt.isFinishing());
        assertHomeAsksNoMore();
    }
}

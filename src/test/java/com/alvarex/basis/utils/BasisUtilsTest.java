/*
 * Checks two helpers. BgDoThenFgDo runs a task off the main thread and hands its result, or its
 * exception, to a callback on the main looper. DateUtils converts between UTC server strings and
 * local screen strings. Each lambda reports its thread by comparing Looper.myLooper with the main
 * looper.
 */
package com.alvarex.basis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alvarex.AppDriver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Background work handed back to the main thread, and the dates that the screens show. */
@RunWith(RobolectricTestRunner.class)
public class BasisUtilsTest {

    @Test
    public void theResultOrTheFailureOfBackgroundWorkReachesTheMainThread() throws Exception {
        final List<String> seen = new ArrayList<String>();
        // The task names the thread it ran on and the callback adds its own, so one string checks
        // both threads.
        BgDoThenFgDo.execute(() -> Looper.myLooper() == Looper.getMainLooper() ? "main" : "background",
                result -> seen.add(result + " then " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "background")));
        // Waiting for the first result before starting the second keeps the list order fixed.
        AppDriver.waitFor(() -> seen.size() == 1);
        // The explicit type argument is needed because the task only throws and gives the compiler
        // no result type to infer.
        BgDoThenFgDo.<String>execute(() -> {
            throw new IOException("offline");
        }, result -> seen.add("result"), ex -> seen.add(ex.getMessage() + " on " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "background")));
        AppDriver.waitFor(() -> seen.size() == 2);

        assertEquals(Arrays.asList("background then main", "offline on main"), seen);
    }

    @Test
    public void serverTimesAreShownInLocalTimeAndTypedTimesSentInUTC() {
        TimeZone before = TimeZone.getDefault();
        // Madrid is one hour ahead of UTC in winter, so 23:30 UTC becomes 00:30 local and the date
        // moves to the next day.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        try {
            assertEquals("2024-03-02 00:30", DateUtils.formatUTCDate("2024-03-01T23:30:00Z",
                    DateUtils.PATTERN_ISO_8601_DATE_TIME_UTC_FORMAT, DateUtils.UI_DATE_WITH_DAY_AND_HOUR_PATTERN));
            // Plain dates are not shifted.
            assertEquals("2024-03", DateUtils.formatUTCDate("2024-03-01", DateUtils.PATTERN_ISO_8601_DATE_FORMAT, DateUtils.UI_DATE_PATTERN));
            assertEquals("2024-03-01T23:30:00Z", DateUtils.getFromLocalDate("2024-03-02 00:30",
                    DateUtils.UI_DATE_WITH_DAY_AND_HOUR_PATTERN, DateUtils.PATTERN_ISO_8601_DATE_TIME_UTC_FORMAT));
            // Text that cannot be parsed gives an empty string rather than an exception.
            assertEquals("", DateUtils.formatUTCDate("soon", DateUtils.PATTERN_ISO_8601_DATE_TIME_UTC_FORMAT, DateUtils.UI_DATE_PATTERN));

            assertTrue(DateUtils.isExpiredUTC("2020-01-01T00:00:00Z"));
            assertFalse(DateUtils.isExpiredUTC("2999-01-01T00:00:00Z"));
            // An unparsable value counts as not expired.
            assertFalse(DateUtils.isExpiredUTC("never"));
        } finally {
            // Restored in finally, so a failed assertion does not leave the zone changed for the
            // tests that follow.
            TimeZone.setDefault(before);
        }
    }
}

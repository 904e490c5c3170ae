package com.alvarex.payments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.InformationActivity;
import com.alvarex.android.R;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps that the payment and scan-and-shop tests share. */
final class PaymentsDriver {

    private PaymentsDriver() {
    }

    /** Logs a fresh user in, opens home and taps the sliding-menu row with the given id. */
    static HomeActivity openMenu(int rowId) throws Exception {
        AppDriver.login();
        return openHome(rowId);
    }

    /** Opens home for the user logged in now and taps the sliding-menu row with the given id. */
    static HomeActivity openHome(int rowId) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home may put the rate prompt over itself; it is no part of these jobs.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ListView menu = (ListView) home.findViewById(R.id.home_options_list);
        ListAdapter rows = menu.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, menu);
            if (row.getId() == rowId) {
                menu.performItemClick(row, i, rows.getItemId(i));
            }
        }
        AppDriver.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.home).getView() != null);
        return home;
    }

    static Fragment content(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.home);
    }

    /** Waits for the next popup (InformationActivity) and returns its message. */
    static String popup() throws Exception {
        final Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(InformationActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0].getStringExtra(InformationActivity.tokenDescription);
    }

    /** Lets the running AsyncTasks end and their results reach the main thread. */
    static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppDriver.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands the result that a finished screen set to the screen that started it. */
    static void returnTo(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }
}

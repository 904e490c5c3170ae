package com.alvarex.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;

import com.alvarex.AppDriver;
import com.alvarex.activities.tasks.GetAndShowCouponDetailsTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps that the coupon tests share: an offer opened as the lists open it, menus, dialogs, popups. */
final class CouponsDriver {

    private CouponsDriver() {
    }

    /** Opens an offer the way the offer lists do: GetAndShowCouponDetailsTask from the given screen. */
    static CouponTemplateActivity openOffer(Activity from, String templateId) throws Exception {
        new GetAndShowCouponDetailsTask(from, templateId, null, false).execute();
        return AppDriver.startNext(CouponTemplateActivity.class);
    }

    /** The options menu of the screen's window (its action bar), as the app has created and prepared it. */
    static Menu menu(Activity activity) throws Exception {
        activity.invalidateOptionsMenu();
        AppDriver.waitFor(() -> true);
        Method panelState = activity.getWindow().getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
        panelState.setAccessible(true);
        Object panel = panelState.invoke(activity.getWindow(), Window.FEATURE_OPTIONS_PANEL, false);
        Field menu = panel.getClass().getDeclaredField("menu");
        menu.setAccessible(true);
        return (Menu) menu.get(panel);
    }

    /** Presses the positive button of the dialog on screen. */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the next screen that the app starts and returns its intent (not created). */
    static Intent next() throws Exception {
        final Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the popup (InformationActivity) that the app shows next and returns its text. */
    static String popup() throws Exception {
        Intent popup = next();
        assertEquals(InformationActivity.class.getName(), popup.getComponent().getClassName());
        return popup.getStringExtra(InformationActivity.tokenDescription);
    }
}

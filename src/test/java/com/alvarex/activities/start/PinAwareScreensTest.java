/*
 * Drives activity lifecycles by hand through Robolectric controllers to check when the application
 * PIN screen is started: after the app is left, after the screen turns on, and not when one screen
 * of the app covers another. A launch from a card flag is also checked to queue both PIN screens.
 * Whether a PIN screen appeared is read from the queue of started activities, and AppDriver.settle
 * runs after each test.
 */
package com.alvarex.activities.start;

import static com.alvarex.activities.start.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvarex.AppDriver;
import com.alvarex.activities.AboutActivity;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.LoyaltyCardVerifyPinAfterIdleActivity;
import com.alvarex.activities.PinVerifyActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.basis.utils.EncryptionUtils;
import com.alvarex.pin.services.ScreenReceiver;
import com.alvarex.utils.LoyaltyCardPinFlag;
import com.alvarex.utils.PinUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** When the app asks the application PIN again: after the user left the app, not between its screens. */
@RunWith(RobolectricTestRunner.class)
public class PinAwareScreensTest {

    @After
    public void settle() throws Exception {
        AppDriver.settle();
    }

    @Test
    public void thePinIsAskedAfterLeavingTheApp() {
        PinUtils.storePin("1234");
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();

        // Leaving, pausing and stopping with nothing else started in between stands for the user
        // going to another app; restart and resume stand for the return.
        about.userLeaving();
        about.pause().stop();
        about.restart().resume();

        started(PinVerifyActivity.class);
    }

    @Test
    public void thePinIsNotAskedAfterAnotherScreenOfTheApp() {
        PinUtils.storePin("1234");
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();

        about.userLeaving();
        about.pause();
        // Another screen of the app is built after this one pauses and before it stops, the order
        // Android uses when one activity opens another; the later calls replay the return in the
        // same order, so the app never looks left.
        ActivityController<AboutActivity> other = Robolectric.buildActivity(AboutActivity.class).setup();
        about.stop();
        other.pause();
        about.restart().resume();
        other.stop().destroy();

        // Null means nothing at all was started, not only no PIN screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theScreenTurningOnAsksThePin() {
        AppDriver.login();
        PinUtils.storePin("1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Drops whatever Home started during setup so that started reads the launch caused by the
        // screen event.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppDriver.setAppInFront(true);

        // As Android delivers it to the receiver that Home registers: with Home as the context.
        new ScreenReceiver().onReceive(home, new Intent(Intent.ACTION_SCREEN_ON));

        started(PinVerifyActivity.class);
    }

    @Test
    public void aFlaggedLaunchAsksTheCardPinForAResultUnderTheApplicationPin() {
        PinUtils.storePin("1234");
        LoyaltyCardPinFlag flag = new LoyaltyCardPinFlag();
        flag.setCardTitle("Card");
        // The card PIN is kept as a SHA-256 hash, and the launch must pass that hash on unchanged.
        flag.setCardPin(EncryptionUtils.createSHA256HashFromString("0000"));
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();

        PinUtils.launchPinFromNotification(card, PinVerifyActivity.class, flag, 100);

        assertEquals(PinVerifyActivity.class.getName(), shadowOf(card).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Each call takes one recorded launch, so this second read gets the card PIN screen after
        // the application PIN screen.
        ShadowActivity.IntentForResult cardPin = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(LoyaltyCardVerifyPinAfterIdleActivity.class.getName(), cardPin.intent.getComponent().getClassName());
        assertEquals(100, cardPin.requestCode);
        assertEquals(flag.getCardPin(), cardPin.intent.getStringExtra(LoyaltyCardVerifyPinAfterIdleActivity.tokenPin));
        assertEquals("Card", cardPin.intent.getStringExtra(LoyaltyCardVerifyPinAfterIdleActivity.tokenCardTitle));
        assertTrue(AlvaRexApplication.getInstance().isLoyaltyCardPinOnScreen());
    }
}

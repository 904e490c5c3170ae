package com.alvarex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alvarex.activities.LoyaltyCardVerifyPinAfterIdleActivity;
import com.alvarex.activities.PinVerifyActivity;
import com.alvarex.activities.abstracts.AbstractPinActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.basis.utils.EncryptionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PinUtilsTest {

    /** A screen that asks for the PIN on return, as the app's screens do. */
    public static class PinAwareActivity extends AbstractPinActivity {
    }

    @Test
    public void theStoredPinIsTheOnlyRightOne() {
        assertFalse(PinUtils.isPinEnable());
        assertFalse(PinUtils.isPinCorrect("1234"));

        PinUtils.storePin("1234");

        assertTrue(PinUtils.isPinEnable());
        assertTrue(PinUtils.isPinCorrect("1234"));
        assertFalse(PinUtils.isPinCorrect("4321"));
    }

    @Test
    public void wrongAttemptsAreKeptUntilClearedOrANewPin() {
        PinUtils.storePin("1234");
        assertEquals(0, PinUtils.getWrongAttempts());

        PinUtils.storeWrongAttempts(2);
        assertEquals(2, PinUtils.getWrongAttempts());
        PinUtils.removeWrongAttempts();
        assertEquals(0, PinUtils.getWrongAttempts());

        PinUtils.storeWrongAttempts(3);
        PinUtils.storePin("5678");
        assertEquals(0, PinUtils.getWrongAttempts());
    }

    @Test
    public void removingThePinTurnsItOff() {
        PinUtils.storePin("1234");
        PinUtils.storeWrongAttempts(1);

        PinUtils.removePin();

        assertFalse(PinUtils.isPinEnable());
        assertFalse(PinUtils.isPinCorrect("1234"));
        assertEquals(0, PinUtils.getWrongAttempts());
    }

    @Test
    public void aFlaggedLaunchAsksTheCardPinForAResultUnderTheApplicationPin() {
        PinUtils.storePin("1234");
        LoyaltyCardPinFlag flag = new LoyaltyCardPinFlag();
        flag.setCardTitle("Card");
        flag.setCardPin(EncryptionUtils.createSHA256HashFromString("0000"));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        ShadowActivity activity = shadowOf(controller.get());

        PinUtils.launchPinFromNotification(controller.get(), PinVerifyActivity.class, flag, 100);

        ShadowActivity.IntentForResult applicationPin = activity.getNextStartedActivityForResult();
        assertEquals(PinVerifyActivity.class.getName(), applicationPin.intent.getComponent().getClassName());
        assertTrue(AlvaRexApplication.getInstance().isPinOnScreen());
        ShadowActivity.IntentForResult cardPin = activity.getNextStartedActivityForResult();
        assertEquals(LoyaltyCardVerifyPinAfterIdleActivity.class.getName(), cardPin.intent.getComponent().getClassName());
        assertEquals(100, cardPin.requestCode);
        assertEquals(flag.getCardPin(), cardPin.intent.getStringExtra(LoyaltyCardVerifyPinAfterIdleActivity.tokenPin));
        assertEquals("Card", cardPin.intent.getStringExtra(LoyaltyCardVerifyPinAfterIdleActivity.tokenCardTitle));
        assertTrue(AlvaRexApplication.getInstance().isLoyaltyCardPinOnScreen());
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutAPinANotificationLaunchAsksNothing() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        PinUtils.launchPinFromNotification(controller.get(), PinVerifyActivity.class, null, 0);

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    @Test
    public void thePinIsAskedAfterLeavingTheApp() {
        PinUtils.storePin("1234");
        ActivityController<PinAwareActivity> controller = Robolectric.buildActivity(PinAwareActivity.class).setup();

        controller.userLeaving();
        controller.pause().stop();
        controller.restart().resume();

        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PinVerifyActivity.class.getName(), started.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void thePinIsNotAskedAfterAnotherScreenOfTheApp() {
        PinUtils.storePin("1234");
        ActivityController<PinAwareActivity> controller = Robolectric.buildActivity(PinAwareActivity.class).setup();

        controller.userLeaving();
        controller.pause();
        ActivityController<PinAwareActivity> other = Robolectric.buildActivity(PinAwareActivity.class).setup();
        controller.stop();
        other.pause();
        controller.restart().resume();
        other.stop().destroy();

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}

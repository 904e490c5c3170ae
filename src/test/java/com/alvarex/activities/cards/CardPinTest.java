/*
 * Robolectric tests of the card PIN: the pad shown when a card with a PIN opens, the lockout after
 * wrong PINs, recovery of a forgotten PIN, changing the PIN, and asking for it again after the
 * user leaves and returns. Tests drive the real activities and follow the activity each one
 * starts, then check the card screen's current PIN, the server's copy of the card and the top of
 * LoyaltyCardPinStack, a shared singleton. State that outlives a screen, the PIN flags of open
 * cards and the static count of wrong attempts, is reset after each test so one test's lock cannot
 * leak into the next.
 */
package com.alvarex.activities.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardBarcodeActivity;
import com.alvarex.activities.LoyaltyCardChangePinActivity;
import com.alvarex.activities.LoyaltyCardVerifyPinActivity;
import com.alvarex.activities.LoyaltyCardVerifyPinAfterIdleActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.utils.EncryptionUtils;
import com.alvarex.basis.webservices.enduser.GetUserCardServiceV2;
import com.alvarex.basis.webservices.enduser.LoyaltyCardRemoveServiceV2;
import com.alvarex.basis.webservices.enduser.resources.CardFieldContentResponse;
import com.alvarex.notifications.NotificationUtils;
import com.alvarex.utils.LoyaltyCardPinStack;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J15 the card PIN: asked on opening, forgotten, changed, and asked again after the app was left. */
@RunWith(RobolectricTestRunner.class)
public class CardPinTest {

    /**
     * Resolves a string resource through the running application.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Reads the pad's attempts line, which shows either the remaining tries or the lockout
     * countdown.
     */
    private static String attempts(Activity pad) {
        return ((TextView) pad.findViewById(R.id.pin_attempts)).getText().toString();
    }

    /** The user leaves the app from this screen and comes back to it. */
    private static void leaveAndComeBack(ActivityController<?> screen) {
        // Runs the lifecycle steps Android runs when the user presses Home and returns:
        // userLeaving, pause and stop, then restart and resume, in that order.
        screen.userLeaving();
        screen.pause().stop();
        screen.restart().resume();
    }

    /** The open card screens of a test are not destroyed; their PIN flags would outlive it. */
    @After
    public void forgetThePinsOfOpenCards() throws Exception {
        Cards.forgetPins();
        // the wrong PINs are counted across screens (static), so a lock would outlive the test
        Field failures = LoyaltyCardVerifyPinActivity.class.getDeclaredField("numberOfFailAttempts");
        failures.setAccessible(true);
        failures.setInt(null, 0);
    }

    @Test
    public void theRightPinOpensTheCardAndMarksItToBeAskedAgain() throws Exception {
        AppDriver.login();
        CardInstanceDAO books = Cards.books("1234");
        // Opens the card and enters "1234" on the pad it starts.
        LoyaltyCardActivity card = Cards.openWithPin(books.getCardId(), "1234");

        assertFalse(card.isFinishing());
        assertEquals("1234", card.getCurrentPin());
        // The stack's top entry describes this card and holds its stored PIN value, the same
        // SHA-256 hash form checked in the change test, not the typed digits.
        assertEquals("Page Turner Reader Card", LoyaltyCardPinStack.getInstance().peek().getCardTitle());
        assertEquals(books.getPin(), LoyaltyCardPinStack.getInstance().peek().getCardPin());
        // Once unlocked, the card menu offers the item that changes the PIN.
        assertTrue(Cards.menu(card).findItem(R.id.menu_card_pin).isVisible());
    }

    @Test
    public void aCardOpenedFromANotificationAsksItsPinOnThePadAfterIdle() throws Exception {
        AppDriver.login();
        CardInstanceDAO books = Cards.books("1234");
        // Opens the card as a notification does, with the PIN flag built from the card; this path
        // starts the after-idle pad rather than the regular one.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardActivity.class)
                .putExtra(LoyaltyCardActivity.tokenCardId, books.getCardId()).putExtra(LoyaltyCardActivity.tokenIsFromNotification, true)
                .putExtra(LoyaltyCardActivity.tokenLoyaltyCardPinFlag, NotificationUtils.buildLoyaltyCardPinFlag(books));
        LoyaltyCardActivity card = Robolectric.buildActivity(LoyaltyCardActivity.class, notification).setup().get();

        LoyaltyCardVerifyPinAfterIdleActivity pad = AppDriver.startNext(LoyaltyCardVerifyPinAfterIdleActivity.class);
        Cards.typePin(pad, "1234");
        // Delivers the pad's result to the card screen, which only then holds the current PIN.
        Cards.answer(card, pad);
        assertFalse(card.isFinishing());
        assertEquals("1234", card.getCurrentPin());
        assertEquals(books.getPin(), LoyaltyCardPinStack.getInstance().peek().getCardPin());
    }

    @Test
    public void threeWrongPinsLockThePadAndCancelClosesTheCard() throws Exception {
        AppDriver.login();
        LoyaltyCardActivity card = Cards.open(Cards.books("1234").getCardId());
        LoyaltyCardVerifyPinActivity pad = AppDriver.startNext(LoyaltyCardVerifyPinActivity.class);

        // Each wrong PIN lowers the remaining count; one wrong entry leaves 2.
        Cards.typePin(pad, "1111");
        assertEquals(String.format(string(R.string.com_alvarex_pin_remaining_attempts), 2), attempts(pad));
        Cards.typePin(pad, "2222");
        Cards.typePin(pad, "3333");
        // The fourth entry is correct but comes after three failures, so the pad is locked and
        // shows a countdown; only the first 10 characters of the text are compared, leaving out
        // the seconds value that changes.
        Cards.typePin(pad, "1234");
        assertTrue(attempts(pad).startsWith(string(R.string.com_alvarex_pin_card_secondsremaining).substring(0, 10)));
        assertFalse(pad.isFinishing());
        // a pad opened anew (or turned) is still locked
        LoyaltyCardVerifyPinActivity reopened = Robolectric.buildActivity(LoyaltyCardVerifyPinActivity.class, pad.getIntent()).setup().get();
        Cards.typePin(reopened, "1234");
        assertTrue(attempts(reopened).startsWith(string(R.string.com_alvarex_pin_card_secondsremaining).substring(0, 10)));
        assertFalse(reopened.isFinishing());

        // Cancel returns a result that makes the card screen finish.
        pad.findViewById(R.id.cancel).performClick();
        Cards.answer(card, pad);
        assertTrue(card.isFinishing());
    }

    @Test
    public void aForgottenPinIsSentByTheServerAfterAConfirmation() throws Exception {
        AppDriver.login();
        CardInstanceDAO books = Cards.books("1234");
        Cards.open(books.getCardId());
        LoyaltyCardVerifyPinActivity pad = AppDriver.startNext(LoyaltyCardVerifyPinActivity.class);

        // Forgot PIN shows a confirmation dialog; its positive button sends the request, and
        // success closes the pad.
        pad.findViewById(R.id.forgot_pin).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.com_alvarex_forgotpassword_message_success_recoveringpassword), Cards.popup());
        assertTrue(pad.isFinishing());

        // With the card removed on the server the same request fails, so the generic error is
        // shown and the pad stays open.
        LoyaltyCardRemoveServiceV2.removeCard(pad, books.getCardId());
        Cards.open(books.getCardId());
        LoyaltyCardVerifyPinActivity again = AppDriver.startNext(LoyaltyCardVerifyPinActivity.class);
        again.findViewById(R.id.forgot_pin).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.com_alvarex_error_generic), Cards.popup());
        assertFalse(again.isFinishing());
    }

    @Test
    public void aChangedPinIsSavedOnTheServerAndReencryptsTheSecret() throws Exception {
        AppDriver.login();
        CardInstanceDAO books = Cards.books("1234");
        LoyaltyCardActivity card = Cards.openWithPin(books.getCardId(), "1234");

        shadowOf(card).clickMenuItem(R.id.menu_card_pin);
        LoyaltyCardChangePinActivity change = AppDriver.startNext(LoyaltyCardChangePinActivity.class);
        // The change screen asks the current PIN first, counting a wrong one (2 left), then the
        // new PIN twice.
        Cards.typePin(change, "1111");
        assertEquals(String.format(string(R.string.com_alvarex_pin_remaining_attempts), 2), attempts(change));
        Cards.typePin(change, "1234");
        Cards.typePin(change, "9876");
        Cards.typePin(change, "9876");
        assertEquals(string(R.string.com_alvarex_pin_card_updatesuccess), Cards.popup());
        Cards.answer(card, change);

        // The server and the stack keep the SHA-256 hash of the new PIN, and the secret field is
        // re-encrypted so that decrypting with "9876" yields the same plain text.
        String hash = EncryptionUtils.createSHA256HashFromString("9876");
        assertEquals("9876", card.getCurrentPin());
        assertEquals(hash, GetUserCardServiceV2.getCard(card, books.getCardId()).getBody().getPin());
        assertEquals(hash, LoyaltyCardPinStack.getInstance().peek().getCardPin());
        for (CardFieldContentResponse field : AlvaRexApplication.getInstance().getDb().getCard(books.getCardId()).getCardFieldContents()) {
            if ("500201".equals(field.getId())) {
                assertEquals("rosebud", EncryptionUtils.decryptStringUsingAES("9876", field.getContent()));
            }
        }
    }

    @Test
    public void twoDifferentNewPinsChangeNothing() throws Exception {
        AppDriver.login();
        CardInstanceDAO books = Cards.books("1234");
        // Starts the change screen directly with the card and the current PIN as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardChangePinActivity.class)
                .putExtra(LoyaltyCardChangePinActivity.tokenCard, books).putExtra(LoyaltyCardChangePinActivity.tokenPin, "1234");
        LoyaltyCardChangePinActivity change = Robolectric.buildActivity(LoyaltyCardChangePinActivity.class, intent).setup().get();

        Cards.typePin(change, "1234");
        Cards.typePin(change, "9876");
        // The second new PIN differs from the first, so the screen ends canceled and the server
        // keeps the old PIN.
        Cards.typePin(change, "9875");
        assertEquals(string(R.string.pins_dont_match), Cards.popup());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(change).getResultCode());
        assertEquals(books.getPin(), GetUserCardServiceV2.getCard(change, books.getCardId()).getBody().getPin());
    }

    @Test
    public void anOpenCardAsksItsPinAgainWhenTheUserComesBack() throws Exception {
        AppDriver.login();
        CardInstanceDAO books = Cards.books("1234");
        ActivityController<LoyaltyCardActivity> controller = Robolectric.buildActivity(LoyaltyCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardActivity.class).putExtra(LoyaltyCardActivity.tokenCardId, books.getCardId())).setup();
        // Takes the pad as a controller so it can be paused, stopped and destroyed once answered,
        // before the card screen is left.
        ActivityController<LoyaltyCardVerifyPinActivity> pad = Cards.next(LoyaltyCardVerifyPinActivity.class);
        Cards.typePin(pad.get(), "1234");
        Cards.answer(controller.get(), pad.get());
        pad.pause().stop().destroy();

        leaveAndComeBack(controller);
        LoyaltyCardVerifyPinAfterIdleActivity again = AppDriver.startNext(LoyaltyCardVerifyPinAfterIdleActivity.class);
        // onKeyDown returns true and the pad keeps running, so the back key cannot skip the PIN.
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(again.isFinishing());
        Cards.typePin(again, "4321");
        assertEquals(String.format(string(R.string.com_alvarex_pin_remaining_attempts), 2), attempts(again));
        Cards.typePin(again, "1234");

        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        // After the correct PIN the application no longer reports a PIN screen on display.
        assertFalse(AlvaRexApplication.getInstance().isLoyaltyCardPinOnScreen());
        // The card screen is destroyed so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aBarcodeOpenedByABeaconAsksTheCardPinAndAsksItAgainWhenTheUserComesBack() throws Exception {
        AppDriver.login();
        CardInstanceDAO books = Cards.books("1234");
        // Opens the barcode as a beacon alert does: extras passed by their literal key names, with
        // a flag asking for the card's PIN.
        Intent beacon = new Intent(RuntimeEnvironment.getApplication(), LoyaltyCardBarcodeActivity.class)
                .putExtra("tokenBarcodeImageId", books.getBarcodeImageId()).putExtra("tokenBarcodeNumber", books.getBarcodeNumber())
                .putExtra("tokenCardNumber", books.getCardNumber()).putExtra("tokenCardNumberSpaces", books.isShowCardNumberSpaces())
                .putExtra("tokenIsToVerifyPin", true).putExtra("tokenLoyaltyCardPinFlag", NotificationUtils.buildLoyaltyCardPinFlag(books));
        ActivityController<LoyaltyCardBarcodeActivity> controller = Robolectric.buildActivity(LoyaltyCardBarcodeActivity.class, beacon).setup();
        ActivityController<LoyaltyCardVerifyPinAfterIdleActivity> pad = Cards.next(LoyaltyCardVerifyPinAfterIdleActivity.class);
        Cards.typePin(pad.get(), "1234");
        Cards.answer(controller.get(), pad.get());
        pad.pause().stop().destroy();
        assertFalse(controller.get().isFinishing());

        // Returning to the barcode screen asks the PIN again on the after-idle pad.
        leaveAndComeBack(controller);
        LoyaltyCardVerifyPinAfterIdleActivity again = AppDriver.startNext(LoyaltyCardVerifyPinAfterIdleActivity.class);
        Cards.typePin(again, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        controller.pause().stop().destroy();
        // Once the barcode screen is destroyed, the PIN stack has no entry left.
        assertEquals(null, LoyaltyCardPinStack.getInstance().peek());
    }
}

/*
 * Opens one inbox message the way the lists do and checks reading, removal and the card link
 * against the server. The extras are the message, list position 0 and permission to go to its
 * card. inbox and unread query the server directly, so each check compares the screen's effect
 * with the server's state. confirmRemoval must follow the screen's setup because it presses the
 * positive button of the latest alert dialog.
 */
package com.alvarex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvarex.AppDriver;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.webservices.enduser.GetUnreadMessagesService;
import com.alvarex.basis.webservices.enduser.InboxMessagesService;
import com.alvarex.basis.webservices.enduser.RemoveWalletMessageService;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** One message as the lists open it: read, removed, and its card. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void readingAMessageShowsItAndMarksItReadOnTheServer() throws Exception {
        AppDriver.login();
        MessageActivity screen = open(inbox().get(0));

        assertEquals("Welcome to your wallet", ((TextView) screen.findViewById(R.id.message_title)).getText().toString());
        assertEquals("Keep your cards, coupons and payments in one place.", ((TextView) screen.findViewById(R.id.message_body)).getText().toString());
        // The date must read as four digits, dash, two digits, dash, two digits, a space, then two
        // digits, a colon and two digits.
        assertTrue(((TextView) screen.findViewById(R.id.message_date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Opening the message lowers the server's unread count to 0. The image arrives later, so
        // the test waits for it too.
        AppDriver.waitFor(() -> unread() == 0);
        AppDriver.waitFor(() -> ((ImageView) screen.findViewById(R.id.message_image)).getDrawable() != null);
    }

    @Test
    public void removingAMessageAsksThenDeletesItOnTheServerAndHere() throws Exception {
        AppDriver.login();
        List<InboxMessageResponse> messages = inbox();
        // The messages are stored locally first so that removal has a local row to delete, which
        // the empty getAllMessages check then confirms.
        AlvaRexApplication.getInstance().getDb().addMessages(messages);
        MessageActivity screen = open(messages.get(0));

        confirmRemoval(screen);
        AppDriver.waitFor(screen::isFinishing);

        assertEquals(MessageActivity.tokenRemoved, shadowOf(screen).getResultCode());
        // The result carries back the list position given in open, 0. The default of -1 makes a
        // missing extra fail the check.
        assertEquals(0, shadowOf(screen).getResultIntent().getIntExtra("tokenListPosition", -1));
        // An empty inbox after one removal shows that the server held only this message.
        assertTrue(inbox().isEmpty());
        assertTrue(AlvaRexApplication.getInstance().getDb().getAllMessages(null).isEmpty());
    }

    @Test
    public void aMessageGoneFromTheServerIsNotRemovedHere() throws Exception {
        AppDriver.login();
        InboxMessageResponse message = inbox().get(0);
        // The message is deleted on the server before the screen opens, so the screen's own
        // removal fails.
        RemoveWalletMessageService.removeMessage(app, message.getId());
        MessageActivity screen = open(message);

        confirmRemoval(screen);

        InformationActivity popup = AppDriver.startNext(InformationActivity.class);
        assertEquals(app.getString(R.string.com_alvarex_error_generic), popup.getIntent().getStringExtra(InformationActivity.tokenDescription));
        // On that failure the generic error popup starts and the screen stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCardMessageIsReadOnItsCardAndOpensTheCard() throws Exception {
        AppDriver.login();
        String cardId = InboxMessagesTest.addCoffeeCard();
        InboxMessageResponse message = inbox().get(0);
        assertEquals(cardId, message.getCardId());
        MessageActivity screen = open(message);
        // After opening, the unread count stays at 1 here, whereas the plain message drops it to
        // 0.
        AppDriver.waitFor(() -> unread() == 1);

        shadowOf(screen).clickMenuItem(R.id.menu_go_to_card);

        // The card screen that the menu item starts gets the message's card id as tokenCardId.
        assertEquals(cardId, AppDriver.nextStarted(LoyaltyCardActivity.class).getStringExtra("tokenCardId"));
    }

    private MessageActivity open(InboxMessageResponse message) {
        Intent intent = new Intent(app, MessageActivity.class)
                .putExtra("tokenMessage", message)
                .putExtra("tokenListPosition", 0)
                .putExtra("tokenAllowGoToCard", true);
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    private static void confirmRemoval(MessageActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.menu_remove_item);
        // getLatestAlertDialog returns null if no dialog was shown, and the click then fails with
        // NullPointerException.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private List<InboxMessageResponse> inbox() {
        // Only the first page of up to 200 messages is read.
        return InboxMessagesService.getMessages(app, 0, 200).getBody().getElements();
    }

    private int unread() {
        return GetUnreadMessagesService.getUnreadMessages(app).getBody().getUnreadMessages();
    }
}

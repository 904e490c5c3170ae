package com.alvarex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvarex.activities.abstracts.AbstractPinActivity;
import com.alvarex.android.R;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.webservices.enduser.resources.BeaconAction;
import com.alvarex.basis.webservices.enduser.resources.CardTemplateResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;
import com.alvarex.notifications.NotificationUtils;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.PinUtils;

/**
 * Activity with a description a dismiss button and button to perform an action
 * defined by the beacon or the launch notification
 * 
 * 
 */
public class InformationBeaconActivity extends AbstractPinActivity {
    /*
     * beacon information activity tokens used to send the information data
     * using the intent.
     */
    // text to display in the title of the activity
    public static String tokenTitle = "tokenTitle";
    // text to display in the description of the activity
    public static String tokenDescription = "tokenDescription";
    /*
     * beacon action defined by the beacon triggers the launch of a notification
     * activity
     */
    public static String tokenBeaconAction = "beaconAction";

    // objects used for the beacon actions
    /** object of message that will be opened by the action view button */
    public static String tokenMessageObject = "tokenMessageObject";
    /** object of offer that will be opened by the action view button */
    public static String tokenOfferObject = "tokenOfferObject";
    /**
     * Read with getBoolean, so a missing key gives false and the offer opens in
     * CouponRedeemActivity.
     */
    public static String tokenOfferIsTemplate = "tokenOfferIsTemplate";
    /** objects of cards that will be opened by the action view button */
    public static String tokenCardTemplate = "tokenCardTemplate";
    /**
     * Holds a CardInstanceDAO for GO_TO_CARD and SHOW_CARD_BARCODE. tokenCardTemplate holds a
     * String for GO_TO_CARD but a CardTemplateResponse for OPEN_CARD_CREATION.
     */
    public static String tokenCardInstance = "tokenCardInstance";

    // beacon action type
    private BeaconAction beaconAction;
    // information received with the intent
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_beacon_activity_layout);

        // variables
        String title = null;
        String desc = null;

        // retrieve the data received with an intent
        extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString(tokenTitle);
            desc = extras.getString(tokenDescription);
            // The View button's handler switches on this value, so every sender is expected to put
            // a BeaconAction under tokenBeaconAction.
            beaconAction = (BeaconAction) extras
                    .getSerializable(tokenBeaconAction);
        }

        // title view of the information activity
        TextView titleView = (TextView) this.findViewById(R.id.info_title);
        titleView.setText(title);
        FontManager.setRobotoRegular(titleView);
        // description view of the information activity
        TextView descriptionView = (TextView) this
                .findViewById(R.id.info_description);
        descriptionView.setText(desc);
        FontManager.setRobotoRegular(descriptionView);

        // set the layout of the Dismiss button and click action
        Button btnDismiss = (Button) this.findViewById(R.id.btn_dismiss);
        btnDismiss.setOnClickListener(buttonDismissOnClickListener);
        FontManager.setRobotoLight(btnDismiss);

        // set the layout of the View button and click action
        Button btnView = (Button) this.findViewById(R.id.btn_view);
        btnView.setOnClickListener(buttonViewOnClickListener);
        FontManager.setRobotoLight(btnView);

        // launch the pin if enable
        if (PinUtils.isPinEnable()) {
            PinUtils.launchPin(this, PinVerifyActivity.class);
        }
    }

    /*
     * button onClick listener that executes an action according to the type of
     * action defined by the beacon and closes the activity
     */
    private View.OnClickListener buttonViewOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // perform the beacon action
            switch (beaconAction) {
            // No break here: OPEN_WALLET_MESSAGE falls through and is handled exactly like
            // OPEN_LOYALTY_MESSAGE.
            case OPEN_WALLET_MESSAGE:
                // get notification token and open the detailed view of the
                // message
            case OPEN_LOYALTY_MESSAGE:

                // This activity finishes only when the target screen was started. If extras or the
                // message are missing, the button does nothing and the screen stays open. The
                // other cases follow the same rule.
                if (extras != null) {
                    InboxMessageResponse message = (InboxMessageResponse) extras
                            .getSerializable(tokenMessageObject);
                    if (message != null) {
                        Intent messageIntent = new Intent(
                                InformationBeaconActivity.this,
                                MessageActivity.class);
                        // These literal keys must match the ones MessageActivity reads. A typo
                        // compiles but silently drops the value.
                        messageIntent.putExtra("tokenMessage",
                                message);
                        messageIntent.putExtra(
                                "tokenAllowGoToCard", true);
                        messageIntent.putExtra(
                                "tokenIsBeaconTriggered", true);
                        startActivity(messageIntent);

                        // close the information activity
                        InformationBeaconActivity.this.finish();
                    }
                }
                break;

            case GET_OFFER:
                // get notification token and open the page to approve the
                // offer or the template of the offer
                if (extras != null) {
                    CouponResponse offer = (CouponResponse) extras
                            .getSerializable(tokenOfferObject);
                    // Autoboxed from getBoolean, so it is never null and unboxing in the if below
                    // cannot fail.
                    Boolean isTemplate = extras
                            .getBoolean(tokenOfferIsTemplate);
                    if (offer != null) {
                        // prompt template or redeem activity
                        Intent couponIntent;
                        // A template offer opens CouponTemplateActivity and any other offer opens
                        // CouponRedeemActivity. Both get the same two extras.
                        if (isTemplate) {
                            couponIntent = new Intent(
                                    InformationBeaconActivity.this,
                                    CouponTemplateActivity.class);
                            couponIntent.putExtra(
                                    "tokenCoupon", offer);
                            couponIntent.putExtra(
                                    "tokenIsBeaconTriggered",
                                    true);
                        } else {
                            couponIntent = new Intent(
                                    InformationBeaconActivity.this,
                                    CouponRedeemActivity.class);
                            couponIntent.putExtra(
                                    "tokenCoupon", offer);
                            couponIntent.putExtra(
                                    "tokenIsBeaconTriggered",
                                    true);
                        }
                        startActivity(couponIntent);

                        // close the information activity
                        InformationBeaconActivity.this.finish();
                    }
                }
                break;

            case GO_TO_CARD:
                // get notification token and if the card instance was received
                // open the detailed view of the token
                if (extras != null) {
                    CardInstanceDAO cardInstance = (CardInstanceDAO) extras
                            .getSerializable(tokenCardInstance);
                    // Read as a template id String here. OPEN_CARD_CREATION reads the same key as
                    // a serialized CardTemplateResponse, so senders must match the type to the
                    // action.
                    String cardTemplate = extras.getString(tokenCardTemplate);

                    // open a card instance or filtered card template
                    if (cardInstance != null) {
                        // A card instance takes priority over the template id. With neither,
                        // nothing opens.
                        Intent cardIntent = new Intent(
                                InformationBeaconActivity.this,
                                LoyaltyCardActivity.class);
                        cardIntent.putExtra(
                                "tokenCardId",
                                cardInstance.getCardId());
                        cardIntent.putExtra(
                                "tokenLoyaltyCardPinFlag",
                                NotificationUtils
                                        .buildLoyaltyCardPinFlag(cardInstance));
                        cardIntent
                                .putExtra(
                                        "tokenIsBeaconTriggered",
                                        true);
                        startActivity(cardIntent);

                        // close the information activity
                        InformationBeaconActivity.this.finish();
                    } else if (!TextUtils.isEmpty(cardTemplate)) {
                        // if there is no card instance open the filtered
                        // activity with the cards not associated open
                        Intent cardIntent = new Intent(
                                InformationBeaconActivity.this,
                                CardsListFiltered.class);
                        // FLAG_ACTIVITY_NEW_TASK is set only on this path. The other targets open
                        // in the current task.
                        cardIntent
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        cardIntent.putExtra(
                                CardsListFiltered.tokenTemplateId, cardTemplate);
                        cardIntent.putExtra(
                                CardsListFiltered.tokenIsBeaconTriggered, true);
                        startActivity(cardIntent);

                        // close the information activity
                        InformationBeaconActivity.this.finish();
                    }
                }
                break;

            case OPEN_CARD_CREATION:
                // get notification token and open the activity to create a card
                // of template
                if (extras != null) {
                    // Same key as the GO_TO_CARD template id, but the value is cast to
                    // CardTemplateResponse. A String stored here would throw ClassCastException.
                    CardTemplateResponse cardTemplate = (CardTemplateResponse) extras
                            .getSerializable(tokenCardTemplate);
                    if (cardTemplate != null) {
                        Intent cardTemplateIntent = new Intent(
                                InformationBeaconActivity.this,
                                LoyaltyCardAddActivity.class);
                        cardTemplateIntent.putExtra(
                                "tokenCardTemplate",
                                cardTemplate);
                        cardTemplateIntent.putExtra(
                                "tokenIsBeaconTriggered",
                                true);
                        startActivity(cardTemplateIntent);

                        // close the information activity
                        InformationBeaconActivity.this.finish();
                    }
                }
                break;

            case SHOW_CARD_BARCODE:
                /*
                 * get notification token and open the barcode activity or the
                 * pin verify activity to open the barcode activity
                 */
                if (extras != null) {
                    CardInstanceDAO cardInstance = (CardInstanceDAO) extras
                            .getSerializable(tokenCardInstance);
                    if (cardInstance != null) {
                        // open the card flagged and associated with the card
                        if (cardInstance.hasPin()) {
                            // A card with a PIN opens LoyaltyCardActivity with the PIN flag from
                            // NotificationUtils instead of showing its barcode directly.
                            Intent cardIntent = new Intent(
                                    InformationBeaconActivity.this,
                                    LoyaltyCardActivity.class);
                            cardIntent.putExtra(
                                    "tokenCardId",
                                    cardInstance.getCardId());
                            cardIntent
                                    .putExtra(
                                            "tokenLoyaltyCardPinFlag",
                                            NotificationUtils
                                                    .buildLoyaltyCardPinFlag(cardInstance));
                            cardIntent
                                    .putExtra(
                                            "tokenIsBeaconTriggered",
                                            true);
                            startActivity(cardIntent);

                            // close the information activity
                            InformationBeaconActivity.this.finish();
                        } else {
                            // A card without a PIN opens the barcode screen straight away, passing
                            // the barcode and card number fields from the instance.
                            Intent barcodeActivityIntent = new Intent(
                                    InformationBeaconActivity.this,
                                    LoyaltyCardBarcodeActivity.class);
                            barcodeActivityIntent
                                    .putExtra(
                                            "tokenBarcodeImageId",
                                            cardInstance.getBarcodeImageId());
                            barcodeActivityIntent
                                    .putExtra(
                                            "tokenBarcodeNumber",
                                            cardInstance.getBarcodeNumber());
                            barcodeActivityIntent
                                    .putExtra(
                                            "tokenCardNumber",
                                            cardInstance.getCardNumber());
                            barcodeActivityIntent
                                    .putExtra(
                                            "tokenCardNumberSpaces",
                                            cardInstance
                                                    .isShowCardNumberSpaces());
                            startActivity(barcodeActivityIntent);

                            // close the information activity
                            InformationBeaconActivity.this.finish();
                        }
                    }
                }
                break;

            // Any other action does nothing and leaves this screen open.
            default:
                break;
            }
        }
    };

    /*
     * button onClick listener that closes the information activity without
     * executing any action
     */
    private View.OnClickListener buttonDismissOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Closes the screen without running the beacon action.
            InformationBeaconActivity.this.finish();
        }
    };
}

/*
 * Turns incoming cloud push messages into local notifications and keeps the stored card and coupon
 * data in line with what each message reports. The receiver accepts only the receive action and
 * only while pushes are enabled in PushNotificationsStorage. It parses the intent into a
 * PushNotificationModel and switches on its type to one handler per type. Most handlers use the
 * model's extra info as a card, coupon or template id, look it up in the local database, build an
 * intent for the matching screen and post it through NotificationUtils. Point and stamp updates
 * fetch the card from the web service on an AsyncTask, holding the broadcast open with goAsync
 * until the task has finished.
 */
package com.alvarex.notifications;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.alvarex.activities.CouponRedeemActivity;
import com.alvarex.activities.LoginActivity;
import com.alvarex.activities.LoyaltyCardActivity;
import com.alvarex.activities.LoyaltyCardCouponActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.Utils;
import com.alvarex.basis.database.Database;
import com.alvarex.basis.database.dao.CardInstanceDAO;
import com.alvarex.basis.notifications.PushNotificationModel;
import com.alvarex.basis.notifications.PushNotificationsStorage;
import com.alvarex.basis.utils.LogRescuerUtil;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.GetUserCardServiceV2;
import com.alvarex.basis.webservices.enduser.resources.CardContentFeature;
import com.alvarex.basis.webservices.enduser.resources.CardFeature;
import com.alvarex.basis.webservices.enduser.resources.CardInstanceResponse;
import com.alvarex.basis.webservices.enduser.resources.CouponResponse;

import java.util.Arrays;
import java.util.List;

import org.springframework.http.ResponseEntity;

public class PushNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "PushNotificationReceiver";
    
    /**
     * Only intents carrying this action are handled; every other action is logged and dropped.
     */
    private static final String GCM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each call is logged with its action, including ignored ones.
        String action = intent.getAction();
        LogRescuerUtil.addLog(TAG, "onReceive method called with "+action);
        if (GCM_INTENT.equals(action)){
            // Checked on every delivery, so turning pushes off in storage silences all types
            // without unregistering the receiver.
            if (PushNotificationsStorage.isPushNotificationEnabled()){
                handleNotification(context, intent);
            }
        }
    }
    
    private void handleNotification(Context context, Intent intent){
        // build returns null when the intent cannot be parsed; such messages produce no
        // notification and no log line beyond the action log above.
        PushNotificationModel pushNotificationModel = PushNotificationModel.build(intent);
        if (pushNotificationModel!=null){
            LogRescuerUtil.addLog(TAG, "handleNotification for type "+pushNotificationModel.getNotificationType().name()+" with title "+pushNotificationModel.getNotificationTitle()+" with extra info "+pushNotificationModel.getExtraInfo());
            // Types with no case here fall through the switch and are ignored without a
            // notification. The message and refresh handlers are shared, and the NotificationType
            // passed in decides how NotificationUtils shows each post.
            switch (pushNotificationModel.getNotificationType()){
                case SUBSCRIBER_CARD_ADDED:
                    handleNewLoyaltyCardNotification(context, pushNotificationModel);
                    break;
                case SUBSCRIBER_LOYALTY_OFFER_CREATED:
                    handleNewLoyaltyOfferNotification(context, pushNotificationModel);
                    break;
                case SUBSCRIBER_LOYALTY_OFFER_EXPIRING:
                    handleLoyaltyOfferExpiringNotification(context, pushNotificationModel);
                    break;
                case SUBSCRIBER_TRANSVERSAL_OFFER_EXPIRING:
                    handleTransversalCouponExpiringNotification(context, pushNotificationModel);
                    break;
                case SUBSCRIBER_LOYALTY_MESSAGE_ADDED_V2:
                    handleNewMessageNotification(context, pushNotificationModel, NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_LOYALTY_MESSAGE_ADDED_V2);
                    break;
                case SUBSCRIBER_TENANT_MESSAGE_ADDED:
                    handleNewMessageNotification(context, pushNotificationModel, NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_TENANT_MESSAGE_ADDED);
                    break;
                case SUBSCRIBER_LOYALTY_ACCRUE_POINTS:
                    handleRefreshCardNotification(context, pushNotificationModel, NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_LOYALTY_ACCRUE_POINTS);
                    break;
                case SUBSCRIBER_PUNCH_CARD_REWARD:
                    handleRefreshCardNotification(context, pushNotificationModel, NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_PUNCH_CARD_REWARD);
                    break;
                case SUBSCRIBER_PUNCH_CARD_STAMP:
                    handleRefreshCardNotification(context, pushNotificationModel, NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_PUNCH_CARD_STAMP);
                    break;
            }
        }
    }
    
    /**
     * Shows a notification that opens the app through LoginActivity with fragment id 102, then
     * sets the stored new-card flag. The flag is set even though no card lookup is made here.
     */
    private void handleNewLoyaltyCardNotification(Context context, PushNotificationModel pushNotificationModel){
        AlvaRexApplication.getInstance().getDbSafe();
        
        Intent notificationIntent = new Intent(context, LoginActivity.class);
        notificationIntent.putExtra("tokenIsFromNotification", true);
        notificationIntent.putExtra("tokenOpenFragmentId", 102);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        NotificationUtils.showNotification(context, NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_CARD_ADDED, context.getResources().getString(R.string.push_notification_title), pushNotificationModel.getNotificationTitle(), notificationIntent);
        
        // Runs after the notification is posted, so the flag is set each time this type arrives.
        PushNotificationsStorage.enableNewSubscriberCardNotification(true);
    }
    
    /**
     * Extra info is a comma-separated list of card definition ids. It is posted only when one of
     * them matches a stored card that has a card id. Messages with empty extra info or no match
     * are dropped.
     */
    private void handleNewLoyaltyOfferNotification(Context context, PushNotificationModel pushNotificationModel){
        if (pushNotificationModel!=null && !TextUtils.isEmpty(pushNotificationModel.getExtraInfo())){
            // Split on commas with no trimming, so "12,34" yields "12" and "34", and "12, 34"
            // yields "12" and " 34". An id with a leading space has to match exactly to be found.
            List<String> cardDefinitionIds = Arrays.asList(pushNotificationModel.getExtraInfo().split(","));
            CardInstanceDAO cardDAO = AlvaRexApplication.getInstance().getDbSafe().cardExists(cardDefinitionIds);
            if (cardDAO!=null && cardDAO.getCardId()!=null){
                Intent notificationIntent = new Intent(context, LoyaltyCardActivity.class);
                notificationIntent.putExtra("tokenCardId", cardDAO.getCardId());
                notificationIntent.putExtra("tokenIsFromNotification", true);
                // The pin flag is derived from the stored card, so the opened card screen can
                // decide whether to ask for a PIN.
                notificationIntent.putExtra("tokenLoyaltyCardPinFlag", NotificationUtils.buildLoyaltyCardPinFlag(cardDAO));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                NotificationUtils.showNotification(context, NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_LOYALTY_OFFER_CREATED, context.getResources().getString(R.string.push_notification_title), pushNotificationModel.getNotificationTitle(), notificationIntent);
                
                // Flags new coupons for this card id in storage, alongside the posted
                // notification.
                PushNotificationsStorage.enableLoyaltyCouponNotification(cardDAO.getCardId(), true);
                
                //Set the coupons flag
                cardDAO.updateCardFeature(CardContentFeature.build(CardFeature.LOYALTY_COUPONS, true));
                // The feature is first set on the in-memory DAO and then its whole feature list is
                // written back under the same card id. The order matters, because writing first
                // would store the list without the coupons feature.
                AlvaRexApplication.getInstance().getDb().updateCardFeatures(cardDAO.getCardId(), cardDAO.getCardFeatures());
            }
        }
    }
    
    /**
     * Extra info is a coupon instance id. It is posted only when that coupon exists locally and a
     * stored card is associated with it, so an unknown coupon yields no notification.
     */
    private void handleLoyaltyOfferExpiringNotification(Context context, PushNotificationModel pushNotificationModel){
        if (pushNotificationModel!=null && !TextUtils.isEmpty(pushNotificationModel.getExtraInfo())){
            CouponResponse couponInstance = AlvaRexApplication.getInstance().getDbSafe().getCouponByInstanceId(pushNotificationModel.getExtraInfo());
            if (couponInstance!=null){
                // The card is looked up from the coupon's instance id and used only for its pin
                // flag and its id in storage. The coupon screen receives the coupon id.
                CardInstanceDAO cardDao = AlvaRexApplication.getInstance().getDb().cardAssociated(couponInstance.getInstance().getId());
                if (cardDao!=null){
                     Intent notificationIntent = new Intent(context, LoyaltyCardCouponActivity.class);
                     notificationIntent.putExtra("tokenCouponId", couponInstance.getInstance().getId());
                     notificationIntent.putExtra("tokenIsFromNotification", true);
                     notificationIntent.putExtra("tokenLoyaltyCardPinFlag", NotificationUtils.buildLoyaltyCardPinFlag(cardDao));
                     notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     
                     NotificationUtils.showNotification(context, NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_LOYALTY_OFFER_EXPIRING, context.getResources().getString(R.string.push_notification_title), pushNotificationModel.getNotificationTitle(), notificationIntent);
                     PushNotificationsStorage.enableLoyaltyCouponNotification(cardDao.getCardId(), true);
                }
            }
        }
    }
    
    /**
     * Extra info is a coupon template id. When a matching coupon is found, the notification opens
     * its redeem screen. Otherwise, including when extra info is empty, it falls back to
     * LoginActivity with fragment id 101, so this type always posts a notification.
     */
    private void handleTransversalCouponExpiringNotification(Context context, PushNotificationModel pushNotificationModel){
        CouponResponse coupon = null;
         
        Database database = AlvaRexApplication.getInstance().getDbSafe();
        if (pushNotificationModel!=null && !TextUtils.isEmpty(pushNotificationModel.getExtraInfo())){
            coupon = database.getCouponByTemplateId(pushNotificationModel.getExtraInfo());
        }
        
        if (coupon!=null){
            Intent notificationIntent = new Intent(context, CouponRedeemActivity.class);
            // The coupon object itself travels in the intent, together with list position 0 and a
            // request to verify the PIN before redeeming.
            notificationIntent.putExtra("tokenCoupon", coupon);
            notificationIntent.putExtra("tokenListPosition", 0);
            notificationIntent.putExtra("tokenIsToVerifyPin", true);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            NotificationUtils.showNotification(context, NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_TRANSVERSAL_OFFER_EXPIRING, context.getResources().getString(R.string.push_notification_title), pushNotificationModel.getNotificationTitle(), notificationIntent);
        }
        else{
            Intent notificationIntent = new Intent(context, LoginActivity.class);
            notificationIntent.putExtra("tokenIsFromNotification", true);
            notificationIntent.putExtra("tokenOpenFragmentId", 101);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            NotificationUtils.showNotification(context, NotificationType.PUSH_NOTIFICATION_SUBSCRIBER_TRANSVERSAL_OFFER_EXPIRING, context.getResources().getString(R.string.push_notification_title), pushNotificationModel.getNotificationTitle(), notificationIntent);
        }
        
        // Set after either branch, so the expiring-offer flag does not depend on whether the
        // coupon was found.
        PushNotificationsStorage.enableTransversalOfferExpiringNotification(true);
    }
    
    /**
     * Shared by loyalty and tenant message types, which differ only in the NotificationType passed
     * in. Both open LoginActivity with fragment id 104.
     */
    private void handleNewMessageNotification(Context context, PushNotificationModel pushNotificationModel, NotificationType notificationType){
        AlvaRexApplication.getInstance().getDbSafe();
        
        Intent notificationIntent = new Intent(context, LoginActivity.class);
        notificationIntent.putExtra("tokenIsFromNotification", true);
        notificationIntent.putExtra("tokenOpenFragmentId", 104);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        NotificationUtils.showNotification(context, notificationType, context.getResources().getString(R.string.push_notification_title), pushNotificationModel.getNotificationTitle(), notificationIntent);
    }
    
    /**
     * The lint warning is suppressed because executeOnExecutor is only reached behind the SDK
     * version check below.
     */
    @SuppressLint("NewApi")
    private void handleRefreshCardNotification(Context context, PushNotificationModel pushNotificationModel, NotificationType notificationType){
        // Extra info is the card id to fetch. When it is empty, no task starts and goAsync is not
        // called, so the broadcast ends normally when onReceive returns.
        if (pushNotificationModel!=null && !TextUtils.isEmpty(pushNotificationModel.getExtraInfo())){            
            // goAsync keeps the broadcast, and so the process, alive until the task has shown
            // its notification.
            UpdateCardTask updateCardTask = new UpdateCardTask(context, pushNotificationModel, notificationType, goAsync());
            // On Honeycomb and later, execute runs tasks one at a time, so the thread pool
            // executor is requested explicitly. Older versions get parallel execution from plain
            // execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                updateCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
            else{
                updateCardTask.execute(new Void[0]);
            }
        }
    }
    
    /**
     * A non-static inner class that fetches one card, stores it, and then posts the refresh
     * notification. It must call finish on the pending result it is given.
     */
    private class UpdateCardTask extends AsyncTask<Void, Void, ResponseEntity<CardInstanceResponse>>{
        
        private Context context;
        /**
         * Stays null unless doInBackground got a success response. onPostExecute reads it only
         * under the same success check.
         */
        private CardInstanceDAO cardDao;
        private NotificationType notificationType;
        private PushNotificationModel notificationModel;
        /**
         * Comes from goAsync in the receiver. It is finished in onPostExecute on both success and
         * failure.
         */
        private PendingResult pendingResult;
        
        public UpdateCardTask(Context context, PushNotificationModel notificationModel, NotificationType notificationType, PendingResult pendingResult){
            this.context = context;
            this.pendingResult = pendingResult;
            this.notificationModel = notificationModel ;
            this.notificationType = notificationType;
        }
        
        @Override
        protected ResponseEntity<CardInstanceResponse> doInBackground(Void... params) {
            // Runs off the main thread, because it makes a network call for the card with the id
            // from extra info.
            ResponseEntity<CardInstanceResponse> response = GetUserCardServiceV2.getCard(context, notificationModel.getExtraInfo());
            if (WebServicesUtils.isSuccessResponse(response)){
                // Only a successful response replaces the stored loyalty card. A failed one leaves
                // the database as it was and is still returned so onPostExecute can see the
                // outcome.
                cardDao = CardInstanceDAO.build(response.getBody());
                AlvaRexApplication.getInstance().getDbSafe().updateLoyaltyCard(cardDao);
            }
            return response;
        }
        
        @Override
        protected void onPostExecute(ResponseEntity<CardInstanceResponse> result) {
            super.onPostExecute(result);
            // A failed fetch posts nothing, so point or stamp messages that cannot be refreshed
            // are dropped.
            if (WebServicesUtils.isSuccessResponse(result)){
                // The in-app refresh broadcast goes out only while the app is active. It carries
                // the card id so listening screens can reload that card, and the system
                // notification is posted either way.
                if (Utils.isApplicationActive(context)){
                    Intent broadcast = new Intent();
                    broadcast.putExtra("tokenCardId", cardDao.getCardId());
                    broadcast.setAction("com.alvarex.android.loyalty.card.refresh");
                    AlvaRexApplication.getInstance().sendBroadcast(broadcast);
                }
                
                Intent notificationIntent = new Intent(context, LoyaltyCardActivity.class);
                notificationIntent.putExtra("tokenCardId", cardDao.getCardId());
                notificationIntent.putExtra("tokenIsFromNotification", true);
                notificationIntent.putExtra("tokenLoyaltyCardPinFlag", NotificationUtils.buildLoyaltyCardPinFlag(cardDao));
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                NotificationUtils.showNotification(context, notificationType, context.getResources().getString(R.string.push_notification_title), notificationModel.getNotificationTitle(), notificationIntent);
                
            }
            // Reached on every path through onPostExecute. Without it, the held broadcast would
            // stay open until the system's broadcast timeout.
            pendingResult.finish();
        }
    }
}

/*
 * Persists push notification settings in a private SharedPreferences file: the GCM registration
 * id, a master on/off switch, a flag for each notification category, and a loyalty coupon flag for
 * each card. Each setter opens its own editor and calls commit, which writes synchronously, so the
 * value is saved when the call returns. Every access goes through App.getInstance(), so the
 * application object must already exist.
 */
package com.alvarex.basis.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvarex.basis.App;

public class PushNotificationsStorage {

	private static final String PUSH_NOTIFICATION_STORAGE = "PUSH_NOTIFICATION_PREFS_NAME";

	private static final String TOKEN_PUSH_NOTIFICATION_DEVICE_IDENTIFIER = "PUSH_DEVICE_IDENTIFIER";
	private static final String TOKEN_PUSH_NOTIFICATION_ENABLED = "PUSH_NOTIFICATION_ENABLED";
	private static final String TOKEN_NOTIFICATION_NEW_SUBSCRIBER_CARD = "NOTIFICATION_NEW_SUBSCRIBER_CARD";
	private static final String TOKEN_NOTIFICATION_TRANSVERSAL_OFFER_EXPIRING = "NOTIFICATION_TRANSVERSAL_OFFER_EXPIRING";
	private static final String TOKEN_NOTIFICATION_INBOX_UNREAD_MESSAGES = "NOTIFICATION_INBOX_UNREAD_MESSAGES";
	private static final String TOKEN_NOTIFICATION_LOYALTY_COUPON = "NOTIFICATION_LOYALTY_COUPON";


	/**
	 * Removes every key in the file, so afterwards the getters return their defaults: an empty id,
	 * push enabled, and every category and card flag off.
	 */
	public static void eraseStorage(){
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	public static void setPushRegistrationId(String regId) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(TOKEN_PUSH_NOTIFICATION_DEVICE_IDENTIFIER, regId);
		editor.commit();
	}

	public static String getPushRegistrationId() {
		// Returns "" rather than null when no id was ever stored, which is the same value
		// erasePushRegistrationId writes, so callers check for emptiness to see whether the device
		// is registered.
		return getSharedPreferences().getString(TOKEN_PUSH_NOTIFICATION_DEVICE_IDENTIFIER, "");
	}

	public static void erasePushRegistrationId() {
		setPushRegistrationId("");
	}

	public static boolean isPushNotificationEnabled() {
		// Defaults to true, so push is treated as wanted until setPushNotificationEnabled(false)
		// is called.
		return getSharedPreferences().getBoolean(TOKEN_PUSH_NOTIFICATION_ENABLED, true);
	}

	public static void setPushNotificationEnabled(boolean value) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(TOKEN_PUSH_NOTIFICATION_ENABLED, value);
		editor.commit();
	}

	public static boolean isNewSubscriberCardNotificationActive() {
		// The category flags default to false, unlike the master switch.
		return getSharedPreferences().getBoolean(TOKEN_NOTIFICATION_NEW_SUBSCRIBER_CARD, false);
	}

	public static void enableNewSubscriberCardNotification(boolean value) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(TOKEN_NOTIFICATION_NEW_SUBSCRIBER_CARD, value);
		editor.commit();
	}

	public static boolean isTransversalOfferExpiringNotificationActive() {
		return getSharedPreferences().getBoolean(TOKEN_NOTIFICATION_TRANSVERSAL_OFFER_EXPIRING, false);
	}

	public static void enableTransversalOfferExpiringNotification(boolean value) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(TOKEN_NOTIFICATION_TRANSVERSAL_OFFER_EXPIRING, value);
		editor.commit();
	}

	public static boolean isInboxUnreadMessagesNotificationActive() {
		return getSharedPreferences().getBoolean(TOKEN_NOTIFICATION_INBOX_UNREAD_MESSAGES, false);
	}

	public static void enableInboxUnreadMessagesNotification(boolean value) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(TOKEN_NOTIFICATION_INBOX_UNREAD_MESSAGES, value);
		editor.commit();
	}

	public static boolean isLoyaltyCouponNotificationActive(String cardId) {
		SharedPreferences settings = getSharedPreferences();
		// The key is the base key, a colon and the card id: card "42" gives
		// "NOTIFICATION_LOYALTY_COUPON:42". A null cardId becomes ":null" through string
		// concatenation, so all null ids share one flag.
		return settings.getBoolean(TOKEN_NOTIFICATION_LOYALTY_COUPON + ":" + cardId, false);
	}

	public static void enableLoyaltyCouponNotification(String cardId, boolean value) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		// Must build the key exactly as isLoyaltyCouponNotificationActive does, or the flag will
		// not be found when it is read.
		editor.putBoolean(TOKEN_NOTIFICATION_LOYALTY_COUPON + ":" + cardId, value);
		editor.commit();
	}

	private static SharedPreferences getSharedPreferences() {
		return App.getInstance().getSharedPreferences(
				PUSH_NOTIFICATION_STORAGE, Context.MODE_PRIVATE);
	}
}

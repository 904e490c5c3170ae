/*
 * Registers or unregisters this device with Google Cloud Messaging and then updates the
 * registration id kept in PushNotificationsStorage, so the stored id follows the last call that
 * succeeded.
 */
package com.alvarex.basis.notifications;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class PushNotificationManager {

	public static String register(Context context) throws IOException {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// If register throws, nothing is stored and the IOException reaches the caller.
		String regid = gcm.register("YOUR_GCM_SENDER_ID");
		PushNotificationsStorage.setPushRegistrationId(regid);

		return regid;
	}

	public static void unregister(Context context) throws IOException {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// The stored id is erased only after unregister returns, so a failed call leaves it in
		// place.
		gcm.unregister();
		PushNotificationsStorage.erasePushRegistrationId();
	}
}

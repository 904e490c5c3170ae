/*
 * Compares the user's push setting with whether a registration id is stored, and starts a
 * background task to register or unregister when the two disagree. handleGCMService is the entry
 * point. The tasks run PushNotificationManager off the main thread, because its GCM calls go over
 * the network.
 */
package com.alvarex.basis.notifications;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alvarex.basis.App;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PushNotificationsUtilities {

	public static final String tokenPushNotificationModel = "pushNotificationModelToken";
	
	public static void handleGCMService(){
		// Without Google Play Services nothing is done, and the stored state stays as it is.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.getInstance()) == ConnectionResult.SUCCESS) {

			boolean isEnabledByUser = PushNotificationsStorage.isPushNotificationEnabled();
			// The empty string that erasePushRegistrationId writes counts as no token.
			boolean deviceTokenStored = !TextUtils.isEmpty(PushNotificationsStorage.getPushRegistrationId());

			// Work happens only in two cases: registering when push is enabled with no token, and
			// unregistering when push is disabled but a token is stored. In the other two cases
			// the state already matches.
			if (isEnabledByUser) {
				if (!deviceTokenStored) {
					register();
				}
			} else {
				if (deviceTokenStored) {
					unregister();
				}
			}
		} 
	}


	private static void register() {
		RegisterAsyncTask registerTask = new RegisterAsyncTask(App.getInstance());
		registerTask.execute();
	}

	public static void unregister() {
		UnregisterAsyncTask unregisterTask = new UnregisterAsyncTask(App.getInstance());
		unregisterTask.execute();
	}

	private static class UnregisterAsyncTask extends AsyncTask<Void, Void, Void>{

		private Context context;

		public UnregisterAsyncTask(Context context){
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If this throws, the id is not erased, so the next handleGCMService call with
				// push disabled tries again.
				PushNotificationManager.unregister(this.context);
			}
			catch(Exception ex) {
				// failures are ignored
			}

			return null;
		}
	}

	public static class RegisterAsyncTask extends AsyncTask<Void, Void, Void>{

		private Context context;

		public RegisterAsyncTask(Context context){
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If this throws, no id is stored, so the next handleGCMService call with push
				// enabled tries to register again.
				PushNotificationManager.register(this.context);
			}
			catch(Exception ex) {
				// failures are ignored
			}

			return null;
		}
	}
}

/*
 * Turns a beacon response whose action is a tenant or loyalty message into an inbox message
 * created on the server, then shows that message to the user. Each public entry point starts an
 * AsyncTask that calls the matching create service with the response's object id. On a successful
 * reply, onPostExecute shows an in-app pop-up when the application is active and a status bar
 * notification otherwise. Both display paths carry the beacon's title and description along with
 * the created message, and a failed reply shows nothing.
 */
package com.alvarex.beacons;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alvarex.activities.InformationBeaconActivity;
import com.alvarex.activities.MessageActivity;
import com.alvarex.basis.Utils;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.CreateLoyaltyMessageService;
import com.alvarex.basis.webservices.enduser.CreateTenantMessageService;
import com.alvarex.basis.webservices.enduser.resources.BeaconResponse;
import com.alvarex.basis.webservices.enduser.resources.InboxMessageResponse;
import com.alvarex.notifications.NotificationType;
import com.alvarex.notifications.NotificationUtils;

import org.springframework.http.ResponseEntity;

public class BeaconMessagesManager {
	
	/**
	 * Request the creation of the tenant message
	 * @param context
	 * @param beacon
	 */
	public static void handleTenantMessageBeacon(Context context, BeaconResponse beacon) {
		// Returns at once; the message is created in the background and shown later on the main
		// thread when the task completes.
		new CreateTenantMessage(context, beacon).execute("");
	}
	
	/**
	 * Request the creation of the loyalty message
	 * @param context
	 * @param beacon
	 */
	public static void handleLoyaltyMessageBeacon(Context context, BeaconResponse beacon) {
		new CreateLoyaltyMessage(context, beacon).execute("");
	}
	
	/**
	 * Launch the message pop-up on screen
	 * @param context
	 * @param beacon
	 */
	private static void launchAPopupNotification(Context context, BeaconResponse beacon, InboxMessageResponse message) {
		// launch the intent
		Intent intent = new Intent(context, InformationBeaconActivity.class);
		// The context passed in need not be an Activity, and starting an activity from a
		// non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(InformationBeaconActivity.tokenTitle, beacon.getTitle());
		intent.putExtra(InformationBeaconActivity.tokenDescription, beacon.getDescription());
		intent.putExtra(InformationBeaconActivity.tokenBeaconAction, beacon.getAction());
		intent.putExtra(InformationBeaconActivity.tokenMessageObject, message);
		context.startActivity(intent);
	}
	
	/**
	 * Launch a status bar notification with message details
	 * @param context
	 * @param beacon
	 */
	private static void launchAStatusBarNotification(Context context, BeaconResponse beacon, InboxMessageResponse message) {
		Intent messageIntent = new Intent(context, MessageActivity.class);
		// Opening the notification goes to the message screen rather than the pop-up; the extras
		// mark it as beacon-triggered, allow going to the card and set the PIN verification flag.
		messageIntent.putExtra("tokenMessage", message);
		messageIntent.putExtra("tokenAllowGoToCard", true);
		messageIntent.putExtra("tokenIsBeaconTriggered", true);
		messageIntent.putExtra("tokenIsToVerifyPin", true);
		messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		NotificationUtils.showNotification(context, NotificationType.BEACON_MESSAGE_EVENT, beacon.getTitle(), beacon.getDescription(), messageIntent);
	}
	
	/**
	 * Same flow as CreateLoyaltyMessage except for the service called; the context and beacon
	 * response are kept for use in onPostExecute.
	 */
	private static class CreateTenantMessage extends AsyncTask<String, Integer, ResponseEntity<InboxMessageResponse>> {

		Context context;
		BeaconResponse beacon;
		
		public CreateTenantMessage(Context context, BeaconResponse beacon) {
			this.context = context;
			this.beacon = beacon;
		}
		
		@Override
		protected ResponseEntity<InboxMessageResponse> doInBackground(String... params) {
			return CreateTenantMessageService.createTenantMessage(context, beacon.getObjectId());
		}

		@Override
		protected void onPostExecute(ResponseEntity<InboxMessageResponse> result) {
			if (WebServicesUtils.isSuccessResponse(result)) {
				// The check runs after the reply arrives, so the choice between pop-up and
				// notification follows the app's state at that moment, not at detection time.
				if (Utils.isApplicationActive(context))
					launchAPopupNotification(context, beacon, result.getBody());
				else
					launchAStatusBarNotification(context, beacon, result.getBody());
			}
		}
	}
	
	private static class CreateLoyaltyMessage extends AsyncTask<String, Integer, ResponseEntity<InboxMessageResponse>> {

		Context context;
		BeaconResponse beacon;
		
		public CreateLoyaltyMessage(Context context, BeaconResponse beacon) {
			this.context = context;
			this.beacon = beacon;
		}
		
		@Override
		protected ResponseEntity<InboxMessageResponse> doInBackground(String... params) {
			return CreateLoyaltyMessageService.createLoyaltyMessage(context, beacon.getObjectId());
		}

		@Override
		protected void onPostExecute(ResponseEntity<InboxMessageResponse> result) {
			if (WebServicesUtils.isSuccessResponse(result)) {				
				if (Utils.isApplicationActive(context))
					launchAPopupNotification(context, beacon, result.getBody());
				else
					launchAStatusBarNotification(context, beacon, result.getBody());
			}
		}
	}
}

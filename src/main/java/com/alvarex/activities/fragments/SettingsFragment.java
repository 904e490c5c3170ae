/*
 * Builds the settings screen inside HomeActivity by inflating the settings layout and wiring each
 * row to a listener that opens another activity, the store page or a logout confirmation. The PIN
 * rows follow PinUtils.isPinEnable() when the view is created and again in each onResume, so they
 * stay current after the user returns from the PIN screens. The push notification row is made
 * visible when Google Play services reports SUCCESS, and toggling it saves the flag before calling
 * handleGCMService. Confirming logout runs LogoutTask, which calls LogoutService in the background
 * and then either logs out locally or shows an error popup.
 */
package com.alvarex.activities.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alvarex.activities.AboutActivity;
import com.alvarex.activities.HomeActivity;
import com.alvarex.activities.PinActivateActivity;
import com.alvarex.activities.PinChangeActivity;
import com.alvarex.activities.PinDeactivateActivity;
import com.alvarex.activities.TutorialActivity;
import com.alvarex.activities.UpdateUserProfileActivity;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.App;
import com.alvarex.basis.Utils;
import com.alvarex.basis.notifications.PushNotificationsStorage;
import com.alvarex.basis.notifications.PushNotificationsUtilities;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.basis.webservices.WebServicesUtils;
import com.alvarex.basis.webservices.enduser.LogoutService;
import com.alvarex.utils.FontManager;
import com.alvarex.utils.PinUtils;
import com.alvarex.utils.UIComponentsUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.springframework.http.ResponseEntity;

public class SettingsFragment extends Fragment 
{
	/**
	 * Assigned in onCreateView and used by every listener and by LogoutTask, so those all expect
	 * onCreateView to have run first.
	 */
	private HomeActivity homeActivity;
	/**
	 * Kept as a field, together with changePinText, because onResume rewrites its text after the
	 * view is built.
	 */
	private TextView activatePinText;
	private TextView changePinText;
	
	private View.OnClickListener pinActivationClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			// The target depends on the current PIN state: the deactivate screen opens when a PIN
			// is enabled, otherwise the activate screen. This matches the label that onCreateView
			// and onResume give this row.
			Intent i = new Intent(homeActivity,
					PinUtils.isPinEnable() ? PinDeactivateActivity.class
							: PinActivateActivity.class);
			homeActivity.startActivity(i);
		}
	};
	
	private View.OnClickListener pinChangeClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			Intent i = new Intent(homeActivity, PinChangeActivity.class);
			homeActivity.startActivity(i);
		}
	};

	private View.OnClickListener tutorialClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			Intent i = new Intent(homeActivity, TutorialActivity.class);
			i.putExtra("isFromSettingsToken", true);
			homeActivity.startActivity(i);
		}
	};

	private View.OnClickListener updateProfileClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			Intent i = new Intent(homeActivity, UpdateUserProfileActivity.class);
			homeActivity.startActivity(i);
		}
	};

	private View.OnClickListener aboutClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			Intent i = new Intent(homeActivity, AboutActivity.class);
			homeActivity.startActivity(i);
		}
	};
	
	private View.OnClickListener rateUsClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			try 
			{
				// The market: URI is built from this app's own package name, so it points at this
				// app's store listing.
				String marketUri = "market://details?id=" + getActivity().getPackageName();
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
				// Starts the store view in its own task rather than on top of HomeActivity's task.
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				homeActivity.startActivity(marketIntent);
			} 
			catch (Exception ex) 
			{
				// If no installed app handles the market: scheme, startActivity throws
				// ActivityNotFoundException. It is caught here and only logged, so the tap does
				// nothing visible.
				LogUtils.error("Settings", ex);
			}
		}
	};	
	
	/**
	 * PUSH NOTIFICATIONS
	 */
	private CompoundButton.OnCheckedChangeListener onPushNotificationButtonCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
			// The new flag is saved before handleGCMService runs, so the handler is called after
			// storage already holds the user's choice.
			PushNotificationsStorage.setPushNotificationEnabled(isChecked);
			PushNotificationsUtilities.handleGCMService();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View result = inflater.inflate(R.layout.settings, container, false);
		
		// This cast fails with ClassCastException if the fragment is hosted by any activity other
		// than HomeActivity.
		homeActivity = (HomeActivity) getActivity();
		
		/**
		 * PIN
		 */
		boolean isPinEnable = PinUtils.isPinEnable();
		
		activatePinText = (TextView) result.findViewById(R.id.settings_activate_pin_text);
		activatePinText.setText(getResources().getText(
				isPinEnable ? R.string.settings_deactivate_pin : R.string.settings_activate_pin));
		activatePinText.setOnClickListener(pinActivationClickListener);
		FontManager.setRobotoLight(activatePinText);
		
		changePinText = (TextView) result.findViewById(R.id.settings_change_pin_text);
		changePinText.setOnClickListener(pinChangeClickListener);
		// GONE, unlike INVISIBLE, also removes the row's space, so the list closes up when no PIN
		// is set.
		changePinText.setVisibility(isPinEnable ? View.VISIBLE : View.GONE);
		FontManager.setRobotoLight(changePinText);
		
		/**
		 * TUTORIAL
		 */
		TextView seeTutorialText = (TextView) result.findViewById(R.id.settings_tutorial_text);
		seeTutorialText.setOnClickListener(tutorialClickListener);		
		FontManager.setRobotoLight(seeTutorialText);
		
		/**
		 * UPDATE PROFILE
		 */
		TextView updateProfileText = (TextView) result.findViewById(R.id.settings_update_profile_text);
		updateProfileText.setOnClickListener(updateProfileClickListener);
		FontManager.setRobotoLight(updateProfileText);
		
		/**
		 * SWITCH USER
		 */
		LinearLayout switchUserLayout = (LinearLayout) result.findViewById(R.id.settings_logout_layout);
		// The listener is set on the whole row layout rather than on the text. logoutClickListener
		// is declared lower down, but as an instance field initializer it is already set before
		// onCreateView runs.
		switchUserLayout.setOnClickListener(logoutClickListener);

		TextView logoutText = (TextView) result.findViewById(R.id.settings_logout_text);	
		FontManager.setRobotoLight(logoutText);
		
		TextView userEmail = (TextView) result.findViewById(R.id.settings_logout_user_email);	
		// Shows the stored login under the switch-user row, so the user can see which account a
		// logout would end.
		userEmail.setText(UserStorage.getUserLogin());
		FontManager.setRobotoLight(userEmail);
		
		/**
		 * PUSH NOTIFICATIONS
		 */		
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(App.getInstance()) == ConnectionResult.SUCCESS)
		{
			// This block is reached only when Play services returns SUCCESS. The row and its
			// bottom line are revealed together.
			View pushLayout = result.findViewById(R.id.settings_push_notification_layout);
			pushLayout.setVisibility(View.VISIBLE);
			
			View pushLayoutBottomLine = result.findViewById(R.id.settings_push_notification_bottom_line);
			pushLayoutBottomLine.setVisibility(View.VISIBLE);
			
			TextView pushNotificationLabel = (TextView) pushLayout.findViewById(R.id.settings_push_notification_label);	
			FontManager.setRobotoLight(pushNotificationLabel);
			
			ToggleButton pushNotificationButton = (ToggleButton) pushLayout.findViewById(R.id.settings_push_notification_button);	
			FontManager.setRobotoLight(pushNotificationButton);
			// The checked state is set before the listener is attached, so loading the stored
			// value does not fire onCheckedChanged and call handleGCMService again.
			pushNotificationButton.setChecked(PushNotificationsStorage.isPushNotificationEnabled());
			pushNotificationButton.setOnCheckedChangeListener(onPushNotificationButtonCheckedChangeListener);				
		}		
		
		/**
		 * ABOUT
		 */
		TextView aboutText = (TextView) result.findViewById(R.id.settings_about_text);
		// The about string resource is a format template, and the application name string is
		// passed in as its single argument.
		aboutText.setText(String.format(getResources().getString(R.string.com_alvarex_about_alvarex), 
				getResources().getString(R.string.com_alvarex_application_name)));
		FontManager.setRobotoLight(aboutText);	
		aboutText.setOnClickListener(aboutClickListener);
		
		/**
		 * RATE US
		 */
		TextView rateUsText = (TextView) result.findViewById(R.id.settings_rate_us_text);
		FontManager.setRobotoLight(rateUsText);
		rateUsText.setOnClickListener(rateUsClickListener);

		return result;
	}
		
	@Override
	public void onResume() 
	{
		super.onResume();
		
		AlvaRexApplication.activityResumed();
		
		// PIN state may have changed in the activities this screen opens, so the label and the
		// change-PIN row are refreshed on every resume.
		if (PinUtils.isPinEnable())
		{
			activatePinText.setText(getResources().getText(R.string.settings_deactivate_pin));
			changePinText.setVisibility(View.VISIBLE);
		}
		else
		{
			activatePinText.setText(getResources().getText(R.string.settings_activate_pin));
			changePinText.setVisibility(View.GONE);
		}
	}
	
	/**
	 *  LOGOUT ACTIONS
	 */
	
	private View.OnClickListener logoutClickListener = new View.OnClickListener() 
	{
		public void onClick(View v) 
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity);
			builder.setTitle(R.string.com_alvarex_settings_switchuser);
			builder.setMessage(R.string.popup_logout);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int id) 
				{
					// A new task is built on each confirmation because an AsyncTask instance can
					// be executed only once.
					LogoutTask logoutTask = new LogoutTask();
					logoutTask.execute();
				}
			});
			// A null listener means "No" just dismisses the dialog and does nothing else.
			builder.setNegativeButton(R.string.no, null);
			builder.show();
		}
	};

	private class LogoutTask extends AsyncTask<Void, Void, ResponseEntity<Void>> 
	{
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// Runs on the UI thread before the network call starts. The field is passed in and is
			// still null the first time, since each LogoutTask is new.
			progressDialog = UIComponentsUtils.createProgressDialog(progressDialog, homeActivity, R.string.loading);
		}

		@Override
		protected ResponseEntity<Void> doInBackground(Void... params) 
		{
			// Runs on a background thread, which keeps the logout request off the UI thread.
			return LogoutService.logout(homeActivity);
		}

		@Override
		protected void onPostExecute(ResponseEntity<Void> result) 
		{
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so it closes on both the
			// success path and the error path.
			progressDialog.dismiss();
			// Only a response accepted by isSuccessResponse ends the local session. Any other
			// result shows the switch-user error popup, and the user stays logged in.
			if (WebServicesUtils.isSuccessResponse(result)) 
				Utils.logout(homeActivity);
			else
				AlvaRexApplication.getInstance().popupMessage(homeActivity, R.string.com_alvarex_settings_switchuser_error);
		}
	}
}

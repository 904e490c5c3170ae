package com.alvarex.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvarex.activities.LoyaltyCardVerifyPinAfterIdleActivity;
import com.alvarex.activities.PinVerifyActivity;
import com.alvarex.basis.App;
import com.alvarex.basis.utils.EncryptionUtils;

/**
 * The application PIN. It is kept as a SHA-256 hash, with the count of wrong entries, in the
 * user's preferences file (UserStorage), so logout erases it with the user, and asked again when
 * the user comes back to the app after leaving it. The PIN of an open card screen
 * (LoyaltyCardPinStack) is asked again at the same time.
 */
public class PinUtils {

	private static final String PIN_STORAGE = "USER_DATA_PREFS_NAME";

	private static final String TOKEN_APPLICATION_PIN = "APPLICATION_PIN";
	private static final String TOKEN_WRONG_ATTEMPTS = "WRONG_ATTEMPTS";

	/**
	 * The app's activities that are started and not yet stopped; 0 while no screen of the app is
	 * visible.
	 */
	private static int startedActivities = 0;

	/**
	 * Raised when the last started activity of the app stops, so the app has left the screen, and
	 * lowered by every PIN-aware screen that resumes. onUserLeaveHint also fires when a screen
	 * opens another screen of the app; this tells the two apart.
	 */
	private static boolean applicationLeft = false;

	/**
	 * Counts the started activities of the application; called once from its onCreate, when none
	 * is started yet.
	 */
	public static void watchActivities(Application application) {
		startedActivities = 0;
		applicationLeft = false;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				startedActivities++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				startedActivities--;
				// A screen turning with the device stops and starts again without leaving.
				if (startedActivities <= 0 && !activity.isChangingConfigurations()) {
					startedActivities = 0;
					applicationLeft = true;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public static boolean isPinEnable() {
		return !TextUtils.isEmpty(getSharedPreferences().getString(TOKEN_APPLICATION_PIN, null));
	}

	/**
	 * Stores the hash of the given PIN and clears the wrong attempts.
	 */
	public static void storePin(String pin) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString(TOKEN_APPLICATION_PIN, EncryptionUtils.createSHA256HashFromString(pin));
		editor.remove(TOKEN_WRONG_ATTEMPTS);
		editor.commit();
	}

	/**
	 * Removes the PIN and its wrong attempts; isPinEnable is false afterwards.
	 */
	public static void removePin() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove(TOKEN_APPLICATION_PIN);
		editor.remove(TOKEN_WRONG_ATTEMPTS);
		editor.commit();
	}

	/**
	 * False when no PIN is stored.
	 */
	public static boolean isPinCorrect(String pin) {
		String storedPin = getSharedPreferences().getString(TOKEN_APPLICATION_PIN, null);
		return !TextUtils.isEmpty(storedPin) && storedPin.equals(EncryptionUtils.createSHA256HashFromString(pin));
	}

	public static int getWrongAttempts() {
		return getSharedPreferences().getInt(TOKEN_WRONG_ATTEMPTS, 0);
	}

	public static void storeWrongAttempts(int wrongAttempts) {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putInt(TOKEN_WRONG_ATTEMPTS, wrongAttempts);
		editor.commit();
	}

	public static void removeWrongAttempts() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.remove(TOKEN_WRONG_ATTEMPTS);
		editor.commit();
	}

	/**
	 * Shows the PIN screen unless one is already on screen. The screen clears that mark when the
	 * right PIN is entered.
	 */
	public static void launchPin(Activity activity, Class<?> pinActivity) {
		App application = App.getInstance();
		if (!application.isPinOnScreen()) {
			application.setPinOnScreen();
			activity.startActivity(new Intent(activity, pinActivity));
		}
	}

	/**
	 * For a screen opened from a notification or a beacon. With a flag, the card's PIN is asked
	 * and its screen answers requestCode with RESULT_OK and the entered PIN under "tokenPin". The
	 * application PIN, if there is one, is asked first, on top of it.
	 */
	public static void launchPinFromNotification(Activity activity, Class<?> pinActivity, LoyaltyCardPinFlag loyaltyCardPinFlag, int requestCode) {
		if (loyaltyCardPinFlag != null) {
			launchLoyaltyCardPin(activity, loyaltyCardPinFlag, requestCode);
		}
		if (isPinEnable()) {
			launchPin(activity, pinActivity);
		}
	}

	/**
	 * Called when a PIN-aware screen is left: whether a PIN must be asked when it comes back.
	 */
	public static boolean verifyLaunchPin() {
		applicationLeft = false;
		return isPinEnable() || LoyaltyCardPinStack.getInstance().peek() != null;
	}

	/**
	 * Called when a PIN-aware screen resumes. If it was left (launchPin) and the app left the
	 * screen meanwhile, the PIN of the open card and the application PIN are asked.
	 */
	public static void verifyAndLaunchPin(Activity activity, boolean launchPin) {
		if (launchPin && applicationLeft) {
			LoyaltyCardPinFlag loyaltyCardPinFlag = LoyaltyCardPinStack.getInstance().peek();
			if (loyaltyCardPinFlag != null && !App.getInstance().isLoyaltyCardPinOnScreen()) {
				launchLoyaltyCardPin(activity, loyaltyCardPinFlag, -1);
			}
			if (isPinEnable()) {
				launchPin(activity, PinVerifyActivity.class);
			}
		}
		applicationLeft = false;
	}

	/**
	 * A negative requestCode asks for no result.
	 */
	private static void launchLoyaltyCardPin(Activity activity, LoyaltyCardPinFlag loyaltyCardPinFlag, int requestCode) {
		App.getInstance().setLoyaltyCardPinOnScreen(true);
		Intent intent = new Intent(activity, LoyaltyCardVerifyPinAfterIdleActivity.class);
		intent.putExtra(LoyaltyCardVerifyPinAfterIdleActivity.tokenPin, loyaltyCardPinFlag.getCardPin());
		intent.putExtra(LoyaltyCardVerifyPinAfterIdleActivity.tokenCardTitle, loyaltyCardPinFlag.getCardTitle());
		activity.startActivityForResult(intent, requestCode);
	}

	private static SharedPreferences getSharedPreferences() {
		return App.getInstance().getSharedPreferences(PIN_STORAGE, Context.MODE_PRIVATE);
	}
}

package com.alvarex.basis.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvarex.basis.App;

import java.util.Calendar;

/**
 * When to ask the user to rate the app, kept in its own preferences file. The prompt shows until
 * the user answers it: "never" (or rating) stops it for good, "later" hides it for some days.
 */
public class RateInformationStorage {

	private static final String RATE_INFORMATION_STORAGE = "RATE_INFORMATION_PREFS_NAME";

	private static final String TOKEN_INTERACTION_DENIED = "INTERACTION_DENIED";
	private static final String TOKEN_NEXT_INTERACTION_TIME = "NEXT_INTERACTION_TIME";

	public static boolean showInteraction() {
		SharedPreferences settings = getSharedPreferences();
		return !settings.getBoolean(TOKEN_INTERACTION_DENIED, false)
				&& Calendar.getInstance().getTimeInMillis() >= settings.getLong(TOKEN_NEXT_INTERACTION_TIME, 0L);
	}

	public static void setNextInteractionDenied() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putBoolean(TOKEN_INTERACTION_DENIED, true);
		editor.commit();
	}

	/**
	 * Shows the prompt again once the given number of days has passed.
	 */
	public static void postponeInteraction(int days) {
		Calendar nextInteraction = Calendar.getInstance();
		nextInteraction.add(Calendar.DAY_OF_YEAR, days);
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putLong(TOKEN_NEXT_INTERACTION_TIME, nextInteraction.getTimeInMillis());
		editor.commit();
	}

	private static SharedPreferences getSharedPreferences() {
		return App.getInstance().getSharedPreferences(RATE_INFORMATION_STORAGE, Context.MODE_PRIVATE);
	}
}

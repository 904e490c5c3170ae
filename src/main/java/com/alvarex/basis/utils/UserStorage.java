/*
 * Saves and reads the logged-in user through one private SharedPreferences file of the application
 * instance. saveUserData writes every field in a single commit and sets the status to ACTIVE,
 * which is what isUserLoggedIn tests. eraseStorage clears the whole file, which takes the status
 * back to UNDEFINED. Available services are stored as a set of enum constant names, and each
 * service check tests whether one name is in that set.
 */
package com.alvarex.basis.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvarex.basis.App;
import com.alvarex.basis.webservices.enduser.resources.AvailableServices;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the logged-in user in its own preferences file: the ids given by the settings service, the
 * login, the country, the services available to the user and the account status.
 */
public class UserStorage {

	/**
	 * Name of the preferences file; renaming it leaves values saved under the old name unread.
	 */
	private static final String USER_DATA_STORAGE = "USER_DATA_PREFS_NAME";

	private static final String PREFS_ACCOUNT_STATUS = "accountStatus";
	private static final String PREFS_USER_IMMUTABLE_ID = "userImmutableId";
	private static final String PREFS_USER_LOGIN = "userLogin";
	private static final String PREFS_WALLET_EXTERNAL_ID = "walletExternalId";
	private static final String PREFS_AVAILABLE_SERVICES = "availableServices";
	private static final String PREFS_USER_COUNTRY_CODE = "userCountryCode";

	/**
	 * Stores the user after a login; the account becomes ACTIVE.
	 */
	public static void saveUserData(String userImmutableId, String login, String walletExternalId,
			List<AvailableServices> availableServices, String userCountryCode) {
		// Enum names are stored so that isServiceAvailable can compare them with name(); a null
		// list stores an empty set, which denies every service.
		Set<String> services = new HashSet<String>();
		if (availableServices != null) {
			for (AvailableServices service : availableServices) {
				services.add(service.name());
			}
		}

		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREFS_USER_IMMUTABLE_ID, userImmutableId);
		editor.putString(PREFS_USER_LOGIN, login);
		editor.putString(PREFS_WALLET_EXTERNAL_ID, walletExternalId);
		// A string set replaces the whole previous set, so services that the new login lacks are
		// dropped.
		editor.putStringSet(PREFS_AVAILABLE_SERVICES, services);
		editor.putString(PREFS_USER_COUNTRY_CODE, userCountryCode);
		// The status is written in the same commit as the other fields, so no reader sees ACTIVE
		// with an earlier user's ids.
		editor.putString(PREFS_ACCOUNT_STATUS, AccountStatus.ACTIVE.name());
		editor.commit();
	}

	public static void eraseStorage() {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		// Removes every key in this file, status included.
		editor.clear();
		editor.commit();
	}

	/**
	 * UNDEFINED until a user is stored, and again after eraseStorage.
	 */
	public static AccountStatus getAccountStatus() {
		String status = getSharedPreferences().getString(PREFS_ACCOUNT_STATUS, "");
		// A missing or empty value gives UNDEFINED; a stored name that matches no AccountStatus
		// constant makes valueOf throw an IllegalArgumentException.
		return TextUtils.isEmpty(status) ? AccountStatus.UNDEFINED : AccountStatus.valueOf(status);
	}

	public static boolean isUserLoggedIn() {
		return getAccountStatus() == AccountStatus.ACTIVE;
	}

	/**
	 * @return the identifier the user logged in with
	 */
	public static String getUserLogin() {
		// Null before any login and after eraseStorage.
		return getSharedPreferences().getString(PREFS_USER_LOGIN, null);
	}

	/**
	 * @return the user's immutable id given by the settings service
	 */
	public static String getUserId() {
		return getSharedPreferences().getString(PREFS_USER_IMMUTABLE_ID, null);
	}

	public static String getUserCountryCode() {
		return getSharedPreferences().getString(PREFS_USER_COUNTRY_CODE, null);
	}

	public static boolean isPaymentsServiceAvailable() {
		return isServiceAvailable(AvailableServices.PAYMENTS);
	}

	public static boolean isSendMoneyServiceAvailable() {
		return isServiceAvailable(AvailableServices.SENDMONEY);
	}

	public static boolean isTransactionsServiceAvailable() {
		return isServiceAvailable(AvailableServices.TRANSACTIONS);
	}

	public static boolean isScanAndShopServiceAvailable() {
		return isServiceAvailable(AvailableServices.SCANANDSHOP);
	}

	public static boolean isAugmenterdRealityServiceAvailable() {
		return isServiceAvailable(AvailableServices.AUGMENTEDREALITY);
	}

	private static boolean isServiceAvailable(AvailableServices service) {
		// Null before any login, which counts as unavailable. Example: with {"PAYMENTS",
		// "TRANSACTIONS"} stored, payments answers true and send money answers false.
		Set<String> services = getSharedPreferences().getStringSet(PREFS_AVAILABLE_SERVICES, null);
		return services != null && services.contains(service.name());
	}

	private static SharedPreferences getSharedPreferences() {
		return App.getInstance().getSharedPreferences(USER_DATA_STORAGE, Context.MODE_PRIVATE);
	}
}

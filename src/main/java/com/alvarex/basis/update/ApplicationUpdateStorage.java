/*
 * Keeps a pending update record across restarts in its own private SharedPreferences file.
 * markUpdate saves a DatabaseUpdateDAO's update flag, its pin and any user migration credentials;
 * isToUpdate rebuilds a DatabaseUpdateDAO from them; clean wipes the file. An active flag written
 * by markUpdate tells isToUpdate whether anything was saved. Each step is logged through
 * LogRescuerUtil under the "UpdateStorage" tag.
 */
package com.alvarex.basis.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvarex.basis.App;
import com.alvarex.basis.utils.LogRescuerUtil;
import com.alvarex.basis.webservices.enduser.resources.OAuthAuthorizationRequest;

public class ApplicationUpdateStorage {

	private static final String LogTAG = "UpdateStorage";

	private static final String UPDATE_DATA_STORAGE = "UPDATE_DATA_PREFS_NAME";

	private static final String PREFS_STORAGE_ACTIVE = "isStorageActive";
	private static final String PREFS_UPDATE_IS_UPDATE = "isUpdate";
	private static final String PREFS_UPDATE_APPLICATION_PIN = "applicationPin";

	private static final String PREFS_IS_USER_MIGRATION_ACTIVE = "isUserMigrationActive";
	private static final String PREFS_UPDATE_OAUTH_USER_ID = "authUserId";
	private static final String PREFS_UPDATE_OAUTH_USER_MAIL = "authUserMail";
	private static final String PREFS_UPDATE_OAUTH_USER_PASS = "authUserPass";
	private static final String PREFS_UPDATE_OAUTH_USER_MOBILE_SESSION = "authUserMobileSession";
	private static final String PREFS_UPDATE_OAUTH_USER_INTERNAL_SESSION_PASSWORD = "authUserInternalSessionPassword";
	private static final String PREFS_UPDATE_OAUTH_USER_OAUTH_TOKEN = "authUserOAuthToken";

	public static void markUpdate(DatabaseUpdateDAO infoToSave){

		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		LogRescuerUtil.addLog(LogTAG, "markUpdate start");
		// Set on every call, so after any markUpdate, isToUpdate returns an object until clean
		// runs.
		editor.putBoolean(PREFS_STORAGE_ACTIVE, true);
		editor.putBoolean(PREFS_UPDATE_IS_UPDATE, infoToSave.isUpdate());
		editor.putString(PREFS_UPDATE_APPLICATION_PIN, infoToSave.getApplicationPin());

		OAuthAuthorizationRequest oAuthRequest = infoToSave.getUpdateRequest();

		// Stored separately so isToUpdate can tell "no migration" apart from a migration whose
		// fields are all null, since getString returns null in both cases.
		editor.putBoolean(PREFS_IS_USER_MIGRATION_ACTIVE, (oAuthRequest != null));

		// When the request is null, the credential keys from an earlier call are not removed. The
		// false flag written above is what makes isToUpdate ignore them.
		if(oAuthRequest != null){
			LogRescuerUtil.addLog(LogTAG, "user migration information detected");
			editor.putString(PREFS_UPDATE_OAUTH_USER_ID, oAuthRequest.getUserId());
			editor.putString(PREFS_UPDATE_OAUTH_USER_MAIL, oAuthRequest.getUserMail());
			editor.putString(PREFS_UPDATE_OAUTH_USER_PASS, oAuthRequest.getUserPasswordMd5());
			editor.putString(PREFS_UPDATE_OAUTH_USER_MOBILE_SESSION, oAuthRequest.getUserMobileSession());
			editor.putString(PREFS_UPDATE_OAUTH_USER_INTERNAL_SESSION_PASSWORD, oAuthRequest.getUserInternalSessionPassword());
			editor.putString(PREFS_UPDATE_OAUTH_USER_OAUTH_TOKEN, oAuthRequest.getOauthToken());
		}

		// All keys are written in one commit, so the active flag is never saved without the data
		// that goes with it.
		editor.commit();
		LogRescuerUtil.addLog(LogTAG, "markUpdate end");
	}

	public static DatabaseUpdateDAO isToUpdate(){

		LogRescuerUtil.addLog(LogTAG, "isToUpdate start");
		SharedPreferences settings = getSharedPreferences();
		DatabaseUpdateDAO result = null;

		// Returns null when markUpdate never ran or clean has run since; callers use this to see
		// that no update is pending.
		if(settings.getBoolean(PREFS_STORAGE_ACTIVE, false)){
			LogRescuerUtil.addLog(LogTAG, "isToUpdate active");
			result = new DatabaseUpdateDAO();
			// The default of true applies only if this key is missing while the active flag is
			// set; markUpdate always writes both keys together.
			result.setUpdate(settings.getBoolean(PREFS_UPDATE_IS_UPDATE, true));
			result.setApplicationPin(settings.getString(PREFS_UPDATE_APPLICATION_PIN, null));

			// The credentials are restored only when the migration flag is true, so
			// getUpdateRequest stays null otherwise, just as it was when the record was saved.
			if(settings.getBoolean(PREFS_IS_USER_MIGRATION_ACTIVE, false)){
				LogRescuerUtil.addLog(LogTAG, "user migration information detected");

				OAuthAuthorizationRequest oAuthRequest = new OAuthAuthorizationRequest();
				oAuthRequest.setUserId(settings.getString(PREFS_UPDATE_OAUTH_USER_ID, null));
				oAuthRequest.setUserMail(settings.getString(PREFS_UPDATE_OAUTH_USER_MAIL, null));
				oAuthRequest.setUserPasswordMd5(settings.getString(PREFS_UPDATE_OAUTH_USER_PASS, null));
				oAuthRequest.setUserMobileSession(settings.getString(PREFS_UPDATE_OAUTH_USER_MOBILE_SESSION, null));
				oAuthRequest.setUserInternalSessionPassword(settings.getString(PREFS_UPDATE_OAUTH_USER_INTERNAL_SESSION_PASSWORD, null));
				oAuthRequest.setOauthToken(settings.getString(PREFS_UPDATE_OAUTH_USER_OAUTH_TOKEN, null));
				result.setUpdateRequest(oAuthRequest);
			}
		}

		LogRescuerUtil.addLog(LogTAG, "isToUpdate end");
		return result;
	}

	/**
	 * Clears every key, including the active flag, so the next isToUpdate returns null.
	 */
	public static void clean(){

		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();		
		editor.clear();
		editor.commit();
	}

	private static SharedPreferences getSharedPreferences() {
		return App.getInstance().getSharedPreferences(UPDATE_DATA_STORAGE, Context.MODE_PRIVATE);
	}
}

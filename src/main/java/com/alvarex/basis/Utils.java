/*
 * Static helpers shared across the app: input checks, hex and SHA-256 encoding, HTTP response
 * checks, logout, bitmap scaling, and dialog and task helpers. The response checks tie into
 * logout: a 401 seen by isValidResponse clears all stored user data and returns to the login
 * screen, so any caller checking a response can end the session. Several helpers read
 * App.getInstance and so need the Application to have been created.
 */
package com.alvarex.basis;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.alvarex.basis.images.ImageManager;
import com.alvarex.basis.location.UserLocationStorage;
import com.alvarex.basis.notifications.PushNotificationsStorage;
import com.alvarex.basis.notifications.PushNotificationsUtilities;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.utils.UserStorage;
import com.alvarex.basis.webservices.OAuthUtils;
import com.alvarex.implementation.ImplementationUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class Utils {

	public final static boolean isValidEmail(CharSequence target) {
		if (TextUtils.isEmpty(target)) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	public final static boolean isValidPhoneNumber(final String target) {
		// A null target gives false; otherwise the whole string must match the platform phone
		// pattern.
		return target == null ? false:android.util.Patterns.PHONE.matcher(target).matches();  
	}

	public static boolean textContains(String text, String contains) {
		Locale defaultLocale = Locale.getDefault();
		// Case-insensitive search using the default locale; an empty or null text or search term
		// gives false.
		return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(contains) && text.toLowerCase(defaultLocale).contains(contains.toLowerCase(defaultLocale));
	}

	private static String convertToHex(byte[] data) { 
		StringBuilder buf = new StringBuilder();
		for (byte b : data) { 
			// Writes two lowercase hex digits per byte, high nibble first; the do-while runs
			// exactly twice because two_halfs++ < 1 is true only at 0. Example: byte 0xA3 gives
			// 'a' from the high nibble and '3' from the low one.
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do { 
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10))); 
				halfbyte = b & 0x0F;
			} while(two_halfs++ < 1);
		} 
		return buf.toString();
	} 

	public static String convert(byte[] records, int offset, int limit) {
		char[] hexArray = "0123456789ABCDEF".toCharArray();
		// Uppercase hex of limit bytes starting at offset, two chars per byte; offset plus limit
		// must not exceed the array length. Example: records {0x0F, 0x10}, offset 0, limit 2 gives
		// "0F10".
		char[] hexChars = new char[limit * 2];
		for ( int j = 0; j < limit; j++ ) {
			int v = records[j+offset] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	public static String SHA256(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  { 

		MessageDigest md = MessageDigest.getInstance("SHA-256"); 

		// The whole ISO-8859-1 encoding of text is hashed.
		// Characters outside that charset are encoded as '?'.
		md.update(text.getBytes("iso-8859-1")); 
		byte[] sha256Digest = md.digest(); 
		// The 32-byte digest becomes 64 lowercase hex characters.
		return convertToHex(sha256Digest);
	}

	public static boolean isValidResponse(final Context context, final ResponseEntity<?> result) {
		boolean ok = false;
		if (result != null && result.getStatusCode() != null) {
			// Only 401 is rejected, after logging the user out; any other status, including other
			// 4xx and 5xx codes, counts as valid, while a null response or status gives false.
			switch (result.getStatusCode().value()) {
			case 401:
				LogUtils.debug("Utils.isValidResponse", "SC_UNAUTHORIZED received");
				logout(context);
				break;
			default:
				ok = true;
				break;
			}
		}

		return ok;
	}

	public static <T> boolean isSuccessHttpResponse(final Context context, ResponseEntity<T> responseEntity) {
		// Adds a 2xx requirement on top of isValidResponse: a 404 is valid but not successful, and
		// a 401 still triggers logout.
		return (responseEntity != null && isValidResponse(context, responseEntity) 
				&& responseEntity.getStatusCode().series().equals(HttpStatus.Series.SUCCESSFUL));
	}

	/**
	 * Clears images, push registration, stored user, location and OAuth data, notifications and
	 * the database, then opens the login screen, from any context. The first exception skips all
	 * later steps and is only logged.
	 */
	public static void logout(final Context context) {
		try {
			ImageManager imageManager = App.getInstance().getImageManager();
			imageManager.deleteAllFileSystemImages();
			imageManager.clearCache();
			PushNotificationsUtilities.unregister();
			UserStorage.eraseStorage();
			PushNotificationsStorage.eraseStorage();
			UserLocationStorage.eraseStorage();
			OAuthUtils.eraseStorage();
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();

			App.getInstance().getDb().deleteDB();
			Intent loginIntent = new Intent(context, App.getInstance().getLoginClass());
			// NEW_TASK lets this start from a non-activity context such as a service; CLEAR_TOP
			// removes activities above an existing login activity in the task.
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(loginIntent);
		} catch (final Exception ex) {
			LogUtils.error("Utils", ex);
		}
	}

	public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {
		final float densityMultiplier = context.getResources().getDisplayMetrics().density;        

		// newHeight is in density-independent units, and the width keeps the aspect ratio.
		// Example: newHeight 100 at density 2.0 gives h 200, and a 400x800 photo gives w
		// 200*400/800 = 100.
		int h = (int) (newHeight*densityMultiplier);
		int w = (int) (h * photo.getWidth()/((double) photo.getHeight()));
		photo = Bitmap.createScaledBitmap(photo, w, h, true);        

		return photo;
	}

	public static boolean isRunningDebug() {
		return false;
	}

	public static void cancelAsyncTask(AsyncTask<?,?,?> asyncTask, boolean mayInterruptIfRunning){
		// Does nothing for a null or already cancelled task.
		if(asyncTask != null && !asyncTask.isCancelled()){
			asyncTask.cancel(mayInterruptIfRunning);
		}
	}

	public static String getBundleString(Bundle extras, String key) {
		String result = null;
		if (extras != null && !TextUtils.isEmpty(key)) {
			result = extras.getString(key);
		}

		// Never returns null: a missing bundle, an empty key or an absent value all give an empty
		// string.
		if (result == null) {
			result = "";
		}

		return result;
	}

	@SuppressLint("NewApi")
	public static boolean isRTLEnabled() {
		boolean result = false;

		// Requires both the implementation's RTL switch and API 17 or later, where
		// getLayoutDirection exists; a direction of 1 is right-to-left.
		if (ImplementationUtils.isRTLSupported() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Configuration config = App.getInstance().getResources().getConfiguration();
			result = 1 == config.getLayoutDirection();
		}

		return result;
	}

	public static boolean isApplicationActive(final Context context) {
		// Compares the package of the top activity in the most recent task with this app's
		// package.
		ComponentName componentInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity; 
		return componentInfo.getPackageName().equals(context.getPackageName());
	}

	public static void showDialog(final Context context, final String title, final String message, 
			final String positiveMessage, final String negativeMessage, 
			final DialogInterface.OnClickListener positiveClickListner, final DialogInterface.OnClickListener negativeClickListner) {

		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(title);
		adb.setMessage(message);
		adb.setPositiveButton(positiveMessage, positiveClickListner);
		adb.setNegativeButton(negativeMessage, negativeClickListner);
		adb.show();
	}

	public static void sleep(long waitFor, TimeUnit unit) {
		sleep(unit.toNanos(waitFor));
	}

	public static void sleep(long nanosecondsToSleep) {
		while (true) {
			try {
				// An interrupt is swallowed and restarts the full wait, so the call returns only
				// after one uninterrupted sleep of the whole duration.
				TimeUnit.NANOSECONDS.sleep(nanosecondsToSleep);
				break;
			} catch(InterruptedException ie) {
			}
		}
	}

}

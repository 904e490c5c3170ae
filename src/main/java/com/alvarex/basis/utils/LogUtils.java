package com.alvarex.basis.utils;

import android.text.TextUtils;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.alvarex.basis.Utils;

/**
 * Helper class for decoupling the kind of log that is done when the application is running a release
 * or a debug version.
 *
 */
public class LogUtils {
	public static void error(String tag, Exception ex) {
		if (ex != null && !TextUtils.isEmpty(ex.getMessage())) {
			if (Utils.isRunningDebug()) {                

                Log.e(tag, ex.getMessage());
			} else { //Running production
				BugSenseHandler.sendExceptionMessage(tag, null, ex);
			}
		}
	}
	
	public static void debug(String tag, String text) {
		if (Utils.isRunningDebug() && !TextUtils.isEmpty(text)) {
            Log.d(tag, text);
		}
	}
	
	public static void warning(String tag, String text) {
		if (Utils.isRunningDebug() && !TextUtils.isEmpty(text)) {
            Log.w(tag, text);
		}
	}
	
	public static String getThreadIdentification() {
		return String.format("%s[%s]", Thread.currentThread().getName(), Thread.currentThread().getId());
	}
}

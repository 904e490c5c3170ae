package com.alvarex.basis.utils;

import android.text.TextUtils;

import com.bugsense.trace.BugSenseHandler;

/**
 * API for collecting traces that would be sent to BugSense in case the application crash
 *
 */
public class LogRescuerUtil {
	private static final String logKey = "LogRescuerUtil";
	
	private static int counter = 0;
	
	public static void addLog(String tag, String msg) {
		if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
			//Log it in Android Log Cat
			LogUtils.debug(tag, msg);
			
			BugSenseHandler.addCrashExtraData(logKey + String.valueOf(counter), "[" + tag + "] " + msg);
			counter ++;
		}
	}
}

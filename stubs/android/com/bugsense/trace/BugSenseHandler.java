// Stand-in for BugSense crash reporting, which no registry serves. A reporting service is not rebuilt:
// the session, the extra data and the exceptions are kept here and written to the log.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BugSenseHandler {
    private static final String TAG = "BugSense";
    private static final Map<String, String> crashExtraData = new LinkedHashMap<String, String>();
    private static String apiKey;

    private BugSenseHandler() {
    }

    public static synchronized void initAndStartSession(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void addCrashExtraData(String key, String value) {
        crashExtraData.put(key, value);
    }

    public static synchronized void sendExceptionMessage(String key, String value, Exception ex) {
        Log.e(TAG, "[" + apiKey + "] " + key + (value == null ? "" : ": " + value), ex);
    }
}

/*
 * Fixed build settings read elsewhere: version, client type, server address, consumer key, push
 * sender id and two crash-reporting keys. IS_RUNNING_DEBUG picks which crash-reporting key
 * getBugSenseKey returns.
 */
package com.alvarex.implementation;

public class BuildConstants {
    public static final String BUILD_VERSION = "3.2.0";
    public static final String USER_APPLICATION = "ANDROID";
    public static final String SERVER_URL = "https://www.server.example";

    /**
     * The value keeps literal double quotes inside the string.
     */
    public static final String OAUTH_CONSUMER_KEY = "\"YOUR_OAUTH_CONSUMER_KEY\"";
    public static final boolean IS_RUNNING_DEBUG = false;

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String BUGSENSE_DEV_KEY = "YOUR_BUGSENSE_DEV_KEY";
    private static final String BUGSENSE_PROD_KEY = "YOUR_BUGSENSE_PROD_KEY";

    public static String getBugSenseKey() {
        // With IS_RUNNING_DEBUG false, this returns the production key.
        return IS_RUNNING_DEBUG ? BUGSENSE_DEV_KEY : BUGSENSE_PROD_KEY;
    }
}

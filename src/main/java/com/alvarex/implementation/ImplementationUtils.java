/*
 * Fixed answers to per-build customization queries. The three override getters and the terms file
 * getter return null. The terms, promo spot, custom title and right-to-left checks all report
 * false. Card filtering reports true, and the left home menu top margin is 50.
 */
package com.alvarex.implementation;

import android.app.Activity;
import android.content.Context;

public class ImplementationUtils {

    public static String overrideToLocation() {
        return null;
    }

    public static String overrideRegistrationCountry() {
        return null;
    }

    public static String overrideTemplateCountryFilter() {
        return null;
    }

    /**
     * Returns a boxed Boolean regardless of the activity and request code passed in.
     */
    public static Boolean isTermsAndConditionsEnable(Activity applicationContext, int requestCode) {
        return false;
    }

    public static String getTermsAndConditionsApplicationFile() {
        return null;
    }

    public static Boolean havePromoSpot(Context applicationContext) {
        return false;
    }

    public static boolean showCustomActionbarTitle(Activity activity, Object actionBar) {
        return false;
    }

    public static boolean isCardFilterEnable() {
        return true;
    }

    public static int getLeftHomeMenuMarginTop() {
        return 50;
    }

    public static boolean isRTLSupported() {
        return false;
    }
}

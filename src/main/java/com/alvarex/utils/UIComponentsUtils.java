package com.alvarex.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.alvarex.android.AlvaRexApplication;
import com.alvarex.android.R;
import com.alvarex.basis.utils.DateUtils;
import com.alvarex.basis.utils.LogUtils;
import com.alvarex.basis.webservices.enduser.resources.DateFormatType;
import com.td.fs.android.webservices.enduser.resources.scannshop.Address;

import java.math.BigDecimal;

/**
 * Static helpers for formatting values and styling views. Every resource lookup goes through the
 * AlvaRexApplication instance, so these must not run before that instance exists.
 */
public class UIComponentsUtils {

    private static final String TAG = "UIComponentsUtils";

    /**
     * Treats the argument as a dip amount and returns pixels for the screen density. The cast
     * truncates: 10 at density 1.5 gives 15, but 3 gives 4.5, which becomes 4.
     */
    public static int convert2Dip(int pxValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxValue,
                AlvaRexApplication.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * The pixel unit is applied without scaling, so this returns its argument unchanged.
     */
    public static int convert2Px(int pxValue) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX, pxValue, AlvaRexApplication
                        .getInstance().getResources().getDisplayMetrics());
    }

    /**
     * Returns whole pixels; getDimensionPixelSize rounds, and a non-zero size never drops below
     * one pixel.
     */
    public static int getDimenensionValue(int dimResource) {
        return AlvaRexApplication.getInstance().getResources().getDimensionPixelSize(dimResource);
    }

    // /////////////////////////////////////////////////////////////////////////
    // PROGRESS DIALOG UTILS
    // ////////////////////////////////////////////////////////////////////////
    public static ProgressDialog createProgressDialog(Activity activity, int message) {
        return createProgressDialog(null, activity, message);
    }

    /**
     * Any dialog passed in is replaced. A new one is shown at once and returned, so callers must
     * keep the return value.
     */
    public static ProgressDialog createProgressDialog(ProgressDialog dialog, Activity activity, int message) {
        dialog = ProgressDialog.show(activity, null, activity.getResources().getString(message));
        // The message view is looked up only after show(), because the dialog's views are not
        // created until then.
        TextView progressMessage = (TextView) dialog.findViewById(android.R.id.message);
        FontManager.setRobotoRegular(progressMessage);
        return dialog;
    }

    // /////////////////////////////////////////////////////////////////////////
    // TEXT VIEW UTILS
    // ////////////////////////////////////////////////////////////////////////
    /**
     * Set the text on the component, applying underline style to the spannable
     * text.
     *
     * @param textView
     * @param text
     */
    public static void setUnderlineText(View textView, String text) {
        // A null view or empty text leaves the view untouched, so its old text stays. Views that
        // are not TextViews are ignored.
        if (textView != null && !TextUtils.isEmpty(text)) {
            SpannableString spanString = new SpannableString(text);
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            if (textView instanceof TextView) {
                ((TextView) textView).setText(spanString);
            }
        }
    }

    /**
     * Same rules as setUnderlineText, with a strikethrough span instead.
     */
    public static void setStrikethroughText(View textView, String text) {
        if (textView != null && !TextUtils.isEmpty(text)) {
            SpannableString spanString = new SpannableString(text);
            spanString.setSpan(new StrikethroughSpan(), 0, spanString.length(), 0);
            if (textView instanceof TextView) {
                ((TextView) textView).setText(spanString);
            }
        }
    }

    /**
     * Format the card number on UI (every four digits there is a space).
     *
     * @param value
     * @param haveSpaces whether the spaces are inserted
     * @return the value unchanged when no spaces are wanted, otherwise the
     *         spaced value, or null if the value is empty
     */
    public static String formatCardNumberUI(String value, boolean haveSpaces) {
        String cardNumber = value;
        if (haveSpaces == true) {
            // With spaces requested, null or empty input yields null. Without spaces, the input is
            // returned as is, even when null or empty.
            cardNumber = null;
            if (!TextUtils.isEmpty(value)) {
                int index = 0;
                int length = value.length();
                StringBuffer buffer = new StringBuffer();
                while (index < length) {
                    // Check if it is a full four digits or less
                    if (length > index + 4) {
                        // The strict comparison sends an exact final group of four to the else
                        // branch, so there is no trailing space: "12345678" gives "1234 5678" and
                        // "1234567890" gives "1234 5678 90".
                        buffer.append(value.subSequence(index, index + 4));
                        buffer.append(" ");
                    } else {
                        buffer.append(value.subSequence(index, length));
                    }
                    index += 4;
                }
                cardNumber = buffer.toString();
            }
        }
        return cardNumber;
    }

    /**
     * Set the value of the text view with or hide the text view if the value is
     * not valid.
     *
     * @param textView
     * @param value
     */
    public static void setTextOrHideView(TextView textView, String value) {
        setTextOrHideView(textView, value, TextUtils.isEmpty(value));
    }

    /**
     * The text is always set, even when the view is hidden. A false condition never makes the view
     * visible again, so a view already GONE stays GONE. textView must not be null.
     */
    public static void setTextOrHideView(TextView textView, String value, boolean hideCondition) {
        textView.setText(value);
        if (hideCondition) {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Build the value to be shown into the component. If the value is null or
     * empty a "-" will be shown.
     *
     * @param value
     * @return
     */
    public static String getValueText(String value) {
        return TextUtils.isEmpty(value) ? "-" : value;
    }

    /**
     * Method that formats a date.
     *
     * @param expirationDate - the expiration date in the input pattern
     * @return The formated date, or null if the date is empty
     */
    public static String getExpirationDate(String expirationDate, String inputPattern, String outputPattern) {
        String result = null;
        // Empty input yields null. If formatting yields an empty result, that result is returned
        // without the label.
        if (!TextUtils.isEmpty(expirationDate)) {
            result = DateUtils.formatUTCDate(expirationDate, inputPattern, outputPattern);
            if (!TextUtils.isEmpty(result)) {
                // The string resource must contain a placeholder for the formatted date.
                result = String.format(AlvaRexApplication.getInstance().getResources().getString(
                        R.string.com_alvarex_valid_till_with_value), result);
            }
        }
        return result;
    }

    /**
     * Return the user full name.
     */
    public static String getUserName(String firstName, String lastName) {
        // No trimming or null handling: a null part appears as the text "null".
        return firstName + " " + lastName;
    }

    /**
     * Get the UI format for expiration date depending on the date format type
     *
     * @param dateFormatType
     *            The date format type
     * @return the expiration date UI format
     */
    public static String getExpirationDateUIFormat(DateFormatType dateFormatType) {
        String result = "yyyy-MM-dd";
        // Any type other than SHORT, including null, gets the full day pattern.
        if (dateFormatType != null && DateFormatType.SHORT.equals(dateFormatType)) {
            result = "yyyy-MM";
        }

        return result;
    }

    /**
     * Build UI date
     *
     * @param dateFormatType
     *            The date format type
     * @param year
     *            The year
     * @param month
     *            The month
     * @param day
     *            the day
     * @return The ui date
     */
    public static String buildDateUIString(DateFormatType dateFormatType, int year, int month, int day) {
        // Parts are not zero-padded: month 3 and day 7 give "...-3-7", unlike the "yyyy-MM-dd"
        // pattern. Month is used as given. A null type also appends the day.
        String dateUI = String.valueOf(year) + "-" + month;
        if (!DateFormatType.SHORT.equals(dateFormatType)) {
            dateUI += "-" + day;
        }
        return dateUI;
    }

    public static String getNegativePriceInformation(String value, String currency) {
        // The resource must contain a placeholder for the value and currency text.
        return String.format(AlvaRexApplication.getInstance().getString(R.string.com_alvarex_negative_amount),
                getPriceInformation(value, currency));
    }

    public static String getPositivePriceInformation(String value, String currency) {
        return String.format(AlvaRexApplication.getInstance().getString(R.string.com_alvarex_positive_amount),
                getPriceInformation(value, currency));
    }

    public static String getPriceInformation(String value, String currency) {
        // Plain concatenation with no number formatting. Null parts appear as "null".
        return value + " " + currency;
    }

    public static String getPriceInformation(String value, int quantity, String currency) {
        String result = null;
        try {
            // A comma decimal separator is accepted: "3,50" parses as 3.50. Any failure, including
            // a null or unparseable value, is logged and null is returned.
            BigDecimal priceValue = new BigDecimal(value.replace(",", "."));
            priceValue = priceValue.multiply(new BigDecimal(quantity));
            // Rounded to two decimals with the default locale: "3,50" times 3 gives "10.50", or
            // "10,50" in a locale using commas.
            result = getPriceInformation(String.format("%.2f", priceValue.doubleValue()), currency);
        } catch (Exception ex) {
            LogUtils.error(TAG, ex);
        }
        return result;
    }

    /**
     * Set the value to the component.
     *
     * @param component
     * @param value
     */
    public static void setValue(TextView component, int value) {
        if (component != null) {
            // %d formats with the default locale's digits.
            component.setText(String.format("%d", value));
        }
    }

    /**
     * Build the address information.
     *
     * @param address
     * @return the information
     */
    public static String getAddressInformation(Address address) {
        // address must not be null. Parts are joined with single spaces. If the street is empty,
        // the result starts with a space, and if all parts are empty the result is "".
        String result = "";
        if (!TextUtils.isEmpty(address.getAddress())) {
            result = address.getAddress();
        }
        if (!TextUtils.isEmpty(address.getCity())) {
            result += " " + address.getCity();
        }
        if (!TextUtils.isEmpty(address.getPostalCode())) {
            result += " " + address.getPostalCode();
        }
        if (!TextUtils.isEmpty(address.getCountry())) {
            result += " " + address.getCountry();
        }

        return result;
    }

    // /////////////////////////////////////////////////////////////////////////
    // MENU ITEMS
    // ////////////////////////////////////////////////////////////////////////
    public static void setMenuGroupVisible(Menu menu, int group, boolean visible) {
        if (menu != null) {
            menu.setGroupVisible(group, visible);
        }
    }

    public static void setMenuItemIcon(MenuItem item, int icon, boolean hasIcon) {
        if (item != null) {
            // Passing false clears the icon whatever id is given.
            if (hasIcon) {
                item.setIcon(icon);
            } else {
                item.setIcon(null);
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // IMAGEVIEW UTILS
    // ////////////////////////////////////////////////////////////////////////
    @SuppressLint("NewApi")
    public static void setAlpha(ImageView imageView, float alpha) {
        if (imageView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From Honeycomb on, alpha is a float from 0 to 1.
                imageView.setAlpha(alpha);
            } else {
                // Older API levels only take an integer alpha from 0 to 255
                imageView.setAlpha(Math.round(255 * alpha));
            }
        }
    }

}

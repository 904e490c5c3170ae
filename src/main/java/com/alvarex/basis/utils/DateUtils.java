/*
 * Converts date strings between patterns, time zones and locales, parses and formats Date values,
 * and checks whether a date has already passed. Each call builds its own SimpleDateFormat, so no
 * formatter is shared between threads. The string conversions all go through convertDate, which
 * parses with one zone and locale and formats with another. Failures are logged through
 * LogUtils.error and replaced by a default: an empty string for formatUTCDate and
 * getFromLocalDate, null for parse, format and transformUTCDateSafe, and false for the expiry
 * checks.
 */
package com.alvarex.basis.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {    
    private static final String TAG = "DateUtils";

    public final static String PATTERN_ISO_8601_DATE_FORMAT = "yyyy-MM-dd";
    public final static String PATTERN_ISO_8601_DATE_TIME_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public final static String UI_DATE_PATTERN = "yyyy-MM";
    public final static String UI_DATE_WITH_DAY_PATTERN = "yyyy-MM-dd";
    public final static String UI_DATE_WITH_DAY_AND_HOUR_PATTERN = "yyyy-MM-dd HH:mm";

    public static String formatUTCDate(String UTCDate, String fromFormat, String outputFormat) {
    	String result = "";
    	
		if (!TextUtils.isEmpty(UTCDate) && !TextUtils.isEmpty(fromFormat) && !TextUtils.isEmpty(outputFormat)) {
			try {
				// The input is always read as UTC. The output uses the device zone only when the
				// input is the full ISO UTC timestamp or the output shows hours and minutes, so
				// 23:30Z shown on a UTC+2 device becomes 01:30 of the next day. Other pairs stay
				// in UTC, so a date-only value keeps its calendar day.
				if (TextUtils.equals(PATTERN_ISO_8601_DATE_TIME_UTC_FORMAT, fromFormat) 
						|| TextUtils.equals(UI_DATE_WITH_DAY_AND_HOUR_PATTERN, outputFormat)) {
					result = convertDate(UTCDate, fromFormat, getUTCTimeZone(), getUTCLocale(), outputFormat, Calendar.getInstance().getTimeZone(), Locale.getDefault());
				} else { //fallback to UTC Time Zone by default
					result = convertDate(UTCDate, fromFormat, getUTCTimeZone(), getUTCLocale(), outputFormat, getUTCTimeZone(), Locale.getDefault());
				}
			} catch (Exception ex) {
				LogUtils.error(TAG, ex);
			}
		}
		
		return result;
    }
    
    public static String getFromLocalDate(String localDate, String fromFormat, String toFormat) {
    	String result = "";
    	
		if (!TextUtils.isEmpty(localDate) && !TextUtils.isEmpty(fromFormat) && !TextUtils.isEmpty(toFormat)) {
			try {
				// Mirror of formatUTCDate. The input is read in the device zone only for the
				// hour-and-minute UI pattern or when the target is the ISO UTC timestamp, so 10:00
				// entered at UTC+2 becomes 08:00Z. Otherwise the text is read as UTC and nothing
				// shifts.
				if (TextUtils.equals(UI_DATE_WITH_DAY_AND_HOUR_PATTERN, fromFormat) 
						|| TextUtils.equals(PATTERN_ISO_8601_DATE_TIME_UTC_FORMAT, toFormat)) {
					result = convertDate(localDate, fromFormat, Calendar.getInstance().getTimeZone(), Locale.getDefault(), toFormat, getUTCTimeZone(), getUTCLocale());
				} else { //fallback to UTC Time Zone by default
					result = convertDate(localDate, fromFormat, getUTCTimeZone(), Locale.getDefault(), toFormat, getUTCTimeZone(), getUTCLocale());
				}
			} catch (Exception ex) {
				LogUtils.error(TAG, ex);
			}
		}
		
		return result;    	
    }

    /**
     * Returns null for empty text, an empty pattern, a null zone or unparseable input; parsing
     * uses the default locale.
     */
    public static Date parse(String date, String format, TimeZone timeZone) {
    	Date result = null;
    	
        if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(format) && timeZone != null) {
			try {
				SimpleDateFormat simpleDateFormat = getDateFormatter(format, Locale.getDefault());
	            simpleDateFormat.setTimeZone(timeZone);	            
	            
	            result = simpleDateFormat.parse(date);
			} catch (Exception ex) {
				LogUtils.error(TAG, ex);
			}
		}
        
        return result;
    }
    
    public static String format(Date date, String format, TimeZone timeZone) {
    	String result = null;
    	
    	if (date != null && !TextUtils.isEmpty(format) && timeZone != null) {
			try {
				SimpleDateFormat simpleDateFormat = getDateFormatter(format, Locale.getDefault());
	            simpleDateFormat.setTimeZone(timeZone);	
	            
	            result = simpleDateFormat.format(date);
			} catch (Exception ex) {
				LogUtils.error(TAG, ex);
			}
		}
        
        return result;
    }
    
    /**
     * Reads and writes in UTC with the UK locale, so only the pattern changes; only ParseException
     * is turned into null here.
     */
    public static String transformUTCDateSafe(String date, String fromFormat, String toFormat) {
    	String result = null;
    	
    	try {
    		result = convertDate(date, fromFormat, getUTCTimeZone(), getUTCLocale(), toFormat, getUTCTimeZone(), getUTCLocale());
    	} catch (ParseException ex) {
    		LogUtils.error(TAG, ex);
    	}
    	    	
    	return result;
    }
    
    /**
     * Parses with the source formatter, then formats the same instant with the target one;
     * ParseException is left to the caller.
     */
    private static String convertDate(String date, String fromFormat, TimeZone fromTimeZone, Locale fromLocale, String toFormat, TimeZone toTimeZone, Locale toLocale) throws ParseException {
        SimpleDateFormat fromDateFormat = getDateFormatter(fromFormat, fromLocale);
        fromDateFormat.setTimeZone(fromTimeZone);

        SimpleDateFormat toDateFormat = getDateFormatter(toFormat, toLocale);
        toDateFormat.setTimeZone(toTimeZone);

        return toDateFormat.format(fromDateFormat.parse(date));
    }
    
    private static SimpleDateFormat getDateFormatter(String format, Locale locale) {
    	return new SimpleDateFormat(format, locale);
    }
    
    public static boolean isExpiredLocalTime(String date, String format) {
    	boolean result = false;
    	
    	try {
    		result = isExpired(date, format, Calendar.getInstance().getTimeZone());
    	} catch (Exception ex) {
			LogUtils.error(TAG, ex);			
		}
    	    	
    	return result;
    }
    
    public static boolean isExpiredUTC(String date) {
    	boolean result = false;
    	
    	try {
    		result = isExpired(date, PATTERN_ISO_8601_DATE_TIME_UTC_FORMAT, getUTCTimeZone());
    	} catch (Exception ex) {
			LogUtils.error(TAG, ex);			
		}
    	    	
    	return result;    	
    }
    
    /**
     * True only when the parsed instant is strictly earlier than the current time, so a date equal
     * to now is not expired. The zone decides how text without an offset is read: the device zone
     * for isExpiredLocalTime, UTC for isExpiredUTC.
     */
    private static boolean isExpired(String date, String format, TimeZone timeZone) throws ParseException {    	
    	SimpleDateFormat simpleDateFormat = getDateFormatter(format, Locale.getDefault());
    	simpleDateFormat.setTimeZone(timeZone);	 
    	
    	Date testDate = simpleDateFormat.parse(date);
        GregorianCalendar today = new GregorianCalendar();
        GregorianCalendar expiration = new GregorianCalendar();
        expiration.setTime(testDate);

        return expiration.before(today);
    }
    
    /**
     * A fixed locale keeps UTC strings independent of the device locale.
     */
    public static Locale getUTCLocale() {
    	return Locale.UK;
    }
    
    public static TimeZone getUTCTimeZone() {
    	return TimeZone.getTimeZone("UTC");
    }
}

/*
 * Every public setter goes through setFont, which takes the Typeface from getTypeface and applies
 * it with a style. getTypeface builds each face from the assets the first time it is asked for,
 * then caches it in a static map that all callers share for the life of the process.
 */
package com.alvarex.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the Roboto faces, read once from the assets, on text views (and buttons, edit texts and
 * check boxes, which are text views). The forms without a style keep the style the view has.
 */
public class FontManager {

	private static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";
	private static final String ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";
	private static final String ROBOTO_THIN = "fonts/Roboto-Thin.ttf";
	private static final String ROBOTO_MEDIUM = "fonts/Roboto-Medium.ttf";

	/**
	 * Keyed by asset path and never cleared, so at most the four faces above are held.
	 */
	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public static void setRobotoRegular(TextView textView) {
		setFont(textView, ROBOTO_REGULAR, getStyle(textView));
	}

	public static void setRobotoRegular(TextView textView, int style) {
		setFont(textView, ROBOTO_REGULAR, style);
	}

	public static void setRobotoLight(TextView textView) {
		setFont(textView, ROBOTO_LIGHT, getStyle(textView));
	}

	public static void setRobotoLight(TextView textView, int style) {
		setFont(textView, ROBOTO_LIGHT, style);
	}

	public static void setRobotoThin(TextView textView) {
		setFont(textView, ROBOTO_THIN, getStyle(textView));
	}

	public static void setRobotoThin(TextView textView, int style) {
		setFont(textView, ROBOTO_THIN, style);
	}

	public static void setRobotoMedium(TextView textView) {
		setFont(textView, ROBOTO_MEDIUM, getStyle(textView));
	}

	private static int getStyle(TextView textView) {
		Typeface typeface = textView.getTypeface();
		// A view with no typeface yet counts as NORMAL, so getStyle never dereferences null.
		return typeface == null ? Typeface.NORMAL : typeface.getStyle();
	}

	private static void setFont(TextView textView, String fontFile, int style) {
		textView.setTypeface(getTypeface(textView.getContext(), fontFile), style);
	}

	/**
	 * Synchronized so two threads asking for the same file at once do not both create it; the
	 * HashMap is not thread-safe itself.
	 */
	private static synchronized Typeface getTypeface(Context context, String fontFile) {
		Typeface typeface = typefaces.get(fontFile);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(), fontFile);
			typefaces.put(fontFile, typeface);
		}
		return typeface;
	}
}

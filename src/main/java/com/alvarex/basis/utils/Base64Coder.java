package com.alvarex.basis.utils;

import android.util.Base64;

/**
 * Base64 for EncryptionUtils, handed on to the platform's android.util.Base64.
 */
public class Base64Coder {

	/**
	 * Without line breaks.
	 */
	public static char[] encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
	}

	/**
	 * Throws IllegalArgumentException for text that is not Base64.
	 */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}

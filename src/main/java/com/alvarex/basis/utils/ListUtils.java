/*
 * Converts between comma-separated text and Integer lists, with a null-safe emptiness check for
 * any collection.
 */
package com.alvarex.basis.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListUtils {

    public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}
	
	/**
	 * Empty segments are skipped, so "1,,2" gives [1, 2]. Null or empty text gives null rather
	 * than an empty list, and a non-numeric item throws NumberFormatException.
	 */
	public static List<Integer> build(String list) {
		List<Integer> result = null;
		
		if (!TextUtils.isEmpty(list)) {
			String[] splitItems = list.split(",");
			if (splitItems != null) {
				int size = splitItems.length;
				result = new ArrayList<Integer>(size);
				
				for (int i = 0; i < size; i ++) {
					String item = splitItems[i];
					if (!TextUtils.isEmpty(item)) {
						result.add(Integer.valueOf(item));
					}
				}
			}
		}
		
		return result;		
	}
	
	/**
	 * Inverse of build(String): [1, 2] gives "1,2", and a null or empty list gives an empty
	 * string.
	 */
	public static String build(List<Integer> list) {
        String result = "";
		if (!isEmpty(list)){
            StringBuffer stringBuffer = new StringBuffer();

            int len = list.size();
            for (int i = 0; i < len; i++) {
                if (i > 0)
                    stringBuffer.append(",");

                stringBuffer.append(String.valueOf(list.get(i).intValue()));
            }

            result = stringBuffer.toString();
		}

		return result;
	}
}

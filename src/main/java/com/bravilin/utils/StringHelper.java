/*
 * Both methods read a non-empty string's default-charset bytes back as UTF-8; null or empty input
 * returns null.
 */
package com.bravilin.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class StringHelper {

	public static String convertFromUTF8(String s) {
		String out = null;
		if(!TextUtils.isEmpty(s)) {
			try {
				// When the platform default charset is UTF-8, the result equals the input.
				out = new String(s.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				
			}
		}
		return out;
	}

	public static String convertToUTF8(String s) {
		String out = null;
		if(!TextUtils.isEmpty(s)) {
			try {
				out = new String(s.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				
			}
		}
		return out;
	}
}

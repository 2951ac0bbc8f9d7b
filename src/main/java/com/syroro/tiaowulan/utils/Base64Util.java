/*
 * Returns the Base64 of a string's UTF-8 bytes on a single line, since NO_WRAP leaves out line
 * breaks.
 */
package com.syroro.tiaowulan.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {

	public static String encryptBASE64(String str) {
		return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}

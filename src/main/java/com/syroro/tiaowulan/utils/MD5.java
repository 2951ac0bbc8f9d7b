/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters, two per digest byte.
 */
package com.syroro.tiaowulan.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	// 密码的MD5(32位小写)
	public static String createPassword(String str) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				// Masking to 0..255 makes a byte such as -1 print as "ff".
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

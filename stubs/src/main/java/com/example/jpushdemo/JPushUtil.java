// Stand-in for the JPush demo's JPushUtil helper.
package com.example.jpushdemo;

public class JPushUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}

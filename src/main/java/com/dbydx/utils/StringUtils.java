package com.dbydx.utils;

import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern EMAIL = Pattern
			.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	public static boolean isNullOrEmpty(String pString) {
		return pString == null || pString.trim().length() == 0;
	}

	public static boolean isValidEmail(String pEmail) {
		return pEmail != null && EMAIL.matcher(pEmail).matches();
	}
}

package com.bridetra.platform.single.util;

public class DKStringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Unlike isEmpty, a string made only of whitespace counts as having no content.
	 */
	public static boolean haveContent(String s) {
		return s != null && s.trim().length() > 0;
	}
}

package com.melletra.utils;

/**
 * Logging is disabled; all methods are no-ops.
 */
public class LogUtil {

	/**
	 * Callers still evaluate their arguments, even though nothing is written.
	 */
	public static void i(String tag, String msg) {
	}

	public static void e(String tag, String msg) {
	}

	public static void d(String tag, String msg) {
	}
}

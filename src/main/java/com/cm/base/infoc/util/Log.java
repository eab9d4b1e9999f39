/*
 * Writes info and warning messages to Android's log under the tag "infoc".
 */
package com.cm.base.infoc.util;

public final class Log {
	public static void info(String msg) {
		android.util.Log.i("infoc", msg);
	}

	public static void warn(String msg) {
		android.util.Log.w("infoc", msg);
	}
}

/*
 * Formats millisecond timestamps in the device's default time zone, using a new formatter per
 * call; getTime1 gives 14 digits and getTime2 a dashed date with colons.
 */
package com.obvivex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/** yyyyMMddHHmmss，用在 URL 里 */
	public static String getTime1(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getTime2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}

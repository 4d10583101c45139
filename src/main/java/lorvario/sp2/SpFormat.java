/*
 * Formats dates for display and compares float times with a fixed tolerance.
 */
package lorvario.sp2;

import java.text.SimpleDateFormat;
import java.util.Date;

import lorvario.util.lang.LangHelper;

public class SpFormat {

	public static final float TIME_EPSILON = 0.01f;

	/**
	 * SimpleDateFormat is not thread-safe, so each use of this shared instance synchronizes on it.
	 */
	final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm");

	public static String formatDate(Date date) {
		if (date == null) {
			return null;
		}
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.format(date);
		}
	}

	public static String formatDate(long time) {
		// Zero is treated as no time, like a null Date, and yields null.
		if (time == 0) {
			return null;
		}
		return formatDate(new Date(time));
	}

	public static boolean timeEquals(float time1, float time2) {
		return LangHelper.floatEquals(time1, time2, TIME_EPSILON);
	}

}

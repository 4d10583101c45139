/*
 * Static time helpers: conversions between days, hours, minutes, seconds and milliseconds, a clock
 * read from SystemTime, and building a millisecond timestamp from day, month and year parts in a
 * given calendar.
 */
package lorvario.common.api.time;

import java.util.Calendar;
import java.util.TimeZone;

import lorvario.common.api.time.model.SystemTime;

public class TimeHelper
{

	public static final int SEC_IN_MIN = 60;
	public static final int SEC_IN_DAY = 24 * 60 * 60;
	/**
	 * SEC_IN_DAY * 1000 is computed in int before widening to long; 86,400,000 fits within the int
	 * range.
	 */
	public static final long MS_IN_DAY = SEC_IN_DAY * 1000;
	public static final long MS_IN_HOUR = 60 * 60 * 1000;
	public static final long MS_IN_MINUTE = 60 * 1000;
	public static final long MS_IN_SECOND = 1000;
	public static final float MS_TO_SECOND = 1f / MS_IN_SECOND;

	public static long systime()
	{
		return SystemTime.systime();
	}

	/**
	 * True only when strictly more than def has passed since time; exactly def gives false.
	 */
	public static boolean isTimeElapsedGreater(long time, long def)
	{
		return (systime() - time) > def;
	}

	public static float dayToSec(float day)
	{
		return day * SEC_IN_DAY;
	}

	public static long hourToMs(float hour)
	{
		// The cast truncates toward zero, e.g. 1.5 hours gives 5,400,000 ms.
		return (long) (MS_IN_HOUR * hour);
	}

	public static long minToMs(float min)
	{
		return (long) (MS_IN_MINUTE * min);
	}

	public static float minToSec(float min)
	{
		return min * SEC_IN_MIN;
	}

	public static float msToSec(long ms)
	{
		return ms * MS_TO_SECOND;
	}

	public static long secToMs(float sec)
	{
		return (long) (MS_IN_SECOND * sec);
	}

	public static Calendar getCalendar(String timeZone)
	{
		return Calendar.getInstance(TimeZone.getTimeZone(timeZone));
	}

	/**
	 * dateParts is day, month (1-based, turned into Calendar's 0-based month), year, then optional
	 * hour, minute, second and millisecond. Missing trailing parts become 0, so {5, 3, y} gives
	 * midnight on 5 March of year y in the calendar's zone. Fewer than three parts throws. The
	 * calendar is changed in place.
	 */
	public static long getTime(final int[] dateParts, final Calendar calendar)
	{
		final int len = dateParts.length;
		calendar.set(Calendar.DAY_OF_MONTH, dateParts[0]);
		calendar.set(Calendar.MONTH, dateParts[1] - 1);
		calendar.set(Calendar.YEAR, dateParts[2]);

		calendar.set(Calendar.HOUR_OF_DAY, len > 3 ? dateParts[3] : 0);
		calendar.set(Calendar.MINUTE, len > 4 ? dateParts[4] : 0);
		calendar.set(Calendar.SECOND, len > 5 ? dateParts[5] : 0);
		calendar.set(Calendar.MILLISECOND, len > 6 ? dateParts[6] : 0);
		return calendar.getTimeInMillis();
	}
}

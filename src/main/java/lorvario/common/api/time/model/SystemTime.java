/*
 * Provides the program clock in epoch milliseconds. A set systime value is returned as is.
 * Otherwise the wall clock is shifted by timeDelta, and once setTimeScale has run, it is also
 * scaled around the moment of that call.
 */
package lorvario.common.api.time.model;

public class SystemTime {
	public static final long VOID_TIME = -1l;
	public static long systime = VOID_TIME;
	public static long getTimeDelta() {
		return timeDelta;
	}

	public static void setTimeDelta(long timeDelta) {
		SystemTime.timeDelta = timeDelta;
	}

	public static float getTimeScale() {
		return timeScale;
	}

	public static void setTimeScale(float timeScale) {
		SystemTime.timeScale = timeScale;
		// Anchors scaling at the current shifted time.
		timeScaleTime = System.currentTimeMillis() + timeDelta;
	}

	static long timeDelta;
	static float timeScale = 1f;
	static long timeScaleTime = VOID_TIME;

	public static long systime() {
		long v = SystemTime.systime;

		if (v != VOID_TIME) {
			return v;
		} else {
			return calcSystime();
		}
	}

	public static long calcSystime() {
		long time = System.currentTimeMillis() + timeDelta;

		long x = SystemTime.timeScaleTime;

		// Example: scale 2 anchored at x = 1000 gives 2000 when the shifted time is 1500.
		return x == VOID_TIME ? time : ((long) ((time - x) * timeScale) + x);
	}
}

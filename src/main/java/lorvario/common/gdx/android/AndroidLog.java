/*
 * Sends lines from the shared Log base class to Android logcat under the tag field, splitting long
 * messages and mapping each priority to a logcat level.
 */
package lorvario.common.gdx.android;

import lorvario.util.log.Log;
import lorvario.util.log.LogPriority;

public class AndroidLog extends Log {

	public String tag;
	
	static final int MESSAGE_MAX_LEN = 4000;
	
	@Override
	protected void writeLine(LogPriority priority, String message) {
		// long messages are written in chunks of MESSAGE_MAX_LEN chars
		if (message.length() > MESSAGE_MAX_LEN) {
			int idx = 0;
			int len = message.length();
			// A 9000-char message is written as parts 0–4000, 4000–8000 and 8000–9000; each part
			// is short enough to skip this branch when it recurses.
			while (idx < len) {
				int next = idx + MESSAGE_MAX_LEN;
				String part = message.substring(idx, Math.min(len, next));
				writeLine(priority, part);
				idx = next;
			}
			return;
		}
		switch(priority) {
			case FATAL:
			case ERROR:
				android.util.Log.e(tag, message);				
				break;
			case INFO:
				android.util.Log.i(tag, message);				
				break;
			case WARN:
				android.util.Log.w(tag, message);				
				break;
			case DEBUG:
				android.util.Log.d(tag, message);				
				break;
			// Any other priority is not written at all.
			default:
				break;
		}
	}
	
}

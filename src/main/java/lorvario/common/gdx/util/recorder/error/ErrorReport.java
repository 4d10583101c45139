/*
 * Adds raw data with its used length, a group id, a stack trace and preferences to environment
 * info; transient keeps preferences out of Java serialization.
 */
package lorvario.common.gdx.util.recorder.error;

import lorvario.common.gdx.GameEnvironmentInfo;
import lorvario.util.io.datastore.TransientDataStore;

public class ErrorReport extends GameEnvironmentInfo {

	public byte[] data;

	public int dataLen;

	public long groupId;

	public transient TransientDataStore preferences;

	public String stackTrace;

}

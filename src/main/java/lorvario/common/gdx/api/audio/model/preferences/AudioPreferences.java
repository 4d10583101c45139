/*
 * Holds the user's audio settings as mutable holders: separate mute flags and volumes for sounds
 * and for music, starting unmuted at volume 1.
 */
package lorvario.common.gdx.api.audio.model.preferences;

import lorvario.util.lang.AbstractPrefs;
import lorvario.util.lang.value.MBooleanHolder;
import lorvario.util.lang.value.MFloatHolder;

public class AudioPreferences extends AbstractPrefs {

	
	public final MBooleanHolder soundMute = new MBooleanHolder(false);
	public final MFloatHolder soundVol = new MFloatHolder(1);

	public final MBooleanHolder musicMute = new MBooleanHolder(false);
	public final MFloatHolder musicVol = new MFloatHolder(1);

}

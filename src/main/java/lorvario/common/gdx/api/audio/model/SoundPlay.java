/*
 * Holds one sound playback: its id, volume, loop flag and info. reset() restores every field to
 * its default so the object can be reused.
 */
package lorvario.common.gdx.api.audio.model;

import com.badlogic.gdx.audio.Sound;

import lorvario.util.lang.AbstractEntity;

public class SoundPlay extends AbstractEntity {

	public Sound sound;

	public long id;

	public float volume = 1;

	public boolean loop;

	public SoundInfo info;

	@Override
	public void reset() {
		sound = null;
		id = 0;
		volume = 1;
		loop = false;
		info = null;
	}
}

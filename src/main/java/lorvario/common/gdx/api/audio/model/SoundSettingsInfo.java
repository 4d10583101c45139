/*
 * Holds audio configuration: path prefixes and extensions for sound and music files, ids of
 * interface sounds, fade durations and limits on repeated plays.
 */
package lorvario.common.gdx.api.audio.model;

import lorvario.util.lang.AbstractEntity;

public class SoundSettingsInfo extends AbstractEntity {

	public static String DEFAULT_EXTENSION = ".ogg";

	public String soundFilePrefix = "sounds/";

	/**
	 * Copied from DEFAULT_EXTENSION when the object is built, so later changes to that static
	 * field only affect instances created afterwards.
	 */
	public String soundFileExtension = DEFAULT_EXTENSION;

	public String musicFilePrefix = "music/";

	public String musicFileExtension = DEFAULT_EXTENSION;

	public String defaultMusicId;

	public String buttonClickSoundId;
	public String lockedComponentClickSoundId;
	public String popupShowSoundId;
	public String popupHideSoundId;

	public float musicFadeOutDuration = 1;
	public float musicFadeInDuration = 1;

	public int maxSameSoundsPlay = 20;

	public float soundLengthDurationDivider = 10240;

	public float soundDefaultDuration = 0.5f;
}

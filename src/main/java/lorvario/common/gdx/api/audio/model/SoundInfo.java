/*
 * Pairs a loaded sound with its duration and a cyclic buffer that keeps the ten most recent play
 * end times.
 */
package lorvario.common.gdx.api.audio.model;

import com.badlogic.gdx.audio.Sound;

import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.CyclicFloatBuffer;

public class SoundInfo extends AbstractIdEntity {
	public transient Sound sound;

	public float duration;

	public final transient CyclicFloatBuffer playEndTimes = new CyclicFloatBuffer(10);

}

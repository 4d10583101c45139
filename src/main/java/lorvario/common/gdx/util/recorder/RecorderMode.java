/*
 * The two modes recorders switch on: replaying stored data or recording it.
 */
package lorvario.common.gdx.util.recorder;

public enum RecorderMode {

	playback,

	record;

}

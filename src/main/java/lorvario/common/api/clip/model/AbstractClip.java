/*
 * Base clip type: a string id plus a total playback duration.
 */
package lorvario.common.api.clip.model;

import lorvario.util.lang.IdAware;

public abstract class AbstractClip extends IdAware.Impl<String> {

    public float duration;

}

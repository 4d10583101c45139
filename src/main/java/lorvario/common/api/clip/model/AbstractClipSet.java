/*
 * Holds a set of clips keyed by id, looked up by string or by enum constant name. getClip throws
 * when an id is missing, while findClip returns null; init and destroy do nothing.
 */
package lorvario.common.api.clip.model;

import com.badlogic.gdx.utils.ObjectMap;

import lorvario.util.lang.IdAware;
import lorvario.util.lang.Initializing;

public abstract class AbstractClipSet<C extends AbstractClip> extends IdAware.Impl<String> implements Initializing {

    public final ObjectMap<String, C> clips = new ObjectMap<>(8);

    public C getClip(String id) {
        C clip = findClip(id);
        if (clip == null) {
            throw new NullPointerException("Failed to locate clip '" + id + "'; existed " + clips.keys().toArray());
        }
        return clip;
    }

    public C findClip(String id) {
        return clips.get(id);
    }

    public ObjectMap.Values<C> getClips() {
        return clips.values();
    }

    /**
     * Looks up by constant name, e.g. RUN looks up "RUN"; a null enum throws NullPointerException
     * on name().
     */
    public C getClip(Enum<?> id) {
        return getClip(id.name());
    }

    public C findClip(Enum<?> id) {
        return findClip(id.name());
    }

    @Override
    public void init() {
    }

    @Override
    public void destroy() {
    }
}

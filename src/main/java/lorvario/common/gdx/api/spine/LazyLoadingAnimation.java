/*
 * Defers reading an animation's timelines until they are first requested. It starts with an empty
 * timeline array, and the first getTimelines call has the attached reader fill that same array in
 * place. Calling unload empties it again so a later call reloads it, and loadCount counts these
 * loads.
 */
package lorvario.common.gdx.api.spine;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;

public class LazyLoadingAnimation extends Animation {

  /**
   * Must be set before the first getTimelines call, since that call uses it directly.
   */
  public transient SplitSkeletonBinaryReader loader;

  public transient boolean loaded = false;

  public int loadCount;

  public LazyLoadingAnimation(String name, float duration) {
    super(name, new Array<Timeline>(0), duration);
  }

  @Override
  public synchronized Array<Timeline> getTimelines() {
    Array<Timeline> v = super.getTimelines();
    if (!loaded) {
      loader.loadAnimation(this, v);
      loaded = true;
      loadCount++;
    }
    return v;
  }

  public synchronized void load() {
    getTimelines();
  }

  public synchronized void unload() {
    if (loaded) {
      Array<Timeline> v = super.getTimelines();
      v.clear();
      // Shrinking releases the backing storage, not just the elements.
      v.shrink();
      loaded = false;
    }
  }

}

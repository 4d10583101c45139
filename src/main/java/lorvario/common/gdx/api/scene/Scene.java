/*
 * Keeps the placements of a scene in two sets, all taken from an injected pool. load turns
 * SceneData rows into draft placements. Each update moves the draft placements whose position
 * falls inside deployWindow into the deployed registry. clear returns both sets to the pool, and
 * destroy calls it.
 */
package lorvario.common.gdx.api.scene;

import com.badlogic.gdx.utils.Array;

import lorvario.common.api.pool.model.Pool;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.impl.RegistryImpl;
import lorvario.util.math.RectFloat;

public class Scene extends GenericBean {

    public final RectFloat deployWindow = new RectFloat();
    /**
     * Unordered array, so removeIndex moves the last element into the freed slot instead of
     * shifting the others.
     */
    public final Array<Placement> draft = new Array(false, 256);
    public final Registry<Placement> deployed = RegistryImpl.create();
    @Autowired
    public Pool<Placement> placementPool;

    @Override
    public void destroy() {
        // Runs before super.destroy so the placements go back to the pool while it is still
        // available.
        clear();

        super.destroy();
    }

    /**
     * Both collections are handed to the pool before they are emptied; emptying first would lose
     * the references.
     */
    public void clear() {
        placementPool.putAll(draft);
        draft.clear();
        placementPool.putAll(deployed);
        deployed.removeAll();
    }

    /**
     * Appends to the existing draft. Every SceneData array must hold at least size() entries, or
     * get throws.
     */
    public void load(SceneData sceneData) {
        int n = sceneData.size();
        for (int i = 0; i < n; i++) {
            Placement placement = placementPool.get();
            sceneData.get(i, placement);
            draft.add(placement);
        }
    }

    public void update() {
        int n = draft.size;
        // Walking backwards means the element that removeIndex swaps in from the end has already
        // been checked.
        for (int i = n - 1; i >= 0; i--) {
            Placement next = draft.get(i);
            if (deployWindow.contains(next.x, next.y)) {
                draft.removeIndex(i);
                deployed.add(next);
            }
        }
    }

    /**
     * Searches only the draft, from the end, and returns the matching placement nearest the end,
     * or null if there is none.
     */
    public Placement findDraftPlacemenet(int id) {
        int n = draft.size;
        for (int i = n - 1; i >= 0; i--) {
            Placement next = draft.get(i);
            if (next.id == id) {
                return next;
            }
        }
        return null;
    }
}

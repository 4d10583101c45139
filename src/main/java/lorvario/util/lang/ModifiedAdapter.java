/*
 * Counts changes seen on every registry or holder it listens to. Each after-add, after-remove,
 * after-update and after-set event adds one to count, while before-events do nothing, so code
 * watching count learns that some observed source changed.
 */
package lorvario.util.lang;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.registry.RegistryListener;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.value.MIntHolder;

public class ModifiedAdapter<T> extends BindableImpl<T> implements HolderListener, RegistryListener {

    public final MIntHolder count = new MIntHolder(0);

    /**
     * Records each source when listening starts; toString reports how many there are.
     */
    final Array observables = new Array();

    public void beforeAdd(RegistryView view, Object object, int index) {
    }

    public void afterAdd(RegistryView view, Object object, int index) {
        modified();
    }

    public void beforeRemove(RegistryView view, Object object, int index) {
    }

    public void afterRemove(RegistryView view, Object object, int index) {
        modified();
    }

    @Override
    public void afterUpdate(RegistryView view, Object object, int index) {
        modified();
    }

    @Override
    public void beforeSet(HolderView view, Object newValue, Object oldValue) {
    }

    @Override
    public void afterSet(HolderView view, Object newValue, Object oldValue) {
        modified();
    }

    public void listenRegistry(RegistryView view) {
        observables.add(view);
        view.addListener(this);
    }

    public void listenHolder(HolderView view) {
        observables.add(view);

        view.addListener(this);
    }

    public void modified() {
        // Each event adds exactly one, so three changes in a row raise count by three.
        count.add(1);
    }

    @Override
    public String toString() {
        return fmt("count: %d, observables: %d", count.getInt(), observables.size);
    }
}

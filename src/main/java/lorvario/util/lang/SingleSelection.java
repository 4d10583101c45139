/*
 * Tracks at most one selected element of a bound Registry and keeps two related things in step:
 * the Selectible flag of the old and new selection, and whether stepping to the next or previous
 * element is possible. Binding starts listening to both the selected holder and the registry.
 * Additions and removals can then refill an empty selection through selectionProvider or, when
 * avoidEmptySelected is set, with the first element. With loop set, stepping wraps around the ends
 * instead of stopping there.
 */
package lorvario.util.lang;

import lorvario.common.api.math.MathHelper;
import lorvario.util.lang.registry.Registry;
import lorvario.util.lang.registry.RegistryListener;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.value.MBooleanHolder;

public class SingleSelection<E> extends BindableImpl<Registry<E>> implements HolderListener<E>, RegistryListener<E> {

    public final Holder<E> selected = Holder.Impl.create();

    public boolean loop;

    public final MBooleanHolder nextEnabled = LangHelper.booleanHolder();

    public final MBooleanHolder prevEnabled = LangHelper.booleanHolder();

    /**
     * invoked from {@link #callSelectionProvider()} while nothing is selected
     */
    public Callable.CR<E> selectionProvider;

    public boolean avoidEmptySelected;

    public SingleSelection() {
        super();
    }

    @Override
    protected void onBind(Registry<E> model) {
        super.onBind(model);
        selected.addListener(this);
        model.addListener(this);
        callSelectionProvider();
    }

    @Override
    protected void onUnbind(Registry<E> model) {
        // Clearing first, while the listeners are still attached, resets the old element's
        // Selectible flag.
        select(null);
        selected.removeListener(this);
        model.removeListener(this);
        super.onUnbind(model);
    }

    void callSelectionProvider() {
        // The provider runs only when nothing is selected; if it returns null, the first-element
        // fallback below still applies.
        if (selectionProvider != null && selected.isNull()) {
            E value = selectionProvider.call();
            select(value);
        }
        if (avoidEmptySelected && selected.isNull() && model.size() > 0) {
            select(model.get(0));
        }
    }

    @Override
    public void afterAdd(RegistryView<E> wiew, E object, int index) {
        callSelectionProvider();
        updateNextPrev();
    }

    @Override
    public void beforeRemove(RegistryView<E> view, E removedValue, int index) {
        // Clears the selection before the element leaves, so the holder never points at a removed
        // element.
        if (selected.is(removedValue)) {
            select(null);
        }
    }

    @Override
    public void afterRemove(RegistryView<E> wiew, E object, int index) {
        callSelectionProvider();
        updateNextPrev();
    }

    void updateNextPrev() {
        int size = model.size();
        if (loop) {
            // Wrapping makes both directions possible whenever the registry is non-empty.
            nextEnabled.setBoolean(size > 0);
            prevEnabled.setBoolean(size > 0);
            return;
        }

        E selValue = selected.get();
        int index = model.indexOf(selValue);
        nextEnabled.setBoolean(size > 0 && index < size - 1);
        prevEnabled.setBoolean(size > 0 && index > 0);
    }

    public void select(E value) {
        E oldValue = selected.get();
        // Identity comparison, so selecting the same object again triggers no update.
        if (oldValue == value) {
            return;
        }
        if (oldValue != null && value != oldValue) {
            updateSelected(oldValue, false);
        }
        selected.set(value);
        updateNextPrev();
    }

    void updateSelected(E obj, boolean value) {
        if (obj instanceof Selectible) {
            MBooleanHolder holder = ((Selectible) obj).getSelected();
            holder.setBoolean(value);
        }
    }

    public E getSelectedValue() {
        return selected.get();
    }

    public int getSelectedIndex() {
        E value = selected.get();
        if (value == null) {
            return -1;
        }
        return model.indexOf(value);
    }

    @Override
    public void beforeSet(HolderView<E> view, E newValue, E oldValue) {
        // Also covers changes made directly on selected, not only through select.
        updateSelected(oldValue, false);
    }

    @Override
    public void afterSet(HolderView<E> view, E newValue, E oldValue) {
        updateSelected(newValue, true);
    }

    /**
     * With nothing selected the index is -1, so selectNext asks for index 0.
     */
    public E selectBy(int offset) {
        int index = getSelectedIndex();
        return selectIndex(index + offset);
    }

    public E selectIndex(int index) {
        if (model.isEmpty()) {
            return null;
        }
        int size = model.size();
        if (loop) {
            // Example with size 3: index -1 becomes 2 and index 3 becomes 0.
            if (index < 0) {
                index += size;
            }
            index %= size;
        } else {
            // Without wrapping, the index is limited to the range 0 to size-1, so stepping stops
            // at the first or last element.
            index = MathHelper.limit(index, 0, size - 1);
        }
        E value = model.get(index);
        select(value);
        return value;
    }

    public E selectPrev() {
        return selectBy(-1);
    }

    public E selectNext() {
        return selectBy(1);
    }

    public void selectNone() {
        select(null);
    }

    @Override
    public void reset() {
        // The selection is cleared before the base reset runs.
        selectNone();
        super.reset();
    }

    @Override
    public void beforeAdd(RegistryView<E> view, E object, int index) {
    }

    @Override
    public void afterUpdate(RegistryView<E> view, E updatedValue, int index) {
    }
}

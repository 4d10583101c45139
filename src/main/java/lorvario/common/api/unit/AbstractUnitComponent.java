/*
 * Base class for components attached to a unit. Its id is its runtime class, and Unit uses that id
 * as the key in its components map, so a unit holds at most one component per concrete class.
 * Every helper forwards to the inherited unit reference, so the helpers only work while the
 * component is attached.
 */
package lorvario.common.api.unit;

import lorvario.util.lang.IdAware;

public abstract class AbstractUnitComponent extends AbstractUnitData implements IdAware<Class<? extends AbstractUnitComponent>> {

    @Override
    public Class<? extends AbstractUnitComponent> getId() {
        // The id is the exact runtime class, so a subclass instance is stored under the subclass
        // key, and find(BaseClass) will not return it.
        return (Class<? extends AbstractUnitComponent>) getClass();
    }

    public <T extends AbstractUnitComponent> T find(Class<T> componentClass) {
        return unit.find(componentClass);
    }

    public <T extends AbstractUnitComponent> boolean contains(Class<T> componentType) {
        return unit.containsComponent(componentType);
    }

    /**
     * Takes a pooled instance and registers it on the unit; a component already stored under that
     * class is replaced in the map.
     */
    public <T extends AbstractUnitComponent> T add(Class<T> componentType) {
        return unit.addComponent(componentType);
    }

    /**
     * Only takes a pooled instance bound to the unit; nothing is registered until add(component)
     * is called.
     */
    public <T extends AbstractUnitComponent> T create(Class<T> componentType) {
        return unit.createComponent(componentType);
    }

    public <T extends AbstractUnitComponent> void add(T component) {
        unit.addComponent(component);
    }

    public <T extends AbstractUnitComponent> T get(Class<T> componentType) {
        return unit.get(componentType);
    }

    public <T extends AbstractUnitComponent> void remove(T component) {
        unit.removeComponent(component);
    }

    public <T extends AbstractUnitComponent> void remove(Class<T> componentType) {
        unit.removeComponent(componentType);
    }


    public boolean isRemoved() {
        return unit.isRemoved();
    }

    public void setRemoved() {
        unit.setRemoved();
    }

    public final void removeUnit() {
        // Removes the whole unit through its manager, not just this component.
        unit.remove();
    }

    public boolean isUnitId(String unitId) {
        return getUnit().getId().equals(unitId);
    }

    public void remove() {
        // Detaches this component and hands it back to the manager's pool, so the instance must
        // not be used after this call.
        unit.removeComponent(this);
    }
}

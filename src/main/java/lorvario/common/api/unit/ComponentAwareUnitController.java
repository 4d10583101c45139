/*
 * A controller that runs only while its unit holds a component of the declared type. When no such
 * component exists, the controller removes itself from the unit.
 */
package lorvario.common.api.unit;

/**
 * remove itself on no component failure
 */
public abstract class ComponentAwareUnitController<T extends AbstractUnitComponent> extends AbstractUnitController {
    protected T component;
    protected Unit unit;

    @Override
    public void update(Unit unit, float step) {
        Class componentType = getComponentType();
        // check component
        component = componentType != null ? (T) unit.find(componentType) : null;
        if (component == null) {
            unit.removeController(this);
            return;
        }
        // The unit and component fields are set only while update(step) runs and are cleared
        // afterwards, so subclasses should read them only inside it.
        this.unit = unit;
        update(step);
        this.unit = null;
        this.component = null;
    }

    public abstract Class<T> getComponentType();

    public abstract void update(float step);
}

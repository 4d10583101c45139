/*
 * Treats a layout ref as a bean property name read and written through PropertyAccessor. Reading
 * unwraps View objects via getView recursively until reaching an object of the factory's component
 * type; writing stores the component directly and reports false when the property is not writable.
 */
package lorvario.common.api.layout;

import lorvario.common.api.view.View;
import lorvario.util.lang.GenericBean;
import lorvario.util.reflect.PropertyAccessor;

public class ReflectionLayoutAdapter<C, L extends LayoutDef> extends GenericBean implements LayoutAdapter<C, L> {

    <T extends C> T getComponent(AbstractLayoutFactory<C, L> factory, Object bean) {
        Class<C> componentType = factory.getComponentType();
        if(componentType.isAssignableFrom(bean.getClass())) {
            return (T)bean;
        }
        else if (bean instanceof View) {
            View view = cast(bean);
            Object subComponent = view.getView();
            if(subComponent == null) {
                throwRuntime("View returned null component, probably layout not created: " + view);
            }
            return getComponent(factory, subComponent);
        }
        throwNPE("Unable to retrieve component from object %s of type %s", bean, bean == null ? null : bean.getClass().getName());
        return null;
    }

    @Override
    public <T extends C> T getComponentByRef(AbstractLayoutFactory<C, L> factory, Object bean, String ref,
            boolean optional) {
        PropertyAccessor acc = PropertyAccessor.$(bean, ref);
        T subComponent = null;
        if(acc.canGetProperty()) {
            Object property = acc.getProperty(bean);
            if(property != null)
                subComponent = getComponent(factory, property);
        }
        // Absent or null properties are only an error when optional is false.
        if(subComponent == null && !optional) {
            throwNPE("Property accessed by %s of bean %s is null", acc, bean);
        }

        return subComponent;
    }

    @Override
    public boolean injectComponent(AbstractLayoutFactory<C, L> factory, Object bean, String ref, C component) {
        boolean injected;
        PropertyAccessor acc = PropertyAccessor.$(bean, ref);
        if(acc.canSetProperty()) {
            acc.setProperty(bean, component);
            injected = true;
        }
        else {
            injected = false;
        }
        return injected;
    }


}

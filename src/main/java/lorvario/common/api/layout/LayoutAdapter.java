/*
 * Contract AbstractLayoutFactory uses to fetch an existing component from a bean by LayoutDef id
 * and to store a new one there.
 */
package lorvario.common.api.layout;

/**
 * Allows to inject view objects created based on ui layout to corresponding
 * containers or use some layout objects by reference based on {@link LayoutDef#id}
 */
public interface LayoutAdapter<C, L extends LayoutDef> {

    /**
     * Tries to retrieve component from a container
     * @param bean a container with a component
     */
    <T extends C> T getComponentByRef(AbstractLayoutFactory<C, L> factory, Object bean, String ref, boolean optional);

    /**
     * Returns whether the bean accepted the component.
     */
    boolean injectComponent(AbstractLayoutFactory<C, L> factory, Object bean, String ref, C component);

}

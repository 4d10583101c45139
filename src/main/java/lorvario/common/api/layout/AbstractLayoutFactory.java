/*
 * Builds UI components of type C from layout definitions of type L and attaches them to a bean.
 * createLayout(bean, resource) checks accept, loads each LayoutDef through getLayout once per
 * resource name via cache, then createComponent builds it and the result goes to a View's setView
 * or to assignComponent. The static adapter is shared by all factories and used to reuse or inject
 * components keyed by LayoutDef id.
 */
package lorvario.common.api.layout;

import lorvario.common.api.view.View;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.NamedCache;

public abstract class AbstractLayoutFactory<C, L extends LayoutDef> extends GenericBean {

	@Deprecated
	public static LayoutAdapter adapter;

	public final NamedCache<L> cache = new NamedCache<L>();

	protected abstract C createComponent(L def, Object bean, C exisitngComponent);

	public abstract L getLayout(String resource);

	public abstract Class<C> getComponentType();

	public <T extends C> T getComponentByRef(Object container, String ref) {
		return (T) adapter.getComponentByRef(this, container, ref, false);
	}

	public boolean accept(Object bean) {
		return true;
	}

	public final C createLayout(Object bean, String resource) {
		if(!accept(bean))
			return null;

		L layout = cache.get(resource);
		if(layout == null) {
			layout = getLayout(resource);
			cache.put(resource, layout);
		}

		return createLayout(bean, layout);
	}

	public C createLayout(Object bean, L layout) {
		C component = createComponent(layout, bean);
		if(bean instanceof View) {
			View view = cast(bean);
			view.setView(component);
		}
		else {
			assignComponent(component, bean);
		}
		return component;
	}

	/**
	 * Default does nothing and reports false; subclasses override to attach components to non-View
	 * beans.
	 */
	public boolean assignComponent(C component, Object bean) {
		return false;
	}


    /**
     * Only layouts with an id consult the adapter: an existing component found on the bean is
     * passed to the subclass for reuse, and only a freshly built one is injected back.
     */
    public final  C createComponent(L layout, Object bean) {
        C component;

        String ref = layout.id;
        if(ref != null) {
            // Created lazily on the first layout that has an id, then kept for every factory.
            if(adapter == null)
                adapter = new ReflectionLayoutAdapter<C, L>();

            Object exisitngComponent = null;
            if(bean != null)
                exisitngComponent = adapter.getComponentByRef(this, bean, ref, true);

            component = createComponent(layout, bean, (C)exisitngComponent);
            if(exisitngComponent == null && bean != null) {
                adapter.injectComponent(this, bean, ref, component);
            }

        }
        else {
            component = createComponent(layout, bean, null);
        }

        return component;
    }


}

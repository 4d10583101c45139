/*
 * Mirrors a bound RegistryView of models as a registry of child views. While bound, a listener
 * creates a view of viewType for each added element that passes the optional filter, binds it to
 * that element and stores it in views. When an element is removed, the listener finds its view by
 * element, removes it and disposes it. Unbinding disposes every child view before the listener is
 * detached.
 */
package lorvario.common.gdx.api.view.model;

import lorvario.common.api.view.ViewApi;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Filter;
import lorvario.util.lang.registry.RegistryListener;
import lorvario.util.lang.registry.RegistryMap;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.lang.registry.impl.RegistryMapImpl;

public class RegistryViewAdapter<M, V extends ModelAwareGdxView<M>> extends BindableImpl<RegistryView<M>>{

    @Autowired
    public ViewApi viewApi;

    /**
     * Child views, looked up by their bound element through findByKey when that element leaves the
     * registry.
     */
    public final RegistryMap<V, M> views = RegistryMapImpl.createMap();

    public Class<V> viewType;

    public Filter<M> elementFilter;

    final RegistryListener<M> registryListener = new RegistryListener.Adapter<M>() {

        @Override
        public void afterAdd(RegistryView<M> view, M element, int index) {
            // A null filter accepts every element. Rejected elements get no view, so their later
            // removal finds no child and does nothing.
            if(elementFilter != null && !elementFilter.accept(element)){
                return;
            }

            // viewType must be set before binding, since each added element creates its view from
            // this class.
            V child = viewApi.createView(viewType);
            child.bind(element);
            views.add(child);
        }

        @Override
        public void afterRemove(RegistryView<M> view, M element, int index) {
            V child = views.findByKey(element);
            if(child != null){
                views.remove(child);
                viewApi.disposeView(child);
            }
        }
    };

    public void clear() {
        // Walks from the end so that removing index i never shifts the indices still to visit.
        for(int i = views.size() - 1; i >= 0; i--){
            V view = views.remove(i);
            viewApi.disposeView(view);
        }
    }

    @Override
    protected void onBind(RegistryView<M> model) {
        super.onBind(model);

        model.addListener(registryListener, true);
    }

    @Override
    protected void onUnbind(RegistryView<M> model) {
        // Children are disposed while the model is still attached, then the listener is removed,
        // then the base unbinding runs.
        clear();
        model.removeListener(registryListener);
        super.onUnbind(model);
    }

}

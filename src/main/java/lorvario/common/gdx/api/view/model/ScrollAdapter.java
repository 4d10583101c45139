/*
 * Lets callers fill the inherited scroll by hand with views of mixed model types. Each view is
 * created by the view API, bound to its value and added to the shared views registry.
 */
package lorvario.common.gdx.api.view.model;

import lorvario.util.lang.registry.RegistryView;

public class ScrollAdapter extends RegistryScrollAdapter<Object, ModelAwareGdxView<Object>> {

    public<MX, VX extends ModelAwareGdxView<MX>> VX addView(MX value, Class<VX> viewClass) {
        VX view = viewApi.createView(viewClass);
        view.bind(value);
        // The raw cast lets a view of any model type into a registry typed for Object models.
        views.add((ModelAwareGdxView) view);
        // Marks the content as not valid after each single add.
        contentValid = false;
        return view;
    }

    public<M, V extends ModelAwareGdxView<M>> void addViews(Iterable<M> values, Class<V> viewClass) {
        // A null iterable or array adds nothing. The RegistryView overload has no such check.
        if (values == null)
            return;

        for (M value : values) {
            addView(value, viewClass);
        }
    }


    public<M, V extends ModelAwareGdxView<M>> void addViews(M[] values, Class<V> viewClass) {
        if(values == null)
            return;

        for(M value: values){
            addView(value, viewClass);
        }
    }

    public <M, V extends ModelAwareGdxView<M>> void addViews(RegistryView<M> model, Class<V> viewClass){
        for(M value: model){
            addView(value, viewClass);
        }
    }
}

/*
 * Listens to a Bindable's model holder and passes each model change on to its registered adapters,
 * calling onBind for a non-null model and onUnbind for null.
 */
package lorvario.context.reflect.annot.bind;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.Bindable;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;

public final class BindContext extends GenericBean implements HolderListener
{

    public final Array<AbstractBindAdapter> adapters = new Array<AbstractBindAdapter>(4);
    public Bindable bindable;
    public Class bindableType;
    public Object model;

    public BindContext(Bindable bindable)
    {
        this.bindable = bindable;
        bindableType = bindable.getClass();
        // After this registration, afterSet runs on every later model set; destroy undoes the
        // registration.
        bindable.getModelHolder().addListener(this);
    }

    @Override
    public final void destroy()
    {
        bindable.getModelHolder().removeListener(this);
        bindable = null;
        bindableType = null;
        adapters.clear();
        super.destroy();
    }


    /**
     * Adds model changed adapter
     */
    public final void addAdapter(AbstractBindAdapter adapter)
    {
        // The back-reference lets an adapter reach the bindable and the current model through its
        // context.
        adapter.ctx = this;
        adapters.add(adapter);
    }


    @Override
    public final void beforeSet(HolderView holder, Object model, Object oldModel)
    {
    }

    @Override
    public final void afterSet(HolderView holder, Object model, Object oldModel)
    {
        // This is stored before the adapters run, so BindPropertyAccessor.getTarget already sees
        // the new model during onBind.
        this.model = model;
        boolean bind = model != null;
        for (AbstractBindAdapter adapter : adapters)
            if (bind)
                adapter.onBind(model);
            else
                adapter.onUnbind();
    }
}

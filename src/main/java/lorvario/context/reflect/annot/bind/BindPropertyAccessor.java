/*
 * Reads one resolved property from either the bindable or its current model, chosen by
 * useBindableProperty, and returns it through getPropertyNullSafe.
 */
package lorvario.context.reflect.annot.bind;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.PropertyAccessor;

public class BindPropertyAccessor extends AbstractEntity
{
	public static final Array<BindPropertyAccessor> INSTANCES = LangHelper.array();
	
	public PropertyAccessor accessor;
	public boolean observable;
	public boolean useBindableProperty;

	
	public Object getTarget(BindContext ctx)
	{
		// Model-side reads use ctx.model, which BindContext sets on each model change.
		return useBindableProperty ? ctx.bindable : ctx.model;
	}
	
	public <T> T getTargetProperty(BindContext ctx)
	{
		Object target = getTarget(ctx);
		return accessor.getPropertyNullSafe(target);
	}

}

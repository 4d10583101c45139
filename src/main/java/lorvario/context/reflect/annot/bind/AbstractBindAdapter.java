/*
 * Base for adapters that a BindContext calls: onBind for each non-null model, and onUnbind when
 * the model is null.
 */
package lorvario.context.reflect.annot.bind;

import lorvario.util.lang.GenericBean;

public abstract class AbstractBindAdapter<T> extends GenericBean
{
	public BindContext ctx;

	public abstract void onBind(T model);
	
	public abstract void onUnbind();

}

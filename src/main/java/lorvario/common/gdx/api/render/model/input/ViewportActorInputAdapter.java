/*
 * Ties a listener to a bound ViewportActor: binding adds the subclass's listener and unbinding
 * removes it, so getListener must return the same instance on every call for the removal to match.
 */
package lorvario.common.gdx.api.render.model.input;

import com.badlogic.gdx.scenes.scene2d.EventListener;

import lorvario.common.gdx.api.render.model.ViewportActor;
import lorvario.util.lang.BindableImpl;

public abstract class ViewportActorInputAdapter extends BindableImpl<ViewportActor> {

	@Override
	protected void onBind(ViewportActor value) {
		super.onBind(value);
		value.addListener(getListener());
	}

	@Override
	protected void onUnbind(ViewportActor value) {
		value.removeListener(getListener());
		super.onUnbind(value);
	}
	
	
	abstract public EventListener getListener();
}

/*
 * Runs scripts in response to payload events. Each event is exposed to the expression context as
 * the variable event and the callback from setCall as call, and every script whose info accepts
 * the event type is prepared and evaluated. The event variable is set back to null after execution
 * so it does not keep the event alive.
 */
package lorvario.common.api.view;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import lorvario.common.api.info.model.InfoSet;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Callable;
import lorvario.util.lang.event.PayloadEnum;
import lorvario.util.lang.event.PayloadEvent;
import lorvario.util.xpr.XprContext;
import lorvario.util.xpr.XprVar;

public class EventScriptExecutor<T extends ScriptInfo<?>> extends AbstractEntity
		implements
		Callable.CP<PayloadEvent> {

	public static final String CALL = "call";
	public static final String EVENT = "event";
	
	Callable.CRP2<Actor, PayloadEvent, Group> call;

	Object client;

	InfoSet<T> scripts;
	XprContext xprContext;

	XprVar eventVar = new XprVar(EVENT);

	XprVar callVar = new XprVar(CALL);
	

	@Override
	public void call(PayloadEvent event) {
		eventVar.setObject(event);
		execute(event.getType());
		eventVar.setObject(null);
	}

	public void setCall(Callable.CRP2<Actor, PayloadEvent, Group> call) {
		this.call = call;
		callVar.setObject(call);
	}

	public void execute(final PayloadEnum type) {

		// Both variables are registered on each execute because the context is assigned from
		// outside and can change between uses, while reset nulls it.
		xprContext.register(eventVar);
		xprContext.register(callVar);

		for (T info : scripts) {
			if (info.accept(type)) {
				info.prepare();
				info.script.eval(xprContext);
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		scripts = null;
		xprContext = null;
		client = null;
	}
}

/*
 * Records the type of every event fired by the bound manager. It registers itself as a listener on
 * bind and removes itself on unbind. types keeps duplicates in firing order until clear.
 */
package lorvario.util.lang.event;

import com.badlogic.gdx.utils.Array;

import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.Callable;

public class PayloadEventRecorder extends
		BindableImpl<GenericPayloadEventManager<?>> implements
		Callable.CP<PayloadEvent> {

	public final Array<PayloadEnum> types = new Array<PayloadEnum>();

	public PayloadEventRecorder() {
	}

	@Override
	protected void onBind(GenericPayloadEventManager<?> bindTo) {
		super.onBind(bindTo);
		bindTo.addListener(this);
	}

	@Override
	protected void onUnbind(GenericPayloadEventManager<?> oldValue) {
		oldValue.removeListener(this);
		super.onUnbind(oldValue);
	}

	@Override
	public void call(PayloadEvent event) {
		types.add(event.type);
	}

	public void clear() {
		types.clear();
	}

	public boolean containsType(PayloadEnum type) {
		return types.contains(type, true);
	}

	/**
	 * True if any given type was recorded; an empty argument list gives false.
	 */
	public boolean containsType(PayloadEnum... types) {
		for (PayloadEnum t : types) {
			if (containsType(t)) {
				return true;
			}
		}
		return false;
	}
}

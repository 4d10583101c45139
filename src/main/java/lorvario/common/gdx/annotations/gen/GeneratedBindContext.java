/*
 * Holds one binding from a value to a target, applied through a property action, and reset clears
 * it for reuse. bind(true) applies the value once, or subscribes to it if it is a holder. When
 * interval is positive it also reapplies the value on a repeating timer. bind(false) cancels the
 * timer, unsubscribes, applies null and then resets.
 */
package lorvario.common.gdx.annotations.gen;

import lorvario.common.api.time.model.TimeTask;
import lorvario.common.api.view.ViewApi;
import lorvario.common.gdx.util.GdxTypeProperty;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;

public class GeneratedBindContext  extends AbstractEntity implements Runnable, HolderListener {
	public transient GdxGeneratedAnnotationManager manager;
	public Object target;
	public GdxTypeProperty action;
	public Object value;
	// optional value transform
	public Object transformBean;
	public int transformId;
	public boolean inverse;
	public float interval;

	transient public TimeTask intervalTask;
	
	// holder is set if value is a holder
	public HolderView holder;

	@Override
	public void reset() {
		super.reset();
		manager = null;
		action = null;
		target = null;
		value = null;
		transformBean = null;
		transformId = 0;
		inverse = false;
		interval = 0;
		holder = null;
	}
	
	public void bind(boolean bind) {
		if (bind) {
			// run executes the action and schedules itself again after interval, so this starts a
			// loop that only bind(false) stops.
			if (interval > 0) {
				run();
			}
			if (value instanceof HolderView) {
				holder = (HolderView) value;
				holder.addListener(this, true);
			} else {
				// one time action
				executeAction(value);
			}
		} else {
			if (intervalTask != null) {
				intervalTask.cancel();
				intervalTask = null;
			}
			if (holder != null) {
				holder.removeListener(this);
			}
			executeAction(null);
			reset();
		}
	}

	void executeAction(Object value) {
		if (transformBean != null) {
			// A transform bean replaces whatever value was passed in, including the null sent on
			// unbind.
			value = manager.getTransformedValue(transformBean, transformId);
		}
		action.exec(manager.context, target, value, inverse);
	}
	
	@Override
	public void run() {
		executeAction(value);
		intervalTask = manager.getBean(ViewApi.class).timeTaskManager.addAfter(this, interval);
	}

	@Override
	public void beforeSet(HolderView holder, Object request, Object old) {
		
	}

	@Override
	public void afterSet(HolderView holder, Object request, Object old) {
		// The stored value, which is the holder itself, is passed to the action rather than the
		// new request.
		executeAction(value);
	}

	boolean getBoolean(Object object) {
		boolean value = LangHelper.getBoolean(object);
		if (inverse) {
			value = ! value;
		}
		return value;
	}

}

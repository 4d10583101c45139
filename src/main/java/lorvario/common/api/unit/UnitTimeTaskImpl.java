/*
 * Unit task over a TimeTask that answers every progress query by delegating to the task field
 * inherited from UnitTaskImpl.
 */
package lorvario.common.api.unit;

import lorvario.common.api.time.model.TimeTask;

public class UnitTimeTaskImpl extends UnitTaskImpl<TimeTask> implements UnitTimeTask {

	@Override
	public float getProgressValue() {
		return task.getProgressValue();
	}

	@Override
	public float getProgressNormal() {
		return task.getProgressNormal();
	}

	@Override
	public float getProgressMin() {
		return task.getProgressMin();
	}

	@Override
	public float getProgressMax() {
		return task.getProgressMax();
	}

}

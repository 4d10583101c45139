/*
 * A command is a Time listener that is started with a Time, then updated, and that reports when it
 * is finished. Default is a poolable base class whose start and reset clear the finished flag.
 * Temporal records its start and finish times on start, and turns each update into a progress
 * fraction for subclasses.
 */
package lorvario.common.api.time.model;

import lorvario.common.api.pool.model.Poolable;
import lorvario.context.annotations.Bean;
import lorvario.util.lang.Allocation;
import lorvario.util.lang.GenericBean;

public interface Command extends Time.Listener {

	void start(Time time);

	boolean isFinished();

	@Bean
	class Default extends GenericBean implements Poolable, Command
	{
		public Allocation alloc;

		protected boolean finished;

		@Override
		public void start(Time time) {
			finished = false;
		}

		@Override
		public boolean isFinished() {
			return finished;
		}

		@Override
		public void reset() {
			finished = false;
		}

		@Override
		public void update(Time time) {
		}
	}

	abstract class Temporal extends Default {

		float finishTime;

		float startTime;

		public float duration;

		public Temporal() {
		}

		public Temporal(float duration) {
			this.duration = duration;
		}

		@Override
		public void start(Time time) {
			super.start(time);
			startTime = time.getTime();
			finishTime = startTime + duration;
		}

		@Override
		public final void update(Time time) {
			// Checked against the clock on every update unless finish() was called. With duration 0
			// this finishes at once with progress 1, so no division by zero happens.
			finished = finished || time.getTime() >= finishTime;
			// Example: started at 2.0 with duration 4, an update at 3.0 passes 0.25, and any
			// update at 6.0 or later passes exactly 1.
			update(finished ? 1 : (time.getTime() - startTime) / duration);
		}

		protected abstract void update(float progress);

		public void finish() {
			finished = true;
		}

		@Override
		public void reset() {
			super.reset();
			// A pooled instance has a duration of 0 after reset until a new one is set.
			duration = 0;
			startTime = finishTime = 0;
		}

	}
}

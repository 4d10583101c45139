/*
 * Runs a callback on the calling thread as a cooperative task whose pause, resume and stop
 * requests take effect only when the callback calls check(). Impl keeps the current State in a
 * Holder and hands out a read-only view of it through state(). pause(), resume() and stop() only
 * record a requested state under the object's monitor and notify it. check() applies that request:
 * PAUSED blocks the thread calling check() until another request arrives, RUNNING continues, and
 * FINISHED throws StopException to unwind the callback. start() sets RUNNING, runs the callback
 * and then forces FINISHED, even if the callback throws.
 */
package lorvario.util.lang;

import java.util.concurrent.Executor;

public interface Execution {

	Holder<State> state();

	void start();

	void start(Executor executor);

    /**
     * Requests suspension of the execution.
     * The execution can be resumed only from state paused (see {@link State})
     */
	void pause();

	void resume();

	void stop();

	void check() throws StopException;

	boolean canStart();

	boolean canPause();

	boolean canResume();

	boolean canStop();

	enum State {

		READY, RUNNING, PAUSED, FINISHED

	}

	class StopException extends RuntimeException {

		private static final long serialVersionUID = 7896748063899848428L;

	}

	class Impl implements Runnable, Execution {

		/**
		 * Pending request from pause(), resume() or stop(); guarded by this object's monitor and
		 * cleared by check() when applied.
		 */
		State requestedState;

		Holder<State> stateHolder = new Holder.Impl<State>(State.READY);
		/**
		 * Read-only view returned by state(); it reads through to stateHolder and relays its
		 * change events.
		 */
		Holder<State> stateHolderReadOnly = new Holder.ImmutableImpl<State>(stateHolder);

		public Callable.CP<Execution> callback;

		public Impl() {
		}

		public Impl(Callable.CP<Execution> callback) {
			this.callback = callback;
		}

		void assertState(boolean canStart) {
			if (!canStart)
				throw new IllegalStateException(stateHolder.get().toString());
		}

		void updateState(State state) {
			stateHolder.set(state);
		}

		/**
		 * The request is written under the lock, then the monitor is notified so a callback
		 * blocked in check() on PAUSED wakes and looks again.
		 */
		void updateRequestedState(State state) {
			synchronized (this) {
				requestedState = state;
				notify();
			}
		}

		public static Execution execute(Callable.CP<Execution> action) {
			Impl execution = new Impl(action);
			execution.start();
			return execution;
		}

		@Override
		public Holder<State> state() {
			return stateHolderReadOnly;
		}

		@Override
		public void check() throws StopException {
			synchronized (this) {
				if (requestedState != null) {

					// Copy and clear the request before acting, so a later request is seen as new.
					// E.g. pause() then resume(): the PAUSED request is taken here, the wait below
					// ends when resume() stores RUNNING, and the recursive check() applies
					// RUNNING.
					final State ctxRequestedState = requestedState;
					requestedState = null;

					updateState(ctxRequestedState);

					// state can be changed just now
					switch (ctxRequestedState) {

					case PAUSED:
						synchronized (this) {
							try {
								// wait() releases the monitor, letting resume() or stop() on
								// another thread store a request and notify.
								while (requestedState == null) {
									wait();
								}
							} catch (InterruptedException ex) {
								// Keep the interrupt flag for callers and end the execution as if
								// stopped.
								Thread.currentThread().interrupt();
								throw new StopException();
							}
						}
						check();
						break;

					case RUNNING:
						break;

					case FINISHED:
						throw new StopException();

					default:
						throw new RuntimeException("Unexpected requested state:" + requestedState);

					}

				}

			}
		}

		@Override
		public void start() {
			// Starting is allowed from FINISHED as well as READY.
			assertState(canStart());
			updateState(State.RUNNING);
			try {
				callback.call(this);
			} finally {
				// ensure finished state
				if (stateHolder.get() != State.FINISHED) {
					updateState(State.FINISHED);
				}
			}
		}

		@Override
		public void start(Executor executor) {
			executor.execute(this);
		}

		@Override
		public void pause() {
			assertState(canPause());
			updateRequestedState(State.PAUSED);
		}

		@Override
		public void resume() {
			assertState(canResume());
			updateRequestedState(State.RUNNING);
		}

		@Override
		public void stop() {
			assertState(canStop());
			updateRequestedState(State.FINISHED);
		}

		@Override
		public boolean canStart() {
			final State state = stateHolder.get();
			return (state == State.READY || state == State.FINISHED);
		}

		@Override
		public boolean canStop() {
			return (stateHolder.get() == State.RUNNING || stateHolder.get() == State.PAUSED);
		}

		@Override
		public boolean canPause() {
			return stateHolder.get() == State.RUNNING;
		}

		@Override
		public boolean canResume() {
			return stateHolder.get() == State.PAUSED;
		}

		@Override
		public void run() {
			start();
		}

	}

}

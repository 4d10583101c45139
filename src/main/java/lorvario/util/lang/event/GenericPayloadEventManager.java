/*
 * Dispatches typed events with payloads to a list of listeners. fireEvent drops the event while
 * any lock is held, and re-posts itself through the executor when that executor rejects the
 * current thread. It then checks the optional thread filter, fills a pooled PayloadEvent and calls
 * each listener in a snapshot of the list. Finally the event goes back to the pool. Listener
 * changes are synchronized on the list and take effect from the next event, not the current pass.
 */
package lorvario.util.lang.event;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

import lorvario.common.api.pool.model.FastPool;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;
import lorvario.util.lang.FilteredExecutor;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;

public class GenericPayloadEventManager<T extends PayloadEnum> extends GenericBean {

    static final Callable.CR<PayloadEvent> eventFactory = new Callable.CR<PayloadEvent>() {
        @Override
        public PayloadEvent call() {
            return new PayloadEvent();
        }
    };

    public FilteredExecutor executor;

    public String name;

	public Filter<Thread> threadFilter;

    public final FastPool<PayloadEvent> eventPool = new FastPool<PayloadEvent>(
           PayloadEvent.class, eventFactory);

    public final Array<Object> locks = LangHelper.array();

    public final transient SnapshotArray<Callable.CP<PayloadEvent>> listeners = new SnapshotArray<Callable.CP<PayloadEvent>>(true, 8,
            Callable.CP.class);

    public GenericPayloadEventManager() {
    }

    public void fireEvent(final T type, final Object payload) {

        if (isDisabled()) {
            return;
        }
        FilteredExecutor executor = this.executor;
        // re-dispatch through the executor when the current thread is not accepted
        if (executor != null && !executor.accept()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The re-run checks the locks, the executor and the thread filter again on the
                    // executor's thread.
                    fireEvent(type, payload);
                }
            });
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("%s.fireEvent(type=%s)", LangHelper.nvl(name, "" + this.hashCode()), type);
        }

		Filter<Thread> threadFilter = this.threadFilter;
		if (threadFilter != null) {
			Thread currentThread = Thread.currentThread();
			validate(threadFilter.accept(currentThread),
					"Thread %s rejected by filter %s",
					currentThread.getName(), threadFilter);
		}

        PayloadEvent e = eventPool.get();
        // PayloadEvent.reset throws while this flag is set, so a reset during dispatch fails at
        // once; the flag is cleared just before the event returns to the pool.
        e.lockReset = true;
        e.type = type;
        e.payload = payload;

		Callable.CP<PayloadEvent> cp[];
		int i, s;

		// Only taking and releasing the snapshot is locked; listeners run outside the lock, so
		// other threads can register or remove listeners during dispatch.
		synchronized (listeners) {
			cp = listeners.begin();
			s = listeners.size;
		}

		for (i = 0; i < s; i++) {
			cp[i].call(e);
        }

		synchronized (listeners) {
			listeners.end();
		}

        e.lockReset = false;

        eventPool.put(e);
    }

    public void addListener(Callable.CP<PayloadEvent> listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
    }

    public void removeListener(Callable.CP<PayloadEvent> listener) {
		synchronized (listeners) {
			listeners.removeValue(listener, true);
		}
	}

	/**
	 * Unlike removeListener, reports whether the listener was found, matching by identity.
	 */
	public boolean removeListenerSafe(Callable.CP<PayloadEvent> listener) {
		synchronized (listeners) {
			int idx = listeners.indexOf(listener, true);
			if (idx != -1) {
				listeners.removeIndex(idx);
				return true;
			} else {
				return false;
			}
		}
	}

    /**
     * Also drops every lock, so fireEvent delivers events again afterwards.
     */
    public void clear() {
		synchronized (listeners) {
        	listeners.clear();
		}
        locks.clear();
    }

    public static <X extends PayloadEnum> GenericPayloadEventManager<X> create() {
		return new GenericPayloadEventManager<X>();
	}

    public static <X extends PayloadEnum> GenericPayloadEventManager<X> create(Object source) {
		GenericPayloadEventManager<X> em = GenericPayloadEventManager.create();
        // Only the simple class name of source is kept, for the debug log line; source must not be
        // null.
        em.name = source.getClass().getSimpleName();
		return em;
	}

    public boolean isDisabled() {
        // Locks are counted, so an object added twice needs two removeLock calls before events
        // flow again.
        return locks.size > 0;
    }

    public void addLock(Object lock) {
        locks.add(lock);
    }

    public void removeLock(Object lock) {
		locks.removeValue(lock, true);
	}
}

/*
 * Defers obtaining a value until the first get() and caches it afterwards; ContextAdapter obtains
 * it through the context's getBean. An onCreate callback, if set, runs right after creation.
 */
package lorvario.context;

import lorvario.util.lang.Callable;

public interface LazyProxy<T> {

	T get();

	boolean created();

	void onCreate(Callable.CP<T> callback);

	class ContextAdapter<T> extends Adapter<T> {
		IContext context;

		Class<T> type;

		public ContextAdapter(IContext context, Class<T> type) {
			this.context = context;
			this.type = type;
		}

		@Override
		protected T create() {
			return context.getBean(type);
		}
	}

	abstract class Adapter<T> implements LazyProxy<T> {
		T t;

		Callable.CP<T> callback;

		/**
		 * A null result is not cached, so create and the callback run again on the next get; a
		 * callback set after creation never fires.
		 */
		@Override
		public T get() {
			if (t == null) {
				t = create();
				Callable.CP<T> _callback = callback;
				if (_callback != null) {
					_callback.call(t);
				}
			}
			return t;
		}

		protected abstract T create();

		@Override
		public boolean created() {
			return t != null;
		}

		@Override
		public void onCreate(Callable.CP<T> callback) {
			this.callback = callback;
		}
	}
}

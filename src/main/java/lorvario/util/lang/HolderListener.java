/*
 * Callbacks around a holder change: Holder.Impl calls beforeSet with the incoming and current
 * value before storing, and afterSet with the new and old value after.
 */
package lorvario.util.lang;

public interface HolderListener<T> {

	void beforeSet(HolderView<T> view, T newValue, T oldValue);

	void afterSet(HolderView<T> view, T newValue, T oldValue);

	public class Adapter<T> implements HolderListener<T> {

		/**
		 * Runs the Runnable after each change, ignoring both values.
		 */
		public final static <X> HolderListener<X> createAfterSetCallback(final Runnable listener) {
			return new Adapter<X>() {
				@Override
				public final void afterSet(HolderView<X> sender, X newValue, X oldValue) {
					listener.run();
				}
			};
		}
		/**
		 * Passes only the new value to the callback.
		 */
		public final static <X> HolderListener<X> createAfterSetCallback(final Callable.CP<X> listener) {
			return new Adapter<X>() {
				@Override
				public final void afterSet(HolderView<X> sender, X newValue, X oldValue) {
					listener.call(newValue);
				}
			};
		}

		@Override
		public void beforeSet(HolderView<T> sender, T newValue, T oldValue) {
		}

		@Override
		public void afterSet(HolderView<T> sender, T newValue, T oldValue) {
		}

	}
	
}

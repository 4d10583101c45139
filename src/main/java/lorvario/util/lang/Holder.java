/*
 * Observable value container. Impl stores a value, optionally encoded on write and decoded on
 * read. Each new value is compared with the current decoded one, so an equal write changes nothing
 * and notifies no one. A real change calls each listener's beforeSet, stores the value, then calls
 * afterSet with the old value; an optional validator runs before reads, writes and listener
 * access. ImmutableImpl is a read-only view that reads through to another holder and relays that
 * holder's events to its own listeners.
 */
package lorvario.util.lang;

import lorvario.common.api.pool.model.Poolable;

public interface Holder<T> extends Poolable, HolderView<T> {

	void set(T t);

	void setNull();

	void setValue(T t);

	void setFrom(Holder<T> h);

	public static class Impl<T> extends IdAware.Impl<String> implements Holder<T> {

		protected transient Listeners<HolderListener<T>> listeners;
		public transient Runnable validator;

		protected T value;
		public T defaultValue;

		/** Optional converter applied to a value when it is stored */
		protected transient Callable.CRP<T, T> encoder;

		/** Optional converter applied to the stored value when it is read */
		protected transient Callable.CRP<T, T> decoder;

		public Impl() {
		}

		/**
		 * This value also becomes defaultValue, which reset() restores.
		 */
		public Impl(T t) {
			defaultValue = t;
			setValue(t);
		}

		public Impl(T t, Callable.CRP<T, T> encoder, Callable.CRP<T, T> decoder) {
			this.encoder = encoder;
			this.decoder = decoder;
			// defaultValue stays null here, so reset() on such a holder sets null.
			setValue(t);
		}

		public Callable.CRP<T, T> getEncoder() {
			return encoder;
		}

		public void setEncoder(Callable.CRP<T, T> encoder) {
			this.encoder = encoder;
		}

		public Callable.CRP<T, T> getDecoder() {
			return decoder;
		}

		public void setDecoder(Callable.CRP<T, T> decoder) {
			this.decoder = decoder;
		}

		@Override
		public T getValue() {
			if (decoder == null)
				return value;
			return decoder.call(value);
		}

		void validate() {
			if (validator != null)
				validator.run();
		}

		@Override
		public void setValue(T t) {
			validate();
			// Compared in decoded form: the incoming value is matched against getValue(), not
			// against the stored field.
			if (!LangHelper.equals(t, getValue())) {
				T oldValue = null;
				if (listeners != null && !listeners.isEmpty()) {
					fireBeforeSet(t);
					// oldValue is read only when there are listeners, after beforeSet has run.
					oldValue = getValue();
				}
				this.value = encoder == null ? t : encoder.call(t);
				if (listeners != null && !listeners.isEmpty()) {
					fireAfterSet(oldValue);
				}
			}
		}

		void fireAfterSet(T oldValue) {
			validate();
			try {
				// end() runs in finally, so the pass over listeners is closed even when a listener
				// throws.
				listeners.begin();
				while (listeners.hasNext()) {
					// newValue and oldValue are both the decoded form.
					listeners.getNext().afterSet(this, getValue(), oldValue);
				}
			} finally {
				listeners.end();
			}
		}

		void fireBeforeSet(T value) {
			validate();
			try {
				listeners.begin();
				while (listeners.hasNext()) {
					
					final HolderListener<T> next = listeners.getNext();
					if(next == null) {
						LangHelper.throwRuntime("ZOO-9184 NullPointerException " + listeners.toString());
					}
					
					// Receives the incoming value and the current decoded value.
					next.beforeSet(this, value, getValue());
				}
			} finally {
				listeners.end();
			}
		}

		@Override
		public Listeners<HolderListener<T>> getListeners() {
			validate();
			if (listeners == null) {
				listeners = new Listeners<HolderListener<T>>();
			}
			return listeners;
		}

		@Override
		public void addListener(HolderListener<T> l, boolean fireAfterSet) {
			getListeners().add(l);
			if (fireAfterSet) {
				// Gives the new listener the current value once, with null as the old value.
				l.afterSet(this, getValue(), null);
			}
		}

		/** Adds listener with <code>fireAfterSet</code> = <code>false</code> */
		@Override
		public void addListener(HolderListener<T> l) {
			addListener(l, false);
		}

		/**
		 * Removes only when present; like every listener access here, this creates the listener
		 * list if it is missing.
		 */
		public final void removeListenerSafe(HolderListener<T> l) {
			if (getListeners().contains(l)) {
				removeListener(l);
			}
		}

		@Override
		public void removeListener(HolderListener<T> l) {
			getListeners().remove(l);
		}

		@Override
		public T get() {
			validate();
			return getValue();
		}

		@Override
		public void set(T t) {
			setValue(t);
		}

		@Override
		public String toString() {
			// Prints the stored field, which is the encoded form when an encoder is set.
			return String.valueOf(value);
		}

		@Override
		public void setFrom(Holder<T> holder) {
			setValue(holder.getValue());
		}

		/** Creates sync of viewable holder into target holder */
		public static <T> HolderListener<T> sync(HolderView<T> viewable, final Holder<T> target) {
			// Copies the view's current value into target now and on each later change; remove the
			// returned listener from the view to stop.
			HolderListener<T> holderListener = new HolderListener.Adapter<T>() {

				@Override
				public final void afterSet(HolderView<T> holder, T newValue, T oldValue) {
					target.set(newValue);
				}

			};
			viewable.getListeners().add(holderListener);
			target.set(viewable.get());
			return holderListener;
		}

		public static <T> Holder<T> create(T t) {
			return new Holder.Impl<T>(t);
		}

		public static <T> Holder<T> create() {
			return new Holder.Impl<T>();
		}

		public static <T> Holder<T>[] newArray(int n, T t) {
			// Each element is its own Impl, and all start from the same t reference.
			Holder.Impl<T>[] array = new Holder.Impl[n];
			for (int i = 0; i < array.length; i++) {
				array[i] = new Holder.Impl<T>(t);
			}
			return array;
		}

		@Override
		public boolean is(T t) {
			return LangHelper.equals(get(), t);
		}

		@Override
		public boolean is(T t1, T t2) {
			return is(t1) || is(t2);
		}

		@Override
		public boolean is(T t1, T t2, T t3) {
			return is(t1) || is(t2) || is(t3);
		}

		@Override
		public boolean is(T t1, T t2, T t3, T t4) {
			return is(t1) || is(t2) || is(t3) || is(t4);
		}

		@Override
		public boolean isNot(T t) {
			return !is(t);
		}

		@Override
		public boolean isNull() {
			return get() == null;
		}

		@Override
		public boolean isNotNull() {
			return !isNull();
		}

		@Override
		public void setNull() {
			set(null);
		}

		@Override
		public void reset() {
			validate();
			// Listeners are cleared first, so restoring the default notifies nobody.
			if (listeners != null)
				listeners.clear();
			T value = defaultValue;
			if (value == null) {
				setNull();
			} else {
				set(value);
			}
		}
	}

	public static class ImmutableImpl<T> extends Impl<T> implements HolderListener<T> {

		Holder<T> target;

		public ImmutableImpl(Holder<T> target) {
			this.target = target;
			// Registering here makes target fire events to this view even when target has no other
			// listener.
			target.getListeners().add(this);
		}

		@Override
		public T get() {
			return target.get();
		}

		@Override
		public T getValue() {
			return target.getValue();
		}

		@Override
		public void set(T t) {
			LangHelper.throwNotAllowed();
		}

		@Override
		public void setValue(T t) {
			LangHelper.throwNotAllowed();
		}

		@Override
		public void beforeSet(HolderView<T> sender, T newValue, T oldValue) {
			if (listeners != null && !listeners.isEmpty()) {
				// Relays only when this view has listeners; fireBeforeSet passes newValue and the
				// target's current value.
				fireBeforeSet(newValue);
			}
		}

		@Override
		public void afterSet(HolderView<T> sender, T newValue, T oldValue) {
			if (listeners != null && !listeners.isEmpty()) {
				// Relays oldValue; fireAfterSet reads the new value from target, which is already
				// updated.
				fireAfterSet(oldValue);
			}
		}

	}

}

/*
 * Double-buffers a mutable value: subclasses fill next, then setNext publishes it and keeps the
 * previously published object (v0 the first time) as the next buffer to fill.
 */
package lorvario.util.lang.value;

import lorvario.util.lang.Holder;

public abstract class AbstractMutableHolder<M, T extends Comparable<T>> extends Holder.Impl<M> {

	public transient Range<T> range;
	
	transient M v0 = newMutable();
	transient M v1 = newMutable();
	transient M next = v1;
	
	protected void setNext() {
		M tmp = value == null ? v0 : value;
		super.setValue(next);
		next = tmp;
	}
	
	@Override
	public void setValue(M v) {
		super.setValue(v);
	}

	protected abstract M newMutable();


}

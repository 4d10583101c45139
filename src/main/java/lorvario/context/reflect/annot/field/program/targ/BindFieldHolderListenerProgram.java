/*
 * Connects a HolderListener field to a HolderView model property: the field's listener is added to
 * the holder when the context binds and removed when it unbinds.
 */
package lorvario.context.reflect.annot.field.program.targ;

import lorvario.context.reflect.annot.bind.AbstractBindAdapter;
import lorvario.context.reflect.annot.bind.BindContext;
import lorvario.context.reflect.annot.bind.BindInfo;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;

public class BindFieldHolderListenerProgram extends BindFieldAbstractProgram {

	@Override
	public Class<?> getRequiredFieldType() {
		return HolderListener.class;
	}

	@Override
	public Class<?> getRequiredPropertyType() {
		return HolderView.class;
	}

	@Override
	protected void process(final BindInfo ext, final BindContext bc, Object target) {
		// The listener is read from the field once, when process runs, so reassigning the field
		// later does not change which listener is attached.
		final HolderListener listener = (HolderListener) getFieldValue(target);
		bc.addAdapter(new AbstractBindAdapter() {

			HolderView holder;

			@Override
			public void onBind(Object bindValue) {
				// A null holder attaches nothing, and onUnbind then has nothing to remove.
				holder = (HolderView) ext.getValue(bc);
				if (holder != null)
					holder.addListener(listener, true);
			}

			@Override
			public void onUnbind() {
				if (holder != null) {
					holder.removeListener(listener);
					holder = null;
				}
			}
		});
	}

	@Override
	protected void updateField() {
		// has no reverse invoke
	}
}

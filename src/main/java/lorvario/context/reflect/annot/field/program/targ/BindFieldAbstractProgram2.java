/*
 * Generic bind field program for annotations that carry a Bind, which subclasses extract through
 * getBind(A). process registers a bind adapter on the target's BindContext. On bind, the adapter
 * reads the property and either subscribes to a HolderView or pushes the value once, optionally
 * transformed, and it starts periodic updates when the interval is positive. On unbind it
 * detaches, cancels the pending task and, unless a ModelAwareView skips it, pushes null. Every
 * update passes reason, target and value straight to the abstract three-argument hook instead of
 * staging them in fields.
 */
package lorvario.context.reflect.annot.field.program.targ;

import java.lang.annotation.Annotation;

import lorvario.common.api.time.model.TimeTask;
import lorvario.common.api.time.model.TimeTaskManager;
import lorvario.common.api.view.ModelAwareView;
import lorvario.common.api.view.ViewApi;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindUpdateReason;
import lorvario.context.reflect.annot.ReflectionAnnotationManager;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.bind.AbstractBindAdapter;
import lorvario.context.reflect.annot.bind.BindContext;
import lorvario.context.reflect.annot.bind.BindInfo;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.context.reflect.annot.field.program.AbstractFieldAnnotationProgram;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;

public abstract class BindFieldAbstractProgram2<A extends Annotation> extends AbstractFieldAnnotationProgram<A> {

	public boolean updatingField;
	/**
	 * While updatingModel is true no field update happens; updatingField is raised around each
	 * hook call.
	 */
	public boolean updatingModel;

	/**
	 * Gets it from {@link FieldAnnotationInfo#annot}.
	 */
	protected Bind getBind() {
		// getBind, getUpdateInterval and isInverse all read the annotation again on each call.
		FieldAnnotationInfo<A> annotInfo = this.annotInfo;
		return getBind(annotInfo.annot);
	}

	protected float getUpdateInterval() {
		return getBind().updateInterval();
	}

	protected boolean isInverse() {
		return getBind().inverse();
	}

	/**
	 * Gets it from field annot.
	 */
	public abstract Bind getBind(A annot);

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_TARGET;
	}

	// ~

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public final void process(final Object target) throws Exception {
		Bind bind = getBind();
		final BindInfo ext = ((FieldAnnotationInfo) annotInfo).getBindInfo(bind);
		final BindContext bc = handler.manager.getBindContext(target);

		bc.addAdapter(new AbstractBindAdapter() {

			HolderView holder;

			HolderListener holderListener;

			TimeTask updateTask;

			Runnable updateRunnable;

			@Override
			public void onBind(Object bindValue) {
				// Any exception while reading or pushing the value is rethrown as a runtime
				// exception naming the concrete program class, the annotation info and the
				// annotation.
				try {
					Object value = ext.propertyAccessor.getTargetProperty(bc);
					boolean hasInterval;
					if (value instanceof HolderView) {
						holder = (HolderView) value;
						// The listener is created once per adapter and reused when the context
						// binds again.
						if (holderListener == null)
							holderListener = new HolderListener.Adapter() {

								@Override
								public void afterSet(HolderView holder, Object newValue, Object oldValue) {
									newValue = ext.transformAccessor != null ? //
											ext.transformAccessor.getTargetProperty(bc) : newValue;
									updateField(BindUpdateReason.holderValueSet, ext, bc, target, newValue);
								}
							};

						holder.addListener(holderListener, true);
					} else {
						Object val = ext.transformAccessor != null ? //
								ext.transformAccessor.getTargetProperty(bc)
								: value;
						updateField(BindUpdateReason.bind, ext, bc, target, val);
					}

					// schedule permanent update
					hasInterval = getUpdateInterval() > 0;
					if (hasInterval) {
						scheduleUpdate();
					}
				} catch (Exception e) {
					LangHelper.throwRuntime(e, "%s.onBind() failed, annotInfo=%s, annot=%s", //
							BindFieldAbstractProgram2.this.getClass().getSimpleName(), //
							annotInfo, ((FieldAnnotationInfo) annotInfo).annot);
				}
			}

			@Override
			public void onUnbind() {
				// remove holder listener
				if (holder != null) {
					// holder is non-null only after a HolderView bind, by which point
					// holderListener has been created.
					holder.removeListener(holderListener);
					holder = null;
				}
				// cancel schedules
				if (updateTask != null) {
					updateTask.cancel();
					updateTask = null;
				}
				// A ModelAwareView with skipUpdate set gets no final null update.
				boolean noSkip = target instanceof ModelAwareView ? !((ModelAwareView) target).skipUpdate : true;
				if (noSkip) {
					updateField(BindUpdateReason.unbind, ext, bc, target, null);
				}
			}

			void scheduleUpdate() {
				// update model field interval
				ViewApi api = getBean(ViewApi.class);
				final TimeTaskManager timeTaskManager = api.timeTaskManager;
				if (updateRunnable == null) {
					// Each run pulls the current value, updates the field and schedules the next
					// run, until onUnbind cancels the pending task.
					updateRunnable = new Runnable() {

						@Override
						public void run() {
							Object value = ext.getValue(bc);
							updateField(BindUpdateReason.scheduled, ext, bc, target, value);
							updateTask = null;
							scheduleUpdate();
						}
					};
				}

				updateTask = timeTaskManager.addAfter(updateRunnable, getUpdateInterval());
			}

		});
	}

	protected final void updateField(BindUpdateReason reason, BindInfo info, BindContext bc, Object target, Object value) {
		// Here only updatingModel blocks an update; no skipUpdateOn reason check is made.
		if (updatingModel)
			return;

		updatingField = true;
		try {
			// info and bc are not forwarded; the hook receives only reason, target and value.
			updateField(reason, target, value);
		} finally {
			updatingField = false;
		}
	}

	protected abstract void updateField(BindUpdateReason reason, Object target, Object value);

}

/*
 * Base for @Bind field programs at the field-target layer. At runtime it registers a bind adapter
 * on the bean's bind context that pushes bound model values into the annotated field; at
 * code-generation time it emits matching statements into a generated case block. accept narrows
 * matching by optional field and property type requirements that subclasses supply. The adapter
 * calls updateField on bind, on holder value changes, on each scheduled interval and on unbind.
 * updateField stages reason, ext, bc, target and value in protected fields and then calls the
 * parameterless hook that subclasses override, so those fields only hold data during that call.
 */
package lorvario.context.reflect.annot.field.program.targ;

import com.sun.codemodel.JAssignmentTarget;
import com.sun.codemodel.JBlock;
import com.sun.codemodel.JClass;
import com.sun.codemodel.JExpr;
import com.sun.codemodel.JExpression;
import com.sun.codemodel.JInvocation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import lorvario.common.api.time.model.TimeTask;
import lorvario.common.api.time.model.TimeTaskManager;
import lorvario.common.api.view.ModelAwareView;
import lorvario.common.api.view.ViewApi;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindUpdateReason;
import lorvario.context.reflect.annot.ReflectionLayer;
import lorvario.context.reflect.annot.ReflectionProgramList;
import lorvario.context.reflect.annot.bind.AbstractBindAdapter;
import lorvario.context.reflect.annot.bind.BindContext;
import lorvario.context.reflect.annot.bind.BindInfo;
import lorvario.context.reflect.annot.bind.BindPropertyAccessor;
import lorvario.context.reflect.annot.code.AnnotatedTypeInfo;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.context.reflect.annot.field.program.AbstractFieldAnnotationProgram;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.LangHelper;
import lorvario.util.reflect.PropertyAccessor;

public abstract class BindFieldAbstractProgram extends AbstractFieldAnnotationProgram<Bind> {

	/*
	 * Dirty hack for avoid passing fields as method parameters for allow override `updateField()` without parameters.
	 */
	protected BindContext bc;

	/**
	 * These staged fields are set just before the parameterless updateField hook runs and reset to
	 * null after it returns normally.
	 */
	protected BindInfo ext;
	protected BindUpdateReason reason;
	protected Object target;
	protected Object value;

	@Override
	public Class<Bind> getAnnotType() {
		return Bind.class;
	}

	@Override
	public boolean accept(FieldAnnotationInfo<Bind> info, ReflectionProgramList programList) {
		// Both type checks run only when the base accept passes, and a null requirement skips its
		// check; for example, requiring HolderView rejects a binding whose property class is
		// String, since HolderView is not assignable from String.
		boolean b = super.accept(info, programList);
		if (b) {
			BindInfo bindInfo = info.getBindInfo(info.annot);
			Class<?> cls = getRequiredPropertyType();
			if (cls != null) {
				b = cls.isAssignableFrom(bindInfo.propertyAccessor.accessor.propertyClass);
			}
			cls = getRequiredFieldType();
			if (b && cls != null) {
				b = cls.isAssignableFrom(info.subjectInfo.fieldType);
			}
		}
		return b;
	}

	@Override
	public ReflectionLayer getLayer() {
		return ReflectionLayer.FIELD_TARGET;
	}

	// ~

	/**
	 * Gets required field type or <code>null</code> if no type requirement.
	 */
	public Class<?> getRequiredFieldType() {
		return null;
	}

	/**
	 * Gets required property type or <code>null</code> if no type requirement.
	 */
	public Class<?> getRequiredPropertyType() {
		return null;
	}

	// ~

	public boolean updatingField;
	/**
	 * Only updatingModel is read here: while it is true, updateField returns at once.
	 * updatingField is public and raised around each subclass update, so outside code can see an
	 * update in progress.
	 */
	public boolean updatingModel;

	public BindInfo getBindAnnotationContextExtension() {
		// Looks the BindInfo up again on every call instead of caching it.
		return annotInfo.getBindInfo(annotInfo.annot);
	}

	public BindPropertyAccessor getBindPropertyAccessor() {
		return getBindAnnotationContextExtension().getAccessor();
	}

	@Override
	public final void process(Object bean) throws Exception {
		// The public entry point is final; subclasses change runtime behaviour by overriding the
		// three-argument process, as the holder-listener program does.
		BindInfo ext = getBindAnnotationContextExtension();
		BindContext bc = handler.manager.getBindContext(bean);
		process(ext, bc, bean);
	}

	/**
	 * Called by {@link #process(Object)}.
	 * 
	 * @param ext
	 *            binding unit related to current field.
	 * @param bc
	 *            context of current binding.
	 * @param target
	 *            bean which method/field has annotation.
	 */
	protected void process(final BindInfo ext, final BindContext bc, final Object target) {
		// ViewApi and its time task manager are fetched once per process call and captured by the
		// adapter for scheduling.
		final ViewApi vapi = getBean(ViewApi.class);
		final TimeTaskManager ttm = vapi.timeTaskManager;
		bc.addAdapter(new AbstractBindAdapter() {

			HolderView holder;

			HolderListener holderListener;

			Runnable updateRunnable;

			TimeTask updateTask;

			@Override
			public void onBind(Object bindValue) {
				// A HolderView property gets a listener so later holder changes reach the field;
				// any other value, or its transform when one exists, is pushed once with reason
				// bind.
				Object value = ext.propertyAccessor.getTargetProperty(bc);
				boolean hasInterval;
				if (value instanceof HolderView) {
					holder = (HolderView) value;
					// The listener is created lazily and kept on the adapter, so repeated bind
					// cycles reuse one instance and onUnbind can find and remove it.
					if (holderListener == null) {
						holderListener = new HolderListener.Adapter() {

							@Override
							public void afterSet(HolderView holder, Object newValue, Object oldValue) {
								// The value passed on is the transformed value if a transform
								// accessor exists, otherwise the holder's newValue argument.
								newValue = ext.transformAccessor != null ? ext.transformAccessor.getTargetProperty(bc)
										: newValue;
								updateField(BindUpdateReason.holderValueSet, ext, bc, target, newValue);
							}
						};
					}
					holder.addListener(holderListener, true);
				} else {
					Object val = ext.transformAccessor != null ? ext.transformAccessor.getTargetProperty(bc) : value;
					updateField(BindUpdateReason.bind, ext, bc, target, val);
				}
				// schedule permanent update
				hasInterval = getAnnot().updateInterval() > 0;
				if (hasInterval)
					scheduleUpdate();
			}

			@Override
			public void onUnbind() {
				// remove holder listener
				if (holder != null) {
					// The listener is removed only if the holder still lists it.
					if (holder.getListeners().contains(holderListener)) {
						holder.removeListener(holderListener);
					}
					holder = null;
				}
				// cancel schedules
				if (updateTask != null) {
					updateTask.cancel();
					updateTask = null;
				}
				// A ModelAwareView with skipUpdate set gets no final update; any other target gets
				// updateField with reason unbind and a null value, which makes the inject program
				// clear its field.
				boolean noSkip = target instanceof ModelAwareView ? !((ModelAwareView) target).skipUpdate : true;
				if (noSkip) {
					updateField(BindUpdateReason.unbind, ext, bc, target, null);
				}
			}

			void scheduleUpdate() {
				// update model field interval
				if (updateRunnable == null) {
					// Each run reads the current value through ext.getValue, updates the field and
					// schedules itself again, so updates repeat every interval until onUnbind
					// cancels the pending task.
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

				// The returned task is kept so onUnbind can cancel it.
				updateTask = ttm.addAfter(updateRunnable, getAnnot().updateInterval());
			}

		});

	}

	protected final void updateField(BindUpdateReason reason, BindInfo ext, BindContext bc, Object target, Object value) {
		if (updatingModel)
			return;

		// skip the configured update reason
		if (getAnnot().skipUpdateOn() == reason) {
			return;
		}

		// Arguments are staged into fields because the subclass hook takes no parameters; the flag
		// is cleared in finally even if the hook throws.
		updatingField = true;
		try {
			this.reason = reason;
			this.ext = ext;
			this.bc = bc;
			this.target = target;
			this.value = value;

			updateField();

			this.reason = null;
			this.ext = null;
			this.bc = null;
			this.target = null;
			this.value = null;
		} finally {
			updatingField = false;
		}
	}

	protected abstract void updateField();

	// ~ code gen

	@Override
	protected final void generateCode() {
		// Statements go into the bind case block of the program list's type, preceded by a marker
		// comment naming the concrete program class.
		Class<?> cls = codeContext.programList.type;
		AnnotatedTypeInfo typeInfo = codeContext.getBindTypeInfo(cls);
		typeInfo.caseBlock.directStatement("//" + getClass().getSimpleName());
		generateCode(typeInfo);
	}

	/**
	 * Called by {@link #generateCode()}.
	 */
	public void generateCode(AnnotatedTypeInfo typeInfo) {
	}

	/**
	 * <code>obj.%fieldName%</code>, <code>model.%fieldName%</code>
	 */
	public JExpression exprModelFieldRef() {
		return exprRef(getBindAnnotationContextExtension().getAccessor());
	}

	/**
	 * <code>obj.%fieldName%</code>, <code>model.%fieldName%</code>
	 */
	public JExpression exprRef(BindPropertyAccessor bpa) {
		// The expression starts at obj when the property is bindable, otherwise at model, and then
		// chains each intermediate accessor; for example, intermediates with getter getA and then
		// field b give obj.getA().b.
		JExpression e = JExpr.ref(bpa.useBindableProperty ? "obj" : "model");
		PropertyAccessor pa = bpa.accessor;
		if (!LangHelper.isEmpty(pa.intermediates)) {
			for (PropertyAccessor x : pa.intermediates) {
				e = ref(e, x);
			}
		} else
			e = ref(e, pa);
		return e;
	}

	JExpression ref(JExpression e, PropertyAccessor pa) {
		// A getter is preferred over the field; when neither exists the expression is returned
		// unchanged.
		Method getter = pa.getter;
		Field field = pa.field;
		if (getter != null)
			e = JExpr.invoke(e, getter.getName());
		else if (field != null)
			e = JExpr.ref(e, field.getName());
		return e;
	}

	/**
	 * Emits method(field, modelRef, bind, transformSource, transformId, inverse, updateInterval)
	 * into the case block.
	 */
	public void invokeBindMethod(AnnotatedTypeInfo typeInfo, String method) {
		BindInfo ai = getBindAnnotationContextExtension();
		JExpression exprModelFieldRef = exprRef(ai.propertyAccessor);

		JAssignmentTarget ref = exprFieldRef();
		JInvocation inv = typeInfo.caseBlock.invoke(method);
		inv.arg(ref);
		inv.arg(exprModelFieldRef);
		inv.arg(JExpr.ref("bind"));
		// transformValue arg
		BindPropertyAccessor trPa = ai.transformAccessor;
		if (trPa != null) {
			// generate binding transform as new transformer case
			TransformValueCodeContext ctx = codeContext.getContext(TransformValueCodeContext.class);
			int id = ctx.nextId();
			JBlock case_ = ctx.jCase.body();
			JClass clsBean = codeContext.model.ref(annotInfo.typeInfo.type);
			case_.decl(0, clsBean, "obj", JExpr.cast(clsBean, JExpr.ref("bean")));
			JExpression exprTrField = exprRef(trPa);
			case_._return(exprTrField);
			inv.arg(JExpr.ref("obj"));
			inv.arg(JExpr.lit(id));
		} else {
			// Without a transform, null and id 0 fill those two argument positions.
			inv.arg(JExpr._null());
			inv.arg(JExpr.lit(0));
		}
		inv.arg(JExpr.lit(getAnnot().inverse()));
		inv.arg(JExpr.lit(getAnnot().updateInterval()));
	}

}

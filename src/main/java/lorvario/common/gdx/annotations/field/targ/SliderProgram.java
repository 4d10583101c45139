/*
 * Binds a Slider field in both directions to a float or int holder. On bind, the adapter
 * registered in process listens on the holder and pushes each new value into the slider. It also
 * listens on the slider and writes its value back to the holder, and copies the holder's range and
 * step onto the slider. On unbind it detaches both listeners and sends a null update. A bound
 * value of any other type gets no holder listener, but the slider listener is still added.
 */
package lorvario.common.gdx.annotations.field.targ;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import lorvario.common.gdx.util.GdxTypeProperty;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindUpdateReason;
import lorvario.context.reflect.annot.ReflectionProgramList;
import lorvario.context.reflect.annot.bind.AbstractBindAdapter;
import lorvario.context.reflect.annot.bind.BindContext;
import lorvario.context.reflect.annot.bind.BindInfo;
import lorvario.context.reflect.annot.field.FieldAnnotationInfo;
import lorvario.util.lang.HolderListener;
import lorvario.util.lang.HolderView;
import lorvario.util.lang.value.MFloat;
import lorvario.util.lang.value.MFloatHolder;
import lorvario.util.lang.value.MInt;
import lorvario.util.lang.value.MIntHolder;
import lorvario.util.lang.value.Range;

public class SliderProgram  extends GdxBindFieldAbstractProgram{

	@Override
	public boolean accept(FieldAnnotationInfo<Bind> a, ReflectionProgramList programs) {
		return !a.annot.bindVisible() && super.accept(a, programs);
	}

	@Override
	public Class<?> getRequiredFieldType() {
		return Slider.class;
	}

	@Override
	public GdxTypeProperty getBindUpdateAction() {
		// No property action is given because updateField below sets the slider value itself.
		return null;
	}
	
	@Override
	protected void process(final BindInfo subject, final BindContext bc, final Object target) {
		super.process(subject, bc, target);
		bc.addAdapter(new AbstractBindAdapter() {
			MIntHolder intHolder;
			HolderListener<MInt> intHolderListener;
			MFloatHolder floatHolder;
			HolderListener<MFloat> floatHolderListener;
			// One slider listener serves both holder kinds. A float holder takes the slider value
			// as is, while an int holder gets it truncated toward zero, so 3.7 becomes 3. If both
			// holders are set, the float holder wins.
			final ChangeListener cl = new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					float value = ((Slider) actor).getValue();
					if (floatHolder != null) {
						floatHolder.setFloat(value);
					} else if (intHolder != null) {
						intHolder.setInt((int) value);
					}
				}
			};
			
			@Override
			public void onBind(Object value) {
				// The argument is overwritten with the value read from the bind context, so the
				// passed-in value is not used.
				value = subject.getValue(bc);
				if (value instanceof MFloatHolder) {
					floatHolder = (MFloatHolder) value;
					// Each listener is created once per adapter and reused on later binds, so the
					// removeListener call in onUnbind gets the same instance that was added.
					if (floatHolderListener == null) {
						floatHolderListener = new HolderListener.Adapter<MFloat>() {
							@Override
							public void afterSet(HolderView<MFloat> holder,
									MFloat request, MFloat old) {
								updateField(BindUpdateReason.holderValueSet, subject, bc, target, request);
							}
						};
					}
					floatHolder.addListener(floatHolderListener, true);
				} else if (value instanceof MIntHolder) {
					intHolder = (MIntHolder) value;
					if (intHolderListener == null) {
						intHolderListener = new HolderListener.Adapter<MInt>() {
							@Override
							public void afterSet(HolderView<MInt> holder,
									MInt request, MInt old) {
								updateField(BindUpdateReason.holderValueSet, subject, bc, target, request);
							}
						};
					}
					intHolder.addListener(intHolderListener, true);
				}
				// The slider listener is added on every bind and removed in onUnbind, which keeps
				// each bind and unbind pair balanced.
				Slider slider = (Slider) getFieldValue(target);
				slider.addListener(cl);
				if (floatHolder != null) {
					Range range = floatHolder.range;
					if (range != null) {
						slider.setRange((float) range.min, (float) range.max);
						if (range.step != null) {
							slider.setStepSize((float) range.step);
						}
					}
				} else if (intHolder != null) {
					Range range = intHolder.range;
					if (range != null) {
						// For int holders, min, max and step are each cast to int before use,
						// which drops any fractional part.
						slider.setRange((int) range.min, (int) range.max);
						if (range.step != null) {
							slider.setStepSize((int) range.step);
						}
					}
				}
			}
			@Override
			public void onUnbind() {
				Slider slider = (Slider) getFieldValue(target);
				slider.removeListener(cl);
				if (floatHolder != null) {
					floatHolder.removeListener(floatHolderListener);
					floatHolder = null;
				}
				if (intHolder != null) {
					intHolder.removeListener(intHolderListener);
					intHolder = null;
				}
				// This null update reaches updateField only after both holders are cleared, and
				// updateField returns early on null.
				updateField(BindUpdateReason.unbind, subject, bc, target, null);
			}
		});
	}
	
	@Override
	protected void updateField() {
		// A null value, as sent on unbind, leaves the slider at its last position.
		if (value == null) {
			// do nothing so far
			return;
		}
		Slider slider = (Slider) getFieldValue(target);
		// Only MFloat and MInt values move the slider; a value of any other type is ignored.
		if (value instanceof MFloat) {
			slider.setValue(((MFloat) value).getValue());
		} else if (value instanceof MInt) {
			slider.setValue(((MInt) value).getValue());
		}
	}
	
}

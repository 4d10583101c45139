/*
 * Maps @BindEnabled onto the ButtonDisabled property, not an enabled one, and hands
 * GdxBindFieldAbstractProgram2 the nested @Bind taken from the annotation's value.
 */
package lorvario.common.gdx.annotations.field.targ;

import lorvario.common.gdx.util.GdxTypeProperty;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindEnabled;

public class ButtonEnabledProgram extends GdxBindFieldAbstractProgram2<BindEnabled> {

	@Override
	public GdxTypeProperty getBindUpdateAction() {
		return GdxTypeProperty.ButtonDisabled;
	}

	@Override
	public Bind getBind(BindEnabled annot) {
		return annot.value();
	}
	
	@Override
	public Class<BindEnabled> getAnnotType() {
		return BindEnabled.class;
	}
}

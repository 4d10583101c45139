/*
 * Maps @BindChecked onto the ButtonChecked property and hands GdxBindFieldAbstractProgram2 the
 * nested @Bind taken from the annotation's value.
 */
package lorvario.common.gdx.annotations.field.targ;

import lorvario.common.gdx.util.GdxTypeProperty;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindChecked;

public class ButtonCheckedProgram extends GdxBindFieldAbstractProgram2<BindChecked> {

	@Override
	public GdxTypeProperty getBindUpdateAction() {
		return GdxTypeProperty.ButtonChecked;
	}

	@Override
	public Bind getBind(BindChecked annot) {
		return annot.value();
	}

	@Override
	public Class<BindChecked> getAnnotType() {
		return BindChecked.class;
	}
}

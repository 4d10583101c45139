/*
 * Maps @BindTouchable onto the ActorTouchable property and hands GdxBindFieldAbstractProgram2 the
 * nested @Bind taken from the annotation's value.
 */
package lorvario.common.gdx.annotations.field.targ;

import lorvario.common.gdx.util.GdxTypeProperty;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindTouchable;

public class ActorTouchableProgram extends GdxBindFieldAbstractProgram2<BindTouchable> {

	@Override
	public GdxTypeProperty getBindUpdateAction() {
		return GdxTypeProperty.ActorTouchable;
	}

	@Override
	public Bind getBind(BindTouchable annot) {
		return annot.value();
	}

	@Override
	public Class<BindTouchable> getAnnotType() {
		return BindTouchable.class;
	}
}

/*
 * Maps @BindVisible onto the ActorVisible property and hands GdxBindFieldAbstractProgram2 the
 * nested @Bind taken from the annotation's value.
 */
package lorvario.common.gdx.annotations.field.targ;

import lorvario.common.gdx.util.GdxTypeProperty;
import lorvario.context.annotations.Bind;
import lorvario.context.annotations.BindVisible;

public class ActorVisibleProgram2 extends GdxBindFieldAbstractProgram2<BindVisible> {

	@Override
	public GdxTypeProperty getBindUpdateAction() {
		return GdxTypeProperty.ActorVisible;
	}

	@Override
	public Bind getBind(BindVisible annot) {
		return annot.value();
	}

	@Override
	public Class<BindVisible> getAnnotType() {
		return BindVisible.class;
	}
}

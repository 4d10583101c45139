/*
 * Binds a field to the ActorVisible property through GdxBindFieldAbstractProgram, declares Actor
 * as the required field type and reports uniqueKey as true.
 */
package lorvario.common.gdx.annotations.field.targ;

import com.badlogic.gdx.scenes.scene2d.Actor;

import lorvario.common.gdx.util.GdxTypeProperty;

public class ActorVisibleProgram extends GdxBindFieldAbstractProgram {

	@Override
	public Class<?> getRequiredFieldType() {
		return Actor.class;
	}
	
	@Override
	public GdxTypeProperty getBindUpdateAction() {
		return GdxTypeProperty.ActorVisible;
	}
	
	@Override
	public boolean uniqueKey() {
		return true;
	}
}

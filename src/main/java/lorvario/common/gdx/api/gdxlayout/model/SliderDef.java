/*
 * Progress bar definition plus knobDown and knobOver hashes and skin and style names.
 */
package lorvario.common.gdx.api.gdxlayout.model;

import lorvario.util.lang.NameHash;

public class SliderDef extends ProgressBarDef {

	public NameHash knobDown;
	public NameHash knobOver;
	public String skin;
	public String style;

	@Override
	public ActorType getType() {
		return ActorType.slider;
	}
}

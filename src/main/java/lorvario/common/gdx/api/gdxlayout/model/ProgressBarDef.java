/*
 * Progress bar definition listing drawable hashes for background, fill, foreground and knob parts,
 * most with a disabled variant; the knob itself is a full ImageDef, and vertical selects the
 * orientation.
 */
package lorvario.common.gdx.api.gdxlayout.model;

import lorvario.util.lang.NameHash;

public class ProgressBarDef extends GroupDef {

	public NameHash background;
	public NameHash disabledBackground;
	public NameHash disabledFill;
	public NameHash disabledForeground;
	public NameHash disabledKnob;
	public NameHash disabledKnobAfter;
	public NameHash disabledKnobBefore;
	public NameHash fill;
	public NameHash foreground;
	public ImageDef knob;
	public NameHash knobAfter;
	public NameHash knobBefore;
	public boolean vertical;

	@Override
	public ActorType getType() {
		return ActorType.progressBar;
	}
}

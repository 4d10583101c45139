/*
 * Sets the generated onClick override and its view, id, event, x and y parameters before
 * super.init(), so the base initialisation sees them.
 */
package lorvario.common.gdx.annotations.field.targ;

import lorvario.context.reflect.annot.code.AbstractProgramCodeContext;

public class ClickProgramCodeContext extends AbstractProgramCodeContext {

	@Override
	public void init() {
		overrideMethod = "onClick";
		overrideMethodParams = new String[] { "view", "id", "event", "x", "y" };
		super.init();
	}
}

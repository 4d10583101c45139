/*
 * Code context for the generated getTransformedValue(bean, id) override, into which bind programs
 * add one case per transform accessor.
 */
package lorvario.context.reflect.annot.field.program.targ;

import lorvario.context.reflect.annot.code.AbstractProgramCodeContext;

public class TransformValueCodeContext extends AbstractProgramCodeContext {

	@Override
	public void init() {
		overrideMethod = "getTransformedValue";
		overrideMethodParams = new String[] { "bean", "id" };
		super.init();
	}
}

/*
 * Event script: accept filters event types, and the empty prepare hook runs just before
 * evaluation.
 */
package lorvario.common.api.view;

import lorvario.util.lang.AbstractIdEntity;
import lorvario.util.lang.Filter;
import lorvario.util.lang.event.PayloadEnum;
import lorvario.util.xpr.Xpr;

public abstract class ScriptInfo<T extends PayloadEnum> extends
		AbstractIdEntity implements Filter<PayloadEnum> {
	public Xpr script;

	public void prepare() {
	}
}

/*
 * Base for GdxApi implementations, giving them an injected DebugApi and a helper that runs a
 * callable through GdxHelper and returns its result.
 */
package lorvario.common.gdx.api;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.debug.DebugApi;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.Callable;

public abstract class AbstractGdxApi extends AbstractApi implements GdxApi {
	
	@Autowired
	public DebugApi debugApi;
	
	protected <T> T runInUiThread(Callable.CR<T> cr) {
		return GdxHelper.runInUiThread(cr);
	}

}

/*
 * Owns a shared scheduled executor that destroy stops with shutdownNow, so queued tasks do not
 * run. It reports debug mode as LangHelper.isAssert returns it.
 */
package lorvario.common.api.system;

import java.util.concurrent.ScheduledExecutorService;

import lorvario.common.api.AbstractApi;
import lorvario.util.lang.LangHelper;

public class SystemApi extends AbstractApi
{
	public final ScheduledExecutorService scheduler = LangHelper.newScheduledExecutor(this, 3);

	@Override
	public void destroy()
	{
		scheduler.shutdownNow();
		super.destroy();
	}

	public boolean isDebug()
	{
		return LangHelper.isAssert();
	}

	public ScheduledExecutorService scheduler()
	{
		return scheduler;
	}
}

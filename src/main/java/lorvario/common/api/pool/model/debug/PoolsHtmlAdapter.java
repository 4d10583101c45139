/*
 * Serves an HTML debug page that lists every pool registered with PoolApi in a sortable EasyUI
 * grid. processRequest handles the "snapshot" command by storing the current size of each
 * DebugPool. processResponse then renders the command form, the column layout and the row data, so
 * the delta column shows growth since the last snapshot.
 */
package lorvario.common.api.pool.model.debug;

import java.io.IOException;

import lorvario.common.api.pool.PoolApi;
import lorvario.common.api.pool.model.Pool;
import lorvario.context.annotations.Autowired;
import lorvario.util.html.HtmlAdapter;
import lorvario.util.html.easyui.EasyUI;
import lorvario.util.html.easyui.EasyUIDataGrid;
import lorvario.util.lang.Callable;
import lorvario.util.lang.registry.RegistryView;
import lorvario.util.reflect.ReflectHelper;

public class PoolsHtmlAdapter extends HtmlAdapter
{
	@Autowired
	public PoolApi poolApi;

	@Override
	public void processRequest()
	{
		String cmd = request.getCmd();
		RegistryView<Pool<?>> itemView = poolApi.pools();

		if ("snapshot".equals(cmd))
		{
			// Pools that are not DebugPools keep no snapshot and are skipped. "refresh" needs no
			// work here, because processResponse rebuilds the whole page on every request.
			for (Pool pool : itemView)
			{
				if (!(pool instanceof DebugPool))
				{
					continue;
				}

				DebugPool<?> debugPool = (DebugPool<?>) pool;
				debugPool.updateSnapshotSize();
			}
		}
	}

	@Override
	public void processResponse() throws IOException
	{
		html.commandsForm("refresh", "snapshot");

		RegistryView<Pool<?>> itemView = poolApi.pools();

		EasyUIDataGrid dg = new EasyUI(html).dataGrid().title("pools").fitColumns().rownumbers();
		dg.addColumn("type").sortable();
		dg.addColumn("name").sortable();
		dg.addColumn("factory").sortable();

		// Columns given a debugValue callback read the named property only from a DebugPool.
		// Columns without one, such as size (shown as "free"), are read from every pool.
		dg.addColumn("total").callback(debugValue("total")).sortable();
		dg.addColumn("usedCount").callback(debugValue("usedCount")).title("busy").sortable();
		dg.addColumn("size").title("free").sortable();
		dg.addColumn("useCount").callback(debugValue("useCount")).title("used").sortable();
		dg.addColumn("snapshotSize").callback(debugValue("snapshotSize")).sortable();
		dg.addColumn("delta").callback(debugValue("delta")).sortable();

		dg.render(html);
		// The grid markup is rendered first. Then a data script fills its rows from the registry
		// view, one row per pool.
		dg.renderDataScript(html, itemView);
	}

	/**
	 * Only a DebugPool counts its items; a plain pool (made while assertions are off, or before
	 * the libGDX application existed) leaves these columns empty.
	 */
	static Callable.CRP<Object, Object> debugValue(final String property)
	{
		return new Callable.CRP<Object, Object>()
		{
			@Override
			public Object call(Object pool)
			{
				return pool instanceof DebugPool ? ReflectHelper.getPropertyValue(pool, property) : null;
			}
		};
	}
}

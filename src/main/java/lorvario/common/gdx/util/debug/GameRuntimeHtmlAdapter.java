/*
 * Renders a runtime diagnostics page: four empty D3 chart containers for memory, timing, system
 * timing and input events, followed by a table with the stack of every live thread.
 */
package lorvario.common.gdx.util.debug;

import java.io.IOException;
import java.util.Map;

import lorvario.common.gdx.util.debug.runtime.GameFrameInfoAdapter;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.html.d3js.D3Chart;
import lorvario.util.lang.StringHelper;

public class GameRuntimeHtmlAdapter extends ModelAwareHtmlAdapter<GameFrameInfoAdapter> {
	@Override
	public void processResponse() throws IOException {
		// Ajax requests get no output from this method and return before any chart or thread table
		// is written.
		if (request.isAjax()) {
			boolean timings = "timing".equals(request.getParameter("dataType"));

			return;
		}

		html.h3("Memory usage");

		D3Chart chart = new D3Chart("mem");
		chart.width = 1000;
		chart.height = 200;
		chart.htmlReport(html);

		html.h3("Timing");
		chart = new D3Chart("t");
		chart.width = 1000;
		chart.height = 200;
		chart.showLegend = true;
		chart.htmlReport(html);

		html.h3("System timing");
		chart = new D3Chart("st");
		chart.width = 1000;
		chart.height = 200;
		chart.htmlReport(html);

		html.h3("Input events");
		chart = new D3Chart("input");
		chart.width = 1000;
		chart.height = 200;
		chart.htmlReport(html);

		// getAllStackTraces gives a snapshot taken at this moment, so threads that start or end
		// while the page is being written are not reflected.
		Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();

		html.style(".stack {font-family: monospace; font-size: 12px;}");

		html.tableHeader("#", "name", "stack");

		int i = 0;
		for (Map.Entry<Thread, StackTraceElement[]> entry : traces.entrySet()) {
			Thread thread = entry.getKey();
			StackTraceElement[] stack = entry.getValue();

			// Each frame goes on its own line, and the stack class keeps the frames in a small
			// monospace font.
			StringBuilder sb = StringHelper.clearSB();
			for (StackTraceElement se : stack) {
				sb.append(se).append(StringHelper.EOL);
			}

			html.tr().tdNum(++i).td(thread.getName()).td().attrClass("stack").text(sb).endTd().endTr();
		}

		html.endTable();
	}
}

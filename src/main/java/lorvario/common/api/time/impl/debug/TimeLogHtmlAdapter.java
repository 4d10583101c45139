/*
 * Renders a debug HTML page over the shared TimeLog's recorded events. Links switch between three
 * views: a per-thread timeline chart, a collapsible tree grid and a grouped table. processRequest
 * runs first and turns the log's enabled flag on or off from the "enable" or "disable" command.
 * processResponse then writes the link bar and a command form, and calls one renderer. Event times
 * arrive in nanoseconds; timeMs turns them into milliseconds and px into pixels at pixelsPerMs per
 * millisecond.
 */
package lorvario.common.api.time.impl.debug;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import lorvario.common.api.time.model.TimeLog;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.html.d3js.D3Chart;
import lorvario.util.html.d3js.D3CurveType;
import lorvario.util.html.d3js.D3Line;
import lorvario.util.html.easyui.EasyUI;
import lorvario.util.html.easyui.EasyUITreeGrid;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.tree.Tree;

public class TimeLogHtmlAdapter extends ModelAwareHtmlAdapter<Object> {

	TimeLog timelog = TimeLog.getInstance();

	@Override
	public void processRequest() throws IOException {
		super.processRequest();

		if ("disable".equals(cmd)) {
			timelog.enabled = false;
		} else if ("enable".equals(cmd)) {
			timelog.enabled = true;
		}
	}

	@Override
	public void processResponse() throws IOException {
		EasyUI ui = new EasyUI(html);

		String view = request.get("view");
		for (String name : new String[]{"chart", "tree", "table"}) {
			html.a().attrHref("?view=" + name).text(name).endA().nbsp();
		}

		// The form offers the command that flips the current state, so an enabled log shows
		// "disable".
		html.commandsForm(timelog.enabled ? "disable" : "enable");

		// A request without a view shows the chart; an unknown view value shows only the links and
		// the form.
		if (view == null) {
			view = "chart";
		}

		if ("chart".equals(view)) {
			renderEventChart(timelog);
		} else if ("tree".equals(view)) {
			renderEventTree(timelog, ui);
		} else if ("table".equals(view)) {
			renderEventTable(timelog, ui);
		}
	}

	/**
	 * Shows leaf events sorted by id, then by data, with a group row in front of each run of equal
	 * ids and one total row at the top. Summary rows start at beginTime 0 and beginMem 0, so their
	 * endTime and endMem simply add up durations and memory deltas. A beginTime of 0 is also what
	 * marks them as summary rows further down.
	 */
	void renderEventTable(TimeLog log, EasyUI ui) {
		Array<TimeLog.Event> events = new Array();
		populateLeafEvents(log.rootEvents.values(), events);

		events.sort(new Comparator<TimeLog.Event>() {
			@Override
			public int compare(TimeLog.Event o1, TimeLog.Event o2) {
				int i = o1.id.compareTo(o2.id);
				if (i == 0) {
					i = StringHelper.compare(o1.data, o2.data);
				}
				return i;
			}
		});

		TimeLog.Event sum = TimeLog.createEvent();
		sum.beginMem = 0L;
		sum.beginTime = 0L;
		sum.id = "total";
		TimeLog.Event dup = null;
		// size is re-read each pass since group rows are inserted into the array
		for (int i = 0; i < events.size; i++) {
			TimeLog.Event ev = events.get(i);

			// Sorting puts equal ids next to each other, so each id gets one group row; for
			// example a, a, b becomes [A-sum, a, a, B-sum, b].
			if (dup == null || !ev.id.equals(dup.id)) {
				dup = TimeLog.createEvent();
				dup.beginMem = 0L;
				dup.beginTime = 0L;
				dup.id = ev.id;
				events.insert(i, dup);
				// The insert moves the current event to i+1, so i is moved on as well; otherwise
				// the same event would be counted twice.
				i++;
			}

			dup.endTime += ev.getDuration();
			dup.endMem += ev.getDeltaMem();

			sum.endTime += ev.getDuration();
			sum.endMem += ev.getDeltaMem();
		}

		events.insert(0, sum);

		html.style(".sum {background-color: #ddd; font-weight: bold}");
		html.tableHeader("#", "id", "data", "duration", "mem");
		int n = 1;
		for (TimeLog.Event ev : events) {
			html.tr();
			// A summary row is numbered 0 and restarts the count, so leaf rows are numbered 1, 2,
			// … within their group.
			if (ev.beginTime == 0L) {
				html.attrClass("sum");
				n = 0;
			}
			// For summary rows beginMem is 0, so this prints the summed memory delta.
			String mem = StringHelper.getLengthFormatted(ev.endMem - ev.beginMem);
			html.td(n++)
					.td(ev.id)
					.td(ev.data)
					.td(timeMs(ev.getDuration()))
					.td(mem)
					.endTr();
		}

		html.endTable();
	}

	/**
	 * Writes the chart CSS first. Threads whose names start with "debug" are skipped; the rest are
	 * sorted by name and each gets its own timeline. A step line of memory in whole MiB against
	 * relative time in milliseconds is drawn below, using points from all those threads.
	 */
	void renderEventChart(TimeLog log) throws IOException {
		html.style();

		html.plain(".thread {position: relative; height: 420px}\n");
		// The tick row sits just under the 384 px band area used by the .bN classes.
		html.plain(".t {position: absolute; top: %dpx; border-left: 1px solid #000000; border-bottom: 1px solid #000000; font-family: Verdana; font-size: 10px;}\n",
		           384 + 4);
		html.plain(".b {position: absolute; border: 1px solid #000000; overflow:hidden;}\n");
		html.plain(".b pre {margin: 2px; font-family: Verdana; font-size: 10px; word-wrap: break-word;}\n");
		// Depth level i gets its own band, ever lower and darker: for example i = 2 gives top
		// 64px, height 320px, rgb(218,243,218).
		for (int i = 0; i < 12; i++) {
			int base = i * 6;
			int x = 230 - base;

			int y = i * 32;
			html.plain(".b%d {top: %dpx; height: %dpx; background-color: rgb(%d,%d,%d);}\n",
			           i, y, 384 - y, x, 255 - base, x);
		}

		html.raw("</style>\n");


		Array<Thread> threads = LangHelper.array();
		for (Thread thread : log.rootEvents.keySet()) {
			if (!thread.getName().startsWith("debug")) {
				threads.add(thread);
			}
		}

		threads.sort(new Comparator<Thread>() {
			@Override
			public int compare(Thread o1, Thread o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});

		for (Thread t : threads) {
			renderEventChart(log.rootEvents.get(t));
		}

		D3Chart chart = new D3Chart("mem");
		chart.height = 200;
		chart.margin.right = chart.margin.left = 0;
		D3Line line = chart.addLine("main");
		line.curve = D3CurveType.curveStepAfter;

		long timeMax = 0;
		for (Thread t : threads) {
			for (TimeLog.Event event : TimeLog.asList(log.rootEvents.get(t), null)) {
				line.addPointIfMissing(event.getRelativeBeginTimeMs(), event.beginMem / 1024 / 1024);
				line.addPointIfMissing(event.getRelativeEndTimeMs(), event.endMem / 1024 / 1024);
				timeMax = Math.max(timeMax, event.getRelativeEndTime());
			}
		}

		long timeMaxMs = timeMs(timeMax);
		line.sortByX();
		chart.x.domain(0, timeMaxMs);
		// The chart width uses the same px scale as the event boxes, so the memory line lines up
		// with the timelines above it.
		chart.width = px(timeMax);

		chart.htmlReport(html);

	}

	int pixelsPerMs = 5;
	int timeOffset = -1200;
	int tickStep = 100;


	/**
	 * Draws one absolutely placed box per event of the thread's flattened list. Left and width
	 * come from the relative begin time and the duration. The class bN sets the vertical band by
	 * depth.
	 */
	void renderEventChart(TimeLog.Event rootEvent) {

		html.raw("<div class=\"thread\">\n");

		html.raw("<div>\n");

		List<TimeLog.Event> events = TimeLog.asList(rootEvent, null);

		long memMax = 0;
		for (TimeLog.Event event : events) {
			memMax = Math.max(memMax, event.endMem);
		}

		for (TimeLog.Event event : events) {
			long durationMs = timeMs(event.getDuration());
			// Events shorter than one millisecond are not drawn.
			if (durationMs == 0) {
				continue;
			}

			int durationPx = px(event.getDuration());
			long beginMs = timeMs(event.getRelativeBeginTime());

			String mem = StringHelper.getLengthFormatted(event.beginMem);
			String memDelta = StringHelper.getLengthFormatted(event.endMem - event.beginMem);
			String data = event.data == null ? "" : ":" + event.data;
			String title = fmt("%s%s\ntime: %d ms + %d ms\nmem: %s + %s", event.id, data, beginMs, durationMs, mem, memDelta);
			// Text is shown only in boxes wider than 40 px, that is above 8 ms at 5 px/ms; the
			// full text is always in the tooltip.
			String label = durationPx > 40 ? title : "...";

			String style = fmt("left: %dpx; width: %dpx", px(event.getRelativeBeginTime()), durationPx);
			html
					.div()
					.attrTitle(title)
					.attrClass("b b" + event.depth())
					.attrStyle(style)
					.pre(label)
					.endDiv();
		}

		html.raw("</div>\n");
		html.raw("<div>\n");
		// On an empty list, get(-1) throws.
		TimeLog.Event lastEvent = events.get(events.size() - 1);
		// An event that has not ended has endTime 0, so its begin time is used instead.
		long relativeEndTime = lastEvent.endTime > 0 ? lastEvent.getRelativeEndTime() :
				lastEvent.getRelativeBeginTime();
		// Nanoseconds become whole milliseconds. One tick is drawn every tickStep ms and is
		// tickStep * pixelsPerMs wide; for example 350 ms gives ticks at 0, 100, 200 and 300, and
		// the first tick is labelled with the thread name.
		int timeDiv = (int) (relativeEndTime / 1000000);
		for (int x = 0; x < timeDiv; x += tickStep) {
			html.raw("<div class='t' style='width: ")
					.raw(String.valueOf(tickStep * pixelsPerMs))
					.raw("px; left: ")
					.raw(String.valueOf(pixelsPerMs * x))
					.raw("'>")
					.raw(x == 0 ? rootEvent.threadName : String.valueOf(x))
					.raw("</div>\n");
		}

		html.raw("</div>\n");

		html.raw("</div>\n");
	}


	void renderEventTree(TimeLog log, EasyUI ui) throws IOException {
		Tree tree = log.createEventTree();
		tree.collapse();

		EasyUITreeGrid grid = ui.treeGrid();
		grid.treeField = "id";
		grid.addColumn("id");
		grid.addColumn("data");
		grid.addColumn("relativeBeginTimeMs").alignRight().title("start");
		grid.addColumn("durationMs").alignRight().title("duration");
		grid.render(html);
		grid.writeDataTreeScript(html, null, tree);
	}

	void populateLeafEvents(
			Collection<TimeLog.Event> events,
			Array<TimeLog.Event> result
	) {
		for (TimeLog.Event event : events) {
			// Only events without children are collected; parents are entered recursively.
			if (LangHelper.isEmpty(event.events)) {
				// skip trivial intervals
				if (event.getDuration() / 1000000 > 1) {
					result.add(event);
				}
			} else {
				populateLeafEvents(event.events, result);
			}
		}
	}

	long timeMs(long nanos) {
		return LangHelper.nanoToMilli(nanos);
	}

	int px(long nanos) {
		// For example 12 ms at 5 pixels per ms gives 60 px.
		return (int) (timeMs(nanos) * pixelsPerMs);
	}
}

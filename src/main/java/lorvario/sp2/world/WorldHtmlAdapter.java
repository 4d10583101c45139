/*
 * Debug page for a World. processRequest applies the posted command, and processResponse renders
 * the model as HTML property and table sections followed by an inline SVG map. The page lists
 * world counters, Murphy's motion state, active cells, every obj with its move and roll fields,
 * the scheduled frame tasks and the level source text. The SVG draws the grid in cell units and
 * labels each cell's obj info, occupying obj ref and reserving obj ref, mirroring y so world row 0
 * sits at the bottom.
 */
package lorvario.sp2.world;

import com.badlogic.gdx.utils.Array;

import java.io.IOException;
import java.util.ArrayList;

import lorvario.util.html.HtmlWriter;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.html.SvgWriter;
import lorvario.util.math.DimensionInt;
import lorvario.util.math.Dir;

public class WorldHtmlAdapter extends ModelAwareHtmlAdapter<World> {
	final int CELL_SIZE = 32;

	/**
	 * Formats a cell as its x and y truncated to int, so x 3.0, y 7.0 gives "3, 7". Move, roll and
	 * task cells may be unset, so a null cell gives null instead of throwing.
	 */
	String writeCell(Cell cell) {
		if (cell == null) {
			return null;
		}
		return (int) cell.x + ", " + (int) cell.y;
	}

	@Override
	public void processRequest() throws IOException {
		// Only "exit" and "kill" change the model; any other command, including "refresh", leaves
		// the world untouched.
		if ("exit".equals(cmd)) {
			model.murphyPresence.set(MurphyPresence.EXIT);
		} else if ("kill".equals(cmd)) {
			model.murphy.kill();
		}
	}

	@Override
	public void processResponse() throws IOException {
		HtmlWriter htmlWriter = query.htmlWriter;
		htmlWriter.h1("World");
		htmlWriter.commandsForm("refresh", "exit", "kill");

		LevelInfo li = model.levelInfo.get();
		String info = li == null ? "?" : li.index + ", " + li.id;

		MurphyObj m = model.getMurphy().murphyObj;
		// murphyObj may be null, in which case the murphy property is null instead of a formatted
		// state line.
		String murphy = m == null ? null : String.format("state=%s, dir=%s, endFrame=%d, frameCount=%d, lastHorzDir=%s, hold=%b, rqDir=%s",
				m.state, m.dir, m.endFrame, m.frameCount, m.lastHorzDir, m.hold, m.getRequestedDir());
		htmlWriter.propertyTable("alpha", model.alpha, "time", model.time, "frame", model.frame, "paused", model.isPaused(), "name", model.name.get(),
				"info", info, "gravity", model.gravity.get(), "infotrons", model.infotrons.getInt(), "murphyPresence", model.murphyPresence.get(),
				"murphy", murphy);

		htmlWriter.h2("activeCells");
		Array<Cell> activeCells = model.activeCells;
		html.tableHeader("#", "x", "y");
		// One row per active cell with the raw float coordinates, unlike the int form that
		// writeCell produces.
		for (Cell cell : activeCells) {
			html.tr().tdRowNum();
			html.td(cell.x);
			html.td(cell.y);
			html.endTr();
		}
		html.endTable();
		htmlWriter.br();

		htmlWriter.h2("Objs");
		Array<Obj> objs = model.objs;
		html.tableHeader("#", "ref", "id", "cell", "state", "dir", "endFrame", "frameCount", "paused", "moveTargetCell", "relaseCellFrame",
				"rollTargetCell", "rollCheckFrame", "completion", "completionT");
		for (Obj obj : objs) {
			html.tr().tdRowNum();
			html.td(obj.ref);
			html.td(obj.info.id);
			html.td(writeCell(obj.cell));
			html.td(obj.state);
			html.td(obj.dir);
			html.td(obj.endFrame);
			html.td(obj.frameCount);
			html.td(obj.paused);
			html.td(writeCell(obj.moveTargetCell));
			html.td(obj.releaseCellFrame);
			html.td(writeCell(obj.rollTargetCell));
			html.td(obj.rollCheckFrame);
			// Both completion columns come from the same World call, first with the flag false and
			// then with it true.
			html.td(getModel().getObjStateCompletion(obj, false));
			html.td(getModel().getObjStateCompletion(obj, true));
			html.endTr();
		}
		html.endTable();
		htmlWriter.br();

		htmlWriter.h2("Tasks");
		ArrayList<FrameTask> tasks = model.scheduler.tasks;
		html.tableHeader("#", "frame", "type", "cell", "createInfotrons");
		for (FrameTask task : tasks) {
			html.tr().tdRowNum();
			html.td(task.frame);
			html.td(task.type);
			html.td(writeCell(task.cell));
			html.td(task.createInfotrons);
			html.endTr();
		}
		html.endTable();
		htmlWriter.br();

		// createLevelSource is called on every render, and its text is shown in a 100 by 20
		// textarea.
		String test = model.createLevelSource();
		html.textarea("source", 100, 20).plain(test).endTextarea();

		writeWorld(model, htmlWriter);
	}

	void writeWorld(World world, HtmlWriter writer) {
		float cellSize = CELL_SIZE;
		SvgWriter svgWriter = new SvgWriter(writer.writer);
		// All later coordinates are given in cell units, with the scale set to CELL_SIZE (32) on
		// both axes.
		svgWriter.scale.set(cellSize, cellSize);
		DimensionInt size = world.size;
		svgWriter.svg(size.width, size.height);

		svgWriter.style(".grid {stroke: #aaaaaa; fill: none}");
		svgWriter.style(".gridIndex {font-family: Verdana; font-size: 6pt}");
		svgWriter.style(".objInfo {font-family: Verdana; font-size: 8pt; fill: #8888ff}");
		svgWriter.style(".obj {font-family: Verdana; font-weight: normal; font-size: 8pt; fill: #44cc44}");
		svgWriter.style(".objRef {font-family: Verdana; font-weight: normal; font-size: 8pt; fill: #cccc44}");
		svgWriter.style(".objRefReserved {font-family: Verdana; font-weight: normal; font-size: 8pt; fill: #cc4444}");
		svgWriter.style(".objDir {stroke: #008000; stroke-opacity: 0.5; fill: #88ff88; fill-opacity: 0.5}");

		// Uses <= so that width+1 vertical lines bound width columns; column numbers sit at the
		// unflipped y of 0.2, along the top edge.
		for (int i = 0; i <= size.width; i++) {
			Float x = (float) i;
			svgWriter.line(x, 0, x, size.height, "grid");
			svgWriter.text(x, 0.2f, String.valueOf(i), "gridIndex");
		}
		for (int j = 0; j <= size.height; j++) {
			Float y = (float) j;
			svgWriter.line(0, y, size.width, y, "grid");
			// Row labels go through flipY, so row 0 is printed at the bottom edge.
			svgWriter.text(0, flipY(y), String.valueOf(j), "gridIndex");
		}
		for (int i = 0; i < size.width; i++) {
			for (int j = 0; j < size.height; j++) {
				Cell cell = world.getCell(i, j);
				if (cell.objInfo != null) {
					// Shows the obj info code when it has one, otherwise its id.
					String info = cell.objInfo.code == null ? cell.objInfo.id : cell.objInfo.code.toString();
					svgWriter.text(cell.getCenterX() - 0.2f, flipY(cell.getCenterY() - 0.2f), info, "objInfo");
				}
				if (cell.obj != null) {
					// Labels are offset by fixed fractions of a cell so they don't overlap: the
					// info 0.2 below centre, the occupying ref 0.2 above, and the reserved ref 0.4
					// below.
					svgWriter.text(cell.getCenterX() - 0.4f, flipY(cell.getCenterY() + 0.2f), String.valueOf(cell.obj.ref), "objRef");
				}
				if (cell.objReserved != null) {
					svgWriter.text(cell.getCenterX() - 0.4f, flipY(cell.getCenterY() - 0.4f), String.valueOf(cell.objReserved.ref),
							"objRefReserved");
				}
			}
		}
		for (Obj obj : world.objs) {
			Dir dir = obj.dir;
			Cell cell = obj.cell;
			svgWriter.text(cell.getCenterX() - 0.2f, flipY(cell.getCenterY() - 0.1f), obj.info.code.toString() + obj.ref, "obj");
			// The continue is required because a switch on a null enum throws
			// NullPointerException.
			if (obj.state == null) {
				continue;
			}
			switch (obj.state) {
			// Only MOVE gets a marker, a half-cell line from the centre in the move direction; a
			// dir with vx 1 and vy 0 ends 0.5 cell to the right.
			case MOVE:
				svgWriter.line(cell.getCenterX(), flipY(cell.getCenterY()), cell.getCenterX() + dir.vx * 0.5f, flipY(cell.getCenterY() + dir.vy * 0.5f),
						"objDir");
			}
		}
		svgWriter.end();
	}

	/**
	 * Mirrors y about the model height; with height 24, y 0 maps to 24 and y 24 maps to 0.
	 */
	private float flipY(float f) {
		return getModel().size.height - f;
	}
}

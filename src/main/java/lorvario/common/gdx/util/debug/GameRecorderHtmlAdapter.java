/*
 * Serves an HTML debug page for a GameRecorder. processRequest runs the command named by the cmd
 * parameter against the model; at most one matches, since each branch compares the same single
 * value. processResponse renders the command buttons, a form that posts Base64 text for saving,
 * and a table with one row per recorder plus a totals row. Sizes and per-minute rates are all
 * computed over one recording span taken from the model.
 */
package lorvario.common.gdx.util.debug;

import java.io.IOException;

import lorvario.common.gdx.util.recorder.AbstractRecorder;
import lorvario.common.gdx.util.recorder.GameRecorder;
import lorvario.util.html.HtmlWriter;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.io.Base64;
import lorvario.util.lang.StringHelper;

public class GameRecorderHtmlAdapter extends ModelAwareHtmlAdapter<GameRecorder> {
	static final String CMD_FLUSH = "flush";
	static final String CMD_LOAD = "load";
	static final String CMD_LOAD_FILE = "load file";
	static final String CMD_PLAY = "play";
	static final String CMD_RECORD = "record";
	static final String CMD_SAVE = "save";
	static final String CMD_SAVE_FILE = "save file";
	static final String CMD_STOP = "stop";

	static final String PARAM_DATA = "data";

	/**
	 * Column headers: every row written by writeRec, and the totals row, must supply exactly these
	 * nine cells in this order.
	 */
	static final String[] REC_COLS = {"id", "mode", "recBegin", "data", "data rate", "buffer", "buffer rate", "packets",
			"details"};

	@Override
	public void processResponse() throws IOException {
		GameRecorder model = this.model;
		// totalTime stays NaN when recording never began. Otherwise it runs from recordBeginTime
		// to recordEndTime, or to the current time while still recording: begin 10, no end and
		// time 70 give 60 seconds.
		float time = model.getTime();
		float t = model.recordBeginTime;
		float totalTime = Float.NaN;
		if (!Float.isNaN(t)) {
			t = model.recordEndTime;
			if (Float.isNaN(t)) {
				t = time;
			}
			totalTime = t - model.recordBeginTime;
		}

		HtmlWriter html = query.htmlWriter;

		commandsForm(html, "refresh", CMD_PLAY, CMD_RECORD, CMD_STOP, CMD_SAVE, CMD_LOAD,
				CMD_SAVE_FILE, CMD_LOAD_FILE, CMD_FLUSH);

		html.form("loadForm", "post");
		html.textarea(PARAM_DATA, 100, 5).endTextarea();
		html.submit("cmd", CMD_SAVE_FILE);
		html.endForm();

		html.tableHeader(REC_COLS);

		writeRec(html, model, totalTime);
		// The model's own buffer and data lengths seed the totals, then each sub-recorder's
		// lengths are added to them.
		int buffSize = model.buf.getPos();
		int dataSize = model.getDataLen();

		for (AbstractRecorder rec : model.getRecorders()) {
			writeRec(html, rec, totalTime);
			buffSize += rec.buf.getPos();
			dataSize += rec.getDataLen();
		}

		html.tr().td(null).td(null).td(null).td(len(dataSize)).td(rate(dataSize, totalTime)).td(len(buffSize)).td(
				rate(buffSize, totalTime)).td(null).td(fmt("time = %.2f", time)).endTr();

		html.endTable();
	}

	String len(int len) {
		return StringHelper.getLengthFormatted(len);
	}

	String rate(int len, float totalTime) {
		// Divides by the elapsed minutes, and the compound assignment truncates back to int: 6000
		// bytes over 120 seconds gives 3000/min.
		len /= totalTime / 60;
		return fmt("%s/min", StringHelper.getLengthFormatted(len));
	}

	void writeRec(HtmlWriter html, AbstractRecorder rec, float totalTime) {
		int buffSize = rec.buf.getPos();
		int dataSize = rec.getDataLen();
		html.tr().td(rec.getClass().getSimpleName()).td(rec.mode).td(fmt("%.4f", rec.recordBeginTime)).td(len(dataSize))
				.td(rate(dataSize, totalTime)).td(len(buffSize)).td(rate(buffSize, totalTime)).td(rec.packets).td(
						rec.getDetails()).endTr();
	}

	@Override
	public void processRequest() throws IOException {
		if (CMD_PLAY.equals(cmd)) {
			model.play();
		}
		if (CMD_RECORD.equals(cmd)) {
			model.record();
		}
		if (CMD_STOP.equals(cmd)) {
			model.stop();
		}

		if (CMD_SAVE.equals(cmd)) {
			model.save();
		}
		if (CMD_LOAD.equals(cmd)) {
			model.load();
		}
		// Text posted from loadForm is Base64-decoded and the bytes are passed to saveFile.
		// Without that parameter, the no-argument saveFile is called instead.
		if (CMD_SAVE_FILE.equals(cmd)) {
			String data = get(PARAM_DATA);
			if (data != null) {
				byte[] bs = Base64.instance.decode(data);
				model.saveFile(bs);
			} else {
				model.saveFile();
			}
		}

		if (CMD_LOAD_FILE.equals(cmd)) {
			model.loadFile();
		}

		if (CMD_FLUSH.equals(cmd)) {
			model.flush();
		}
	}
}

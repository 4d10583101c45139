/*
 * processRequest acts on the request's cmd, and processResponse renders the forms and a table from
 * the runs that read and write left behind. read and write each time one pass over a FileHandle
 * and hand their result to addRun, which turns it into a Run row. The runs list and the one 8 KB
 * buffer belong to the adapter and persist from request to request, so results accumulate until a
 * clear command arrives. The forms post back to this adapter, and each new request appends to the
 * table the next page shows.
 */
package lorvario.common.gdx.util.debug.io;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.net.http.HttpProcessor;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

/**
 * Measures the game's file speed through the game's Files, so SecuredFiles deciphering and checks
 * count: read reads a file count times; write writes size KB to a scratch file in local storage,
 * reads it back and deletes it. Each run adds a row with its bytes, time and rate.
 */
public class FileIOHtmlAdapter extends GenericBean implements HttpProcessor {
	static final String CMD_READ = "read";
	static final String CMD_WRITE = "write";
	static final String CMD_CLEAR = "clear";

	static final String PARAM_TYPE = "type";
	static final String PARAM_PATH = "path";
	static final String PARAM_COUNT = "count";
	static final String PARAM_SIZE = "size";

	/**
	 * Kept in local storage, replaced by every write because write(false) does not append, and
	 * deleted after its read-back.
	 */
	static final String SCRATCH_FILE = "game-files-performance.tmp";

	/**
	 * One measured pass: op is "read" or "write", file is "type:path", bytes is what was moved and
	 * nanos is the elapsed time.
	 */
	public static class Run {
		public String op;
		public String file;
		public long bytes;
		public long nanos;
	}

	/**
	 * Newest run last; only the clear command empties it.
	 */
	public final Array<Run> runs = LangHelper.array();

	/**
	 * The chunk size of both transfer loops; read and write share it.
	 */
	final byte[] buffer = new byte[8 * 1024];

	@Override
	public void processRequest(HttpRequest request) {
		String cmd = request.getCmd();
		try {
			if (CMD_READ.equals(cmd)) {
				String type = request.get(PARAM_TYPE);
				// A missing or empty type means Internal; any other value must be a FileType
				// constant name such as "Local", since valueOf matches names exactly.
				FileHandle file = GdxHelper.getFiles().getFileHandle(request.get(PARAM_PATH),
						StringHelper.isEmpty(type) ? FileType.Internal : FileType.valueOf(type));
				// Defaults to 10, and each read adds its own row, so count 10 gives 10 rows.
				int count = request.getInt(PARAM_COUNT, 10);
				for (int i = 0; i < count; i++) {
					read(file);
				}
			}
			if (CMD_WRITE.equals(cmd)) {
				FileHandle file = GdxHelper.getFiles().local(SCRATCH_FILE);
				// The size is in KB, so the default 1024 gives 1024 × 1024 = 1,048,576 bytes; the
				// write row is followed by a read row for the same file before the delete.
				write(file, request.getInt(PARAM_SIZE, 1024) * 1024);
				read(file);
				file.delete();
			}
		} catch (IOException e) {
			handle(e);
		}
		if (CMD_CLEAR.equals(cmd)) {
			runs.clear();
		}
	}

	/**
	 * The timing starts before the stream is opened, so opening the file counts too; bytes counts
	 * what the stream actually delivered, not file.length().
	 */
	public Run read(FileHandle file) throws IOException {
		long t = System.nanoTime();
		long bytes = 0;
		InputStream in = file.read();
		try {
			// read returns at most 8192 bytes per call and -1 at the end of the stream.
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes += n;
			}
		} finally {
			StreamUtils.closeQuietly(in);
		}
		return addRun(CMD_READ, file, bytes, System.nanoTime() - t);
	}

	/**
	 * size is recorded as the row's bytes; a size of 0 opens and closes the stream but writes
	 * nothing.
	 */
	public Run write(FileHandle file, int size) throws IOException {
		long t = System.nanoTime();
		OutputStream out = file.write(false);
		try {
			// The last chunk is cut to what is left, e.g. 10000 bytes go out as 8192 then 1808.
			for (int left = size; left > 0; left -= buffer.length) {
				out.write(buffer, 0, Math.min(left, buffer.length));
			}
		} finally {
			StreamUtils.closeQuietly(out);
		}
		return addRun(CMD_WRITE, file, size, System.nanoTime() - t);
	}

	Run addRun(String op, FileHandle file, long bytes, long nanos) {
		Run run = new Run();
		run.op = op;
		// e.g. "Local:game-files-performance.tmp" for the scratch file.
		run.file = file.type() + ":" + file.path();
		run.bytes = bytes;
		run.nanos = nanos;
		runs.add(run);
		return run;
	}

	@Override
	public void processResponse(HttpResponse response, HtmlWriter html) {
		// The read form defaults to Internal and a count of 10, and the write form to 1024 KB,
		// matching the defaults processRequest applies.
		html.form();
		html.select(PARAM_TYPE, FileType.values(), FileType.Internal);
		html.inputText(PARAM_PATH, null, "size", "60");
		html.text(PARAM_COUNT).nbsp().inputNumber(PARAM_COUNT, 10);
		html.submit(HtmlWriter.PARAM_CMD, CMD_READ);
		html.endForm();

		html.form();
		html.text(PARAM_SIZE + " KB").nbsp().inputNumber(PARAM_SIZE, 1024);
		html.submit(HtmlWriter.PARAM_CMD, CMD_WRITE);
		html.endForm();

		html.commandsForm("refresh", CMD_CLEAR);

		html.tableHeader("#", "op", "file", "bytes", "ms", "rate");
		int i = 0;
		for (Run run : runs) {
			// bytes per second, from nanoseconds
			long rate = run.nanos == 0 ? 0 : run.bytes * 1000000000L / run.nanos;
			// Rows are numbered from 1, and ms is nanos / 1e6 with two decimals, so 50,000,000 ns
			// shows as "50.00".
			html.tr().td(++i).td(run.op).td(run.file).td(StringHelper.getLengthFormatted(run.bytes))
					.td(fmt("%.2f", run.nanos / 1e6)).td(StringHelper.getLengthFormatted(rate) + "/s").endTr();
		}
		html.endTable();
	}
}

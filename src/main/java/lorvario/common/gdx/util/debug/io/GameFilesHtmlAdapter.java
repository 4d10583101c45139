/*
 * processRequest turns the type and path parameters into the transient fields type and file, then
 * performs a delete or a download; processResponse renders from those same fields, so it relies on
 * processRequest having run first for the request. A download writes the file bytes into the
 * response and sets downloaded, so that no HTML follows. Every directory entry, the parent link
 * and the download and delete links point back to this adapter with type and path parameters, so
 * each click becomes a new request handled the same way.
 */
package lorvario.common.gdx.util.debug.io;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import lorvario.common.gdx.GdxContextGame;
import lorvario.common.gdx.util.GdxHelper;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.lang.StringHelper;

/**
 * Browses the game's files through the game's Files (SecuredFiles when set): local storage unless
 * another type is picked. A directory lists its entries with size and date; a file shows its size,
 * date and first bytes as text, and can be downloaded or deleted.
 */
public class GameFilesHtmlAdapter extends ModelAwareHtmlAdapter<GdxContextGame> {
	static final String CMD_DOWNLOAD = "download";
	static final String CMD_DELETE = "delete";

	static final String PARAM_TYPE = "type";
	static final String PARAM_PATH = "path";

	/**
	 * Bytes of a file shown as text.
	 */
	public int previewLength = 16 * 1024;

	/**
	 * Per-request state: set by processRequest and read by processResponse.
	 */
	transient FileType type;
	transient FileHandle file;
	transient boolean downloaded;

	@Override
	public void processRequest() throws IOException {
		String typeName = get(PARAM_TYPE);
		String path = get(PARAM_PATH);
		// Local is the default; a missing path becomes "", the root of that file type.
		type = StringHelper.isEmpty(typeName) ? FileType.Local : FileType.valueOf(typeName);
		file = GdxHelper.getFiles().getFileHandle(path == null ? "" : path, type);
		// Reset on every request so an earlier download does not hide this page.
		downloaded = false;

		// Directories are never deleted or downloaded; after a delete the page lists the parent
		// directory instead of the missing file.
		if (CMD_DELETE.equals(cmd) && !file.isDirectory()) {
			file.delete();
			file = file.parent();
		}
		if (CMD_DOWNLOAD.equals(cmd) && !file.isDirectory()) {
			// An octet-stream with a file name makes the browser save the bytes as that file, not
			// show them.
			response.setContentType("application/octet-stream");
			response.setContentDisposition(file.name());
			InputStream in = file.read();
			try {
				StreamUtils.copyStream(in, response.outputStream);
			} finally {
				StreamUtils.closeQuietly(in);
			}
			downloaded = true;
		}
	}

	@Override
	public void processResponse() throws IOException {
		if (downloaded) {
			// The response body already holds the file bytes, and HTML added after them would
			// corrupt the download.
			return;
		}
		Files files = GdxHelper.getFiles();

		html.form();
		html.select(PARAM_TYPE, FileType.values(), type);
		html.inputText(PARAM_PATH, file.path(), "size", "80");
		html.submit(PARAM_CMD, CMD_REFRESH);
		html.endForm();

		// A storage that is not available shows as null.
		html.propertyTable("local", files.isLocalStorageAvailable() ? files.getLocalStoragePath() : null,
				"external", files.isExternalStorageAvailable() ? files.getExternalStoragePath() : null);

		html.h3(type + ": /" + file.path());

		if (file.isDirectory()) {
			// The root has an empty path, so it gets no ".." link.
			if (!StringHelper.isEmpty(file.path())) {
				html.a(link(file.parent(), null), "..");
			}
			html.tableHeader("#", "name", "size", "modified");
			int i = 0;
			for (FileHandle child : file.list()) {
				boolean dir = child.isDirectory();
				html.tr().td(++i);
				html.td().a(link(child, null), dir ? child.name() + "/" : child.name()).endTd();
				// Directories get an empty size cell; files show their formatted length.
				html.td(dir ? null : StringHelper.getLengthFormatted(child.length()));
				html.td(StringHelper.formatDate(child.lastModified()));
				html.endTr();
			}
			html.endTable();
		} else if (file.exists()) {
			html.propertyTable("size", StringHelper.getLengthFormatted(file.length()),
					"modified", StringHelper.formatDate(file.lastModified()));
			html.a(link(file, CMD_DOWNLOAD), CMD_DOWNLOAD).nbsp();
			html.a(link(file, CMD_DELETE), CMD_DELETE);
			html.pre(preview(file));
		} else {
			html.p("not found");
		}
	}

	String preview(FileHandle file) throws IOException {
		// Reads at most previewLength bytes: a 100-byte file gives 100, a 1 MB file gives 16384;
		// the int cast cannot overflow because the value is capped by previewLength.
		byte[] bytes = new byte[(int) Math.min(previewLength, file.length())];
		InputStream in = file.read();
		try {
			int n = 0;
			// A single read may return fewer bytes than asked, so it loops until the array is full
			// or the stream ends; n is what actually arrived.
			for (int r; n < bytes.length && (r = in.read(bytes, n, bytes.length - n)) != -1; ) {
				n += r;
			}
			// A preview cut in the middle of a multibyte character decodes with a replacement
			// character at the end.
			return new String(bytes, 0, n, "UTF-8");
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	String link(FileHandle target, String command) throws IOException {
		// The path is URL-encoded so names with spaces or '&' survive the round trip; with a null
		// command the link just browses the target.
		String href = html.createParameters(PARAM_TYPE, target.type(), PARAM_PATH, URLEncoder.encode(target.path(), "UTF-8"));
		return command == null ? href : href + PARAM_CMD + "=" + command;
	}
}

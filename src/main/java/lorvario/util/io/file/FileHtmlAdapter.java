/*
 * Serves a simple file browser as HTML, where the path request parameter selects a file, or the
 * working directory when the parameter is absent. A directory is shown as a form plus a numbered
 * table of its entries, each linking back to this page with its own absolute path. A regular file
 * is streamed to the response as a download, and a missing path yields a not-found paragraph.
 */
package lorvario.util.io.file;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import lorvario.util.html.HtmlAdapter;
import lorvario.util.io.IOHelper;
import lorvario.util.net.http.HttpResponse;

public class FileHtmlAdapter extends HtmlAdapter {

	static final String PARAM_PATH = "path";
	static final String CMD_LIST = "list";
	static final String CMD_ZIP = "zip";

	@Override
	public void processResponse() throws IOException {
		String path = query.request.get(PARAM_PATH);

		File root = null;
		if (path == null) {
			root = FileHelper.getWorkingDirectory();
		} else {
			root = new File(path);
		}

		if (root.exists()) {
			if (root.isDirectory()) {
				html.form();
				html.inputText(PARAM_PATH, root.getAbsolutePath());
				html.submit("cmd", CMD_LIST);
				html.submit("cmd", CMD_ZIP);
				html.endForm();
				html.table().tr().th("#").th("name").th("len").endTr();

				File[] files = root.listFiles();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					html.tr().td("" + (i + 1));
					html.td().a().attr("href", String.format("?%s=%s", PARAM_PATH, URLEncoder.encode(file.getAbsolutePath()))).text(file.getName()).endA().endTd();
					// Directories get an empty length cell; files show their size in bytes.
					html.td(file.isDirectory() ? null : Long.valueOf(file.length())).endTr();
				}

				html.endTable();

			} else {
				// download file
				HttpResponse response = query.response;
				response.setContentType("application/binary");
				response.headers.put("Content-Disposition", "filename=\"" + root.getName() + "\"");

				// The stream is closed in finally even if copying to the response fails.
				BufferedInputStream in = FileHelper.bufferedInput(root);
				try {
					IOHelper.copy(in, response.outputStream);
				} finally {
					IOHelper.safeClose(in);
				}

			}
		} else {
			html.p("File not found");
		}
	}
}

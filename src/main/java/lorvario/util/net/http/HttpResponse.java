/*
 * Collects the status, headers and body of one HTTP response. createOutput wraps the raw stream so
 * the status line and headers go out on the first body byte or flush, which means protocol, code
 * and headers must be final by then. writer, buffered with UTF-8, and the HtmlWriter from getHtml
 * sit on top of that stream, and every body byte is counted in written. sendError turns the
 * response into a 500 with a plain-text stack trace.
 */
package lorvario.util.net.http;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import lorvario.util.html.HtmlWriter;
import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public class HttpResponse extends AbstractEntity {
    public static final String CONTENT_TYPE_TEXT_TXT = "text/txt";
    public static final String CONTENT_TYPE_TEXT_JSON = "text/json";
    public static final String CONTENT_TYPE_TEXT_CSV = "text/csv";

    public static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";

    public static final int HTTP_OK = 200;

    public static final int HTTP_SERVER_ERROR = 500;

    public String protocol;

    public int code = HTTP_OK;

    public final Map<String, String> headers = LangHelper.createMap();

    public final Map<Object, Object> attributes = LangHelper.createMap();

    /**
     * body bytes written, headers not included
     */
    public int written;

    public HttpRequest request;

    public void setContentType(String contentType) {
        headers.put(HEADER_CONTENT_TYPE, contentType);
    }

    public void setContentDisposition(String filename) {
        String cd = "attachment; filename=\"" + filename + "\"";
        headers.put(HEADER_CONTENT_DISPOSITION, cd);
    }

    HtmlWriter html;

    public HtmlWriter getHtml() {
        if (html == null) {
            // The HtmlWriter wraps writer as it is at the first call, so createOutput must run
            // before getHtml; the instance is then kept.
            html = new HtmlWriter(writer);
        }
        return html;
    }

    public OutputStream outputStream;

    /**
     * Should be used to write the response body
     */
    public Writer writer;

    /**
     * Has effect on status and type only before the first body byte reaches outputStream, since
     * code and headers are read when the headers are sent. The trace itself goes to writer.
     */
    public void sendError(Throwable error) throws IOException {
        code = HTTP_SERVER_ERROR;
        setContentType(CONTENT_TYPE_TEXT_TXT);
        String s = StringHelper.getStackTrace(error);
        writer.write(s);
    }

    void createOutput(OutputStream out) throws IOException {
        // Body bytes pass through this buffer while the header text goes straight to out. Headers
        // still come first, because checkHeaders runs before any body byte enters the buffer.
        final BufferedOutputStream _out = new BufferedOutputStream(out);

        outputStream = new FilterOutputStream(_out) {

            boolean headersWritten = false;

            @Override
            public void write(int b) throws IOException {
                checkHeaders();

                super.write(b);
                // Bulk writes also arrive here one byte at a time, because FilterOutputStream
                // splits them, so written counts every body byte.
                written++;
            }

            @Override
            public void flush() throws IOException {
                checkHeaders();

                super.flush();
            }

            // status line and headers are written once, before the first body byte
            void checkHeaders() {
                if (!headersWritten) {
                    StringBuilder sb = new StringBuilder();
                    try {
                        sb.append(protocol).append(" ").append(String.valueOf(code)).append(StringHelper.EOL);
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append(StringHelper.EOL);
                        }
                        sb.append(StringHelper.EOL);

                        // Headers are encoded as ISO-8859-1. A failure goes to handleRuntime, and
                        // headersWritten is still set in finally, so headers are never retried.
                        out.write(sb.toString().getBytes("ISO-8859-1"));
                    } catch (Exception e) {
                        LangHelper.handleRuntime(e);
                    } finally {
                        headersWritten = true;
                    }
                }
            }
        };

        OutputStreamWriter outWriter = new OutputStreamWriter(outputStream, "UTF-8");
        // writer buffers characters, so nothing reaches outputStream, and no headers are sent,
        // until it flushes or fills.
        writer = new BufferedWriter(outWriter);
    }
}

/*
 * Abstracts a client connection as one input and one output byte stream, either of which may fail
 * with IOException.
 */
package lorvario.util.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface HttpClientSocket {
    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;
}

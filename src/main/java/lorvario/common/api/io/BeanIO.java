/*
 * Reads and writes beans in one format over streams. The AndClose variants also close the stream,
 * and the one-argument write returns the bytes.
 */
package lorvario.common.api.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface BeanIO {

    String getFormat();

    <T> T read(Class<T> type, InputStream input) throws IOException;

    <T> T readAndClose(Class<T> type, InputStream input) throws IOException;

    <T> void write(T bean, OutputStream output) throws IOException;

    <T> void writeAndClose(T bean, OutputStream output) throws IOException;

    <T> byte[] write(T data) throws IOException;

}

/*
 * Builds the closing, file and byte-array conveniences of BeanIO on the subclass's read and
 * write(bean, stream). read(File) opens a buffered stream and hands it to readAndClose, which
 * closes it in finally. write(data) writes into an in-memory buffer through writeAndClose and
 * returns its contents.
 */
package lorvario.common.api.io.impl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lorvario.common.api.io.BeanIO;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;

public abstract class AbstractBeanIO extends GenericBean implements BeanIO {

    public <T> T readAndClose(Class<T> type, InputStream input) throws IOException {
        try {
            return read(type, input);
        } finally {
            IOHelper.safeClose(input);
        }
    }

    /**
     * If the file cannot be opened, FileInputStream throws before any stream exists, so there is
     * nothing to close.
     */
    public <T> T read(Class<T> type, File file) throws IOException {
        return readAndClose(type, IOHelper.buffered(new FileInputStream(file)));
    }

    /**
     * Write failures are rethrown as unchecked exceptions. The stream is closed either way.
     */
    public <T> void writeAndClose(T bean, OutputStream output) {
        try {
            this.write(bean, output);
        } catch (IOException e) {
            LangHelper.handleRuntime(e);
        } finally {
            IOHelper.safeClose(output);
        }
    }

    /**
     * A failed write throws instead of returning whatever bytes were written,
     * possibly none.
     */
    public <T> byte[] write(T data) {
        // An in-memory stream needs no real closing, so its bytes stay readable after
        // writeAndClose.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        writeAndClose(data, output);
        return output.toByteArray();
    }


}

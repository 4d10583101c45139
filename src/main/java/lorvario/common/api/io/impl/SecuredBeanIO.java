/*
 * Wraps another BeanIO so that each serialized bean is framed with its byte count and a CRC32, and
 * the payload bytes can be XOR-masked. write serializes into the shared outBuffer, then emits
 * count, checksum and the (optionally masked) bytes; read consumes the same layout, unmasks,
 * verifies the checksum and hands the bytes to the delegate through inBuffer. Both sides must
 * agree on encode.
 */
package lorvario.common.api.io.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import lorvario.common.api.io.BeanIO;
import lorvario.util.io.ByteArrayInputStreamEx;
import lorvario.util.io.ByteArrayOutputStreamEx;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.StringHelper;

public class SecuredBeanIO extends AbstractBeanIO {

    static public final String FORMAT = "sec";

    final BeanIO delegate;

    final Checksum checksum = new CRC32();

    final ByteArrayOutputStreamEx outBuffer = new ByteArrayOutputStreamEx();
    final ByteArrayInputStreamEx inBuffer = new ByteArrayInputStreamEx();

    public boolean encode = true;

    public SecuredBeanIO(BeanIO delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized <T> void write(T object, OutputStream out) throws IOException {
        outBuffer.reset();
        delegate.write(object, outBuffer);

        byte[] buffer = outBuffer.getBuffer();
        int count = outBuffer.size();
        // The CRC covers the unmasked bytes, so read must unmask before checking.
        long crc = crc(buffer, count);
        IOHelper.writeInt(out, count);
        IOHelper.writeLong(out, crc);

        if (encode) {
            for (int i = 0; i < count; i++) {
                // The compound assignment narrows to the low byte of the CRC: for crc 0x1234ABCD
                // every byte is XORed with 0xCD.
                buffer[i] ^= crc;
            }
        }
        out.write(buffer, 0, count);

        outBuffer.reset();
    }

    @Override
    public synchronized <T> T read(Class<T> cls, InputStream in) throws IOException {

        int count = IOHelper.readInt(in);
        long crc = IOHelper.readLong(in);

        // outBuffer is reused here as scratch storage for the incoming payload.
        outBuffer.reset(count);
        byte[] buffer = outBuffer.getBuffer();
        IOHelper.readFully(in, buffer, 0, count);
        if (encode) {
            for (int i = 0; i < count; i++) {
                buffer[i] ^= crc;
            }
        }

        if (crc != crc(buffer, count))
            throw new IOException();

        inBuffer.setBuffer(buffer);
        return delegate.read(cls, inBuffer);
    }

    long crc(byte[] buffer, int count) {
        checksum.reset();
        checksum.update(buffer, 0, count);
        return checksum.getValue();
    }

    @Override
    public String getFormat() {
        return FORMAT;
    }

    static public String hashName(String name) {
        // Eight hex digits of String.hashCode: 255 gives "000000ff", and -1 gives "ffffffff".
        return StringHelper.padLeft(Integer.toHexString(name.hashCode()), 8, '0');
    }
}

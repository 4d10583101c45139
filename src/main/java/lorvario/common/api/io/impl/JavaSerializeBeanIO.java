package lorvario.common.api.io.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Delegates to standard Java object serialization, so written objects must be Serializable. The
 * type argument of read is not consulted.
 */
public class JavaSerializeBeanIO extends AbstractBeanIO {

	public static final String FORMAT = "jser";
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> T read(Class<T> type, InputStream is) throws IOException {
		ObjectInputStream ois = new ObjectInputStream(is);

		T o = null;
		try {
			o = (T)ois.readObject();
		} catch (ClassNotFoundException e) {
			// Wrapping ClassNotFoundException lets callers handle only IOException.
			throw new IOException(e);
		}

		return o;
	}

	@Override
	public <T> void write(T o, OutputStream os) throws IOException {
		ObjectOutputStream oo = new ObjectOutputStream(os);
		oo.writeObject(o);
		// Pushes ObjectOutputStream's buffered data to os while leaving the stream open for the
		// caller.
		oo.flush();
	}

	public String getFormat() {
		return FORMAT;
	}

}

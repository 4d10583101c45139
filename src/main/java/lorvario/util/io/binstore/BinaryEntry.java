/*
 * Abstract named entry in a binary store: subclasses supply read and write streams plus existence,
 * size and modification time, and the no-argument write() replaces the content rather than
 * appending to it.
 */
package lorvario.util.io.binstore;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class BinaryEntry {

	public String name;

	public BinaryEntry(String name) {
		this.name = name;
	}

	public abstract OutputStream write(boolean append);

	public OutputStream write() {
		return write(false);
	}

	public abstract InputStream read();

	public abstract boolean exists();

	public abstract long length();

	public abstract long modified();
}

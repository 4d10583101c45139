/*
 * Wraps an output stream and lets a Listener rewrite each byte and observe closing. Array writes
 * from FilterOutputStream go through write(int), so every byte passes through onWrite.
 */
package lorvario.util.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FilterOutputStreamEx extends FilterOutputStream {
	static public interface Listener {
		void onClose(FilterOutputStreamEx sender);

		int onWrite(FilterOutputStreamEx sender, int b);
	}

	// fields
	final Listener listener;

	// construction
	public FilterOutputStreamEx(OutputStream out, Listener listener) {
		super(out);
		this.listener = listener;
	}

	// methods
	public OutputStream getTarget() {
		return out;
	}

	@Override
	public void write(int b) throws IOException {
		// The listener's return value, not the original byte, is what reaches the destination.
		super.write(listener.onWrite(this, b));
	}

	@Override
	public void close() throws IOException {
		// Runs before super.close, so the destination is still open and not yet flushed while the
		// listener runs.
		listener.onClose(this);
		super.close();
	}

}

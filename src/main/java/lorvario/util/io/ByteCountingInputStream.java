/*
 * Wraps an input stream and counts the bytes actually read. pos can be taken and zeroed with
 * resetPos, while total keeps growing. End of stream and zero-length reads add nothing, and
 * skipped bytes are not counted.
 */
package lorvario.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteCountingInputStream extends FilterInputStream {
	// fields
	public int pos;

	public int total;
	
	// construction
	public ByteCountingInputStream(InputStream in) {
		super( in );
	}
	
	// operations
	@Override
	public int read() throws IOException {
		int b = super.read();
		// end of stream is not counted
		if (b != -1) {
			pos++;
			total++;
		}
		return b;
	}
	
	@Override
	public int read( byte[] b, int off, int len ) throws IOException {
		// FilterInputStream.read(byte[]) routes here, so whole-array reads are counted too.
		int n = super.read(b, off, len);
		if (n > 0) {
			pos += n;
			total += n;
		}
		return n;
	}

	/**
	 * Returns the bytes read since the previous reset and starts a new count.
	 */
	public int resetPos() {
		int pos = this.pos;
		this.pos = 0;
		return pos;
	}

}

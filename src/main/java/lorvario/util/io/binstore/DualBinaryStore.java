/*
 * Combines a local and a remote BinaryStore into a single store. Reads prefer the local entry and
 * otherwise pull from the remote one, copying the data into the local entry. Writes go to both
 * entries at once. Existence, length and modification time come from the local entry when it
 * exists, and from the remote one otherwise.
 */
package lorvario.util.io.binstore;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DualBinaryStore extends BinaryStore {

	public BinaryStore local;
	public BinaryStore remote;

	public DualBinaryStore(BinaryStore local, final BinaryStore remote) {
		this.local = local;
		this.remote = remote;
	}

	/**
	 * Both entries are looked up once, here, but existence is checked on every call, so a local
	 * copy saved by an earlier read is seen by later calls on the same entry.
	 */
	public BinaryEntry get(String name) {
		final BinaryEntry localEntry = local.get(name);
		final BinaryEntry remoteEntry = remote.get(name);

		return new BinaryEntry(name) {

			@Override
			public InputStream read() {
				// A local copy wins. Otherwise the remote stream is buffered as the caller consumes
				// it and stored in the local entry once it has been read to the end.
				if (localEntry.exists()) {
					return localEntry.read();
				}

				InputStream in = remoteEntry.read();
				// The local copy is written only after the caller has read the whole remote stream.
				final ByteArrayOutputStream out = new ByteArrayOutputStream();

				return new FilterInputStream(in) {
					private boolean saved;

					// The saved flag makes save() run at most once, even if end-of-stream is
					// reported again on a later read.
					private void save() throws IOException {
						if (!saved) {
							saved = true;
							OutputStream copy = localEntry.write();
							try {
								out.writeTo(copy);
							} finally {
								copy.close();
							}
						}
					}

					@Override
					public int read() throws IOException {
						// Each byte is recorded in the buffer as it passes, and end-of-stream (-1)
						// triggers the save to the local entry.
						int data = super.read();
						if (data != -1) {
							out.write(data);
						} else {
							save();
						}
						return data;
					}

					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						// A count of 0 is neither recorded nor treated as the end; only -1
						// triggers the save.
						int count = super.read(b, off, len);
						if (count > 0) {
							out.write(b, off, count);
						} else if (count == -1) {
							save();
						}

						return count;
					}

					// Closing before end-of-stream discards the buffer, so nothing is written to
					// the local entry.
					@Override
					public void close() throws IOException {
						out.close();
						super.close();
					}
				};
			}

			@Override
			public OutputStream write(boolean append) {
				OutputStream out = localEntry.write(append);
				final OutputStream fout = remoteEntry.write(append);
				// FilterOutputStream sends its array writes through write(int), so overriding
				// write(int) alone duplicates every byte into both the local and the remote
				// stream.
				OutputStream remote = new FilterOutputStream(out) {
					@Override
					public void write(int b) throws IOException {
						super.write(b);
						fout.write(b);
					}

					@Override
					public void close() throws IOException {
						// The local stream is flushed and closed first; the remote stream is
						// closed only if that succeeds.
						super.close();
						fout.close();
					}
				};
				return remote;
			}

			@Override
			public boolean exists() {
				return localEntry.exists() || remoteEntry.exists();
			}

			@Override
			public long length() {
				return (localEntry.exists() ? localEntry : remoteEntry).length();
			}

			@Override
			public long modified() {
				return (localEntry.exists() ? localEntry : remoteEntry).modified();
			}
		};
	}
}

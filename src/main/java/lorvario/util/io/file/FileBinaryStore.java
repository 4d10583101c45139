/*
 * Maps resource names to files under an optional root directory and exposes each as a BinaryEntry
 * whose streams and metadata come straight from that file. get() builds the File once, and the
 * anonymous entry reuses it for every call; read and write open a fresh stream each time, and
 * failures go to the store's handle() with null returned.
 */
package lorvario.util.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lorvario.util.io.binstore.BinaryEntry;
import lorvario.util.io.binstore.BinaryStore;

public class FileBinaryStore extends BinaryStore {

	public File root;

	public FileBinaryStore() {
	}

	public FileBinaryStore(File root) {
		this.root = root;
	}

	/**
	 * With a null root the name resolves against the process working directory.
	 */
	File getFile(String resource) {
		return root == null ? new File(resource) : new File(root, resource);
	}

	@Override
	public BinaryEntry get(final String resource) {
		final File file = new File(root, resource);

		return new BinaryEntry(resource) {
			@Override
			public InputStream read() {
				try {
					return new FileInputStream(file);
				} catch (Exception e) {
					FileBinaryStore.this.handle(e, "Unable to read file: %s", name);
					return null;
				}
			}

			@Override
			public OutputStream write(boolean append) {
				try {
					// Missing parent directories are created before opening, so writing to a new
					// nested name works; a failed mkdirs goes through throwNPE and then the catch
					// below.
					File dir = file.getParentFile();
					if (dir != null && !dir.isDirectory()) {
						if (!dir.mkdirs()) {
							FileBinaryStore.this.throwNPE("Failed to create directory: %s", dir.getAbsolutePath());
						}
					}
					return new FileOutputStream(file, append);
				} catch (Exception e) {
					FileBinaryStore.this.handle(e, "Unable to write file: %s", name);
					return null;
				}
			}

			@Override
			public boolean exists() {
				return file.exists();
			}

			@Override
			public long length() {
				return file.length();
			}

			@Override
			public long modified() {
				return file.lastModified();
			}
		};
	}

}

/*
 * Stores byte arrays as files named by resource under an optional root directory; reading, writing
 * and deleting all go through getFile(), so all three resolve names the same way.
 */
package lorvario.util.io.file;

import java.io.File;
import java.io.IOException;

import lorvario.util.io.datastore.DataStore;

public class FileDataStore extends DataStore {

	public File root;

	public FileDataStore() {
	}

	public FileDataStore(File root) {
		this.root = root;
	}

	public File getFile(String resource) {
		return root == null ? new File(resource) : new File(root, resource);
	}

	@Override
	public byte[] readBytes(Class<?> entityClass, String resource) {
		File file = getFile(resource);
		// A missing or unreadable file yields null rather than an error; entityClass is not used
		// here.
		if (file.exists() && file.canRead())
			try {
				return FileHelper.readAsBytes(file);
			} catch (IOException e) {
				handle(e);
			}
		return null;
	}

	@Override
	public void writeBytes(String resource, byte[] data) {
		File file = getFile(resource);
		File parent = file.getParentFile();
		if (parent != null && !parent.isDirectory()) {
			parent.mkdirs();
		}

		FileHelper.writeToFile(file, data);
	}

	@Override
	public void deleteInternal(String resource) {
		getFile(resource).delete();
	}
}

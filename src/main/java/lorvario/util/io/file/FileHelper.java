/*
 * Static file-system helpers built mostly on IOHelper and LangHelper. They open buffered streams,
 * readers and writers, read and write whole files, copy, delete and walk folders, extract zip
 * archives, compute checksums and resolve paths. Most openers catch checked exceptions and pass
 * them to LangHelper.handleRuntime, so a caller gets either the stream or whatever that handler
 * does. bufferedOutput and bufferedWriter create missing parent folders before opening. The only
 * shared state is the temp folder, which is found lazily and cached in a static field.
 */
package lorvario.util.io.file;

import com.badlogic.gdx.utils.Array;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import lorvario.common.api.io.BeanIO;
import lorvario.util.html.HtmlWriter;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.Callable;
import lorvario.util.lang.Filter;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;
import lorvario.util.lang.tree.Tree;

public class FileHelper {

	public static final String CLASSPATH_URL_PREFIX = IOHelper.CLASSPATH_URL_PREFIX;

	/**
	 * Used by every reader, writer and string conversion here, so files written by this class are
	 * decoded with the same charset they were encoded with.
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";

	public static final String FILE_CURRENT = ".";

	/**
	 * getFile looks for this substring anywhere in a path to decide whether the path needs URI
	 * resolution.
	 */
	public static final String FILE_PARENT = "../";

	public static final String FILE_PROTOCOL = "file:/";

	public static final String FILE_URL_PREFIX = "file:";

	/**
	 * The key is "user.home", so the getUser* helpers point at the home folder;
	 * getWorkingDirectory reads "user.dir" instead.
	 */
	public static final String SYS_PARAM_USER_DIR = "user.home";

	/**
	 * Filled on the first successful getTempFolder call and reused after that; it stays null while
	 * discovery keeps failing.
	 */
	private static File tempFolder;

	/**
	 * The array is sized from file.length() cast to int and filled by one read call before the
	 * stream is closed.
	 */
	public static final byte[] readFully(File file) throws IOException {
		InputStream is = bufferedInput(file);
		byte[] bb = new byte[(int) file.length()];
		is.read(bb);
		IOHelper.safeClose(is);
		return bb;
	}

	/**
	 * Lines are decoded as UTF-8 with their terminators stripped, so an empty file gives an empty
	 * array. The reader is closed on every path, and any exception is passed to
	 * LangHelper.handleRuntime.
	 */
	public static final String[] readFile(File file) {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = bufferedReader(file);
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		} finally {
			IOHelper.safeClose(reader);
		}
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * If the file cannot be opened, for example because it is missing, the exception goes to
	 * handle and null is returned if that call returns.
	 */
	public static final BufferedInputStream bufferedInput(File file) {
		BufferedInputStream input = null;
		try {
			input = IOHelper.buffered(new FileInputStream(file));
		} catch (Exception e) {
			handle(e);
		}
		return input;
	}

	public static final FileInputStream input(File file) {
		FileInputStream input = null;
		try {
			input = new FileInputStream(file);
		} catch (Exception e) {
			handle(e);
		}
		return input;
	}

	/**
	 * Single funnel for the exception policy shared by the stream, copy and checksum helpers.
	 */
	static void handle(Exception e) {
		LangHelper.handleRuntime(e);
	}

	/**
	 * Adds a second catch around bufferedInput, passes anything that escapes to
	 * LangHelper.handleRuntime, and returns null if that call returns.
	 */
	public static final BufferedInputStream bufferedInputQuiet(File file) {
		try {
			return bufferedInput(file);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
		return null;
	}

	/**
	 * Missing parent folders are created first because FileOutputStream cannot create them. The
	 * mkdirs result is not checked, so a failed creation surfaces as FileNotFoundException. An
	 * existing file is truncated.
	 */
	public static final BufferedOutputStream bufferedOutput(File file) {
		BufferedOutputStream output = null;
		try {
			File folder = file.getParentFile();
			if (folder != null && !folder.isDirectory()) {
				folder.mkdirs();
			}
			output = IOHelper
					.buffered(new FileOutputStream(file));
		} catch (FileNotFoundException e) {
			LangHelper.handleRuntime(e);
		}
		return output;
	}

	public static final BufferedWriter bufferedWriter(File file) {
		return bufferedWriter(file, DEFAULT_ENCODING);
	}

	/**
	 * Creates parent folders like bufferedOutput. An unsupported encoding name also goes to
	 * LangHelper.handleRuntime.
	 */
	public static final BufferedWriter bufferedWriter(File file, String encoding) {
		BufferedWriter writer = null;
		try {
			File folder = file.getParentFile();
			if (folder != null && !folder.isDirectory()) {
				folder.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			writer = new BufferedWriter(new OutputStreamWriter(fos, encoding));
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
		return writer;
	}

	public static final BufferedReader bufferedReader(File file) {
		BufferedReader reader = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			reader = new BufferedReader(new InputStreamReader(fis, DEFAULT_ENCODING));
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		}
		return reader;
	}

	/**
	 * Reads the whole file through readAsBytes and decodes it as UTF-8.
	 */
	public static final String readAsString(File file) throws IOException {
		byte[] value = readAsBytes(file);
		return new String(value, DEFAULT_ENCODING);
	}

	/**
	 * Streams the file into a ByteArrayOutputStream, so unlike readFully the result does not
	 * depend on file.length().
	 */
	public static final byte[] readAsBytes(File file) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		IOHelper.copy(bufferedInput(file), baos, true, true);
		return baos.toByteArray();
	}

	/**
	 * Normalises separators for display or comparison, e.g. "a\b.txt" becomes "a/b.txt".
	 */
	public static final String getFilePath(File file) {
		return file.getPath().replace('\\', '/');
	}

	public static final String getFileExtension(File file) {
		return IOHelper.getFileExtension(file.getName());
	}

	public static final String getFileTitle(File file) {
		return IOHelper.getFileTitle(file.getName());
	}

	/**
	 * Each direct child is renamed into toFolder under the same name; toFolder is not created
	 * here. The first failed rename throws, and children moved before it stay moved. Returns null
	 * when fromFolder cannot be listed.
	 */
	public static final File[] moveFolderContent(File fromFolder,
			File toFolder) {
		File[] files;
		final File[] toFiles;
		if ((files = fromFolder.listFiles()) != null) {
			toFiles = new File[files.length];
			for (int i = 0; i < files.length; i++) {
				File toFile = new File(toFolder, files[i].getName());
				toFiles[i] = toFile;
				if (!files[i].renameTo(toFile)) {
					throw new RuntimeException(StringHelper.format("Failed to move %s > %s", files[i], toFile));
				}
			}
		} else {
			toFiles = null;
		}
		return toFiles;
	}

	/**
	 * Works depth first: subfolders are emptied before their own delete, because File.delete fails
	 * on a non-empty folder. The folder itself is kept. With failOnFailedFileDelete the first
	 * failure throws at once; otherwise failures accumulate and one IOException lists them all.
	 * Every recursive call also runs the final check, so a failure recorded inside a subfolder is
	 * thrown when that subfolder's call ends. A list that already holds entries makes the call
	 * throw even if every delete succeeds.
	 */
	public static final void clearFolderContent(File folder,
			boolean failOnFailedFileDelete, List<String> errors) throws IOException {
		File[] allFiles;
		if ((allFiles = folder.listFiles()) != null) {
			for (int i = 0; i < allFiles.length; i++) {
				if (allFiles[i].isDirectory()) {
					clearFolderContent(allFiles[i], failOnFailedFileDelete, errors);
				}
				if (!allFiles[i].delete()) {
					errors.add("File delete failed: " + allFiles[i].getAbsolutePath());
					if (failOnFailedFileDelete)
						throw new IOException(errors.iterator().next());
				}
			}
		}
		if (errors != null && errors.size() > 0) {
			throw new IOException(errors.toString());
		}
	}

	/**
	 * Fail-fast variant with a fresh error list.
	 */
	public static final void clearFolderContent(File folder) throws IOException {
		clearFolderContent(folder, true, new ArrayList<String>());
	}

	/** Deletes the file or directory pointed by the specified path. */
	public static final boolean deleteFile(File file) {
		// Children are deleted before the folder for the same non-empty-folder reason; the first
		// child that fails stops the walk and leaves the remaining children in place.
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (!deleteFile(files[i])) {
					return false;
				}
			}
		}
		return file.delete();
	}

	/**
	 * The range and buffer are passed straight to IOHelper.copy. The target's parent folders are
	 * created through bufferedOutput. On failure handle is called and 0 is returned if that call
	 * returns.
	 */
	public static final long copy(File from, File to, long start, long length,
			byte[] buffer) {
		long totalRead = 0;
		try {
			totalRead = IOHelper.copy(bufferedInput(from),
					bufferedOutput(to), start, length, buffer, true, true);
		} catch (Exception e) {
			handle(e);
		}
		return totalRead;
	}

	public static final long copy(File from, File to) {
		long totalRead = 0;
		try {
			totalRead = copy(from, to, 0, -1, null);
		} catch (Exception e) {
			handle(e);
		}
		return totalRead;
	}

	/**
	 * Only the output stream is opened and closed here, and unlike bufferedOutput it does not
	 * create parent folders.
	 */
	public static final long copy(InputStream input, File to) {
		long totalRead;
		BufferedOutputStream output = null;
		try {
			output = new BufferedOutputStream(new FileOutputStream(to));
			totalRead = IOHelper.copy(input, output, false, true);
		} catch (Exception e) {
			handle(e);
			totalRead = 0;
		} finally {
			IOHelper.safeClose(output);
		}
		return totalRead;
	}

	/**
	 * The text is encoded as UTF-8 before copying, so the returned count is in bytes, e.g. "é"
	 * counts 2.
	 */
	public static final long copy(String data, File to) {

		try {
			// using byte input stream
			ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes(DEFAULT_ENCODING));
			return copy(bais, to);
		} catch (Exception e) {
			handle(e);
		}
		return 0;
	}

	/**
	 * The file is opened in "rw" mode, which creates it if it is missing. The result starts as
	 * true and only turns false when tryLock hands back a lock. Any exception, including a lock
	 * already held by this JVM or a path that cannot be opened, therefore reports locked. A lock
	 * that is obtained is released immediately.
	 */
	public static final boolean isFileLocked(String filename) {

		boolean locked = true;
		FileChannel channel = null;
		RandomAccessFile inputStream = null;
		try {
			// Construct the input stream
			inputStream = new RandomAccessFile(filename, "rw");

			// Get the channel
			channel = inputStream.getChannel();

			// Try acquiring the lock without blocking. This method returns
			// null or throws an exception if the file is already locked
			FileLock fileLock = channel.tryLock();
			locked = fileLock == null;

			// Release the lock
			if (fileLock != null) {
				try {
					fileLock.release();
				} catch (Exception e) {
				}
			}
			// Close the channel
			if (channel != null) {
				try {
					channel.close();
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {

		} finally {
			// Repeats the close for paths where an exception skipped the earlier one; closing an
			// already closed channel has no effect.
			if (channel != null) {
				try {
					channel.close();
				} catch (Exception e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
		return locked;
	}

	/**
	 * Finds the system temp directory by creating a throwaway temp file, keeping its parent and
	 * deleting the file. The prefix is the current time in milliseconds.
	 */
	public static final File getTempFolder() {
		if (tempFolder == null) {
			try {
				File tmp = File.createTempFile(System
						.currentTimeMillis() + "", "tmp");
				tempFolder = tmp.getParentFile();
				tmp.delete();
			} catch (Exception e) {
				handle(e);
			}
		}
		return tempFolder;
	}

	/**
	 * File.toURI makes a relative path absolute against the working directory before it becomes a
	 * URL.
	 */
	public static final URL getFileUrl(String path)
			throws MalformedURLException {
		return new File(path).toURI().toURL();
	}

	/**
	 * path is resolved under the home folder, not the working directory.
	 */
	public static final File getUserDirFile(String path) {
		return new File(System.getProperty(SYS_PARAM_USER_DIR), path);
	}

	public static final File getUserDir() {
		return new File(System.getProperty(SYS_PARAM_USER_DIR));
	}

	public static final File getUserFile(String path) {
		return new File(getUserDir(), path);
	}

	/**
	 * Replaces system parameters.
	 * 
	 * @param path
	 *            relative path, note that this support back follder referring
	 *            like <code>"../</code> witch in plain Java would fail to
	 *            translate to file system format.
	 */
	public static final File getFile(String path) {
		// System parameter placeholders are replaced before any "../" check, so a parameter value
		// can itself introduce parent references.
		path = IOHelper.replaceSystemParameters(path);
		// Only paths with "../" are resolved against the current folder's URI, which normalises
		// them. For example, with working dir /work, "a/../b.txt" resolves against file:/work/./
		// to file:/work/b.txt and then back to the path /work/b.txt. Results that do not start
		// with "file:/" stay as URI text.
		if (path.indexOf(FILE_PARENT) != -1) {
			path = new File(FILE_CURRENT).toURI().resolve(path).toString();
			if (path.startsWith(FILE_PROTOCOL))
				path = new File(URI.create(path)).getPath();
		}
		return new File(path);
	}

	/**
	 * The pattern is compiled once and must match the whole name, e.g. ".*\.png" accepts "a.png"
	 * while "png" rejects it.
	 */
	public static final FilenameFilter regexFilenameFilter(String regex) {
		final Pattern p = Pattern.compile(regex);
		return new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return p.matcher(name).matches();
			}
		};
	}

	/**
	 * Any existing path, even a regular file, counts as success.
	 */
	public static final void mkdirsOrFail(File folder) throws IOException {
		if (!folder.exists() && !folder.mkdirs())
			throw new IOException("Failed to created directory " + folder.getAbsolutePath());
	}

	/**
	 * A null filter accepts every entry, and a null result only walks the archive. The archive is
	 * closed afterwards, so collected entries are metadata only.
	 */
	public static final void listZipEntries(File zipFile, Filter<ZipEntry> filter, List<ZipEntry> result)
			throws ZipException, IOException {
		ZipFile file = new ZipFile(zipFile);
		Enumeration<? extends ZipEntry> entries = file.entries();
		while (entries.hasMoreElements()) {
			ZipEntry e = entries.nextElement();
			if (filter == null || (filter != null && filter.accept(e))) {
				if (result != null)
					result.add(e);
			}
		}
		file.close();
	}

	public static final List<ZipEntry> listZipEntries(File zipFile, Filter<ZipEntry> filter)
			throws ZipException, IOException {
		List<ZipEntry> result = new ArrayList<ZipEntry>();
		listZipEntries(zipFile, filter, result);
		return result;
	}

	public static final List<ZipEntry> listZipEntries(File zipFile)
			throws ZipException, IOException {
		return listZipEntries(zipFile, null);
	}

	/**
	 * Each child is tested against the filter on its own, and recursion enters every subfolder
	 * whether or not the filter accepted it, so a folder appears before its contents. A null
	 * result starts a new list.
	 */
	public static final List<File> listFiles(File folder, Filter<File> filter, boolean recursive,
			List<File> result) {
		if (result == null)
			result = new ArrayList<File>();
		File[] files = folder.listFiles();
		for (File file : files) {
			if (filter == null || (filter != null && filter.accept(file))) {
				if (result != null)
					result.add(file);
			}
			if (recursive && file.isDirectory()) {
				listFiles(file, filter, recursive, result);
			}
		}
		return result;
	}

	public static final List<File> listFiles(File folder, Filter<File> filter, boolean recursive) {
		return listFiles(folder, filter, recursive, null);
	}

	public static final InputStream getResourceInputStream(Object source) {
		InputStream in;
		if (source instanceof InputStream) {
			in = (InputStream) source;
		} else if (source instanceof String) {
			in = IOHelper.getResourceStreamQuiet((String) source);
		} else if (source instanceof File) {
			in = bufferedInputQuiet((File) source);
		} else {
			throw new IllegalArgumentException("Unexpected source: " + source);
		}
		return in;
	}

	public static final String getRelativePath(File root, File file) {
		return root.toURI().relativize(file.toURI()).getPath();
	}

	/**
	 * The path goes through getFile and the text is written as UTF-8; parent folders are created
	 * by bufferedWriter.
	 */
	public static final void writeToFile(String filepath, String content) throws IOException {
		BufferedWriter writer = bufferedWriter(getFile(filepath));
		try {
			writer.write(content);
		}
		finally {
			IOHelper.safeClose(writer);
		}
	}

	/**
	 * Only IOException is printed to stderr; runtime exceptions still propagate.
	 */
	public static final void writeToFileQuiet(String filepath, String content) {
		try {
			writeToFile(filepath, content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static final void writeToFile(String filepath, String[] content) {
		writeToFile(getFile(filepath), content);
	}

	/**
	 * Lines are joined with the platform separator and no trailing one, e.g. ["a","b"] becomes "a"
	 * + separator + "b".
	 */
	public static final void writeToFile(File file, List<String> content) {
		BufferedWriter writer = bufferedWriter(file);
		String nextline = System.getProperty("line.separator");
		try {
			// len is the last index, so it is -1 for empty input and nothing at all is written.
			int len = content.size() - 1;
			for (int i = 0; i < len; i++) {
				writer.write(content.get(i));
				writer.write(nextline);
			}
			// If we write the end line after every line, there would be an
			// empty last line.
			if (len >= 0)
				writer.write(content.get(content.size() - 1));
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		} finally {
			IOHelper.safeClose(writer);
		}
	}

	public static final void writeToFile(File file, String[] content) {
		BufferedWriter writer = bufferedWriter(file);
		String nextline = System.getProperty("line.separator");
		try {
			int len = content.length - 1;
			for (int i = 0; i < len; i++) {
				writer.write(content[i]);
				writer.write(nextline);
			}
			// If we write the end line after every line, there would be an
			// empty last line.
			if (len >= 0)
				writer.write(content[content.length - 1]);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
		} finally {
			IOHelper.safeClose(writer);
		}
	}

	/**
	 * The path goes through getFile, but parent folders are not created here, unlike
	 * bufferedOutput.
	 */
	public static final void writeToFile(String filepath, byte[] content) throws IOException {
		BufferedOutputStream output;
		output = IOHelper.buffered(new FileOutputStream(getFile(filepath)));
		try {
			output.write(content);
		} finally {
			IOHelper.safeClose(output);
		}
	}

	/**
	 * Parent folders are not created here, and only the output stream is closed in this method.
	 */
	public static final void writeToFile(File file, InputStream input) {
		BufferedOutputStream output = null;
		try {
			output = IOHelper
					.buffered(new FileOutputStream(file));
			IOHelper.copy(input, output);
		} catch (Exception e) {
			handle(e);
		} finally {
			IOHelper.safeClose(output);
		}
	}

	/**
	 * offset and length select the slice of content to write, as in OutputStream.write.
	 */
	public static final void writeToFile(String filepath, byte[] content, int offset, int length) throws IOException {
		BufferedOutputStream output;
		output = IOHelper.buffered(new FileOutputStream(getFile(filepath)));
		try {
			output.write(content, offset, length);
		} finally {
			IOHelper.safeClose(output);
		}
	}

	/**
	 * The callback returns a tri-state value: TRUE ends the whole search with TRUE, and null on a
	 * folder triggers descent when recursive. The value returned is the last one seen. For
	 * example, children a (a folder whose only child x gives FALSE) and b (gives null) yield null,
	 * because b's null replaces a's FALSE. An empty or unlistable folder gives null.
	 */
	public static final Boolean listFiles(File folder, boolean recursive, Callable.CRP<Boolean, File> filter) {
		File[] files = folder.listFiles();
		Boolean match = null;
		if (files != null) {
			for (File file : files) {
				match = filter.call(file);
				if (recursive && match == null && file.isDirectory()) {
					match = listFiles(file, recursive, filter);
				}
				if (match != null && match)
					return match;
			}
		}
		return match;

	}

	public static final List<File> listFiles(File folder, boolean recursive) {
		return listFiles(folder, null, recursive, null);
	}

	/**
	 * Returns null if the handler returns after a failure.
	 */
	public static final String getCanonicalPath(File file) {
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
			path = null;
		}
		return path;
	}

	/**
	 * Goes through the canonical path and writeToFileQuiet, so an IOException is printed rather
	 * than thrown.
	 */
	public static final void writeToFile(File file, String content) {
		writeToFileQuiet(getCanonicalPath(file), content);
	}

	/**
	 * Parent folders are created by bufferedOutput.
	 */
	public static final void writeToFile(File file, byte[] content) {
		BufferedOutputStream output;
		try {
			output = FileHelper.bufferedOutput(file);
			output.write(content);
			output.close();
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
		}
	}

	/**
	 * Works for any scheme URLConnection supports; the caller must close the stream. Failures are
	 * rethrown as RuntimeException carrying the original message.
	 */
	public static final InputStream getUrlStream(final String urlString) {
		try {
			URL url = new URL(urlString);
			URLConnection connection = url.openConnection();
			return connection.getInputStream();
		} catch (final MalformedURLException e) {
			throw new RuntimeException(e.getMessage());
		} catch (final IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public static final File getWorkingDirectory() {
		return new File(System.getProperty("user.dir"));
	}

	// The stream and byte helpers below are kept for FileHelper's callers; their one body is in
	// IOHelper.
	public static final GZIPOutputStream gzip(OutputStream out) {
		return IOHelper.gzip(out);
	}

	public static final GZIPInputStream gzip(InputStream input) {
		return IOHelper.gzip(input);
	}

	public static final void writeInt(OutputStream output, final int v) throws IOException {
		IOHelper.writeInt(output, v);
	}

	public static final int readInt(InputStream in) throws IOException {
		return IOHelper.readInt(in);
	}

	public static final void writeLong(OutputStream output, final long v) throws IOException {
		IOHelper.writeLong(output, v);
	}

	public static final long readLong(InputStream in) throws IOException {
		return IOHelper.readLong(in);
	}

	public static final void readFully(InputStream in, byte[] b, int off, int len)
			throws IOException {
		IOHelper.readFully(in, b, off, len);
	}

	/**
	 * The stream is closed here even when checksumming fails.
	 */
	public static final long crc32(File file) {
		FileInputStream input = input(file);
		try {
			return crc32(input);
		} finally {
			IOHelper.safeClose(input);
		}
	}

	/**
	 * The input is read in 16 KiB chunks, and only the nRead bytes of each chunk go into the
	 * checksum. The stream is not closed here. An empty stream also gives 0, the same value
	 * returned on failure when the handler returns.
	 */
	public static final long crc32(InputStream input) {
		Checksum checksum = new CRC32();
		long result;
		try {
			byte[] bytes = new byte[16 * 1024];
			for (;;) {
				int nRead = input.read(bytes, 0, bytes.length);
				if (nRead == -1) {
					break;
				}
				checksum.update(bytes, 0, nRead);
			}
			result = checksum.getValue();
		} catch (Exception e) {
			handle(e);
			result = 0;
		}
		return result;
	}

	public static final long crc32(byte[] content) {
		return IOHelper.crc32(content);
	}

	/**
	 * Lengths are compared first because that is cheap, and only files of equal length are read.
	 * Equality then rests on CRC32, so different contents with the same length and checksum count
	 * as equal.
	 */
	public static final boolean filesEquals(File file1, File file2) {
		boolean match = file1.length() == file2.length();
		if (match) {
			match = crc32(file1) == crc32(file2);
		}
		return match;
	}

	/**
	 * Properties.store writes a timestamp comment line first, so two calls on the same properties
	 * can give different text.
	 */
	public static final String toString(Properties properties) throws IOException {
		StringWriter writer = new StringWriter();
		properties.store(writer, null);
		return writer.getBuffer().toString();
	}

	public static final long getLong(byte[] inArray, int offset) {
		return IOHelper.getLong(inArray, offset);
	}

	/**
	 * Creates parent folder, if parent does not exists.
	 * 
	 * @return whether directory was created or already exists
	 */
	public static final boolean mkParentDirs(File childFile) {
		File parent = childFile.getParentFile();
		// A bare file name has no parent folder, which counts as success.
		if (parent != null && !parent.isDirectory())
			return parent.mkdirs();
		return true;
	}

	/**
	 * Builds the whole tree eagerly, with the root added under a null parent. A child the filter
	 * rejects is left out together with its whole subtree, unlike listFiles.
	 */
	public static final Tree<File> listFileTree(File folder, Filter<File> filter) {
		Tree<File> tree = Tree.create();
		listFileTree(null, folder, filter, tree);
		return tree;
	}

	public static final Tree<File> listFileTree(File folder) {
		return listFileTree(folder, null);
	}

	/**
	 * The node is added under its parent before its children, so every parent is already in the
	 * tree when a child is attached.
	 */
	static void listFileTree(File parent, File file, Filter<File> filter, Tree<File> tree) {
		tree.add(file, parent);
		if (file.isDirectory()) {
			File[] list = file.listFiles();
			for (File c : list) {
				if (filter == null || filter.accept(c)) {
					listFileTree(file, c, filter, tree);
				}
			}
		}
	}

	/**
	 * Only the root is added now. A directory's filtered direct children are added when the tree
	 * invokes builder for that node.
	 */
	public static final Tree<File> createFileTree(final File folder, final Filter<File> filter) {
		final Tree<File> tree = Tree.create(folder);
		tree.builder = new Callable.CP<File>() {

			@Override
			public void call(File file) {
				if (file.isDirectory()) {
					File[] list = file.listFiles();
					for (File c : list) {
						if (filter == null || filter.accept(c)) {
							tree.add(c, file);
						}
					}
				}
			}
		};

		return tree;
	}

	public static final Tree<File> createFileTree(final File folder) {
		return createFileTree(folder, null);
	}

	public static final void store(Properties props, File file) {
		BufferedWriter writer = null;
		try {
			writer = bufferedWriter(file);
			props.store(writer, null);
		}
		catch (Exception e) {
			LangHelper.handleRuntime(e);
		} finally {
			IOHelper.safeClose(writer);
		}
	}

	/**
	 * A path whose last name is "." is replaced by its canonical form, so getName returns a real
	 * folder name, e.g. "." in /work/app gives /work/app.
	 */
	public static final File file(String path) {
		File file = new File(path);
		if (file.getName().equals(".")) {
			file = new File(getCanonicalPath(file));
		}
		return file;
	}

	/**
	 * new File(URI) accepts only absolute file: URIs and throws IllegalArgumentException for
	 * others.
	 */
	public static File resolveFile(String path, URI contextUri) throws MalformedURLException, URISyntaxException {

		URI uri = IOHelper.resolveUri(path, contextUri);
		return new File(uri);
	}

	/**
	 * The file is opened as UTF-8 with parent folders created, and it is recorded on the returned
	 * writer.
	 */
	public static final HtmlWriter htmlWriter(File file) {
		BufferedWriter writer;
		try {
			writer = bufferedWriter(file, DEFAULT_ENCODING);
		} catch (Exception e) {
			LangHelper.handleRuntime(e);
			writer = null;
		}
		HtmlWriter w = new HtmlWriter(writer);
		w.file = file;
		return w;
	}

	public static final HtmlWriter htmlWriter(File folder, String filename) {
		return htmlWriter(new File(folder, filename));
	}

	/**
	 * A dot is prepended and case is ignored, e.g. "PNG" accepts "Icon.Png" but not "apng". The
	 * dir argument is not used.
	 */
	public static class ExtensionFilter implements FilenameFilter, Filter<File> {
		String ext;

		public ExtensionFilter(String ext) {
			super();
			this.ext = "." + ext.toLowerCase();
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.toLowerCase().endsWith(ext);
		}

		@Override
		public boolean accept(File f) {
			String name = f.getName().toLowerCase();
			return name.endsWith(ext);
		}
	}

	public static class MultiExtensionFilter implements FilenameFilter {
		String[] ext;

		/**
		 * The caller's array is lower-cased in place, and no dot is added, so "png" accepts both
		 * "logo.PNG" and "apng".
		 */
		public MultiExtensionFilter(String... ext) {
			super();
			this.ext = ext;
			int m = ext.length;
			for (int i = 0; i < m; i++) {
				ext[i] = ext[i].toLowerCase();
			}
		}

		@Override
		public boolean accept(File dir, String name) {
			name = name.toLowerCase();
			for (String e : ext) {
				if (name.endsWith(e))
					return true;
			}
			return false;
		}
	}

	/**
	 * The stream is closed after strat.read, whether or not the read succeeds.
	 */
	public static <T> T read(BeanIO strat, Class<T> type, File file) throws IOException {
		T o;
		BufferedInputStream in = bufferedInput(file);
		try {
			o = strat.read(type, in);
		} finally {
			in.close();
		}
		return o;
	}

	/**
	 * Parent folders are created through bufferedOutput, and the stream is closed after
	 * strat.write.
	 */
	public static <T> void write(BeanIO strat, T obj, File file) throws IOException {
		BufferedOutputStream out = bufferedOutput(file);
		try {
			strat.write(obj, out);
		} finally {
			out.close();
		}
	}

	/**
	 * An IOException from the walker is turned into LangHelper.throwNotAllowed.
	 */
	public static final void getFiles(File folder, List<File> output, String... ext) {
		try {
			getFiles(folder, output, new MultiExtensionFilter(ext));
		} catch (IOException e) {
			LangHelper.throwNotAllowed();
		}
	}

	public static final void getFiles(String folderPath, List<File> output, String... ext) {
		getFiles(folderPath, output, new MultiExtensionFilter(ext));
	}

	public static final void getFiles(String folderPath, List<File> output, String ext) {
		getFiles(folderPath, output, new ExtensionFilter(ext));
	}

	public static final void getFiles(String folderPath, List<File> output, FilenameFilter filter) {
		try {
			getFiles(new File(folderPath), output, filter);
		} catch (IOException e) {
			LangHelper.throwNotAllowed();
		}
	}

	/**
	 * The walk makes two passes per folder. It first adds this folder's matching children, then
	 * recurses into every subfolder whatever the filter said, so shallower matches come before
	 * deeper ones. A path that cannot be listed adds nothing.
	 */
	public static final void getFiles(File folder, List<File> output, FilenameFilter filter) throws IOException {
		/*
		 * e.g. folder ../xxx
		 */
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (filter == null || filter.accept(folder, f.getName())) {
					output.add(f);
				}
			}
			for (File f : files) {
				if (f.isDirectory()) {
					getFiles(f, output, filter);
				}
			}
		}
	}

	/**
	 * Every entry is resolved under folder and checked with isInsideFolder before anything is
	 * written. An entry such as "../x" fails the check, and the resulting IOException goes to
	 * handle, ending the loop. Files written before that stay on disk. Each file is added to
	 * extractedFiles before it is written, directories included.
	 */
	public static final void zipFileExtract(File zipFile, File folder,
			Array<File> extractedFiles) {
		ZipFile zip = null;
		ZipEntry e = null;
		try {
			zip = new ZipFile(zipFile);
			for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
				e = entries.nextElement();
				String filename = e.getName();
				File file = new File(folder, filename);
				if (!isInsideFolder(folder, file)) {
					throw new IOException("Zip entry is outside of the target folder: " + filename);
				}
				if (extractedFiles != null) {
					extractedFiles.add(file);
				}
				if (e.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are created here because an entry's folder may not appear as
					// its own directory entry.
					file.getParentFile().mkdirs();
					BufferedInputStream bis = IOHelper.buffered(zip.getInputStream(e));
					BufferedOutputStream bos = FileHelper.bufferedOutput(file);
					IOHelper.copy(bis, bos);
					bos.close();
					bis.close();
				}
			}
		} catch (Exception ex) {
			FileHelper.handle(ex);
		} finally {
			IOHelper.safeClose(zip);
		}
	}

	/**
	 * Canonical paths are compared with a separator appended to base, so /out accepts /out/x but
	 * not /out2/x. A null folder means the current directory.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = (folder != null ? folder : new File("")).getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * Paths.get accepts only URIs whose scheme has an installed file-system provider, such as
	 * file:. Anything else goes to handle, and null is returned if that call returns.
	 */
	public static final File getFile(URL url) {
		File file;
		try {
			file = Paths.get(url.toURI()).toFile();
		} catch (Exception e) {
			handle(e);
			file = null;
		}
		return file;
	}

	/**
	 * Matches one exact, case-sensitive name and ignores dir.
	 */
	public static class FileNameFilter implements FilenameFilter {
		String name;

		public FileNameFilter(String name) {
			super();
			this.name = name;
		}

		@Override
		public boolean accept(File dir, String name) {
			return this.name.equals(name);
		}
	}

	/**
	 * Folders sort before files (0 against 1), then by StringHelper.compare on names, e.g. folder
	 * "b" comes before file "a".
	 */
	public static final Comparator<File> COMPARATOR_TYPE_NAME = new Comparator<File>() {

		@Override
		public final int compare(File f1, File f2) {
			int n = (f1.isDirectory() ? 0 : 1) - (f2.isDirectory() ? 0 : 1);
			if (n == 0) {
				n = StringHelper.compare(f1.getName(), f2.getName());
			}
			return n;
		}
	};
}

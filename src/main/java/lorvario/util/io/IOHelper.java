/*
 * Static helpers that the other io code builds on. They cover stream copying with optional skip,
 * length and closing, and wrappers that reuse a stream already of the wanted type. Also here are
 * GZIP and zlib byte helpers, classpath, file and manifest loading, file name parsing, ${name}
 * expansion, and big-endian int and long encoding. Methods that declare no IOException pass a
 * caught one to LangHelper.handleRuntime.
 */
package lorvario.util.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

/**
 * Stream, resource and byte helpers. This is the lowest io layer: FileHelper builds on it.
 * <p>
 * Resource paths starting with "classpath:" are read through LangHelper.classLoader, any other
 * path is a file path, in which "${name}" is replaced by the system property of that name.
 */
public class IOHelper {

	public static final String CLASSPATH_URL_PREFIX = "classpath:";

	public static final String DEFAULT_ENCODING = "UTF-8";

	public static final String MANIFEST_PATH = "META-INF/MANIFEST.MF";

	/**
	 * 8 KiB; used for copy buffers and for the char buffer of readAsString.
	 */
	static final int BUFFER_SIZE = 8 * 1024;

	/**
	 * Opens names as classpath resources. A missing resource throws FileNotFoundException.
	 */
	public static StreamFactory classpathStreamFactory = new StreamFactory() {

		@Override
		public InputStream getInputStream(String name) throws IOException {
			return getClasspathStream(name);
		}
	};

	/**
	 * Closes quietly. A null argument and a failing close are both ignored.
	 */
	public static final void safeClose(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * Neither stream is closed.
	 */
	public static final long copy(InputStream in, OutputStream out) throws IOException {
		return copy(in, out, false, false);
	}

	public static final long copy(InputStream in, OutputStream out, boolean closeIn, boolean closeOut)
			throws IOException {
		// A start of 0 and a length of -1 copy the whole rest of in, through a newly allocated
		// buffer.
		return copy(in, out, 0, -1, null, closeIn, closeOut);
	}

	/**
	 * Skips start bytes of in, then copies up to length bytes (all of the rest when length is
	 * negative). A null buffer is allocated here. The streams are closed as asked, also on failure.
	 *
	 * @return the count of bytes copied
	 */
	public static final long copy(InputStream in, OutputStream out, long start, long length, byte[] buffer,
			boolean closeIn, boolean closeOut) throws IOException {
		// A caller that passes its own buffer lets repeated copies share one array.
		if (buffer == null) {
			buffer = new byte[BUFFER_SIZE];
		}
		long total = 0;
		try {
			// skip() may skip less than asked, so the bytes before start are read away instead.
			while (start > 0) {
				// Each read asks for at most the bytes still to skip; for example, start 10000
				// with an 8192-byte buffer reads 8192, then 1808.
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, start));
				if (n < 0) {
					// Input shorter than start copies nothing and reports 0, while the finally
					// block still closes the streams as asked.
					return 0;
				}
				start -= n;
			}
			while (length < 0 || total < length) {
				// With a length set, a read never asks for more than the bytes still owed; for
				// example, length 5 with an 8192-byte buffer asks for 5.
				int max = length < 0 ? buffer.length : (int) Math.min(buffer.length, length - total);
				int n = in.read(buffer, 0, max);
				if (n < 0) {
					// When the input ends before length is reached, the copy stops early, and
					// total tells how much was copied.
					break;
				}
				out.write(buffer, 0, n);
				total += n;
			}
		} finally {
			if (closeIn) {
				safeClose(in);
			}
			if (closeOut) {
				// A close failure of the output is reported, since the last bytes may be lost.
				out.close();
			}
		}
		return total;
	}

	public static final BufferedInputStream buffered(InputStream in) {
		// Returns the same stream when it is already buffered, so wrapping twice adds no second
		// buffer; dataStream follows the same rule.
		return in instanceof BufferedInputStream ? (BufferedInputStream) in : new BufferedInputStream(in);
	}

	public static final BufferedOutputStream buffered(OutputStream out) {
		return out instanceof BufferedOutputStream ? (BufferedOutputStream) out : new BufferedOutputStream(out);
	}

	/**
	 * Reads UTF-8 text.
	 */
	public static final BufferedReader bufferedReader(InputStream in) {
		return new BufferedReader(new InputStreamReader(in, StringHelper.CHARSET_UTF_8));
	}

	public static final DataInputStream dataStream(InputStream in) {
		return in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
	}

	public static final DataOutputStream dataStream(OutputStream out) {
		return out instanceof DataOutputStream ? (DataOutputStream) out : new DataOutputStream(out);
	}

	public static final GZIPOutputStream gzip(OutputStream out) {
		GZIPOutputStream z;
		try {
			// The constructor writes the GZIP header to out, which is where an IOException can
			// arise.
			z = new GZIPOutputStream(out);
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
			z = null;
		}
		return z;
	}

	public static final GZIPInputStream gzip(InputStream input) {
		GZIPInputStream gzip = null;
		try {
			// The constructor reads and checks the GZIP header from input, so a stream without one
			// fails here.
			gzip = new GZIPInputStream(input);
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
		}
		return gzip;
	}

	/**
	 * GZIP-compresses bytes; gzip(InputStream) reads them back.
	 */
	public static final byte[] zipBytes(byte[] bytes) {
		// Half the input plus 64 is only a first size guess; the ByteArrayOutputStream grows as
		// needed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length / 2 + 64);
		try {
			GZIPOutputStream z = new GZIPOutputStream(baos);
			z.write(bytes);
			// close() writes the GZIP trailer, so the buffer is complete only after it.
			z.close();
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
		}
		return baos.toByteArray();
	}

	/**
	 * Inflates bytes written through a DeflaterOutputStream (zlib format). Bytes after the end of
	 * the deflated stream, such as an appended checksum, are ignored.
	 */
	public static final byte[] decompress(byte[] bytes) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length * 2 + 64);
		// copy closes both streams; closing a ByteArrayOutputStream has no effect on its bytes.
		copy(new InflaterInputStream(new ByteArrayInputStream(bytes)), baos, true, true);
		return baos.toByteArray();
	}

	/**
	 * Reads the whole classpath resource as UTF-8 text. The "classpath:" prefix is optional.
	 */
	public static final String getClasspathResourceString(String path) throws IOException {
		InputStream in = getClasspathStream(path);
		try {
			// readAsBytes leaves the stream open, hence the close in finally.
			return new String(readAsBytes(in), DEFAULT_ENCODING);
		} finally {
			safeClose(in);
		}
	}

	/**
	 * Reads the resource named after the owner's class with the extension, in the package of that
	 * class. A missing resource is rethrown as RuntimeException.
	 */
	public static final String getClasspathResourceString(Object owner, String ext) {
		String text = null;
		try {
			// For example, an owner of class a.b.Foo with ".txt" reads the resource a/b/Foo.txt.
			text = getClasspathResourceString(getClasspathResource(owner.getClass(), ext));
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
		}
		return text;
	}

	/**
	 * Example: class a.b.Foo with ".js" gives "a/b/Foo.js".
	 */
	public static final String getClasspathResource(Class<?> cls, String ext) {
		return cls.getName().replace('.', '/') + ext;
	}

	/**
	 * Parses text in the properties file format.
	 */
	public static final Properties loadProperties(String text) {
		Properties props = new Properties();
		try {
			props.load(new StringReader(text));
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
		}
		return props;
	}

	/**
	 * A missing resource throws FileNotFoundException.
	 */
	public static final Properties getResourceProperties(String path) throws IOException {
		InputStream in = getResourceStream(path);
		try {
			Properties props = new Properties();
			// Properties.load on a byte stream reads ISO 8859-1, unlike the UTF-8 readers in this
			// class.
			props.load(buffered(in));
			return props;
		} finally {
			safeClose(in);
		}
	}

	/**
	 * The main attributes of every META-INF/MANIFEST.MF on the classpath, in class loader order.
	 */
	public static final List<Properties> loadManifests() {
		List<Properties> result = new ArrayList<Properties>();
		try {
			// Each jar or folder reachable by the class loader may contribute one manifest.
			Enumeration<URL> urls = LangHelper.classLoader.getResources(MANIFEST_PATH);
			while (urls.hasMoreElements()) {
				InputStream in = getInputStream(urls.nextElement());
				try {
					Properties props = new Properties();
					for (Map.Entry<Object, Object> e : new Manifest(in).getMainAttributes().entrySet()) {
						// Attribute names become strings, and each value passes through
						// String.valueOf.
						props.setProperty(e.getKey().toString(), String.valueOf(e.getValue()));
					}
					result.add(props);
				} finally {
					safeClose(in);
				}
			}
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
		}
		return result;
	}

	/**
	 * Opens a "classpath:" resource or a file. A missing one throws FileNotFoundException.
	 */
	public static final InputStream getResourceStream(String path) throws IOException {
		if (path.startsWith(CLASSPATH_URL_PREFIX)) {
			return getClasspathStream(path);
		}
		// A file path gets ${name} expansion first, and a relative path is taken from the working
		// directory.
		return new FileInputStream(new File(replaceSystemParameters(path)));
	}

	/**
	 * Returns null where getResourceStream throws.
	 */
	public static final InputStream getResourceStreamQuiet(String path) {
		try {
			return getResourceStream(path);
		} catch (IOException e) {
			// Any IOException gives null here, not only a missing resource.
			return null;
		}
	}

	/**
	 * Reads the resource as UTF-8 text.
	 */
	public static final Reader getResourceReader(String path) throws IOException {
		// The caller owns the returned reader and must close it.
		return bufferedReader(getResourceStream(path));
	}

	public static final InputStream getInputStream(URL url) throws IOException {
		return url.openStream();
	}

	static InputStream getClasspathStream(String path) throws IOException {
		// For example, "classpath:/a/b.txt" and "a/b.txt" both open the resource a/b.txt.
		String name = path.startsWith(CLASSPATH_URL_PREFIX) ? path.substring(CLASSPATH_URL_PREFIX.length()) : path;
		// Class loaders take names without a leading slash.
		if (name.startsWith("/")) {
			name = name.substring(1);
		}
		InputStream in = LangHelper.classLoader.getResourceAsStream(name);
		if (in == null) {
			throw new FileNotFoundException("Classpath resource not found: " + name);
		}
		return in;
	}

	/**
	 * Reads the stream to its end without closing it.
	 */
	public static final byte[] readAsBytes(InputStream in) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// An IOException goes to LangHelper.handleRuntime, which is why this method declares
			// none.
			copy(in, baos);
		} catch (IOException e) {
			LangHelper.handleRuntime(e);
		}
		return baos.toByteArray();
	}

	/**
	 * Reads the reader to its end without closing it.
	 */
	public static final String readAsString(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[BUFFER_SIZE];
		int n;
		// read(buf) may fill only part of buf, so only the n chars actually read are appended.
		while ((n = reader.read(buf)) != -1) {
			sb.append(buf, 0, n);
		}
		return sb.toString();
	}

	/**
	 * Reads all lines, without line terminators, and closes the reader.
	 */
	public static final List<String> readLines(Reader reader) throws IOException {
		List<String> lines = new ArrayList<String>();
		// A reader that is already buffered is used as is.
		BufferedReader br = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
		try {
			String line;
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			safeClose(br);
		}
		return lines;
	}

	/**
	 * Text after the last dot of the file name, without the dot, or null when the name has none.
	 * Example: "a/b.c/d.png" gives "png", "a/b.c/d" gives null.
	 */
	public static final String getFileExtension(String name) {
		int dot = name.lastIndexOf('.');
		// A dot before the name start lies in a folder name. A name ending in a dot, such as
		// "a/b.", gives an empty string.
		if (dot < getNameStart(name)) {
			return null;
		}
		return name.substring(dot + 1);
	}

	/**
	 * The file name without folders and extension. Example: "tools/aapt.exe" gives "aapt".
	 */
	public static final String getFileTitle(String name) {
		int start = getNameStart(name);
		int dot = name.lastIndexOf('.');
		// For example, "a.b/c" has its only dot in a folder, so the title is "c". "x.tar.gz" gives
		// "x.tar", because only the last dot counts.
		return dot < start ? name.substring(start) : name.substring(start, dot);
	}

	static int getNameStart(String path) {
		// Both '/' and '\\' count as separators. With neither present, -1 + 1 gives 0, the whole
		// string.
		return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1;
	}

	/**
	 * Replaces each "${name}" with the system property of that name. Unknown names stay as they
	 * are. Example: "${user.home}/x" gives "/home/me/x".
	 */
	public static final String replaceSystemParameters(String path) {
		int start = path.indexOf("${");
		while (start != -1) {
			// An unclosed "${" ends the scan and leaves the rest unchanged.
			int end = path.indexOf('}', start + 2);
			if (end == -1) {
				break;
			}
			String value = System.getProperty(path.substring(start + 2, end));
			if (value != null) {
				path = path.substring(0, start) + value + path.substring(end + 1);
				// The search resumes after the inserted value, so a value that contains "${" is
				// not expanded again. For example, "${a}/${b}" with a = "x" becomes "x/${b}"; the
				// next search starts at index 1 and finds "${b}" at index 2.
				start = path.indexOf("${", start + value.length());
			} else {
				// An unknown name is skipped past its closing brace.
				start = path.indexOf("${", end + 1);
			}
		}
		return path;
	}

	/**
	 * Resolves a file path against the context URI (the working directory when null). An absolute
	 * path is taken as is.
	 */
	public static final URI resolveUri(String path, URI contextUri) throws URISyntaxException {
		// Expansion runs before the absolute check, so a path that expands to an absolute one is
		// returned as that file's URI.
		path = replaceSystemParameters(path);
		File file = new File(path);
		if (file.isAbsolute()) {
			return file.toURI();
		}
		if (contextUri == null) {
			// The empty path made absolute is the working directory. Its URI ends in a slash
			// because the directory exists, so resolve keeps the last folder.
			contextUri = new File("").getAbsoluteFile().toURI();
		}
		// The multi-argument constructor quotes characters such as spaces.
		return contextUri.resolve(new URI(null, null, path.replace('\\', '/'), null));
	}

	public static final long crc32(byte[] content) {
		Checksum checksum = new CRC32();
		// Covers the whole array. CRC32 yields a value from 0 to 2^32 - 1, which fits in the long
		// without a sign.
		checksum.update(content, 0, content.length);
		return checksum.getValue();
	}

	/**
	 * Reads 8 bytes big-endian from offset, so offset + 8 must not exceed the array length.
	 */
	public static final long getLong(byte[] inArray, int offset) {
		// For example, bytes 00 00 00 00 00 00 01 02 at offset give 258.
		byte[] temp = new byte[8];
		for (int i = 0; i < 8; i++) {
			temp[i] = inArray[i + offset];
		}
		ByteBuffer buffer = ByteBuffer.allocate(8); // long 8bytes
		buffer.put(temp);
		((Buffer) buffer).flip();// need
		return buffer.getLong();
	}

	public static final void writeInt(OutputStream output, final int v) throws IOException {
		// The most significant byte is written first. ">>>" binds tighter than "&", so each line
		// shifts and then masks. For example, 258 is written as 00 00 01 02.
		output.write(v >>> 24 & 0xFF);
		output.write(v >>> 16 & 0xFF);
		output.write(v >>> 8 & 0xFF);
		output.write(v >>> 0 & 0xFF);
	}

	public static final int readInt(InputStream in) throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		// read() returns 0..255 or -1, so the OR of the four results is negative only if at least
		// one read hit end of stream.
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		// Big-endian, matching writeInt. For example, bytes 00 00 01 02 give 258.
		return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
	}

	public static final void writeLong(OutputStream output, final long v) throws IOException {
		byte writeBuffer[] = new byte[8];
		// Big-endian like writeInt: byte 0 takes bits 56 to 63. Each byte cast keeps only the low
		// 8 bits of its shift.
		writeBuffer[0] = (byte) (v >>> 56);
		writeBuffer[1] = (byte) (v >>> 48);
		writeBuffer[2] = (byte) (v >>> 40);
		writeBuffer[3] = (byte) (v >>> 32);
		writeBuffer[4] = (byte) (v >>> 24);
		writeBuffer[5] = (byte) (v >>> 16);
		writeBuffer[6] = (byte) (v >>> 8);
		writeBuffer[7] = (byte) (v >>> 0);
		output.write(writeBuffer, 0, 8);
	}

	public static final long readLong(InputStream in) throws IOException {
		byte[] writeBuffer = new byte[8];
		// readFully throws EOFException when fewer than 8 bytes remain.
		readFully(in, writeBuffer, 0, 8);
		// Only the first byte keeps its sign, which ends up in bits 56..63. The other bytes are
		// masked with 255 so sign extension cannot leak into the higher bits. The last three terms
		// fit in a non-negative int.
		return (((long) writeBuffer[0] << 56) +
				((long) (writeBuffer[1] & 255) << 48) +
				((long) (writeBuffer[2] & 255) << 40) +
				((long) (writeBuffer[3] & 255) << 32) +
				((long) (writeBuffer[4] & 255) << 24) +
				((writeBuffer[5] & 255) << 16) +
				((writeBuffer[6] & 255) << 8) +
				((writeBuffer[7] & 255) << 0));
	}

	public static final void readFully(InputStream in, byte[] b, int off, int len)
			throws IOException {
		// A negative len is rejected before any read.
		if (len < 0)
			throw new IndexOutOfBoundsException();
		int n = 0;
		while (n < len) {
			// read() may return fewer bytes than requested, so this loops until exactly len bytes
			// are in b. A len of 0 returns without reading.
			int count = in.read(b, off + n, len - n);
			if (count < 0)
				throw new EOFException();
			n += count;
		}
	}
}

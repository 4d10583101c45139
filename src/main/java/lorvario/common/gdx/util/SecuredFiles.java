/*
 * Wraps another libGDX Files so internal assets are found under hashed names and read back through
 * an XOR decoding stream. internal hashes each logical path with the secret, asks the wrapped
 * Files for that name, and tags the handle with its position in a FileIndex loaded on bind.
 * Reading a handle returns a buffered stream, decoded unless the index marks the file as stored
 * plain, and the decoder adds the CRC difference into error at end of stream. Every other file
 * type and query is passed straight to the wrapped model.
 */
package lorvario.common.gdx.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import lorvario.util.io.IOHelper;
import lorvario.util.io.StreamFactory;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

public class SecuredFiles extends BindableImpl<Files> implements Files, StreamFactory {

	static final String SEPARATOR = "/";
	public static final String[] AUDIO_FORMATS = { "ogg", "wav", "mp3" };
	public static final String[] IMAGE_FORMATS = { "png", "jpg", "anim", "skelSplit"};

    /**
     * Matched as case-insensitive substrings anywhere in the path and checked before the list
     * below, so a path hitting an entry in both lists does not get the ".bbo" suffix.
     */
    private static final String[] FILE_PREFIXES_WHICH_MUST_NOT_BE_OBB = {
			"logomsy",
            "logocn",
            "reviewCnSplash",
            "splash",
			"loadUi",
			"system",
			"gfarm",
			"fonts",
			"loading",
			"islandLoadingXmas",
			"ui-0",
            "ui-islandHud",
            "ui-FestiveEvent",
            "CatDay20"};

    /**
     * Matched as case-sensitive substrings anywhere in the path, not only at its start.
     */
    private static final String[] FILE_PREFIXES_WHICH_GO_TO_OBB = {
			"buildings", "decorations", "habitats", "halloween",
			"halloween-spine", "ui-christmas", "nya", "roads",
			"sectors", "ui-admin", "species-amazing",
			"species-basic", "species-common", "spine-bubbles",
			"spine-misc", "obstacles", "butterflies",
			"species-legendary", "species-mythic", "species-rare",
			"species-sea", "species-uncommon", "spine-misc",
			"ui-achievs", "ui-aquarium", "ui-beauty", "ui-buildings",
			"ui-diver", "ui-filmmaker", "ui-halloween", "ui-lab",
			"ui-pirates", "pirates", "ui-events", "ui-quiz",
			"ui-warehouse", "visitors", "witch", "witch-intro",
			"friendsLoadingSplash", "xmas", "logocn", "logomsy",
			"ui-shop", "assistantBg", "ui-curiosity", "witch-outro",
			"boxOffice",
			"default-",
            "jqx/",
            "easyui/",
			"christmasAssets",
			"easterAssets",
			"easterBg",
			"introComixAssets",
			"island0",
			"island1",
			"islandBuildings",
			"islandObstracles",
			"labBg",
			"peruvianAssets",
			"pirateAssets",
			"ui-easter",
			"ui-intro",
			"ui-islandQuests",
			"ui-library",
			"ui-levelUp",
			"ui-offers",
			"ui-pirates",
			"ui-purchase",
			"ui-quest",
			"ui-status",
			"ui-subscriptions",
			"ui-valentines",
			"warehouseBg",
            "ui-social"
			};

	/**
	 * Filled once in onBind from the "index" asset; internal looks up each path hash here and
	 * reads use its CRC and cipher flags.
	 */
	final FileIndex index = new FileIndex();

	/**
	 * Running sum of actual minus expected CRC over every decoded stream that reached its end.
	 */
	int error = 0;

	/**
	 * Returned by parent() for single-element paths; its child() resolves names through internal,
	 * so they are hashed too.
	 */
	final FileHandle rootFileHandle = new FileHandle() {
		public FileHandle child(String name) {
			return internal(name);
		}
	};

	final String secret;

	/**
	 * UTF-8 bytes of the secret used as a cycling XOR key.
	 */
	final byte[] secretBytes;

	public SecuredFiles(String secret) {
		this.secret = secret;
		secretBytes = StringHelper.getBytesUtf8(secret);
	}

    /**
     * The index file goes through internal like any other asset, so it is looked up by its hashed
     * name; the model must already be bound because internal uses it.
     */
    @Override
    protected void onBind(Files value) {
        super.onBind(value);
        try {
            DataInputStream data = IOHelper.dataStream(internal("index").read());
            index.read(data);
            data.close();
        } catch (Exception ex) {
            handle(ex);
        }
    }

	/**
	 * Shared scratch buffer for skip; skipped bytes are read rather than skipped.
	 */
	static final byte[] buf = new byte[512];

	/**
	 * Deciphers the stream by XOR with the secret bytes and accumulates
	 * the checksum difference into error at the end of the stream.
	 */
	class SecuredInputStream extends FilterInputStream {

		/**
		 * file supplies the index position used to look up the expected CRC at end of stream.
		 */
		SecuredInputStream(SecuredFileHandle file, InputStream in) {
			super(in);
			this.file = file;
		}

		int pos = error;

		final CRC32 cksum = new CRC32();

		final SecuredFileHandle file;

		void onEof() {
			long cksumValue = cksum.getValue();
			long filecksumExpected = index.crcs.get(file.idx);
			error += cksumValue - filecksumExpected;
		}

		public int read() throws IOException {
			// The CRC is updated with the byte as stored, before XOR, so it is compared against
			// the stored file's checksum.
			int r = in.read();
			if (r != -1) {
				cksum.update(r);
				// The key byte cycles with pos, e.g. with a 3-byte key, stream bytes 0, 1, 2 use
				// key bytes 0, 1, 2 and byte 3 wraps back to key byte 0.
				r ^= secretBytes[pos++ % secretBytes.length];
				return r;
			} else {
				onEof();
				return r;
			}
		}

		public int read(byte b[], int off, int len) throws IOException {
			int n = in.read(b, off, len);
			if (n != -1) {
				// Same order as single-byte read: checksum over the n stored bytes, then XOR each
				// in place.
				cksum.update(b, off, n);
				int to = off + n;
				for (; off < to; off++) {
					b[off] ^= secretBytes[pos++ % secretBytes.length];
				}
				return n;
			} else {
				onEof();
				return n;
			}
		}

		/**
		 * Skipping is done by reading through the decoder so pos and the checksum stay aligned
		 * with the stream; calling in.skip directly would shift every later key byte.
		 */
		public long skip(long n) throws IOException {
			long skipped = 0;
			while (skipped < n) {
				long len = n - skipped;
				// Reads at most buf.length bytes per pass and stops early if the stream ends.
				len = read(buf, 0,
						(int) (len < buf.length ? len : buf.length));
				if (len == -1) {
					return skipped;
				}
				skipped += len;
			}
			return skipped;
		}
	}

	class SecuredFileHandle extends FileHandle {

		/**
		 * Position in the index, or -1 when the path hash was not found; set by internal right
		 * after construction.
		 */
		int idx;

		/**
		 * Elements of the logical, unhashed path split on "/" literally; parent, child and
		 * nameWithoutExtension work on these.
		 */
		final String[] pathElements;

		/**
		 * Handle for the hashed name in the wrapped Files, used for the actual reads and most
		 * queries.
		 */
		final FileHandle handle;

		public SecuredFileHandle(FileHandle handle, String path) {
			super(handle.file(), handle.type());
			pathElements = path.split(Pattern.quote(SEPARATOR));
			this.handle = handle;
		}

		public InputStream read() {
			try {
				FilterInputStream in = IOHelper.buffered(handle.read());
				// Files missing from the index are treated as encoded; indexed files follow their
				// cipher flag.
				boolean ciphered = idx == -1 || index.ciphereds.get(idx);
				if (ciphered) {
					return new SecuredInputStream(this, in);
				} else {
					return in;
				}
			} catch (Exception e) {
				// Failures are rethrown unchecked with the underlying handle's path.
				throw new RuntimeException("failed to read resource: "
						+ handle.path(), e);
			}
		}

		public FileHandle parent() {
			// E.g. "a/b/c.png" gives parent internal("a/b"), while "c.png" gives the root handle.
			if (pathElements.length == 1) {
				return rootFileHandle;
			}
			StringBuilder b = new StringBuilder();
			for (int i = 0, to = pathElements.length - 1; i < to; i++) {
				if (i > 0) {
					b.append(SEPARATOR);
				}
				b.append(pathElements[i]);
			}
			return internal(b.toString());
		}

		public FileHandle child(String name) {
			// Appends to the full logical path, e.g. "a/b" with "x" becomes internal("a/b/x").
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < pathElements.length; i++) {
				b.append(pathElements[i]).append(SEPARATOR);
			}
			b.append(name);
			return internal(b.toString());
		}

		public String path() {
			// path, name and extension come from the hashed handle, so they show the hashed name,
			// which keeps an extension only for audio or ".bbo" files.
			return handle.path();
		}

		public String name() {
			return handle.name();
		}

		public String extension() {
			return handle.extension();
		}

		public FileType type() {
			return handle.type();
		}

		public boolean isDirectory() {
			return handle.isDirectory();
		}

		public FileHandle sibling(String name) {
			return handle.sibling(name);
		}

		public long length() {
			return handle.length();
		}

		public long lastModified() {
			return handle.lastModified();
		}

		public boolean exists() {
			// Existence comes from the index lookup, not from the file system.
			return idx != -1;
		}

		public String nameWithoutExtension() {
			// Uses the logical path's last element, so this returns the readable name even though
			// name() returns the hashed one.
			String name = LangHelper.getLastElement(pathElements);
			int lastDot = name.lastIndexOf('.');
			if (lastDot == -1) return name;
			return name.substring(0, lastDot);
		}

	}

	public FileHandle getFileHandle(String path, FileType type) {
		// Only internal files are hashed and decoded; other types go unchanged to the wrapped
		// Files.
		if (type == FileType.Internal) {
			return internal(path);
		} else {
			return this.model.getFileHandle(path, type);
		}
	}

	public FileHandle classpath(String path) {
		return model.classpath(path);
	}

	public FileHandle internal(String path) {

		// The index is keyed by the hash of the logical path, while the file system name comes
		// from hashName.
		int pathHash = path.hashCode();

		String securedPath = hashName(path);

		FileHandle fileHandle;
		// Gdx.files points at the wrapped model only while model.internal runs and is then set
		// back to this instance; the lock keeps two callers from interleaving the swap.
		synchronized (this) {
			Gdx.files = model;
			fileHandle = model.internal(securedPath);
			Gdx.files = this;
		}
		SecuredFileHandle secureFileHandle = new SecuredFileHandle(
				fileHandle, path);
		secureFileHandle.idx = index.findIndex(pathHash);
		return secureFileHandle;

	}

	public FileHandle external(String path) {
		return model.external(path);
	}

	public FileHandle absolute(String path) {
		return model.absolute(path);
	}

	public FileHandle local(String path) {
		return model.local(path);
	}

	public String getExternalStoragePath() {
		return model.getExternalStoragePath();
	}

	public boolean isExternalStorageAvailable() {
		return model.isExternalStorageAvailable();
	}

	public String getLocalStoragePath() {
		return model.getLocalStoragePath();
	}

	public boolean isLocalStorageAvailable() {
		return model.isLocalStorageAvailable();
	}

	/**
	 * On Android, audio gets the underlying handle with the hashed name, so the audio backend
	 * reads the stored file directly without the decoding stream.
	 */
	public static FileHandle unwrapAudio(FileHandle fileHandle) {
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			if (fileHandle instanceof SecuredFileHandle) {
				return ((SecuredFileHandle) fileHandle).handle;
			}
		}
		return fileHandle;
	}

	public String hashName(String path) {
		// The secret-keyed hash is written as hex and left-padded to 8 digits, e.g. a hash of
		// 0x1a2b gives "00001a2b"; the directory and name are not kept.
		String securedPath = StringHelper.padLeft(
				Integer.toHexString(StringHelper.hash('.', secret, path)), 8,
				'0');
		String ext = IOHelper.getFileExtension(path);
		if (ext != null) {
			// Audio keeps its real extension, e.g. "music/theme.ogg" becomes eight hex digits
			// followed by ".ogg".
			if (LangHelper.indexOf(AUDIO_FORMATS, ext) != -1) {
				securedPath += "." + ext;
			}
			else if (LangHelper.indexOf(IMAGE_FORMATS, ext) != -1) {
				// Only png and jpg files can get the ".bbo" suffix; anim and skelSplit files keep
				// the bare hashed name.
				if (isObbResource(path, ext)) {
					securedPath += ".bbo";
				}
			}
		}
		return securedPath;
	}

	private boolean isObbResource(String path, String extension) {
		// anim and skelSplit never get the suffix.
		if (extension.equals("anim") || extension.equals("skelSplit")) {
			return false;
		}

		for (String prefix : FILE_PREFIXES_WHICH_MUST_NOT_BE_OBB) {
			if (path.toLowerCase().contains(prefix.toLowerCase())) {
				return false;
			}
		}

		for (String prefix : FILE_PREFIXES_WHICH_GO_TO_OBB) {
			if (path.contains(prefix)) {
				return true;
			}
		}

		// hashName only passes image extensions, and anim and skelSplit return above, so a path
		// reaching this line is png or jpg and gets true.
		return extension.equals("png") || extension.equals("jpg");
	}

	public static boolean isAudio(String path) {
		String ext = IOHelper.getFileExtension(path);
		if (ext == null) return false;
		// Compared in lower case, e.g. "SFX.OGG" counts as audio.
		return LangHelper.contains(AUDIO_FORMATS, ext.toLowerCase());
	}

	@Override
	public InputStream getInputStream(String path) throws IOException {
		return internal(path).read();
	}

}

/*
 * Exposes resources on an HTTP server as BinaryEntry objects, addressing each by appending ?name=
 * and the resource to the root URL. Reading is a plain GET. Writing is a POST whose body is
 * buffered and whose status is checked only when the stream is closed. exists, length and modified
 * come from the response headers of a HEAD request, and errors go to the store's handle(), after
 * which read and write return null.
 */
package lorvario.util.io.http;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lorvario.util.io.IOHelper;
import lorvario.util.io.NullOutputStream;
import lorvario.util.io.binstore.BinaryEntry;
import lorvario.util.io.binstore.BinaryStore;
import lorvario.util.lang.StringHelper;

public class HttpBinaryStore extends BinaryStore {
	/**
	 * URL prefix
	 */
	public String root;

	public HttpBinaryStore() {
	}

	public HttpBinaryStore(String root) {
		this.root = root;
	}

	URL getURL(String resource) {
		URL url = null;
		try {
			url = new URL(root + "?name=" + resource);
		} catch (Exception e) {
			handle(e, "Failed to construct url from name: '%s'", resource);
		}
		return url;
	}

	void checkResponseOk(HttpURLConnection con) {
		try {
			int responseCode = con.getResponseCode();
			// Any status of 300 or above, redirects included, counts as failure; getResponseCode
			// also completes the request if it has not been sent yet.
			if (responseCode >= 300) {
				String message = con.getResponseMessage();
				throwRuntime(StringHelper.format("Invalid response %d: %s", responseCode, message));
			}
		} catch (IOException e) {
			handle(e);
		}
	}

	public static void main(String[] args) {
		try {
			HttpBinaryStore st = new HttpBinaryStore("http://store.example");
			st = new HttpBinaryStore(System.getProperty("HttpBinaryStore.url", "http://192.168.1.31:8080/cache/"));
			BinaryEntry e = st.get("xxx");
			out("exists=%s, length=%d, modified=%d", e.exists(), e.length(), e.modified());

			OutputStream out = e.write();
			// The demo uploads 1 MiB of random bytes, then downloads them and times both legs; the
			// URL comes from the HttpBinaryStore.url system property.
			long start = systime();
			for (int i = 0; i < 1024 * 1024; i++) {
				out.write((int) (100 * Math.random()));
			}

			out.close();
			out("uploaded: %dms", systime() - start);

			start = systime();
			InputStream in = e.read();
			IOHelper.copy(in, new NullOutputStream());
			in.close();
			out("downloaded: %dms", systime() - start);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public static final String HEADER_EXISTS = "exists";
	public static final String HEADER_LENGTH = "length";
	public static final String HEADER_MODIFIED = "modified";

	@Override
	public BinaryEntry get(final String resource) {

		return new BinaryEntry(resource) {
			boolean exists;
			long length;
			boolean metaFetched;
			long modified;

			@Override
			public OutputStream write(boolean append) {
				try {
					final HttpURLConnection con = (HttpURLConnection) getURL(name).openConnection();
					con.setRequestMethod("POST");
					con.setDoOutput(true);

					return new BufferedOutputStream(con.getOutputStream()) {
						@Override
						public void close() throws IOException {
							// Closing first sends the buffered body, and only then is the status
							// read, so a rejected upload is reported on close rather than on
							// write.
							super.close();
							checkResponseOk(con);
						}
					};

				} catch (Exception e) {
					HttpBinaryStore.this.handle(e);
					return null;
				}
			}

			@Override
			public InputStream read() {
				try {
					return getURL(name).openStream();
				} catch (IOException e) {
					HttpBinaryStore.this.handle(e);
					return null;
				}
			}

			// Issues a HEAD request and reads the exists, length and modified headers. A missing
			// length or modified header gives 0, and exists is true only for the literal header
			// value true.
			void checkMeta() {
				if (!metaFetched) {
					HttpURLConnection con = null;
					try {
						con = (HttpURLConnection) getURL(name).openConnection();
						con.setRequestMethod("HEAD");

						this.length = con.getHeaderFieldLong(HEADER_LENGTH, 0);
						this.modified = con.getHeaderFieldLong(HEADER_MODIFIED, 0);
						this.exists = "true".equals(con.getHeaderField(HEADER_EXISTS));
					} catch (IOException e) {
						HttpBinaryStore.this.handle(e);
					} finally {
						try {
							// Disconnect failures are ignored so they cannot mask the header
							// values or the error already handled.
							con.disconnect();
						} catch (Exception e) {
							// ignore
						}
					}
				}
			}

			@Override
			public boolean exists() {
				checkMeta();
				return exists;
			}

			@Override
			public long length() {
				checkMeta();
				return length;
			}

			@Override
			public long modified() {
				checkMeta();
				return modified;
			}
		};
	}

	/**
	 * Sends a request to the bare root URL and checks its status, so a reachable server answering
	 * below 300 passes silently.
	 */
	public void ping() {
		try {
			URL url = new URL(root);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			checkResponseOk(con);
		} catch (Exception e) {
			handle(e);
		}
	}
}

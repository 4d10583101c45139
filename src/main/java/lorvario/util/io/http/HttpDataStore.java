/*
 * Stores byte arrays on an HTTP server, addressing each resource as root plus ?name= and the name.
 * Reading fetches the whole body with a GET, and writing POSTs the bytes, treating any status of
 * 300 or above as an error. Deletion does nothing here, and failures are passed to handle().
 */
package lorvario.util.io.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lorvario.util.io.IOHelper;
import lorvario.util.io.datastore.DataStore;

public class HttpDataStore extends DataStore {
	/**
	 * URL prefix
	 */
	public String root;

	public HttpDataStore() {
	}

	public HttpDataStore(String root) {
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

	@Override
	public byte[] readBytes(Class<?> entityClass, String resource) {
		InputStream in = null;
		// result stays null when the request or the read fails, so callers get null after handle()
		// has run.
		byte[] result = null;
		try {
			in = getURL(resource).openStream();
			result = IOHelper.readAsBytes(in);
		} catch (IOException e) {
			handle(e);
		} finally {
			IOHelper.safeClose(in);
		}
		return result;
	}

	@Override
	public void writeBytes(String resource, byte[] data) {
		try {
			HttpURLConnection con = (HttpURLConnection) getURL(resource).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);

			OutputStream out = con.getOutputStream();
			out.write(data);
			out.flush();
			out.close();

			// The status is read only after the body has been fully sent and the stream closed.
			int responseCode = con.getResponseCode();
			if (responseCode >= 300) {
				BufferedReader errorReader = IOHelper.bufferedReader(con.getInputStream());
				String errorMessage = IOHelper.readAsString(errorReader);
				errorReader.close();
				throwRuntime("Invalid response (" + responseCode + "): " + errorMessage);
			}
		} catch (Exception e) {
			handle(e);
		}
	}

	@Override
	protected void deleteInternal(String resource) {
	}

	public static void main(String[] args) {
		HttpDataStore st = new HttpDataStore(System.getProperty("HttpDataStore.url", "http://localhost:8080/cache"));
		byte[] data = new byte[5000];
		// The demo posts 5000 zero bytes under the name yyy to the server given by the
		// HttpDataStore.url property.
		st.writeBytes("yyy", data);
	}

}

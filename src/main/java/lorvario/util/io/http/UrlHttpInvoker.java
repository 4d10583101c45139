/*
 * Sends a request blob to a fixed URL by HTTP POST and returns the whole response body as the
 * reply bytes; query() is the transport step declared by AbstractBeanIOInvoker.
 */
package lorvario.util.io.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import lorvario.util.io.IOHelper;
import lorvario.util.reflect.invoke.AbstractBeanIOInvoker;

public class UrlHttpInvoker extends AbstractBeanIOInvoker {

	public URL url;

	/**
	 * A malformed URL is passed to handle(), which leaves url null.
	 */
	public UrlHttpInvoker(String url) {
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			handle(e);
		}
	}

	@Override
	protected byte[] query(byte[] blob) throws IOException {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		// The explicit Content-Length matches the blob exactly, since the whole blob is written in
		// one call below.
		con.addRequestProperty("Content-Length", "" + blob.length);

		OutputStream out = con.getOutputStream();
		out.write(blob);
		out.flush();

		InputStream inputStream = con.getInputStream();
		return IOHelper.readAsBytes(inputStream);
	}
}

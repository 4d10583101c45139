/*
 * Makes blocking HTTP GET and POST calls through Gdx.net and reports whether the reply had status
 * 200. query sends the request while holding the request's monitor, then waits until the listener
 * notifies or the timeout passes. The body text and any transport error go into the public fields
 * responseContent and error, which every call resets and shares.
 */
package lorvario.common.gdx.util.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.io.InputStream;

import lorvario.common.api.platform.PlatformApi;
import lorvario.common.gdx.GdxContextGame;
import lorvario.context.annotations.Autowired;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.Holder;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.value.MBoolean;

public class GdxNetClient extends GenericBean {

	/**
	 * Holds the throwable from the last failed transport, or null after a call with no transport
	 * failure.
	 */
	public Throwable error;

	@Autowired
	public GdxContextGame game;

	@Autowired
	public PlatformApi platformApi;

	/**
	 * Holds the text body of the last response, also when its status was not 200.
	 */
	public Holder<String> responseContent = LangHelper.holder();

	public boolean isNetworkConnected() {
		return platformApi.isNetworkConnected();
	}

	boolean query(final Net.HttpRequest request, long timeout, final String url, Object[] headers) {
		error = null;
		responseContent.setNull();

		request.setUrl(url);
		if (headers != null) {
			// Headers come as a flat name/value array of even length, e.g. ("Accept",
			// "text/plain") sets one header; a pair with a null member is skipped.
			for (int i = 0; i < headers.length;) {
				String name = string(headers[i++]);
				String value = string(headers[i++]);
				if (name != null && value != null) {
					request.setHeader(name, value);
				}
			}
		}
		// A mutable holder lets the anonymous listener hand back the result; if the timeout passes
		// first, whatever it holds then is returned.
		final MBoolean result = new MBoolean();

		Net.HttpResponseListener listener = new Net.HttpResponseListener() {

			void finished(boolean value) {
				if (log.isDebugEnabled()) {
					log.debug("query(%s) finished, ok=%s", url, value);
				}
				result.value = value;
				synchronized (request) {
					request.notify();
				}
			}

			@Override
			public void handleHttpResponse(Net.HttpResponse httpResponse) {
				// Only 200 counts as success, so a 201 or 204 returns false even though its body
				// is stored.
				boolean ok = (httpResponse.getStatus().getStatusCode() == 200);
				if (responseContent != null) {
					String text = httpResponse.getResultAsString();
					responseContent.set(text);
				}
				finished(ok);
			}

			@Override
			public void failed(Throwable t) {
				log.error(t, "query(%s) failed", url);
				error = t;

				finished(false);
			}

			public void cancelled() {
				finished(false);
			}
		};

		// Sending under the lock keeps the listener's notify from firing before wait starts.
		synchronized (request) {
			Gdx.net.sendHttpRequest(request, listener);
			try {
				// With Object.wait, a timeout of 0 means no limit, so the short overloads block
				// until the listener fires.
				request.wait(timeout);
			} catch (InterruptedException e) {
				// stop waiting, the current result is returned
			}
		}
		return result.value;
	}

	/**
	 * Null stays null, not the text "null", so query can skip that header pair.
	 */
	String string(Object obj) {
		if (obj == null) {
			return null;
		} else {
			return String.valueOf(obj);
		}
	}

	public boolean postContent(String url, InputStream content, long contentLength, long timeout, Object... headers) {
		Net.HttpRequest r = new Net.HttpRequest(Net.HttpMethods.POST);
		r.setContent(content, contentLength);
		return query(r, timeout, url, headers);
	}

	public boolean postContent(String url, InputStream content, long contentLength) {
		// No headers, and timeout 0, so it waits without limit.
		return postContent(url, content, contentLength, 0);
	}

	public boolean getContent(String url, long timeout, Object... headers) {
		Net.HttpRequest r = new Net.HttpRequest(Net.HttpMethods.GET);
		return query(r, timeout, url, headers);
	}

	public boolean getContent(String url) {
		return getContent(url, 0);
	}
}

/*
 * Bundles one HTTP request and response with the response's writer and an HtmlWriter built on that
 * writer, so callers share a single output stream.
 */
package lorvario.util.html;

import java.io.IOException;
import java.io.Writer;

import lorvario.util.lang.GenericBean;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

public class HttpQuery extends GenericBean {

	/**
	 * HTTP request params
	 */
	public HttpRequest request;

	public HttpResponse response;

	public Writer writer;

	public HtmlWriter htmlWriter;

	public HttpQuery(HttpRequest request, HttpResponse response) {
		super();
		this.request = request;
		this.response = response;
		this.writer = response.writer;
		this.htmlWriter = new HtmlWriter(this.writer);
	}

	public String get(String key) {
		return request.get(key);
	}

	public void writeContent(String contentType, String text) {
		try {
			response.setContentType(contentType);
			// An IOException goes to the inherited handle method instead of being thrown.
			writer.write(text);
		} catch (IOException e) {
			handle(e);
		}
	}

}

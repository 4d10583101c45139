/*
 * HTTP handler that either passes a request to a child handler registered under the first path
 * segment, or processes and renders the request itself. Request-scoped state (request, response,
 * query, html writer and cmd) lives in transient fields. handle sets that state and clears it in a
 * finally block, and it is synchronized, so one adapter serves one request at a time. Child
 * adapters rendered inline get the parent's state through setHttpFrom or through the child
 * processRequest and processResponse helpers.
 */
package lorvario.util.html;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorvario.context.annotations.Bean;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.BindableImpl;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.tree.Tree;
import lorvario.util.net.http.HandlerEntry;
import lorvario.util.net.http.HttpHandler;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

/**
 * HTTP handler based on HTML writer
 */
@Bean
public class ModelAwareHtmlAdapter<M> extends BindableImpl<M> implements HttpHandler {

	public static final String CMD_REFRESH = "refresh";

	protected static final String INDENT = "&nbsp;&nbsp;&nbsp;&nbsp;";

	/**
	 * cmd parameter
	 */
	public static final String PARAM_CMD = "cmd";

	/*
	 * transient state
	 */

	public final transient Map<String, HttpHandler> handlers = LangHelper.createMap();

	public transient HttpQuery query;

	public transient HtmlWriter html;

	public transient String cmd;

	public transient HttpRequest request;

	public transient HttpResponse response;

	/**
	 * object whose HTML is included by {@link #render()}, if set
	 */
	public Object htmlOwner;

	public ModelAwareHtmlAdapter() {
		super();
	}

	/**
	 * Without a matching child, processRequest runs before processResponse, so request handling is
	 * done before any output is rendered.
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	public final synchronized void handle(HttpRequest request, HttpResponse response) throws IOException {
		try {
			// set transient state
			this.request = request;
			this.response = response;
			this.query = new HttpQuery(request, response);
			this.html = query.htmlWriter;
			// cmd holds the cmd request parameter, which is the value that the submit buttons of
			// commandsForm and writeRefreshForm send.
			this.cmd = getRequestCommand(query);

			HttpHandler childHandler = null;

			String path = request.pathFirst();
			// The first segment is consumed with shiftPath only when it names a registered child,
			// so the child sees the remaining path.
			if (path != null) {
				childHandler = handlers.get(path);
			}

			if (childHandler != null) {
				request.shiftPath();
				childHandler.handle(request, response);
			} else {
				processRequest();
				processResponse();
			}
		} finally {
			// reset transient state
			this.request = null;
			this.response = null;
			this.query = null;
			this.html = null;
			this.cmd = null;
		}
	}

	/**
	 * process request, by default doing nothing
	 */
	public void processRequest() throws IOException {

	}

	public void processResponse() throws IOException {
		render();
	}

	/**
	 * Writes nothing when htmlOwner is null; subclasses override render or processResponse to
	 * write their own output.
	 */
	public void render() throws IOException {
		if (htmlOwner != null) {
			html.includeHtml(htmlOwner);
		}
	}

	/**
	 * Binds the model, shares only query and html with the child, renders it, then unbinds. Unlike
	 * the single-argument helpers, it does not copy cmd, request or response.
	 */
	public <T> void processResponse(ModelAwareHtmlAdapter<T> childAdapter, T model) throws IOException {
		childAdapter.bind(model);
		childAdapter.query = query;
		childAdapter.html = html;
		childAdapter.processResponse();
		childAdapter.unbind();
	}

	public String getRequestCommand(HttpRequest request) {
		return request.get(PARAM_CMD);
	}

	public String getRequestCommand(HttpQuery query) {
		return getRequestCommand(query.request);
	}

	/**
	 * The English locale keeps the decimal separator a dot whatever the default locale is.
	 */
	public String format(String format, Object... args) {
		return String.format(Locale.ENGLISH, format, args).toString();
	}

	/*
	 * write helpers
	 */

	@Deprecated
	public <E> void writeTree(PropertyValueRenderer<E> cb, HtmlWriter html, Tree<E> tree, String indentString, String... properties) {

		html.table().attr("border", "1").attr("cellspacing", "0").attr("cellpadding", "2");

		html.tr();
		for (String property : properties) {
			html.th(property);
		}
		html.endTr();

		E item;
		// Top-level nodes are the children of null; each is written at level 0, and writeTreeNode
		// recurses into its descendants.
		for (item = tree.getFirstChild(null); item != null; item = tree.getNextSibling(item)) {
			writeTreeNode(cb, html, tree, item, 0, indentString, properties);
		}
		html.endTable();
	}

	/**
	 * Writes one row for parent, indenting only its first cell with level copies of indentString,
	 * then recurses depth-first so children follow one level deeper. For example, passing INDENT
	 * at level 2 prefixes eight &nbsp; entities.
	 */
	public <E> void writeTreeNode(PropertyValueRenderer<E> cb, HtmlWriter html, Tree<E> tree, E parent, int level, String indentString,
			String... properties) {
		html.tr();

		boolean first = true;
		for (String property : properties) {
			html.td();

			if (first) {
				if (indentString != null) {
					for (int indent = 0; indent < level; indent++) {
						html.plain(indentString);
					}
				}
				first = false;
			}

			cb.renderValue(parent, property, html);

			html.endTd();
		}

		html.endTr();

		if (tree.getElementCount(parent) > 0) {
			for (E item = tree.getFirstChild(parent); item != null; item = tree.getNextSibling(item)) {
				writeTreeNode(cb, html, tree, item, level + 1, indentString, properties);
			}
		}
	}

	public HtmlPlain plain(String plainHtml) {
		return new HtmlPlain(plainHtml);
	}

	/**
	 * Form with a single submit button that sends cmd=refresh.
	 */
	protected void writeRefreshForm(HtmlWriter html) {
		html.form();
		html.submit(PARAM_CMD, CMD_REFRESH);
		html.endForm();
	}

	public void commandsForm(HtmlWriter html, String... commands) {
		html.form();
		for (String command : commands) {
			html.submit(PARAM_CMD, command);
		}
		html.endForm();
	}

	/**
	 * Reads through query, which is set only while handle runs or while a parent has passed its
	 * state in.
	 */
	public String get(String key) {
		return query.request.get(key);
	}

	public int getInt(String key) {
		return query.request.getInt(key);
	}

	/**
	 * Copies this adapter's request state into the child before calling its processRequest; the
	 * child's fields stay set afterwards.
	 */
	protected void processRequest(ModelAwareHtmlAdapter childAdapter) throws IOException {
		childAdapter.cmd = cmd;
		childAdapter.html = html;
		childAdapter.query = query;

		childAdapter.request = request;
		childAdapter.response = response;

		childAdapter.processRequest();
	}

	/**
	 * Reports whether the child wrote output by comparing response.written before and after its
	 * processResponse. The html writer is flushed first so that buffered output is counted.
	 */
	protected boolean processResponse(ModelAwareHtmlAdapter childAdapter) throws IOException {
		childAdapter.cmd = cmd;
		childAdapter.html = html;
		childAdapter.query = query;

		childAdapter.request = request;
		childAdapter.response = response;

		int a = response.written;
		childAdapter.processResponse();
		response.getHtml().flush();
		int b = response.written;
		boolean written = b - a > 0;

		return written;
	}

	/**
	 * saves and restore child adapter state and call child adapter render method
	 */
	public final void render(ModelAwareHtmlAdapter childAdapter) throws IOException {
		// The child's registered path is pushed onto the request's handler path while it renders,
		// so componentUrl in the child includes it. It is popped afterwards. An unregistered child
		// gets a null path.
		String path = findPathForHandler(childAdapter);
		request.addHandlerPath(path);

		childAdapter.setHttpFrom(this);
		childAdapter.render();
		childAdapter.setHttpFrom(null);

		request.popHandlerPath(path);
	}

	/**
	 * Looks up the handler by identity and returns the first matching key, or null if the handler
	 * was never added.
	 */
	String findPathForHandler(HttpHandler handler) {
		for (Map.Entry<String, HttpHandler> entry : handlers.entrySet()) {
			if (entry.getValue() == handler) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Copies all five request-scoped fields from ref, or clears all of them when ref is null.
	 */
	void setHttpFrom(ModelAwareHtmlAdapter ref) {
		if (ref == null) {
			cmd = null;
			html = null;
			query = null;
			request = null;
			response = null;
		} else {
			cmd = ref.cmd;
			html = ref.html;
			query = ref.query;
			request = ref.request;
			response = ref.response;
		}
	}

	public void addHandler(String path, HttpHandler handler) {
		handlers.put(path, handler);
	}

	/**
	 * Joins the entry path, each handler path segment and an optional subPath with '/'. For
	 * example, entry path /app, handler path [a, b] and subPath x give /app/a/b/x. A null entry
	 * starts from an empty string.
	 */
	public String componentUrl(String subPath) {
		StringBuilder sb = new StringBuilder();
		HandlerEntry entry = request.entry;
		if (entry != null) {
			sb.append(entry.path);
		}
		for (String path : request.handlerPath) {
			sb.append('/').append(path);
		}
		if (subPath != null) {
			sb.append('/').append(subPath);
		}
		return sb.toString();
	}

	public String componentUrl() {
		return componentUrl(null);
	}

	/**
	 * writes content of file with name equals to the class simple name appended by extension ".html" in the same
	 * package.
	 * 
	 * @param bindings
	 *            list of pair replaced field name/value, all field such "${fieldName} will be replaced by field value
	 */
	protected void componentHtml(String... bindings) {
		String componentHtml = IOHelper.getClasspathResourceString(this, ".html");
		if (bindings != null) {
			// bindings are read in name/value pairs, so the array must have even length. For
			// example, ("title", "Hi") replaces every ${title} with Hi. Pattern.quote and
			// quoteReplacement make braces and $ literal, and a null value becomes an empty
			// string.
			for (int i = 0; i < bindings.length;) {
				String field = "${" + bindings[i++] + "}";
				String pattern = Pattern.quote(field);
				String value = bindings[i++];
				if (value == null) {
					value = "";
				}
				String replacement = Matcher.quoteReplacement(value);
				componentHtml = componentHtml.replaceAll(pattern, replacement);
			}
		}
		try {
			response.writer.write(componentHtml);
		} catch (IOException e) {
			handle(e);
		}
	}

}

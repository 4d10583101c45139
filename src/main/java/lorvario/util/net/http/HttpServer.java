/*
 * Accepts connections from a pluggable HttpServerSocket on a dedicated acceptor thread and serves
 * each one on the scheduler. serve() parses the request line, headers, body and parameters, builds
 * a response that always closes the connection, and dispatches to the registered handler with the
 * longest matching path, or else to the default handler. Registration and lookup share the
 * handlers array, guarded by synchronizing on it. transport must be assigned before start(), and
 * run() loops only while the transport reports started, so stopping the transport ends the loop
 * through the failing accept().
 */
package lorvario.util.net.http;

import com.badlogic.gdx.utils.Array;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;

import lorvario.util.html.HtmlWriter;
import lorvario.util.io.IOHelper;
import lorvario.util.lang.Filter;
import lorvario.util.lang.GenericBean;
import lorvario.util.lang.LangHelper;
import lorvario.util.lang.StringHelper;

/**
 * Simple HTTP server.
 */
public class HttpServer extends GenericBean implements Runnable {
    /**
     * Set on every new response in createResponse; handlers may replace it afterwards.
     */
    static final String DEFAULT_CONTENT_TYPE = "text/html; charset=utf-8";

    /**
     * Runs run(); a new thread is created on each start().
     */
    public Thread acceptor;

    /**
     * When set, handlers run on it while the serving thread waits; when null, they run on the
     * serving thread.
     */
    public Executor executor;

    /**
     * Optional veto over registrations: an entry it rejects is not added and addHandlerOrType
     * returns null.
     */
    public Filter<HandlerEntry> handlerFilter;

    /**
     * Assigned only after transport.start returns without throwing.
     */
    public int port;

    public HttpServerSocket transport;

    /**
     * Guarded by synchronizing on the array itself; registration, lookup and the list handler's
     * copy all take that lock.
     */
    final Array<HandlerEntry> handlers = LangHelper.array();

    final ScheduledExecutorService scheduler = LangHelper.newScheduledExecutor(this, 3);

    /**
     * Renders an ordered list of links, one per registered path. The method is synchronized
     * because the copy array is reused between calls, and handlers is locked only while copying,
     * so rendering does not block registration.
     */
    HttpHandler listHandler = new HttpHandler() {
        final Array<HandlerEntry> copy = LangHelper.array();

        @Override
        public synchronized void handle(HttpRequest request, HttpResponse response) throws IOException {
            copy.clear();
            synchronized (handlers) {
                copy.addAll(handlers);
            }
            // Sorting the snapshot leaves the shared array in registration order.
            copy.sort();
            HtmlWriter html = response.getHtml();
            html.ol();
            for (HandlerEntry entry : copy) {
                String path = entry.path;
                html.li().a(path, path).endLi();
            }
            html.endOl();
        }
    };

    /**
     * Used when no entry matches, including requests whose URI was never read; destroy() clears
     * it.
     */
    HttpHandler defaultHandler = listHandler;

    /**
     * Read by start(): with the default true, the acceptor thread does not keep the JVM alive.
     */
    public boolean daemon = true;

    @Override
    public void destroy() {
        // Stops only a running transport, and a failure is logged so the rest of teardown still
        // runs.
        if(isStarted()) {
            try {
                stop();
            } catch (IOException e) {
                log.error("Failed to stop http server", e);
            }
        }

        scheduler.shutdown();
        defaultHandler = null;
        handlers.clear();
        super.destroy();
    }

    @Override
    public void run() {
        while (isStarted()) {
            final HttpClientSocket socket;
            try {
                socket = transport.accept();
                if (log.isDebugEnabled()) {
                    log.debug("Accepted socket:" + socket);
                }
            } catch (Exception e) {
                // A root cause whose message is exactly "socket closed" is left out of the warning
                // log; either way the loop ends, so any failed accept stops accepting.
                String message = LangHelper.getRootCause(e).getMessage();
                if (!"socket closed".equals(message)) {
                    log.warn("Failed to serve", e);
                }
                break;
            }

            // Each connection is served on the scheduler so the acceptor can return to accept() at
            // once.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        final InputStream inputStream = socket.getInputStream();
                        final OutputStream outputStream = socket.getOutputStream();
                        serve(inputStream, outputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handle(e);
                    }

                }
            };
            scheduler.execute(task);
        }
    }

    /**
     * Starting the transport before the thread makes isStarted() true when run() first checks it;
     * otherwise the loop would exit at once. The thread name is getSimpleName() plus the port,
     * e.g. a "-8080" suffix for port 8080.
     */
    public void start(int port) throws IOException {
        transport.start(port);
        this.port = port;
        acceptor = new Thread(this);
        acceptor.setDaemon(daemon);
        acceptor.setName(String.format("%s-%d", getSimpleName(), port));
        acceptor.start();
    }

    /**
     * Only stops the transport; the acceptor leaves its loop through the failing accept() or the
     * isStarted() check, and the scheduler stays until destroy().
     */
    public void stop() throws IOException {
        transport.stop();
    }

    public boolean isStarted() {
        // Read into a local once so the null check and the call see the same object.
        HttpServerSocket transport = this.transport;
        return transport != null && transport.isStarted();
    }

    /**
     * Any Throwable from parsing or handling becomes an error response when one was created. Both
     * paths flush the writer before the raw stream, so buffered text reaches the socket, and then
     * close the output.
     */
    void serve(InputStream input, OutputStream output) throws Exception {
        HttpResponse response = null;
        try {
            HttpRequest request = createRequest(input);
            response = createResponse(request, output);
            // Cross links let handlers reach the response from the request and back.
            request.response = response;
            response.request = request;

            HandlerEntry handlerEntry = findHandlerEntry(request);
            if (handlerEntry != null) {
                handle(handlerEntry, request, response);
            }
            else if (defaultHandler != null) {
                handle(defaultHandler, request, response);
            }
        } catch (Throwable e) {
            try {
                // response is still null when parsing failed, so such a client gets no error body,
                // only the closed stream.
                if (response != null) {
                    response.sendError(e);
                }
                handle(e, "serve() failed");
            }
            finally {
                if (response != null) {
                    response.writer.flush();
                    response.outputStream.flush();
                }
                IOHelper.safeClose(output);
            }
            // Returning skips the normal flush below, which the finally has already done.
            return;
        }
        try {
            if (response != null) {
                response.writer.flush();
                response.outputStream.flush();
            }
        } finally {
            IOHelper.safeClose(output);
        }

    }

    /**
     * Every response starts as 200, echoes the request's protocol and carries Connection: close,
     * matching serve() closing the stream after one exchange.
     */
    HttpResponse createResponse(HttpRequest request, OutputStream output)
            throws IOException {

        HttpResponse response = new HttpResponse();
        response.code = HttpResponse.HTTP_OK;
        response.protocol = request.protocol;
        response.setContentType(DEFAULT_CONTENT_TYPE);
        response.headers.put("Connection", "close");
        response.createOutput(output);
        return response;
    }

    /**
     * Splits the URI part after the entry's path into request.path tokens, stopping at the query
     * string. Example: entry /files and URI /files/a/b?x=1 give pathLength 6 and '?' at 10, so
     * substring(7, 10) is a/b and the tokens are a and b. Empty segments are dropped by the
     * tokenizer.
     */
    void handle(HandlerEntry entry, HttpRequest request,
                HttpResponse response) throws Exception {

        HttpHandler handler = entry.getHandler();
        request.entry = entry;
        String uriStr = request.uriStr;
        int pathLength = entry.path.length();
        int uriStrLength = uriStr.length();
        if (pathLength < uriStrLength) {
            // The search starts at the path end so only a '?' after the mount point cuts the
            // extension.
            int i = uriStr.indexOf('?', pathLength);
            if (i != -1) {
                uriStrLength = i;
            }

            // collect path tokens
            if (pathLength < uriStrLength) {
                // pathLength + 1 skips the separator that follows the mount path.
                String pathExt = uriStr.substring(pathLength + 1, uriStrLength);
                StringTokenizer stn = new StringTokenizer(pathExt, "/");
                while (stn.hasMoreTokens()) {
                    String pathToken = stn.nextToken();
                    request.path.add(pathToken);
                    request.fullPath.add(pathToken);
                }
            }
        }

        if (log.isDebugEnabled()) {
            log.debug("Invoking, handler=%s, path=%s, uri=%s",
                handler.getClass().getName(), entry == null ? null : entry.path,
                request.uri);
        }

        handle(handler, request, response);

    }

    /**
     * The longest accepting path wins; because of the strict <, a later entry of equal length does
     * not replace an earlier one. Returns null when the request has no parsed URI.
     */
    HandlerEntry findHandlerEntry(HttpRequest request) {
        HandlerEntry lastest = null;

        if (request.uri == null) {
            return null;
        }

        String path = request.uri.getPath();

        // find handler to invoke
        synchronized (handlers) {
            for (HandlerEntry entry : handlers) {
                if (entry.accept(path)) {
                    if (lastest == null || lastest.path.length() < entry.path.length()) {
                        lastest = entry;
                    }
                }
            }
        }
        return lastest;
    }

    // minimal implementation
    HttpRequest createRequest(InputStream input) throws Exception {
        // Reads as ISO-8859-1 so each byte maps to one char, which lets the body loop count chars
        // as bytes. An empty stream yields a request with no method or URI.
        HttpRequest request = new HttpRequest();
        InputStreamReader isr = new InputStreamReader(input, "ISO-8859-1");
        BufferedReader reader = new BufferedReader(isr);
        String buf = reader.readLine();
        if (buf == null) {
            return request;
        }
        // 1 line: GET|POST|... <path>
        StringTokenizer stn = new StringTokenizer(buf, " ");
        // A request line with fewer than three space-separated tokens makes nextToken throw, which
        // serve() reports as an error.
        request.method = stn.nextToken();
        String uriStr = stn.nextToken();

        int length = uriStr.length();
        StringBuilder builder = null;
        // Backslashes, which java.net.URI rejects, are rewritten as percent escapes: for '\\'
        // (92), c / 16 = 5 and c % 16 = 12 give the two hex digits. The builder is created only at
        // the first backslash, copying the prefix, so ordinary URIs pass through unchanged.
        for (int i = 0; i < length; i++) {
            char c = uriStr.charAt(i);
            if (c == '\\') {
                if (builder == null) {
                    builder = new StringBuilder(length + 32);
                    builder.append(uriStr.substring(0, i));
                }

                builder.append('%');
                builder.append(StringHelper.toHexChar(c / 16));
                builder.append(StringHelper.toHexChar(c % 16));
            }
            else if (builder != null) {
                builder.append(c);
            }
        }
        if (builder != null) {
            uriStr = builder.toString();
        }

        request.uriStr = uriStr;
        request.uri = new URI(uriStr);
        request.protocol = stn.nextToken();

        // headers
        while ((buf = reader.readLine()) != null) {
            if (StringHelper.isEmpty(buf)) {
                break;
            }
            // Name and value split at the first colon and are trimmed, so values may contain
            // further colons.
            int sep = buf.indexOf(':');
            String name = buf.substring(0, sep).trim();
            String value = buf.substring(sep + 1).trim();
            request.headers.put(name, value);
        }
        // body/ request content
        String lengthStr = request.headers.get("Content-Length");
        // Without Content-Length no body is read; a body shorter than declared ends at end of
        // stream with whatever arrived.
        int contentLength = lengthStr == null ? -1 : Integer.parseInt(lengthStr);
        if (contentLength > 0) {
            ByteArrayOutputStream cbuf = new ByteArrayOutputStream();
            while (cbuf.size() < contentLength) {
                int ci = reader.read();
                if (ci == -1) {
                    break;
                }
                cbuf.write(ci);
            }
            request.content = cbuf.toByteArray();

        }

        // add parameters from query string
        int qns = uriStr.indexOf('?');
        // Query parameters are added before POST body parameters, so both sets reach the request.
        if (qns != -1) {
            addQueryParameters(uriStr.substring(qns + 1), request, "ISO-8859-1");
        }
        // add parameters from POST content
        if ("POST".equals(request.method) && request.content != null) {
            addQueryParameters(new String(request.content, "ISO-8859-1"),
                request, "ISO-8859-1");
        }

        return request;
    }

    /**
     * Pairs without '=' are skipped. The encoding argument only switches decoding on; decoding
     * itself always uses UTF-8, and URLDecoder turns '+' into a space, so x=a+b yields the value
     * "a b".
     */
    void addQueryParameters(String queryString, HttpRequest request,
                            String encoding) throws UnsupportedEncodingException {

        if (queryString == null) {
            return;
        }
        StringTokenizer stn = new StringTokenizer(queryString, "&");
        while (stn.hasMoreTokens()) {
            String s = stn.nextToken();

            int i = s.indexOf('=');
            if (i == -1) {
                continue;
            }
            String name = s.substring(0, i);
            String value = s.substring(i + 1);
            if (encoding != null) {
                name = URLDecoder.decode(name, "UTF-8");
                value = URLDecoder.decode(value, "UTF-8");
            }
            request.addParameter(name, value);
        }
    }

    /**
     * With an executor, the handler runs there while this thread blocks in future.get(), so
     * serve() flushes and closes only after the handler returns. Exceptions thrown there go to
     * handle(e) inside the task, so future.get() returns normally and serve() sends no error
     * response for them.
     */
    void handle(final HttpHandler handler, final HttpRequest request,
                final HttpResponse response) throws Exception {

        if (executor != null) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.handle(request, response);
                    } catch (Exception e) {
                        handle(e);
                        return;
                    }
                }
            };
            FutureTask<Object> future = new FutureTask<Object>(task, null);
            executor.execute(future);
            future.get();
        }
        else {
            handler.handle(request, response);
        }

    }

    /**
     * Returns null without adding when the path is already registered or handlerFilter rejects the
     * entry. A null path becomes "/" plus the simple class name of the handler, or of handlerType
     * when handler is null.
     */
    public <X extends HttpHandler> HandlerEntry<X> addHandlerOrType(X handler,
                                                                    Class<X> handlerType, String path) {

        log.debugMethod("handler", handler == null ? null : handler.getClass(),
            "handlerType", handlerType, "path", path);

        if (path == null) {
            path = getPath(handler == null ? handlerType : handler);
        }
        synchronized (handlers) {
            for (HandlerEntry handlerEntry : handlers) {
                if (!handlerEntry.path.equals(path)) {
                    continue;
                }
                return null;
            }
        }
        @SuppressWarnings("unchecked")
        HandlerEntry<X> entry = new HandlerEntry();
        entry.server = this;
        entry.handlerType = handlerType;
        entry.setHandler(handler);
        // handlerType is taken from the instance when not given, so findHandler can look the
        // handler up by class.
        if (handler != null && entry.handlerType == null) {
            @SuppressWarnings("unchecked")
            Class<X> type = (Class<X>) handler.getClass();
            entry.handlerType = type;
        }
        entry.path = path;
        Filter<HandlerEntry> handlerFilter = this.handlerFilter;
        if (handlerFilter != null && !handlerFilter.accept(entry)) {
            return null;
        }
        synchronized (handlers) {
            handlers.add(entry);
        }

        return entry;
    }

    public <X extends HttpHandler> HandlerEntry<X> addHandler(X handler,
                                                              String path) {

        return addHandlerOrType(handler, null, path);
    }

    public <X extends HttpHandler> HandlerEntry<X> addHandlerType(
        Class<X> handlerType, String path) {

        return addHandlerOrType(null, handlerType, path);
    }

    /**
     * The wrapper calls processRequest and then processResponse with the response's HtmlWriter; a
     * null path is derived from the processor's class.
     */
    public void addProcessor(final HttpProcessor processor, String path) {
        addHandler(new HttpHandler() {
            @Override
            public void handle(HttpRequest request, HttpResponse response)
                throws IOException {

                processor.processRequest(request);
                processor.processResponse(response, response.getHtml());
            }
        }, path == null ? getPath(processor) : path);
    }

    /**
     * Accepts an instance or a Class; an instance of a class named StatusHandler maps to
     * /StatusHandler.
     */
    String getPath(Object handler) {
        Class<? extends Object> handlerType = handler.getClass();
        if (handler instanceof Class) {
            handlerType = (Class<?>) handler;
        }

        return "/" + handlerType.getSimpleName();
    }

    /**
     * Uses LangHelper.findCause to look for a BindException among the causes of e, such as one
     * thrown when start() binds a port already in use.
     */
    public boolean isBindException(Exception e) {
        return LangHelper.findCause(BindException.class, e) != null;
    }

    @SuppressWarnings("unchecked")
    public <T extends HttpHandler> T findHandler(Class<T> handlerType) {
        // Matching uses exact class identity, so an entry registered under a subclass type is not
        // returned for its parent type.
        for (HandlerEntry entry : handlers) {
            if (entry.handlerType == handlerType) {
                return (T) entry.getHandler();
            }
        }
        return null;
    }

}

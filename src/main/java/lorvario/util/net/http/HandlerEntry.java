/*
 * Maps a path prefix to an HttpHandler. accept tests whether a request path starts with the
 * prefix, and compareTo orders entries by path. getHandler returns a handler that was set, or on
 * first use fetches one of handlerType from the server's context.
 */
package lorvario.util.net.http;

import lorvario.util.lang.AbstractEntity;
import lorvario.util.lang.Filter;

public class HandlerEntry<T extends HttpHandler> extends AbstractEntity implements Comparable<HandlerEntry<?>>, Filter<String> {
    /**
     * process request if its path starts with this path
     * path MUST include preceding slash "/"
     */
        public String path;
    public Class<T> handlerType;

    transient HttpServer server;

    @Override
    public int compareTo(HandlerEntry<?> o) {
        // Plain string order, so a prefix sorts before the longer paths that extend it, e.g. "/a"
        // before "/ab".
        return path.compareTo(o.path);
    }

    @Override
    public boolean accept(String path) {
        return path.startsWith(this.path);
    }


    private T handler;

    public T getHandler() {
        // Needs server to be set whenever handlerType is given and no handler was set. The bean is
        // cached, so later calls skip the context.
        if (handler == null && handlerType != null) {
            handler = server.context.getBean(handlerType);
        }
        return handler;
    }

    public void setHandler(T handler) {
        this.handler = handler;
    }
}

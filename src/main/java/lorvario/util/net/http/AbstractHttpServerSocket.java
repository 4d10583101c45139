/*
 * Base for server sockets that counts as started exactly when the wrapped serverSocket of type SS
 * is non-null.
 */
package lorvario.util.net.http;

import lorvario.util.lang.GenericBean;

public abstract class AbstractHttpServerSocket<SS> extends GenericBean implements HttpServerSocket {
    protected SS serverSocket;

    @Override
    public boolean isStarted() {
        return serverSocket != null;
    }
}

/*
 * Runs an embedded HTTP server for debugging and tries a run of consecutive ports until one binds.
 * Once the server has started, ResourceHandler is mounted under RESOURCE_HANDLER_PATH. The
 * remaining methods forward handler, processor and HTML adapter registration to the same
 * httpServer field.
 */
package lorvario.common.api.debug;

import lorvario.common.api.AbstractApi;
import lorvario.common.api.system.SystemApi;
import lorvario.context.annotations.Autowired;
import lorvario.util.html.ModelAwareHtmlAdapter;
import lorvario.util.net.http.HttpHandler;
import lorvario.util.net.http.HttpProcessor;
import lorvario.util.net.http.HttpServer;
import lorvario.util.net.http.HttpServerSocket;

public class DebugApi extends AbstractApi {

    public static final int DEBUG_SERVER_PORT = 9876;

    @Autowired
    public HttpServer httpServer;

    @Autowired
    public SystemApi systemApi;

    public ResourceHandler resourceHandler = new ResourceHandler();

    public static final String RESOURCE_HANDLER_PATH = "/cp";

    /**
     * Tries port through port+9, so the default 9876 covers 9876 to 9885; a bind error moves on
     * silently, any other error goes to handle, and in both cases the loop moves on to the next
     * port.
     */
    public synchronized <T extends HttpServerSocket> HttpServer startHttpServer(Class<T> transportType, int port) {
        this.httpServer.transport = context.getBean(transportType);

        for (int i = 0; i < 10; i++) {
            try {
                httpServer.start(port + i);
                // The resource handler is added only after start succeeds on a port.
                httpServer.addHandler(resourceHandler, RESOURCE_HANDLER_PATH);
                out("Server started with port: " + (port + i));
                break;
            } catch (Exception e) {
                if (!httpServer.isBindException(e)) {
                    handle(e);
                }
            }
        }

        return httpServer;
    }

    public <T extends HttpServerSocket> HttpServer startHttpServer(Class<T> transportType) {
        return startHttpServer(transportType, DEBUG_SERVER_PORT);
    }

    /**
     * The field is cleared in finally, so it becomes null even when destroy throws.
     */
    public synchronized void stopHttpServer() {
        if (httpServer != null) {
            try {
                httpServer.destroy();
            } catch (Exception e) {
                handle(e);
            } finally {
                httpServer = null;
            }
        }
    }

    public <T extends HttpHandler> void addHandler(Class<T> type, String path) {
        httpServer.addHandlerType(type, path);
    }

    public void addHandler(HttpHandler handler, String path) {
        httpServer.addHandler(handler, path);
    }

    public void addHandler(HttpHandler handler) {
        // Registers with a null path, whose meaning is left to HttpServer.
        httpServer.addHandler(handler, null);
    }

    public <M, A extends ModelAwareHtmlAdapter<M>> A addAdapter(Class<A> adapterType, M model, String path) {
        A adapter = getBean(adapterType);
        adapter.bind(model);
        // A path such as "stats" is registered as "/stats".
        addHandler(adapter, path.startsWith("/") ? path : "/" + path);
        return adapter;
    }

    public void addProcessor(HttpProcessor processor, String path) {
        httpServer.addProcessor(processor, path);
    }

    public void addProcessor(HttpProcessor processor) {
        httpServer.addProcessor(processor, null);
    }

}

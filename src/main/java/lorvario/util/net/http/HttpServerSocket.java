/*
 * Transport the server listens through: started on a port, accepting client sockets until stopped.
 */
package lorvario.util.net.http;

import java.io.IOException;

/**
 * Not only Java socket.
 */
public interface HttpServerSocket {
    void start(int port) throws IOException;

    HttpClientSocket accept() throws IOException;

    void stop() throws IOException;

    boolean isStarted();

}

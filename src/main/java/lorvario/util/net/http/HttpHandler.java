/*
 * Contract for objects that serve one request by reading the HttpRequest and filling the
 * HttpResponse. I/O failures propagate to the caller as IOException.
 */
package lorvario.util.net.http;

import java.io.IOException;

public interface HttpHandler {

    /**
     * Apply changes by request
     *
     * @param httpResponse  can be null if no result
     * @throws IOException
     */
    void handle(HttpRequest httpRequest, HttpResponse httpResponse) throws IOException;

}

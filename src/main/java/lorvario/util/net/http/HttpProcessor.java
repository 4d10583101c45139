package lorvario.util.net.http;

import lorvario.util.html.HtmlWriter;

/**
 * Can manipulate request parameters & response body on emitting
 */
public interface HttpProcessor {

    /**
     * Called before {@link HttpHandler}
     */
    public void processRequest(HttpRequest request);

    /**
     * Called after {@link HttpHandler} but BEFORE output writing
     */
    public void processResponse(HttpResponse response, HtmlWriter html);
}

/*
 * Sends serialized invocation requests as a blocking HTTP POST to url and returns the raw response
 * bytes.
 */
package lorvario.util.reflect.invoke;

import java.io.IOException;

public class GdxHttpInvoker extends AbstractBeanIOInvoker {
    public String url;

    @Override
    protected byte[] query(byte[] request) throws IOException {
        return GdxHttp.request(url, request);
    }
}

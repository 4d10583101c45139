/*
 * Serves classpath resources for requests under the debug server's resource path, copying the
 * resource stream straight into the response.
 */
package lorvario.common.api.debug;

import java.io.IOException;
import java.io.InputStream;

import lorvario.util.io.IOHelper;
import lorvario.util.lang.GenericBean;
import lorvario.util.net.http.HttpHandler;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;

public class ResourceHandler extends GenericBean implements HttpHandler {

    @Override
    public void handle(HttpRequest request, HttpResponse response) throws IOException {
        // skip handler path together with the following slash
        String resourcePath = request.uriStr.substring(DebugApi.RESOURCE_HANDLER_PATH.length() + 1);
        // For "/cp/img/a.png?v=1", the substring step yields "img/a.png?v=1" and this step strips
        // the query, leaving "img/a.png".
        int index = resourcePath.indexOf('?');
        if (index != -1)
            resourcePath = resourcePath.substring(0, index);

        resourcePath = "classpath:" + resourcePath;
        InputStream resourceStream = IOHelper.getResourceStream(resourcePath);
        try {
            IOHelper.copy(resourceStream, response.outputStream);
        } finally {

            // Closes the stream even when the copy fails.
            IOHelper.safeClose(resourceStream);
        }
    }
}

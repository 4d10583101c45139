/*
 * Exposes reflective invocation over HTTP. A POST body is read as an InvocationRequest through the
 * bean IO and passed to the invoker. The InvocationResult is then serialized the same way and
 * written back. Requests that are not POST get no body at all.
 */
package lorvario.common.gdx.util.debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lorvario.common.api.io.BeanIO;
import lorvario.context.annotations.Autowired;
import lorvario.util.gdx.json.GdxJsonBeanIO;
import lorvario.util.lang.GenericBean;
import lorvario.util.net.http.HttpHandler;
import lorvario.util.net.http.HttpRequest;
import lorvario.util.net.http.HttpResponse;
import lorvario.util.reflect.invoke.InvocationRequest;
import lorvario.util.reflect.invoke.InvocationResult;
import lorvario.util.reflect.invoke.LocalContextInvoker;

public class InvokerHtmlAdapter extends GenericBean implements HttpHandler {
	@Autowired
	public LocalContextInvoker invoker;
	public BeanIO beanIO = GdxJsonBeanIO.getInstance();

	@Override
	public void handle(HttpRequest request, HttpResponse response) throws IOException {
		if (request.isPost()) {
			InputStream in = request.getInputStream();

			InvocationRequest invRequest = beanIO.read(InvocationRequest.class, in);
			if (log.isDebugEnabled())
				log.debug("InvocationRequest: %s", invRequest);

			InvocationResult result = invoker.invoke(invRequest);
			if (log.isDebugEnabled())
				log.debug("InvocationResult: %s", result);

			// The whole result is serialized to bytes before anything is written to the response,
			// then flushed.
			byte[] bytes = beanIO.write(result);

			OutputStream out = response.outputStream;
			out.write(bytes);
			out.flush();
		}
	}
}

/*
 * Performs a blocking HTTP POST through the libGDX Net API and returns the response body as bytes.
 * The calling thread waits on a monitor until the asynchronous listener reports success, failure
 * or cancellation. requestQuite wraps request, routes exceptions to LangHelper.handleRuntime and
 * returns null.
 */
package lorvario.util.reflect.invoke;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import lorvario.util.lang.LangHelper;

public class GdxHttp {
    
    public static byte[] requestQuite(String address, byte[] content){
        try {
            return request(address, content);
        }
        catch (Exception e){
            LangHelper.handleRuntime(e);
            return null;
        }
    }

    public static byte[] request(String address, byte[] content) throws IOException {
        // Single-element arrays let the anonymous listener store its result and error in variables
        // the enclosing method can read afterwards, and result also serves as the lock and wait
        // monitor.
        final byte[][] result = new byte[1][];

        try {
            Net.HttpRequest request = new Net.HttpRequest();
            request.setMethod("POST");
            request.setUrl(address);

            ByteArrayInputStream requestInputStream = new ByteArrayInputStream(content);
            request.setContent(requestInputStream, content.length);

            final Throwable[] error = new Throwable[1];
            
            Net.HttpResponseListener listener = new Net.HttpResponseListener() {
                @Override
                public final void handleHttpResponse(Net.HttpResponse httpResponse) {
                    try {
                        // Any status other than 200 becomes an IOException whose message is the
                        // response body text.
                        if (httpResponse.getStatus().getStatusCode() != 200){
                            String errorText = httpResponse.getResultAsString();
                            throw new IOException(errorText);
                        }
                        result[0] = httpResponse.getResult();
                    } catch (Exception e){
                        error[0] = e;
                    }
                    finally {
                        end();
                    }
                }

                @Override
                public final void failed(Throwable t) {
                    try {
                        error[0] = t;
                    }
                    finally {
                        end();
                    }
                }

                // A cancelled request only wakes the caller, so request returns null without an
                // error.
                public final void cancelled() {
                    end();
                }

                final void end(){
                    synchronized (result){
                        result.notify();
                    }
                }
            };

            // wait until the listener signals completion
            synchronized (result){
                Gdx.net.sendHttpRequest(request, listener);
                result.wait();
            }
            
            if (error[0] != null){
                throw new RuntimeException(error[0]);
            }
        }
        catch (Throwable e){
            // Every throwable, including the wrapped listener error, is routed to
            // LangHelper.handleRuntime; if that returns normally, whatever result was stored,
            // possibly null, is returned.
            LangHelper.handleRuntime(e);
        }

        return result[0];
    }
}

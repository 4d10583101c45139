// Stands in for the Android backend's Gdx.net in tests that run without the device: HTTP requests
// go through gdx's own NetJavaImpl, as AndroidNet sends them; sockets and URIs are not offered.
package gameservers;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.net.ServerSocket;
import com.badlogic.gdx.net.ServerSocketHints;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;

public class JavaNet implements Net {

	final NetJavaImpl impl = new NetJavaImpl();

	@Override
	public void sendHttpRequest(HttpRequest httpRequest, HttpResponseListener httpResponseListener) {
		impl.sendHttpRequest(httpRequest, httpResponseListener);
	}

	@Override
	public void cancelHttpRequest(HttpRequest httpRequest) {
		impl.cancelHttpRequest(httpRequest);
	}

	@Override
	public ServerSocket newServerSocket(Protocol protocol, String hostname, int port, ServerSocketHints hints) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerSocket newServerSocket(Protocol protocol, int port, ServerSocketHints hints) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Socket newClientSocket(Protocol protocol, String host, int port, SocketHints hints) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean openURI(String URI) {
		return false;
	}
}

/*
 * Adapts a libGDX TCP server socket to AbstractHttpServerSocket. start opens the socket on a port,
 * accept blocks for one client and exposes only its streams as an HttpClientSocket, and stop
 * disposes the socket; start must run before accept.
 */
package lorvario.common.gdx.util.http;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.ServerSocket;
import com.badlogic.gdx.net.Socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lorvario.util.net.http.AbstractHttpServerSocket;
import lorvario.util.net.http.HttpClientSocket;

public class GdxHttpServer extends AbstractHttpServerSocket<ServerSocket> {

	@Override
	public HttpClientSocket accept() throws IOException {
		// Passing null hints uses the default socket options.
		final Socket socket = serverSocket.accept(null);
		HttpClientSocket r = new HttpClientSocket() {

			@Override
			public OutputStream getOutputStream() throws IOException {
				return socket.getOutputStream();
			}

			@Override
			public InputStream getInputStream() throws IOException {
				return socket.getInputStream();
			}
		};
		return r;
	}

	@Override
	public void start(int port) throws IOException {
		serverSocket = Gdx.net.newServerSocket(Net.Protocol.TCP, port, null);
	}

	@Override
	public void stop() throws IOException {
		serverSocket.dispose();
		// Clearing the field makes accept after stop fail rather than use a disposed socket.
		serverSocket = null;
	}

}

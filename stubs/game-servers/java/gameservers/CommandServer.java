// Stands in for the command server behind PlayerInfo.commandUrl (the real one is not available),
// which PlayerCommandAdapter.executeCommand asks with a GET of the url followed by the typed code.
// GET <PATH><code> answers 200 with the code's entries written by TransientDataStore.writeBytes,
// the body the game reads back with new TransientDataStore(bytes); an unknown code answers 404.
package gameservers;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import lorvario.util.io.datastore.TransientDataStore;

public class CommandServer {

	public static final String PATH = "/command/";

	/**
	 * code → the entries the game saves into its data store
	 */
	public final Map<String, TransientDataStore> commands = new ConcurrentHashMap<String, TransientDataStore>();

	final int requestedPort;
	HttpServer server;

	/**
	 * port 0 picks a free one
	 */
	public CommandServer(int port) {
		requestedPort = port;
	}

	/**
	 * Adds an entry to the code's answer
	 */
	public CommandServer put(String code, String name, byte[] value) {
		TransientDataStore entries = commands.get(code);
		if (entries == null) {
			entries = new TransientDataStore();
			commands.put(code, entries);
		}
		entries.put(value, name);
		return this;
	}

	/**
	 * Binds to 127.0.0.1 and starts serving
	 */
	public CommandServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
		server.createContext(PATH, this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/**
	 * The value for -DPlayerInfo.commandUrl; the game appends the code
	 */
	public String url() {
		return "http://localhost:" + port() + PATH;
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			if (!"GET".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(405, -1);
				return;
			}
			String code = ex.getRequestURI().getPath().substring(PATH.length());
			TransientDataStore entries = commands.get(code);
			System.out.println("command server: " + code + (entries == null ? " unknown" : " known"));
			if (entries == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			send(ex, entries.writeBytes());
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, byte[] body) throws IOException {
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * An entry's value from a properties file: "@path" is the file's bytes, any other text its UTF-8
	 * bytes.
	 */
	static byte[] value(String v) throws IOException {
		return v.startsWith("@") ? Files.readAllBytes(Paths.get(v.substring(1))) : v.getBytes(StandardCharsets.UTF_8);
	}

	static Properties load(String file) throws IOException {
		Properties p = new Properties();
		try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
			p.load(in);
		}
		return p;
	}

	/**
	 * Args: [port [properties file]]. Each line of the file is code.entryName=value (see value);
	 * 0 or no port picks a free one. Serves until the process is stopped.
	 */
	public static void main(String[] args) throws IOException {
		CommandServer server = new CommandServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		if (args.length > 1) {
			for (Map.Entry<Object, Object> e : load(args[1]).entrySet()) {
				String key = (String) e.getKey();
				int dot = key.indexOf('.');
				server.put(key.substring(0, dot), key.substring(dot + 1), value((String) e.getValue()));
			}
		}
		server.start();
		System.out.println("command server listening: -DPlayerInfo.commandUrl=" + server.url() + " codes " + server.commands.keySet());
	}
}

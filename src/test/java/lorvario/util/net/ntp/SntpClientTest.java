/*
 * Serves one reply from a local SNTP server whose clock runs an hour ahead, and checks that
 * SntpClient returns that corrected time within a second. The server answers on a daemon thread.
 * Closing the socket in finally ends that thread if no request ever arrived.
 */
package lorvario.util.net.ntp;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;

public class SntpClientTest {

	static final long HOUR = 3600000L;

	@Test
	public void correctsLocalClockByServerOffset() throws Exception {
		// one-shot NTP server on 127.0.0.1 whose clock is an hour ahead
		final DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try {
				// 48 bytes is the size of an NTP packet.
				byte[] b = new byte[48];
				DatagramPacket p = new DatagramPacket(b, b.length);
				server.receive(p);
				ByteBuffer bb = ByteBuffer.wrap(b);
				// The client's own transmit time is echoed as originate, so it can pair the reply
				// with its request.
				bb.putLong(24, bb.getLong(40)); // originate = the request's transmit time
				long now = System.currentTimeMillis() + HOUR;
				// Seconds since 1900 go in the high word, and milliseconds become a 32-bit
				// fraction; 500 ms gives 2^31.
				long ntp = (now / 1000 + 2208988800L) << 32 | (now % 1000 << 32) / 1000;
				bb.putLong(32, ntp).putLong(40, ntp);
				// LI 0, version 3, mode 4.
				b[0] = 3 << 3 | 4; // version 3, server mode
				b[1] = 2; // stratum
				server.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
			} catch (Exception e) {
				// closed by the test
			}
		});
		t.setDaemon(true);
		t.start();
		SntpClient client = new SntpClient();
		client.port = server.getLocalPort();
		try {
			// A tolerance of 1000 ms covers the round trip and whole-second truncation.
			assertEquals(System.currentTimeMillis() + HOUR, client.querySystemTime("127.0.0.1"), 1000);
		} finally {
			server.close();
		}
	}
}

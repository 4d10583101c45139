/*
 * Asks a time server for its clock with one UDP exchange and returns the local clock corrected by
 * the server's offset, in ms since 1970. querySystemTime stamps a 48-byte client packet with
 * writeTimestamp and sends it. It receives the reply into the same buffer and checks the mode, the
 * leap and stratum fields and the echoed originate timestamp. It then reads the server's receive
 * and transmit stamps with readTimestamp and averages the two one-way differences. Any exception
 * goes to handle(); if handle() returns, the method returns 0, the initial value of result.
 */
package lorvario.util.net.ntp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import lorvario.util.lang.GenericBean;

/**
 * Simple NTP (RFC 4330) client over UDP. One request, one answer: the local clock is corrected
 * by the offset the server's timestamps give.
 */
public class SntpClient extends GenericBean {

	public static final int NTP_PORT = 123;

	/**
	 * Length of an NTP header without extension fields; both the request and the shortest accepted
	 * reply have this size.
	 */
	static final int PACKET_SIZE = 48;

	static final int VERSION = 3;

	static final int MODE_CLIENT = 3;

	static final int MODE_SERVER = 4;

	/**
	 * Byte offsets of the 8-byte timestamps in the packet: 4 bytes of seconds, then 4 bytes of
	 * fraction, big-endian.
	 */
	static final int ORIGINATE_OFFSET = 24;

	static final int RECEIVE_OFFSET = 32;

	static final int TRANSMIT_OFFSET = 40;

	/**
	 * Seconds from 1900-01-01 (the NTP era start) to 1970-01-01.
	 */
	static final long OFFSET_1900_TO_1970 = 2208988800L;

	/** UDP port of the server. */
	public int port = NTP_PORT;

	/** Answer timeout, in ms. */
	public int timeout = 5000;

	/**
	 * Asks the server for its time. Failures (no answer in time, an answer that is no server reply
	 * to this request or comes from an unsynchronized server) go to handle().
	 *
	 * @return the server's time now, in ms since 1970
	 */
	public long querySystemTime(String host) {
		DatagramSocket socket = null;
		long result = 0;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(timeout);
			InetAddress address = InetAddress.getByName(host);
			byte[] buffer = new byte[PACKET_SIZE];
			// Leap bits stay 0, version goes in bits 3 to 5 and the mode in bits 0 to 2: 3 << 3 |
			// 3 gives 27; every other byte of the request is 0 apart from the transmit stamp.
			buffer[0] = (byte) (VERSION << 3 | MODE_CLIENT);

			// Elapsed time is taken from nanoTime, so a clock change during the query does not
			// enter the result.
			long requestTime = System.currentTimeMillis();
			long requestTicks = System.nanoTime();
			writeTimestamp(buffer, TRANSMIT_OFFSET, requestTime);
			// The receive below overwrites buffer, so this copy keeps the sent transmit stamp for
			// the originate check.
			byte[] request = buffer.clone();
			socket.send(new DatagramPacket(buffer, buffer.length, address, port));

			// The reply is read into the same 48-byte array, so longer datagrams are cut to 48
			// bytes.
			DatagramPacket response = new DatagramPacket(buffer, buffer.length);
			socket.receive(response);
			// The reply time is the send time plus the elapsed nanoseconds in whole ms, e.g.
			// 20,400,000 ns adds 20 ms.
			long responseTime = requestTime + (System.nanoTime() - requestTicks) / 1000000L;

			// Leap indicator is the top two bits of byte 0 and the mode is the low three; leap 3
			// is the value the check below rejects as unsynchronized.
			int leap = (buffer[0] >> 6) & 3;
			int mode = buffer[0] & 7;
			int stratum = buffer[1] & 0xff;
			validate(response.getLength() >= PACKET_SIZE && mode == MODE_SERVER, "Not an NTP server reply");
			validate(leap != 3 && stratum > 0 && stratum < 16, "NTP server not synchronized: leap=%d, stratum=%d", leap, stratum);
			// The server copies the request's transmit timestamp into its originate field.
			for (int i = 0; i < 8; i++) {
				// All 8 bytes must match the stamp this request sent, so a late reply to an
				// earlier query fails the check.
				validate(buffer[ORIGINATE_OFFSET + i] == request[TRANSMIT_OFFSET + i], "NTP reply to another request");
			}

			long receiveTime = readTimestamp(buffer, RECEIVE_OFFSET);
			long transmitTime = readTimestamp(buffer, TRANSMIT_OFFSET);
			// Offset of the server clock: the mean of the two one-way differences, so the network
			// delay cancels out when it is the same both ways.
			long offset = ((receiveTime - requestTime) + (transmitTime - responseTime)) / 2;
			// Example: request 1000, server receive 1600, server transmit 1610, reply 1020 gives
			// offset (600 + 590) / 2 = 595 and result 1615.
			result = responseTime + offset;
		} catch (Exception e) {
			handle(e, "NTP query to %s:%d failed", host, port);
		} finally {
			// socket stays null when the DatagramSocket constructor throws, so there is nothing to
			// close.
			if (socket != null) {
				socket.close();
			}
		}
		return result;
	}

	static long read32(byte[] buffer, int offset) {
		// Masking each byte with 0xffL stops sign extension, so the result is the unsigned 32-bit
		// value from 0 to 4294967295.
		return ((buffer[offset] & 0xffL) << 24) | ((buffer[offset + 1] & 0xffL) << 16)
				| ((buffer[offset + 2] & 0xffL) << 8) | (buffer[offset + 3] & 0xffL);
	}

	static void write32(byte[] buffer, int offset, long value) {
		// Only the low 32 bits of value are written; the byte casts drop higher bits.
		buffer[offset] = (byte) (value >> 24);
		buffer[offset + 1] = (byte) (value >> 16);
		buffer[offset + 2] = (byte) (value >> 8);
		buffer[offset + 3] = (byte) value;
	}

	/**
	 * NTP timestamp (seconds since 1900, then a 32 bit fraction) to ms since 1970. Seconds with
	 * the top bit clear are taken as the era starting in 2036.
	 */
	static long readTimestamp(byte[] buffer, int offset) {
		long seconds = read32(buffer, offset);
		long fraction = read32(buffer, offset + 4);
		// Seconds with the top bit clear are moved up by 2^32 into the next era, so a small count
		// reads as a time after 2036 instead of one near 1900.
		if ((seconds & 0x80000000L) == 0) {
			seconds += 0x100000000L;
		}
		// The fraction is below 2^32, so fraction * 1000 fits in a long; fraction 0x80000000 gives
		// 500 ms.
		return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L;
	}

	static void writeTimestamp(byte[] buffer, int offset, long time) {
		// Example: time 1500 gives 1 + 2208988800 seconds and fraction 500 * 2^32 / 1000 =
		// 2147483648; seconds past 2^32 lose their high bits in write32, which matches the era
		// rule in readTimestamp.
		long seconds = time / 1000 + OFFSET_1900_TO_1970;
		long fraction = time % 1000 * 0x100000000L / 1000;
		write32(buffer, offset, seconds);
		write32(buffer, offset + 4, fraction);
	}
}

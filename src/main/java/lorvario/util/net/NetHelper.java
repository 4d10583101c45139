/*
 * Lists this device's local IPv4 addresses by walking every network interface and each address on
 * it.
 */
package lorvario.util.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lorvario.util.lang.LangHelper;

public class NetHelper {

	/**
	 * IPv4 addresses of the network interfaces that are up, loopback excluded: where this device
	 * can be reached from the local network, e.g. by the debug server.
	 */
	public static String[] listLocalNetworkAddresses() {
		List<String> result = new ArrayList<String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Interfaces that are down are skipped, as is the loopback interface.
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					// IPv6 addresses are left out.
					if (a instanceof Inet4Address) {
						result.add(a.getHostAddress());
					}
				}
			}
		} catch (SocketException e) {
			LangHelper.handleRuntime(e);
		}
		// With no matching address, the result is an empty array, not null.
		return result.toArray(new String[result.size()]);
	}
}

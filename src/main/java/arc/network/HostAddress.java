package arc.network;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Host name resolution.
 */
public final class HostAddress {

	/**
	 * One-time set-up before the first connection; the JDK's resolver needs none.
	 */
	public static void init() {
	}

	public static InetAddress resolve(String host) throws UnknownHostException {
		return InetAddress.getByName(host);
	}

	/**
	 * The addresses of host of the given family (0 any, 4 IPv4, 6 IPv6), or null when there are
	 * none.
	 */
	public static List resolveAll(int family, String host) throws ExHostUnknown {
		InetAddress[] all;
		try {
			all = InetAddress.getAllByName(host);
		} catch (UnknownHostException e) {
			throw new ExHostUnknown(host);
		}
		List addresses = new ArrayList(all.length);
		for (InetAddress a : all) {
			if (family == 0 || (family == 4 && a instanceof Inet4Address) || (family == 6 && a instanceof Inet6Address)) {
				addresses.add(a);
			}
		}
		return addresses.isEmpty() ? null : addresses;
	}

	public static class ExHostUnknown extends Exception {
		public ExHostUnknown(String host) {
			super("Unknown host: " + host);
		}
	}
}

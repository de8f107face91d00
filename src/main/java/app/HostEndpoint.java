package app;

import arc.network.HostAddress;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

public final class HostEndpoint {
	
	/**
	 * The hostname/IP address.
	 */
	public final String host;
	
	/**
	 * The addresses for {@code host}, resolved on demand.
	 */
	private List addresses;
	
	/**
	 * The port to connect to.
	 */
	public final int port;
	
	/**
	 * The preferred address family.
	 */
	private final int addressFamily;
	
	/**
	 * Whether requests go over HTTP.
	 */
	final boolean httpBased;
	
	/**
	 * The token, or null if not defined.
	 */
	final String token;
	
	/**
	 * Whether this endpoint is encrypted.
	 */
	public final boolean encrypted;
	
	
	// Ping time per address; zero when unset.
	private long[] pingTimes;
	
	/**
	 * The last error.
	 */
	Throwable lastError;
	
	/**
	 * Whether server certificates should be verified.
	 */
	public final boolean verified;
	
	/**
	 * With no host given but a non-empty address list, the host becomes the first address's host
	 * name.
	 */
	public HostEndpoint(List addresses, String host, int port, int addressFamily, boolean httpBased, String token, boolean encrypted, boolean verified) {
		if (host == null && addresses != null && !addresses.isEmpty()) {
			host = ((InetAddress) addresses.get(0)).getHostName();
		}
		
		this.host = host;
		// An empty list is stored as null, so resolveAddresses looks the host up instead of
		// indexing an empty list.
		this.addresses = (addresses != null) && addresses.isEmpty() ? null : addresses;
		this.port = port;
		this.addressFamily = addressFamily;
		this.httpBased = httpBased;
		this.token = token;
		this.encrypted = encrypted;
		this.verified = verified;
	}
	
	/**
	 * Returns the socket address for this hostname on the specified port.
	 */
	public final InetSocketAddress socketAddress(int index) throws HostAddress.ExHostUnknown {
		// If no addresses resolve, addressAt returns null and InetSocketAddress then uses the
		// wildcard address.
		return new InetSocketAddress(this.addressAt(index), this.port);
	}
	
	/**
	 * Returns the number of addresses 
	 */
	public final synchronized int addressCount() throws HostAddress.ExHostUnknown {
		List addresses;
		if (null == (addresses = this.resolveAddresses())) {
			return 0;
		} else {
			return addresses.size();
		}
	}
	
	/**
	 * Resolves once and caches the list. A null result stays null and is retried on the next call.
	 * pingTimes is sized to the list on first success, and zero means no ping recorded.
	 */
	private synchronized List resolveAddresses() throws HostAddress.ExHostUnknown {
		if (addresses == null) {
			this.addresses = HostAddress.resolveAll(this.addressFamily, this.host);
		}
		
		if (this.addresses != null && this.pingTimes == null) {
			this.pingTimes = new long[this.addresses.size()];
			
			for (int i = 0; i < this.pingTimes.length; i++) {
				this.pingTimes[i] = 0L;
			}
		}
		
		return this.addresses;
	}
	
	/**
	 * Returns the first address.
	 */
	public final synchronized InetAddress primaryAddress() throws HostAddress.ExHostUnknown {
		List addresses;
		if (null == (addresses = this.resolveAddresses())) {
			return null;
		} else {
			return (InetAddress) addresses.get(0);
		}
	}
	
	/**
	 * Returns the address at the specified index.
	 */
	private synchronized InetAddress addressAt(int index) throws HostAddress.ExHostUnknown {
		List addresses;
		
		if (null == (addresses = this.resolveAddresses())) {
			return null;
		} else {
			// The index must be below addressCount(); otherwise the list throws
			// IndexOutOfBoundsException.
			return (InetAddress) addresses.get(index);
		}
	}
	
	/**
	 * Returns true if a ping time is recorded at the specified index.
	 */
	public final synchronized boolean hasPingTime(int index) {
		if (pingTimes == null) {
			return false;
		} else if (pingTimes[index] != 0L) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true if the ping time at the specified index is older (smaller) than the specified aPingTime.
	 */
	public final synchronized boolean isOlderThan(int index, long aPingTime) {
		if (pingTimes == null) {
			return false;
		} else if (pingTimes[index] < aPingTime) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets the ping time at the specified index.
	 */
	public final synchronized void setPingTime(int index, long pingTime) {
		if (pingTimes == null) {
			return;
		}
		
		pingTimes[index] = pingTime;
	}
	
	/**
	 * Resets the ping time at the specified address to zero.
	 */
	public final synchronized void resetPing(int index) {
		// Requires prior resolution; pingTimes is null until resolveAddresses has run.
		this.pingTimes[index] = 0L;
		this.lastError = null;
	}
	
	/**
	 * This does not trigger resolution, so it shows the host name until addresses are known.
	 */
	public final String describeAddress() {
		if (this.addresses == null) {
			return this.host;
		} else {
			return ((InetAddress) addresses.get(0)).toString();
		}
	}
	
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		
		if (o == null || this.getClass() != o.getClass()) {
			return false;
		}
		
		HostEndpoint that = (HostEndpoint) o;
		
		// addresses is filled lazily, so equality of two endpoints for the same host can change
		// once one of them resolves.
		if (!LoggingConsumer.equalsNullSafe(this.addresses, that.addresses)) {
			return false;
		}
		
		if (!LoggingConsumer.equalsNullSafe(this.host, that.host)) {
			return false;
		}
		
		if (this.port != that.port) {
			return false;
		}
		
		if (this.addressFamily != that.addressFamily) {
			return false;
		}
		
		if (this.verified != that.verified) {
			return false;
		}
		
		if (this.encrypted != that.encrypted) {
			return false;
		}
		
		if (this.httpBased != that.httpBased) {
			return false;
		}
		
		if (!LoggingConsumer.equalsNullSafe(token, that.token)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public final int hashCode() {
		// Hashes the host, or the first given address when there is no host; equal endpoints share
		// both, so this stays consistent with equals.
		if (this.host == null) {
			if (this.addresses == null) {
				return 0;
			} else {
				return ((InetAddress) addresses.get(0)).hashCode();
			}
		} else {
			return this.host.hashCode();
		}
	}
	
	@Override
	public final String toString() {
		return "[host=" + host + ", port=" + port + ", encrypted=" + this.encrypted + "]";
	}
}

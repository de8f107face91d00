package app;

/**
 * Where a service call runs: mode 1 is a plain call, 2 runs it distributed on the first peer
 * (distributed-first), 3 on all of them (distributed-all); a route sends it to the named peer.
 */
public final class ServiceTarget {
	public int mode;
	public String targetName;

	public ServiceTarget(int mode) {
		this.mode = mode;
	}

	public ServiceTarget(String route) {
		this.mode = 0;
		this.targetName = route;
	}
}

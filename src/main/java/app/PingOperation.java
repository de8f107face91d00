/*
 * Measures transfer to the server by sending ping packets of a given total size, and execute goes
 * straight to pingConcurrently. With one thread it times a single ping on the given connection.
 * Otherwise it splits the bytes evenly and runs one PingTask per duplicated connection, collecting
 * results in task order. These go under a pings element with total bytes, elapsed seconds and a
 * rate, while pingOnce adds a time element to the server's ping response.
 */
package app;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Issues a packet of data on an operation to the server to test bandwidth.
 */
public final class PingOperation implements RequestHandler {
	/**
	 * The total number of bytes.
	 */
	private final long totalBytes;
	
	/**
	 * The number of threads to delegate the packet through.
	 */
	private final int threadCount;
	
	/**
	 * @param totalBytes The total number of bytes to transfer (the packet).
	 * @param threadCount The number of threads.
	 */
	public PingOperation(long totalBytes, int threadCount) {
		this.totalBytes = totalBytes;
		this.threadCount = threadCount;
	}
	
	private XmlElement pingConcurrently(ServerConnection connection) throws IOException {
		if (threadCount == 1) {
			return pingOnce(connection, this.totalBytes);
		}
		
		/* Perform a concurrent ping */
		final long byteCount = (this.totalBytes / this.threadCount);
		
		// Each thread gets totalBytes divided by the thread count, and integer division drops the
		// remainder: 1000 bytes over 3 threads sends 333 each. The reported total is the sum of
		// each response's size element, not totalBytes.
		final List connections = new ArrayList(this.threadCount);
		
		try {
			final List tasks = new ArrayList(this.threadCount);
			
			/* Create the worker threads. */
			
			for (int i = 0; i < threadCount; i++) {
				final ServerConnection conn = connection.duplicate(true);
				
				connections.add(conn);
				
				final PingTask task = new PingTask(conn, byteCount);
				tasks.add(task);
				new Thread(task).start();
			}
			
			final XmlElement pings = new XmlElement("pings");
			pings.addAttribute(new Attribute("nb-threads", String.valueOf(this.threadCount)));
			
			long total = 0L;
			
			// Threads are launched before this point, so connection duplication is outside the
			// timed interval, which runs from the first task's start() call until the last
			// getResult returns.
			final long startTime = System.currentTimeMillis();
			
			/* Start the tasks. */
			
			PingTask task;
			
			for (Iterator i = tasks.iterator(); i.hasNext();) {
				task = (PingTask) i.next();
				task.start();
			}
			
			for (Iterator i = tasks.iterator(); i.hasNext();) {
				task = (PingTask) i.next();
				final XmlElement response = task.getResult();
				
				final XmlElement ping = new XmlElement("ping");
				
				ping.addChildren(response.children);
				
				total += response.selectLong("size");
				
				pings.addChild(ping);
			}
			
			final long endTime = System.currentTimeMillis();
			
			double elapsedTimeSecs = (endTime - startTime) / 1000.0;
			
			XmlElement totalNode = new XmlElement("total", String.valueOf(total));
			totalNode.addAttribute(new Attribute("units", "bytes"));
			pings.addChild(totalNode);
			
			XmlElement timeNode = new XmlElement("time", String.valueOf(elapsedTimeSecs));
			timeNode.addAttribute(new Attribute("units", "seconds"));
			pings.addChild(timeNode);
			
			double transferRate = total / elapsedTimeSecs;
			
			// Bytes per second divided by 1000 gives KB/sec: 2,000,000 bytes in 4.0 seconds gives
			// 500000 bytes/sec, reported as 500.0.
			transferRate = transferRate / 1000.0;
			
			XmlElement rateNode = new XmlElement("rate", String.valueOf(transferRate));
			rateNode.addAttribute(new Attribute("units", "KB/sec"));
			pings.addChild(rateNode);
			
			return pings;
		} finally {
			// Every duplicated connection added so far gets keepAlive here, whether the pings
			// succeeded or threw.
			for (Iterator i = connections.iterator(); i.hasNext();) {
				((ServerConnection) i.next()).keepAlive();
			}
		}
	}
	
	/**
	 * Pings once (and once only).
	 */
	static XmlElement pingOnce(ServerConnection connection, long packetSize) throws IOException {
		final long startTime = System.currentTimeMillis();
		final XmlElement pingResponse = connection.ping(packetSize);
		
		long endTime = System.currentTimeMillis();
		double elapsedTimeSecs = (endTime - startTime) / 1000.0;
		
		XmlElement timeNode = new XmlElement("time", String.valueOf(elapsedTimeSecs));
		timeNode.addAttribute(new Attribute("units", "seconds"));
		pingResponse.addChild(timeNode);
		
		return pingResponse;
	}
	
	@Override
	public final Object execute(ServerConnection connection) throws IOException {
		return pingConcurrently(connection);
	}
}

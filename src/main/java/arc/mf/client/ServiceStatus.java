/*
 * Parses a service status element into two public fields, totalTime and completedTime, with -1
 * passed as the fallback for a missing "total". The state text is matched against six names, one
 * per State value.
 */
package arc.mf.client;

import app.XmlElement;

public final class ServiceStatus {
	public long totalTime;
	public long completedTime;

	public ServiceStatus(final XmlElement data) {
		data.selectText("@type");
		data.selectDate("start-time");
		ServiceStatus.State state;
		final String stateName = data.selectText("state");
		// Matching is exact and case-sensitive; a name outside the six leaves state unset.
		if (stateName.equals("pending")) {
			state = ServiceStatus.State.PENDING;
		} else if (stateName.equals("executing")) {
			state = ServiceStatus.State.EXECUTING;
		} else if (stateName.equals("complete")) {
			state = ServiceStatus.State.COMPLETE;
		} else if (stateName.equals("abort-pending")) {
			state = ServiceStatus.State.ABORT_PENDING;
		} else if (stateName.equals("aborted")) {
			state = ServiceStatus.State.ABORTED;
		} else if (stateName.equals("suspended")) {
			state = ServiceStatus.State.SUSPENDED;
		}

		data.selectDouble("exec-time");
		this.totalTime = data.selectLong("total", -1L);
		this.completedTime = data.selectLong("completed");
		data.selectLong("failed");
	}

	public enum State {
		PENDING, EXECUTING, COMPLETE, ABORT_PENDING, ABORTED, SUSPENDED
	}
}

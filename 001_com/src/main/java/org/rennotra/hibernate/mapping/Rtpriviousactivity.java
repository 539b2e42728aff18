/*
 * Links one Route to one Activity under a composite RtpriviousactivityId. The key and both
 * references are set separately, so callers must keep the id matching the Route and Activity they
 * attach.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * Activity preceding a route (table rtpriviousactivity: routeid, activityid), keyed by
 * RtpriviousactivityId.
 */
public class Rtpriviousactivity implements Serializable {

	private RtpriviousactivityId id;
	private Route route;
	private Activity activity;

	public Rtpriviousactivity() {
	}

	public RtpriviousactivityId getId() {
		return id;
	}

	public void setId(RtpriviousactivityId id) {
		this.id = id;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}

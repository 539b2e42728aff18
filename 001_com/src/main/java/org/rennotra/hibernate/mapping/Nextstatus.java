/*
 * Links one Activity to one Status under a composite NextstatusId. The id and both references are
 * separate fields, so nothing here keeps the key in step with the linked objects.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * Next status of an activity (table nextstatus: activityid, nextstatusid), keyed by NextstatusId.
 */
public class Nextstatus implements Serializable {

	private NextstatusId id;
	private Activity activity;
	private Status status;

	public Nextstatus() {
	}

	public NextstatusId getId() {
		return id;
	}

	public void setId(NextstatusId id) {
		this.id = id;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}

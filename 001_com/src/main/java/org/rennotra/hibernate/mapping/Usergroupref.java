package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * Link of a user to a group (table usergroupref: userid, groupid).
 */
public class Usergroupref implements Serializable {

	private User user;
	private Group group;

	public Usergroupref() {
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}
}

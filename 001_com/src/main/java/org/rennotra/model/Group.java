package org.rennotra.model;

/**
 * Group allowed to perform an activity (actor/group of the template).
 */
public class Group {
	private Integer id;

	public Group() {
	}

	public Group(Group group) {
		this.id = group.id;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}

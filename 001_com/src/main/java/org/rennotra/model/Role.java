package org.rennotra.model;

/**
 * Role allowed to perform an activity (actor/role of the template), with the path it is bound to.
 */
public class Role {
	private Integer id;
	private String name;
	private String pathId;

	public Role() {
	}

	public Role(Role role) {
		this.id = role.id;
		this.name = role.name;
		this.pathId = role.pathId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/** The same id, under the name the role tables use. */
	public Integer getRoleid() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPathId() {
		return pathId;
	}

	public void setPathId(String pathId) {
		this.pathId = pathId;
	}
}

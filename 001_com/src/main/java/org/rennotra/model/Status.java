package org.rennotra.model;

/**
 * Status of a workflow template, keyed by its id in the template.
 */
public class Status {
	private Integer id;
	private String name;

	public Status() {
	}

	public Status(Status status) {
		this.id = status.id;
		this.name = status.name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

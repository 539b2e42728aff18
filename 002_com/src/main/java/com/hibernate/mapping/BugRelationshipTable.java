/*
 * Serializable record of one link between two defects. It holds a row id, the source and
 * destination defect ids and a short relationship type code. It has a no-argument constructor, a
 * full constructor and plain accessors.
 */
package com.hibernate.mapping;

import java.io.Serializable;

/**
 * BugRelationshipTable entity. 缺陷关联表
 */

public class BugRelationshipTable implements Serializable {

	// Fields

	private int id;
	private int sourceBugId;
	private int destinationBugId;
	/**
	 * With the no-argument constructor every field reads 0, so a zero id cannot be told apart from
	 * an unset one.
	 */
	private short relationshipType;
	
	/** default constructor */
	public BugRelationshipTable() {
	}

	public BugRelationshipTable(int id, int sourceBugId, int destinationBugId,
			short relationshipType) {
		this.id = id;
		this.sourceBugId = sourceBugId;
		this.destinationBugId = destinationBugId;
		this.relationshipType = relationshipType;
	}

	// Property accessors

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSourceBugId() {
		return this.sourceBugId;
	}

	public void setSourceBugId(int sourceBugId) {
		this.sourceBugId = sourceBugId;
	}
	public int getDestinationBugId() {
		return this.destinationBugId;
	}

	public void setDestinationBugId(int destinationBugId) {
		this.destinationBugId = destinationBugId;
	}

	public short getRelationshipType() {
		return this.relationshipType;
	}

	public void setRelationshipType(short relationshipType) {
		this.relationshipType = relationshipType;
	}

}

/*
 * Records one field update on top of BaseModel: the field name, its value before and after, the
 * author, a timestamp and fkReqId.
 */
package com.ralrivo.tc.model;

import java.sql.Timestamp;

public class ReqHistoryModel extends BaseModel{

	private String updateField;
	
	private String initValue;
	
	private String updateValue;
	
	private String updateAuthor;
	
	private Timestamp updateDate;
	
	private int fkReqId;
	
	public String getUpdateField() {
		return updateField;
	}

	public void setUpdateField(String updateField) {
		this.updateField = updateField;
	}

	public String getInitValue() {
		return initValue;
	}

	public void setInitValue(String initValue) {
		this.initValue = initValue;
	}

	public String getUpdateValue() {
		return updateValue;
	}

	public void setUpdateValue(String updateValue) {
		this.updateValue = updateValue;
	}

	public String getUpdateAuthor() {
		return updateAuthor;
	}

	public void setUpdateAuthor(String updateAuthor) {
		this.updateAuthor = updateAuthor;
	}

	public Timestamp getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Timestamp updateDate) {
		this.updateDate = updateDate;
	}

	public int getFkReqId() {
		return fkReqId;
	}

	public void setFkReqId(int fkReqId) {
		this.fkReqId = fkReqId;
	}
	

	/**
	 * A Timestamp argument or a literal null resolves to the more specific Timestamp overload, so
	 * only other Date values reach this one. It copies the millisecond value into a new Timestamp
	 * and maps null to null.
	 */
	public void setUpdateDate(java.util.Date updateDate) {
		this.updateDate = updateDate == null ? null : new Timestamp(updateDate.getTime());
	}
}

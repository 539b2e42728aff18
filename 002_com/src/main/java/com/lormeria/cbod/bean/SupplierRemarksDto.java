/*
 * Holds one remark about a supplier: its id, the supplier id it belongs to, a summary, the full
 * contents and a record date. Every field is a String, the date included, and the accessors only
 * store and return values.
 */
package com.lormeria.cbod.bean;

public class SupplierRemarksDto {

	private String contents;
	private String id;
	private String recordDate;
	private String summary;
	private String supplierId;

	public SupplierRemarksDto() {
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
}

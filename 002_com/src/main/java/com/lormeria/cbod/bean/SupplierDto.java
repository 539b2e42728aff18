/*
 * Carries one supplier's record for a project: an id, name, body code, tariff, contact person's
 * name, phone, fax and grade, agreement text, and a list of remark entries. Every field is a
 * String or a List and starts as null. Accessors store and return values with no validation or
 * conversion, so empty strings and nulls pass through unchanged.
 */
package com.lormeria.cbod.bean;

import java.util.List;

public class SupplierDto {

	private String id;
    private String supName;
    private String supBodyCode;
    private String supTariff;
    private String supContactPersonName;
    private String supConPerTel;
    private String supConPerFax;
    private String supConPerGrade;
    private String supAgreement;
    /**
     * Unlike the other fields this is a list, and it starts null rather than empty, so code that
     * iterates getSupRemarks must check for null first. The setter keeps the caller's list
     * instance, so later changes to that list show through this object.
     */
    private List<SupplierRemarksDto> supRemarks;
    /**
     * The project is referenced only by its id string; no project object is held here.
     */
    private String projectId;
    
    
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSupName() {
		return supName;
	}
	public void setSupName(String supName) {
		this.supName = supName;
	}
	public String getSupBodyCode() {
		return supBodyCode;
	}
	public void setSupBodyCode(String supBodyCode) {
		this.supBodyCode = supBodyCode;
	}
	public String getSupTariff() {
		return supTariff;
	}
	public void setSupTariff(String supTariff) {
		this.supTariff = supTariff;
	}
	public String getSupContactPersonName() {
		return supContactPersonName;
	}
	public void setSupContactPersonName(String supContactPersonName) {
		this.supContactPersonName = supContactPersonName;
	}
	public String getSupConPerTel() {
		return supConPerTel;
	}
	public void setSupConPerTel(String supConPerTel) {
		this.supConPerTel = supConPerTel;
	}
	public String getSupConPerFax() {
		return supConPerFax;
	}
	public void setSupConPerFax(String supConPerFax) {
		this.supConPerFax = supConPerFax;
	}
	public String getSupConPerGrade() {
		return supConPerGrade;
	}
	public void setSupConPerGrade(String supConPerGrade) {
		this.supConPerGrade = supConPerGrade;
	}
	public String getSupAgreement() {
		return supAgreement;
	}
	public void setSupAgreement(String supAgreement) {
		this.supAgreement = supAgreement;
	}
	public List<SupplierRemarksDto> getSupRemarks() {
		return supRemarks;
	}
	public void setSupRemarks(List<SupplierRemarksDto> supRemarks) {
		this.supRemarks = supRemarks;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
    
}

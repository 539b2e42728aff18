/*
 * Mutable node in a requirement document tree. Each instance carries the document's identity,
 * authorship, statuses and timestamps, plus a requirement code, progress and duration figures, and
 * it holds its child nodes in a list of the same type. A tree is built by adding nodes to a
 * parent's children list. parentId is a separate field, and nothing here keeps it in step with
 * where a node actually sits. The getters return the stored objects themselves, so changing the
 * returned children list changes this node.
 */
package com.lormeria.cbod.temp.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RequirementsManagementDto {
	private String  docId;
	private String  docName;
	private String  docAuthorId;
	private String  docAuthor;
	private String  docStatus;
	private String  docCreateTime;
	private String  docEditAuthorId;
	private String  docEditAuthor;
	private String  docResponsebleId;
	private String  docResponsebleName;
	private String  docEditStatus;
	private String  docEditStatusUserId;
	private String  docDetail;
	private String  docEditTime;
	private String  parentId; 
	/**
	 * Starts as an empty ArrayList, so getChildren() on a new node returns a list ready for add().
	 * It returns null only if setChildren(null) is called.
	 */
	private List<RequirementsManagementDto>  children = new ArrayList<RequirementsManagementDto>() ;
	private String reqCode;
	/**
	 * Primitive int, so it reads 0 until set, while the BigDecimal figures below stay null
	 * instead.
	 */
	private int    reqCompletePercent;
	private String projectId;
	private String req_dir;
	/**
	 * Defaults to an empty string, not null, so code that concatenates or compares it works on a
	 * fresh object. It is the only String field here with a non-null default.
	 */
	private String updatingPername = "";
	/**
	 * The three oldReq_ fields are independent of req_dir, docStatus and docId; setting one group
	 * never changes the other.
	 */
	private String  oldReq_dir;
	private String  oldReq_status;
	private String  oldReq_id;
	private String  needSubmit;
    private String  versionId;
    /**
     * The four duration fields are BigDecimal and null until set. No method here derives
     * duraCompletePercent or remainderDura from expDura and actDura, so whoever fills the object
     * must set all four consistently.
     */
    private BigDecimal expDura;
    private BigDecimal actDura;
    private BigDecimal duraCompletePercent;
    private BigDecimal remainderDura;
	
	public String getReq_dir() {
		return req_dir;
	}
	public void setReq_dir(String reqDir) {
		req_dir = reqDir;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public int getReqCompletePercent() {
		return reqCompletePercent;
	}
	public void setReqCompletePercent(int reqCompletePercent) {
		this.reqCompletePercent = reqCompletePercent;
	}
	public String getDocEditStatusUserId() {
		return docEditStatusUserId;
	}
	public void setDocEditStatusUserId(String docEditStatusUserId) {
		this.docEditStatusUserId = docEditStatusUserId;
	}
	/**
	 * Returns the live list, not a copy, so callers that add or remove children change this node
	 * directly.
	 */
	public List<RequirementsManagementDto> getChildren() {
		return children;
	}
	/**
	 * Stores the given list reference as is. Later changes the caller makes to that list show
	 * through this node, and passing null makes getChildren() return null.
	 */
	public void setChildren(List<RequirementsManagementDto> children) {
		this.children = children;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getDocEditTime() {
		return docEditTime;
	}
	public void setDocEditTime(String docEditTime) {
		this.docEditTime = docEditTime;
	}
	public String getDocId() {
		return docId;
	}
	public void setDocId(String docId) {
		this.docId = docId;
	}
	public String getDocName() {
		return docName;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	public String getDocAuthorId() {
		return docAuthorId;
	}
	public void setDocAuthorId(String docAuthorId) {
		this.docAuthorId = docAuthorId;
	}
	public String getDocAuthor() {
		return docAuthor;
	}
	public void setDocAuthor(String docAuthor) {
		this.docAuthor = docAuthor;
	}
	public String getDocStatus() {
		return docStatus;
	}
	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
	public String getDocCreateTime() {
		return docCreateTime;
	}
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
	public String getDocEditAuthorId() {
		return docEditAuthorId;
	}
	public void setDocEditAuthorId(String docEditAuthorId) {
		this.docEditAuthorId = docEditAuthorId;
	}
	public String getDocEditAuthor() {
		return docEditAuthor;
	}
	public void setDocEditAuthor(String docEditAuthor) {
		this.docEditAuthor = docEditAuthor;
	}
	public String getDocResponsebleId() {
		return docResponsebleId;
	}
	public void setDocResponsebleId(String docResponsebleId) {
		this.docResponsebleId = docResponsebleId;
	}
	public String getDocResponsebleName() {
		return docResponsebleName;
	}
	public void setDocResponsebleName(String docResponsebleName) {
		this.docResponsebleName = docResponsebleName;
	}
	public String getDocEditStatus() {
		return docEditStatus;
	}
	public void setDocEditStatus(String docEditStatus) {
		this.docEditStatus = docEditStatus;
	}
	public String getDocDetail() {
		return docDetail;
	}
	public void setDocDetail(String docDetail) {
		this.docDetail = docDetail;
	}
	public String getUpdatingPername() {
		return updatingPername;
	}
	public void setUpdatingPername(String updatingPername) {
		this.updatingPername = updatingPername;
	}
	public String getOldReq_dir() {
		return oldReq_dir;
	}
	public void setOldReq_dir(String oldReqDir) {
		oldReq_dir = oldReqDir;
	}
	public String getReqCode() {
		return reqCode;
	}
	public void setReqCode(String reqCode) {
		this.reqCode = reqCode;
	}
	public String getOldReq_status() {
		return oldReq_status;
	}
	public void setOldReq_status(String oldReqStatus) {
		oldReq_status = oldReqStatus;
	}
	public String getOldReq_id() {
		return oldReq_id;
	}
	public void setOldReq_id(String oldReqId) {
		oldReq_id = oldReqId;
	}
	public BigDecimal getExpDura() {
		return expDura;
	}
	public void setExpDura(BigDecimal expDura) {
		this.expDura = expDura;
	}
	public BigDecimal getActDura() {
		return actDura;
	}
	public void setActDura(BigDecimal actDura) {
		this.actDura = actDura;
	}
	public BigDecimal getDuraCompletePercent() {
		return duraCompletePercent;
	}
	public void setDuraCompletePercent(BigDecimal duraCompletePercent) {
		this.duraCompletePercent = duraCompletePercent;
	}
	public BigDecimal getRemainderDura() {
		return remainderDura;
	}
	public void setRemainderDura(BigDecimal remainderDura) {
		this.remainderDura = remainderDura;
	}
	public String getNeedSubmit() {
		return needSubmit;
	}
	public void setNeedSubmit(String needSubmit) {
		this.needSubmit = needSubmit;
	}
	public String getVersionId() {
		return versionId;
	}
	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
	
	
	
	

}

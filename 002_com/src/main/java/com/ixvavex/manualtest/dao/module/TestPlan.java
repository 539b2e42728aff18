/*
 * Mutable holder for one plan record. It combines Integer and primitive int fields, java.sql
 * Timestamp fields for the estimated and actual start and end, a java.sql.Date creation date,
 * several string fields, and an optional list of child plans so plans can be arranged as a tree.
 * Every method is a plain getter or setter except setChild, which appends one child instead of
 * replacing the list. The children list starts null and is created only by setChild or supplied
 * through setChildren.
 */
package com.ixvavex.manualtest.dao.module;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: MCM手工计划实体类</p>
 */
public class TestPlan {
	private Integer pkId;
	private String planName;
	/**
	 * These four are java.sql.Timestamp values, so callers holding a java.util.Date must convert
	 * before calling the setters.
	 */
	private Timestamp estiStartDate;
	private Timestamp estiEndDate;
	private Timestamp factStartDate;
	private Timestamp factEndDate;
	private String desc;
	private String createdUser;		
	/**
	 * Typed as java.sql.Date through the import, not java.util.Date, and it stays null until
	 * setCreatedDate is called.
	 */
	private Date createdDate;
		
	/**
	 * parentId, planReview and planType are primitive ints, so they read as 0 on a new object and
	 * cannot hold null, unlike pkId and projectId.
	 */
	private int parentId;
	private int planReview;
	/**
	 * date and count are plain strings, set only through their setters and never computed from the
	 * Timestamp fields or from children.
	 */
	private String date;
	private String count;
	private String tier;	
	private int planType;
	
	private String mp;
	private String cr;
	private String hj;
	private Integer projectId;
	
	private String wbsId;
	private String wbsName;
	
	private String versionStatus;
	private String planStatus;
	
	/**
	 * Left null by default. setChild creates the list lazily, and setChildren can replace it or
	 * set it back to null.
	 */
	private List<TestPlan> children;

	public Integer getPkId() {
		return pkId;
	}
	
	public void setPkId(Integer pkId) {
		this.pkId = pkId;
	}
	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public int getPlanReview() {
		return planReview;
	}
	public void setPlanReview(int planReview) {
		this.planReview = planReview;
	}
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}	
	/**
	 * Returns null if neither setChild nor setChildren has been called yet, so callers that walk
	 * the plan tree must check for null.
	 */
	public List<TestPlan> getChildren() {
		return children;
	}
	public void setChildren(List<TestPlan> children) {
		this.children = children;
	}
	
	/**
	 * Appends rather than sets. Two calls on a new object give a list of size 2. After
	 * setChildren(null), the next call starts a fresh list. If setChildren was given an
	 * unmodifiable list, add throws UnsupportedOperationException.
	 */
	public void setChild(TestPlan t) {
		if(children == null) {
			children = new ArrayList<TestPlan>();
		}
		children.add(t);
	}
	public String getTier() {
		return tier;
	}
	public void setTier(String tier) {
		this.tier = tier;
	}
	public int getPlanType() {
		return planType;
	}
	public void setPlanType(int planType) {
		this.planType = planType;
	}
	
	public String getPlanName() {
		return planName;
	}
	public void setPlanName(String planName) {
		this.planName = planName;
	}
	
	public Timestamp getEstiStartDate() {
		return estiStartDate;
	}
	public void setEstiStartDate(Timestamp estiStartDate) {
		this.estiStartDate = estiStartDate;
	}
	public Timestamp getEstiEndDate() {
		return estiEndDate;
	}
	public void setEstiEndDate(Timestamp estiEndDate) {
		this.estiEndDate = estiEndDate;
	}
	public Timestamp getFactStartDate() {
		return factStartDate;
	}
	public void setFactStartDate(Timestamp factStartDate) {
		this.factStartDate = factStartDate;
	}
	public Timestamp getFactEndDate() {
		return factEndDate;
	}
	public void setFactEndDate(Timestamp factEndDate) {
		this.factEndDate = factEndDate;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getCreatedUser() {
		return createdUser;
	}
	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}
	public String getMp() {
		return mp;
	}
	public void setMp(String mp) {
		this.mp = mp;
	}
	public String getCr() {
		return cr;
	}
	public void setCr(String cr) {
		this.cr = cr;
	}
	public String getHj() {
		return hj;
	}
	public void setHj(String hj) {
		this.hj = hj;
	}
	
	public Integer getProjectId() {
		return projectId;
	}
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
	
	public String getWbsId() {
		return wbsId;
	}
	public void setWbsId(String wbsId) {
		this.wbsId = wbsId;
	}
	
	public String getWbsName() {
		return wbsName;
	}
	public void setWbsName(String wbsName) {
		this.wbsName = wbsName;
	}
	
	public String getVersionStatus() {
		return versionStatus;
	}
	public void setVersionStatus(String versionStatus) {
		this.versionStatus = versionStatus;
	}	
	public void setPlanStatus(String planStatus) {
		this.planStatus = planStatus;
	}
	public String getPlanStatus() {
		return planStatus;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getCount() {
		return count;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getDate() {
		return date;
	}
}

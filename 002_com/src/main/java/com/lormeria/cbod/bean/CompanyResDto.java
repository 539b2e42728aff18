/*
 * Tree node that groups duration data by company or resource. Each node carries a display name in
 * companyOrResName, company and resource identifiers, a date, a BigDecimal sum and a String
 * durationObj, and it nests further nodes in children.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class CompanyResDto {
	
	private BigDecimal durationSum;
	private Date date;
	private String companyOrResName;
	/**
	 * Unlike the children list in AdjustmentBudgetDto, this list starts as null, so setChildren
	 * has to be called before nodes are added through getChildren.
	 */
	private List<CompanyResDto> children;
	private String  durationObj ;
	private String companyId;
	private String resId;
	private String companyName;
	
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getResId() {
		return resId;
	}
	public void setResId(String resId) {
		this.resId = resId;
	}
	
	
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	
	public String getDurationObj() {
		return durationObj;
	}
	public void setDurationObj(String durationObj) {
		this.durationObj = durationObj;
	}
	public BigDecimal getDurationSum() {
		return durationSum;
	}
	public void setDurationSum(BigDecimal durationSum) {
		this.durationSum = durationSum;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	public String getCompanyOrResName() {
		return companyOrResName;
	}
	public void setCompanyOrResName(String companyOrResName) {
		this.companyOrResName = companyOrResName;
	}
	public List<CompanyResDto> getChildren() {
		return children;
	}
	public void setChildren(List<CompanyResDto> children) {
		this.children = children;
	}
	

}

/*
 * Mutable per-version summary holding requirement and task counts, expected and actual durations,
 * a completion percentage, a remaining duration, the version's backlog as requirement nodes, and
 * pie chart data. It only holds values a caller has computed; no figure here is derived from
 * another.
 */
package com.lormeria.cbod.temp.bean;

import java.math.BigDecimal;
import java.util.List;

public class VersionAccountDto {
	private String                 id;
	/**
	 * Counts are primitive ints and read 0 until set.
	 */
	private int                    versionReqCount;
	private int                    versionTaskCount;
	/**
	 * The duration and percentage fields are BigDecimal and null until set, so readers must handle
	 * null before doing arithmetic.
	 */
	private BigDecimal             expDura;
	private BigDecimal             actDura;
	private BigDecimal             versionCompletePercent;
	private BigDecimal             remainderDura;
	/**
	 * Both lists start null, unlike the children list in the requirement bean, and their setters
	 * store the caller's list reference as given.
	 */
	private List<RequirementsManagementDto>    backlogList;
	private List<PieDataDto>       pieChartArray;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getVersionReqCount() {
		return versionReqCount;
	}
	public void setVersionReqCount(int versionReqCount) {
		this.versionReqCount = versionReqCount;
	}
	public int getVersionTaskCount() {
		return versionTaskCount;
	}
	public void setVersionTaskCount(int versionTaskCount) {
		this.versionTaskCount = versionTaskCount;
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
	
	public BigDecimal getVersionCompletePercent() {
		return versionCompletePercent;
	}
	public void setVersionCompletePercent(BigDecimal versionCompletePercent) {
		this.versionCompletePercent = versionCompletePercent;
	}
	public BigDecimal getRemainderDura() {
		return remainderDura;
	}
	public void setRemainderDura(BigDecimal remainderDura) {
		this.remainderDura = remainderDura;
	}
	public List<RequirementsManagementDto> getBacklogList() {
		return backlogList;
	}
	public void setBacklogList(List<RequirementsManagementDto> backlogList) {
		this.backlogList = backlogList;
	}
	public List<PieDataDto> getPieChartArray() {
		return pieChartArray;
	}
	public void setPieChartArray(List<PieDataDto> pieChartArray) {
		this.pieChartArray = pieChartArray;
	}
	
	
	

}

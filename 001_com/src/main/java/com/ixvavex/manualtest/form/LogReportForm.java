/*
 * Carries execution-report figures for components (com), cases and requirements (dem): Integer
 * counts per outcome, Double success rates, totals, header text and lists of ChartReportForm rows.
 * Most members just store and return values. The rate getters and setDemfugaiRate turn a Double
 * into a percentage string by keeping the text up to one digit after the decimal point and
 * appending "%". These derived getters read the Double fields on each call, so the matching rate
 * setter must run first. Integer and Double fields start null rather than 0.
 */
package com.ixvavex.manualtest.form;

import java.util.Date;
import java.util.List;

/**
 * 执行记录表单对象
 */
public class LogReportForm {

	/**
	 * Per-outcome counts for components; the case and dem groups below use the same four outcomes.
	 */
	private Integer comSuccess;
	private Integer comFail;
	private Integer comCheckFail;
	private Integer comRead;
	
	private Integer caseSuccess;
	private Integer caseFail;
	private Integer caseCheckFail;
	private Integer caseRead;
	
	private Integer demCheckFail;
	private Integer demRead;
	private Integer demSuccess;
	private Integer demFail;
	
	/**
	 * Rates are kept as Double; the string getters below format them by truncating rather than
	 * rounding.
	 */
	private Double comSuccessRate;
	private Double caseSuccessRate;
	private Double demSuccessRate;
	private Double demfugaiRate;//需求覆盖率；
	
	private String runUserName;
	private String runName;
	private String planName;
	private Date startTime;
	private Date endTime;
	private Integer dembyProjecttotal; 
	private Integer demTotal;    //需求总数
	private Integer dembyRuntotal;//计划需求数目
	private Integer dembycomtotal; //组件需求数目
	private Integer dembycasetotal; //用例需求总数
	/**
	 * caseRate and requirementRate are written only by their setters; getCaseRate and
	 * getRequirementRate compute from the Double rates and never read these fields.
	 */
	private String caseRate;
	private String requirementRate;
	private List<ChartReportForm> comList;
	private List<ChartReportForm> caseList;
	private List<ChartReportForm> reqList;//需求列表
	/**
	 * The field name starts with a capital letter, which is why setProjectName assigns to it
	 * without this.
	 */
	private String ProjectName;
	/**
	 * reportstartTime and the report end-time fields are kept as preformatted strings, unlike the
	 * Date startTime and endTime above.
	 */
	private String reportstartTime;
	private String reprotendTime;
	private String demCovRate;
	private String mubiaoFW;
	private String ceshiCL;
	private String ceshiHJ;
	private String ceshiMS;
	private String versionName;
	
	private List<Object> reqDetailList;
	private List<Object> caseDetailList;
	/**
	 * Separate from reprotendTime: setReportendTime and setReprotendTime each write only their own
	 * field, so setting one does not fill the other.
	 */
	private String reportendTime;
	
	public String getProjectName() {
		return ProjectName;
	}

	public void setProjectName(String projectName) {
		ProjectName = projectName;
	}

	public LogReportForm(){}

	public Integer getComSuccess() {
		return comSuccess;
	}

	public void setComSuccess(Integer comSuccess) {
		this.comSuccess = comSuccess;
	}

	public Integer getComFail() {
		return comFail;
	}

	public void setComFail(Integer comFail) {
		this.comFail = comFail;
	}

	public Integer getCaseSuccess() {
		return caseSuccess;
	}

	public void setCaseSuccess(Integer caseSuccess) {
		this.caseSuccess = caseSuccess;
	}

	public Integer getCaseFail() {
		return caseFail;
	}

	public void setCaseFail(Integer caseFail) {
		this.caseFail = caseFail;
	}

	public Integer getDemSuccess() {
		return demSuccess;
	}

	public void setDemSuccess(Integer demSuccess) {
		this.demSuccess = demSuccess;
	}

	public Integer getDemFail() {
		return demFail;
	}

	public void setDemFail(Integer demFail) {
		this.demFail = demFail;
	}

	public String getRunUserName() {
		return runUserName;
	}

	public void setRunUserName(String runUserName) {
		this.runUserName = runUserName;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public Integer getComCheckFail() {
		return comCheckFail;
	}

	public void setComCheckFail(Integer comCheckFail) {
		this.comCheckFail = comCheckFail;
	}

	public Integer getComRead() {
		return comRead;
	}

	public void setComRead(Integer comRead) {
		this.comRead = comRead;
	}

	public Integer getCaseCheckFail() {
		return caseCheckFail;
	}

	public void setCaseCheckFail(Integer caseCheckFail) {
		this.caseCheckFail = caseCheckFail;
	}

	public Integer getCaseRead() {
		return caseRead;
	}

	public void setCaseRead(Integer caseRead) {
		this.caseRead = caseRead;
	}

	public Integer getDemCheckFail() {
		return demCheckFail;
	}

	public void setDemCheckFail(Integer demCheckFail) {
		this.demCheckFail = demCheckFail;
	}

	public Integer getDemRead() {
		return demRead;
	}

	public void setDemRead(Integer demRead) {
		this.demRead = demRead;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Double getComSuccessRate() {
		return comSuccessRate;
	}

	public void setComSuccessRate(Double comSuccessRate) {
		this.comSuccessRate = comSuccessRate;
	}

	public Double getCaseSuccessRate() {
		return caseSuccessRate;
	}

	public void setCaseSuccessRate(Double caseSuccessRate) {
		this.caseSuccessRate = caseSuccessRate;
	}

	public Double getDemSuccessRate() {
		return demSuccessRate;
	}

	public void setDemSuccessRate(Double demSuccessRate) {
		this.demSuccessRate = demSuccessRate;
	}

	public Double getDemfugaiRate() {
		return demfugaiRate;
	}

	public void setDemfugaiRate(Double demfugaiRate) {
		this.demfugaiRate = demfugaiRate;
		// Also derives demCovRate. For 85.67, toString gives "85.67", indexOf(".") is 2 and
		// substring(0, 4) is "85.6", so demCovRate becomes "85.6%". A null argument throws
		// NullPointerException after the field has already been set. A later setDemCovRate call
		// replaces the derived text.
		this.demCovRate = demfugaiRate.toString().substring(0,demfugaiRate.toString().indexOf(".")+2)+"%";
	}

	public Integer getDembyProjecttotal() {
		return dembyProjecttotal;
	}

	public void setDembyProjecttotal(Integer dembyProjecttotal) {
		this.dembyProjecttotal = dembyProjecttotal;
	}

	public Integer getDembyRuntotal() {
		return dembyRuntotal;
	}

	public void setDembyRuntotal(Integer dembyRuntotal) {
		this.dembyRuntotal = dembyRuntotal;
	}

	public Integer getDembycomtotal() {
		return dembycomtotal;
	}

	public void setDembycomtotal(Integer dembycomtotal) {
		this.dembycomtotal = dembycomtotal;
	}

	public Integer getDembycasetotal() {
		return dembycasetotal;
	}

	public void setDembycasetotal(Integer dembycasetotal) {
		this.dembycasetotal = dembycasetotal;
	}

	public String getComRate() {
        // Formats comSuccessRate the same way and has no matching field or setter; 100.0 gives
        // "100.0%" and 12.345 gives "12.3%". Throws NullPointerException while comSuccessRate is
        // null.
        return getComSuccessRate().toString().substring(0,getComSuccessRate().toString().indexOf(".")+2)+"%";
	}

	/**
	 * Computed from caseSuccessRate on every call, so a value passed to setCaseRate is not what
	 * this returns.
	 */
	public String getCaseRate() {
        return getCaseSuccessRate().toString().substring(0,getCaseSuccessRate().toString().indexOf(".")+2)+"%";
	}

	public void setCaseRate(String caseRate) {
		this.caseRate = caseRate;
	}

	public String getRequirementRate() {
		// Applies the same truncating format to demSuccessRate, which must be non-null.
		return getDemSuccessRate().toString().substring(0,getDemSuccessRate().toString().indexOf(".")+2)+"%";
	}

	public void setRequirementRate(String requirementRate) {
		this.requirementRate = requirementRate;
	}
	
    public String getRequirementCoverageRate() {
        // Formats demfugaiRate again on each call. The result matches what setDemfugaiRate put
        // into demCovRate unless setDemCovRate has overwritten it since.
        return getDemfugaiRate().toString().substring(0,getDemfugaiRate().toString().indexOf(".")+2)+"%";
    }
    
	/**
	 * Returns the stored reference, so changes the caller makes to the list show up in this form.
	 */
	public List<ChartReportForm> getComList() {
		return comList;
	}

	public void setComList(List<ChartReportForm> comList) {
		this.comList = comList;
	}

	public List<ChartReportForm> getCaseList() {
		return caseList;
	}

	public void setCaseList(List<ChartReportForm> caseList) {
		this.caseList = caseList;
	}

	public List<ChartReportForm> getReqList() {
		return reqList;
	}

	public void setReqList(List<ChartReportForm> reqList) {
		this.reqList = reqList;
	}

	public String getReportstartTime() {
		return reportstartTime;
	}

	public void setReportstartTime(String reportstartTime) {
		this.reportstartTime = reportstartTime;
	}

	public String getReprotendTime() {
		return reprotendTime;
	}

	/**
	 * The parameter is named reportendTime, but this writes reprotendTime, not the reportendTime
	 * field.
	 */
	public void setReprotendTime(String reportendTime) {
		this.reprotendTime = reportendTime;
	}

	public String getDemCovRate() {
		return demCovRate;
	}

	/**
	 * Overwrites the text that setDemfugaiRate derived; the Double demfugaiRate is left unchanged.
	 */
	public void setDemCovRate(String demCovRate) {
		this.demCovRate = demCovRate;
	}

	/**
	 * Detail lists are typed List<Object>, so readers must cast each element.
	 */
	public List<Object> getReqDetailList() {
		return reqDetailList;
	}

	public void setReqDetailList(List<Object> reqDetailList) {
		this.reqDetailList = reqDetailList;
	}

	public List<Object> getCaseDetailList() {
		return caseDetailList;
	}

	public void setCaseDetailList(List<Object> caseDetailList) {
		this.caseDetailList = caseDetailList;
	}

	public String getMubiaoFW() {
		return mubiaoFW;
	}

	public void setMubiaoFW(String mubiaoFW) {
		this.mubiaoFW = mubiaoFW;
	}

	public String getCeshiCL() {
		return ceshiCL;
	}

	public void setCeshiCL(String ceshiCL) {
		this.ceshiCL = ceshiCL;
	}

	public String getCeshiHJ() {
		return ceshiHJ;
	}

	public void setCeshiHJ(String ceshiHJ) {
		this.ceshiHJ = ceshiHJ;
	}

	public String getCeshiMS() {
		return ceshiMS;
	}

	public void setCeshiMS(String ceshiMS) {
		this.ceshiMS = ceshiMS;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public Integer getDemTotal() {
		return demTotal;
	}

	public void setDemTotal(Integer demTotal) {
		this.demTotal = demTotal;
	}

	public String getReportendTime() {
		return reportendTime;
	}

	public void setReportendTime(String reportendTime) {
		this.reportendTime = reportendTime;
	}

}

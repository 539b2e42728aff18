/*
 * Holds one employee's test-work indicators as a plain mutable bean. It covers six activities:
 * script writing, automated cases, manual cases, requirement analysis, automated runs and manual
 * runs. Each activity has a status, a trend average, a percentage, an Act value and an hour count,
 * and the bean also keeps total hours worked and an employment flag. Every field is private and
 * reached only through a getter and setter pair that stores or returns the value unchanged, with
 * no checks, so callers may fill it in any order. Numeric fields read 0 and the two String fields
 * read null until set.
 */
package com.lormeria.cbod.bean;

/**
 * @Description TPI指标汇总情况dto
 */
public class TpiTotalDto {
	private String userName;// 员工姓名
	/**
	 * Being an int, an id that was never set reads 0, so 0 cannot be told apart from a missing id.
	 */
	private int userId;// 员工ID
	//胜任状态
	private int scriptProSta;// 脚本编写
	/**
	 * This and the other five status fields are plain ints, and the bean enforces no range or code
	 * set on them, so their meaning lies wholly with the code that sets them.
	 */
	private int caseAutoProSta;// 自动用例
	private int caseOperProSta;// 手工用例
	private int analysisReqProSta;// 需求分析
	private int caseAutoRunProSta;// 自动执行
	private int caseOperRunProSta;// 手工执行
	
	//工作用时
	private float expendHours;
	
	
	//百分比趋势平均值
	private int scriptProAve;// 脚本编写
	/**
	 * All six trend averages are ints, so a fractional average must already be rounded or cut
	 * before it can be stored.
	 */
	private int caseAutoProAve;// 自动用例
	private int caseOperProAve;// 手工用例
	private int caseAutoRunProAve;// 自动执行
	private int caseOperRunProAve;// 手工执行
	private int analysisReqProAve;// 需求分析
	
	//百分比
	private int scriptPro;// 脚本编写
	/**
	 * Percentage types are mixed. Script, automated-case and automated-run values are int, while
	 * manual-case, manual-run and requirement-analysis values are double and keep fractions. For
	 * example, 87.5 stays 87.5 in a double field, but an int field can only hold 87 or 88.
	 */
	private int caseAutoPro;// 自动用例
	private double caseOperPro;// 手工用例
	private int caseAutoRunPro;// 自动执行
	private double caseOperRunPro;// 手工执行
	private double analysisReqPro;// 需求分析
	//是否入职
	private String employFlag;
	
	/**
	 * Act values pair one to one with the six percentages and repeat the same int/double split. No
	 * method here derives them from the percentages or the hours, so each one must be set on its
	 * own.
	 */
	private int scriptProAct;// 脚本编写
	private int caseAutoProAct;// 自动用例
	private double caseOperProAct;// 手工用例
	private int caseAutoRunProAct;// 自动执行
	private double caseOperRunProAct;// 手工执行
	private double analysisReqProAct;// 需求分析
	
	/**
	 * Per-activity hours are whole ints while the total in expendHours is a float, and nothing
	 * here keeps their sum equal to that total.
	 */
	private int scrptiProHours;// 脚本编写
	private int caseAutoHours;// 自动用例
	private int caseOperHours;// 手工用例
	private int caseAutoRunHours;// 自动执行
	private int caseOperRunHours;// 手工执行
	private int analysisReqHours;// 需求分析
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getScriptProSta() {
		return scriptProSta;
	}
	public void setScriptProSta(int scriptProSta) {
		this.scriptProSta = scriptProSta;
	}
	public int getCaseAutoProSta() {
		return caseAutoProSta;
	}
	public void setCaseAutoProSta(int caseAutoProSta) {
		this.caseAutoProSta = caseAutoProSta;
	}
	public int getCaseOperProSta() {
		return caseOperProSta;
	}
	public void setCaseOperProSta(int caseOperProSta) {
		this.caseOperProSta = caseOperProSta;
	}
	public int getCaseAutoRunProSta() {
		return caseAutoRunProSta;
	}
	public void setCaseAutoRunProSta(int caseAutoRunProSta) {
		this.caseAutoRunProSta = caseAutoRunProSta;
	}
	public int getCaseOperRunProSta() {
		return caseOperRunProSta;
	}
	public void setCaseOperRunProSta(int caseOperRunProSta) {
		this.caseOperRunProSta = caseOperRunProSta;
	}
	public int getAnalysisReqProSta() {
		return analysisReqProSta;
	}
	public void setAnalysisReqProSta(int analysisReqProSta) {
		this.analysisReqProSta = analysisReqProSta;
	}
	public int getScriptProAve() {
		return scriptProAve;
	}
	public void setScriptProAve(int scriptProAve) {
		this.scriptProAve = scriptProAve;
	}
	/**
	 * Float precision means a total such as 7.1 is held only approximately, so comparisons need a
	 * tolerance rather than ==.
	 */
	public float getExpendHours() {
		return expendHours;
	}
	public void setExpendHours(float expendHours) {
		this.expendHours = expendHours;
	}
	public int getCaseAutoProAve() {
		return caseAutoProAve;
	}
	public void setCaseAutoProAve(int caseAutoProAve) {
		this.caseAutoProAve = caseAutoProAve;
	}
	public int getCaseOperProAve() {
		return caseOperProAve;
	}
	public void setCaseOperProAve(int caseOperProAve) {
		this.caseOperProAve = caseOperProAve;
	}
	public int getCaseAutoRunProAve() {
		return caseAutoRunProAve;
	}
	public void setCaseAutoRunProAve(int caseAutoRunProAve) {
		this.caseAutoRunProAve = caseAutoRunProAve;
	}
	public int getCaseOperRunProAve() {
		return caseOperRunProAve;
	}
	public void setCaseOperRunProAve(int caseOperRunProAve) {
		this.caseOperRunProAve = caseOperRunProAve;
	}
	public int getAnalysisReqProAve() {
		return analysisReqProAve;
	}
	public void setAnalysisReqProAve(int analysisReqProAve) {
		this.analysisReqProAve = analysisReqProAve;
	}
	public int getScriptPro() {
		return scriptPro;
	}
	public void setScriptPro(int scriptPro) {
		this.scriptPro = scriptPro;
	}
	public int getCaseAutoPro() {
		return caseAutoPro;
	}
	public void setCaseAutoPro(int caseAutoPro) {
		this.caseAutoPro = caseAutoPro;
	}
	/**
	 * Returns double where the script and automated-case percentage getters return int, so code
	 * formatting percentages must handle both types.
	 */
	public double getCaseOperPro() {
		return caseOperPro;
	}
	public void setCaseOperPro(double caseOperPro) {
		this.caseOperPro = caseOperPro;
	}
	public int getCaseAutoRunPro() {
		return caseAutoRunPro;
	}
	public void setCaseAutoRunPro(int caseAutoRunPro) {
		this.caseAutoRunPro = caseAutoRunPro;
	}
	public double getCaseOperRunPro() {
		return caseOperRunPro;
	}
	public void setCaseOperRunPro(double caseOperRunPro) {
		this.caseOperRunPro = caseOperRunPro;
	}
	public double getAnalysisReqPro() {
		return analysisReqPro;
	}
	public void setAnalysisReqPro(double analysisReqPro) {
		this.analysisReqPro = analysisReqPro;
	}
	/**
	 * The employment flag is free text that is never checked or normalised, and it is null until
	 * set.
	 */
	public String getEmployFlag() {
		return employFlag;
	}
	public void setEmployFlag(String employFlag) {
		this.employFlag = employFlag;
	}
	public int getScriptProAct() {
		return scriptProAct;
	}
	public void setScriptProAct(int scriptProAct) {
		this.scriptProAct = scriptProAct;
	}
	public int getCaseAutoProAct() {
		return caseAutoProAct;
	}
	public void setCaseAutoProAct(int caseAutoProAct) {
		this.caseAutoProAct = caseAutoProAct;
	}
	public double getCaseOperProAct() {
		return caseOperProAct;
	}
	public void setCaseOperProAct(double caseOperProAct) {
		this.caseOperProAct = caseOperProAct;
	}
	public int getCaseAutoRunProAct() {
		return caseAutoRunProAct;
	}
	public void setCaseAutoRunProAct(int caseAutoRunProAct) {
		this.caseAutoRunProAct = caseAutoRunProAct;
	}
	public double getCaseOperRunProAct() {
		return caseOperRunProAct;
	}
	public void setCaseOperRunProAct(double caseOperRunProAct) {
		this.caseOperRunProAct = caseOperRunProAct;
	}
	public double getAnalysisReqProAct() {
		return analysisReqProAct;
	}
	public void setAnalysisReqProAct(double analysisReqProAct) {
		this.analysisReqProAct = analysisReqProAct;
	}
	/**
	 * Getter and setter names copy the field spelling exactly, so JavaBeans introspection exposes
	 * this property under that same spelling.
	 */
	public int getScrptiProHours() {
		return scrptiProHours;
	}
	public void setScrptiProHours(int scrptiProHours) {
		this.scrptiProHours = scrptiProHours;
	}
	public int getCaseAutoHours() {
		return caseAutoHours;
	}
	public void setCaseAutoHours(int caseAutoHours) {
		this.caseAutoHours = caseAutoHours;
	}
	public int getCaseOperHours() {
		return caseOperHours;
	}
	public void setCaseOperHours(int caseOperHours) {
		this.caseOperHours = caseOperHours;
	}
	public int getCaseAutoRunHours() {
		return caseAutoRunHours;
	}
	public void setCaseAutoRunHours(int caseAutoRunHours) {
		this.caseAutoRunHours = caseAutoRunHours;
	}
	public int getCaseOperRunHours() {
		return caseOperRunHours;
	}
	public void setCaseOperRunHours(int caseOperRunHours) {
		this.caseOperRunHours = caseOperRunHours;
	}
	public int getAnalysisReqHours() {
		return analysisReqHours;
	}
	public void setAnalysisReqHours(int analysisReqHours) {
		this.analysisReqHours = analysisReqHours;
	}

}

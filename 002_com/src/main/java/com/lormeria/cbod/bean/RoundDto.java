/*
 * Tallies test cases for one requirement: a total count, the counts passed, failed and not run,
 * and a pass-ratio string. The constructor sets the name to an empty string and each counter to
 * zero, so these read safely before any setter runs. excuteThroughPro gets no initial value and
 * stays null until set.
 */
package com.lormeria.cbod.bean;

public class RoundDto {
	
	
	public RoundDto(){
		this.reqName ="";
		this.caseCount =0;
	    this.excuteThroughCount=0;
	    this.excuteNoThroughCount=0;
	    this.noExcuteCount =0;
	}
	
	
	
	//需求名称
	private String reqName;
	/**
	 * The pass ratio is kept as preformatted text and nothing here computes it from the counters,
	 * so it can disagree with them unless the caller updates both.
	 */
	private String  excuteThroughPro ;
	
	
	
	public String getExcuteThroughPro() {
		return excuteThroughPro;
	}

	public void setExcuteThroughPro(String excuteThroughPro) {
		this.excuteThroughPro = excuteThroughPro;
	}

	public String getReqName() {
		return reqName;
	}

	public void setReqName(String reqName) {
		this.reqName = reqName;
	}

	//用例条数
    private int caseCount;
    //执行通过条数
    private int excuteThroughCount;
    //执行未通过条数；
    private int excuteNoThroughCount;
    //未执行条数
    private int noExcuteCount;
	
    /**
     * No setter checks that the passed, failed and not-run counts add up to caseCount, or that any
     * count is non-negative; callers must keep that relation themselves.
     */
    public int getCaseCount() {
		return caseCount;
	}

	public void setCaseCount(int caseCount) {
		this.caseCount = caseCount;
	}

	public int getExcuteThroughCount() {
		return excuteThroughCount;
	}

	public void setExcuteThroughCount(int excuteThroughCount) {
		this.excuteThroughCount = excuteThroughCount;
	}

	public int getExcuteNoThroughCount() {
		return excuteNoThroughCount;
	}

	public void setExcuteNoThroughCount(int excuteNoThroughCount) {
		this.excuteNoThroughCount = excuteNoThroughCount;
	}

	public int getNoExcuteCount() {
		return noExcuteCount;
	}

	public void setNoExcuteCount(int noExcuteCount) {
		this.noExcuteCount = noExcuteCount;
	}

}

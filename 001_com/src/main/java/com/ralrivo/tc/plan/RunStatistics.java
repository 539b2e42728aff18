/*
 * Holds the counters for one run, grouped into cases, checks, components, users and sets, together
 * with the run environment info fixed when the object is built. Every counter is a plain int that
 * starts at zero and changes only through its setter, so callers work out the values and write
 * them in. Nothing here keeps success plus failed equal to total, and nothing is synchronized, so
 * any cross-counter consistency is up to the code that fills it in.
 */
package com.ralrivo.tc.plan;

import com.ralrivo.tc.tester.RunEnvInfo;

/**
 * 运行统计参数
 *
 */
public class RunStatistics {
    //运行环境信息
    private RunEnvInfo rei;
    
    /**
     * Case counters; caseReady, caseSuccess, caseFailed and caseCheckFailed are independent, and
     * caseTotal is not computed from them.
     */
    private int caseTotal;
    private int caseSuccess;
    private int caseReady;
    private int caseFailed;
    /**
     * Kept apart from caseFailed; no method here adds one into the other.
     */
    private int caseCheckFailed;
    
    /**
     * Check counters, set directly and never derived from one another.
     */
    private int checkTotal;
    private int checkFailed;
    private int checkSuccess;
    
    /**
     * Component counters; like the case group, this group has a ready count next to success and
     * failed.
     */
    private int comTotal;
    private int comReady;
    private int comSuccess;
    private int comFailed;
    
    /**
     * User counters, with no ready count.
     */
    private int usersTotal;
    private int usersFailed;
    private int usersSuccess;
    
    /**
     * Set counters, with the same three-part shape as the user group.
     */
    private int setTotal;
    private int setSuccess;
    private int setFailed;
    
    /**
     * The environment info can only be given here, because its setter is private; a null argument
     * is stored as is.
     */
    public RunStatistics(RunEnvInfo rei){
        this.setRunEnvInfo(rei);
    }

    public int getCaseCheckFailed() {
        return caseCheckFailed;
    }

    public void setCaseCheckFailed(int caseCheckFailed) {
        this.caseCheckFailed = caseCheckFailed;
    }

    public int getCaseFailed() {
        return caseFailed;
    }

    public void setCaseFailed(int caseFailed) {
        this.caseFailed = caseFailed;
    }

    public int getCaseReady() {
        return caseReady;
    }

    public void setCaseReady(int caseReady) {
        this.caseReady = caseReady;
    }

    public int getCaseSuccess() {
        return caseSuccess;
    }

    public void setCaseSuccess(int caseSuccess) {
        this.caseSuccess = caseSuccess;
    }

    public int getCaseTotal() {
        return caseTotal;
    }

    public void setCaseTotal(int caseTotal) {
        this.caseTotal = caseTotal;
    }

    public int getCheckFailed() {
        return checkFailed;
    }

    public void setCheckFailed(int checkFailed) {
        this.checkFailed = checkFailed;
    }

    public int getCheckSuccess() {
        return checkSuccess;
    }

    public void setCheckSuccess(int checkSuccess) {
        this.checkSuccess = checkSuccess;
    }

    public int getCheckTotal() {
        return checkTotal;
    }

    public void setCheckTotal(int checkTotal) {
        this.checkTotal = checkTotal;
    }

    public int getComFailed() {
        return comFailed;
    }

    public void setComFailed(int comFailed) {
        this.comFailed = comFailed;
    }

    public int getComSuccess() {
        return comSuccess;
    }

    public void setComSuccess(int comSuccess) {
        this.comSuccess = comSuccess;
    }

    public int getComTotal() {
        return comTotal;
    }

    public void setComTotal(int comTotal) {
        this.comTotal = comTotal;
    }

    public int getSetFailed() {
        return setFailed;
    }

    public void setSetFailed(int setFailed) {
        this.setFailed = setFailed;
    }

    public int getSetSuccess() {
        return setSuccess;
    }

    public void setSetSuccess(int setSuccess) {
        this.setSuccess = setSuccess;
    }

    public int getSetTotal() {
        return setTotal;
    }

    public void setSetTotal(int setTotal) {
        this.setTotal = setTotal;
    }

    public int getUsersFailed() {
        return usersFailed;
    }

    public void setUsersFailed(int usersFailed) {
        this.usersFailed = usersFailed;
    }

    public int getUsersSuccess() {
        return usersSuccess;
    }

    public void setUsersSuccess(int usersSuccess) {
        this.usersSuccess = usersSuccess;
    }

    public int getUsersTotal() {
        return usersTotal;
    }

    public void setUsersTotal(int usersTotal) {
        this.usersTotal = usersTotal;
    }

    public RunEnvInfo getRunEnvInfo() {
        return rei;
    }

    /**
     * Private, so the environment stays the one passed to the constructor.
     */
    private void setRunEnvInfo(RunEnvInfo rei) {
        this.rei = rei;
    }

    public int getComReady() {
        return comReady;
    }

    public void setComReady(int comReady) {
        this.comReady = comReady;
    }
}

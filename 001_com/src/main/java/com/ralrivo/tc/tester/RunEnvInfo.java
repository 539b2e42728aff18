/*
 * Holds the settings and status for one run of a test set: databases, runner, run label, set title
 * and version, times, state, highest required level, table name and the TestSet itself. It is a
 * plain bean with no checks, and toString gives the run name.
 */
package com.ralrivo.tc.tester;

import com.ralrivo.tc.testcase.TestSet;

import java.util.Date;

public class RunEnvInfo {

	private String sourceDB;//源数据库
	private String runtimeDB;//运行时数据库
	private String runner;//运行人员
	private String runName;//运行时标识
	private String setName;//测试用例集标题
	private String setVersion;//测试用例集版本
	private String description;//描述
	/**
	 * Both dates are stored and returned by reference, so callers share the same mutable Date
	 * objects.
	 */
	private Date start;//开始时间
	private Date finish;//结束时间
	/**
	 * Any int is accepted; setState does no range check.
	 */
	private int state;//状态
	/**
	 * Defaults to 0 when never set.
	 */
	private int maxReqLevel;//要求的最高的req等级
	private String setTable;//当前使用的table表
	/**
	 * Set only through setTestSet, and null by default.
	 */
	private TestSet testSet;
	
	public String getSetTable() {
		return setTable;
	}

	public void setSetTable(String setTable) {
		this.setTable = setTable;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getFinish() {
		return finish;
	}

	public void setFinish(Date finish) {
		this.finish = finish;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getRunner() {
		return runner;
	}

	public void setRunner(String runner) {
		this.runner = runner;
	}

	public String getRuntimeDB() {
		return runtimeDB;
	}

	public void setRuntimeDB(String runtimeDB) {
		this.runtimeDB = runtimeDB;
	}
	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getSetVersion() {
		return setVersion;
	}

	public void setSetVersion(String setVersion) {
		this.setVersion = setVersion;
	}

	public String getSourceDB() {
		return sourceDB;
	}

	public void setSourceDB(String sourceDB) {
		this.sourceDB = sourceDB;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns runName, so the result is null until setRunName is called.
	 */
	public String toString(){
		return this.runName;
	}

	public int getMaxReqLevel() {
		return maxReqLevel;
	}

	public void setMaxReqLevel(int maxReqLevel) {
		this.maxReqLevel = maxReqLevel;
	}

	public TestSet getTestSet() {
		return testSet;
	}

	public void setTestSet(TestSet testSet) {
		this.testSet = testSet;
	}


}

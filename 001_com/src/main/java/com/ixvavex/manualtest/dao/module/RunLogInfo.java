/*
 * Holds one entry of a run log, with project, set, run, case and check names and an expression
 * with its value and result. It can nest further entries of the same type in three child lists.
 * The child lists are filled only through set-named methods that each append a single element, so
 * a tree of entries is built by repeated calls.
 */
package com.ixvavex.manualtest.dao.module;

import java.util.ArrayList;
import java.util.List;

public class RunLogInfo {
	
	private Integer projectId;
	private String setName;
	private String runName;
	private String name;
	private String  case_clazz;
	private String comName;
	private String checkName;
	private String express;

	private String value;
	private String expressResult;
	
	/**
	 * Each child list stays null until its first append, so callers of the getters must handle
	 * null for an entry that has no children.
	 */
	private List<RunLogInfo> imageInfos;
	private List<RunLogInfo> expressInfos;
	private List<RunLogInfo> outParams;
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public Integer getProjectId() {
		return projectId;
	}
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
	public String getSetName() {
		return setName;
	}
	public void setSetName(String setName) {
		this.setName = setName;
	}
	public String getRunName() {
		return runName;
	}
	public void setRunName(String runName) {
		this.runName = runName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCase_clazz() {
		return case_clazz;
	}
	public void setCase_clazz(String case_clazz) {
		this.case_clazz = case_clazz;
	}
	public String getComName() {
		return comName;
	}
	public void setComName(String comName) {
		this.comName = comName;
	}
	public String getCheckName() {
		return checkName;
	}
	public void setCheckName(String checkName) {
		this.checkName = checkName;
	}
	public String getExpress() {
		return express;
	}
	public void setExpress(String express) {
		this.express = express;
	}
	public String getExpressResult() {
		return expressResult;
	}
	public void setExpressResult(String expressResult) {
		this.expressResult = expressResult;
	}
	public List<RunLogInfo> getImageInfos() {
		return imageInfos;
	}
	/**
	 * Appends rather than replaces: the first call creates the list and later calls add to it.
	 * Calling it twice with the same entry therefore stores that entry twice.
	 */
	public void setImageInfos(RunLogInfo imageInfo) {
		if(imageInfos == null){
			imageInfos = new ArrayList<RunLogInfo>();
		}
		imageInfos.add(imageInfo);
	}
	public List<RunLogInfo> getExpressInfos() {
		return expressInfos;
	}
	public void setExpressInfos(RunLogInfo expressInfo) {
		if(expressInfos == null){
			expressInfos =  new ArrayList<RunLogInfo>();
		}
		this.expressInfos.add(expressInfo);
	}
	public List<RunLogInfo> getOutParams() {
		return outParams;
	}
	/**
	 * Appends the given entry to outParams, creating the list on first use.
	 */
	public void setOutParams(RunLogInfo expressInfo) {
		if(outParams == null){
			outParams = new ArrayList<RunLogInfo>();
		}
		this.outParams.add(expressInfo);
	}
}

/*
 * Holds the fields of one execution run: project, run and set names, set version, runner, start
 * and finish times, state and execution type. Every field is a Serializable reference type, so the
 * whole bean can be serialized as it stands.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;

public class Allrun implements Serializable{

	/**
	 * projectId is a String here, while Allcase and TaskManageBean carry project ids as Integer or
	 * int, so values must be converted when moving between them.
	 */
	private String projectId;
	private String runname;
	private String sourcedb;
	private String runtimetable;
	private String runner;
	private String setname;
	private String setversion;
	private String description;
	/**
	 * Boxed, so an unset level is null rather than 0; callers comparing it numerically must handle
	 * null first.
	 */
	private Integer maxreqlevel;
	/**
	 * start and finish are java.util.Date, unlike the java.sql.Date in Allcase.
	 */
	private Date start;
	private Date finish;
	private Integer state;
	private String versionName;
	
	/**
	 * exectype is boxed like state, so both read as null until set.
	 */
	private Integer exectype;
	private String newsqlIn;
    
	public Integer getExectype() {
		return exectype;
	}

	public String getNewsqlIn() {
		return newsqlIn;
	}

	public void setNewsqlIn(String newsqlIn) {
		this.newsqlIn = newsqlIn;
	}

	public void setExectype(Integer exectype) {
		this.exectype = exectype;
	}

	public String getSourcedb() {
		return sourcedb;
	}

	public void setSourcedb(String sourcedb) {
		this.sourcedb = sourcedb;
	}

	public String getRuntimetable() {
		return runtimetable;
	}

	public void setRuntimetable(String runtimetable) {
		this.runtimetable = runtimetable;
	}

	public String getRunner() {
		return runner;
	}

	public void setRunner(String runner) {
		this.runner = runner;
	}

	public String getSetname() {
		return setname;
	}

	public void setSetname(String setname) {
		this.setname = setname;
	}

	public String getSetversion() {
		return setversion;
	}

	public void setSetversion(String setversion) {
		this.setversion = setversion;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getMaxreqlevel() {
		return maxreqlevel;
	}

	public void setMaxreqlevel(Integer maxreqlevel) {
		this.maxreqlevel = maxreqlevel;
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getFinish() {
		return finish;
	}

	public void setFinish(Date finish) {
		this.finish = finish;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getRunname() {
		return runname;
	}

	public void setRunname(String runname) {
		this.runname = runname;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}

/*
 * Mutable holder of parse progress: the total and current table-of-contents paragraph counts that
 * getParagraph updates, a task name, and a parse length.
 */
package com.lormeria.cbod.flex.service.word.bean;

/**
 * 用于监视进度
 */
public class ProgressBean {
	//段落总数
	private Integer totalReq;
	//当前段落数
	private Integer currentReqIndex;
	//任务名
	private String taskName;
	/**
	 * Starts at 0, while the other fields start as null.
	 */
	private Integer parseLen = 0;

	

	public Integer getParseLen() {
		return parseLen;
	}

	public void setParseLen(Integer parseLen) {
		this.parseLen = parseLen;
	}

	public Integer getTotalReq() {
		return totalReq;
	}

	public void setTotalReq(Integer totalReq) {
		this.totalReq = totalReq;
	}

	public Integer getCurrentReqIndex() {
		return currentReqIndex;
	}

	public void setCurrentReqIndex(Integer currentReqIndex) {
		this.currentReqIndex = currentReqIndex;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	
	public String toString(){
		// Fields that were never set print as "null".
		return new StringBuilder("进度： name :").append(taskName).append(" ").append( currentReqIndex ).append(" ").append( totalReq ).toString(); 
	}
}

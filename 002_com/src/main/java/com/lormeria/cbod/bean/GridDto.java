/*
 * Carries a summary report for one document: names, a date range as plain strings, per-key lists
 * of RoundDto results, several counts, a list of HangUpDto entries and free text. It has no logic;
 * each getter returns the field as stored and each setter replaces it. The map and list getters
 * hand back the live collections, so callers that add to them change this object directly.
 */
package com.lormeria.cbod.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridDto {
	/**
	 * The four string fields here start as empty strings, so their getters return "" rather than
	 * null until set; repairPro and objection start as null.
	 */
	private String docName = "";
	
	private String pmName = "";
	
	private String startDate = "";
	
	private String endDate = "";
	
	//执行情况汇总
	private Map<String,List<RoundDto>> excuteStatusList = new HashMap<String,List<RoundDto>>();
	
	//BUG
	private int bugCount;
	
	private int repairCount;
	
	private String repairPro;
	
	/**
	 * Nothing ties this count to hangUpList, so the two can disagree unless the caller keeps them
	 * in step.
	 */
	private int hangUpCount;
	
	//搁置设备情况
	private List<HangUpDto> hangUpList = new ArrayList<HangUpDto>();
	
	//甲方的异议
	private String objection;

	public String getRepairPro() {
		return repairPro;
	}

	public void setRepairPro(String repairPro) {
		this.repairPro = repairPro;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getPmName() {
		return pmName;
	}

	public void setPmName(String pmName) {
		this.pmName = pmName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public Map<String, List<RoundDto>> getExcuteStatusList() {
		return excuteStatusList;
	}

	/**
	 * Replaces the whole map, null included, so later calls to getExcuteStatusList may return
	 * null.
	 */
	public void setExcuteStatusList(Map<String, List<RoundDto>> excuteStatusList) {
		this.excuteStatusList = excuteStatusList;
	}

	public int getBugCount() {
		return bugCount;
	}

	public void setBugCount(int bugCount) {
		this.bugCount = bugCount;
	}

	public int getRepairCount() {
		return repairCount;
	}

	public void setRepairCount(int repairCount) {
		this.repairCount = repairCount;
	}

	public int getHangUpCount() {
		return hangUpCount;
	}

	public void setHangUpCount(int hangUpCount) {
		this.hangUpCount = hangUpCount;
	}

	public List<HangUpDto> getHangUpList() {
		return hangUpList;
	}

	public void setHangUpList(List<HangUpDto> hangUpList) {
		this.hangUpList = hangUpList;
	}

	public String getObjection() {
		return objection;
	}

	public void setObjection(String objection) {
		this.objection = objection;
	}
	
}

/*
 * Bean describing a data port: its name, mark, id, a JSON result, a use type, and an ordered list
 * of column bindings. addColumn appends to whichever list the object currently holds, so after
 * setColumnList the later addColumn calls fill the list that was passed in, not the original one.
 */
package com.ralrivo.tc.model;

import java.util.ArrayList;
import java.util.List;
import net.sf.json.JSONObject;

public class DataPortModel {

	private String dpName;
	private String dpMark;
	private int dpId;
	private JSONObject result;
	private int useType;
	/**
	 * Starts as an empty list so addColumn works without a prior setColumnList; passing null to
	 * the setter would make the next addColumn throw.
	 */
	private List<DataPortBindingModel> columnList = new ArrayList<DataPortBindingModel>();

	public DataPortModel() {
	}

	public void addColumn(DataPortBindingModel column) {
		columnList.add(column);
	}

	public String getDpName() {
		return dpName;
	}

	public void setDpName(String dpName) {
		this.dpName = dpName;
	}

	public String getDpMark() {
		return dpMark;
	}

	public void setDpMark(String dpMark) {
		this.dpMark = dpMark;
	}

	public int getDpId() {
		return dpId;
	}

	public void setDpId(int dpId) {
		this.dpId = dpId;
	}

	public JSONObject getResult() {
		return result;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}

	public int getUseType() {
		return useType;
	}

	public void setUseType(int useType) {
		this.useType = useType;
	}

	public List<DataPortBindingModel> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<DataPortBindingModel> columnList) {
		this.columnList = columnList;
	}
}

/*
 * Describes one work code: a numeric id, a name, a unit, a standard work amount and a text flag
 * saying whether the code may be deleted. All are plain values set and read through accessors.
 */
package com.lormeria.cbod.bean;

public class TaskCode  {
       
	//主键 
	private int id; 
	//工作代码  
	private String codeName ; 
    //工作单位  
	private String codeUnit ; 
	/*标准工作量*/
	private int standerdCount;
	/*是否能删除*/
	private String canDelete;
	
	
	/**
	 * canDelete is a String rather than a boolean, so callers compare text values; it is null when
	 * never set.
	 */
	public String getCanDelete() {
		return canDelete;
	}
	public void setCanDelete(String canDelete) {
		this.canDelete = canDelete;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCodeName() {
		return codeName;
	}
	public void setCodeName(String _codeName) {
		this.codeName = _codeName;
	}
	public String getCodeUnit() {
		return codeUnit;
	}
	/**
	 * Stores its argument in codeUnit; although the parameter shares setCodeName's name, this
	 * setter leaves codeName untouched.
	 */
	public void setCodeUnit(String _codeName) {
		this.codeUnit = _codeName;
	}
	public int getStanderdCount() {
		return standerdCount;
	}
	public void setStanderdCount(int standerdCount) {
		this.standerdCount = standerdCount;
	}
	
}

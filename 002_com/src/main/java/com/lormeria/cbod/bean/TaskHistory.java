/*
 * Records one change to a task: the task id, a numeric change-type code, the values before and
 * after as strings, who made the change, when, and a remark. Values are kept as text whatever
 * their original type, so the meaning of the two value strings depends on the type code.
 */
package com.lormeria.cbod.bean;

import java.sql.Date;

public class TaskHistory {
     private Integer  id ;
     
     private Integer  tcTaskId;
     /**
      * 修改类型
      * 1,修改计划
      * 2,修改计划开始时间
      * 3,修改计划完成时间
      * 4,修改前置任务
      * 5,使用资源
      * 6,删除资源
      * 7,修改实际开始时间
      * 8,修改实际完成时间
      * 9,修改资源使用量
      * 10,修改建设工期
      * 11,修改人力投入
      * 12,修改进度完成百分比
      */
     private  Integer   tcHistoryType;
     /**
      * 类型对应级别的开始值
      */
     private String     tcInitValue ;
     /**
      * 类型对应级别的修改的值
      */
     private String     tcUpdateValue;
     /**
      * 修改人员
      */
     private String     tcUpdateUser; 
     /**
      * 修改时间
      */
     private java.sql.Date     tcUpdateDate;
     
     /**
      *    备注
      */
     private String     tcHistoryRemark ;

	/**
	 * id and tcTaskId are Integer objects, so an unsaved record reads null rather than 0.
	 */
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getTcTaskId() {
		return tcTaskId;
	}

	public void setTcTaskId(Integer tcTaskId) {
		this.tcTaskId = tcTaskId;
	}

	/**
	 * No check limits the type code to the listed values, and null is accepted.
	 */
	public Integer getTcHistoryType() {
		return tcHistoryType;
	}

	public void setTcHistoryType(Integer tcHistoryType) {
		this.tcHistoryType = tcHistoryType;
	}

	public String getTcInitValue() {
		return tcInitValue;
	}

	public void setTcInitValue(String tcInitValue) {
		this.tcInitValue = tcInitValue;
	}

	public String getTcUpdateValue() {
		return tcUpdateValue;
	}

	public void setTcUpdateValue(String tcUpdateValue) {
		this.tcUpdateValue = tcUpdateValue;
	}

	public String getTcUpdateUser() {
		return tcUpdateUser;
	}

	public void setTcUpdateUser(String tcUpdateUser) {
		this.tcUpdateUser = tcUpdateUser;
	}

	/**
	 * java.sql.Date is a mutable subclass of java.util.Date used for SQL DATE values; the
	 * reference is stored and returned without copying, so changing the returned object changes
	 * this record.
	 */
	public java.sql.Date getTcUpdateDate() {
		return tcUpdateDate;
	}

	public void setTcUpdateDate(java.sql.Date tcUpdateDate) {
		this.tcUpdateDate = tcUpdateDate;
	}

	public String getTcHistoryRemark() {
		return tcHistoryRemark;
	}

	public void setTcHistoryRemark(String tcHistoryRemark) {
		this.tcHistoryRemark = tcHistoryRemark;
	}
    
}

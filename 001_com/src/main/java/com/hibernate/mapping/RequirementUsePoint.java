/*
 * Serializable bean with a boxed Integer id, a name, a remark and rqId; rqId is a String while id
 * is numeric, so comparing it with numeric ids needs parsing, and every field is null until set.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class RequirementUsePoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String useName;
	private String useRemark;
	private String rqId;

	public RequirementUsePoint() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUseName() {
		return useName;
	}

	public void setUseName(String useName) {
		this.useName = useName;
	}

	public String getUseRemark() {
		return useRemark;
	}

	public void setUseRemark(String useRemark) {
		this.useRemark = useRemark;
	}

	public String getRqId() {
		return rqId;
	}

	public void setRqId(String rqId) {
		this.rqId = rqId;
	}
}

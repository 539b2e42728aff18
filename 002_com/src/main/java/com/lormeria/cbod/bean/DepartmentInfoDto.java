package com.lormeria.cbod.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class DepartmentInfoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private BigDecimal duration;

	public DepartmentInfoDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public BigDecimal getDuration() {
		return duration;
	}

	public void setDuration(BigDecimal duration) {
		this.duration = duration;
	}
}

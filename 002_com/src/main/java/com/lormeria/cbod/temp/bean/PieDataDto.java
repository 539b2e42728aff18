package com.lormeria.cbod.temp.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class PieDataDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private BigDecimal value;
	private String code;

	public PieDataDto() {
	}

	public BigDecimal getValue() {
		return value;
	}

	public void setValue(BigDecimal value) {
		this.value = value;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

/*
 * Pairs a BigDecimal value with a String code; both are null until set, so readers must handle a
 * missing value.
 */
package com.lormeria.cbod.temp.bean;

import java.math.BigDecimal;

public class PieDataDto {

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

/*
 * Pairs a code string with a total duration held as BigDecimal; both are null until set.
 */
package com.lormeria.cbod.temp.bean;

import java.math.BigDecimal;

public class TaskDurationByCodeDto {
	private BigDecimal allDura;
	private String code;
	public BigDecimal getAllDura() {
		return allDura;
	}
	public void setAllDura(BigDecimal allDura) {
		this.allDura = allDura;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	
}

package com.lormeria.cbod.bean;

import java.math.BigDecimal;

/**
 * Holds seven BigDecimal figures and the name of the project they belong to.
 */
public class EarnedValueDto {

	/**
	 * None of the figures has a default, so each stays null until set, and callers doing
	 * arithmetic must check for null.
	 */
	private BigDecimal acwp;
	private BigDecimal bcwp;
	private BigDecimal bcws;
	private BigDecimal cpi;
	private BigDecimal cv;
	private BigDecimal spi;
	private BigDecimal sv;
	/**
	 * The only non-numeric field; it names the project the figures refer to.
	 */
	private String projectName;

	public EarnedValueDto() {
	}

	public BigDecimal getAcwp() {
		return acwp;
	}

	public void setAcwp(BigDecimal acwp) {
		this.acwp = acwp;
	}

	public BigDecimal getBcwp() {
		return bcwp;
	}

	public void setBcwp(BigDecimal bcwp) {
		this.bcwp = bcwp;
	}

	public BigDecimal getBcws() {
		return bcws;
	}

	public void setBcws(BigDecimal bcws) {
		this.bcws = bcws;
	}

	public BigDecimal getCpi() {
		return cpi;
	}

	public void setCpi(BigDecimal cpi) {
		this.cpi = cpi;
	}

	public BigDecimal getCv() {
		return cv;
	}

	public void setCv(BigDecimal cv) {
		this.cv = cv;
	}

	public BigDecimal getSpi() {
		return spi;
	}

	public void setSpi(BigDecimal spi) {
		this.spi = spi;
	}

	public BigDecimal getSv() {
		return sv;
	}

	public void setSv(BigDecimal sv) {
		this.sv = sv;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
}

/*
 * Holds a start date, a finistDate and a BigDecimal duration; nothing here derives the duration
 * from the dates or checks that the start comes before the finish.
 */
package com.lormeria.cbod.bean;

import java.math.BigDecimal;
import java.util.Date;

public class DurationDto {

	private Date  startDate;
	private Date finistDate;
	private BigDecimal duration;
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getFinistDate() {
		return finistDate;
	}
	public void setFinistDate(Date finistDate) {
		this.finistDate = finistDate;
	}
	public BigDecimal getDuration() {
		return duration;
	}
	public void setDuration(BigDecimal duration) {
		this.duration = duration;
	}

	
}

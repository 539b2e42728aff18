package com.lormeria.cbod.bean;

import java.io.Serializable;

public class MonthReportDateUtil implements Serializable {

	private static final long serialVersionUID = 1L;

	public MonthReportDateUtil() {
	}

}

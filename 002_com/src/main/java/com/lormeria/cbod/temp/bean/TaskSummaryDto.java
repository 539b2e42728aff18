package com.lormeria.cbod.temp.bean;

import java.io.Serializable;

public class TaskSummaryDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public TaskSummaryDto() {
	}

}

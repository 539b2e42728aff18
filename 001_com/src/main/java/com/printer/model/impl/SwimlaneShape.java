/*
 * Rectangle shape labelled 泳道 with type code 63; its size is whatever the parent class sets.
 */
package com.printer.model.impl;

import com.printer.model.abstr.AbstractRectangleShape;

/**
 * 
 * 泳道(子系统)
 * 
 */
public class SwimlaneShape extends AbstractRectangleShape {

	private static final long serialVersionUID = 1L;

	public SwimlaneShape() {
		this.text = "泳道";
		this.shape_type = 63;
	}
}

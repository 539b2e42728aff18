/*
 * Ellipse shape labelled 状态 with type code 2, whose constructor sizes its ellipse to 75 wide and
 * 25 high.
 */
package com.printer.model.impl;

import com.printer.model.abstr.AbstractEllipseShape;

/**
 * 
 * 状态
 * 
 */
public class StateShape extends AbstractEllipseShape {

	private static final long serialVersionUID = 1L;

	public StateShape() {
		this.text = "状态";
		this.shape_type = 2;
		ellipse.width = 75;
		ellipse.height = 25;
	}
}

package com.printer.model.impl;

import com.printer.model.abstr.AbstractEllipseShape;

/**
 * 
 * 条件控件
 * 
 */
public class ConditionShape extends AbstractEllipseShape {

	private static final long serialVersionUID = 1L;

	public ConditionShape() {
		this.text = "条件";
		this.shape_type = 77;
		ellipse.width = 75;
		ellipse.height = 25;
	}
}

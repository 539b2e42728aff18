/*
 * Ellipse diagram shape whose constructor presets the label 结束 and the shape type code 12.
 */
package com.printer.model.impl;

import com.printer.model.abstr.AbstractEllipseShape;

/**
 * 
 * 结束控制点
 * 
 */
public class EndShape extends AbstractEllipseShape {

	private static final long serialVersionUID = 1L;

	public EndShape() {
		this.text = "结束";
		this.shape_type = 12;
	}
}

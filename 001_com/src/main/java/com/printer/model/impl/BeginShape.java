package com.printer.model.impl;

import com.printer.model.abstr.AbstractEllipseShape;

/**
 * 
 * 开始控制点
 * 
 */
public class BeginShape extends AbstractEllipseShape {

	private static final long serialVersionUID = 1L;

	public BeginShape() {
		this.text = "开始";
		this.shape_type = 10;
	}
}

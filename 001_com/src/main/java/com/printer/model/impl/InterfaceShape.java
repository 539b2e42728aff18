/*
 * Rectangle shape labelled 接口 with type code 76, whose constructor also sets the default rectangle
 * to 75 wide and 25 high.
 */
package com.printer.model.impl;

import com.printer.model.abstr.AbstractRectangleShape;

/**
 * 
 * 接口
 * 
 */
public class InterfaceShape extends AbstractRectangleShape {

	private static final long serialVersionUID = 1L;

	public InterfaceShape() {
		this.text = "接口";
		this.shape_type = 76;
		rectangle.width = 75;
		rectangle.height = 25;
	}
}

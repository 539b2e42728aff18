/*
 * Line shape that the constructor presets with an empty label and the shape type code 78.
 */
package com.printer.model.impl;

import com.printer.model.abstr.AbstractLineShape;

/**
 * 
 * 水平折线
 * 
 */
public class HFoldLineShape extends AbstractLineShape {

	private static final long serialVersionUID = 1L;

	public HFoldLineShape() {
		this.text = "";
		this.shape_type = 78;
	}
}

/*
 * Line shape that the constructor presets with an empty label and the shape type code 79.
 */
package com.printer.model.impl;

import com.printer.model.abstr.AbstractLineShape;

/**
 * 
 * 垂直折线
 * 
 */
public class VFoldLineShape extends AbstractLineShape {

	private static final long serialVersionUID = 1L;

	public VFoldLineShape() {
		this.text = "";
		this.shape_type = 79;
	}
}

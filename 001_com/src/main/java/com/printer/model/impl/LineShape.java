/*
 * Plain connecting line with type code 4 and empty text. It keeps no previous-line text, so the
 * getter returns null and the setter discards its input.
 */
package com.printer.model.impl;

import com.printer.model.abstr.AbstractLineShape;

/**
 * 
 * 线条
 * 
 */
public class LineShape extends AbstractLineShape {

	private static final long serialVersionUID = 8012146781583015219L;

	public LineShape() {
		this.text = "";
		this.shape_type = 4;
	}

	public LineShape(LineShape line) {
		super(line);
	}

	@Override
	public String getPreLineText() {
		return null;
	}

	@Override
	public void setPreLineText(String lineText) {

	}

}

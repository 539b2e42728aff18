/*
 * Draws a 75 by 25 state node by letting the superclass paint the body and then writing its text
 * on top. The text is centred horizontally, with the baseline a quarter of the line height below
 * the middle.
 */
package com.printer.model.impl;

import com.printer.model.abstr.AbstractRectangleShape;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * 
 * 状态
 * 
 */
public class StateShapeRectangle extends AbstractRectangleShape {

	private static final long serialVersionUID = -4211290264286229282L;

	public StateShapeRectangle() {
		this.text = "状态";
		this.shape_type = 2;
		rectangle.width = 75;
		rectangle.height = 25;
	}

	public StateShapeRectangle(StateShapeRectangle shape) {
		super(shape);
	}

	@Override
	public void draw(Graphics2D g, boolean showCtrlPoint) {
		// Must run first so that the body is not painted over the text.
		super.draw(g, showCtrlPoint);
		g.setColor(IShappeColor.DEFAULT_COLOR);
		g.setFont(DEFAULT_FONT);
		FontMetrics fm = g.getFontMetrics();
		int tw = fm.stringWidth(text);
		int th = fm.getHeight();
		g.drawString(text, (int) (rectangle.x + rectangle.width / 2 - tw / 2),
				(int) (rectangle.y + rectangle.height / 2 + th / 4));
	}
}

/*
 * Draws a decision node as a diamond inscribed in its bounding rectangle, 75 by 25 by default. The
 * diamond is filled in a colour that follows the selection state, then outlined, then given four
 * handles when asked, and finally labelled with its text centred. The order matters: the label
 * comes last so that neither the fill nor the handles cover it.
 */
package com.printer.model.impl;

import com.printer.model.abstr.AbstractRectangleShape;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

/**
 * 
 * 条件控件
 * 
 */
public class ConditionShapeRectangle extends AbstractRectangleShape {

	private static final long serialVersionUID = 1L;

	public ConditionShapeRectangle() {
		this.text = "条件";
		this.shape_type = 77;
		rectangle.width = 75;
		rectangle.height = 25;
	}

	public ConditionShapeRectangle(ConditionShapeRectangle shape) {
		super(shape);
	}

	@Override
	public void draw(Graphics2D g, boolean showCtrlPoint) {

		changeControlPoint();

		// 绘制菱形
		Polygon tempShape = new Polygon();
		// Centre of the box. With the default 75 by 25 at (0, 0) it is (37, 12), which gives the
		// vertices top (37, 0), left (0, 12), bottom (37, 25) and right (75, 12).
		int x = (int) ((rectangle.x + rectangle.width / 2));
		int y = (int) (rectangle.y + rectangle.height / 2);
		tempShape.addPoint(x, (int) rectangle.y);
		tempShape.addPoint((int) rectangle.x, y);
		tempShape.addPoint(x, (int) (rectangle.y + rectangle.height));
		tempShape.addPoint((int) (rectangle.x + rectangle.width), y);
		GeneralPath shape = new GeneralPath(tempShape);
		if (selected) {
			g.setColor(IShappeColor.DEFAULT_SELECTED_STATE_COLOR);
		} else {
			g.setColor(IShappeColor.DEFAULT_STATE_COLOR);
		}
		g.fill(shape);
		// 绘制边框
		g.setColor(IShappeColor.DEFAULT_COLOR);
		g.setStroke(DEFAULT_STROKE);
		g.draw(shape);
		g.setColor(IShappeColor.DEFAULT_CTRL_COLOR);
		// 绘制控制点
		if (showCtrlPoint) {
			Rectangle upRectangle = getUp();
			Rectangle downRectangle = getDown();
			Rectangle leftRectangle = getLeft();
			Rectangle rightRectangle = getRight();
			g.draw(upRectangle);
			g.draw(downRectangle);
			g.draw(leftRectangle);
			g.draw(rightRectangle);
			g.fill(getUp());
			g.fill(getDown());
			g.fill(leftRectangle);
			g.fill(rightRectangle);
			g.setColor(IShappeColor.DEFAULT_COLOR);
		}
		g.setColor(IShappeColor.DEFAULT_COLOR);
		g.setFont(DEFAULT_FONT);
		FontMetrics fm = g.getFontMetrics();
		int tw = fm.stringWidth(text);
		int th = fm.getHeight();
		// The left edge is the centre minus half the text width. The baseline sits a quarter of
		// the line height below the centre, which brings the glyphs near the middle.
		g.drawString(text, (int) (rectangle.x + rectangle.width / 2 - tw / 2),
				(int) (rectangle.y + rectangle.height / 2 + th / 4));
	}
}

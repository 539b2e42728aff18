/*
 * Draws an end node as a 30 by 30 square outline around a filled circle inset by 3 on each side,
 * so 3 + 24 + 3 fills the width. Before each paint the circle is moved to follow the square. Its
 * fill colour follows the selection state, and handles are added when requested.
 */
package com.printer.model.impl;

import com.printer.model.abstr.AbstractRectangleShape;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;

/**
 * 
 * 结束控制点
 * 
 */
public class EndShapeRectangle extends AbstractRectangleShape {

	private static final long serialVersionUID = 4648377075935137511L;
	private Ellipse2D.Double innerEllipse = null;
	private double innerXY = 3;

	public EndShapeRectangle() {
		this.text = "结束";
		this.shape_type = 12;
		rectangle.width = 30;
		rectangle.height = 30;
		innerEllipse = new Ellipse2D.Double(3, 3, 24, 24);
	}

	public EndShapeRectangle(EndShapeRectangle shapeRectangle) {
		super(shapeRectangle);
		// Copies the reference, so the copy and the source share one Ellipse2D, and each draw
		// repositions it.
		this.innerEllipse = shapeRectangle.innerEllipse;
	}

	@Override
	public void draw(Graphics2D g, boolean showCtrlPoint) {
		changeControlPoint();
		changeInnerEllipse();
		if (selected) {
			g.setColor(IShappeColor.DEFAULT_SELECTED_END_COLOR);
			g.fill(innerEllipse);
		} else {
			g.setColor(IShappeColor.DEFAULT_END_COLOR);
			g.fill(innerEllipse);
		}
		g.setColor(IShappeColor.DEFAULT_COLOR);
		if (showCtrlPoint) {
			Rectangle upRectangle = getUp();
			Rectangle downRectangle = getDown();
			Rectangle leftRectangle = getLeft();
			Rectangle rightRectangle = getRight();
			g.draw(upRectangle);
			g.draw(downRectangle);
			g.draw(leftRectangle);
			g.draw(rightRectangle);
			g.fill(upRectangle);
			g.fill(downRectangle);
			g.fill(leftRectangle);
			g.fill(rightRectangle);
			g.setColor(IShappeColor.DEFAULT_COLOR);
		}
		g.setColor(IShappeColor.DEFAULT_COLOR);
		g.setStroke(DEFAULT_STROKE);
		g.draw(rectangle);
	}

	private void changeInnerEllipse() {
		// Only the position follows the square; the circle's size stays 24 whatever size the
		// square has.
		this.innerEllipse.x = rectangle.x + innerXY;
		this.innerEllipse.y = rectangle.y + innerXY;
	}

	@Override
	public int getCtrlPointId(Point point) {
		return 0;
	}
}

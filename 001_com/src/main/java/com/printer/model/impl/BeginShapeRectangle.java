/*
 * Draws a square start node, 50 by 50 by default, with type code 10. It fills a body whose colour
 * follows the selection state, adds four handles when asked, and draws an outline in the default
 * colour last, on top of everything else.
 */
package com.printer.model.impl;

import com.printer.model.abstr.AbstractRectangleShape;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * 
 * 开始控制点
 * 
 */
public class BeginShapeRectangle extends AbstractRectangleShape {

	private static final long serialVersionUID = 3553268168333091108L;

	public BeginShapeRectangle() {
		text = "开始";
		this.shape_type = 10;
		rectangle.width = 50;
		rectangle.height = 50;
	}

	public BeginShapeRectangle(BeginShapeRectangle shapeRectangle) {
		super(shapeRectangle);
	}

	@Override
	public void draw(Graphics2D g, boolean showCtrlPoint) {
		changeControlPoint();
		if (selected) {
			g.setColor(IShappeColor.DEFAULT_SELECTED_BEGIN_COLOR);
			g.fill(rectangle);
		} else {
			g.setColor(IShappeColor.DEFAULT_BEGIN_COLOR);
			g.fill(rectangle);
		}
		// Each handle rectangle is both stroked and filled in the default colour, before the
		// outline is drawn.
		if (showCtrlPoint) {
			g.setColor(IShappeColor.DEFAULT_COLOR);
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
		}
		g.setColor(IShappeColor.DEFAULT_COLOR);
		g.setStroke(DEFAULT_STROKE);
		g.draw(rectangle);
	}

	@Override
	public int getCtrlPointId(Point point) {
		return 0;
	}
}

package com.printer.gui;

import com.printer.model.IShape;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * The drawing surface of a flow chart: holds its shapes and paints them in order.
 */
public class DrawPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private List<IShape> allShapes = new ArrayList<IShape>();

	public List<IShape> getAllShapes() {
		return allShapes;
	}

	/** Paints every shape on g, with or without the control points. */
	public void toPaint(Graphics2D g, boolean showCtrlPoint) {
		for (IShape shape : allShapes) {
			shape.draw(g, showCtrlPoint);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		toPaint((Graphics2D) g, true);
	}
}

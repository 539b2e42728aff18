package com.printer.model;

import java.io.Serializable;

/**
 * A line end pinned to a shape: the shape's control point (ctrlId), which end of the line
 * (linePointId: IShape.CTRLID_FIRST or CTRLID_SECOND) and the line shape.
 */
public class ConnectionRelation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int ctrlId;
	private int linePointId;
	private IShape shape;

	public ConnectionRelation(int ctrlId, int linePointId, IShape shape) {
		this.ctrlId = ctrlId;
		this.linePointId = linePointId;
		this.shape = shape;
	}

	public int getCtrlId() {
		return ctrlId;
	}

	public int getLinePointId() {
		return linePointId;
	}

	public IShape getShape() {
		return shape;
	}
}

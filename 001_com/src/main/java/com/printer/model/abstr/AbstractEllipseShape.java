/*
 * Models an ellipse-shaped diagram node. It holds an Ellipse2D, a selection flag, text, and a list
 * of ConnectionRelation entries that tie line endpoints to one of four square handles at the top,
 * bottom, left and right midpoints of the bounding box. Mouse and key handlers change the ellipse
 * geometry directly, and the handle rectangles are recomputed from it on every call. Attached
 * lines are re-snapped to their handles only when changeControlPoint runs, which happens at the
 * start of draw. addConnectLine picks a handle by which triangle of the bounding box a line
 * endpoint falls in.
 */
package com.printer.model.abstr;

import com.printer.model.ConnectionRelation;
import com.printer.model.IShape;
import com.lormeria.cbod.flex.tcd.util.RandomHelper;
import com.lormeria.cbod.flex.tcd.util.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * 表示一个椭圆形外形
 */
public abstract class AbstractEllipseShape implements IShape {
	private static final long serialVersionUID = 1L;

	// 表示形状类型
	protected int shape_type = -10;
	// 表示形状唯一标识符
	protected long shape_id = RandomHelper.getLongID().intValue();
	// 表示显示的文本信息
	protected String text = "AbstractEllipseShape";
	// 表示前一条链接线条显示的文本信息
	protected String preLineText = "";
	// 表示对象是否被选中状态
	protected boolean selected = false;
	// 表示当前的主体椭圆形状
	protected Ellipse2D.Double ellipse = null;
	// 表示当前对象的连接的关系
	protected List<ConnectionRelation> connectionRelationObject = null;
	// 分辨率
	private int resolution;

	/**
	 * New shapes start selected as a 50x50 ellipse at the origin, at the screen's resolution
	 * (Utils.RESOLUTION).
	 */
	public AbstractEllipseShape() {
		selected = true;
		ellipse = new Ellipse2D.Double(0d, 0d, 50d, 50d);
		connectionRelationObject = new ArrayList<ConnectionRelation>();
		resolution = Utils.RESOLUTION;
	}

	/**
	 * The geometry is copied into a new Ellipse2D, so moving the copy does not move the source.
	 * Text, type and resolution carry over, but connections start empty. preLineText keeps its
	 * default, and shape_id gets a fresh value from the field initializer.
	 */
	public AbstractEllipseShape(AbstractEllipseShape shape) {
		ellipse = new Ellipse2D.Double(shape.ellipse.x, shape.ellipse.y, shape.ellipse.width, shape.ellipse.height);
		selected = true;
		text = shape.text;
		shape_type = shape.getShape_type();
		connectionRelationObject = new ArrayList<ConnectionRelation>();
		resolution = shape.resolution;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#draw(java.awt.Graphics2D, boolean)
	 */
	@Override
	public void draw(Graphics2D g, boolean showCtrlPoint) {
		// Re-snapping first makes lines follow any move or resize made since the last paint,
		// because the mouse and key handlers only touch the ellipse.
		changeControlPoint();
		// 绘制主体
		if (selected) {
			g.setColor(IShappeColor.DEFAULT_SELECTED_STATE_COLOR);
			g.fill(ellipse);
		} else {
			g.setColor(IShappeColor.DEFAULT_STATE_COLOR);
			g.fill(ellipse);
		}
		// The outline is drawn after the fill, in the default colour and stroke, so it sits on top
		// whatever the selection state.
		g.setColor(IShappeColor.DEFAULT_COLOR);
		g.setStroke(DEFAULT_STROKE);
		g.draw(ellipse);
		g.setColor(IShappeColor.DEFAULT_CTRL_COLOR);
		// 如果需要显示控制点,绘制其控制点
		if (showCtrlPoint) {
			// Each handle is a square of side 2*C_H_W centred on an edge midpoint. It is outlined
			// and filled in the control colour, then the colour is reset for later painting.
			Rectangle up = getUp();
			Rectangle down = getDown();
			Rectangle left = getLeft();
			Rectangle right = getRight();
			g.draw(up);
			g.draw(down);
			g.draw(left);
			g.draw(right);
			g.fill(getUp());
			g.fill(getDown());
			g.fill(left);
			g.fill(right);
			g.setColor(IShappeColor.DEFAULT_COLOR);
		}
	}

	/**
	 * Each relation stores which line endpoint and which handle it uses. The cast means every
	 * stored shape must be an AbstractLineShape, otherwise a ClassCastException is thrown.
	 */
	protected void changeControlPoint() {
		for (ConnectionRelation cr : connectionRelationObject) {
			changeLinePoint(cr.getLinePointId(), (AbstractLineShape) cr.getShape(), cr.getCtrlId());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.printer.model.IShape#processCursorEvent(java.awt.Point, int)
	 */
	@Override
	public void processCursorEvent(Point point, int ctrlId) {
		// Resizing never goes below these minimums: an up, left or right drag keeps the size at 20
		// or more, and a down drag keeps height above 20. Drags that would shrink it further are
		// ignored by returning early.
		int moveDistanceX = 20;
		int moveDistanceY = 20;
		int x = point.x;
		int y = point.y;
		// Clamping to half the current size keeps a default drag from pushing the ellipse past 0
		// on either axis. With width 50, a pointer at x=10 becomes 25, so ellipse.x becomes 0.
		if (ctrlId == IShape.CTRL_DEFAULT_MOVE) {
			x = (int) Math.max(ellipse.width / 2, x);
			y = (int) Math.max(ellipse.height / 2, y);
		}
		switch (ctrlId) {
		case IShape.CTRL_DEFAULT_MOVE:
			ellipse.x = x - ellipse.getWidth() / 2;
			ellipse.y = y - ellipse.getHeight() / 2;
			break;
		case IShape.CTRL_UP_MOVE:
			// Both branches below give height = old bottom - y, so the bottom edge stays fixed.
			// With y=10 and height=50 (bottom 60), a pointer at y=30 gives height 30 and y=30.
			if (y > (ellipse.y + ellipse.height - moveDistanceY)) {
				return;
			}
			if (y < ellipse.y) {
				ellipse.height = ((ellipse.y - y) + ellipse.height);
			} else {
				ellipse.height = (ellipse.height - y + ellipse.y);
			}
			ellipse.y = y;
			break;
		case IShape.CTRL_DOWN_MOVE:
			// Only the bottom edge moves here: with top 10 and a pointer at 25 the call returns,
			// and at 40 the height becomes 30.
			if (y <= (ellipse.y + moveDistanceY)) {
				return;
			}
			ellipse.height = y - ellipse.y;
			break;
		case IShape.CTRL_LEFT_MOVE:
			// As with the up handle, both branches leave the right edge fixed: width becomes old
			// right edge minus x.
			if (x > (ellipse.x + ellipse.width - moveDistanceX)) {
				return;
			}
			if (x > ellipse.x) {
				ellipse.width = ellipse.width - (x - ellipse.x);
				ellipse.x = x;
			} else {
				ellipse.width = ellipse.width + (ellipse.x - x);
				ellipse.x = x;
			}
			break;
		case IShape.CTRL_RIGHT_MOVE:
			if (x < ellipse.x + moveDistanceX) {
				return;
			}
			ellipse.width = x - ellipse.x;
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#processCursorEvent(java.awt.Point,
	 * java.awt.Point)
	 */
	@Override
	public void processCursorEvent(Point point, Point p) {
		// Translates by point minus p without any clamping, so unlike the default drag this can
		// move the ellipse to negative coordinates.
		ellipse.x = ellipse.x + point.x - p.x;
		ellipse.y = ellipse.y + point.y - p.y;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#processKeyEvent(java.awt.event.
	 * KeyEvent, int)
	 */
	@Override
	public void processKeyEvent(KeyEvent e, final int type) {
		// Arrow keys nudge the ellipse by 5 pixels, and other keys leave it unchanged.
		if (KeyEvent.VK_UP == e.getKeyCode()) {
			ellipse.y = ellipse.y - 5;
		} else if (KeyEvent.VK_DOWN == e.getKeyCode()) {
			ellipse.y = ellipse.y + 5;
		} else if (KeyEvent.VK_LEFT == e.getKeyCode()) {
			ellipse.x = ellipse.x - 5;
		} else if (KeyEvent.VK_RIGHT == e.getKeyCode()) {
			ellipse.x = ellipse.x + 5;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#contains(java.awt.Rectangle)
	 */
	@Override
	public boolean contains(Rectangle r) {
		// Only the top-left corner of each handle rectangle is tested. With a 50x50 ellipse at the
		// origin, r must contain (25-C_H_W, -C_H_W), (25-C_H_W, 50-C_H_W), (-C_H_W, 25-C_H_W) and
		// (50-C_H_W, 25-C_H_W).
		Rectangle up = getUp();
		Rectangle down = getDown();
		Rectangle left = getLeft();
		Rectangle right = getRight();

		if (!r.contains(new Point2D.Double(up.x, up.y))) {
			return false;
		}
		if (!r.contains(new Point2D.Double(down.x, down.y))) {
			return false;
		}
		if (!r.contains(new Point2D.Double(left.x, left.y))) {
			return false;
		}
		if (!r.contains(new Point2D.Double(right.x, right.y))) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#getCtrlPointId(java.awt.Point)
	 */
	@Override
	public int getCtrlPointId(Point p) {
		// Handles are tested in the order right, down, up, left, so on small ellipses where
		// handles overlap the first match wins. A point off every handle, even one outside the
		// shape, yields CTRL_DEFAULT_MOVE, so this is meaningful only after contains(Point)
		// succeeds.
		Rectangle left = getLeft();
		Rectangle right = getRight();

		if (right.contains(p)) {
			return IShape.CTRL_RIGHT_MOVE;
		}
		if (getDown().contains(p)) {
			return IShape.CTRL_DOWN_MOVE;
		}
		if (getUp().contains(p)) {
			return IShape.CTRL_UP_MOVE;
		}
		if (left.contains(p)) {
			return IShape.CTRL_LEFT_MOVE;
		}
		return IShape.CTRL_DEFAULT_MOVE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#contains(java.awt.Point)
	 */
	@Override
	public boolean contains(Point p) {
		Rectangle up = getUp();
		Rectangle down = getDown();
		Rectangle left = getLeft();
		Rectangle right = getRight();

		// The handles stick out past the ellipse, so they are tested separately to keep them
		// clickable outside the curve.
		if (ellipse.contains(p)) {
			return true;
		} else if (up.contains(p)) {
			return true;
		} else if (down.contains(p)) {
			return true;
		} else if (left.contains(p)) {
			return true;
		} else if (right.contains(p)) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#contains(java.awt.event.MouseEvent)
	 */
	@Override
	public IShape contains(MouseEvent e) {
		Point2D.Double p = new Point2D.Double(e.getX(), e.getY());
		Rectangle left = getLeft();
		Rectangle right = getRight();
		// If any attached shape claims the event, this returns null, so a click on a connected
		// line goes to the line rather than the ellipse.
		for (ConnectionRelation cr : connectionRelationObject) {
			if (cr.getShape().contains(e) != null) {
				return null;
			}
		}
		if (ellipse.contains(p)) {
			return this;
		} else if (getUp().contains(p)) {
			return this;
		} else if (getDown().contains(p)) {
			return this;
		} else if (left.contains(p)) {
			return this;
		} else if (right.contains(p)) {
			return this;
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#addConnectLine(com.printer.model.
	 * IShape)
	 */
	@Override
	public boolean addConnectLine(IShape shape) {
		// A line already in the relations is rejected with false. Otherwise the result is true,
		// whether or not an endpoint was attached.
		AbstractLineShape ls = (AbstractLineShape) shape;
		if (connectionRelationObject != null && connectionRelationObject.size() > 0) {
			for (ConnectionRelation relation : connectionRelationObject) {
				if (relation != null && relation.getShape().equals(shape)) {
					return false;
				}
			}
		}
		boolean start = true;
		boolean end = true;
		// In the line's relation array, a shape at index 0 means its start endpoint is already
		// taken, and a shape at any later index means the end is taken.
		Object[] objs = (Object[]) ls.getConnectionRelationObject();
		for (int i = 0; i < objs.length; i++) {
			Object obj = objs[i];
			if (obj != null && obj instanceof IShape) {
				if (i == 0) {
					start = false;
				} else {
					end = false;
				}
			}
		}
		// Endpoints are truncated to int for the hit tests. The start endpoint is tried before the
		// end, and at most one endpoint is attached per call.
		int fx = (int) ls.mline.x1;
		int fy = (int) ls.mline.y1;
		int sx = (int) ls.mline.x2;
		int sy = (int) ls.mline.y2;
		if (this.contains(new Point(fx, fy)) && start) {
			int ctrlPoint = getCtrlPoint(fx, fy);
			changeLinePoint(IShape.CTRLID_FIRST, ls, ctrlPoint);
			ls.addConnectShape(this, IShape.CTRLID_FIRST);
			connectionRelationObject.add(new ConnectionRelation(ctrlPoint, CTRLID_FIRST, ls));
		} else if (this.contains(new Point(sx, sy)) && end) {
			int ctrlPoint = getCtrlPoint(sx, sy);
			changeLinePoint(IShape.CTRLID_SECOND, ls, ctrlPoint);
			ls.addConnectShape(this, IShape.CTRLID_SECOND);
			connectionRelationObject.add(new ConnectionRelation(ctrlPoint, CTRLID_SECOND, ls));
		}
		return true;
	}

	/**
	 * The handle id selects the handle centre (its corner plus C_H_W), and the endpoint id selects
	 * which end of the line receives it. An unknown handle id such as CTRLID_NULL returns without
	 * moving the line.
	 */
	protected void changeLinePoint(int ctrlidFirst, AbstractLineShape ls, int ctrlPoint) {
		double x = 0d;
		double y = 0d;
		Rectangle up = getUp();
		Rectangle down = getDown();
		Rectangle left = getLeft();
		Rectangle right = getRight();
		switch (ctrlPoint) {
		case IShape.CTRLID_UP:
			x = up.x + IShape.C_H_W;
			y = up.y + IShape.C_H_W;
			break;
		case IShape.CTRLID_DOWN:
			x = down.x + IShape.C_H_W;
			y = down.y + IShape.C_H_W;
			break;
		case IShape.CTRLID_LEFT:
			x = left.x + IShape.C_H_W;
			y = left.y + IShape.C_H_W;
			break;
		case IShape.CTRLID_RIGHT:
			x = right.x + IShape.C_H_W;
			y = right.y + IShape.C_H_W;
			break;
		default:
			return;
		}
		switch (ctrlidFirst) {
		case IShape.CTRLID_FIRST:
			ls.mline.x1 = x;
			ls.mline.y1 = y;
			break;
		case IShape.CTRLID_SECOND:
			ls.mline.x2 = x;
			ls.mline.y2 = y;
			break;
		}
	}

	/**
	 * The bounding box is split into four triangles that all meet at its centre p: top (d,a,p),
	 * bottom (b,c,p), left (a,b,p) and right (c,d,p). A point inside a triangle or its handle
	 * picks that side, tested up, down, left, right. With box (0,0,100,50), p is (50,25): (50,5)
	 * gives UP, and (5,25) fails the up and down tests and gives LEFT.
	 */
	protected int getCtrlPoint(int fx, int fy) {
		Rectangle up = getUp();
		Rectangle down = getDown();
		Rectangle left = getLeft();
		Rectangle right = getRight();
		int x = (int) ellipse.x;
		int y = (int) ellipse.y;
		int w = (int) ellipse.width;
		int h = (int) ellipse.height;
		Point a = new Point(x, y);
		Point b = new Point(x, y + h);
		Point c = new Point(x + w, y + h);
		Point d = new Point(x + w, y);
		// The centre uses integer division, so with odd sizes it rounds down.
		Point p = new Point((a.x + c.x) / 2, (a.y + c.y) / 2);
		Polygon pol = null;
		Point linePoint = new Point(fx, fy);
		pol = new Polygon();
		pol.addPoint(d.x, d.y);
		pol.addPoint(a.x, a.y);
		pol.addPoint(p.x, p.y);
		if (pol.contains(linePoint) || up.contains(linePoint)) {
			return IShape.CTRLID_UP;
		}
		pol = new Polygon();
		pol.addPoint(b.x, b.y);
		pol.addPoint(c.x, c.y);
		pol.addPoint(p.x, p.y);
		if (pol.contains(linePoint) || down.contains(linePoint)) {
			return IShape.CTRLID_DOWN;
		}
		pol = new Polygon();
		pol.addPoint(a.x, a.y);
		pol.addPoint(b.x, b.y);
		pol.addPoint(p.x, p.y);
		if (pol.contains(linePoint) || left.contains(linePoint)) {
			return IShape.CTRLID_LEFT;
		}
		pol = new Polygon();
		pol.addPoint(c.x, c.y);
		pol.addPoint(d.x, d.y);
		pol.addPoint(p.x, p.y);
		if (pol.contains(linePoint) || right.contains(linePoint)) {
			return IShape.CTRLID_RIGHT;
		}
		// A point outside every triangle and handle gets CTRLID_NULL, which changeLinePoint
		// ignores, so the line is recorded but not moved.
		return IShape.CTRLID_NULL;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#removeConnectLine(com.printer.model.
	 * IShape)
	 */
	@Override
	public boolean removeConnectLine(IShape shape) {
		// Only the first relation for that shape is removed. The break right after remove stops
		// the for-each before it can throw ConcurrentModificationException on the changed list.
		for (ConnectionRelation cr : connectionRelationObject) {
			if (cr.getShape().equals(shape)) {
				connectionRelationObject.remove(cr);
				break;
			}
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#setSelected(boolean)
	 */
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#setShape_id(long)
	 */
	@Override
	public void setShape_id(long shape_id) {
		this.shape_id = shape_id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.printer.model.IShape#setShape_type(int)
	 */
	@Override
	public void setShape_type(int shape_type) {
		this.shape_type = shape_type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#getShape_id()
	 */
	@Override
	public long getShape_id() {
		return shape_id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#getShape_type()
	 */
	@Override
	public int getShape_type() {
		return shape_type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#getText()
	 */
	@Override
	public String getText() {
		return text;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#setText(java.lang.String)
	 */
	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public Object getConnectionRelationObject() {
		// The live list is returned, so callers that change it change this shape's connections
		// directly.
		return connectionRelationObject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#removeShape(int)
	 */
	@Override
	public boolean removeShape(int postion) {
		// 不需要实现
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.printer.model.IShape#addConnectShape(com.printer.model.
	 * IShape, int)
	 */
	@Override
	public boolean addConnectShape(IShape shape, int line_pos) {
		// 不需要实现
		return false;
	}

	/**
	 * @return the ellipse
	 */
	public Ellipse2D.Double getEllipse() {
		// The live ellipse is returned, and changes through it move the handles at once but move
		// attached lines only at the next changeControlPoint.
		return ellipse;
	}

	/**
	 * @param ellipse
	 *            the ellipse to set
	 */
	public void setEllipse(Ellipse2D.Double ellipse) {
		// Every method dereferences ellipse, so it must not be set to null.
		this.ellipse = ellipse;
	}

	/**
	 * For a 50x50 ellipse at the origin, the up handle is centred on (25,0). The int casts
	 * truncate fractional coordinates toward zero.
	 */
	public Rectangle getUp() {
		int x = (int) (ellipse.x + ellipse.width / 2 - IShape.C_H_W);
		int y = (int) (ellipse.y - IShape.C_H_W);
		return new Rectangle(x, y, IShape.C_H_W * 2, IShape.C_H_W * 2);
	}

	public Rectangle getDown() {
		int x = (int) (ellipse.x + ellipse.width / 2 - IShape.C_H_W);
		int y = (int) (ellipse.y + ellipse.height - IShape.C_H_W);
		return new Rectangle(x, y, IShape.C_H_W * 2, IShape.C_H_W * 2);
	}

	public Rectangle getLeft() {
		int x = (int) (ellipse.x - IShape.C_H_W);
		int y = (int) (ellipse.y + ellipse.height / 2 - IShape.C_H_W);
		return new Rectangle(x, y, IShape.C_H_W * 2, IShape.C_H_W * 2);
	}

	public Rectangle getRight() {
		int x = (int) (ellipse.x + ellipse.width - IShape.C_H_W);
		int y = (int) (ellipse.y + ellipse.height / 2 - IShape.C_H_W);
		return new Rectangle(x, y, IShape.C_H_W * 2, IShape.C_H_W * 2);
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean removeAllConnectionRelation() {
		// The list is replaced, not cleared, so a list obtained earlier from
		// getConnectionRelationObject keeps the old entries. The changeControlPoint call that
		// follows loops over an empty list.
		connectionRelationObject = new ArrayList<ConnectionRelation>();
		changeControlPoint();
		return true;
	}

	/**
	 * Returns one of nine reference points of the bounding box: the centre, a corner or an edge
	 * midpoint. An unknown type gives (0,0). For example, x=10 and width=50 give centre x
	 * (20+50)/2 = 35.
	 */
	@Override
	public Point2D getMaxNumberByType(int i) {
		double x = 0;
		double y = 0;
		if (i == IShape.MAX_CENTER_POINT) {
			x = (2 * ellipse.x + ellipse.width) / 2;
			y = (2 * ellipse.y + ellipse.height) / 2;
			return new Point2D.Double(x, y);
		} else if (i == IShape.MAX_DOWN_LEFT_POINT) {
			x = ellipse.x;
			y = ellipse.y + ellipse.height;
			return new Point2D.Double(x, y);
		} else if (i == IShape.MAX_DOWN_POINT) {
			x = ellipse.x + ellipse.width / 2;
			y = ellipse.y + ellipse.height;
			return new Point2D.Double(x, y);
		} else if (i == IShape.MAX_DOWN_RIGHT_POINT) {
			x = ellipse.x + ellipse.width;
			y = ellipse.y + ellipse.height;
			return new Point2D.Double(x, y);
		} else if (i == IShape.MAX_LEFT_POINT) {
			x = ellipse.x;
			y = ellipse.y + ellipse.height / 2;
			return new Point2D.Double(x, y);
		} else if (i == IShape.MAX_RIGHT_POINT) {
			x = ellipse.x + ellipse.width;
			y = ellipse.y + ellipse.height / 2;
			return new Point2D.Double(x, y);
		} else if (i == IShape.MAX_UP_LEFT_POINT) {
			x = ellipse.x;
			y = ellipse.y;
			return new Point2D.Double(x, y);
		} else if (i == IShape.MAX_UP_POINT) {
			x = ellipse.x + ellipse.width / 2;
			y = ellipse.y;
			return new Point2D.Double(x, y);
		} else if (i == IShape.MAX_UP_RIGHT_POINT) {
			x = ellipse.x + ellipse.width;
			y = ellipse.y;
			return new Point2D.Double(x, y);
		}
		return new Point2D.Double();
	}

	@Override
	public void setResolution(int resolution) {
		// Resolution is only stored and returned here, and the copy constructor passes it on; no
		// geometry in this class reads it.
		this.resolution = resolution;
	}

	@Override
	public int getResolution() {
		return resolution;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.printer.model.IShape#getPreLineText()
	 */
	@Override
	public String getPreLineText() {
		// preLineText is not copied by the copy constructor, so copies start with the field
		// default.
		return preLineText;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.printer.model.IShape#setPreLineText(java.lang.String)
	 */
	@Override
	public void setPreLineText(String preLineText) {
		this.preLineText = preLineText;
	}

}

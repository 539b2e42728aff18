/*
 * A selectable arrow on a canvas: a main segment mline, two arrowhead strokes ending at its end
 * point, and three square handles centred on its start, end and midpoint. changeControlPoint
 * derives the handles and arrowhead from mline, and draw calls it first, so any change made by the
 * cursor, key or setter methods shows on the next draw. Connections live in a two-slot array
 * indexed by position. Equality and hashing depend on shape_id alone.
 */
package com.printer.model.abstr;

import com.printer.model.IShape;
import com.lormeria.cbod.flex.tcd.util.RandomHelper;
import com.lormeria.cbod.flex.tcd.util.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public abstract class AbstractLineShape implements IShape {

	private static final long serialVersionUID = 1L;
	
	private int arrowLen = 15;// 箭头长度

	/**
	 * Stays -10 unless the copy constructor or setShape_type replaces it.
	 */
	protected int shape_type = -10;
	protected long shape_id = RandomHelper.getLongID().intValue();
	protected String text = "AbstractLineShape";
	protected String preLineText = "";
	
	public String getPreLineText() {
		return preLineText;
	}

	public void setPreLineText(String preLineText) {
		this.preLineText = preLineText;
	}

	/** 连接关系 */
	protected Object[] connectRelationObject = null;

	/** 是否选中 */
	protected boolean selected = false;

	/** 主线 */
	protected Line2D.Double mline = new Line2D.Double(30, 30, 120, 30);

	/** 箭头 */
	protected Line2D.Double aline1 = new Line2D.Double(0, 0, 0, 0);

	/** 箭头 */
	protected Line2D.Double aline2 = new Line2D.Double(0, 0, 0, 0);

	/** 第一个控制点 */
	protected Rectangle firstCtrl = new Rectangle(0, 0, 60, 60);

	/** 第二个控制点 */
	protected Rectangle secondCtrl = new Rectangle(0, 0, 60, 60);

	/** 中间控制点 */
	protected Rectangle middleCtrl = new Rectangle(0, 0, 60, 60);
	
	/**
	 * Both constructors fill this from Utils.RESOLUTION; nothing in this class's geometry reads
	 * it.
	 */
	private int resolution;

	/**
	 * New shapes start selected, with two empty connection slots, and their handles and arrowhead
	 * are built for the default segment from (30,30) to (120,30).
	 */
	public AbstractLineShape() {
		selected = true;
		connectRelationObject = new Object[2];
		resolution = Utils.RESOLUTION;
		changeControlPoint();
	}

	/**
	 * Copies the text, type and a fresh Line2D of the endpoints, so moving the copy leaves the
	 * source alone; the id comes from the field initializer, and preLineText and connections are
	 * not copied.
	 */
	public AbstractLineShape(AbstractLineShape shape) {
		this.text = shape.text;
		selected = true;
		mline = new Line2D.Double(shape.mline.x1, shape.mline.y1,
				shape.mline.x2, shape.mline.y2);
		shape_type = shape.getShape_type();
		connectRelationObject = new Object[2];
		resolution = Utils.RESOLUTION;
		changeControlPoint();
	}

	/**
	 * 画出该图形，包括主线、箭头及控制点
	 * 
	 * @param g
	 * @param showCtrlPoint
	 */
	public void draw(Graphics2D g, boolean showCtrlPoint) {
		// Recomputing before painting keeps handles and arrowhead in step with mline, whichever
		// method moved it.
		changeControlPoint();
		if (selected) {
			g.setColor(IShape.IShappeColor.DEFAULT_SELECTED_LINE_COLOR);
		} else {
			g.setColor(IShape.IShappeColor.DEFAULT_LINE_COLOR);
		}
		g.setStroke(DEFAULT_STROKE);
		g.draw(mline);
		g.draw(aline1);
		g.draw(aline2);
		g.setColor(IShape.IShappeColor.DEFAULT_CTRL_COLOR);
		if (showCtrlPoint) {
			g.draw(firstCtrl);
			g.draw(secondCtrl);
			g.draw(middleCtrl);
			g.fill(firstCtrl);
			g.fill(secondCtrl);
			g.fill(middleCtrl);
			g.setColor(IShape.IShappeColor.DEFAULT_COLOR);
		}
	}

	/**
	 * 获取图形的id
	 */
	public long getShape_id() {
		return shape_id;
	}

	/**
	 * 获取图形的类型
	 */
	public int getShape_type() {
		return shape_type;
	}

	public String getText() {
		return text;
	}

	/**
	 * 根据所选择的点来确定要操作的控制点
	 * 
	 * @param p
	 */
	public int getCtrlPointId(Point p) {
		// A hit on the start handle gives 6 and on the end handle 8; any other point, even one
		// outside every handle, gives 7, which processCursorEvent treats as moving the whole line.
		if (firstCtrl.contains(p)) {
			return 6;
		} else if (secondCtrl.contains(p)) {
			return 8;
		}
		return 7;
	}

	/**
	 * 根据控制点ID以及控制消息，进行响应
	 */
	public void processCursorEvent(Point point, int ctrlId) {
		int x = point.x;
		int y = point.y;
		// Cases 0 and 7 move the line so its midpoint lands on the point: for (30,30)-(120,30) the
		// midpoint is (75,30), and point (100,50) shifts both ends by (25,20) to give
		// (55,50)-(145,50).
		switch (ctrlId) {
		case 0:
			// The cast applies to the sum before halving, so an odd sum such as 151 becomes 75.
			int _sx = x - (int) (mline.x2 + mline.x1) / 2;
			int _sy = y - (int) (mline.y2 + mline.y1) / 2;
			mline.x1 = mline.x1 + _sx;
			mline.x2 = mline.x2 + _sx;
			mline.y1 = mline.y1 + _sy;
			mline.y2 = mline.y2 + _sy;
			break;
		case 6:
			mline.x1 = x;
			mline.y1 = y;
			break;
		case 7:
			_sx = x - (int) (mline.x2 + mline.x1) / 2;
			_sy = y - (int) (mline.y2 + mline.y1) / 2;
			mline.x1 = mline.x1 + _sx;
			mline.x2 = mline.x2 + _sx;
			mline.y1 = mline.y1 + _sy;
			mline.y2 = mline.y2 + _sy;
			break;
		case 8:
			mline.x2 = x;
			mline.y2 = y;
			break;
		default:
			break;
		}
	}

	/**
	 * 处理拖动事件
	 */
	public void processCursorEvent(Point point, Point p) {
		// The offset is point minus p, so the caller passes the new position first and the
		// previous one second.
		int _x = point.x - p.x;
		int _y = point.y - p.y;
		mline.x1 = mline.x1 + _x;
		mline.y1 = mline.y1 + _y;
		mline.x2 = mline.x2 + _x;
		mline.y2 = mline.y2 + _y;
	}

	/**
	 * 添加直线
	 */
	public boolean addConnectLine(IShape shape) {
		// Lines never store a connection through this method; they use addConnectShape.
		return false;
	}

	/**
	 * 删除直线
	 */
	public boolean removeConnectLine(IShape shape) {
		// Clears every slot holding an equal shape, yet the result is false on both paths.
		if (connectRelationObject != null) {
			for (int i = 0; i < connectRelationObject.length; i++) {
				if (connectRelationObject[i] != null
						&& connectRelationObject[i].equals(shape)) {
					connectRelationObject[i] = null;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 处理键盘事件
	 */
	public void processKeyEvent(KeyEvent e, int type) {
		// Each arrow key shifts both endpoints by 5 pixels; type is ignored and other keys do
		// nothing.
		if (KeyEvent.VK_UP == e.getKeyCode()) {
			mline.y1 = mline.y1 - 5;
			mline.y2 = mline.y2 - 5;
		} else if (KeyEvent.VK_DOWN == e.getKeyCode()) {
			mline.y1 = mline.y1 + 5;
			mline.y2 = mline.y2 + 5;
		} else if (KeyEvent.VK_LEFT == e.getKeyCode()) {
			mline.x1 = mline.x1 - 5;
			mline.x2 = mline.x2 - 5;
		} else if (KeyEvent.VK_RIGHT == e.getKeyCode()) {
			mline.x1 = mline.x1 + 5;
			mline.x2 = mline.x2 + 5;
		}
	}

	/** 改变控制点的位置 */
	private void changeControlPoint() {
		// Half of the 60-pixel handle size, which centres each handle on its point.
		int half = 30;
		firstCtrl.x = (int) (mline.x1 - half);
		firstCtrl.y = (int) (mline.y1 - half);
		secondCtrl.x = (int) (mline.x2 - half);
		secondCtrl.y = (int) (mline.y2 - half);
		middleCtrl.x = (int) ((mline.x2 + mline.x1) / 2 - half);
		middleCtrl.y = (int) ((mline.y2 + mline.y1) / 2 - half);
		// When the endpoints coincide, d is 0 and the arrowhead update is skipped, which avoids
		// dividing by zero and leaves the strokes where they were.
		double d = Math.abs(Point2D.distance(mline.x1, mline.y1, mline.x2,
				mline.y2));
		if (d > 0) {
			// Each wing starts from the end point and steps arrowLen along the unit vector back
			// toward the start, turned sideways by half the perpendicular: for (30,30)-(120,30), d
			// is 90, giving wings starting at (105,37) and (105,22).
			aline1.x1 = (int) (mline.x2 + arrowLen
					* ((mline.x1 - mline.x2) + (mline.y1 - mline.y2) / 2) / d);
			aline1.y1 = (int) (mline.y2 + arrowLen
					* ((mline.y1 - mline.y2) - (mline.x1 - mline.x2) / 2) / d);
			aline2.x1 = (int) (mline.x2 + arrowLen
					* ((mline.x1 - mline.x2) - (mline.y1 - mline.y2) / 2) / d);
			aline2.y1 = (int) (mline.y2 + arrowLen
					* ((mline.y1 - mline.y2) + (mline.x1 - mline.x2) / 2) / d);
			aline1.x2 = mline.x2;
			aline1.y2 = mline.y2;
			aline2.x2 = mline.x2;
			aline2.y2 = mline.y2;
		}
	}

	/** 删除形状 */
	public boolean removeShape(int pos) {
		// pos must be 0 or 1 because the array always has two slots; any other index throws
		// ArrayIndexOutOfBoundsException.
		connectRelationObject[pos] = null;
		return true;
	}

	/** 增加关联形状 */
	public boolean addConnectShape(IShape shape, int pos) {
		connectRelationObject[pos] = shape;
		return true;
	}

	public void setSelected(boolean bool) {
		this.selected = bool;
	}

	public void setText(String text) {
		this.text = text;
	}

	public IShape contains(MouseEvent e) {
		Point2D.Double d = new Point2D.Double(e.getX(), e.getY());
		// The point counts as a hit within C_H_W of the segment or inside any of the three
		// handles.
		if (this.mline.ptSegDist(d) <= IShape.C_H_W) {
			return this;
		}
		if (this.firstCtrl.contains(d)) {
			return this;
		}
		if (this.middleCtrl.contains(d)) {
			return this;
		}
		if (this.secondCtrl.contains(d)) {
			return this;
		}
		if (this.aline1.contains(d) || this.aline2.contains(d)) {
			return this;
		}
		return null;
	}

	public Object getConnectionRelationObject() {
		return connectRelationObject;
	}

	public boolean contains(Point p) {
		if (this.mline.ptSegDist(p) <= IShape.C_H_W) {
			return true;
		}
		if (this.firstCtrl.contains(p)) {
			return true;
		}
		if (this.middleCtrl.contains(p)) {
			return true;
		}
		if (this.secondCtrl.contains(p)) {
			return true;
		}
		if (this.aline1.contains(p) || this.aline2.contains(p)) {
			return true;
		}
		return false;
	}

	public boolean contains(Rectangle rectangle) {
		// A selection rectangle must hold both endpoints; the midpoint handle and arrowhead are
		// not checked.
		if (!rectangle.contains(new Point2D.Double(this.mline.x1,
				this.mline.y1))) {
			return false;
		}
		if (!rectangle.contains(new Point2D.Double(this.mline.x2,
				this.mline.y2))) {
			return false;
		}
		return true;
	}

	public void setShape_id(long id) {
		this.shape_id = id;
	}

	public void setShape_type(int type) {
		this.shape_type = type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit id into an int, matching equals, which compares only shape_id.
		result = prime * result + (int) (shape_id ^ (shape_id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so instances of two different subclasses are never equal
		// even with the same id.
		if (getClass() != obj.getClass())
			return false;
		AbstractLineShape other = (AbstractLineShape) obj;
		if (shape_id != other.shape_id)
			return false;
		return true;
	}

	/**
	 * Returns the live segment, so changes through it appear after the next changeControlPoint.
	 */
	public Line2D.Double getMline() {
		return mline;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Swaps in a new two-slot array rather than clearing the old one.
	 */
	public boolean removeAllConnectionRelation() {
		connectRelationObject = new Object[2];
		changeControlPoint();
		return true;
	}

	/**
	 * Selector 9 gives the midpoint, 1, 3, 5 and 7 the start point, 2, 4, 6 and 8 the end point,
	 * and any other value (0,0).
	 */
	public Point2D getMaxNumberByType(final int i) {
		double x = 0, y = 0;
		if (i == 9) {
			x = (this.mline.x1 + this.mline.x2) / 2;
			y = (this.mline.y1 + this.mline.y2) / 2;
			return new Point2D.Double(x, y);
		} else if (i == 3
				|| i == 5
				|| i == 7
				|| i == 1) {
			x = this.mline.x1;
			y = this.mline.y1;
			return new Point2D.Double(x, y);
		} else if (i == 4
				|| i == 8
				|| i == 6
				|| i == 2) {
			x = this.mline.x2;
			y = this.mline.y2;
			return new Point2D.Double(x, y);
		} else {
			return new Point2D.Double();
		}
	}

	public int getResolution() {
		return resolution;
	}

	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	/**
	 * Handles and arrowhead follow the new segment only after the next draw or
	 * removeAllConnectionRelation.
	 */
	public void setMline(Line2D.Double mline) {
		this.mline = mline;
	}
}

/*
 * A rectangular diagram shape that can be drawn, moved, resized by handles and joined to line
 * shapes. Four 60x60 handles sit centred on the edge midpoints and are rebuilt from `rectangle` on
 * every call, so they always follow its current geometry. `addConnectLine` snaps a line end onto
 * the centre of a handle and records a `ConnectionRelation` for it. `changeControlPoint`, run from
 * `draw` and `setRectangle`, then moves every recorded line end back onto its handle after the
 * rectangle has moved.
 */
package com.printer.model.abstr;

import com.printer.model.ConnectionRelation;
import com.printer.model.IShape;
import com.printer.model.impl.SwimlaneShape;
import com.lormeria.cbod.flex.tcd.util.RandomHelper;
import com.lormeria.cbod.flex.tcd.util.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class AbstractRectangleShape implements IShape {
	private static final long serialVersionUID = -7453461640366049939L;

	protected int shape_type = -10;// 形状类型

	protected String preLineText = "";// 连接线上的文字

	protected long shape_id = RandomHelper.getLongID().intValue();// 形状ID

	protected String text = "AbstractRectangleShape";// 形状文字

	protected boolean selected = false;// 是否被选中

	protected Rectangle2D.Double rectangle = null; // 矩形边框

	/**
	 * Each relation holds a handle number (1 to 4, from `getCtrlPoint`), which end of the line is
	 * attached (0 start, 1 end) and the line itself.
	 */
	protected List<ConnectionRelation> connectionRelationObject = null;

	private int resolution; // 记录dpi值

	public AbstractRectangleShape() {
		super();
		selected = true;
		rectangle = new Rectangle2D.Double(0, 0, 70, 500);
		connectionRelationObject = new ArrayList<ConnectionRelation>();
		resolution = Utils.RESOLUTION;
	}

	/**
	 * The copy gets new geometry of its own and an empty relation list, so lines attached to the
	 * source stay with the source. `shape_id` comes from the field initializer, not from `shape`,
	 * and `preLineText` is not copied.
	 */
	public AbstractRectangleShape(AbstractRectangleShape shape) {
		super();
		selected = true;
		rectangle = new Rectangle2D.Double(shape.getRectangle().x, shape
				.getRectangle().y, shape.getRectangle().width,
				shape.getRectangle().height);
		text = shape.text;
		shape_type = shape.getShape_type();
		connectionRelationObject = new ArrayList<ConnectionRelation>();
		resolution = shape.getResolution();
	}

	/**
	 * 更改所有连接线的控制点坐标位置
	 */
	protected void changeControlPoint() {
		for (ConnectionRelation cr : connectionRelationObject) {
			changeLinePoint(cr.getLinePointId(), (AbstractLineShape) cr
					.getShape(), cr.getCtrlId());
		}
	}

	/**
	 * 获取控制点
	 * @param fx
	 * @param fy
	 * @return int 
	 */
	private int getCtrlPoint(int fx, int fy) {
		int x = (int) rectangle.x;
		int y = (int) rectangle.y;
		int w = (int) rectangle.width;
		int h = (int) rectangle.height;
		Point topLeft = new Point(x, y);
		Point bottomLeft = new Point(x, y + h);
		Point bottomRight = new Point(x + w, y + h);
		Point topRight = new Point(x + w, y);
		Point center = new Point((topLeft.x + bottomRight.x) / 2,
				(topLeft.y + bottomRight.y) / 2);

		Rectangle up = getUp();
		Rectangle down = getDown();
		Rectangle left = getLeft();
		Rectangle right = getRight();

		Polygon polygon = null;
		Point linePoint = new Point(fx, fy);

		polygon = new Polygon();
		polygon.addPoint(topRight.x, topRight.y);
		polygon.addPoint(topLeft.x, topLeft.y);
		polygon.addPoint(center.x, center.y);
		if (!polygon.contains(linePoint) && !up.contains(linePoint)) {
			polygon = new Polygon();
			polygon.addPoint(bottomLeft.x, bottomLeft.y);
			polygon.addPoint(bottomRight.x, bottomRight.y);
			polygon.addPoint(center.x, center.y);
			if (!polygon.contains(linePoint) && !down.contains(linePoint)) {
				polygon = new Polygon();
				polygon.addPoint(topLeft.x, topLeft.y);
				polygon.addPoint(bottomLeft.x, bottomLeft.y);
				polygon.addPoint(center.x, center.y);
				if (!polygon.contains(linePoint) && !left.contains(linePoint)) {
					polygon = new Polygon();
					polygon.addPoint(bottomRight.x, bottomRight.y);
					polygon.addPoint(topRight.x, topRight.y);
					polygon.addPoint(center.x, center.y);
					if (!polygon.contains(linePoint)
							&& !right.contains(linePoint)) {
						return -1;
					}
					return 4;
				}
				return 3;
			}
			return 2;
		}
		return 1;
	}

	/**
	 * `ctrlPoint` picks the handle centre and `ctrlidFirst` picks which line end receives it.
	 * Example: for rect x=100, y=200, width=70, `getUp` is at (105,170), so the line end goes to
	 * (135,200), the top edge midpoint. A handle of -1 or an end other than 0 or 1 leaves the line
	 * unchanged.
	 */
	protected void changeLinePoint(int ctrlidFirst, AbstractLineShape ls,
			int ctrlPoint) {
		double x = 0;
		double y = 0;

		Rectangle up = getUp();
		Rectangle down = getDown();
		Rectangle left = getLeft();
		Rectangle right = getRight();

		switch (ctrlPoint) {
		case 1: {
			x = up.x + 30;
			y = up.y + 30;
			break;
		}
		case 2: {
			x = down.x + 30;
			y = down.y + 30;

			break;
		}
		case 3: {
			x = left.x + 30;
			y = left.y + 30;

			break;
		}
		case 4: {
			x = right.x + 30;
			y = right.y + 30;

			break;
		}
		default: {
			return;
		}
		}
		switch (ctrlidFirst) {
		case 0: {
			ls.mline.x1 = x;
			ls.mline.y1 = y;

			break;
		}
		case 1: {
			ls.mline.x2 = x;
			ls.mline.y2 = y;
			break;
		}
		}
	}

	@Override
	public boolean addConnectLine(IShape shape) {
		AbstractLineShape ls = (AbstractLineShape) shape;
		if (connectionRelationObject != null
				&& connectionRelationObject.size() > 0) {
			for (ConnectionRelation cr : connectionRelationObject) {
				if (cr != null && cr.getShape().equals(shape)) {
					return false;
				}
			}
		}
		// A filled slot 0 or 1 in the line's own relation array means that end is already bound to
		// a shape, so it is not attached again.
		boolean start = true;
		boolean end = true;
		Object[] objs = (Object[]) ((AbstractLineShape) shape)
				.getConnectionRelationObject();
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
		// 加到连接对象中
		int fx = (int) ((AbstractLineShape) shape).mline.x1;
		int fy = (int) ((AbstractLineShape) shape).mline.y1;
		int sx = (int) ((AbstractLineShape) shape).mline.x2;
		int sy = (int) ((AbstractLineShape) shape).mline.y2;
		// The start end is tried first, so a line with both free ends on this shape attaches only
		// its start.
		if (contains(new Point(fx, fy)) && start) {
			int ctrlPoint = getCtrlPoint(fx, fy);
			changeLinePoint(0, ls, ctrlPoint);
			((AbstractLineShape) shape).addConnectShape(this, 0);
			connectionRelationObject.add(new ConnectionRelation(ctrlPoint, 0,
					(AbstractLineShape) shape));
		} else if (contains(new Point(sx, sy)) && end) {
			int ctrlPoint = getCtrlPoint(sx, sy);
			changeLinePoint(1, ls, ctrlPoint);
			((AbstractLineShape) shape).addConnectShape(this, 1);
			connectionRelationObject.add(new ConnectionRelation(ctrlPoint, 1,
					(AbstractLineShape) shape));
		}
		return true;
	}

	@Override
	public boolean addConnectShape(IShape shape, int pos) {
		return false;
	}

	@Override
	public IShape contains(MouseEvent e) {
		Point2D.Double point = new Point2D.Double(e.getX(), e.getY());
		if (rectangle.contains(point)) {// 点在矩形中
			return this;
		}
		return null;
	}

	@Override
	public boolean contains(Rectangle r) {
		Rectangle up = getUp();
		Rectangle down = getDown();
		Rectangle left = getLeft();
		Rectangle right = getRight();

		// 判断矩形是否包含四个控制点的左上角
		if (!r.contains(new Point2D.Double(up.x, up.y)))
			return false;
		if (!r.contains(new Point2D.Double(down.x, down.y)))
			return false;
		if (!r.contains(new Point2D.Double(left.x, left.y)))
			return false;
		if (!r.contains(new Point2D.Double(right.x, right.y)))
			return false;
		return true;
	}

	@Override
	public boolean contains(Point p) {
		if (rectangle.getMaxX() == p.getX())
			p.setLocation(p.getX() - 1, p.getY());
		if (rectangle.getMaxY() == p.getY())
			p.setLocation(p.getX(), p.getY() - 1);
		if (rectangle.getX() == p.getX())
			p.setLocation(p.getX() + 1, p.getY());
		if (rectangle.getY() == p.getY())
			p.setLocation(p.getX(), p.getY() + 1);

		if (rectangle.contains(p)) {
			return true;
		}

		Rectangle up = getUp();
		Rectangle down = getDown();
		Rectangle left = getLeft();
		Rectangle right = getRight();
		if (up.contains(p))
			return true;
		if (down.contains(p))
			return true;
		if (left.contains(p))
			return true;
		if (right.contains(p))
			return true;

		return false;
	}

	@Override
	public void draw(Graphics2D g, boolean showCtrlPoint) {
		// Lines are re-snapped before painting so that they meet the handles where they are drawn
		// this frame.
		changeControlPoint();
		if (selected) {
			g.setColor(IShappeColor.DEFAULT_SELECTED);
			g.fill(rectangle);
		} else {
			g.setColor(IShappeColor.DEFAULT_COLOR);
		}
		// The outline is always drawn in `DEFAULT_COLOR`; selection only adds the fill.
		g.setColor(IShappeColor.DEFAULT_COLOR);

		g.setStroke(DEFAULT_STROKE);
		g.draw(rectangle);
		g.setColor(IShappeColor.DEFAULT_CTRL_COLOR);
		if (showCtrlPoint) {
			Rectangle up = getUp();
			Rectangle down = getDown();
			Rectangle left = getLeft();
			Rectangle right = getRight();

			g.draw(up);
			g.draw(down);
			g.draw(left);
			g.draw(right);
			g.fill(up);
			g.fill(down);
			g.fill(left);
			g.fill(right);
			g.setColor(IShappeColor.DEFAULT_COLOR);
		}
	}

	@Override
	public Object getConnectionRelationObject() {
		return connectionRelationObject;
	}

	@Override
	public int getCtrlPointId(Point p) {
		Rectangle up = getUp();
		Rectangle down = getDown();
		Rectangle left = getLeft();
		Rectangle right = getRight();
		if (right.contains(p)) {
			return 5;
		}
		if (down.contains(p)) {
			return 3;
		}
		if (up.contains(p)) {
			return 2;
		}
		if (left.contains(p)) {
			return 4;
		}
		return 0;
	}

	@Override
	public Point2D getMaxNumberByType(int pointType) {
		double x = 0;
		double y = 0;
		if (pointType == 9) {// 中心
			x = (2 * rectangle.x + rectangle.width) / 2;
			y = (2 * rectangle.y + rectangle.height) / 2;
			return new Point2D.Double(x, y);
		}
		if (pointType == 7) {// 左下
			x = rectangle.x;
			y = rectangle.y + rectangle.height;
			return new Point2D.Double(x, y);
		}
		if (pointType == 2) {// 外上
			x = rectangle.x + rectangle.width / 2;
			y = rectangle.y;
			return new Point2D.Double(x, y);
		}
		if (pointType == 8) {// 右下
			x = rectangle.x + rectangle.width;
			y = rectangle.y + rectangle.height;
			return new Point2D.Double(x, y);
		}
		if (pointType == 3) {// 左中
			x = rectangle.x;
			y = rectangle.y + rectangle.height / 2;
			return new Point2D.Double(x, y);
		}
		if (pointType == 4) {// 右中
			x = rectangle.x + rectangle.width;
			y = rectangle.y + rectangle.height / 2;
			return new Point2D.Double(x, y);
		}
		if (pointType == 5) {// 左上
			x = rectangle.x;
			y = rectangle.y;
			return new Point2D.Double(x, y);
		}
		if (pointType == 1) {// 中上
			x = rectangle.x + rectangle.width / 2;
			y = rectangle.y;
			return new Point2D.Double(x, y);
		}
		if (pointType == 6) {// 右上
			x = rectangle.x + rectangle.width;
			y = rectangle.y;
			return new Point2D.Double(x, y);
		}
		return new Point2D.Double();
	}

	@Override
	public long getShape_id() {
		return shape_id;
	}

	@Override
	public int getShape_type() {
		return shape_type;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void processCursorEvent(Point point, Point p) {
		rectangle.x = rectangle.x + point.x - p.x;
		rectangle.y = rectangle.y + point.y - p.y;
	}

	@Override
	public void processCursorEvent(Point point, int ctrlId) {
		int x = point.x;
		int y = point.y;
		if (ctrlId == 0) {
			x = (int) Math.max(rectangle.width / 2, x);
			y = (int) Math.max(rectangle.height / 2, y);
		}
		switch (ctrlId) {
		case 0: {
			// 移动
			rectangle.x = x - rectangle.getWidth() / 2;
			rectangle.y = y - rectangle.getHeight() / 2;
			break;
		}
		case 2: {
			// 调整上边界
			if (y < rectangle.y) {
				rectangle.height = rectangle.y - y + rectangle.height;
			} else {
				rectangle.height = rectangle.height - y + rectangle.y;
			}
			rectangle.y = y;
			break;
		}
		case 3: {
			// 调整高度
			if (y < rectangle.y + 20) {
				return;
			}
			rectangle.height = y - rectangle.y;
			break;
		}
		case 4: {
			if (x > rectangle.x + rectangle.width - 20) {
				return;
			}
			if (x > rectangle.x) {
				// 收缩宽度
				rectangle.width = rectangle.width - (x - rectangle.x);
				rectangle.x = x;
			} else {
				// 扩展宽度
				rectangle.width = rectangle.width + (rectangle.x - x);
				rectangle.x = x;
			}
			break;
		}
		case 5: {
			if (x < rectangle.x + 20) {
				return;
			}
			rectangle.width = x - rectangle.x;
			break;
		}
		default: {
			return;
		}
		}
	}

	@Override
	public void processKeyEvent(KeyEvent e, int type) {
		if (KeyEvent.VK_UP == e.getKeyCode()) {
			rectangle.y = rectangle.y - 5.0;
		} else if (KeyEvent.VK_DOWN == e.getKeyCode()) {
			rectangle.y = rectangle.y + 5.0;
		} else if (KeyEvent.VK_LEFT == e.getKeyCode()) {
			rectangle.x = rectangle.x - 5.0;
		} else if (KeyEvent.VK_RIGHT == e.getKeyCode()) {
			rectangle.x = rectangle.x + 5.0;
		}
	}

	@Override
	public boolean removeAllConnectionRelation() {
		// A new empty list replaces the old one, so `changeControlPoint` then has nothing to move.
		connectionRelationObject = new ArrayList<ConnectionRelation>();
		changeControlPoint();
		return true;
	}

	@Override
	public boolean removeConnectLine(IShape shape) {
		// The loop stops right after `remove`, since going on iterating the changed list would
		// throw `ConcurrentModificationException`. Only the first match is removed, and the result
		// is true whether or not a match was found.
		for (ConnectionRelation cr : connectionRelationObject) {
			if (cr.getShape().equals(shape)) {// 删除线的关联Line2D
				connectionRelationObject.remove(cr);
				break;
			}
		}
		return true;
	}

	@Override
	public boolean removeShape(int pos) {
		return false;
	}

	@Override
	public void setSelected(boolean select) {
		this.selected = select;
	}

	@Override
	public void setShape_id(long id) {
		this.shape_id = id;
	}

	@Override
	public void setShape_type(int type) {
		this.shape_type = type;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	public Rectangle2D.Double getRectangle() {
		return rectangle;
	}

	/**
	 * Keeps the given object rather than a copy, then moves attached lines onto the new handles.
	 */
	public void setRectangle(Rectangle2D.Double rectangle) {
		this.rectangle = rectangle;
		changeControlPoint();
	}

	// 检查是否在同一个泳道图之下
	public boolean existSubSystem(SwimlaneShape sw) {
		double swX1 = sw.getRectangle().x;
		double swX2 = sw.getRectangle().width + swX1;

		double comperX1 = getRectangle().x;
		double comperX2 = getRectangle().width + comperX1;

		// 在泳道图左右两个值之间
		if (swX1 < comperX1 && comperX1 < swX2) {
			return true;
		} else if (swX1 > comperX1 && swX1 < comperX2) {
			return true;
		}
		return false;
	}

	@Override
	public int getResolution() {
		return resolution;
	}

	@Override
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	@Override
	public String getPreLineText() {
		return preLineText;
	}

	@Override
	public void setPreLineText(String preLineText) {
		this.preLineText = preLineText;
	}

	/**
	 * Each handle is a 60x60 square centred on an edge midpoint, with its corner truncated to
	 * `int`. `getDown`, `getLeft` and `getRight` follow the same pattern.
	 */
	public Rectangle getUp() {
		int x = (int) (rectangle.x + rectangle.width / 2 - 30.0);
		int y = (int) (rectangle.y - 30.0);
		return new Rectangle(x, y, 60, 60);
	}

	public Rectangle getDown() {
		int x = (int) (rectangle.x + rectangle.width / 2 - 30.0);
		int y = (int) (rectangle.y + rectangle.height - 30.0);
		return new Rectangle(x, y, 60, 60);
	}

	public Rectangle getLeft() {
		int x = (int) (rectangle.x - 30.0);
		int y = (int) (rectangle.y + rectangle.height / 2 - 30.0);
		return new Rectangle(x, y, 60, 60);
	}

	public Rectangle getRight() {
		int x = (int) (rectangle.x + rectangle.width - 30.0);
		int y = (int) (rectangle.y + rectangle.height / 2 - 30.0);
		return new Rectangle(x, y, 60, 60);
	}
}

/*
 * Defines the contract for every diagram shape: painting with optional control handles, moving and
 * resizing by mouse or keys, hit testing, selection, text, and links between shapes and lines.
 * Integer constants name drag handles (CTRL_*), shape kinds (TYPE_*), the side of a shape or the
 * end of a line used in a link (CTRLID_*), and the bounding-box points that getMaxNumberByType can
 * return (MAX_*). Shared colours, stroke and font give all implementations the same look. It
 * extends Serializable, so shapes can be written with Java serialization.
 */
package com.printer.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * 对象接口
 */
public interface IShape extends Serializable {
	/**
	 * Half the side of each square control handle; the ellipse shape builds 60x60 handles (2 *
	 * C_H_W) centred on its edge midpoints.
	 */
	int C_H_W = 30;
	// 控制点类型
	public static final int CTRL_DEFAULT_MOVE = 0;
	/**
	 * CTRL_* values come from getCtrlPointId and are passed to processCursorEvent(Point, int) to
	 * choose between moving the shape and resizing it from one handle.
	 */
	public static final int CTRL_HOTPOINT_MOVE = 1;
	public static final int CTRL_UP_MOVE = 2;
	public static final int CTRL_DOWN_MOVE = 3;
	public static final int CTRL_LEFT_MOVE = 4;
	public static final int CTRL_RIGHT_MOVE = 5;
	public static final int CTRL_LINE_MOVE_FIRST = 6;
	public static final int CTRL_LINE_MOVE_MIDDLE = 7;
	public static final int CTRL_LINE_MOVE_SECONT = 8;
	public static final int CTRL_NULL = -1;
	// 形状类型
	public static final int TYPE_STATE = 2;
	public static final int TYPE_LINE = 4;
	public static final int TYPE_BEGIN = 10;
	public static final int TYPE_END = 12;
	public static final int TYPE_SWINLANE = 0x3f;
	public static final int TYPE_INTERFACE = 0x4c;
	public static final int TYPE_CONDITION = 0x4d;
	public static final int TYPE_HFOLDLINE = 0x4e;
	public static final int TYPE_VFOLDLINE = 0x4f;

	/**
	 * CTRLID_UP to CTRLID_RIGHT name the side a line end snaps to, and CTRLID_FIRST/CTRLID_SECOND
	 * name the line end; CTRLID_UP and CTRLID_SECOND are both 1, so argument position decides the
	 * meaning.
	 */
	int CTRLID_NULL = -1;
	int CTRLID_UP = 1;
	int CTRLID_DOWN = 2;
	int CTRLID_LEFT = 3;
	int CTRLID_RIGHT = 4;
	int CTRLID_FIRST = 0;
	int CTRLID_SECOND = 1;

	int MAX_UP_POINT = 1;
	int MAX_DOWN_POINT = 2;
	int MAX_LEFT_POINT = 3;
	int MAX_RIGHT_POINT = 4;
	int MAX_UP_LEFT_POINT = 5;
	int MAX_UP_RIGHT_POINT = 6;
	int MAX_DOWN_LEFT_POINT = 7;
	int MAX_DOWN_RIGHT_POINT = 8;
	int MAX_CENTER_POINT = 9;

	/**
	 * These statics are mutable and shared, so reassigning one recolours every shape on its next
	 * draw; all selected colours start as the same DEFAULT_SELECTED instance.
	 */
	public class IShappeColor {
		public static Color DEFAULT_COLOR = Color.black;
		public static Color DEFAULT_STATE_COLOR = new Color(187, 238, 194);
		public static Color DEFAULT_INTERFACE_COLOR = new Color(161, 144, 186);
		public static Color DEFAULT_SWIMLANE_COLOR = new Color(172, 247, 253);
		public static Color DEFAULT_BEGIN_COLOR = new Color(112, 48, 160);
		public static Color DEFAULT_END_COLOR = new Color(112, 48, 160);
		public static Color DEFAULT_CTRL_COLOR = new Color(188, 191, 237);
		public static Color DEFAULT_LINE_COLOR = DEFAULT_COLOR;
		public static Color DEFAULT_SELECTED = new Color(255, 255, 0);
		public static Color DEFAULT_SELECTED_STATE_COLOR = DEFAULT_SELECTED;
		public static Color DEFAULT_SELECTED_INTERFACE_COLOR = DEFAULT_SELECTED;
		public static Color DEFAULT_SELECTED_SWIMLANE_COLOR = DEFAULT_SELECTED;
		public static Color DEFAULT_SELECTED_BEGIN_COLOR = DEFAULT_SELECTED;
		public static Color DEFAULT_SELECTED_END_COLOR = DEFAULT_SELECTED;
		public static Color DEFAULT_SELECTED_LINE_COLOR = DEFAULT_SELECTED;
	}

	public static final Stroke DEFAULT_STROKE = new BasicStroke(1.3f);
	public static final Font DEFAULT_FONT = new Font("楷体_GB2312", Font.BOLD, 18);

	public void draw(Graphics2D g, boolean showCtrlPoint);

	/**
	 * The ellipse implementation translates the shape by point minus p.
	 */
	public void processCursorEvent(Point point, Point p);

	public void processCursorEvent(Point point, int ctrlId);

	public void processKeyEvent(KeyEvent e, final int type);

	public int getCtrlPointId(Point p);

	/**
	 * Returns the hit shape or null rather than a boolean.
	 */
	public IShape contains(MouseEvent e);

	public boolean contains(Rectangle r);

	public boolean contains(Point p);

	public void setSelected(boolean selected);

	public boolean isSelected();

	public void setText(String text);

	public String getText();

	public int getShape_type();

	public void setShape_type(int shape_type);

	public String getPreLineText();

	public void setPreLineText(String preLineText);

	public long getShape_id();

	public void setShape_id(long shape_id);

	public boolean addConnectLine(IShape shape);

	public boolean removeConnectLine(IShape shape);

	public boolean addConnectShape(IShape shape, int line_pos);

	public boolean removeShape(int postion);

	/**
	 * The ellipse shape returns its live List of relations, while addConnectLine casts a line's
	 * result to Object[].
	 */
	public Object getConnectionRelationObject();

	public boolean removeAllConnectionRelation();

	public Point2D getMaxNumberByType(int maxType);

	public int getResolution();

	public void setResolution(int resolution);
}

package com.printer.biz.impl;

import com.lormeria.cbod.flex.tcd.bean.TCDImageBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageItem;
import com.lormeria.cbod.flex.tcd.bean.TCDImagePath;
import com.lormeria.cbod.flex.tcd.util.RandomHelper;
import com.printer.biz.IPrinterBiz;
import com.printer.gui.DrawPanel;
import com.printer.io.IPrinterFile;
import com.printer.io.impl.PrinterFileImpl;
import com.printer.model.IShape;
import com.printer.model.abstr.AbstractEllipseShape;
import com.printer.model.abstr.AbstractLineShape;
import com.printer.model.abstr.AbstractRectangleShape;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Flow charts of requirements (.vkd, written by PrinterFileImpl): loading with the lines joined
 * to the shapes their ends lie on, and the TCD image bean: one item per state/condition/
 * interface/begin/end shape, one path (scene) per route from a begin shape to an end shape that
 * visits no shape twice, and a PNG of the chart with each path's shapes marked. Visio (.vsd)
 * files need MS Visio through jacob, which is not here: they give null / false.
 */
public class PrinterBizImpl implements IPrinterBiz {

	private final IPrinterFile printerFile = new PrinterFileImpl();

	public boolean exportVKDShapesToXML(File vkdFile, DrawPanel drawPanel) {
		return printerFile.exportVKDShapesToXML(vkdFile, drawPanel);
	}

	public boolean exportOtherShapesImage(File fileName, DrawPanel drawPanel) {
		return printerFile.exportOtherShapesImage(fileName, drawPanel);
	}

	public List<IShape> loadVKDShapesImage(File vkdFile) {
		return printerFile.loadVKDShapesImage(vkdFile);
	}

	/** Visio files are read through MS Visio (jacob), which is not available here. */
	public List<IShape> analyseVisioFile(File visioFile) {
		return null;
	}

	/** Visio files are written through MS Visio (jacob), which is not available here. */
	public boolean exportVisioShapesImage(List<IShape> shapesList, File oldvisioFile) {
		return false;
	}

	public List<IShape> getIShapeListByInitConnectRelation(File visioFile) {
		List<IShape> shapes = isVkd(visioFile) ? printerFile.loadVKDShapesImage(visioFile) : analyseVisioFile(visioFile);
		return initConnectRelation(shapes);
	}

	public List<IShape> getIShapeListByInitConnectRelationRecatangle(File visioFile) {
		List<IShape> shapes = isVkd(visioFile) ? printerFile.loadVKDShapesImageRecatangle(visioFile)
				: analyseVisioFile(visioFile);
		return initConnectRelation(shapes);
	}

	/** Item names (the text of the non-line shapes other than begin, end and swimlanes) are unique. */
	public boolean isNameAllow(List<IShape> allShapeList) {
		Set<String> names = new HashSet<String>();
		for (IShape shape : allShapeList) {
			if (isItem(shape) && shape.getShape_type() != IShape.TYPE_BEGIN
					&& shape.getShape_type() != IShape.TYPE_END && !names.add(shape.getText())) {
				return false;
			}
		}
		return true;
	}

	public TCDImageBean getTCDImageBeanByIShaps(List<IShape> alist, String upperNum, File imageFile,
			String productName) {
		return buildImageBean(alist, upperNum, imageFile);
	}

	public TCDImageBean getTCDImageBeanByIShapsRectangle(List<IShape> alist, String upperNum, File origFile,
			String productName) {
		return buildImageBean(alist, upperNum, origFile);
	}

	private static boolean isVkd(File file) {
		return file.getName().toLowerCase().endsWith(".vkd");
	}

	private static boolean isLine(IShape shape) {
		return shape instanceof AbstractLineShape;
	}

	private static boolean isItem(IShape shape) {
		return !isLine(shape) && shape.getShape_type() != IShape.TYPE_SWINLANE;
	}

	/** Joins each line end to the shape it lies on. */
	private List<IShape> initConnectRelation(List<IShape> shapes) {
		if (shapes == null) {
			return null;
		}
		for (IShape line : shapes) {
			if (isLine(line)) {
				for (IShape shape : shapes) {
					if (!isLine(shape) && shape.getShape_type() != IShape.TYPE_SWINLANE) {
						shape.addConnectLine(line);
					}
				}
			}
		}
		return shapes;
	}

	private TCDImageBean buildImageBean(List<IShape> shapes, String imageName, File imageDir) {
		if (shapes == null || shapes.isEmpty()) {
			return null;
		}
		TCDImageBean bean = new TCDImageBean();
		bean.setTimeId(RandomHelper.getLongID().toString());
		bean.setImageName(imageName);
		bean.setAddTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

		// items, and the lines leaving each item (first end -> second end)
		Map<IShape, TCDImageItem> items = new HashMap<IShape, TCDImageItem>();
		Map<IShape, List<AbstractLineShape>> outLines = new HashMap<IShape, List<AbstractLineShape>>();
		List<IShape> begins = new ArrayList<IShape>();
		for (IShape shape : shapes) {
			if (!isItem(shape)) {
				continue;
			}
			TCDImageItem item = new TCDImageItem();
			item.setText(shape.getText());
			item.setTimeId(String.valueOf(shape.getShape_id()));
			item.setType(shape.getShape_type());
			item.setPreLineText(shape.getPreLineText());
			item.setBeIncludeBySwinlaneList(swimlanesOf(shape, shapes));
			items.put(shape, item);
			bean.getAllImageItemMap().put(item.getTimeId(), item);
			outLines.put(shape, new ArrayList<AbstractLineShape>());
			if (shape.getShape_type() == IShape.TYPE_BEGIN) {
				begins.add(shape);
			}
		}
		for (IShape shape : shapes) {
			if (isLine(shape)) {
				Object[] ends = (Object[]) shape.getConnectionRelationObject();
				if (ends != null && ends[0] != null && ends[1] != null && outLines.containsKey(ends[0])) {
					outLines.get(ends[0]).add((AbstractLineShape) shape);
				}
			}
		}

		File image = new File(imageDir, bean.getTimeId() + ".png");
		exportImage(shapes, null, image);
		bean.setImagePath(image.getAbsolutePath());

		List<List<IShape>> routes = new ArrayList<List<IShape>>();
		for (IShape begin : begins) {
			List<IShape> route = new ArrayList<IShape>();
			route.add(begin);
			walk(begin, route, outLines, routes);
		}
		String sceneBase = imageName.lastIndexOf('.') > 0 ? imageName.substring(0, imageName.lastIndexOf('.')) : imageName;
		for (int i = 0; i < routes.size(); i++) {
			List<IShape> route = routes.get(i);
			TCDImagePath path = new TCDImagePath();
			path.setTimeId(RandomHelper.getLongID().toString());
			path.setImageBeanId(bean.getTimeId());
			path.setSceneName(sceneBase + "_" + (i + 1));
			path.setCycle(false);
			List<String> itemSequence = new ArrayList<String>();
			StringBuilder lineSequence = new StringBuilder();
			Map<String, String> descriptions = new HashMap<String, String>();
			for (int j = 0; j < route.size(); j++) {
				String itemId = items.get(route.get(j)).getTimeId();
				itemSequence.add(itemId);
				if (j > 0) {
					AbstractLineShape line = lineBetween(route.get(j - 1), route.get(j), outLines);
					if (lineSequence.length() > 0) {
						lineSequence.append(',');
					}
					lineSequence.append(line.getShape_id());
					descriptions.put(itemId, line.getText());
				}
			}
			path.setItemSequenceList(itemSequence);
			path.setLineSequenceList(lineSequence.toString());
			path.setDescriptionMap(descriptions);
			path.setBeginItem(itemSequence.get(0));
			path.setEndItem(itemSequence.get(itemSequence.size() - 1));
			File pathImage = new File(imageDir, path.getTimeId() + ".png");
			exportImage(shapes, route, pathImage);
			path.setImagePath(pathImage.getAbsolutePath());
			bean.getAllImagePathMap().put(path.getTimeId(), path);
			bean.getAllImagePathList().add(path.getTimeId());
		}
		return bean;
	}

	/** Depth-first: every route to an end shape that visits no shape twice. */
	private void walk(IShape from, List<IShape> route, Map<IShape, List<AbstractLineShape>> outLines,
			List<List<IShape>> routes) {
		if (from.getShape_type() == IShape.TYPE_END) {
			routes.add(new ArrayList<IShape>(route));
			return;
		}
		for (AbstractLineShape line : outLines.get(from)) {
			IShape to = (IShape) ((Object[]) line.getConnectionRelationObject())[1];
			if (outLines.containsKey(to) && !route.contains(to)) {
				route.add(to);
				walk(to, route, outLines, routes);
				route.remove(route.size() - 1);
			}
		}
	}

	private static AbstractLineShape lineBetween(IShape from, IShape to, Map<IShape, List<AbstractLineShape>> outLines) {
		for (AbstractLineShape line : outLines.get(from)) {
			if (((Object[]) line.getConnectionRelationObject())[1] == to) {
				return line;
			}
		}
		return null;
	}

	/** Names of the swimlanes (sub-systems) the shape stands in. */
	private static List<String> swimlanesOf(IShape shape, List<IShape> shapes) {
		List<String> names = new ArrayList<String>();
		Rectangle2D bounds = bounds(shape);
		for (IShape lane : shapes) {
			if (lane.getShape_type() == IShape.TYPE_SWINLANE && lane instanceof AbstractRectangleShape && bounds != null) {
				Rectangle2D r = ((AbstractRectangleShape) lane).getRectangle();
				if (r.getMinX() < bounds.getCenterX() && bounds.getCenterX() < r.getMaxX()) {
					names.add(lane.getText());
				}
			}
		}
		return names;
	}

	private static Rectangle2D bounds(IShape shape) {
		if (shape instanceof AbstractEllipseShape) {
			return ((AbstractEllipseShape) shape).getEllipse().getBounds2D();
		}
		if (shape instanceof AbstractRectangleShape) {
			return ((AbstractRectangleShape) shape).getRectangle();
		}
		return null;
	}

	/** The chart as PNG; the shapes of marked (when given) are drawn selected. */
	private void exportImage(List<IShape> shapes, List<IShape> marked, File file) {
		DrawPanel panel = new DrawPanel();
		for (IShape shape : shapes) {
			shape.setSelected(marked != null && marked.contains(shape));
			panel.getAllShapes().add(shape);
		}
		printerFile.exportOtherShapesImage(file, panel);
	}
}

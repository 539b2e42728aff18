/*
 * Saves and restores diagrams of shapes: it renders a DrawPanel to a PNG sized from the shapes'
 * extents, and it writes or reads a list of IShape as XML through dom4j. There are two parallel
 * XML format families: the plain pair (exportVKDShapesToXML and loadVKDShapesImage) and the
 * Rectangle pair, which also stores shape_PreLine text and builds rectangle-based classes for
 * types 2, 10 and 12. Each public method switches on the integer shape type, and a per-geometry
 * helper writes or reads a mainShape element; the loaders first build an empty shape through one
 * of the two factories and then fill it in. Export and load must agree on element and attribute
 * names, so a change to one helper needs the matching change in its counterpart.
 */
package com.printer.io.impl;

import com.printer.gui.DrawPanel;
import com.printer.io.IPrinterFile;
import com.printer.model.IShape;
import com.printer.model.abstr.AbstractEllipseShape;
import com.printer.model.abstr.AbstractLineShape;
import com.printer.model.abstr.AbstractRectangleShape;
import com.printer.model.impl.BeginShape;
import com.printer.model.impl.BeginShapeRectangle;
import com.printer.model.impl.ConditionShape;
import com.printer.model.impl.EndShape;
import com.printer.model.impl.EndShapeRectangle;
import com.printer.model.impl.HFoldLineShape;
import com.printer.model.impl.InterfaceShape;
import com.printer.model.impl.LineShape;
import com.printer.model.impl.StateShape;
import com.printer.model.impl.StateShapeRectangle;
import com.printer.model.impl.SwimlaneShape;
import com.printer.model.impl.VFoldLineShape;
import com.lormeria.cbod.flex.tcd.util.Utils;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Holds no instance state besides the static logger, so one instance can serve any number of
 * export and load calls.
 */
public class PrinterFileImpl implements IPrinterFile {
	private static final Logger log = Logger.getLogger(PrinterFileImpl.class);

	/**
	 * Paints the whole panel into an ARGB image of the size from getPictureRealSize and writes it
	 * as PNG. Returns false and logs only when an IOException is thrown. An empty panel still
	 * yields an image of 50 by 50 pixels, because the size starts at zero before the margin is
	 * added.
	 */
	@Override
	public boolean exportOtherShapesImage(File f, DrawPanel panel) {

		try {			
			int[] width_heigth = getPictureRealSize(panel);
			BufferedImage image = new BufferedImage(width_heigth[0], width_heigth[1],
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			panel.toPaint(g, false);
			// The Graphics2D is disposed once painting is done, before the image is encoded, so
			// its resources are released whether or not the write succeeds.
			g.dispose();
			ImageIO.write(image, "png", f);
		} catch (IOException e) {
			log.error(this.getClass() + "--->exportOtherShapesImage:"
					+ e.getMessage());
			e.printStackTrace();
			return false;
		}
		log.debug("export Image -->" + f.getAbsoluteFile());
		return true;
	}

	/**
	 * 获取面板最大尺寸（加边距）
	 * @param panel
	 * @return
	 */
	private int[] getPictureRealSize(DrawPanel panel) {
		// Width and height start at 0 and grow to the largest x and y from each shape's
		// getMaxNumberByType(8), truncated to int. Coordinates below zero leave them at 0. For
		// example, maxima at (300.7, 120.2) and (80, 410.9) give 300 and 410 before the margin.
		int[] size = new int[2];// [x,y];
		List<IShape> shapes = panel.getAllShapes();
		Point2D mp;
		for (IShape sp : shapes) {
			mp = sp.getMaxNumberByType(8);
			if (size[0] < mp.getX()) {
				size[0] = (int) mp.getX();
			}
			if (size[1] < mp.getY()) {
				size[1] = (int) mp.getY();
			}
		}
		log.debug("final max panel size = " + size[0] + " " + size[1]);
		// The 50-pixel margin is added once, after the loop, so the example above becomes a 350 by
		// 460 canvas.
		size[0] += 50;
		size[1] += 50;
		return size;
	}

	/**
	 * Builds one IShape element per shape, with a type attribute, a shape_id and a shape_text,
	 * then lets the switch add the mainShape geometry. A type outside the listed cases still gets
	 * its id and text but no mainShape, and loadVKDShapesImage later skips such types. Any
	 * IOException, including its two subclasses caught first, makes the method return false.
	 */
	@Override
	public boolean exportVKDShapesToXML(File f, List<IShape> allShapes) {

		try {
			Document doc = DocumentHelper.createDocument();
			Element root = doc.addElement("IShapeXMLData");
			Element shapeRoot = null;

			for (IShape shape : allShapes) {
				shapeRoot = root.addElement("IShape");
				shapeRoot.addAttribute("type",
						String.valueOf(shape.getShape_type()));
				Element shape_id = shapeRoot.addElement("shape_id");
				shape_id.setText(String.valueOf(shape.getShape_id()));
				Element shape_text = shapeRoot.addElement("shape_text");
				shape_text.setText(shape.getText());

				// Types 2, 10, 12 and 77 are written as ellipse bounds, types 4, 78 and 79 as line
				// endpoints, and types 63 and 76 as rectangle bounds. Each cast throws
				// ClassCastException if the object is not of that class, so the type code must
				// match the object, as it does for shapes built by createShapeFactory.
				switch (shape.getShape_type()) {

				case 2:
					exportXMLEllipseShape(shapeRoot, (AbstractEllipseShape) shape);
					break;
				case 4:
					exportXMLLineShape(shapeRoot, (AbstractLineShape) shape);
					break;
				case 10:
					exportXMLEllipseShape(shapeRoot, (AbstractEllipseShape) shape);
					break;
				case 12:
					exportXMLEllipseShape(shapeRoot, (AbstractEllipseShape) shape);
					break;
				case 63:
					exportXMLSwimlaneShape(shapeRoot, (AbstractRectangleShape) shape);
					break;
				case 76:
					exportXMLInterfaceShape(shapeRoot, (AbstractRectangleShape) shape);
					break;
				case 77:
					exportXMLEllipseShape(shapeRoot, (AbstractEllipseShape) shape);
					break;
				case 78:
					exportXMLLineShape(shapeRoot, (AbstractLineShape) shape);
					break;
				case 79:
					exportXMLLineShape(shapeRoot, (AbstractLineShape) shape);
					break;

				default:
					break;
				}
			}
			// The output is pretty-printed UTF-8. XMLWriter.close() also closes osw, and the
			// finally closes osw again so the file is released even when write throws; closing an
			// already closed writer has no further effect.
			OutputFormat format = OutputFormat.createPrettyPrint();
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(f), "UTF-8"); 
			try {
				XMLWriter writer = new XMLWriter(osw, format); 
				writer.write(doc);
				writer.flush();
				writer.close();
			} finally {
				osw.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Uses the same layout as exportVKDShapesToXML, plus a shape_PreLine element written for every
	 * shape. Types 2, 10 and 12 are stored as rectangle bounds rather than ellipse bounds, to
	 * match loadVKDShapesImageRecatangle. The element names inside mainShape are the same in both
	 * formats.
	 */
	@Override
	public boolean exportVKDShapesToXMLRectangle(File f,List<IShape> allShapes) {

		try {
			Document doc = DocumentHelper.createDocument();
			Element root = doc.addElement("IShapeXMLData");
			Element shapeRoot = null;

			for (IShape shape : allShapes) {
				shapeRoot = root.addElement("IShape");
				shapeRoot.addAttribute("type", String.valueOf(shape.getShape_type()));
				Element shape_id = shapeRoot.addElement("shape_id");
				shape_id.setText(String.valueOf(shape.getShape_id()));

				Element shape_text = shapeRoot.addElement("shape_text");
				shape_text.setText(shape.getText());
				// A line keeps no preline text (null), so its shape_PreLine stays empty.
				Element shape_PreLine = shapeRoot.addElement("shape_PreLine");
				if (shape.getPreLineText() != null) {
					shape_PreLine.setText(shape.getPreLineText());
				}
				
				// Type 77 keeps the ellipse export in this format as well; the Rectangle loader
				// reads it back through loadXMLConditionShape, which uses the same four element
				// names.
				switch (shape.getShape_type()) {

				case 2:
					exportXMLRectangleShape(shapeRoot, (AbstractRectangleShape) shape);
					break;
				case 4:
					exportXMLLineShape(shapeRoot, (AbstractLineShape) shape);
					break;
				case 10:
					exportXMLRectangleShape(shapeRoot, (AbstractRectangleShape) shape);
					break;
				case 12:
					exportXMLRectangleShape(shapeRoot, (AbstractRectangleShape) shape);
					break;
				case 63:
					exportXMLSwimlaneShape(shapeRoot, (AbstractRectangleShape) shape);
					break;
				case 76:
					exportXMLInterfaceShape(shapeRoot, (AbstractRectangleShape) shape);
					break;
				case 77:
					exportXMLEllipseShape(shapeRoot, (AbstractEllipseShape) shape);
					break;
				case 78:
					exportXMLLineShape(shapeRoot, (AbstractLineShape) shape);
					break;
				case 79:
					exportXMLLineShape(shapeRoot, (AbstractLineShape) shape);
					break;

				default:
					break;
				}
			}
			OutputFormat format = OutputFormat.createPrettyPrint();
			OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(f), "UTF-8"); 
			try {
				XMLWriter writer = new XMLWriter(osw, format); 
				writer.write(doc);
				writer.flush();
				writer.close();
			} finally {
				osw.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	
	
	@Override
	public boolean exportVKDShapesToXML(File f, DrawPanel panel) {

		// Delegates to the list overload, so a panel export goes through the plain format and
		// never writes shape_PreLine.
		return exportVKDShapesToXML(f, panel.getAllShapes());
	}

	// reader that does not resolve external entities or DTDs
	private SAXReader createSafeReader() {
		// The three SAX features turn off external general entities, external parameter entities
		// and the loading of external DTDs. A parser that rejects a feature throws SAXException,
		// which is only logged, so the reader is still returned with whatever features it
		// accepted.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			log.debug(e.getMessage());
		}
		return reader;
	}

	/**
	 * Parses the file and turns each child of the root into a shape built by createShapeFactory;
	 * unknown types are skipped. A DocumentException, from an unreadable or malformed file, yields
	 * an empty list rather than a partial one. Only that exception is caught here, so a number
	 * that fails to parse ends the call with NumberFormatException.
	 */
	@Override
	public List<IShape> loadVKDShapesImage(File f) {

		List<IShape> res = new ArrayList<IShape>();

		SAXReader reader = createSafeReader();

		try {
			Document document = reader.read(f);
			Element root = document.getRootElement();

			// A resolution attribute on the root overrides Utils.RESOLUTION. The exporters in this
			// class never write that attribute, so their files load with the default, and every
			// shape in one file gets the same value.
			String resolution = root.attributeValue("resolution");
			int r = Utils.RESOLUTION;
			if (resolution != null && !resolution.isEmpty()) {
				r = Integer.parseInt(resolution);
			}

			List<Element> shapeNode = root.elements();// shapes
			IShape shape = null;

			for (Element shapeElement : shapeNode) {
				Attribute attr = shapeElement.attribute("type");
				// Each child element must carry a type attribute. Its text is trimmed before
				// parsing, so " 77 " parses to 77.
				int type = Integer.parseInt((attr.getValue().trim()));

				shape = createShapeFactory(type);
				if (shape == null) {
					continue;
				}
				// Resolution, type, id and text are set before the geometry switch, so each load
				// helper only fills in coordinates.
				shape.setResolution(r);
				shape.setShape_type(type);
				shape.setShape_id(Long.parseLong(shapeElement
						.elementText("shape_id")));
				shape.setText(shapeElement.elementText("shape_text"));

				Element typeElement = shapeElement.element("mainShape");// get
																		// the
																		// first
																		// pic-type
																		// element.

				switch (type) {
				// Types 2, 10 and 12 read ellipse bounds into the StateShape, BeginShape and
				// EndShape that the factory built. Type 77 goes through loadXMLConditionShape,
				// which reads the same four fields as the ellipse loader.
				case 2:
					loadXMLEllipseShape(typeElement, (AbstractEllipseShape) shape);
					break;
				case 4:
					loadXMLLineShape(typeElement, (AbstractLineShape) shape);
					break;
				case 10:
					loadXMLEllipseShape(typeElement, (AbstractEllipseShape) shape);
					break;
				case 12:
					loadXMLEllipseShape(typeElement, (AbstractEllipseShape) shape);
					break;
				case 63:
					loadXMLSwimlaneShape(typeElement,
							(AbstractRectangleShape) shape);
					break;
				case 76:
					loadXMLInterfaceShape(typeElement,
							(AbstractRectangleShape) shape);
					break;
				case 77:
					loadXMLConditionShape(typeElement,
							(AbstractEllipseShape) shape);
					break;
				case 78:
					loadXMLLineShape(typeElement, (AbstractLineShape) shape);
					break;
				case 79:
					loadXMLLineShape(typeElement, (AbstractLineShape) shape);
					break;

				default:
					break;
				}
				// after set value, add to res
				res.add(shape);
			}

		} catch (DocumentException e) {
			log.debug(e.getMessage());
			return new ArrayList<IShape>();
		}

		return res;
	}

	
	
	
	/**
	 * Mirrors loadVKDShapesImage, but builds shapes through createShapeFactoryRecatangle and reads
	 * rectangle bounds for types 2, 10 and 12, matching the layout written by
	 * exportVKDShapesToXMLRectangle. Error handling is the same: a DocumentException gives an
	 * empty list.
	 */
	@Override
	public List<IShape> loadVKDShapesImageRecatangle(File f) {

		List<IShape> res = new ArrayList<IShape>();

		SAXReader reader = createSafeReader();

		try {
			Document document = reader.read(f);
			Element root = document.getRootElement();

			String resolution = root.attributeValue("resolution");
			int r = Utils.RESOLUTION;
			if (resolution != null && !resolution.isEmpty()) {
				r = Integer.parseInt(resolution);
			}

			List<Element> shapeNode = root.elements();// shapes
			IShape shape = null;
			for (Element shapeElement : shapeNode) {
				Attribute attr = shapeElement.attribute("type");
				int type = Integer.parseInt((attr.getValue().trim()));

				shape = createShapeFactoryRecatangle(type);
				if (shape == null) {
					continue;
				}
				shape.setResolution(r);
				shape.setShape_type(type);
				shape.setShape_id(Long.parseLong(shapeElement
						.elementText("shape_id")));
				shape.setText(shapeElement.elementText("shape_text"));
				// elementText returns null only when shape_PreLine is missing, as in files from
				// the plain exporter. An empty element gives an empty string, so a line saved by
				// the Rectangle exporter gets "" as its preline text here.
				if(shapeElement.elementText("shape_PreLine")!=null){
					shape.setPreLineText(shapeElement.elementText("shape_PreLine"));
				}
				Element typeElement = shapeElement.element("mainShape");// get
																		// the
																		// first
																		// pic-type
																		// element.

				switch (type) {
				case 2:
					loadXMLRectangleShape(typeElement, (AbstractRectangleShape) shape);
					break;
				case 4:
					loadXMLLineShape(typeElement, (AbstractLineShape) shape);
					break;
				case 10:
					loadXMLRectangleShape(typeElement, (AbstractRectangleShape) shape);
					break;
				case 12:
					loadXMLRectangleShape(typeElement, (AbstractRectangleShape) shape);
					break;
				case 63:
					loadXMLSwimlaneShape(typeElement,
							(AbstractRectangleShape) shape);
					break;
				case 76:
					loadXMLInterfaceShape(typeElement,
							(AbstractRectangleShape) shape);
					break;
				case 77:
					loadXMLConditionShape(typeElement,
							(AbstractEllipseShape) shape);
					break;
				case 78:
					loadXMLLineShape(typeElement, (AbstractLineShape) shape);
					break;
				case 79:
					loadXMLLineShape(typeElement, (AbstractLineShape) shape);
					break;

				default:
					break;
				}
				// after set value, add to res
				res.add(shape);
			}

		} catch (DocumentException e) {
			log.debug(e.getMessage());
			return new ArrayList<IShape>();
		}

		return res;
	}
	
	
	
	// ----the following is inner method ---

	protected void exportXMLEllipseShape(Element root, AbstractEllipseShape shape) {

		// Appends a mainShape element with four children that hold the ellipse bounds as decimal
		// text; String.valueOf on a double writes an x of 10 as "10.0", which Double.parseDouble
		// reads back exactly.
		Element mainShape = root.addElement("mainShape");

		Element mainShape_x = mainShape.addElement("mainShape_x");
		mainShape_x.setText(String.valueOf(shape.getEllipse().x));

		Element mainShape_y = mainShape.addElement("mainShape_y");
		mainShape_y.setText(String.valueOf(shape.getEllipse().y));

		Element mainShape_width = mainShape.addElement("mainShape_width");
		mainShape_width.setText(String.valueOf(shape.getEllipse().width));

		Element mainShape_height = mainShape.addElement("mainShape_height");
		mainShape_height.setText(String.valueOf(shape.getEllipse().height));

	}

	protected void exportXMLRectangleShape(Element root, AbstractRectangleShape shape) {

		// Uses the same four child names as the ellipse export, so rectangle and ellipse geometry
		// share one XML layout and differ only in which loader reads them back.
		Element mainShape = root.addElement("mainShape");

		Element mainShape_x = mainShape.addElement("mainShape_x");
		mainShape_x.setText(String.valueOf(shape.getRectangle().x));

		Element mainShape_y = mainShape.addElement("mainShape_y");
		mainShape_y.setText(String.valueOf(shape.getRectangle().y));

		Element mainShape_width = mainShape.addElement("mainShape_width");
		mainShape_width.setText(String.valueOf(shape.getRectangle().width));

		Element mainShape_height = mainShape.addElement("mainShape_height");
		mainShape_height.setText(String.valueOf(shape.getRectangle().height));
	}

	protected void exportXMLLineShape(Element root, AbstractLineShape shape) {

		// Stores the line as a single mline element whose four endpoint values are attributes
		// rather than child elements, unlike the bounds-based shapes.
		Element mainShape = root.addElement("mainShape");
		Element mline = mainShape.addElement("mline");
		addLine2DPoint(shape.getMline(), mline);

	}

	protected void exportXMLSwimlaneShape(Element root, AbstractRectangleShape shape) {
		// Writes the same layout as exportXMLRectangleShape, which loadXMLSwimlaneShape reads
		// back.
		Element mainShape = root.addElement("mainShape");
		Element mainShape_x = mainShape.addElement("mainShape_x");
		mainShape_x.setText(String.valueOf(shape.getRectangle().x));

		Element mainShape_y = mainShape.addElement("mainShape_y");
		mainShape_y.setText(String.valueOf(shape.getRectangle().y));

		Element mainShape_width = mainShape.addElement("mainShape_width");
		mainShape_width.setText(String.valueOf(shape.getRectangle().width));

		Element mainShape_height = mainShape.addElement("mainShape_height");
		mainShape_height.setText(String.valueOf(shape.getRectangle().height));
	}

	protected void exportXMLInterfaceShape(Element root, AbstractRectangleShape shape) {
		// Writes the same layout as exportXMLRectangleShape, which loadXMLInterfaceShape reads
		// back.
		Element mainShape = root.addElement("mainShape");
		Element mainShape_x = mainShape.addElement("mainShape_x");
		mainShape_x.setText(String.valueOf(shape.getRectangle().x));

		Element mainShape_y = mainShape.addElement("mainShape_y");
		mainShape_y.setText(String.valueOf(shape.getRectangle().y));

		Element mainShape_width = mainShape.addElement("mainShape_width");
		mainShape_width.setText(String.valueOf(shape.getRectangle().width));

		Element mainShape_height = mainShape.addElement("mainShape_height");
		mainShape_height.setText(String.valueOf(shape.getRectangle().height));
	}

	protected void addLine2DPoint(Line2D.Double line, Element lineElement) {

		// For example, a line from (10, 20) to (110, 20) becomes an mline element with
		// line_x1="10.0", line_x2="110.0", line_y1="20.0" and line_y2="20.0"; loadXMLLineShape
		// reads these four names back.
		lineElement.addAttribute("line_x1",
				String.valueOf(line.x1));
		lineElement.addAttribute("line_x2",
				String.valueOf(line.x2));
		lineElement.addAttribute("line_y1",
				String.valueOf(line.y1));
		lineElement.addAttribute("line_y2",
				String.valueOf(line.y2));

	}

	protected void loadXMLEllipseShape(Element mainShape, AbstractEllipseShape shape) {
		// Parses the four mainShape children and assigns them to the fields of the object that
		// getEllipse() returns, so the shape changes only if that getter returns its own geometry.
		// A missing child makes Double.parseDouble throw NullPointerException.
		shape.getEllipse().x = Double.parseDouble(mainShape
				.elementText("mainShape_x"));
		shape.getEllipse().y = Double.parseDouble(mainShape
				.elementText("mainShape_y"));
		shape.getEllipse().width = Double.parseDouble(mainShape
				.elementText("mainShape_width"));
		shape.getEllipse().height = Double.parseDouble(mainShape
				.elementText("mainShape_height"));

	}

	protected void loadXMLLineShape(Element mainShape, AbstractLineShape shape) {

		// --set to the mline Shape double value
		Element muline = mainShape.element("mline");
		// mainShape must contain an mline element carrying all four attributes. Each value goes
		// straight into a field of the object that getMline() returns.
		shape.getMline().x1 = Double.parseDouble(muline.attribute("line_x1")
				.getValue());
		shape.getMline().x2 = Double.parseDouble(muline.attribute("line_x2")
				.getValue());
		shape.getMline().y1 = Double.parseDouble(muline.attribute("line_y1")
				.getValue());
		shape.getMline().y2 = Double.parseDouble(muline.attribute("line_y2")
				.getValue());
	}

	protected void loadXMLSwimlaneShape(Element mainShape, AbstractRectangleShape shape) {
		// Reads the same four children that exportXMLSwimlaneShape wrote into the object that
		// getRectangle() returns.
		shape.getRectangle().x = Double.parseDouble(mainShape
				.elementText("mainShape_x"));
		shape.getRectangle().y = Double.parseDouble(mainShape
				.elementText("mainShape_y"));
		shape.getRectangle().width = Double.parseDouble(mainShape
				.elementText("mainShape_width"));
		shape.getRectangle().height = Double.parseDouble(mainShape
				.elementText("mainShape_height"));
	}

	private void loadXMLInterfaceShape(Element mainShape, AbstractRectangleShape shape) {
		// Reads the same four children that exportXMLInterfaceShape wrote.
		shape.getRectangle().x = Double.parseDouble(mainShape
				.elementText("mainShape_x"));
		shape.getRectangle().y = Double.parseDouble(mainShape
				.elementText("mainShape_y"));
		shape.getRectangle().width = Double.parseDouble(mainShape
				.elementText("mainShape_width"));
		shape.getRectangle().height = Double.parseDouble(mainShape
				.elementText("mainShape_height"));
	}

	private void loadXMLConditionShape(Element mainShape, AbstractEllipseShape shape) {

		// Reads the same four element names as loadXMLEllipseShape, matching the ellipse export
		// that both exporters use for type 77.
		shape.getEllipse().x = Double.parseDouble(mainShape
				.elementText("mainShape_x"));
		shape.getEllipse().y = Double.parseDouble(mainShape
				.elementText("mainShape_y"));
		shape.getEllipse().width = Double.parseDouble(mainShape
				.elementText("mainShape_width"));
		shape.getEllipse().height = Double.parseDouble(mainShape
				.elementText("mainShape_height"));
	}

	private void loadXMLRectangleShape(Element mainShape, AbstractRectangleShape shape) {

		// Reads the bounds that exportXMLRectangleShape wrote; only the Rectangle loader calls it,
		// for types 2, 10 and 12.
		shape.getRectangle().x = Double.parseDouble(mainShape
				.elementText("mainShape_x"));
		shape.getRectangle().y = Double.parseDouble(mainShape
				.elementText("mainShape_y"));
		shape.getRectangle().width = Double.parseDouble(mainShape
				.elementText("mainShape_width"));
		shape.getRectangle().height = Double.parseDouble(mainShape
				.elementText("mainShape_height"));
	}

	private IShape createShapeFactory(int type) {

		// Maps each type code to a new, empty shape of the plain family. Any other code is logged
		// at debug level and yields null, which the loader treats as a signal to skip that
		// element.
		switch (type) {
		case 2:
			return new StateShape();
		case 4:
			return new LineShape();
		case 10:
			return new BeginShape();
		case 12:
			return new EndShape();
		case 63:
			return new SwimlaneShape();
		case 76:
			return new InterfaceShape();
		case 77:
			return new ConditionShape();
		case 78:
			return new HFoldLineShape();
		case 79:
			return new VFoldLineShape();
		default:
			log.debug("createShapeFactory: 未知类型 = " + type);
			return null;
		}
	}
	private IShape createShapeFactoryRecatangle(int type) {
		
		// Accepts the same codes as createShapeFactory, except that 2, 10 and 12 build the
		// Rectangle classes; the other six codes map to the same classes in both factories.
		switch (type) {
		case 2:
			return new StateShapeRectangle();
		case 4:
			return new LineShape();
		case 10:
			return new BeginShapeRectangle();
		case 12:
			return new EndShapeRectangle();
		case 63:
			return new SwimlaneShape();
		case 76:
			return new InterfaceShape();
		case 77:
			return new ConditionShape();
		case 78:
			return new HFoldLineShape();
		case 79:
			return new VFoldLineShape();
		default:
			log.debug("createShapeFactory: 未知类型 = " + type);
			return null;
		}
	}

}

package com.printer.io;

import com.printer.gui.DrawPanel;
import com.printer.model.IShape;

import java.io.File;
import java.util.List;

/**
 * 导出图片、设计XML
 * 
 */
public interface IPrinterFile {
	/**
	 * 导出IShape列表，到文件
	 * @param f
	 * @param allShapes
	 * @return
	 */
	public boolean exportVKDShapesToXML(File f, List<IShape> allShapes);
	/**
	 * 导出Panel中IShape列表
	 * @param f
	 * @param panel
	 * @return
	 */
	public boolean exportVKDShapesToXML(File f, DrawPanel panel);
	/**
	 * 导出其他形状图片
	 * @param f
	 * @param panel
	 * @return
	 */
	public boolean exportOtherShapesImage(File f, DrawPanel panel);
	
	/**
	 *  导入XML图片
	 * @param f
	 * @return
	 */
	public List<IShape> loadVKDShapesImage(File f);
	
	/**
	 * 导出矩形xml
	 * @param f
	 * @param recatangleBasicData
	 * @return
	 */
	public boolean exportVKDShapesToXMLRectangle(File f, List<IShape> recatangleBasicData);
	
	/**
	 *  导入XML矩形模板
	 * @param f
	 * @return
	 */
	public List<IShape> loadVKDShapesImageRecatangle(File f);

	
}

/*
 * Declares the operations that move shapes between files, a drawing panel and image beans. They
 * load or analyse a file into an IShape list, export shapes back to files or images, and build a
 * TCDImageBean from a shape list.
 */
package com.printer.biz;

import com.printer.gui.DrawPanel;
import com.printer.model.IShape;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBean;

import java.io.File;
import java.util.List;

public interface IPrinterBiz
{
	/**
	 * Interface fields are implicitly public static final, so both flags are shared constants
	 * fixed at true.
	 */
	boolean OPEN_VISIO = true;
	boolean IS_SAVED = true;
	boolean exportVKDShapesToXML(File vkdFile,DrawPanel drawPanel);
	
	boolean exportOtherShapesImage(File fileName,DrawPanel drawPanel);
	
	List<IShape> loadVKDShapesImage(File vkdFile);
	TCDImageBean getTCDImageBeanByIShaps(List<IShape> alist,String upperNum,
			File imageFile,String productName);
	TCDImageBean getTCDImageBeanByIShapsRectangle(List<IShape> alist,String upperNum,
			File origFile,String productName);
	List<IShape> analyseVisioFile(File visioFile);
	List<IShape> getIShapeListByInitConnectRelation(File visioFile);
	boolean exportVisioShapesImage(List<IShape> shapesList, File oldvisioFile);
	boolean isNameAllow(List<IShape> allShapeList );
	
	List<IShape> getIShapeListByInitConnectRelationRecatangle(
			File visioFile);
	
}

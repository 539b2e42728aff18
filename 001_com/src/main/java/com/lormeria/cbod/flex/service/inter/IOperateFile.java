/*
 * Declares file helpers that save an object as XML, or raw bytes, to a file and load them back,
 * each one addressed by a File or by a path String.
 */
package com.lormeria.cbod.flex.service.inter;

import java.io.File;

public interface IOperateFile {
	
	/**
	 * save an object to a file
	 */
	public boolean saveObjectToXML(File saveFile, Object saveObject);
	
	public Object loadObjectFromXML(File loadFile);
		
	public boolean saveObjectToXML(String savePath, Object saveObject);
	
	public Object loadObjectFromXML(String loadPath);
	
	
	public boolean saveFile(byte[] bytes, File saveFile);
	
	public byte[] loadFile(File loadFile);
	
	public byte[] loadFile(String loadFilePath);
	
	/**
	 * Returns nothing, unlike the save methods, which report success as a boolean.
	 */
	public void deleteFile(String delFilePath);
		
	

}

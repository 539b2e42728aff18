/*
 * Finds backup file names containing a date string. It cuts path at its first backslash, lists
 * that prefix plus "/TestCenter_Data_back/", and returns matching names without extension, or null
 * when nothing matches.
 */
package com.lormeria.cbod.flex.service.impl;

import java.io.File;

import net.sf.json.JSONArray;

public class DBBackServiceImpl {
	
	public JSONArray getFileNamesByDate(String date, String path){
		JSONArray nameList = null;
		// A path with no backslash makes indexOf return -1 and substring throw.
		path = path.substring(0,path.indexOf("\\"));
		
		File files = new File(path.concat("/TestCenter_Data_back/"));
		if(!files.exists())
			return nameList;
		File[] fileList = files.listFiles();
		if(fileList == null)
			return nameList;
		for(int i = 0 ; i< fileList.length; i ++){
			File tmpFile = fileList[i];
			if(tmpFile.getName().contains(date)){
				if(nameList == null){
					nameList = new JSONArray();
				}
				nameList.add(tmpFile.getName().lastIndexOf(".") < 0 ? tmpFile.getName() : tmpFile.getName().substring(0, tmpFile.getName().lastIndexOf(".")));
			}
		}
		
		return nameList;
	}
}

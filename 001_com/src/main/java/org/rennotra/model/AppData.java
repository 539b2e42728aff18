/*
 * Container for application data items in a String-keyed map, which starts out null.
 */
package org.rennotra.model;

import java.util.HashMap;

public class AppData{
	private HashMap<String, AppDataItem> datas = null;
	
	public AppData(){
		
	}
	
	public void load(String dictURL){
	}
	
	public void setValue(String id, String value){
	}
	
	public String getValue(String id){
		return null; 
	}
}

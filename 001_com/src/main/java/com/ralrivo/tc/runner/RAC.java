/*
 * Base run item whose data, naming and logging methods are stubs that return null or do nothing.
 * Only scriptName, wlType and type hold values, and subclasses set them.
 */
package com.ralrivo.tc.runner;

public class RAC {
	/**
	 * Stays -1 until a subclass sets it.
	 */
	protected int wlType=-1;
	protected String scriptName;
	protected int type;
	public void setData(String[][] data){}
	public String getClazz(){
		return null;
	}
	public String getDataItem(String name){
		return null;
	}
	public String[] getDataItemNames(){
		return null;
	}
	public String getDataName(){
		return null;
	}
	public String getDescription(){
		return null;
	}
	public String getName(){
		return null;
	}
	public String getRole(){
		return null;
	}
	public String getScriptName(){
		return scriptName;
	}
	public int getWLType(){
		return wlType;
	}
	public void logResult(String[] logmsg,String[] errmsg,String[] imgnames,byte[][] images){
	}
	
	public void setDataItem(String name,String value){}
}

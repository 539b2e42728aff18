package com.lormeria.util;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * @Description <p>involves the log infomation of system, 
 * including system operate log, user operate log, system 
 * runtime error log and so on.</p>   
 */
public class LogInfo {
	
	/**
	 * the class name which need be recored the log  
	 */
	protected String className = null;
	
	/**
	 * this is log configuration variable  
	 */
	protected static Logger log = null;
	
	/**
	 * log is static, so each construction reconfigures log4j and replaces the logger for all
	 * instances. The argument is unused. A subclass sets className after super() and calls
	 * setClassName to get a logger under its own name.
	 */
	public LogInfo(String log4jPropPath){
		PropertyConfigurator.configure("D:\\workspace\\work5\\TestLab\\src\\log4j.properties");
		log= Logger.getLogger(className == null ? LogInfo.class.getName() : className);
	}
	
	/**
	 * Configures log4j from a fixed properties file and refreshes the logger
	 * for the current class name; the argument is ignored.
	 */
	public void setClassName(String log4jPropPath){
		PropertyConfigurator.configure("D:\\workspace\\work5\\TestLab\\src\\log4j.properties");
		log= Logger.getLogger(className);
	}
	
	public void debug(String msg) {
		log.debug(msg);
	}
	
}

/*
 * Loads flowConfig.properties from the classpath root into a new Properties object; if the
 * resource is absent or unreadable, the error is logged and an empty Properties is returned
 * instead of null.
 */
package com.lormeria.cbod.servlet;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoadFlowConfig {
    private static Log log = LogFactory.getLog(LoadFlowConfig.class);

	public Properties loadProperties() { 
		InputStream is = null; 
		Properties dbProps = null; 
		is = getClass().getResourceAsStream("/flowConfig.properties"); 
		dbProps = new Properties(); 
		try { 
			dbProps.load(is); 
		} catch (Exception e) { 
			log.error(e.getMessage());
			System.err.println("不能读取属性文件. " 
				+ "请确保flowConfig.properties在CLASSPATH指定的路径中"); 
		} 
			return dbProps; 
	} 
}

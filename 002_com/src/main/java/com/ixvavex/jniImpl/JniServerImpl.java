/*
 * Forwards three queries to a JniServer created with each instance. The string constructor first
 * loads a native library from that path.
 */
package com.ixvavex.jniImpl;

import com.ixvavex.jni.JniServer;

public class JniServerImpl {
JniServer obj = new JniServer();
	public JniServerImpl(String libraryName){
		 System.out.println("开始加载:"+libraryName);
		 System.load(libraryName);
		 System.out.println("加载完成");
	}
	public JniServerImpl(){
		
	}
	
	public int getValid(){
	  return obj.isValid();
	}
	
	public int getLicCount(){
	 return obj.getLicCount();
	}
	public String getType(){
	return obj.getType();
	}
}

/*
 * Wraps a JniServer instance and forwards three queries to it; the String constructor first loads
 * a native library from the given absolute path.
 */
package com.ixvavex.jniImpl;

import com.ixvavex.jni.JniServer;

public class JniServerImpl {

	JniServer obj = new JniServer();

	public JniServerImpl(String path){
		System.load(path);
	}
	
	public JniServerImpl() {
		
	}
	
	public int getValid() {
		return obj.isValid();
	}

	public int getLicCount() {
		return obj.getLicCount();
	}
	
	public String getType() {
		return obj.getType();
	}
	
}

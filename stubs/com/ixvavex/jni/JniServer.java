/*
 * Stand-in for the absent native licence library (com.ixvavex.jni.JniServer, loaded by
 * JniServerImpl from WEB-INF/lisr/*.dll). It is not the product's library: it holds no licence
 * and always refuses the check - isValid() is 0, there are no seats and no licence type.
 */
package com.ixvavex.jni;

public class JniServer {

	/** 0: no valid licence. */
	public int isValid() {
		return 0;
	}

	/** No licensed seats. */
	public int getLicCount() {
		return 0;
	}

	/** No licence type. */
	public String getType() {
		return "";
	}
}

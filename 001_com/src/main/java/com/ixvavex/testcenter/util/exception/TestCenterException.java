/*
 * Checked exception for the test center that can wrap a cause; the cause is also kept in its own
 * field for getWrappedException, which returns null when only a message was given.
 */
package com.ixvavex.testcenter.util.exception;

/**
 * <p>
 * 测试中心异常类 <br>
 * </p>
 * 
 */
public class TestCenterException extends Exception{
	/**
	 * 版本号    
	 */
	private static final long serialVersionUID = -1772326139374495698L;

	protected Throwable oThrowable;

	/**
	 * @param oThrowable
	 */
	public TestCenterException(Throwable oThrowable) {
		// getMessage is called on the cause, so passing a null cause throws NullPointerException
		// here.
		super(oThrowable.getMessage(), oThrowable);

		this.oThrowable = oThrowable;
	}

	public TestCenterException(String sMessage) {
		super(sMessage);
	}
	
	public TestCenterException(String s, Throwable oThrowable) {
	  super(s, oThrowable);
	  this.oThrowable = oThrowable;
	}

	public Throwable getWrappedException() {
		return oThrowable;
	}
	
}

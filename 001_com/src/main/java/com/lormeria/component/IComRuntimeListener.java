package com.lormeria.component;

import com.ralrivo.tc.testcase.AbstractCase;

/**
 * Receives error, log and image output from a running case, named by tc.
 */
public interface IComRuntimeListener {

	/**
	 * 异常打印
	 * @param tc
	 * @param msg
	 */
	public void setErrMsg(AbstractCase tc, String msg);
	
	/**
	 * 流程打印
	 * @param msg
	 */
	public void writeLog(AbstractCase tc, String msg);
	
	/**
	 * 图片打印(根据具体情况打印一张或者多张)
	 * @param img
	 */
	public void writeImage(AbstractCase tc, String name, byte[] img);
}

/*
 * Returns a new ExcelReqHandler as the IExcel on every call.
 */
package com.ixvavex.io;

import com.ixvavex.io.xls.ExcelReqHandler;

public class IOHandlerFactory {

	public static IExcel getReqHandler() {
		return new ExcelReqHandler();
	}

}

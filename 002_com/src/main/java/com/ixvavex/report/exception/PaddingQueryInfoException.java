/*
 * Checked exception for failing to get data-item definitions from a template definition; the
 * constructors pass straight to Exception.
 */
package com.ixvavex.report.exception;

public class PaddingQueryInfoException extends Exception {

	private static final long serialVersionUID = -8130997987971166606L;
	

	public PaddingQueryInfoException() {
		// This is the same text as ExceptionKeys.PADDING_QUERYINFO_MSG, kept as its own literal.
		super("根据模板定义获取数据项定义失败.");
	}
	
	public PaddingQueryInfoException(String message, Throwable cause) {
		super(message, cause);
	}

	public PaddingQueryInfoException(String message) {
		super(message);
	}

	public PaddingQueryInfoException(Throwable cause) {
		super(cause);
	}
}

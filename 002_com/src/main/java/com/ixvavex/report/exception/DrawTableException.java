/*
 * Checked exception for failures when drawing a table into a template; its four constructors match
 * Exception's.
 */
package com.ixvavex.report.exception;

public class DrawTableException extends Exception {

	private static final long serialVersionUID = -4158581815924826504L;

	public DrawTableException() {
		// This is the same text as ExceptionKeys.DRAW_TABLE_MSG, so editing one of them leaves the
		// other unchanged.
		super("绘制模板中的表格失败.");
	}
	
	public DrawTableException(String message, Throwable cause) {
		super(message, cause);
	}

	public DrawTableException(String message) {
		super(message);
	}

	public DrawTableException(Throwable cause) {
		super(cause);
	}
}

/*
 * Checked exception raised when a chart report cannot be generated; every constructor hands its
 * message and cause straight to Exception.
 */
package com.ixvavex.report.exception;

public class ChartEngineException extends Exception {

	private static final long serialVersionUID = -4158581815924826504L;

	public ChartEngineException() {
		// The default text equals ExceptionKeys.DRAW_CHART_MSG but is written here as its own
		// literal.
		super("生成图形报表错误");
	}
	
	public ChartEngineException(String message, Throwable cause) {
		super(message, cause);
	}

	public ChartEngineException(String message) {
		super(message);
	}

	public ChartEngineException(Throwable cause) {
		super(cause);
	}
}

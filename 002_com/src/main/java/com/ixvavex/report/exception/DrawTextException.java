/*
 * Checked exception for failures when drawing text into a template, with Exception's four
 * constructor forms.
 */
package com.ixvavex.report.exception;

public class DrawTextException extends Exception {

	private static final long serialVersionUID = -257119493943170297L;
	

	public DrawTextException() {
		// Matches ExceptionKeys.DRAW_TEXT_MSG as a separate literal, so both must change together.
		super("绘制模板中的文本失败.");
	}
	
	public DrawTextException(String message, Throwable cause) {
		super(message, cause);
	}

	public DrawTextException(String message) {
		super(message);
	}

	public DrawTextException(Throwable cause) {
		super(cause);
	}
}

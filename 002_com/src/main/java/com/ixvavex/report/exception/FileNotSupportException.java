/*
 * Checked exception for template files in an unsupported format; its constructors match those of
 * Exception.
 */
package com.ixvavex.report.exception;

public class FileNotSupportException extends Exception {

	private static final long serialVersionUID = 2467981214563270084L;
	

	public FileNotSupportException() {
		// The default message equals ExceptionKeys.FILE_NOT_SUPPORT_MSG, which says only Word
		// 2007/2010 docx files are supported.
		super("只支持Word2007,2010的docx文件.");
	}
	
	public FileNotSupportException(String message, Throwable cause) {
		super(message, cause);
	}

	public FileNotSupportException(String message) {
		super(message);
	}

	public FileNotSupportException(Throwable cause) {
		super(cause);
	}
}

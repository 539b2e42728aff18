/*
 * Checked exception for failures in resolving a reference string; the no-argument form supplies a
 * fixed default message, the other constructors pass message and cause through unchanged.
 */
package com.ixvavex.report.exception;

public class QueryKeyResolveException extends Exception {

	private static final long serialVersionUID = -6211051840451736266L;

	public QueryKeyResolveException() {
		super("解析引用字符串失败.");
	}

	public QueryKeyResolveException(String message, Throwable cause) {
		super(message, cause);
	}

	public QueryKeyResolveException(String message) {
		super(message);
	}

	public QueryKeyResolveException(Throwable cause) {
		super(cause);
	}
	
	
}

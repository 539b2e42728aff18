package com.ixvavex.report.exception;

/**
 * Checked exception for a report template or report argument that cannot be resolved.
 */
public class ResolveException extends Exception {

	private static final long serialVersionUID = 4391583067318802647L;

	/**
	 * Default text matches ExceptionKeys.FILE_RESOLVE_ERROR_MSG, so change both together.
	 */
	public ResolveException() {
		super("模板解析错误");
	}

	public ResolveException(String message, Throwable cause) {
		super(message, cause);
	}

	public ResolveException(String message) {
		super(message);
	}

	public ResolveException(Throwable cause) {
		super(cause);
	}
}

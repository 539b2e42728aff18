/*
 * Unchecked exception for workflow engine and application errors, so methods can throw it without
 * declaring it.
 */
package com.fenrovex.modules.flow.exception;

/**
 * 工作流异常类，所有向上抛错的返回形式包括工作流内部错误、应用逻辑错误等
 *
 */
public class FlowException extends RuntimeException {

	public FlowException() {
		super();
	}

	public FlowException(Throwable cause) {
		super(cause);
		
	}

	public FlowException(String message) {
		super(message);
	}

	public FlowException(String message, Throwable cause) {
		super(message, cause);
	}

}

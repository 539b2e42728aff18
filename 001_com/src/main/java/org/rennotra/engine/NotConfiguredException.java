package org.rennotra.engine;

/**
 * Thrown when the engine is used before its workflow templates have been configured.
 */
public class NotConfiguredException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotConfiguredException() {
		super("The workflow engine is not configured.");
	}
}

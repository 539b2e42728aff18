package com.ixvavex.report.service.impl.content;

/**
 * Plain replacement text for a template placeholder.
 */
public class Text implements IContent {

	private String text;

	public Text(String text) {
		this.text = text;
	}

	/** The text; null gives "". */
	public String toString() {
		return text == null ? "" : text;
	}
}

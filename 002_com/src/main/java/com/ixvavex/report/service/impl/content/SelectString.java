/*
 * Keeps a field's options in insertion order. addOption appends to the list, and getOptionCount
 * with getOption lets a writer walk the options by index.
 */
package com.ixvavex.report.service.impl.content;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a single-choice field; each is written as a line "■ label" (selected) or
 * "□ label".
 */
public class SelectString implements IContent {

	private List<Option> options = new ArrayList<Option>();

	/**
	 * Each call adds a new entry, so a repeated label becomes a second option rather than
	 * replacing the first.
	 */
	public void addOption(String stringValue, boolean selected) {
		options.add(new Option(stringValue, selected));
	}

	public int getOptionCount() {
		return options.size();
	}

	/**
	 * index must run from 0 to getOptionCount()-1. Outside that range the ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	public Option getOption(int index) {
		return options.get(index);
	}

	/**
	 * Both fields are final, so an option cannot change after it is built.
	 */
	public static class Option {

		private final String stringValue;
		private final boolean selected;

		public Option(String stringValue, boolean selected) {
			this.stringValue = stringValue;
			this.selected = selected;
		}

		public String getStringValue() {
			return stringValue;
		}

		public boolean isSelected() {
			return selected;
		}
	}
}

/*
 * A class with no fields or behaviour, only a public no-argument constructor.
 */
package com.ixvavex.manualtest.form;

public class ColumForm {

	public ColumForm() {
	}

}

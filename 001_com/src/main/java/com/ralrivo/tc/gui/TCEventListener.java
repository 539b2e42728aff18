/*
 * Callback contract whose single method takes an event source and an untyped argument array.
 */
package com.ralrivo.tc.gui;

import java.util.EventListener;

public abstract interface TCEventListener extends EventListener {

	public abstract void actionPerformed(Object source, Object[] paramObjects);
}

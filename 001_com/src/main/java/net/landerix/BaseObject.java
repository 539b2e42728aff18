/*
 * Serializable root for objects sent over object streams.
 */
package net.landerix;

import java.io.Serializable;

public abstract class BaseObject implements Serializable{
	private static final long serialVersionUID = 1L;

}

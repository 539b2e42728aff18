/*
 * Gives every word object a string id from a static counter seeded with System.nanoTime() when the
 * class loads, and equality compares those ids alone.
 */
package com.lormeria.cbod.flex.service.word.bean;

import java.io.Serializable;

public abstract class BaseWordObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Each createId call returns the current value and then advances it by one.
	 */
	private static Long STARTTIME = System.nanoTime();
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * Assigned when the object is created, so every new object gets a fresh id.
	 */
	protected String id = createId();
	protected int index;
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj == null)
		{
			return false;
		}
		if(!(obj instanceof BaseWordObject))
		{
			return false;
		}
		if(!((BaseWordObject)obj).id.equals(this.id))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	public static String createId()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(STARTTIME++);
		return builder.toString();
	}
	
}

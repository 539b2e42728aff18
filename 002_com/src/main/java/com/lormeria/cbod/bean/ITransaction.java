/*
 * Declares one method, getPageToShow, which implementers answer with a String.
 */
package com.lormeria.cbod.bean;

/**
 * 
 * 单据转换对象
 */
public interface ITransaction{
	
	public String getPageToShow();
	
}

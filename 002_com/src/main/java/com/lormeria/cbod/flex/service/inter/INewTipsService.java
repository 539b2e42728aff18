/*
 * Declares a bug news query over JSON and access to a Hashtable container mapping String keys to
 * Integer values.
 */
package com.lormeria.cbod.flex.service.inter;

import java.util.Hashtable;

import net.sf.json.JSONObject;

public interface INewTipsService {
	
	public JSONObject getBugNews(JSONObject jsonObj);
	
	public Hashtable<String, Integer> getBugNewsContainer();
}

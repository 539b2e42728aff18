/*
 * Declares category create, read, update and delete over JSONObject, a DTO query returning
 * PmCategoryDto beans, and two further JSON lookups, one of which takes no arguments.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.PmCategoryDto;

import java.util.List;

import net.sf.json.JSONObject;

public interface IPmCategoryService {
	
	public JSONObject insertPmCategory(JSONObject jsonObj);
	
	public JSONObject selectPmCategory(JSONObject jsonObj);
	
	public JSONObject updatePmCategory(JSONObject jsonObj);
	
	public JSONObject deletePmCategory(JSONObject jsonObj);
	
	public List<PmCategoryDto> getRiskCategory(PmCategoryDto bean);
	
	public JSONObject getMoney();
	
	public JSONObject queryCategory(JSONObject json);
}

/*
 * Declares task code listing, add, update and delete over JSONObject, plus
 * queryAllPmTaskCodeByTenantId, which returns a PmTaskCodeDto list yet takes no tenant argument.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.PmTaskCodeDto;

import java.util.List;

import net.sf.json.JSONObject;

public interface IPmTaskCodeService {
	public JSONObject queryAllPmTaskCode();
	
	public JSONObject addPmTaskCode(JSONObject jsonObj);
	
	public JSONObject updatePmTaskCode(JSONObject jsonObj);
	
	public JSONObject deletePmTaskCode(JSONObject jsonObj);
	
	public List<PmTaskCodeDto> queryAllPmTaskCodeByTenantId();
}

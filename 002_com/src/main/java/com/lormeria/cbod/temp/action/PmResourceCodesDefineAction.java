/*
 * Thin front for resource-code definitions: each method hands its argument to a
 * PmResourceCodesDefineService and returns what it gives back. Besides query, add, update and
 * delete by id, it lists resource codes for a given definition.
 */
package com.lormeria.cbod.temp.action;

import com.lormeria.cbod.temp.bean.PmResourceCodesDefineDto;
import com.lormeria.cbod.temp.bean.PmResourceCodesDto;
import com.lormeria.cbod.temp.service.imp.PmResourceCodesDefineService;
import com.lormeria.cbod.temp.service.inter.IPmResourceCodesDefineService;

import java.util.List;

public class PmResourceCodesDefineAction {
	
	/**
	 * Created per action instance and shared by all its methods.
	 */
	IPmResourceCodesDefineService rcdService = new PmResourceCodesDefineService();
	
	public List<PmResourceCodesDefineDto> queryAllPmResourceCodesDefine(PmResourceCodesDefineDto rdDto) {
		return rcdService.queryAllPmResourceCodesDefine(rdDto);
	}
	
	public  boolean addPmResourceCodesDefine(PmResourceCodesDefineDto rcdDto) {
		return rcdService.addPmResourceCodesDefine(rcdDto);
		
	}
	
	public boolean updatePmResourceCodesDefine(PmResourceCodesDefineDto rcdDto)  {
		
		return rcdService.updatePmResourceCodesDefine(rcdDto);
	}
	
	public boolean deletePmResourceCodesDefine(String id){
		return rcdService.deletePmResourceCodesDefine(id);
	}
	
	/**
	 * Takes a definition DTO but returns a list of PmResourceCodesDto, the code type that
	 * PmResourceCodesAction works with.
	 */
	public List<PmResourceCodesDto> queryPmResourceCodesByDefineId(PmResourceCodesDefineDto rcdDto) {
		
		return rcdService.queryPmResourceCodesByDefineId(rcdDto);
	}
}

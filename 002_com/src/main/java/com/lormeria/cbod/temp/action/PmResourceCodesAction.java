/*
 * Passes resource-code queries, inserts, updates and deletes straight to a PmResourceCodesService
 * and returns its results unchanged, adding no checks of its own.
 */
package com.lormeria.cbod.temp.action;

import com.lormeria.cbod.temp.bean.PmResourceCodesDto;
import com.lormeria.cbod.temp.service.imp.PmResourceCodesService;
import com.lormeria.cbod.temp.service.inter.IPmResourceCodesService;

import java.util.List;

public class PmResourceCodesAction {
	/**
	 * Each action builds its own service instance with new; nothing is injected.
	 */
	IPmResourceCodesService rcService = new PmResourceCodesService();
	
	public List<PmResourceCodesDto> queryAllResourceCodes(PmResourceCodesDto rcDto) {
		return rcService.queryAllResourceCodes(rcDto);
	}
	
	public boolean addResourceCodes(PmResourceCodesDto rcDto) {
	
		return rcService.addResourceCodes(rcDto);
	}
	
	public boolean updateResourceCodes(PmResourceCodesDto rcDto) {
		
		return rcService.updateResourceCodes(rcDto);
	}
	
	public boolean deleteResourceCodes(String id) {
		return rcService.deleteResourceCodes(id);
	}
}

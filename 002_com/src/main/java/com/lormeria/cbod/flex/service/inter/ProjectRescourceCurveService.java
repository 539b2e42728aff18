/*
 * Declares two reads: one lists EpsDto objects, and the other builds ResourceDurationDto results
 * for a list of project ids plus JSON parameters.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.EpsDto;
import com.lormeria.cbod.bean.ResourceDurationDto;

import java.util.List;

import net.sf.json.JSONObject;

public interface ProjectRescourceCurveService {
    public List<EpsDto> getAllEpsDto() ;
    public List<ResourceDurationDto>  getCurveList(List<String> projectIds, JSONObject para);
}

/*
 * Declares one method that takes a list of EpsMapDto entries and returns a list of EarnedValueDto
 * results.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.EarnedValueDto;
import com.lormeria.cbod.bean.EpsMapDto;

import java.util.List;

public interface EarnedValueAnalysisService {

	public List<EarnedValueDto> getEarnedValueDtoList(List<EpsMapDto> eps);
}

package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.TpiTotalDto;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * getTPITotal returns typed rows, while getTPITotalData returns JSONObject.
 */
public interface TPIService {
	/**
	 * 方法简述：TPI总览的数据显示<br>
	 * @param json
	 * @return  返回形式：</b>
	 *
	 */
	List<TpiTotalDto> getTPITotal(JSONObject json);
	
	/**
	 * TPI总览的具体数据显示
	 * @param json
	 * @return
	 */
	public JSONObject getTPITotalData(JSONObject json);
}

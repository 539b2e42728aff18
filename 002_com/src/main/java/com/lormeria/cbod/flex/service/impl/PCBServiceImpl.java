/*
 * Runs five report queries (residual defects per module, defect distribution, defect residence
 * time and its detail, and base indicator values) by passing the request JSON unchanged to a
 * PCBDao and wrapping the returned list. Every method has the same shape: a non-empty list gives
 * flag true plus the list under a method-specific key, and an empty list gives flag false alone.
 * Callers must check flag before reading the list key.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.BugDistribution;
import com.lormeria.cbod.bean.BugLeaveOverDto;
import com.lormeria.cbod.bean.BugResidenceTimeDto;
import com.lormeria.cbod.bean.PCBBaseDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.PCBDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.PCBService;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * @ClassName: PCBServiceImpl 
 * @Description: 白盒指标--Service 
 *  
 */
public class PCBServiceImpl extends DbConnection implements PCBService
{
	/**
	 * The DAO is taken from the shared factory when the service is constructed, and every query
	 * method delegates to it.
	 */
	private PCBDao pcbDao = DAOFactory.getInstance().getPcbDao();

	private static Log    log            = LogFactory.getLog(PCBServiceImpl.class);
	/** 
	 * @Description: 模块单元残留缺陷
	 * @param @param params
	 * @return JSONObject 
	 */
	@Override
	public JSONObject getBugLeaveOver(JSONObject params)
	{
		JSONObject jsonreturn = new JSONObject();
		List<BugLeaveOverDto> list = pcbDao.getBugLeaveOver(params);
		// An empty result leaves out the bugLeaveOverList key instead of sending an empty array,
		// so flag is the only sign that no rows matched.
		if (list.size() > 0)
		{
			jsonreturn.put("flag", true);
			jsonreturn.put("bugLeaveOverList", list);
		} else
		{
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	/** 
	 * @Description:缺陷分布情况
	 * @param @param params
	 * @return JSONObject 
	 */
	@Override
	public JSONObject getBugDistribution(JSONObject params)
	{
		JSONObject jsonreturn = new JSONObject();
		List<BugDistribution> list = pcbDao.getBugDistribution(params);
		if (list.size() > 0)
		{
			jsonreturn.put("flag", true);
			jsonreturn.put("bugDistributionList", list);
		} else
		{
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	/** 
	 * @Description: bug停留时间
	 * @param @param params
	 * @return JSONObject 
	 */
	@Override
	public JSONObject getBugResidenceTime(JSONObject params)
	{
		JSONObject jsonreturn = new JSONObject();
		// This summary and the detail query in getBugListTime both return BugResidenceTimeDto
		// lists. They differ only in the DAO method called and the response key,
		// bugResidenceTimeList or bugListTime.
		List<BugResidenceTimeDto> list = pcbDao.getBugResidenceTime(params);
		if (list.size() > 0)
		{
			jsonreturn.put("flag", true);
			jsonreturn.put("bugResidenceTimeList", list);
		} else
		{
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	/** 
	 * @Description： bug 停留时间明细
	 * @param @param params
	 * @return JSONObject 
	 */
	@Override
	public JSONObject getBugListTime(JSONObject params)
	{
		JSONObject jsonreturn = new JSONObject();
		List<BugResidenceTimeDto> list = pcbDao.getBugListTime(params);
		if (list.size() > 0)
		{
			jsonreturn.put("flag", true);
			jsonreturn.put("bugListTime", list);
		} else
		{
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

	/** 
	 * @Description: 白盒指标取值。
	 * @param @param params
	 * @return JSONObject 
	 */
	@Override
	public JSONObject getPCBBase(JSONObject params)
	{
		JSONObject jsonreturn = new JSONObject();
		List<PCBBaseDto> list = pcbDao.getPCBBase(params);
		// Follows the same contract as the other queries: flag true with pcbBaseList for one or
		// more rows, flag false alone for none.
		if (list.size() > 0)
		{
			jsonreturn.put("flag", true);
			jsonreturn.put("pcbBaseList", list);
		} else
		{
			jsonreturn.put("flag", false);
		}
		return jsonreturn;
	}

}

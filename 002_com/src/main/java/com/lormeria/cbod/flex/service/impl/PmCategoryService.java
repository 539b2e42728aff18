/*
 * Manages risk categories: it inserts, lists, updates and deletes categories, and reads the
 * amounts used to compute risk. Methods take a JSON parameter object or a DTO, call the category
 * DAO, and mostly answer with a JSONObject carrying "flag". getRiskCategory and queryCategory
 * build a SQL condition fragment from a name. The name is escaped by escapeSqlLiteral and passed
 * to the DAO.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.PmCategoryDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IPmCategoryDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.IPmCategoryService;

import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ClassName: PmCategoryService
 * @Description: 风险--类别管理
 *
 */
@SuppressWarnings("rawtypes")
public class PmCategoryService extends DbConnection implements IPmCategoryService
{
	private static Log                   log             = LogFactory.getLog(PmCategoryService.class);

	IPmCategoryDao categoryDao = DAOFactory.getInstance().getIPmCategoryDao();

	@Override
	public JSONObject insertPmCategory(JSONObject params)
	{
		JSONObject returnJson = new JSONObject();
		int result = categoryDao.insertPmCategory(params);
		// Any non-negative DAO result counts as success, including 0 affected rows.
		returnJson.put("flag", result >= 0);
		return returnJson;
	}

	@Override
	public JSONObject selectPmCategory(JSONObject params)
	{
		JSONObject returnJson = new JSONObject();
		String categroyName = params.getString("categoryName");
		List list = categoryDao.selectPmCategory(categroyName);
		returnJson.put("list", list);
		// The flag is true when the DAO returned a list, even an empty one. It is false only when
		// the list is null.
		returnJson.put("flag", returnJson.get("list") != null);
		return returnJson;
	}

	@Override
	public JSONObject updatePmCategory(JSONObject params)
	{
		JSONObject returnJson = new JSONObject();
		int result = categoryDao.updatePmCategory(params);
		returnJson.put("flag", result >= 0);
		return returnJson;
	}

	@Override
	public JSONObject deletePmCategory(JSONObject params)
	{
		String id = params.getString("id");
		JSONObject returnJson = new JSONObject();
		int returnInt = categoryDao.deletePmCategory(id);
		// The flag is always true here; the DAO's return value is passed through as "num" for the
		// caller to interpret.
		returnJson.put("flag", true);
		returnJson.put("num", returnInt);
		return returnJson;
	}

	@Override
	public List<PmCategoryDto> getRiskCategory(PmCategoryDto pcdDto)
	{
		StringBuffer sql = new StringBuffer();
		// A null DTO, a null name or an empty name yields an empty fragment, so the DAO receives
		// "" and applies no name filter.
		if (pcdDto != null && pcdDto.getName() != null && !"".equals(pcdDto.getName()))
		{
			sql.append(" and name like '%").append(escapeSqlLiteral(pcdDto.getName())).append("%'");
		}
		return categoryDao.getRiskCategory(sql.toString());
	}


	/**
	 * @Description: 风险--获取计算风险的金额依据
	 * @return JSONObject
	 */
	@Override
	public JSONObject getMoney()
	{
		JSONObject returnJson = new JSONObject();
		try
		{
			List<PmCategoryDto> list = categoryDao.getMoney();
			returnJson.put("list", list);
			returnJson.put("flag",true);
		} catch (Exception e)
		{
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	/** 
	 * @Description: 风险--查询分类
	 * @param @param params
	 * @param @return
	 * @return JSONObject
	 */
	@Override
	public JSONObject queryCategory(JSONObject params)
	{
		JSONObject returnJson = new JSONObject();
		String name = params.getString("name");
		// When the name is empty, no query runs and the response has neither "list" nor "flag".
		if (name != null && !"".equals(name))
		{
			String sql = new StringBuilder(" and `name` like '%").append(escapeSqlLiteral(name)).append("%'").toString();
			try
			{
				List<PmCategoryDto> list = categoryDao.queryCategory(sql);
				returnJson.put("list", list);
				returnJson.put("flag",true);
			} catch (Exception e)
			{
				log.error(e.getMessage());
				returnJson.put("flag", false);
				e.printStackTrace();
			}
		}
		return returnJson;
	}

	// Escapes a value for use inside a single-quoted MySQL string literal.
	private static String escapeSqlLiteral(String value)
	{
		// Backslashes are doubled and single quotes doubled, for example O'Brien\ becomes
		// O''Brien\\. The characters % and _ are left as they are, so they keep their LIKE
		// wildcard meaning in the fragments built above.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

}

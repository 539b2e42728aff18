/*
 * Lists assessment standards and applies a batch of inserts, updates and deletes to them on one
 * JDBC connection taken from a Hibernate session, with autocommit off. addOrUpdatePcbStandard
 * sorts the incoming rows into save, update and delete lists and picks the per-project schema
 * through setDatabase. It then hands the same connection to each DAO call so their changes are
 * committed together.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.PCBStandardDto;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.PCBStandardManageDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.PCBStandardManageService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/** 
 * @ClassName: PCBStandardManageserviceImpl 
 * @Description: 白盒质量考核标准--Service 
 *  
 */
@SuppressWarnings("rawtypes")
public class PCBStandardManageserviceImpl extends DbConnection implements PCBStandardManageService
{
	private static Log                   log               = LogFactory.getLog(PCBStandardManageserviceImpl.class);

	private PCBStandardManageDao pcbStaManaDao = FlexDAOFactory.getInstance().getPCBStandardManageDao();

	/** 
	 * @Description: List pcb 考核标准
	 * @param @param param
	 * @return List<PCBStandardDto> 
	 */
	@Override
	public List<PCBStandardDto> getPCBAllStandards(JSONObject param)
	{
		// This is a pure pass-through; no schema is chosen here, unlike the write path.
		return pcbStaManaDao.getPCBAllStandards(param);
	}

	/** 
	 * @Description: 保存或更新 pcb 考核标准
	 * @param @param param
	 * @return boolean 
	 */
	@SuppressWarnings("unused")
	@Override
	public boolean addOrUpdatePcbStandard(JSONObject param)
	{
		Session session = null;
		Connection conn = null;
		try
		{
			session = openSession();
			conn = session.connection();
			// With autocommit off, the three DAO batches below become permanent only at the single
			// commit call.
			conn.setAutoCommit(false);
		} catch (SQLException e)
		{
			log.error(e.getMessage());
			e.printStackTrace();
		}

		List<PCBStandardDto> saveList = new ArrayList<PCBStandardDto>();
		List<PCBStandardDto> updateList = new ArrayList<PCBStandardDto>();
		List<PCBStandardDto> deleteteList = new ArrayList<PCBStandardDto>();
		JSONArray saveOrupdateJsonArray = param.getJSONArray("saveList");
		JSONArray deleteJsonArray = param.getJSONArray("deleteList");
		int projectId = param.getInt("projectId");
		try
		{
			for (int i = 0; i < saveOrupdateJsonArray.size(); i++)
			{
				JSONObject myjObject = saveOrupdateJsonArray.getJSONObject(i);
				PCBStandardDto pcbSta = new PCBStandardDto();
				// A row with a positive id counts as existing and goes to the update list. A row
				// with zero or a negative id is set to -1 and inserted. For example, id 12 goes to
				// updateList and id 0 goes to saveList.
				int pcbSta_id = myjObject.getInt("id");
				if ((pcbSta_id) > 0)
				{
					pcbSta.setId(pcbSta_id);
				} else
				{
					pcbSta.setId(-1);
				}
				try
				{
					pcbSta.setStandardName(myjObject.getString("standardName"));
					// standardValue arrives as a string and must parse as a float. A value such as
					// "abc" makes the whole call return false before any DAO write, and the
					// finally block still closes the session.
					pcbSta.setStandardValue(Float.parseFloat(myjObject.getString("standardValue")));
				} catch (Exception e)
				{
					log.error(e.getMessage());
					e.printStackTrace();
					return false;
				}

				if (pcbSta.getId() > 0)
				{
					updateList.add(pcbSta);
				} else
				{
					saveList.add(pcbSta);
				}
			}

			for (int i = 0; i < deleteJsonArray.size(); i++)
			{
				JSONObject myjObject = deleteJsonArray.getJSONObject(i);
				PCBStandardDto pcbSta = new PCBStandardDto();
				// Delete entries carry only an id; the other DTO fields stay unset.
				pcbSta.setId(myjObject.getInt("id"));
				deleteteList.add(pcbSta);
			}
			int saveBak = 0;
			int updateBak = 0;
			int deleteBak = 0;
			String database = setDatabase(projectId);
			if (saveList.size() > 0)
			{
				saveBak = pcbStaManaDao.addPcbStandard(saveList, conn, database);
			}
			if (updateList.size() > 0)
			{
				updateBak = pcbStaManaDao.updatePcbStandard(updateList, conn, database);
			}
			if (deleteteList.size() > 0)
			{
				deleteBak = pcbStaManaDao.deletePcbStandard(deleteteList, conn, database);
			}
			// Commit happens only when at least one DAO call reports a positive count. The method
			// still returns true when all three report zero.
			if (saveBak > 0 || updateBak > 0 || deleteBak > 0)
			{
				conn.commit();
			}
		} catch (Exception e)
		{
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally
		{
			try
			{
				session.close();
				conn.close();
			} catch (SQLException e)
			{
				log.error(e.getMessage());
				e.printStackTrace();
			}
		}

		return true;
	}

	/**
	 * Maps a project id to a schema name: -1 selects "testcenter", and any other value, such as 7,
	 * gives "testcenter_7".
	 */
	public String setDatabase(int projectId)
	{
		String database = "";
		if (projectId == -1)
		{
			database = "testcenter";
		} else
		{
			database = new StringBuilder().append("testcenter_").append(projectId).toString();
		}
		return database;
	}

}

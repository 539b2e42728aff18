/*
 * Maintains suppliers and their remarks by turning JSON requests into DAO calls and answering with
 * a JSON "flag". Reads go straight to the DAO. Deleting suppliers and saving remarks open a
 * Hibernate session, pass its connection to each DAO call, and commit only when some call reports
 * affected rows; the session is closed in finally. addSupplier either returns a generated draft
 * without storing anything, or stores a parsed supplier. In both cases it tags the reply with the
 * type it took.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.JsonToObjectUtils;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.SupplierDto;
import com.lormeria.cbod.bean.SupplierRemarksDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.SupplierManageDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.SupplierManageService;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * @Description 供应商管理serviceImpl
 */
public class SupplierManageServiceImpl extends DbConnection implements
		SupplierManageService {

	/**
	 * DAO fetched from the factory once per instance.
	 */
	private SupplierManageDao supDao = DAOFactory.getInstance()
			.getSupplierManageDao();

	private static Log log = LogFactory
			.getLog(SupplierManageServiceImpl.class);

	/**
	 * Flag is always true; the DAO's list is returned as is.
	 */
	public JSONObject getSupplierList() {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		returnJson.put("result", supDao.getSuppliers());
		return returnJson;
	}

	/**
	 * Remarks are looked up by the "supplierId" request value.
	 */
	public JSONObject getSupplierRemarkBySupId(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String id = params.getString("supplierId");
		returnJson.put("flag", true);
		returnJson.put("result", supDao.getSuppliersRemarks(id));
		return returnJson;
	}

	public JSONObject deleteSupplier(JSONObject params) {
		String list = params.getString("deleteSupplierDtoList");
		List<SupplierDto> deleteSupplierDtoList = null;
		Session session = null;
		Connection conn = null;
		JSONObject returnJson = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();
			// An absent or empty list leaves back at 0, so the flag is false and nothing is
			// committed.
			if (list != null) {
				deleteSupplierDtoList = JsonToObjectUtils.strSupplierDtos(list);
			}
			int back = 0;
			if (deleteSupplierDtoList != null
					&& deleteSupplierDtoList.size() > 0) {
				back = supDao.deleteSuppliers(conn, deleteSupplierDtoList);
			}
			// Commits only when the DAO reports at least one deleted row.
			if (back > 0){
				conn.commit();
			}
			returnJson.put("flag", back > 0);
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		} catch (ParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}

	public JSONObject saveSupplierRemark(JSONObject params) {
		Session session = null;
		Connection conn = null;
		JSONObject returnJson = new JSONObject();
		try {
			String list1 = params.getString("remarksList");
			String list2 = params.getString("deleteList");
			List<SupplierRemarksDto> saveList = null;
			List<SupplierRemarksDto> deleteList = null;
			if (list1 != null) {
				saveList = JsonToObjectUtils.strToSupplierRemarksDtos(list1);
			}
			if (list2 != null) {
				deleteList = JsonToObjectUtils.strToSupplierRemarksDtos(list2);
			}
			List<SupplierRemarksDto> insertList = null;
			List<SupplierRemarksDto> updateList = null;
			int back = 0;
			// Splits remarks by id. A null or empty id marks a new row to insert; any other id
			// marks an existing row to update. For example, two new remarks and one existing
			// remark give two inserts and one update.
			if (saveList != null && saveList.size() > 0) {
				insertList = new ArrayList<SupplierRemarksDto>();
				updateList = new ArrayList<SupplierRemarksDto>();
				for (SupplierRemarksDto remark : saveList) {
					if (remark.getId() == null
							|| "".equals(remark.getId())) {
						insertList.add(remark);
					} else {
						updateList.add(remark);
					}
				}
			}
			// The session is opened after parsing, so a malformed list fails with ParseException
			// before any connection is taken.
			session = openSession();
			conn = session.connection();
			if (insertList != null && insertList.size() > 0
					&& supDao.addRemarks(conn, insertList) > 0) {
				back = 1;
			}
			if (updateList != null && updateList.size() > 0
					&& supDao.updateRemarks(conn, updateList) > 0) {
				back = 1;
			}
			// Called whether or not a delete list was sent.
			if (supDao.deleteRemarkById(conn, deleteList) > 0) {
				back = 1;
			}
			// One commit covers inserts, updates and deletes. back becomes 1 if any of the three
			// steps reports changed rows.
			if (back > 0){
				conn.commit();
			}
			returnJson.put("flag", back > 0);
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		} catch (ParseException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}

	public JSONObject addSupplier(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String dto = params.getString("dto");
		String type = params.getString("type");
		try {
			// Type "0" only builds a draft for the client: a new id plus a placeholder name, body
			// code and tariff, each tagged with the id's last four characters. An id ending "a1b2"
			// yields "Tariff_a1b2". Nothing is stored and no flag is set.
			if (type.equals("0")) {
				String id = UUUid.getUUID();
				returnJson.put("id", id);
				returnJson.put("supName", "供应商"+"_"+id.substring(id.length() - 4, id.length()));
				returnJson.put("supBodyCode", "BodyCode"+"_"+id.substring(id.length() - 4, id.length()));
				returnJson.put("supTariff", "Tariff"+"_"+id.substring(id.length() - 4, id.length()));
				returnJson.put("type", "0");
			} else {
				// Any other type parses and stores the supplier, with flag true when the DAO
				// reports a row added.
				returnJson.put("flag", supDao.addSupplier(JsonToObjectUtils.strToSupplierDto(dto)) > 0);
				returnJson.put("type", "1");
			}
		} catch (ParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	public JSONObject updateSupplier(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		String dto = params.getString("dto");
		try {
			// Flag is true only when the DAO reports a row updated; a parse failure answers false.
			returnJson.put("flag", supDao.updateSupplier(JsonToObjectUtils
					.strToSupplierDto(dto)) > 0);
		} catch (ParseException e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}
}

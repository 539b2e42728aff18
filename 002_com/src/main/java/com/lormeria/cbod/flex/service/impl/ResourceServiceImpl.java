/*
 * Service layer that turns JSON request parameters into calls on a ResourceDao from DAOFactory and
 * wraps the results in JSONObjects under keys such as "result", "total", "flag", "notes", "price"
 * and "users". Most query methods build a SQL condition fragment, placing caller values inside
 * single-quoted literals through escapeSql, and hand that text to the DAO. Only addPmResource
 * manages a transaction itself: it opens a Hibernate session through the inherited DbConnection,
 * turns off auto-commit, and commits after the DAO insert. queryAllPmResourceNotesDtos combines
 * notes, prices and users by reusing the other query methods of this class.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.JsonToObjectUtils;
import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.ResourceDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.ResourceService;
import com.lormeria.cbod.temp.bean.PmResourceCodesDto;
import com.lormeria.cbod.temp.bean.PmResourceNotesDto;
import com.lormeria.cbod.temp.bean.PmResourceRolesDto;
import com.lormeria.cbod.temp.bean.SystemUserDto;

import java.sql.Connection;
import java.text.ParseException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class ResourceServiceImpl extends DbConnection implements ResourceService {
    private static Log log = LogFactory.getLog(ResourceServiceImpl.class);
    /**
     * Fetched once per service instance when the object is built, and shared by every method.
     */
    private ResourceDao rDao = DAOFactory.getInstance().getResourceDao();

    /** Escapes a value for use inside a single-quoted SQL literal. */
    private static String escapeSql(Object value) {
	// Backslashes are doubled before quotes so that the added quote escapes are not altered;
	// O'Brien becomes O''Brien and a\b becomes a\\b, while a null value becomes the text "null".
	return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public JSONObject queryAllPmResource(JSONObject params) {
	JSONObject returnJson = new JSONObject();
	// pageIndex is 1-based: pageIndex 3 with pageCount 20 gives offset (3-1)*20 = 40. Non-numeric
	// text throws NumberFormatException.
	int pageIndex = Integer.parseInt(params.getString("pageIndex"));
	int pageCount = Integer.parseInt(params.getString("pageCount"));
	String name = params.getString("name");
	StringBuffer sql = new StringBuffer();
	// "1=1" lets each optional condition begin with " and" whether or not any condition precedes
	// it.
	sql.append(" where 1=1");
	if (name != null && !name.equals("")) {
	    sql.append(" and r.name like '%" + escapeSql(name) + "%'");
	}
	returnJson.put("result", rDao.queryAllPmResource(sql.toString(), (pageIndex - 1) * pageCount, pageCount));
	// The count gets the raw name rather than the built fragment, so any escaping or matching for
	// the total is left to the DAO.
	returnJson.put("total", rDao.queryResourceInteger(name));
	return returnJson;
    }

    @Override
    public JSONObject deletePmResource(JSONObject params) {
	String id = params.getString("id");
	JSONObject returnJson = new JSONObject();
	// Any DAO result of zero or more, including zero affected rows, reports success.
	returnJson.put("flag", rDao.deletePmResource(id) >= 0);
	return returnJson;
    }

    @Override
    public JSONObject addPmResource(JSONObject params) {
	JSONObject returnJson = new JSONObject();
	Session session = null;
	Connection conn = null;
	try {
	    PmResourceDto dto = JsonToObjectUtils
		    .strToPmResourceDto(params.getString("dto"));
	    session = openSession();
	    conn = session.connection();
	    // With auto-commit off, the insert becomes visible only at the commit below; when an
	    // exception occurs, commit is skipped and the connection goes straight to closeSession.
	    conn.setAutoCommit(false);

	    returnJson.put("flag", rDao.addPmResource(dto, conn));
	    conn.commit();
	} catch (Exception e) {
	    log.error(e.getMessage());
	    e.printStackTrace();
	    // On failure, the flag is the number -1, while on success it holds whatever the DAO
	    // returned.
	    returnJson.put("flag", -1);
	} finally {
	    closeSession(null, null, conn, session);
	}
	return returnJson;
    }

    @Override
    public JSONObject queryResourceUnit() {
	JSONObject returnJson = new JSONObject();
	returnJson.put("result", rDao.queryResourceUnit());
	return returnJson;
    }

    @Override
    public List<SystemUserDto> queryAllSystemUser(String id) {
	StringBuffer sql = new StringBuffer();

	// Unlike the other builders, no " where" prefix is added; the fragment is either empty or
	// starts with " and".
	if (id != null && !id.equals("")) {
	    sql.append(" and u.id='" + escapeSql(id) + "'");
	}
	return rDao.queryAllSystemUser(sql.toString());
    }

    @Override
    public List<PmResQuantityPriceDto> queryAllQuantityPrice(String id) {
	StringBuffer sql = new StringBuffer();
	if (id != null && !"".equals(id)) {
	    // With a null or empty id, the fragment is empty and no resource filter is applied.
	    sql.append(" where resource_id='" + escapeSql(id) + "'");
	}
	return rDao.queryAllQuantityPrice(sql.toString());
    }

    @Override
    public List<PmResourceCodesDto> queryAllCodeForResource(
	    PmResourceDto dto) {
	StringBuffer sql = new StringBuffer();
	sql.append(" where 1=1 ");
	if (dto != null && dto.getId() != null && !"".equals(dto.getId())) {
	    sql.append(" and prcr.resource_id='" + escapeSql(dto.getId()) + "'");
	}
	return rDao.queryAllCodeForResource(sql.toString());
    }

    @Override
    public List<PmResourceRolesDto> queryAllRoleForResource(
	    PmResourceDto dto) {
	StringBuffer sql = new StringBuffer();
	sql.append(" where 1=1 ");
	if (dto != null && dto.getId() != null && !"".equals(dto.getId())) {
	    sql.append(" and prrr.resource_id='" + escapeSql(dto.getId()) + "'");
	}
	return rDao.queryAllRoleForResource(sql.toString());
    }

    @Override
    public JSONObject updateResourceDetail(JSONObject params) {
	PmResourceDto dto = JsonToObjectUtils.strToPmResourceDto(params
		.getString("dto"));
	List<PmResQuantityPriceDto> priceList = JsonToObjectUtils
		.strToPmResQuantityPriceDtos(params.getString("priceList"));
	List<PmResQuantityPriceDto> deletePriceList = JsonToObjectUtils
		.strToPmResQuantityPriceDtos(params
			.getString("deletePriceList"));

	List<PmResourceNotesDto> notesList = null;
	List<PmResourceNotesDto> deleteNoteList = null;

	// Only the note conversions declare ParseException; it is rethrown unchecked with the cause
	// kept, so no DAO update runs.
	try {
	    notesList = JsonToObjectUtils
		    .strToPmResourceNotesDtos(params.getString("noteList"));
	    deleteNoteList = JsonToObjectUtils
		    .strToPmResourceNotesDtos(params
			    .getString("deleteNoteList"));
	} catch (ParseException e) {
	    log.error(e.getMessage());
	    e.printStackTrace();
	    throw new IllegalArgumentException(e.getMessage(), e);
	}
	JSONObject returnJson = new JSONObject();
	// Prices and notes to save and to delete all go to the DAO in a single call.
	returnJson.put("flag", rDao.updateResourceDetail(dto, priceList,
		deletePriceList, notesList, deleteNoteList));
	return returnJson;
    }

    @Override
    public JSONObject queryAllPmResourceNotesDtos(JSONObject params) {
	JSONObject returnJson = new JSONObject();
	// The request key is read as spelled, "resouceId"; a request using another spelling will not
	// match it.
	String resouceId = params.getString("resouceId");
	String userId = params.getString("userId");

	JSONArray notesArr = new JSONArray();
	List<PmResourceNotesDto> notesDtos = rDao
		.queryAllPmResourceNotesDtos(resouceId);
	if (notesDtos != null) {
	    for (PmResourceNotesDto dto : notesDtos) {
		JSONObject o = JSONObject.fromObject(dto,
			JsonToObjectUtils.proSqlDate());
		notesArr.add(o);
	    }
	}

	returnJson.put("notes", notesArr);
	// The same id filters prices through queryAllQuantityPrice, so an empty id applies no price
	// filter.
	returnJson.put("price", this.queryAllQuantityPrice(resouceId));

	List<SystemUserDto> users = null;
	// users stays null unless a non-empty userId is given.
	if (userId != null && !userId.equals("")) {
	    users = this.queryAllSystemUser(userId);
	}
	returnJson.put("users", JSONArray.fromObject(users,
		JsonToObjectUtils.proDate()));
	return returnJson;
    }

    @Override
    public JSONObject judgePmResource(JSONObject params) {
	String id = params.getString("id");
	JSONObject returnJson = new JSONObject();
	// Uses the same success rule as deletePmResource: any DAO result of zero or more gives true.
	returnJson.put("flag", rDao.judgePmResource(id) >= 0);
	return returnJson;
    }
}

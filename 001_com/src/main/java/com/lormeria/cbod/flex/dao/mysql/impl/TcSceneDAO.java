/*
 * Stores and reads test scenes of requirements and turns them into generated case sets, in the
 * per-project schema that setDatabase names for each projectId. Scenes live in tc_req_scene, with
 * steps in tc_scene_set, arguments in tc_scene_set_io, dependencies in tc_scene_set_dep and manual
 * steps in manualscene; generation copies these into allcase, allcase_set, allcase_set_io,
 * allcase_set_io_outparam and allcase_set_dep. Most public methods open their own Hibernate
 * session, take its JDBC connection and pass it to private helpers, whose statements then join the
 * caller's transaction. Multi-step writes such as deleteScene, createAutoCase and copyScene switch
 * autocommit off, call helpers in a fixed order and commit once.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;
import com.lormeria.cbod.flex.dao.inter.ITcDataportExtendDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Relies on openSession, closeSession, setDatabase, getIODataPort, getCaseBySceneId, removeLeaf
 * and removeLeafExceptCase from its superclass chain; most queries name their tables as the schema
 * from setDatabase, a dot, then the table.
 */
@SuppressWarnings("unchecked")
public class TcSceneDAO extends TcSceneExtendDAO implements ITcSceneDAO {
    Logger log = Logger.getLogger(TcSceneDAO.class);
    /**
     * System DAO from the flex factory; copyScene calls its increaseTranLenIndex to reserve a
     * block of consecutive ids for scenes, cases and set numbers before inserting them.
     */
    protected com.lormeria.cbod.flex.dao.inter.ISystemDAO syDao = FlexDAOFactory.getInstance().getSystemDAO();
    /**
     * Data-bus relation DAO; addIOArg, addHandIOArg and removeIOArg call it on their own
     * connection, so relation changes commit together with the argument rows.
     */
    protected ITcDataportExtendDAO dataPortExtendDAO = McDAOFactory
	    .getInstance().getTcDataportExtendDAO();

    protected ISetDAO setDao = FlexDAOFactory.getInstance().getSetDAO();
    /**
     * A second system DAO, from the DS factory; addLeaf uses its increaseTranIndex to draw the
     * next set_allset number, which becomes the new set's Set<n> table name.
     */
    protected final ISystemDAO sysdao = DSDAOFactory.getInstance()
	    .getSystemDAO();

    public TcSceneDAO() {
	super();
	ALLTABLE = "allcase";
    }

    /**
     * 根据reqId查询测试场景
     */
    @Override
    public List<JSONObject> queryReqSceneByReqId(int projectId, int reqId,
	    String path) throws SQLException {

	// Builds one JSON object per scene of the requirement, including caseNum, the count of allcase
	// rows bound to the scene. The count statement is prepared once here and reused for every row
	// by getCaseSumBySceneId, so it must stay open until the loop ends and is closed on its own in
	// finally. Each row also has its image blob written to disk through downLoadSceneImage.
	List<JSONObject> list = new JSONArray();
	Statement stmt = null;
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	Session session = openSession();
	Connection conn = null;
	String database = setDatabase(projectId);
	try {
	    conn = session.connection();
	    pstmt = conn.prepareStatement("select count(*) from " + database
		    + ".allcase  where project_id=? and fk_scene_id=?");
	    // projectId and reqId are ints, so they are concatenated straight into the text and the
	    // listing runs as a plain Statement.
	    String sql = " "
		    + "select pk_id,scene_name,scene_desc,scene_RBT, scene_Complexity,target_source,file_name,master,created_user,created_date,sceneimg "
		    + "from  " + database + ".tc_req_scene "
		    + "where project_id= " + projectId + " and fk_req_id="
		    + reqId;

	    stmt = conn.createStatement();
	    rs = stmt.executeQuery(sql);
	    while (rs.next()) {
		JSONObject map = new JSONObject();
		map.put("sceneId", rs.getInt("pk_id"));
		map.put("sceneName", rs.getString("scene_name"));
		map.put("sceneDesc", rs.getString("scene_desc"));
		map.put("sceneRBT", rs.getString("scene_RBT"));
		map.put("sceneComplexity", rs.getString("scene_Complexity"));
		// 将blob类型的图片下载下来
		Blob blob = rs.getBlob("sceneimg");
		// downLoadSceneImage opens its own session, prints and drops its own exceptions and
		// returns early when the blob is null or the scene folder already exists, so an image
		// problem does not stop the listing.
		downLoadSceneImage(map.get("sceneName").toString(), blob, path,
			Integer.parseInt(map.get("sceneId").toString()),
			projectId);
		map.put("targetSource", rs.getString("target_source"));
		map.put("fileName", rs.getString("file_name"));
		map.put("master", rs.getString("master"));
		map.put("createdUser", rs.getString("created_user"));
		Date createdDate = rs.getDate("created_date");
		// java.sql.Date.toString renders yyyy-mm-dd; a row with a null created_date throws
		// NullPointerException here, which the SQLException catch does not handle.
		map.put("createdDate", createdDate.toString());
		map.put("caseNum", getCaseSumBySceneId(rs.getInt("pk_id"),
			pstmt, projectId));
		list.add(map);
	    }
	    return list;
	} catch (SQLException e) {
	    log.error(" queryReqSceneByReqId " + e.getMessage());
	    e.printStackTrace();
	    throw e;
	} finally {
	    // The first closeSession call releases only the shared count statement; the second
	    // releases the listing's result set, statement, connection and session.
	    this.closeSession(null, pstmt, null, null);
	    this.closeSession(rs, stmt, conn, session);
	}
    }

    /**
     * 查询需求下的场景列表
     */
    @Override
    public JSONArray loadAllScence(JSONObject param) throws Exception {
	// Same scene listing as queryReqSceneByReqId but only for rows with source_type 0, with no
	// image export or case counts; pk_id goes out as timeId and imageId is always -1. getInt
	// throws when projectId or reqId is missing from param.
	int projectId = param.getInt("projectId");
	int reqId = param.getInt("reqId");
	JSONArray jsonArr = new JSONArray();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	Session session = openSession();
	Connection conn = null;
	String database = setDatabase(projectId);
	try {
	    conn = session.connection();
	    String sql = " "
		    + "select pk_id,scene_name,scene_desc,scene_RBT, scene_Complexity,target_source,file_name,master,created_user,created_date,sceneimg "
		    + "from  " + database + ".tc_req_scene "
		    + "where source_type=0 and project_id= " + projectId
		    + " and fk_req_id=" + reqId;

	    pstmt = conn.prepareStatement(sql);
	    rs = pstmt.executeQuery(sql);
	    while (rs.next()) {
		JSONObject json = new JSONObject();
		json.put("timeId", rs.getInt("pk_id"));
		json.put("imageId", -1);
		json.put("sceneName", rs.getString("scene_name"));
		json.put("sceneDesc", rs.getString("scene_desc"));
		json.put("sceneRBT", rs.getString("scene_RBT"));
		json.put("sceneComplexity", rs.getString("scene_Complexity"));
		json.put("targetSource", rs.getString("target_source"));
		json.put("fileName", rs.getString("file_name"));
		json.put("master", rs.getString("master"));
		json.put("createdUser", rs.getString("created_user"));
		Date createdDate = rs.getDate("created_date");
		json.put("createdDate", createdDate.toString());
		jsonArr.add(json);
	    }
	    return jsonArr;
	} catch (Exception e) {
	    e.printStackTrace();
	    throw e;
	} finally {
	    this.closeSession(rs, pstmt, conn, session);
	}
    }

    public void downLoadSceneImage(String sceneName, Blob blob, String imgPath,
	    int sceneId, int projectId) {
	Session session = openSession();
	java.sql.Connection conn = session.connection();
	String target_source = "\\uploadfile\\scene_file\\"
		+ String.valueOf(projectId) + String.valueOf(sceneId)
		+ sceneName;
	String file_name = sceneName + ".png";
	String database = setDatabase(projectId);
	File file = null;
	String sql = "";
	InputStream is = null;
	FileOutputStream fos = null;
	try {
	    if (null == blob)
		return;// 如果路径为空则表示没有导入流程图
	    is = blob.getBinaryStream();
	    file = new File(imgPath + target_source);
	    // An existing folder is taken to mean the image was already exported, so nothing is
	    // rewritten and the row is not updated again.
	    if (file.exists()) {
		return;
	    }
	    if (!file.exists()) {
		file.mkdirs();
	    }
	    file = new File(imgPath + target_source + "\\" + file_name);
	    fos = new FileOutputStream(file);
	    // Copies the blob stream in 1024-byte chunks until read returns -1.
	    byte[] bits = new byte[1024];
	    int len = 0;
	    while ((len = is.read(bits)) != -1)
		fos.write(bits, 0, len);
	    is.close();
	    fos.flush();
	    fos.close();
	    // The update runs on this method's own connection and is committed right away, apart from
	    // any caller transaction.
	    sql = "update "
		    + database
		    + ".tc_req_scene set "
		    + "target_source = ?"
		    + " , file_name = ?"
		    + " where project_id = "
		    + projectId
		    + " and pk_id = " + sceneId;
	    java.sql.PreparedStatement ps = conn.prepareStatement(sql);
	    ps.setString(1, target_source.replace("\\", "/"));
	    ps.setString(2, file_name);
	    ps.executeUpdate();
	    conn.commit();
	    ps.close();
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		if (null != fos)
		    fos.close();
		if (null != is)
		    is.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Runs the caller's prepared count query, which must take project_id as its first parameter
     * and fk_scene_id as its second. Returns 0 when no row comes back; it closes only its own
     * result set and leaves the shared statement to the caller.
     */
    public int getCaseSumBySceneId(Integer sceneId, PreparedStatement pstmt,
	    Integer projectId) throws SQLException {

	int sum = 0;
	pstmt.setInt(1, projectId);
	pstmt.setInt(2, sceneId);
	ResultSet rset = pstmt.executeQuery();
	if (rset.next()) {
	    sum = rset.getInt(1);
	}
	rset.close();
	return sum;
    }

    /**
     * 测试场景删除
     */
    @Override
    public boolean deleteScene(int projectId, int[] sceneId) throws SQLException {
	// Deletes the given scenes: rows keyed by fk_scene_id in tc_scene_set_dep, tc_scene_set,
	// tc_scene_set_io and manualscene go first, then the tc_req_scene rows, then bound allcase
	// rows are detached by setting fk_scene_id to -1. Any SQLException is printed and turns into a
	// false result instead of being thrown.
	boolean result = false;
	Statement stmt = null;
	Session session = openSession();
	java.sql.Connection conn = null;
	try {
	    conn = session.connection();
	    // With autocommit off, none of the six steps below is committed until every one of them
	    // has run and the single commit is reached.
	    conn.setAutoCommit(false);

	    // 删除scene_set_dep表
	    deleteSceneInfo(sceneId, "tc_scene_set_dep", conn, projectId);
	    // 删除scene_set表
	    deleteSceneInfo(sceneId, "tc_scene_set", conn, projectId);
	    // 删除scene_set_io
	    deleteSceneInfo(sceneId, "tc_scene_set_io", conn, projectId);
	    // 删除manual_scene
	    deleteSceneInfo(sceneId, "manualscene", conn, projectId);
	    // 删除tc_req_scene
	    deleteScene(sceneId, conn, projectId);
	    // 给case解绑场景
	    unBindSceneCase(sceneId, conn, projectId);

	    conn.commit();
	    result = true;
	} catch (SQLException e) {
	    result = false;
	    e.printStackTrace();
	    return result;
	} finally {
	    try {
		if (null != stmt)
		    stmt.close();
	    } catch (SQLException e) {
		e.printStackTrace();
	    }
	    this.closeSession(null, null, conn, session);
	}

	return result;
    }

    @Override
    public Integer getSceneId(int projectId, String sceneName) {
	// Looks up a scene id by name within the project only, not within a requirement, so when
	// several requirements share a scene name the first row returned wins. Returns 0 when nothing
	// matches or when an SQLException is printed and swallowed.
	Integer sceneId = 0;
	PreparedStatement ps = null;
	Connection conn = null;
	Session session = null;
	ResultSet rs = null;
	try {
	    session = this.openSession();
	    conn = session.connection();
	    String database = setDatabase(projectId);
	    String sql = "select pk_id from " + database
		    + ".tc_req_scene where scene_Name = ? and project_id = ?";
	    ps = conn.prepareStatement(sql);
	    ps.setString(1, sceneName);
	    ps.setInt(2, projectId);
	    rs = ps.executeQuery();
	    if (rs.next()) {
		sceneId = rs.getInt(1);
	    }
	} catch (SQLException e) {
	    e.printStackTrace();
	} finally {
	    this.closeSession(rs, ps, conn, session);
	}
	return sceneId;
    }

    /**
     * Deletes the rows of the named table for each scene id, flushing the batch every 100
     * parameter sets: for 250 ids the batch goes out after the 100th and 200th, and the final
     * executeBatch sends the last 50. The table name is concatenated into the SQL; deleteScene
     * passes only fixed names.
     */
    private void deleteSceneInfo(int sceneIds[], String table,
	    Connection conn, Integer projectId) throws SQLException {

	int count = 0;
	String database = setDatabase(projectId);
	String sql = "delete from " + database + "." + table
		+ " where fk_scene_id =?  and project_Id=?";
	PreparedStatement pstmt = conn.prepareStatement(sql);
	for (Integer sceneId : sceneIds) {
	    pstmt.setInt(1, sceneId);
	    pstmt.setInt(2, projectId);
	    pstmt.addBatch();
	    count++;
	    if ((count % 100) == 0) {
		pstmt.executeBatch();
	    }
	}

	pstmt.executeBatch();
	pstmt.close();
    }

    /**
     * Removes the tc_req_scene rows themselves, with the same flush-every-100 batching as
     * deleteSceneInfo.
     */
    private void deleteScene(int sceneIds[], Connection conn, Integer projectId)
	    throws SQLException {

	int count = 0;
	String database = setDatabase(projectId);
	String sql = "delete from " + database
		+ ".tc_req_scene where pk_id = ? and project_id = ?";
	PreparedStatement pstmt = conn.prepareStatement(sql);
	for (Integer sceneId : sceneIds) {
	    pstmt.setInt(1, sceneId);
	    pstmt.setInt(2, projectId);
	    pstmt.addBatch();
	    count++;
	    if ((count % 100) == 0) {
		pstmt.executeBatch();
	    }
	}

	pstmt.executeBatch();
	pstmt.close();

    }

    /**
     * Detaches cases from the deleted scenes by setting fk_scene_id to -1; unbindCaseDao detaches
     * by setting it to null, so readers of allcase meet both markers.
     */
    private void unBindSceneCase(int sceneIds[], Connection conn,
	    Integer projectId) throws SQLException {

	int count = 0;
	String database = setDatabase(projectId);
	String sql = "update "
		+ database
		+ ".allcase set fk_scene_id = -1 where fk_scene_id =? and project_id =?";

	PreparedStatement pstmt = conn.prepareStatement(sql);
	for (Integer sceneId : sceneIds) {
	    pstmt.setInt(1, sceneId);
	    pstmt.setInt(2, projectId);
	    pstmt.addBatch();
	    count++;
	    if ((count % 100) == 0) {
		pstmt.executeBatch();
	    }
	}

	pstmt.executeBatch();
	pstmt.close();
    }

    @Override
    public List<ComponentBean> getAllComponent(String clazz, Integer projectId)
	    throws SQLException {
	// Suggests at most ten components with a non-null modulename, sorted by name. An empty clazz
	// adds no filter, any other value becomes a contains match, and a null clazz is not equal to
	// the empty string, so it becomes the pattern %null%.
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	String database = setDatabase(projectId);
	List<ComponentBean> list = new ArrayList<ComponentBean>();
	Session session = openSession();
	java.sql.Connection conn = null;
	try {
	    conn = session.connection();

	    StringBuffer sqlstr = new StringBuffer(
		    "select runnerid,modulename,description,scriptname,dataname,version,pk_id ")
		    .append("from "
			    + database
			    + ".component where project_Id = ").append(projectId)
		    .append(" and modulename IS NOT NULL");
	    if (!"".equals(clazz)) {
		sqlstr.append(" and modulename like ?");
	    }
	    sqlstr.append("  order by modulename limit 10");
	    pstmt = conn.prepareStatement(sqlstr.toString());
	    if (!"".equals(clazz)) {
		pstmt.setString(1, '%' + clazz + '%');
	    }
	    log.debug("sql:" + sqlstr.toString());
	    rset = pstmt.executeQuery();
	    // Indexes follow the select list: 1 runnerid, 2 modulename as name, 3 description, 4
	    // scriptname, 6 version, 7 pk_id; dataname in column 5 is not copied.
	    while (rset.next()) {
		ComponentBean bean = new ComponentBean();
		bean.setRunnerId(rset.getInt(1));
		bean.setDescription(rset.getString(3));
		bean.setScriptName(rset.getString(4));
		bean.setVersion(rset.getString(6));
		bean.setName(rset.getString(2));
		bean.setPkId(rset.getInt(7));
		list.add(bean);
	    }
	    return list;
	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}
    }

    @Override
    public List<Argument> getIOArg(int projectId, int sceneId, int type)
	    throws SQLException {
	// Loads the scene's arguments of one type and, for types 0 and 5 with at least one row, has
	// getIODataPort attach data-port details on the same connection, with checkMode 0 for type 0
	// and 1 for type 5. The session is released in finally whether or not that succeeds.
	List<Argument> args = null;
	Session session = null;
	java.sql.Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	try {
	    session = openSession();
	    conn = session.connection();
	    args = getIOArg(projectId, sceneId, type, conn);
	    if ((type == 0) || (type == 5)) {
		if (args != null) {
		    int checkMode = 0; // 0 点定义 1 数据检查
		    if (type == 5) {
			checkMode = 1;
		    }
		    if (args.size() > 0) {
			getIODataPort(args, 1, sceneId, projectId, checkMode,
				conn);
		    }
		}
	    }
	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}

	return args;
    }

    @Override
    public List<Argument> getHandIOArg(int projectId, int sceneId, int type)
	    throws SQLException {
	// Same lookup as getIOArg without the data-port step.
	List<Argument> args = null;
	Session session = null;
	java.sql.Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	try {
	    session = openSession();
	    conn = session.connection();
	    args = getIOArg(projectId, sceneId, type, conn);

	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}

	return args;

    }

    private List<Argument> getIOArg(int projectId, int sceneId, int type,
	    Connection conn) throws SQLException {
	// Reads tc_scene_set_io rows of one scene and type into Argument objects. For type 0 the rows
	// are de-duplicated with distinct and sorted by name before sequence, so two identical type-0
	// rows yield one argument; other types come in sequence order. The caller owns the connection,
	// so only the result set and statement are closed.
	List<Argument> args = new ArrayList<Argument>();
	ResultSet rset = null;
	PreparedStatement pstmt = null;
	try {
	    String database = setDatabase(projectId);
	    StringBuffer sqlstr = new StringBuffer();
	    if (type == 0) {
		sqlstr.append(
			"select distinct name,value,description,assign from ")
			.append(database)
			.append(".tc_scene_set_io where project_id=")
			.append(projectId).append(" and fk_scene_id = ")
			.append(sceneId).append(" and type=").append(type)
			.append(" order by name,sequence");
	    } else {
		sqlstr.append(
			"select name,assign,description,value from ")
			.append(database)
			.append(".tc_scene_set_io where project_id=")
			.append(projectId).append(" and fk_scene_id = ")
			.append(sceneId).append(" and type=").append(type)
			.append(" order by sequence");
	    }
	    log.info(sqlstr);
	    pstmt = conn.prepareStatement(sqlstr.toString());

	    rset = pstmt.executeQuery();

	    while (rset.next()) {
		Argument arg = new Argument(type, rset.getString("name"));
		arg.setAssign(rset.getString("assign"));
		arg.setDesc(rset.getString("description"));
		arg.setValue(rset.getString("value"));
		args.add(arg);
	    }

	    return args;
	} finally {
	    this.closeSession(rset, pstmt, null, null);
	}
    }

    public boolean isIOArgNameExist(int type, int projectId, int fk_scene_id,
	    String paramName, String oldName, Connection conn)
	    throws SQLException {

	// Counts rows in the scene that would clash with paramName. Types 2 and 5 are checked only
	// against their own type; every other type is checked against types 0 and 1 together, so an
	// input and an output may not share a name. Renaming amt to amt counts nothing and returns
	// false, while adding amt with an empty oldName returns true if a type 0 or 1 row named amt
	// exists.
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	String database = setDatabase(projectId);
	try {
	    StringBuffer sql = new StringBuffer();
	    sql.append("select count(*) from ").append(database)
		    .append(".tc_scene_set_io where fk_scene_id=")
		    .append(fk_scene_id).append(" and project_id=")
		    .append(projectId).append(" and name =?");
	    if (type == 2 || type == 5) {
		sql.append(" and type=").append(type);
	    } else {
		sql.append(" and (type=").append(0)
			.append(" or type=").append(1)
			.append(")");
	    }
	    // A null oldName also takes this branch, since the empty string does not equal null;
	    // name<>NULL is never true in SQL, so the count is then always 0.
	    if (!"".equals(oldName)) {
		sql.append(" and name<>?");
	    }
	    pstmt = conn.prepareStatement(sql.toString());
	    pstmt.setString(1, paramName);
	    if (!"".equals(oldName)) {
		pstmt.setString(2, oldName);
	    }

	    rset = pstmt.executeQuery();

	    if (rset.next()) {
		if (rset.getInt(1) > 0) {
		    return true;
		}
	    }
	    return false;
	} finally {
	    this.closeSession(rset, pstmt, null, null);
	}
    }

    @Override
    public boolean addIOArg(List<Argument> args, int projectId, int sceneId,
	    String oldName) throws SQLException {
	// Saves arguments typed by the first element and returns true when the name already exists, in
	// which case nothing is written; types 2, 3 and 4 skip that check. An edit (non-empty oldName)
	// first deletes the old rows: types 3 and 5 by each argument's name, others by oldName alone;
	// a new type-2 list first deletes rows with the same names. A renamed type-0 argument of a
	// saved scene has its data-bus relations moved to the new name. An empty list throws
	// IndexOutOfBoundsException.
	Session session = null;
	java.sql.Connection conn = null;
	boolean flag = false;
	try {

	    session = this.openSession();
	    conn = session.connection();
	    Argument arg = args.get(0);
	    if (arg.getType() != 3
		    && arg.getType() != 4
		    && arg.getType() != 2) {
		flag = isIOArgNameExist(arg.getType(), projectId, sceneId,
			arg.getName(), oldName, conn);
	    }
	    if (!flag) {
		if (!"".equals(oldName)) {
		    if (arg.getType() == 3
			    || arg.getType() == 5) {
			removeIOArg(args, projectId, sceneId, conn);
		    } else {
			removeIOArg(oldName, arg.getType(), projectId, sceneId,
				conn);
		    }
		} else {
		    if (arg.getType() == 2) {
			removeIOArg(args, arg.getType(), projectId, sceneId,
				conn);
		    }
		}
		addIOArg(args, projectId, sceneId, conn);
		// 数据总线修改启用名称后维护关系
		if (arg.getType() == 0 && sceneId > 0
			&& (!"".equals(oldName))) {
		    dataPortExtendDAO.updateDataPortRelatedParam(arg.getName(),
			    oldName, sceneId, 1, 0, projectId, conn);
		}
	    }
	    // The commit also runs when the duplicate check stopped the write, ending a transaction
	    // that holds only the read.
	    conn.commit();
	} finally {
	    this.closeSession(null, null, conn, session);
	}

	return flag;
    }

    @Override
    public boolean addHandIOArg(List<Argument> args, int projectId,
	    int sceneId, Map<String, String> dpMap) throws SQLException {
	// Deletes the listed names under the first element's type, inserts every argument and rewrites
	// the hand-entered data-bus relations from dpMap, all in one commit. flag is never set, so a
	// successful call returns false and failures arrive as SQLException.
	Session session = null;
	java.sql.Connection conn = null;
	boolean flag = false;
	try {
	    session = this.openSession();
	    conn = session.connection();
	    removeIOArg(args, projectId, sceneId, conn);
	    addIOArg(args, projectId, sceneId, conn);
	    // 处理数据总线
	    dataPortExtendDAO.updateHandParamRelation(dpMap, projectId, sceneId,
		    1, 1, conn);
	    conn.commit();
	} finally {
	    this.closeSession(null, null, conn, session);
	}
	return flag;
    }

    private void addIOArg(List<Argument> args, int projectId, int sceneId,
	    Connection conn) throws SQLException {
	// Inserts each argument with eight positional values, in the column order project_id,
	// fk_scene_id, type, name, assign, value, description, sequence that copyScene names for this
	// table. sequence counts from 1 in list order, so the list order becomes the stored order; all
	// rows go in one batch.
	PreparedStatement pstmt = null;
	String database = setDatabase(projectId);
	try {
	    String sql = "insert into " + database
		    + ".tc_scene_set_io values (?,?,?,?,?,?,?,?)";
	    pstmt = conn.prepareStatement(sql);
	    int index = 1;
	    for (Argument arg : args) {
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, sceneId);
		pstmt.setInt(3, arg.getType());
		pstmt.setString(4, arg.getName());
		pstmt.setString(5, arg.getAssign());
		pstmt.setObject(6, arg.getValue());
		pstmt.setString(7, arg.getDesc());
		pstmt.setInt(8, index++);
		pstmt.addBatch();
	    }
	    pstmt.executeBatch();
	} finally {
	    this.closeSession(null, pstmt, null, null);
	}
    }

    @Override
    public void removeIOArg(List<Argument> argList, int projectId, int sceneId)
	    throws SQLException {
	// Deletes the listed arguments and, when the first has type 0 and the scene is saved (sceneId
	// > 0), also deletes each name's data-bus relation, then commits. An empty list makes the
	// helper do nothing and then throws IndexOutOfBoundsException at get(0).
	Session session = null;
	java.sql.Connection conn = null;
	PreparedStatement pstmt = null;
	try {
	    session = this.openSession();
	    conn = session.connection();
	    removeIOArg(argList, projectId, sceneId, conn);

	    if (argList.get(0).getType() == 0 && sceneId > 0) {
		for (Argument arg : argList) {
		    dataPortExtendDAO.deleteRelationByParam(arg.getName(),
			    sceneId, 1, 0, projectId, conn);
		}

	    }
	    conn.commit();
	} finally {
	    this.closeSession(null, pstmt, conn, session);
	}
    }

    public void removeIOArg(String oldName, int type, int projectId,
	    int sceneId, Connection conn) throws SQLException {
	// Deletes every row of the given type named oldName in the scene, on the caller's connection
	// and without committing.
	PreparedStatement pstmt = null;
	String database = setDatabase(projectId);
	try {
	    StringBuffer sql = new StringBuffer();
	    sql.append("delete from ").append(database)
		    .append(".tc_scene_set_io where fk_scene_id=")
		    .append(sceneId).append(" and project_id=").append(projectId)
		    .append(" and type=").append(type).append(" and name = ?");
	    log.info("sql:" + sql.toString());
	    pstmt = conn.prepareStatement(sql.toString());
	    pstmt.setString(1, oldName);
	    pstmt.execute();
	} finally {
	    this.closeSession(null, pstmt, null, null);
	}
    }

    public void removeIOArg(List<Argument> argList, int type, int projectId,
	    int sceneId, Connection conn) throws SQLException {

	// Batch-deletes by each argument's name under the explicit type parameter; the arguments' own
	// types play no part.
	PreparedStatement pstmt = null;
	try {
	    String database = setDatabase(projectId);
	    StringBuffer sql = new StringBuffer();
	    sql.append("delete from ").append(database)
		    .append(".tc_scene_set_io where fk_scene_id=")
		    .append(sceneId).append(" and project_id=").append(projectId)
		    .append(" and type=").append(type)
		    .append(" and name = ?");
	    log.info("sql:" + sql.toString());
	    pstmt = conn.prepareStatement(sql.toString());
	    for (Argument arg : argList) {
		pstmt.setString(1, arg.getName());
		pstmt.addBatch();
	    }
	    pstmt.executeBatch();
	} finally {
	    this.closeSession(null, pstmt, null, null);
	}
    }

    public void removeIOArg(List<Argument> argList, int projectId, int sceneId,
	    Connection conn) throws SQLException {

	// Builds the delete from the first argument's type and binds each argument's name; for type 3
	// the assign value must also match, so two type-3 rows sharing a name but not assign are told
	// apart. A null or empty list runs nothing. The statement shape assumes every entry shares the
	// first entry's type.
	PreparedStatement pstmt = null;
	try {
	    String database = setDatabase(projectId);
	    if (argList != null && argList.size() > 0) {
		Argument arg = argList.get(0);
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ").append(database)
			.append(".tc_scene_set_io where fk_scene_id=")
			.append(sceneId).append(" and project_id=")
			.append(projectId).append(" and type=")
			.append(arg.getType()).append(" and name =?");
		if (arg.getType() == 3) {
		    sql.append(" and assign=?");
		}
		log.info("sql:" + sql.toString());
		pstmt = conn.prepareStatement(sql.toString());
		for (Argument tmpArg : argList) {
		    pstmt.setString(1, tmpArg.getName());
		    if (tmpArg.getType() == 3) {
			pstmt.setString(2, tmpArg.getAssign());
		    }
		    pstmt.addBatch();
		}
		pstmt.executeBatch();
	    }
	} finally {
	    this.closeSession(null, pstmt, null, null);
	}
    }

    @Override
    public void removeIOArg(int sceneId, int projectId, int type)
	    throws SQLException {
	// Clears all arguments of one type from the scene in its own transaction.
	Session session = null;
	java.sql.Connection conn = null;
	Statement stmt = null;
	try {
	    String database = setDatabase(projectId);
	    session = this.openSession();
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    StringBuffer sql = new StringBuffer();
	    sql.append("delete from ").append(database)
		    .append(".tc_scene_set_io where fk_scene_id=")
		    .append(sceneId).append(" and project_id=").append(projectId)
		    .append(" and type=").append(type);

	    stmt = conn.createStatement();
	    stmt.execute(sql.toString());
	    conn.commit();
	} finally {
	    this.closeSession(null, stmt, conn, session);
	}

    }

    @Override
    public List<ManualCase> queryManualScene(int sceneId, int projectId)
	    throws SQLException {
	// Returns the scene's manual steps ordered by seq, or null rather than an empty list when
	// there are none.
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	List<ManualCase> list = null;
	String database = setDatabase(projectId);
	try {
	    session = this.openSession();
	    conn = session.connection();
	    String sql = "select seq,name,expected_result,description from "
		    + database
		    + ".manualscene where fk_scene_id = ? and project_id = ? order by seq";
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setInt(1, sceneId);
	    pstmt.setInt(2, projectId);
	    rset = pstmt.executeQuery();
	    while (rset.next()) {
		if (list == null) {
		    list = new ArrayList<ManualCase>();
		}
		ManualCase mc = new ManualCase();
		mc.setSequence(rset.getInt("seq"));
		mc.setStep(rset.getString("name"));
		mc.setExpectedResult(rset.getString("expected_result"));
		mc.setDescription(rset.getString("description"));
		list.add(mc);
	    }
	} finally {
	    this.closeSession(null, pstmt, conn, session);
	}

	return list;
    }

    public List<String> getGenerateCaseBySceneId(int sceneId, int projectId,
	    Map<String, Allcase> caseMap, Connection conn) throws SQLException {

	// Returns the table names of the scene's cases ordered by table_name and fills caseMap with
	// table name to Allcase (name, table name, pk) on the way. Returns null when the scene has no
	// cases; the caller's connection stays open.
	List<String> caseList = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	String database = setDatabase(projectId);
	try {
	    String sql = "select name,table_name,pk_id from " + database
		    + ".allcase where fk_scene_id = ? "
		    + "and project_id = ? order by table_name";
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setInt(1, sceneId);
	    pstmt.setInt(2, projectId);
	    rset = pstmt.executeQuery();
	    while (rset.next()) {
		if (caseList == null) {
		    caseList = new ArrayList<String>();
		}
		Allcase acase = new Allcase();
		acase.setName(rset.getString("name"));
		acase.setTableName(rset.getString("table_name"));
		acase.setPkId(rset.getInt("pk_id"));
		caseMap.put(acase.getTableName(), acase);
		caseList.add(acase.getTableName());
	    }
	} finally {
	    this.closeSession(rset, pstmt, null, null);
	}

	return caseList;
    }

    @Override
    public JSONArray getGenerateCaseDataBySceneId(int sceneId, int projectId,
	    int len) throws SQLException {

	// Builds one JSON object per case of the scene holding case_id (the case name), case_pk_id and
	// every type-5 allcase_set_io name/value pair of that case's set; cases without such rows
	// follow with only their ids.
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	Statement stmt = null;
	ResultSet rset = null;
	String database = setDatabase(projectId);
	JSONArray dataArr = new JSONArray();
	try {
	    session = this.openSession();
	    conn = session.connection();
	    stmt = conn.createStatement();
	    Map<String, Allcase> caseMap = new TreeMap<String, Allcase>();
	    List<String> setKey = new ArrayList<String>();
	    List<String> caseList = getGenerateCaseBySceneId(sceneId, projectId,
		    caseMap, conn);
	    if (caseList != null) {
		StringBuffer sb = new StringBuffer();
		sb.append("select name,value,set_name from ").append(database)
			.append(".allcase_set_io where ")
			.append("project_id=").append(projectId).append(" and (");
		// row only records that the first condition was written: the first table name goes in bare
		// and each later one is prefixed with or, giving set_name = 'Set1' or set_name = 'Set2'.
		int row = 0;
		for (String tableName : caseList) {
		    if (row > 0) {
			sb.append(" or ");
		    } else {
			row++;
		    }
		    sb.append("set_name = '").append(tableName).append("'");
		}
		sb.append(") and type=").append(5)
			.append(" order by set_name,sequence");

		String set_name = null;
		JSONObject json = null;
		rset = stmt.executeQuery(sb.toString());
		while (rset.next()) {
		    // Rows arrive grouped by set_name, so a change of set_name closes the current object.
		    // With rows (Set1,a), (Set1,b), (Set2,c) the Set1 object holding a and b is added when
		    // Set2 appears, and the Set2 object after the loop.
		    if (set_name == null || !(set_name.equals(rset.getString(3)))) {
			if (set_name != null) {
			    dataArr.add(json);
			}
			json = new JSONObject();
			Allcase ac = caseMap.get(rset.getString(3));
			json.put("case_id", ac.getName());
			json.put("case_pk_id", ac.getPkId());

			set_name = rset.getString(3);
		    }
		    // 获取键
		    json.put(rset.getString(1), rset.getString(2));
		    setKey.add(rset.getString(3));
		}
		if (json != null) {
		    dataArr.add(json);
		}
		// Fewer objects than cases means some sets had no type-5 rows; every set seen in the loop
		// is dropped from caseMap and the rest are added with ids only, in TreeMap string order,
		// where Set10 sorts before Set2.
		if (dataArr.size() < caseMap.size()) {
		    for (int i = 0; i < setKey.size(); i++) {
			if (caseMap.containsKey(setKey.get(i))) {
			    caseMap.remove(setKey.get(i));
			}
		    }
		    Iterator itera = caseMap.keySet().iterator();
		    while (itera.hasNext()) {
			Allcase ac = caseMap.get(itera.next());
			json = new JSONObject();
			json.put("case_id", ac.getName());
			json.put("case_pk_id", ac.getPkId());
			dataArr.add(json);
		    }

		}
	    }

	} finally {
	    this.closeSession(rset, stmt, conn, session);
	}

	return dataArr;
    }

    private ReqScene getSceneById(int sceneId, int projectId, Connection conn)
	    throws SQLException {
	// Reads the requirement id and name of a scene, or null when the scene is not found.
	ReqScene scene = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	String database = setDatabase(projectId);
	try {
	    String sql = "select fk_req_id,scene_Name from " + database
		    + ".tc_req_scene where pk_id=? and project_id = ?";
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setInt(1, sceneId);
	    pstmt.setInt(2, projectId);
	    rset = pstmt.executeQuery();
	    if (rset.next()) {
		scene = new ReqScene();
		scene.setReqId(rset.getInt("fk_req_id"));
		scene.setName(rset.getString("scene_Name"));
	    }
	} finally {
	    if (pstmt != null) {
		pstmt.close();
	    }
	}

	return scene;
    }

    private String getRequirementById(int reqId, int projectId,
	    Connection conn) throws SQLException {
	// Returns the requirement's tier string, or null when there is no such requirement.
	String tier = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	String database = setDatabase(projectId);
	try {
	    String sql = "select tier from " + database
		    + ".requirement where rqid=? and project_id = ?";
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setInt(1, reqId);
	    pstmt.setInt(2, projectId);
	    rset = pstmt.executeQuery();
	    if (rset.next()) {
		tier = rset.getString("tier");
	    }
	} finally {
	    if (pstmt != null) {
		pstmt.close();
	    }
	}
	return tier;
    }

    private List<String> getReqNameList(String tier, int projectId,
	    Connection conn) throws SQLException {
	// Resolves a tier into the names of the requirement and its ancestors. The tier is read as
	// three-character segments: 001002003 gives the prefixes 001, 001002 and 001002003, and
	// ordering by tier puts the root first. Characters past the last full segment are dropped by
	// the integer division.
	List<String> reqNameList = null;
	PreparedStatement pstmt = null;
	String database = setDatabase(projectId);
	ResultSet rset = null;
	try {
	    if (tier != null) {
		reqNameList = new ArrayList<String>();

		String reqArr[] = new String[tier.length() / 3];
		for (int i = 0; i < reqArr.length; i++) {
		    reqArr[i] = tier.substring(0, (i + 1) * 3);
		}

		StringBuffer sqlstr = new StringBuffer();
		// The toString result is discarded; only the append into sqlstr matters.
		sqlstr.append(
			"select name from " + database
				+ ".requirement where project_id = ? and (")
			.toString();
		for (int i = 0; i < reqArr.length; i++) {
		    if (i == 0) {
			sqlstr.append("tier='").append(reqArr[i]).append("'");
		    } else {
			sqlstr.append(" or tier='").append(reqArr[i])
				.append("'");
		    }
		}
		sqlstr.append(") order by tier");
		log.debug(sqlstr.toString());
		pstmt = conn.prepareStatement(sqlstr.toString());
		pstmt.setInt(1, projectId);
		rset = pstmt.executeQuery();
		while (rset.next()) {
		    reqNameList.add(rset.getString(1));
		}

	    }
	} finally {
	    if (pstmt != null) {
		pstmt.close();
	    }
	}

	return reqNameList;
    }

    /*
     * 获取用例集路径、
     */
    private List<String> getCaseGroupPath(int projectId, int sceneId)
	    throws SQLException {
	// Builds the case-group path: the requirement's ancestor names from the root down, then the
	// scene name. Returns null when the requirement has no tier; the scene must exist, since
	// getSceneById returns null otherwise and getReqId is then called on null.
	Session session = null;
	Connection conn = null;
	List<String> list = null;
	try {
	    session = this.openSession();
	    conn = session.connection();

	    ReqScene sceneVo = getSceneById(sceneId, projectId, conn);

	    String tier = getRequirementById(sceneVo.getReqId(), projectId, conn);
	    if (tier != null) {
		list = getReqNameList(tier, projectId, conn);
		list.add(sceneVo.getName());
	    }
	} finally {
	    this.closeSession(null, null, conn, session);
	}

	return list;
    }

    @Override
    public Allcase generateCaseGroup(int projectId, String userName,
	    int sceneId) throws Exception {
	// Turns the scene's path into a case group through TcCaseDeal.generateCaseGroup and returns
	// the Allcase it yields; copyScene uses its pk and tier as the parent of copied cases.
	Allcase acase = null;

	List<String> groupList = getCaseGroupPath(projectId, sceneId);

	acase = TcCaseDeal.generateCaseGroup(groupList, null, userName,
		projectId, null, null);
	return acase;
    }

    // pkId -> name, tableName
    @Override
    public Map<Integer, String[]> getCaseTableNameSceneId(int sceneId,
	    int projectId) throws SQLException {
	// Maps each case pk of the scene to {name, table name}; an empty map comes back when
	// getCaseBySceneId returns null. Each entry is also printed to standard output.
	Map<Integer, String[]> caseMap = new HashMap<Integer, String[]>();
	List<Allcase> list = this.getCaseBySceneId(sceneId, projectId);
	if (list != null) {
	    for (Allcase ac : list) {
		caseMap.put(ac.getPkId(),
			new String[] { ac.getName(), ac.getTableName() });
		System.out.println(ac.getPkId() + "  " + ac.getName() + "   "
			+ ac.getTableName());
	    }
	} else {
	    return caseMap;
	}
	return caseMap;
    }

    private void removeCaseHandData(List<Allcase> caseList, int type,
	    int projectId, Connection conn) throws SQLException {
	// Deletes allcase_set_io_outparam rows of the top-level cases (parentId null); cases with a
	// parent are skipped. type 0 deletes only type-5 rows and any other value deletes all but type
	// 5: createHandCase passes 0, createAutoCase passes 1. With no top-level case it returns
	// before any SQL.
	PreparedStatement pstmt = null;
	String database = setDatabase(projectId);
	try {
	    StringBuffer condition = new StringBuffer();
	    for (Allcase ac : caseList) {
		if (ac.getParentId() != null) {
		    continue;
		}
		if (condition.length() > 0) {
		    condition.append(" or ");
		}

		condition.append("set_name = '").append(ac.getTableName())
			.append("'");
	    }

	    if (condition.length() == 0) {
		return;
	    }
	    StringBuffer sql = new StringBuffer();
	    sql.append("delete from ")
		    .append(database)
		    .append(".allcase_set_io_outparam where project_id=")
		    .append(projectId);
	    sql.append(" and (").append(condition).append(")");
	    if (type == 0) {
		sql.append(" and type =?");
	    } else {
		sql.append(" and type <> ?");
	    }
	    pstmt = conn.prepareStatement(sql.toString());
	    pstmt.setInt(1, 5);
	    pstmt.execute();

	} finally {
	    if (pstmt != null) {
		pstmt.close();
	    }
	}
    }

    private void addCaseData(List<Argument> argsList, int projectId,
	    Connection conn) throws SQLException {
	// Inserts case data into allcase_set_io with nine positional values and state fixed at 0,
	// flushing every 100 rows and sending the rest at the end; each value is also printed to
	// standard output.
	PreparedStatement pstmt = null;
	String database = setDatabase(projectId);
	try {
	    String sql = "insert into " + database
		    + ".allcase_set_io values (?,?,?,?,?,?,?,?,?)";
	    pstmt = conn.prepareStatement(sql);
	    int count = 0;
	    for (Argument arg : argsList) {
		System.out.println(arg.getValue());
		pstmt.clearParameters();
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, arg.getType());
		pstmt.setString(3, arg.getName());
		pstmt.setString(4, arg.getAssign());
		pstmt.setObject(5, arg.getValue());
		pstmt.setString(6, arg.getDesc());
		pstmt.setInt(7, 0);
		pstmt.setString(8, arg.getSetName());
		pstmt.setInt(9, arg.getSequence());
		pstmt.addBatch();
		count++;
		if ((count % 100) == 0) {
		    count = 0;
		    pstmt.executeBatch();
		}

	    }
	    pstmt.executeBatch();

	} finally {
	    if (pstmt != null) {
		pstmt.close();
	    }
	}

    }

    private void updateHandCaseName(List<Allcase> caseList, int projectId,
	    Connection conn) throws SQLException {
	// For top-level cases only, renames the allcase row and stores its scene level in default3,
	// then sets case_clazz on the matching allset_set rows through a join on table_name. Both
	// batches flush every 20 rows; count carries over from the first loop, so the second loop's
	// flush points continue from that total.
	PreparedStatement pstmt = null;
	String database = setDatabase(projectId);
	try {
	    String sql = "update "
		    + database
		    + ".allcase set name = ? ,default3 = ? where project_id = ? and pk_id = ?";
	    pstmt = conn.prepareStatement(sql);
	    int count = 0;

	    for (Allcase ac : caseList) {
		if (ac.getParentId() == null) {
		    pstmt.setString(1, ac.getName());
		    pstmt.setString(2, ac.getSceneLevel());
		    pstmt.setInt(3, projectId);
		    pstmt.setInt(4, ac.getPkId());
		    pstmt.addBatch();
		    count++;
		    if ((count % 20) == 0) {
			pstmt.executeBatch();
		    }
		}
	    }
	    pstmt.executeBatch();

	    String sqlsetset = "update " + database
		    + ".allset_set aa ," + database
		    + ".allcase bb set aa.case_clazz = ? where aa.table_name = bb.table_name "
		    + "and  bb.pk_id = ? and bb.project_id = ?";
	    log.info("sql:" + sqlsetset);
	    // The first statement is closed before the join update is prepared into the same variable.
	    pstmt.close();
	    pstmt = conn.prepareStatement(sqlsetset);
	    int j = 0;
	    for (Allcase ac : caseList) {
		if (ac.getParentId() == null) {
		    pstmt.setString(1, ac.getName());
		    pstmt.setInt(2, ac.getPkId());
		    pstmt.setInt(3, projectId);
		    pstmt.addBatch();
		    count++;
		    if ((count % 20) == 0) {
			pstmt.executeBatch();
		    }
		}
	    }
	    pstmt.executeBatch();
	} finally {
	    if (pstmt != null) {
		pstmt.close();
	    }
	}

    }

    /**
     * Unpacks caseMap into three lists filled in one iteration, so index i of each list refers to
     * the same case, and passes them to removeLeaf. A null or empty map does nothing.
     */
    public void removeHandLeaf(Map<Integer, String[]> caseMap, String path,
	    int projectId, Connection conn) throws SQLException {
	if (caseMap != null && caseMap.size() > 0) {
	    List<String> nameList = new ArrayList<String>(caseMap.size());
	    List<String> tableNameList = new ArrayList<String>(caseMap.size());
	    List<Integer> pkIdList = new ArrayList<Integer>(caseMap.size());
	    Iterator<Map.Entry<Integer, String[]>> iter = caseMap.entrySet()
		    .iterator();
	    Map.Entry<Integer, String[]> entry;
	    while (iter.hasNext()) {
		entry = iter.next();
		String[] value = entry.getValue();

		nameList.add(value[0]);
		tableNameList.add(value[1]);
		pkIdList.add(entry.getKey());
	    }
	    removeLeaf(nameList, path, pkIdList, tableNameList, projectId, conn);
	} else {
	    return;
	}
    }

    @Override
    public void createHandCase(List<Allcase> caseList, List<Argument> argsList,
	    Map<Integer, String[]> caseMap, String path, String userName,
	    int projectId) throws SQLException {

	// Saves hand-entered cases in one transaction: clear their type-5 output rows, remove the old
	// leaves listed in caseMap, add the new leaves, rename them, set the set class for the first
	// case only, then insert the case data. An exception skips the commit.
	Session session = null;
	Connection conn = null;
	try {
	    session = openSession();
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    removeCaseHandData(caseList, 0, projectId, conn);
	    removeHandLeaf(caseMap, path, projectId, conn);
	    TcCaseDeal.addLeaf(caseList, userName, projectId, conn);
	    updateHandCaseName(caseList, projectId, conn);
	    if (!caseList.isEmpty()) {
		updateAllSetSetClazz(conn, caseList.get(0).getName(), caseList
			.get(0).getTableName(), projectId);
	    }
	    addCaseData(argsList, projectId, conn);
	    conn.commit();
	} finally {
	    this.closeSession(null, null, conn, session);
	}
    }

    @Override
    public List<String[]> queryDependComData(int fk_com_Id, int sceneId,
	    int type, int projectId, String caseName) throws SQLException {
	// Returns the component's script data from the component DAO; only fk_com_Id, projectId and
	// type reach the query.
	List<String[]> comData = null;

	Session session = this.openSession();
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	List<String> argumentIds = new ArrayList<String>();
	String database = setDatabase(projectId);
	try {
	    conn = session.connection();
	    comData = FlexDAOFactory.getInstance().getComponentDAO()
		    .getScriptData(fk_com_Id, projectId, type, conn);
	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}

	return comData;

    }

    @Override
    public List<String[]> queryAllTargetComData(String idList, int sceneId,
	    int type, int projectId) throws SQLException {
	// Returns target data for the ids in idList through the component DAO.
	List<String[]> comData = null;

	Session session = this.openSession();
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	List<String> argumentIds = new ArrayList<String>();
	String database = setDatabase(projectId);
	try {
	    conn = session.connection();
	    comData = FlexDAOFactory.getInstance().getComponentDAO()
		    .getTargetData(idList, projectId, type, conn);
	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}

	return comData;

    }

    @Override
    public Map<String, String> getAllParamsFromSceneDefine(int projectId,
	    int sceneId) throws SQLException {
	// Collects name-to-value pairs for the scene: its arguments of every type except 3 and 4, then
	// the script fields of each step's component. Later puts overwrite earlier ones, so a
	// component field named like a scene argument replaces it. Steps without a component are left
	// out by getComIds.
	Map<String, String> map = new HashMap<String, String>();
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	try {
	    String database = setDatabase(projectId);
	    session = openSession();
	    conn = session.connection();
	    String sqlstr = "select name, value from " + database
		    + ".tc_scene_set_io where project_id=" + projectId
		    + " and fk_scene_id=" + sceneId + " and type !="
		    + 4 + " and type !="
		    + 3;
	    pstmt = conn.prepareStatement(sqlstr);
	    rset = pstmt.executeQuery();
	    while (rset.next()) {
		map.put(rset.getString(1), rset.getString(2));
	    }
	    List<Allcase> com_pk_ids = getComIds(sceneId, projectId, conn);
	    for (int i = 0; com_pk_ids != null && i < com_pk_ids.size(); i++) {
		Allcase ac = com_pk_ids.get(i);
		List<String[]> list = FlexDAOFactory.getInstance()
			.getComponentDAO()
			.getScriptData(ac.getFkComId(), projectId, 0, conn);
		for (int j = 0; j < list.size(); j++) {
		    String tmpField[] = list.get(j);
		    map.put(tmpField[0], tmpField[1]);
		}
	    }
	    return map;
	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}
    }

    // 全部fkId 放到List
    private List<Allcase> getComIds(int sceneId, int projectId, Connection conn)
	    throws SQLException {
	// Lists the scene's steps with their component id. The left join keeps steps whose component
	// is missing and labels them nousing, and those rows are skipped. Returns null when no step
	// remains.
	List<Allcase> list = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	try {
	    String database = setDatabase(projectId);
	    String sql = "select case_name,fk_com_Id,case when modulename is null then 'nousing' else modulename end modulename from "
		    + database
		    + ".tc_scene_set t left join "
		    + database
		    + ".component c on t.fk_com_id = c.pk_id "
		    + "and t.project_id = c.project_id where fk_scene_id = ? and t.project_id = ?";
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setInt(1, sceneId);
	    pstmt.setInt(2, projectId);
	    rset = pstmt.executeQuery();
	    while (rset.next()) {
		if (rset.getString("modulename").equals("nousing")) {
		    continue;
		}
		Allcase ac = new Allcase();
		ac.setCaseName(rset.getString(1));
		ac.setFkComId(rset.getInt(2));
		if (list == null) {
		    list = new ArrayList<Allcase>();
		}
		list.add(ac);
	    }
	} finally {
	    this.closeSession(rset, pstmt, null, null);
	}
	return list;
    }

    private void removeAutoLeafInfo(List<Allcase> caseList, String path,
	    int projectId, int removeDb, Connection conn) throws SQLException {
	// Gathers name, table name and pk of the top-level cases into parallel lists and passes them,
	// with removeDb, to removeLeafExceptCase; nothing runs when no case is top-level.
	List<String> nameList = new ArrayList<String>(caseList.size());
	List<String> tableNameList = new ArrayList<String>(caseList.size());
	List<Integer> pkIdList = new ArrayList<Integer>(caseList.size());
	for (Allcase ac : caseList) {
	    if (ac.getParentId() == null) {
		nameList.add(ac.getName());
		tableNameList.add(ac.getTableName());
		pkIdList.add(ac.getPkId());
	    }
	}
	if (pkIdList.size() > 0) {
	    removeLeafExceptCase(nameList, path, pkIdList, tableNameList,
		    projectId, removeDb, conn);
	}
    }

    public void updateAllSetSetClazz(Connection conn, String clazz,
	    String tableName, int projectId) throws SQLException {
	// Sets case_clazz on the allset_set row of one table. The schema is written as testcenter_
	// plus projectId, e.g. testcenter_7 for project 7, instead of coming from setDatabase. Uses
	// the caller's connection and does not commit.
	PreparedStatement ps = null;
	try {
	    String sqlsetset = "update testcenter_" + projectId
		    + ".allset_set set case_clazz=? where project_id=? "
		    + "and table_name=?";
	    ps = conn.prepareStatement(sqlsetset);
	    ps.setString(1, clazz);
	    ps.setInt(2, projectId);
	    ps.setString(3, tableName);
	    ps.executeUpdate();
	} catch (SQLException e) {
	    e.printStackTrace();
	    throw e;
	} finally {
	    this.closeSession(null, ps, null, null);
	}
    }

    @Override
    public void createAutoCase(List<Allcase> caseList,
	    List<Argument> argsList, Map<Integer, String[]> caseMap,
	    String path, Integer sceneId, String userName, int projectId,
	    int removeDb) throws SQLException {
	// Generates automatic cases in one transaction, logging the time of each step. Order: remove
	// output rows except type 5, remove hand-entered leaves, remove auto-imported leaves, add the
	// new leaves, rename them and set every case's set class, then copy the scene's steps,
	// arguments and dependencies into each set, add case data when given and, with removeDb 1,
	// copy the scene's data-bus relations to each case. An SQLException rolls back and is
	// rethrown.
	Session session = null;
	Connection conn = null;
	try {
	    session = openSession();
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    long startTime = 0;
	    long endTime = 0;

	    startTime = System.currentTimeMillis();
	    removeCaseHandData(caseList, 1, projectId, conn);
	    endTime = System.currentTimeMillis() - startTime;
	    log.info("removeCaseHandData 耗时：" + endTime + "ms");
	    // 删除用例集列表编辑内容
	    startTime = System.currentTimeMillis();
	    removeHandLeaf(caseMap, path, projectId, conn);
	    endTime = System.currentTimeMillis() - startTime;
	    log.info("removeHandLeaf耗时：" + endTime + "ms");
	    // 删除用例集列表自动导入内容
	    startTime = System.currentTimeMillis();
	    removeAutoLeafInfo(caseList, path, projectId, removeDb, conn);
	    endTime = System.currentTimeMillis() - startTime;
	    log.info("removeAutoLeafInfo耗时：" + endTime + "ms");

	    startTime = System.currentTimeMillis();
	    TcCaseDeal.addLeaf(caseList, userName, projectId, conn);
	    endTime = System.currentTimeMillis() - startTime;
	    log.info("addLeaf耗时：" + endTime + "ms");
	    startTime = System.currentTimeMillis();
	    updateHandCaseName(caseList, projectId, conn);
	    endTime = System.currentTimeMillis() - startTime;
	    log.info("updateHandCaseName耗时：" + endTime + "ms");
	    if (!caseList.isEmpty()) {
		for (int i = 0; i < caseList.size(); i++) {
		    updateAllSetSetClazz(conn, caseList.get(i).getName(),
			    caseList.get(i).getTableName(), projectId);
		}

	    }
	    startTime = System.currentTimeMillis();
	    addCaseSet(caseList, sceneId, projectId, conn);
	    endTime = System.currentTimeMillis() - startTime;
	    log.info("addCaseSet耗时：" + endTime + "ms");
	    startTime = System.currentTimeMillis();
	    addCaseSetIO(caseList, sceneId, projectId, conn);
	    endTime = System.currentTimeMillis() - startTime;
	    log.info("addCaseSetIO耗时：" + endTime + "ms");
	    startTime = System.currentTimeMillis();
	    addCaseSetDep(caseList, sceneId, projectId, conn);
	    endTime = System.currentTimeMillis() - startTime;
	    log.info("addCaseSetDep耗时：" + endTime + "ms");
	    if (argsList != null) {
		startTime = System.currentTimeMillis();
		addCaseData(argsList, projectId, conn);
		endTime = System.currentTimeMillis() - startTime;
		log.info("addCaseData耗时：" + endTime + "ms");
	    }
	    if (removeDb == 1) {
		startTime = System.currentTimeMillis();
		addCaseRelationDaport(caseList, sceneId, projectId, userName,
			conn);
		endTime = System.currentTimeMillis() - startTime;
		log.info("addCaseRelationDaport耗时：" + endTime + "ms");
	    }
	    conn.commit();
	} catch (SQLException ex) {
	    conn.rollback();
	    log.error(ex.getMessage());
	    throw ex;
	} finally {
	    this.closeSession(null, null, conn, session);
	}
    }

    /**
     * 设置设置表
     * 
     * @param caseList
     * @param sceneId
     * @param projectId
     * @param conn
     */
    private void addCaseSet(List<Allcase> caseList, Integer sceneId,
	    Integer projectId, Connection conn) throws SQLException {
	// Copies the scene's steps into allcase_set once per case through insert-select, with
	// table_name and set_name both the case's table name, case_clazz from the component's
	// modulename, empty case_data and wl_case, and case_state 0. The inner join drops steps
	// without a component, so three usable steps and two cases add six rows. Batches flush every
	// 100 cases.
	PreparedStatement pstmt = null;
	StringBuffer sql = new StringBuffer();
	String database = setDatabase(projectId);
	try {
	    int count = 0;
	    sql.append(
		    "insert into " + database + ".allcase_set")
		    .append(" (project_id,case_name,case_clazz,"
			    + "case_type,case_role,case_data,table_name,wl_action,wl_case,description,case_state,"
			    + "set_name,fk_com_id)")
		    .append(" select t.project_id,case_name,modulename,case_type,"
			    + "case_role,'',?,wl_action,'',t.description,0,?,fk_com_id")
		    .append(" FROM " + database + ".tc_scene_set t "
			    + "inner join " + database
			    + ".component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id "
			    + "where fk_scene_id = ? and t.project_id = ?");

	    pstmt = conn.prepareStatement(sql.toString());
	    for (Allcase ac : caseList) {
		pstmt.setString(1, ac.getTableName());
		pstmt.setString(2, ac.getTableName());
		pstmt.setInt(3, sceneId);
		pstmt.setInt(4, projectId);
		pstmt.addBatch();
		count++;
		if ((count % 100) == 0) {
		    pstmt.executeBatch();
		    count = 0;
		}
	    }
	    pstmt.executeBatch();
	} catch (SQLException ex) {
	    log.error("...sql:" + sql.toString());
	    log.error(ex.getMessage());
	    throw ex;
	} finally {
	    this.closeSession(null, pstmt, null, null);
	}
    }

    private void addCaseSetIO(List<Allcase> caseList, Integer sceneId,
	    Integer projectId, Connection conn) throws SQLException {
	// Copies the scene's arguments except types 4 and 5 into allcase_set_io_outparam once per
	// case, under the case's table name and with state 0.
	PreparedStatement pstmt = null;
	try {
	    int count = 0;
	    String database = setDatabase(projectId);
	    StringBuffer sql = new StringBuffer();
	    sql.append(
		    "insert into " + database
			    + ".allcase_set_io_outparam ").append(
		    " select project_id,type,name,assign,value,description,0,?,sequence from "
			    + database
			    + ".tc_scene_set_io where project_id = ? "
			    + "and fk_scene_id = ? and type <>")
		    .append(4).append(" and type <> ")
		    .append(5);
	    pstmt = conn.prepareStatement(sql.toString());
	    for (Allcase ac : caseList) {
		pstmt.setString(1, ac.getTableName());
		pstmt.setInt(2, projectId);
		pstmt.setInt(3, sceneId);
		pstmt.addBatch();
		count++;
		if ((count % 100) == 0) {
		    pstmt.executeBatch();
		    count = 0;
		}
	    }
	    pstmt.executeBatch();

	} catch (SQLException ex) {
	    log.error(ex.getMessage());
	    throw ex;
	} finally {
	    this.closeSession(null, pstmt, null, null);
	}
    }

    private void addCaseSetDep(List<Allcase> caseList, Integer sceneId,
	    Integer projectId, Connection conn) throws SQLException {
	// Copies the scene's dependency rows into allcase_set_dep once per case, under its table name;
	// all cases go in one batch.
	PreparedStatement pstmt = null;
	try {
	    String database = setDatabase(projectId);
	    StringBuffer sql = new StringBuffer();
	    sql.append(
		    "insert into " + database
			    + ".allcase_set_dep"
			    + "(project_id,case_name,depend,set_name)").append(
		    " select project_id,case_name,depend,? from " + database
			    + ".tc_scene_set_dep where "
			    + "project_id = ? and fk_scene_id = ?");
	    pstmt = conn.prepareStatement(sql.toString());
	    for (Allcase ac : caseList) {
		pstmt.setString(1, ac.getTableName());
		pstmt.setInt(2, projectId);
		pstmt.setInt(3, sceneId);
		pstmt.addBatch();
	    }
	    pstmt.executeBatch();
	} catch (SQLException ex) {
	    log.error(ex.getMessage());
	    throw ex;
	} finally {
	    this.closeSession(null, pstmt, null, null);
	}
    }

    private void addCaseRelationDaport(List<Allcase> caseList,
	    Integer sceneId, Integer projectId, String username, Connection conn)
	    throws SQLException {
	// Duplicates the scene's data-bus relations (type 1 with fk_id equal to the scene id) as type
	// 0 relations of each case: fk_id becomes the case pk, scene_name gets the case name appended
	// and binding_date takes the value of StringUtil.getNow1.
	PreparedStatement pstmt = null;
	try {
	    String database = setDatabase(projectId);
	    StringBuffer sql = new StringBuffer();
	    sql.append("insert into " + database + ".tc_dp_req_relation ")
		    .append("(project_id,req_id,bind_desc,user_name,binding_date,"
			    + "req_name,scene_name,para_name,cols_name,check_mode,fk_dp_id,fk_id,type)")
		    .append(" select project_id,req_id,bind_desc,user_name,?,"
			    + "req_name,concat(scene_name,?),para_name,cols_name,check_mode,fk_dp_id,?,0 from "
			    + database + ".tc_dp_req_relation").append(
			    " where project_id = ? and type = 1 and fk_id = ?");
	    pstmt = conn.prepareStatement(sql.toString());
	    for (Allcase ac : caseList) {
		pstmt.setString(1, StringUtil.getNow1());
		pstmt.setString(2, ac.getName());
		pstmt.setInt(3, ac.getPkId());
		pstmt.setInt(4, projectId);
		pstmt.setInt(5, sceneId);
		pstmt.addBatch();
	    }
	    pstmt.executeBatch();
	} catch (SQLException ex) {
	    log.error(ex.getMessage());
	    throw ex;
	} finally {
	    this.closeSession(null, pstmt, null, null);
	}
    }

    @Override
    public List<Allcase> getComIds(int sceneId, int projectId)
	    throws SQLException {
	// Lists the scene's usable steps ordered by wl_action, carrying case name, component id,
	// wl_action and module name in the name field; steps labelled nousing by the left join are
	// skipped. Returns null when none remain.
	List<Allcase> list = null;
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	try {
	    String database = setDatabase(projectId);
	    session = openSession();
	    conn = session.connection();
	    // component
	    String sql = "select case_name,fk_com_Id,case when modulename is null then 'nousing' else modulename end modulename,wl_action from "
		    + database
		    + ".tc_scene_set t left join "
		    + database
		    + ".component c on t.fk_com_id = c.pk_id "
		    + "and t.project_id = c.project_id where fk_scene_id = ? and t.project_id = ? order by wl_action";
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setInt(1, sceneId);
	    pstmt.setInt(2, projectId);
	    rset = pstmt.executeQuery();
	    while (rset.next()) {
		if ("nousing".equals(rset.getString("modulename"))) {
		    continue;
		}
		if (list == null) {
		    list = new ArrayList<Allcase>();
		}
		Allcase ac = new Allcase();
		ac.setCaseName(rset.getString(1));
		ac.setFkComId(rset.getInt(2));
		ac.setWl_action(rset.getInt(4));
		ac.setName(rset.getString("modulename"));
		list.add(ac);
	    }
	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}
	return list;
    }

    @Override
    public Map<Integer, List<String[]>> getComField(List<Allcase> caseSetList,
	    int projectId) throws SQLException {
	// Maps each distinct component id in the list to its script data, fetching each component once
	// even when several steps use it; every row is also printed to standard output.
	Map<Integer, List<String[]>> comDataMap = new HashMap<Integer, List<String[]>>(
		caseSetList.size());
	Session session = null;
	Connection conn = null;
	try {
	    session = this.openSession();
	    conn = session.connection();
	    for (Allcase ac : caseSetList) {
		if (comDataMap.containsKey(ac.getFkComId())) {
		    continue;
		}
		List<String[]> list = FlexDAOFactory.getInstance()
			.getComponentDAO()
			.getScriptData(ac.getFkComId(), projectId, 0, conn);
		for (String strs[] : list) {
		    StringBuilder sb = new StringBuilder();
		    for (String string : strs) {
			sb.append(string).append(",");
		    }
		    System.out.println("$$$" + sb.toString());
		}
		System.out.println("----------------------------------");
		comDataMap.put(ac.getFkComId(), list);
	    }
	    return comDataMap;
	} finally {
	    this.closeSession(null, null, conn, session);
	}
    }

    @Override
    public Map<Integer, List<String[]>> getShowComField(
	    List<Allcase> caseSetList, int projectId) throws SQLException {
	// Same as getComField but reads getScriptData1.
	Map<Integer, List<String[]>> comDataMap = new HashMap<Integer, List<String[]>>(
		caseSetList.size());
	Session session = null;
	Connection conn = null;
	try {
	    session = this.openSession();
	    conn = session.connection();
	    for (Allcase ac : caseSetList) {
		if (comDataMap.containsKey(ac.getFkComId())) {
		    continue;
		}
		List<String[]> list = FlexDAOFactory.getInstance()
			.getComponentDAO()
			.getScriptData1(ac.getFkComId(), projectId, 0, conn);
		for (String strs[] : list) {
		    StringBuilder sb = new StringBuilder();
		    for (String string : strs) {
			sb.append(string).append(",");
		    }
		    System.out.println("$$$" + sb.toString());
		}
		System.out.println("----------------------------------");
		comDataMap.put(ac.getFkComId(), list);
	    }
	    return comDataMap;
	} finally {
	    this.closeSession(null, null, conn, session);
	}
    }

    @Override
    public List<JSONObject> getCaseData(List<Allcase> caseList,
	    List<Allcase> comList, Map<Integer, List<String[]>> comlumn,
	    Integer projectId, Integer sceneId) throws SQLException {
	// Builds grid rows: each case gets case_id, case_pk_id and columns v0, v1 and so on, filled
	// from every step in comList in order. Without components, or when none of the sets has a
	// type-4 data row, rows hold only the ids. Otherwise a step's stored values in a set take the
	// place of the component defaults from comlumn.
	List<JSONObject> list = new ArrayList<JSONObject>();
	Session session = null;
	Connection conn = null;
	Statement stmt = null;
	ResultSet rset = null;
	StringBuffer sqlstr = new StringBuffer();
	try {
	    String database = setDatabase(projectId);
	    if (comList == null || comList.size() == 0) {
		getEmptyCaseData(list, caseList);
		return list;
	    }
	    session = openSession();
	    conn = session.connection();
	    stmt = conn.createStatement();
	    // 执行语句前先判断用例集合是否关联用户存储参数
	    StringBuffer condition = new StringBuffer();
	    for (Allcase ac : caseList) {
		if (condition.length() > 0) {
		    condition.append(" or ");
		}
		condition.append("a.set_Name = '").append(ac.getTableName())
			.append("'");
	    }
	    sqlstr.append("select count(*) num from ")
		    .append(database)
		    .append(".allcase_set_io a where type = ")
		    .append(4)
		    .append(" and project_id = ").append(projectId)
		    .append(" and (").append(condition.toString()).append(")");
	    // Counts the sets' type-4 data rows first, so the join below is skipped when nothing is
	    // stored.
	    rset = stmt.executeQuery(sqlstr.toString());
	    if (rset.next()) {
		if (rset.getInt(1) == 0) {
		    getEmptyCaseData(list, caseList);
		    return list;
		}
	    }

	    // The buffer is cleared and reused, so the catch block logs whichever statement failed.
	    sqlstr.delete(0, sqlstr.length());
	    // 获取存在id的参数
	    sqlstr.append(
		    "select a.name,a.value,a.description,a.set_name,a.sequence,b.fk_com_id from ")
		    .append(database)
		    .append(".allcase_set_io a join "
			    + database
			    + ".allcase_set b on a.set_name=b.table_name and a.name =b.case_name"
			    + " where a.type = ").append(4)
		    .append(" and a.project_id = ").append(projectId)
		    .append(" and (").append(condition.toString())
		    .append(") order by a.set_name,a.sequence");

	    rset = stmt.executeQuery(sqlstr.toString());
	    String tableName = null;
	    List<Argument> tmpList = null;
	    Map<String, List<Argument>> caseArgMap = new HashMap<String, List<Argument>>();
	    // 缓存key 为caseName+set_name
	    Map<String, Argument> caseArgMap1 = new HashMap<String, Argument>();
	    while (rset.next()) {
		Argument arg = new Argument(4, rset.getString(1));

		arg.setDesc(rset.getString(3));
		arg.setValue(rset.getString(2));
		arg.setFkComId(rset.getInt(6));
		arg.setSetName(tableName);
		// Keyed by step name directly followed by set name: step Login in set Set12 gives
		// LoginSet12.
		caseArgMap1.put(rset.getString(1).concat(rset.getString(4)), arg);
	    }

	    if (caseArgMap1 != null && caseArgMap1.size() > 0) {
		Map<Integer, String[]> comDefaultValue = new HashMap<Integer, String[]>();
		Map<Integer, String[]> comDefaultField = new HashMap<Integer, String[]>();
		// For each component, column 1 of its script rows, passed through
		// StringUtil.getStringValue2, becomes the default values and column 0 the field names,
		// both by row position.
		Iterator iter = comlumn.entrySet().iterator();
		Map.Entry<Integer, List<String[]>> entry;
		while (iter.hasNext()) {
		    entry = (Map.Entry<Integer, List<String[]>>) iter.next();
		    List<String[]> valueList = entry.getValue();
		    String[] defaultValue = new String[valueList.size()];
		    String[] defaultField = new String[valueList.size()];
		    for (int i = 0; i < valueList.size(); i++) {
			defaultValue[i] = StringUtil
				.getStringValue2(valueList.get(i)[1]);
			defaultField[i] = valueList.get(i)[0];
		    }
		    comDefaultValue.put(entry.getKey(), defaultValue);
		    comDefaultField.put(entry.getKey(), defaultField);
		}
		int len = caseList.size();
		for (int i = 0; i < len; i++) {
		    Allcase ac = caseList.get(i);
		    int count = 0;
		    JSONObject json = new JSONObject();
		    json.put("case_id", ac.getName());
		    json.put("case_pk_id", ac.getPkId());
		    for (int k = 0; k < comList.size(); k++) {
			Allcase com1 = comList.get(k);
			String[] valueArr = null;
			String[] fieldArr = null;
			String tmpValue;
			String key = com1.getCaseName().concat(ac.getTableName());

			// Stored values and descriptions hold one entry per field joined with the NUL
			// character and are split back into arrays.
			if (caseArgMap1.containsKey(key)) {
			    valueArr = caseArgMap1.get(key).getValue()
				    .toString().split(String.valueOf('\0'));
			    fieldArr = caseArgMap1.get(key).getDesc().toString()
				    .split(String.valueOf('\0'));
			} else {
			    valueArr = comDefaultValue.get(com1.getFkComId());
			    fieldArr = comDefaultField.get(com1.getFkComId());
			}

			for (String tmpValue1 : valueArr) {
			    tmpValue = tmpValue1;
			    // A value containing [[{ loses its first two and last two characters and is
			    // wrapped in [& and &]: [[{a}]] becomes [&{a}&].
			    if (tmpValue.indexOf("[[{") >= 0) {
				System.out.println("got json string [{");
				tmpValue = "[&"
					+ tmpValue
						.substring(2, tmpValue.length() - 2)
					+ "&]";
			    }
			    json.put("v".concat(String.valueOf(count++)), StringUtil.getStringValue1(tmpValue));
			}
			// When there are more fields than values, a single empty column is added, whatever the
			// size of the gap.
			if (fieldArr.length > valueArr.length) {
			    json.put("v".concat(String.valueOf(count++)), "");
			}
		    }
		    list.add(json);
		}
	    }
	    return list;
	} catch (SQLException ex) {
	    log.error(ex.getMessage());
	    log.error("sql:" + sqlstr.toString());
	    throw ex;
	} finally {
	    this.closeSession(rset, stmt, conn, session);
	}
    }

    private boolean hasFkComIdInArg(List<Argument> tmpList, int fkComId) {
	for (Argument argument : tmpList) {
	}
	return false;
    }

    /**
     * Fallback rows carrying only case_id and case_pk_id, one per case.
     */
    private void getEmptyCaseData(List<JSONObject> list, List<Allcase> caseList) {
	JSONObject json = null;
	for (Allcase ac : caseList) {
	    json = new JSONObject();
	    json.put("case_id", ac.getName());
	    json.put("case_pk_id", ac.getPkId());
	    list.add(json);
	}
    }

    /**
     * Refills dataMap with name-to-value rows from the caller's two-parameter statement, bound to
     * tableName and the prefix pattern caseName%, so Login also matches Login1 and LoginA.
     */
    private void getCaseData(PreparedStatement pstmt, String tableName,
	    String caseName, Map<String, String> dataMap) throws SQLException {
	dataMap.clear();
	ResultSet rset = null;
	try {
	    pstmt.clearParameters();
	    pstmt.setString(1, tableName);
	    pstmt.setString(2, caseName.concat("%"));
	    rset = pstmt.executeQuery();
	    while (rset.next()) {
		dataMap.put(rset.getString(1), rset.getString(2));
	    }

	} finally {
	    this.closeSession(rset, null, null, null);
	}
    }

    @Override
    public void updateCheckPointValue(List<Argument> argList, int sceneId,
	    int projectId) throws SQLException {
	// Writes new values for the scene's arguments, matched by type and name, in one batch and
	// commits; a null value throws NullPointerException at toString.
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	try {
	    String database = setDatabase(projectId);
	    session = openSession();
	    conn = session.connection();
	    String sql = "update "
		    + database
		    + ".tc_scene_set_io set value = ? where project_id = ? and type = ? "
		    + "and name = ? and fk_scene_id = ?";
	    pstmt = conn.prepareStatement(sql);
	    for (Argument arg : argList) {
		pstmt.setString(1, arg.getValue().toString());
		pstmt.setInt(2, projectId);
		pstmt.setInt(3, arg.getType());
		pstmt.setString(4, arg.getName());
		pstmt.setInt(5, sceneId);
		pstmt.addBatch();
	    }
	    pstmt.executeBatch();
	    conn.commit();
	} catch (SQLException ex) {
	    log.error(ex.getMessage());
	    throw ex;
	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}
    }

    @Override
    public List<JSONObject> querySceneDependCom(Integer sceneId, Integer projectId)
	    throws SQLException {
	// Lists the scene's steps ordered by wl_action with the module name (null when the component
	// is missing, through the left join) and comDepends, the step's dependencies joined with
	// commas. The dependency statement is prepared once and rerun per step, so finally closes it
	// apart from the main one.
	List<JSONObject> returnList = new JSONArray();
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	PreparedStatement dependPstmt = null;
	ResultSet rset = null;
	try {
	    String database = setDatabase(projectId);
	    session = openSession();
	    conn = session.connection();
	    String sql1 = "select depend from " + database
		    + ".tc_scene_set_dep where project_id =? and fk_scene_id"
		    + "=? and case_name=?";
	    dependPstmt = conn.prepareStatement(sql1);
	    StringBuffer sql = new StringBuffer();
	    sql
		    .append(
			    "SELECT t.pk_id,case_name,modulename,fk_com_Id,case_role,t.description,t.wl_action")
		    .append(" FROM " + database + ".tc_scene_set t").append(
			    " left join " + database + ".component c")
		    .append(
			    " on t.fk_com_id = c.pk_id and t.project_id = c.project_id ")
		    .append(
			    "where t.fk_scene_id = ? and t.project_id = ? order by t.wl_action");
	    pstmt = conn.prepareStatement(sql.toString());
	    pstmt.setInt(1, sceneId);
	    pstmt.setInt(2, projectId);
	    rset = pstmt.executeQuery();
	    while (rset.next()) {
		JSONObject json = new JSONObject();
		json.put("pk_id", rset.getInt("pk_id"));
		json.put("case_name", rset.getString("case_name"));
		json.put("modulename", rset.getString("modulename"));
		json.put("fk_com_Id", rset.getInt("fk_com_Id"));
		json.put("case_role", rset.getString("case_role"));
		json.put("description", rset.getString("description"));
		json.put("wl_action", rset.getString("wl_action"));
		json.put("comDepends", getComDepends(sceneId, projectId, rset
			.getString("case_name"), dependPstmt));
		returnList.add(json);
	    }
	    return returnList;
	} catch (SQLException ex) {
	    log.error(ex.getMessage());
	    throw ex;
	} finally {
	    this.closeSession(null, dependPstmt, null, null);
	    this.closeSession(rset, pstmt, conn, session);
	}
    }

    private String getComDepends(int fk_scene_id, int projectId,
	    String case_name, PreparedStatement pstmt) throws SQLException {
	// Binds project, scene and step name on the shared statement and joins the depend values: rows
	// A and B give A,B, and no rows give the empty string.
	StringBuffer returnStr = new StringBuffer();
	ResultSet rset = null;
	pstmt.clearParameters();
	pstmt.setInt(1, projectId);
	pstmt.setInt(2, fk_scene_id);
	pstmt.setString(3, case_name);
	rset = pstmt.executeQuery();
	while (rset.next()) {
	    if (returnStr.length() == 0) {
		returnStr.append(rset.getString(1));
	    } else {
		returnStr.append(",").append(rset.getString(1));
	    }
	}
	rset.close();
	return returnStr.toString();
    }

    @Override
    public JSONObject querySenceBaseInfo(Integer sceneId, Integer projectId)
	    throws SQLException {
	// Returns the scene's basic fields under d_-prefixed keys, or an empty object when the scene
	// is not found.
	JSONObject json = new JSONObject();
	Session session = openSession();
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	try {
	    String database = setDatabase(projectId);
	    conn = session.connection();
	    String sql = "SELECT scene_Name,scene_desc,scene_rbt,scene_complexity,auditing_state,precondition FROM "
		    + database + ".tc_req_scene t where pk_id=? and project_id=?";
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setInt(1, sceneId);
	    pstmt.setInt(2, projectId);
	    rset = pstmt.executeQuery();
	    if (rset.next()) {
		json.put("d_sceneName", rset.getString("scene_Name"));
		json.put("d_sceneDesc", rset.getString("scene_desc"));
		json.put("d_sceneRbt", rset.getString("scene_rbt"));
		json.put("d_sceneComplexity", rset.getString("scene_complexity"));
		json.put("d_auditingState", rset.getString("auditing_state"));
		json.put("d_preconDition", rset.getString("precondition"));
	    }

	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}
	return json;
    }

    /**
     * 按需求查询用例场景
     */
    @Override
    public JSONArray querySceneByReq(JSONObject param, int projectId)
	    throws SQLException {
	// Lists the project's scenes joined with their requirements, optionally filtered by a
	// scene-name substring and by requirement ids from the detail JSON array of {id} objects.
	// Placeholders are bound in text order: the name pattern first, then one per id. An
	// SQLException is printed and the list collected so far is returned.
	String database = setDatabase(projectId);
	JSONArray list = new JSONArray();
	Statement stmt = null;
	ResultSet rs = null;
	JSONArray jsonArray = null;
	Session session = openSession();
	java.sql.Connection conn = null;
	try {
	    conn = session.connection();
	    StringBuffer sbSQL = new StringBuffer();
	    sbSQL.append(" select pk_id,scene_name,scene_RBT from ").append(
		    database + ".requirement rq," + database
			    + ".tc_req_scene rs ");
	    sbSQL.append(" where rq.project_id = rs.project_id "
		    + "and rq.rqid = rs.fk_req_id ");
	    sbSQL.append(" and rq.project_id = ").append(projectId);
	    String sceneName = null;
	    if (param.get("sceneName") != null
		    && !("".equals(param.getString("sceneName")))) {
		sceneName = param.getString("sceneName");
		sbSQL.append(" and rs.scene_name like ?");
	    }

	    List<String> reqIds = new ArrayList<String>();
	    if (param.get("detail") != null
		    && !("".equals(param.getString("detail")))) {
		sbSQL.append(" and rq.RQID in (");
		jsonArray = JSONArray.fromObject(param.get("detail"));
		Iterator<JSONObject> it = jsonArray.iterator();
		while (it.hasNext()) {
		    JSONObject jsonObj = it.next();
		    String reqId = jsonObj.getString("id");
		    sbSQL.append("?,");
		    reqIds.add(reqId);
		}
		sbSQL.deleteCharAt(sbSQL.length() - 1);
		sbSQL.append(")");
	    }

	    PreparedStatement pstmt = conn.prepareStatement(sbSQL.toString());
	    // Keeping the prepared statement in stmt lets the finally block close it.
	    stmt = pstmt;
	    int index = 1;
	    if (sceneName != null) {
		pstmt.setString(index++, "%" + sceneName + "%");
	    }
	    for (String reqId : reqIds) {
		pstmt.setString(index++, reqId);
	    }
	    rs = pstmt.executeQuery();
	    log.info(" querySceneByReq " + sbSQL.toString());
	    while (rs.next()) {
		JSONObject json = new JSONObject();
		json.put("id", rs.getString("pk_id"));
		json.put("label", rs.getString("scene_name"));
		json.put("rbt", rs.getString("scene_RBT"));
		list.add(json);
	    }
	    return list;
	} catch (SQLException e) {
	    log.error(" querySceneByReq " + e.getMessage());
	    e.printStackTrace();
	} finally {
	    try {
		if (null != rs)
		    rs.close();
		if (null != stmt)
		    stmt.close();
	    } catch (SQLException e) {
		e.printStackTrace();
	    }
	    this.closeSession(null, null, conn, session);
	}
	return list;
    }

    /**
     * 按条件查询测试用例
     */
    @Override
    public List queryCaseByCondition(JSONObject param, int projectId)
	    throws SQLException {
	// Picks a mode from which of caseName, rbtTotal and coverage are present: caseName alone gives
	// 1, rbtTotal without coverage 2, coverage alone 3 for the value 0 and 4 for 1, coverage with
	// rbtTotal 5 for 0 and 6 for 1; anything else gives 0 and an empty list. The mode is stored in
	// param as type, which queryCaseByScene reads.
	List list = null;

	int project = Integer.valueOf(projectId).intValue();
	String caseName = null;
	String rbtTotal = null;
	String coverage = null;
	int nextAction = 0;

	if ((param.get("caseName") != null) && (param.get("coverage") == null)
		&& (param.get("rbtTotal") == null)) {
	    caseName = param.getString("caseName");
	    nextAction = 1;
	}

	if ((param.get("coverage") == null) && (param.get("rbtTotal") != null)) {
	    rbtTotal = param.getString("rbtTotal");
	    nextAction = 2;
	}

	if ((param.get("coverage") != null) && (param.get("rbtTotal") == null)) {
	    coverage = param.getString("coverage");
	    if (coverage.equals("0")) {
		nextAction = 3;
	    } else if (coverage.equals("1")) {
		nextAction = 4;
	    }
	}

	if ((param.get("coverage") != null) && (param.get("rbtTotal") != null)) {
	    rbtTotal = param.getString("rbtTotal");
	    coverage = param.getString("coverage");
	    if (coverage.equals("0")) {
		nextAction = 5;
	    } else if (coverage.equals("1")) {
		nextAction = 6;
	    }
	}

	param.put("type", Integer.valueOf(nextAction));
	switch (nextAction) {
	case 0:
	    list = new JSONArray();
	    break;
	case 1:
	    list = queryCaseByScene(param, project);
	    break;
	case 2:
	    list = queryCaseByScene(param, project);
	    break;
	case 3:
	    list = queryOneCaseByCoverage(param, projectId);
	    break;
	case 4:
	    list = queryCaseByCoverage(param, projectId);
	    break;
	case 5:
	    list = queryCaseByScene(param, projectId);
	    break;
	case 6:
	    list = queryCaseByScene(param, project);
	}

	return list;
    }

    /**
     * 查询场景的测试用例
     */
    public List queryCaseByScene(JSONObject param, int projectId)
	    throws SQLException {
	// Finds cases for the scenes in sceneDetail by param type. Type 1 matches names within the
	// scenes; type 2 takes the highest-RBT cases across all scenes, rbtTotal times their total
	// count; type 5 takes the top case of each scene; type 6 takes rbtTotal times each scene's own
	// count from that scene. Without sceneDetail, or when no scene qualifies, rbtMap stays empty
	// and an empty list is returned.
	String database = setDatabase(projectId);
	List list = new JSONArray();
	Statement stmt = null;
	ResultSet rs = null;
	Session session = openSession();
	java.sql.Connection conn = null;
	Map<Integer, Integer> rbtMap = new HashMap<Integer, Integer>();

	try {
	    conn = session.connection();
	    String SQL = null;
	    // 用例名称条件的占位符个数
	    int likeCount = 0;

	    if (param.get("sceneDetail") != null) {
		JSONArray jsonArray = JSONArray.fromObject(param
			.get("sceneDetail"));
		switch (param.getInt("type")) {
		case 1:
		    StringBuffer sbSQL = new StringBuffer();

		    sbSQL
			    .append(
				    "select  pk_id,name,table_name,fk_scene_id,case_rbt from ")
			    .append(database).append(".allcase where project_id =")
			    .append(projectId);
		    sbSQL.append(" and name like ? and fk_scene_id in (");
		    likeCount = 1;
		    Iterator<JSONObject> it = jsonArray.iterator();
		    while (it.hasNext()) {
			JSONObject jsonObj = it.next();
			int sceneId = jsonObj.getInt("sceneId");
			sbSQL.append(sceneId + ",");
		    }
		    sbSQL.deleteCharAt(sbSQL.length() - 1);
		    sbSQL.append(")");
		    SQL = sbSQL.toString();
		    // Type 1 needs no per-scene limits; the -1 entry only makes rbtMap non-empty so the
		    // query below runs.
		    rbtMap.put(-1, 1);
		    break;
		case 2:
		    sbSQL = new StringBuffer();
		    StringBuffer sceneSb = new StringBuffer();
		    sbSQL.append("select count(*) count from ").append(database)
			    .append(".allcase where project_id =").append(
				    projectId);
		    sbSQL.append(" and fk_scene_id in (");
		    it = jsonArray.iterator();
		    while (it.hasNext()) {
			JSONObject jsonObj = it.next();
			int sceneId = jsonObj.getInt("sceneId");
			sceneSb.append(sceneId).append(",");
		    }
		    sceneSb.deleteCharAt(sceneSb.length() - 1);
		    sbSQL.append(sceneSb).append(")");
		    log.info(" queryCaseCountByScene " + sbSQL.toString());

		    stmt = conn.createStatement();
		    rs = stmt.executeQuery(sbSQL.toString());
		    int count = 0;

		    if (rs.next()) {
			BigDecimal bd = new BigDecimal(param
				.getDouble("rbtTotal") * rs.getInt(1));
			// Rounding mode 1 is ROUND_DOWN, and the result is then raised to at least 1: rbtTotal
			// 0.5 with 25 cases gives 12.5, so 12 cases; with 1 case, 0.5 becomes 0 and then 1.
			bd = bd.setScale(0, 1);
			count = bd.intValue();
		    }

		    if (count == 0) {
			count = 1;
		    }
		    sbSQL = null;
		    SQL = "select pk_id,name,table_name,fk_scene_id,case_rbt"
			    + " from "
			    + database
			    + ".allcase"
			    + " where project_id="
			    + projectId
			    + "  and fk_scene_id in ("
			    + sceneSb.toString() + ")";

		    if (param.get("caseName") != null) {
			SQL = SQL
				+ " and name like ?";
			likeCount = 1;
		    }

		    SQL = SQL
			    + " order by case_RBT desc limit "
			    + count;
		    rbtMap.put(-1, count);
		    break;
		case 5:
		    it = jsonArray.iterator();
		    while (it.hasNext()) {
			JSONObject jsonObj = it.next();
			int sceneId = jsonObj.getInt("sceneId");
			// Each scene gets limit 1, so checkSQL returns its highest-RBT case.
			rbtMap.put(sceneId, 1);
		    }
		    SQL = checkSQL(rbtMap, param.get("caseName"), projectId);
		    // Each union part built by checkSQL has its own name placeholder, so there is one per
		    // scene.
		    likeCount = param.get("caseName") != null ? rbtMap.size() : 0;
		    break;
		case 6:
		    sbSQL = new StringBuffer();
		    sbSQL
			    .append(
				    "select count(*) count,fk_scene_id from ")
			    .append(database).append(".allcase where project_id =")
			    .append(projectId);
		    sbSQL.append(" and fk_scene_id in (");
		    it = jsonArray.iterator();
		    while (it.hasNext()) {
			JSONObject jsonObj = it.next();
			int sceneId = jsonObj.getInt("sceneId");
			sbSQL.append(sceneId).append(",");
		    }
		    sbSQL.deleteCharAt(sbSQL.length() - 1);

		    sbSQL.append(") group by fk_scene_id");
		    log.info(" queryCaseCountByScene " + sbSQL.toString());

		    stmt = conn.createStatement();
		    rs = stmt.executeQuery(sbSQL.toString());
		    // Scenes without cases get no entry; every other scene's limit is its own count times
		    // rbtTotal, rounded down and at least 1.
		    while (rs.next()) {
			if (rs.getInt(1) > 0) {
			    BigDecimal bd = new BigDecimal(param
				    .getDouble("rbtTotal") * rs.getInt(1));
			    bd = bd.setScale(0, 1);
			    int sceneCount = bd.intValue();
			    if (sceneCount == 0) {
				sceneCount = 1;
			    }
			    rbtMap.put(Integer.valueOf(rs.getInt(2)),
				    Integer.valueOf(sceneCount));
			}
		    }
		    sbSQL = null;
		    SQL = checkSQL(rbtMap, param.get("caseName"), projectId);
		    likeCount = param.get("caseName") != null ? rbtMap.size() : 0;
		}
	    }

	    if (rbtMap.size() > 0) {
		log.info(" queryCaseByScene " + SQL);
		PreparedStatement pstmt = conn.prepareStatement(SQL);
		stmt = pstmt;
		// The same %caseName% pattern is bound to each placeholder.
		for (int i = 1; i <= likeCount; i++) {
		    pstmt.setString(i, "%" + param.get("caseName") + "%");
		}
		rs = pstmt.executeQuery();

		while (rs.next()) {
		    Map map = new HashMap();
		    map.put("caseId", Integer.valueOf(rs.getInt("pk_id")));
		    map.put("tblName", rs.getString("table_name"));
		    map.put("caseName", rs.getString("name"));
		    map.put("caseRBT", rs.getString("case_RBT"));
		    list.add(map);
		}
		return list;
	    }
	} catch (SQLException e) {
	    log.error(" queryCaseByScene " + e.getMessage());
	    e.printStackTrace();
	    throw e;
	} finally {
	    try {
		if (null != rs)
		    rs.close();
		if (null != stmt)
		    stmt.close();
	    } catch (SQLException e) {
		e.printStackTrace();
	    }
	    closeSession(null, null, conn, session);
	}

	return list;
    }

    /**
     * 按场景拼接用例查询语句
     */
    private String checkSQL(Map<Integer, Integer> rbtMap, Object caseName,
	    int projectId) {
	// Joins one subquery per map entry with union, each limited to its scene's highest-RBT cases:
	// for scene 4 with limit 2 and scene 9 with limit 1 it yields the top two cases of scene 4 and
	// the top one of scene 9. HashMap iteration decides the order of the parts, and union drops
	// duplicate rows.
	String database = setDatabase(projectId);
	StringBuffer sbSQL = new StringBuffer();

	Iterator iter = rbtMap.entrySet().iterator();
	while (iter.hasNext()) {
	    Map.Entry<Integer, Integer> entry = (Map.Entry) iter.next();

	    if (sbSQL.length() > 0) {
		sbSQL.append(" union ");
	    }

	    sbSQL
		    .append(
			    "select * from (select pk_id,name,table_name,fk_scene_id,case_rbt from ")
		    .append(database).append(".allcase where project_id=").append(
			    projectId);
	    if (caseName != null) {
		sbSQL.append(" and name like ?");
	    }
	    sbSQL.append(" and fk_scene_id =").append(entry.getKey()).append(
		    " order by case_RBT desc limit ").append(entry.getValue())
		    .append(") tab");
	}

	return sbSQL.toString();
    }

    /**
     * 拆分，按覆盖率查询测试用例
     */
    public List queryOneCaseByCoverage(JSONObject param, int projectId)
	    throws SQLException {
	// Lists cases linked to the given scenes through tc_scene_case, which is named without a
	// schema prefix, optionally filtered by case name. An SQLException is printed and what was
	// collected so far is returned.
	String database = setDatabase(projectId);
	List list = new JSONArray();
	StringBuffer sbSQL = new StringBuffer();
	JSONArray jsonArray = null;
	Statement stmt = null;
	ResultSet rs = null;
	Session session = openSession();
	java.sql.Connection conn = null;

	try {
	    conn = session.connection();
	    sbSQL.append(
		    " select pk_id,name,table_name,case_RBT from ").append(
		    database + ".allcase cs,tc_scene_case sc ");
	    sbSQL
		    .append(" where cs.project_id = sc.project_id and cs.pk_id = sc.case_id ");
	    sbSQL.append(" and cs.project_id = ").append(projectId);
	    String caseName = null;
	    if (param.get("caseName") != null) {
		caseName = param.getString("caseName");
		sbSQL.append(" and cs.name like ?");
	    }
	    if (param.get("sceneDetail") != null) {
		sbSQL.append(" and sc.scene_id in (");
		jsonArray = JSONArray.fromObject(param.get("sceneDetail"));
		Iterator<JSONObject> it = jsonArray.iterator();
		while (it.hasNext()) {
		    JSONObject jsonObj = it.next();
		    String sceneId = jsonObj.getString("sceneId");
		    sbSQL.append(Integer.valueOf(sceneId) + ",");
		}
		sbSQL.deleteCharAt(sbSQL.length() - 1);
		sbSQL.append(")");
	    }

	    PreparedStatement pstmt = conn.prepareStatement(sbSQL.toString());
	    stmt = pstmt;
	    if (caseName != null) {
		pstmt.setString(1, "%" + caseName + "%");
	    }
	    rs = pstmt.executeQuery();
	    log.info(" queryCaseByScene " + sbSQL.toString());
	    while (rs.next()) {
		Map map = new HashMap();
		map.put("caseId", Integer.valueOf(rs.getInt("pk_id")));
		map.put("tblName", rs.getString("table_name"));
		map.put("caseName", rs.getString("name"));
		map.put("caseRBT", rs.getString("case_RBT"));
		list.add(map);
	    }
	    return list;
	} catch (SQLException e) {
	    log.error(" queryCaseByScene " + e.getMessage());
	    e.printStackTrace();
	} finally {
	    try {
		if (null != rs)
		    rs.close();
		if (null != stmt)
		    stmt.close();
	    } catch (SQLException e) {
		e.printStackTrace();
	    }
	    this.closeSession(null, null, conn, session);
	}

	return list;
    }

    /**
     * 按覆盖率查询测试用例
     */
    public List queryCaseByCoverage(JSONObject param, int projectId)
	    throws SQLException {
	// Runs the same query as queryOneCaseByCoverage.
	String database = setDatabase(projectId);
	List list = new JSONArray();
	StringBuffer sbSQL = new StringBuffer();
	JSONArray jsonArray = null;
	Statement stmt = null;
	ResultSet rs = null;
	Session session = openSession();
	java.sql.Connection conn = null;

	try {
	    conn = session.connection();
	    sbSQL.append(
		    " select pk_id,name,table_name,case_RBT from ").append(
		    database + ".allcase cs,tc_scene_case sc ");
	    sbSQL
		    .append(" where cs.project_id = sc.project_id and cs.pk_id = sc.case_id ");
	    sbSQL.append(" and cs.project_id = ").append(projectId);
	    String caseName = null;
	    if (param.get("caseName") != null) {
		caseName = param.getString("caseName");
		sbSQL.append(" and cs.name like ?");
	    }
	    if (param.get("sceneDetail") != null) {
		sbSQL.append(" and sc.scene_id in (");
		jsonArray = JSONArray.fromObject(param.get("sceneDetail"));
		Iterator<JSONObject> it = jsonArray.iterator();
		while (it.hasNext()) {
		    JSONObject jsonObj = it.next();
		    String sceneId = jsonObj.getString("sceneId");
		    sbSQL.append(Integer.valueOf(sceneId) + ",");
		}
		sbSQL.deleteCharAt(sbSQL.length() - 1);
		sbSQL.append(")");
	    }

	    PreparedStatement pstmt = conn.prepareStatement(sbSQL.toString());
	    stmt = pstmt;
	    if (caseName != null) {
		pstmt.setString(1, "%" + caseName + "%");
	    }
	    rs = pstmt.executeQuery();
	    log.info(" queryCaseByScene " + sbSQL.toString());
	    while (rs.next()) {
		Map map = new HashMap();
		map.put("caseId", Integer.valueOf(rs.getInt("pk_id")));
		map.put("tblName", rs.getString("table_name"));
		map.put("caseName", rs.getString("name"));
		map.put("caseRBT", rs.getString("case_RBT"));
		list.add(map);
	    }
	    return list;
	} catch (SQLException e) {
	    log.error(" queryCaseByScene " + e.getMessage());
	    e.printStackTrace();
	} finally {
	    try {
		if (null != rs)
		    rs.close();
		if (null != stmt)
		    stmt.close();
	    } catch (SQLException e) {
		e.printStackTrace();
	    }
	    this.closeSession(null, null, conn, session);
	}

	return list;
    }

    /**
     * 测试用例解绑
     */
    @Override
    public void unbindCaseDao(JSONObject cases) throws SQLException {
	// Detaches cases from their scene by setting fk_scene_id to null and case_RBT to 0.0. caseIds
	// is a comma-separated string given one placeholder per id, bound trimmed as strings from
	// position 2: 5, 8,13 gives three placeholders bound to 5, 8 and 13. projectId arrives as a
	// string and is parsed.
	Session session = openSession();
	java.sql.Connection conn = null;
	java.sql.PreparedStatement ps = null;
	try {
	conn = session.connection();
	conn.setAutoCommit(false);

	int projectId = Integer.parseInt(cases.getString("projectId"));
	String[] caseIds = String.valueOf(cases.get("caseIds")).split(",");
	StringBuilder placeholders = new StringBuilder();
	for (int i = 0; i < caseIds.length; i++) {
	    if (i > 0) {
		placeholders.append(",");
	    }
	    placeholders.append("?");
	}

	String sql = "update "
		+ setDatabase(projectId)
		+ ".allcase set fk_scene_id = null,case_RBT=0.0 where project_id = ?"
		+ " and pk_id in("
		+ placeholders.toString() + ")";

	ps = conn.prepareStatement(sql);
	ps.setInt(1, projectId);
	for (int i = 0; i < caseIds.length; i++) {
	    ps.setString(i + 2, caseIds[i].trim());
	}
	ps.executeUpdate();
	conn.commit();
	} finally {
	    this.closeSession(null, ps, conn, session);
	}
    }

    @Override
    public List<String> getAllCaseDataByColumnName(int sceneId, int projectId,
	    String caseName) throws SQLException {
	// Collects the distinct values one field has taken across the scene's case sets. For
	// Login.user the step is Login and the field user; the field's position among a row's
	// NUL-separated descriptions picks the value at the same position. A caseName without a dot
	// makes substring throw.
	List<String> list = new ArrayList<String>();
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	try {
	    String database = setDatabase(projectId);
	    session = this.openSession();
	    conn = session.connection();

	    String sql = "select distinct value,asi.description from " + database
		    + ".allcase_set_io asi inner join " + database
		    + ".allcase ac on asi.set_name = ac.table_name "
		    + "and asi.project_id = ac.project_id where "
		    + "ac.project_id = ? and ac.fk_scene_id = ? and asi.name = ?";
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setInt(1, projectId);
	    pstmt.setInt(2, sceneId);
	    // caseName is step.field; a step's row holds its fields and values joined with NUL
	    pstmt.setString(3, caseName.substring(0, caseName.indexOf('.')));
	    String field = caseName.substring(caseName.lastIndexOf('.') + 1);
	    rset = pstmt.executeQuery();
	    while (rset.next()) {
		int i = Arrays.asList(rset.getString(2).split(String.valueOf('\0'))).indexOf(field);
		// The -1 limit keeps trailing empty values, so positions stay aligned with the
		// descriptions.
		String[] values = rset.getString(1).split(String.valueOf('\0'), -1);
		if (i >= 0 && i < values.length && !list.contains(values[i])) {
		    list.add(values[i]);
		}
	    }

	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}
	return list;
    }

    @Override
    public boolean createAutoCaseFromExcel(List<Allcase> caseList,
	    String userName, Integer sceneId, Integer projectId,
	    List<Argument> argList) throws SQLException {
	// Adds the leaves, copies the scene's steps into each case set and inserts the data rows in
	// one transaction; returns true or throws.
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	try {
	    session = this.openSession();
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    TcCaseDeal.addLeaf(caseList, userName, projectId, conn);
	    addCaseSet(caseList, sceneId, projectId, conn);
	    if (argList != null) {
		addCaseData(argList, projectId, conn);
	    }
	    conn.commit();
	} catch (SQLException ex) {
	    log.error(ex.getMessage());
	    throw ex;
	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}
	return true;
    }

    @Override
    public boolean copyScene(int reqid, int projectId,
	    List<Integer> sceneIdList, String createdUser, Boolean copyAllCase) {
	// Copies scenes to requirement reqid in up to three phases. First, in one transaction, each
	// scene row gets a new id from a reserved block, its name with the current millisecond count
	// appended and createdUser, and its steps and arguments are copied; with copyAllCase false it
	// stops there. Then a case group is generated per new scene, and finally each old scene's
	// level-1 cases are copied under it with new ids and set names, plus their data, set and
	// output rows. A later failure returns false but leaves the first phase committed.
	List<Integer> newSceneIdList = new ArrayList<Integer>();
	Session session = null;
	Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	String database = setDatabase(projectId);
	String sql[] = new String[3];

	sql[0] = "insert into " + database + ".tc_req_scene(pk_id,"
		+ "`project_id`,`fk_req_id`,`scene_Name`,`scene_Desc`,`scene_RBT`,`scene_Complexity`,`source_type`,`target_Source`,`file_name`,"
		+ "`master`,`created_User`,`created_Date`,`AUDITING_STATE`,`precondition`,`sceneimg`,`scenevks`,`default1`,`default2`,`default3`)"
		+ "(select ?,?,?,concat"
		+ "(`scene_Name`,?),`scene_Desc`,`scene_RBT`,`scene_Complexity`,`source_type`,`target_Source`,`file_name`,`master`,?,`created_Date`,"
		+ "`AUDITING_STATE`,`precondition`,`sceneimg`,`scenevks`,`default1`,`default2`,`default3` from "
		+ database + ".tc_req_scene where pk_id=?)";

	sql[1] = "insert into "
		+ database
		+ ".tc_scene_set(`PROJECT_ID`,`FK_SCENE_ID`,`CASE_NAME`,`FK_COM_ID`,`CASE_TYPE`,`CASE_ROLE`,`WL_ACTION`,`DESCRIPTION`,`CREATED_USER`,"
		+ "`CREATED_DATE`)"
		+ "(select ?,?,`CASE_NAME`,`FK_COM_ID`,`CASE_TYPE`,`CASE_ROLE`,`WL_ACTION`,`DESCRIPTION`,?,`CREATED_DATE` from "
		+ database + ".tc_scene_set where FK_SCENE_ID=?)";
	sql[2] = "insert into "
		+ database
		+ ".tc_scene_set_io(`project_id`,`fk_scene_id`,`type`,`name`,`assign`,`value`,`description`,"
		+ "`sequence`)"
		+ "(select ?,?,`type`,`name`,`assign`,`value`,`description`,`sequence` from "
		+ database + ".tc_scene_set_io where fk_scene_id=?)";

	String sqlAllCaseSelect = "select "
		+ "`pk_id`,`fk_scene_id`,`PROJECT_ID`,`RQID`,`GROUP_NAME`,`NAME`,`TABLE_NAME`,`VERSION`,"
		+ "`DESCRIPTION`,`AUDITING_STATE`,`precondition`,`is_Invalidation`,`case_RBT`,"
		+ "`created_User`,`created_Date`,`DEFAULT1`,`DEFAULT2`,`DEFAULT3`,`parent_id`,"
		+ "`level`,`tier`,`run_state`,`Case_Req_Impact`,`Case_order_Id`,"
		+ "`attribute_1`,`attribute_2`,`attribute_3`,`attribute_4`,`attribute_5`,"
		+ "`attribute_6`,`attribute_7`,`attribute_8`,`attribute_9`,`attribute_10`,"
		+ "`attribute_11`,`attribute_12`,`attribute_13`,`attribute_14`,`attribute_15`,"
		+ "`attribute_16`,`attribute_17`,`attribute_18`,`attribute_19`,`attribute_20`,"
		+ "`attribute_21`,`attribute_22`,`attribute_23`,`attribute_24`,`attribute_25`,"
		+ "`attribute_26`,`attribute_27`,`attribute_28`,`attribute_29`,`attribute_30` from "
		+ database + ".allcase where level=1 and fk_scene_id=?";
	String sqlAllCaseInsert = "insert into "
		+ database
		+ ".allcase("
		+ "`pk_id`,`fk_scene_id`,`PROJECT_ID`,`RQID`,`GROUP_NAME`,"
		+ "`NAME`,`TABLE_NAME`,`VERSION`,`DESCRIPTION`,`AUDITING_STATE`,"
		+ "`precondition`,`is_Invalidation`,`case_RBT`,`created_User`,`created_Date`,"
		+ "`DEFAULT1`,`DEFAULT2`,`DEFAULT3`,`parent_id`,`level`,"
		+ "`tier`,`run_state`,`Case_Req_Impact`,`Case_order_Id`,`attribute_1`,"
		+ "`attribute_2`,`attribute_3`,`attribute_4`,`attribute_5`,`attribute_6`,"
		+ "`attribute_7`,`attribute_8`,`attribute_9`,`attribute_10`,`attribute_11`,"
		+ "`attribute_12`,`attribute_13`,`attribute_14`,`attribute_15`,`attribute_16`,"
		+ "`attribute_17`,`attribute_18`,`attribute_19`,`attribute_20`,`attribute_21`,"
		+ "`attribute_22`,`attribute_23`,`attribute_24`,`attribute_25`,`attribute_26`,"
		+ "`attribute_27`,`attribute_28`,`attribute_29`,`attribute_30`)values"
		+ "("
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,"
		+ "?,?,?,?,?,"
		+ "?,?,?,?)";

	String sqlAllCaseSetIO = "insert into "
		+ database
		+ ".allcase_set_io(`PROJECT_ID`,`TYPE`,`NAME`,`ASSIGN`,`value`,`DESCRIPTION`,"
		+ "`STATE`,`SET_NAME`,`sequence`)"
		+ " (select "
		+ "`PROJECT_ID`,`TYPE`,`NAME`,`ASSIGN`,`value`,`DESCRIPTION`,"
		+ "`STATE`,?,`sequence`"
		+ " from "
		+ database
		+ ".allcase_set_io where project_id="
		+ projectId
		+ " and SET_NAME=?)";

	String sqlAllCaseSet = "insert into "
		+ database
		+ ".allcase_set(project_id,case_name,case_clazz,case_type,case_role,case_data,"
		+ "table_name,wl_action,wl_case,description,case_state,set_name,fk_com_id)"
		+ " (select "
		+ "project_id,case_name,case_clazz,case_type,case_role,case_data,"
		+ "?,wl_action,wl_case,description,case_state,?,fk_com_id"
		+ " from "
		+ database
		+ ".allcase_set where project_id="
		+ projectId
		+ " and SET_NAME=?)";

	String sqlAllCaseSetIOOut = "insert into "
		+ database
		+ ".allcase_set_io_outparam(`PROJECT_ID`,`TYPE`,`NAME`,`ASSIGN`,`value`,"
		+ "`DESCRIPTION`,`STATE`,`SET_NAME`,`sequence`)"
		+ " (select "
		+ "`PROJECT_ID`,`TYPE`,`NAME`,`ASSIGN`,`value`,"
		+ "`DESCRIPTION`,`STATE`,?,`sequence`"
		+ " from "
		+ database
		+ ".allcase_set_io_outparam where project_id="
		+ projectId
		+ " and SET_NAME=?)";

	String sqlManualScene = "insert into "
		+ database
		+ ".manualscene values (?,?,?,?,?,?,?,?)";

	try {

	    session = this.openSession();
	    conn = session.connection();
	    // The returned value is used as the first of sceneIdList.size() ids, consumed by
	    // incrementing sceneId; newSceneIdList keeps them by position, so old and new ids pair up
	    // by index in the later statements.
	    Integer sceneId = syDao.increaseTranLenIndex("tc_req_scene",
		    sceneIdList.size(), projectId, conn);
	    conn.setAutoCommit(false);

	    pstmt = conn.prepareStatement(sql[0]);
	    for (int i = 0; i < sceneIdList.size(); i++) {
		newSceneIdList.add(sceneId);
		pstmt.setInt(1, sceneId++);
		pstmt.setInt(2, projectId);
		pstmt.setInt(3, reqid);
		pstmt.setString(4, System.currentTimeMillis() + "");
		pstmt.setString(5, createdUser);
		pstmt.setInt(6, sceneIdList.get(i));
		pstmt.addBatch();
	    }
	    pstmt.executeBatch();

	    pstmt = conn.prepareStatement(sql[1]);
	    for (int i = 0; i < sceneIdList.size(); i++) {
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, newSceneIdList.get(i));
		pstmt.setString(3, createdUser);
		pstmt.setInt(4, sceneIdList.get(i));
		pstmt.addBatch();
	    }
	    pstmt.executeBatch();

	    pstmt = conn.prepareStatement(sql[2]);
	    for (int i = 0; i < sceneIdList.size(); i++) {
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, newSceneIdList.get(i));
		pstmt.setInt(3, sceneIdList.get(i));
		pstmt.addBatch();
	    }
	    pstmt.executeBatch();

	    conn.commit();
	    if (!copyAllCase) {
		return true;
	    }
	} catch (Exception e) {
	    try {
		conn.rollback();
	    } catch (SQLException ex) {
		ex.printStackTrace();
	    }
	    e.printStackTrace();
	    return false;
	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}

	List<Allcase> acGroupList = new ArrayList<Allcase>(); // 生成的用例集列表
	try {
	    for (int i = 0; i < newSceneIdList.size(); i++) {
		Allcase acGroup = generateCaseGroup(projectId, createdUser,
			newSceneIdList.get(i));
		acGroupList.add(acGroup);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}

	try {
	    session = this.openSession();
	    conn = session.connection();
	    conn.setAutoCommit(false);

	    List<String> newAllcaseSetNameList = new ArrayList<String>();
	    List<String> oldAllcaseSetNameList = new ArrayList<String>();

	    long time = System.currentTimeMillis(); // 记录各段SQL用时
	    for (int i = 0; i < newSceneIdList.size(); i++) {
		Allcase acGroup = acGroupList.get(i);

		// A scrollable result lets last() give the row count, used to reserve that many allcase
		// ids and set numbers, before beforeFirst() rewinds for copying: four rows reserve four of
		// each.
		pstmt = conn.prepareStatement(sqlAllCaseSelect,
			ResultSet.TYPE_SCROLL_SENSITIVE,
			ResultSet.CONCUR_UPDATABLE);
		pstmt.setInt(1, sceneIdList.get(i));
		rset = pstmt.executeQuery();
		rset.last();
		Integer allCaseId = syDao.increaseTranLenIndex("allcase",
			rset.getRow(), projectId, conn);
		Integer set_allcase = syDao.increaseTranLenIndex("set_allcase",
			rset.getRow(), projectId, conn);
		rset.beforeFirst();
		pstmt = conn.prepareStatement(sqlAllCaseInsert);
		while (rset.next()) {
		    pstmt.setInt(1, allCaseId++);
		    pstmt.setInt(2, newSceneIdList.get(i));
		    pstmt.setInt(3, rset.getInt(3));
		    pstmt.setInt(4, rset.getInt(4));
		    pstmt.setString(5, rset.getString(5));

		    pstmt.setString(6, rset.getString(6));
		    // New sets are named Set plus the reserved number, the scheme addLeaf also uses; old
		    // and new names are appended together so index i of both lists refers to the same
		    // case.
		    pstmt.setString(7, "Set" + set_allcase);// 需储存用例集名，后用于生成用例集
		    newAllcaseSetNameList.add("Set" + set_allcase); // 需储存用例集名，后用于生成用例集IO
		    // 需要原用例集名称，后用于生成用例集IO “select...set_name=”
		    oldAllcaseSetNameList.add(rset.getString(7));
		    set_allcase = set_allcase + 1;

		    pstmt.setString(8, rset.getString(8));
		    pstmt.setString(9, rset.getString(9));
		    pstmt.setString(10, rset.getString(10));
		    pstmt.setString(11, rset.getString(11));
		    pstmt.setInt(12, rset.getInt(12));
		    pstmt.setString(13, rset.getString(13));
		    pstmt.setString(14, rset.getString(14));
		    pstmt.setDate(15, rset.getDate(15));

		    pstmt.setString(16, rset.getString(16));
		    pstmt.setString(17, rset.getString(17));
		    pstmt.setString(18, rset.getString(18));
		    // Copies hang under the new scene's case group.
		    pstmt.setInt(19, acGroup.getPkId());
		    pstmt.setInt(20, rset.getInt(20));
		    // The select returns only level-1 rows, so every copy takes the group's tier followed
		    // by 000.
		    if (rset.getInt(20) == 1) {
			pstmt.setString(21, acGroup.getTier() + "000");
		    } else {
			pstmt.setString(21, acGroup.getTier());
		    }

		    pstmt.setInt(22, rset.getInt(22));
		    pstmt.setInt(23, rset.getInt(23));
		    pstmt.setInt(24, rset.getInt(24));
		    pstmt.setString(25, rset.getString(25));
		    pstmt.setString(26, rset.getString(26));
		    pstmt.setString(27, rset.getString(27));
		    pstmt.setString(28, rset.getString(28));
		    pstmt.setString(29, rset.getString(29));
		    pstmt.setString(30, rset.getString(30));
		    pstmt.setString(31, rset.getString(31));
		    pstmt.setString(32, rset.getString(32));
		    pstmt.setString(33, rset.getString(33));
		    pstmt.setString(34, rset.getString(34));
		    pstmt.setString(35, rset.getString(35));
		    pstmt.setString(36, rset.getString(36));
		    pstmt.setString(37, rset.getString(37));
		    pstmt.setString(38, rset.getString(38));
		    pstmt.setString(39, rset.getString(39));
		    pstmt.setString(40, rset.getString(40));
		    pstmt.setString(41, rset.getString(41));
		    pstmt.setString(42, rset.getString(42));
		    pstmt.setString(43, rset.getString(43));
		    pstmt.setString(44, rset.getString(44));
		    pstmt.setString(45, rset.getString(45));
		    pstmt.setString(46, rset.getString(46));
		    pstmt.setString(47, rset.getString(47));
		    pstmt.setString(48, rset.getString(48));
		    pstmt.setString(49, rset.getString(49));
		    pstmt.setString(50, rset.getString(50));
		    pstmt.setString(51, rset.getString(51));
		    pstmt.setString(52, rset.getString(52));
		    pstmt.setString(53, rset.getString(53));
		    pstmt.setString(54, rset.getString(54));
		    pstmt.addBatch();
		}
		pstmt.executeBatch();
	    }
	    System.out.println("sqlAllCaseInsert用时 -- "
		    + (System.currentTimeMillis() - time) + "ms");
	    time = System.currentTimeMillis();
	    pstmt = conn.prepareStatement(sqlAllCaseSetIO);
	    for (int i = 0; i < newAllcaseSetNameList.size(); i++) {
		String newSetName = newAllcaseSetNameList.get(i);
		String oldSetName = oldAllcaseSetNameList.get(i);
		pstmt.setString(1, newSetName);
		pstmt.setString(2, oldSetName);
		pstmt.addBatch();
		// Flushes whenever i is a positive multiple of 1000, so the first flush holds 1001 rows.
		if (i > 0 && i % 1000 == 0) {
		    pstmt.executeBatch();
		}
	    }
	    pstmt.executeBatch();
	    System.out.println("sqlAllCaseSetIO用时 -- "
		    + (System.currentTimeMillis() - time) + "ms");

	    time = System.currentTimeMillis();
	    pstmt = conn.prepareStatement(sqlAllCaseSet);
	    for (int i = 0; i < newAllcaseSetNameList.size(); i++) {
		String newSetName = newAllcaseSetNameList.get(i);
		String oldSetName = oldAllcaseSetNameList.get(i);
		pstmt.setString(1, newSetName);
		// The copied allcase_set rows take the new name as both table_name and set_name.
		pstmt.setString(2, newSetName);
		pstmt.setString(3, oldSetName);
		pstmt.addBatch();
		if (i > 0 && i % 1000 == 0) {
		    pstmt.executeBatch();
		}
	    }
	    pstmt.executeBatch();
	    System.out.println("sqlAllCaseSet用时 -- "
		    + (System.currentTimeMillis() - time) + "ms");

	    time = System.currentTimeMillis();
	    pstmt = conn.prepareStatement(sqlAllCaseSetIOOut);
	    for (int i = 0; i < newAllcaseSetNameList.size(); i++) {
		String newSetName = newAllcaseSetNameList.get(i);
		String oldSetName = oldAllcaseSetNameList.get(i);
		pstmt.setString(1, newSetName);
		pstmt.setString(2, oldSetName);
		pstmt.addBatch();
		if (i > 0 && i % 1000 == 0) {
		    pstmt.executeBatch();
		}
	    }
	    pstmt.executeBatch();
	    System.out.println("sqlAllCaseSetIOOut用时 -- "
		    + (System.currentTimeMillis() - time) + "ms");
	    conn.commit();
	} catch (Exception ex) {
	    try {
		conn.rollback();
	    } catch (SQLException e) {
		e.printStackTrace();
	    }
	    log.error(ex.getMessage());
	    ex.printStackTrace();
	    return false;
	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}
	return true;
    }

    /**
     * 用例集拖动
     * 
     * @param array
     * @return
     */
    @Override
    public boolean saveMove(JSONArray array, int projectId) {

	// Saves new wl_action values from [{pk_id, wl_action}] and carries the order into the
	// generated case sets. After updating tc_scene_set it reads the steps back, collects the table
	// names of the scene's cases, then updates allcase_set.wl_action for rows with the same
	// component and step name, and allcase_set_io.sequence for rows named after the step. A null
	// array returns true without work; an SQLException returns false.
	Session session = null;
	Connection conn = null;
	PreparedStatement stmt = null;
	ResultSet rset = null;
	session = this.openSession();
	conn = session.connection();
	String database = setDatabase(projectId);
	String sql = "update " + database
		+ ".tc_scene_set set WL_ACTION=? where PK_ID=?";
	if (array != null) {
	    try {
		stmt = conn.prepareStatement(sql);
		for (int i = 0; i < array.size(); i++) {
		    JSONObject bean = (JSONObject) array.get(i);
		    stmt.setInt(1, bean.getInt("wl_action"));
		    stmt.setInt(2, bean.getInt("pk_id"));
		    System.out.println("pk_id:" + bean.getInt("pk_id")
			    + "===============wl_action:"
			    + bean.getInt("wl_action"));
		    stmt.addBatch();
		}
		stmt.executeBatch();
		List<Object[]> comList = new ArrayList<Object[]>();
		Integer sceneId = 0;
		// 先从tc_scene_set读取comId,name,wl_action
		sql = "select wl_action,FK_COM_ID,case_name,FK_SCENE_ID from "
			+ database + ".tc_scene_set where pk_id in (";
		for (int i = 0; i < array.size(); i++) {
		    JSONObject bean = (JSONObject) array.get(i);
		    if (i > 0) {
			sql = sql + ",";
		    }
		    sql = sql + bean.getString("pk_id");
		}
		sql = sql + ")";
		stmt.close();
		stmt = conn.prepareStatement(sql);
		rset = stmt.executeQuery();
		while (rset.next()) {
		    // sceneId keeps the value of the last row read, so all moved steps are taken to belong
		    // to one scene.
		    sceneId = rset.getInt("FK_SCENE_ID");
		    comList.add(new Object[] { rset.getInt(1), rset.getInt(2),
			    rset.getString(3) });
		}

		List<String> tableNameList = new ArrayList<String>();
		sql = "select table_name from " + database
			+ ".allcase where fk_scene_id = " + sceneId;
		stmt = conn.prepareStatement(sql);
		rset = stmt.executeQuery();
		while (rset.next()) {
		    tableNameList.add(rset.getString(1));
		}

		// Nothing in the case sets changes when no step was found or the scene has no cases.
		if (comList.size() > 0 && tableNameList.size() > 0) {
		    StringBuffer condition = new StringBuffer();
		    for (int i = 0; i < tableNameList.size(); i++) {
			if (i > 0) {
			    condition.append(",");
			}

			condition.append("'").append(tableNameList.get(i))
				.append("'");
		    }
		    sql = "update " + database
			    + ".allcase_set set wl_action = ? where fk_com_id";
		    sql = sql + " = ? and case_name=? and table_name in (";
		    sql = sql + condition.toString() + ")";
		    stmt = conn.prepareStatement(sql);
		    for (Object[] values : comList) {
			stmt.setInt(1, Integer.parseInt(values[0].toString()));
			stmt.setInt(2, Integer.parseInt(values[1].toString()));
			stmt.setString(3, values[2].toString());
			stmt.addBatch();
		    }
		    stmt.executeBatch();

		    sql = "update "
			    + database
			    + ".allcase_set_io set sequence = ? where project_id = ? and set_name in (";
		    sql = sql + condition.toString()
			    + ") and name=?";
		    stmt = conn.prepareStatement(sql);
		    for (Object[] values : comList) {
			stmt.setInt(1, Integer.parseInt(values[0].toString()));
			stmt.setInt(2, projectId);
			stmt.setString(3, values[2].toString());
			stmt.addBatch();
		    }
		    stmt.executeBatch();

		}

		conn.commit();
		return true;
	    } catch (SQLException e) {
		log.error(e.getMessage());
		return false;
	    } finally {
		this.closeSession(null, stmt, conn, session);
	    }
	} else {
	    return true;
	}
    }

    /**
     * 场景与公用接口表关系查询
     */
    @Override
    public JSONObject querySceneDependComData(int projectId, int sceneId)
	    throws SQLException {
	// Groups, per step of the scene, the target fields of its component's constraint rules whose
	// default1 is 1 or 2, ordered by step wl_action and rule pk. returnInfo holds one object per
	// step name with caseName, label and children entries {paramName: step.field, label: field};
	// rows (Login,user) and (Login,pwd) give one Login entry with children Login.user and
	// Login.pwd.
	Session session = null;
	java.sql.Connection conn = null;
	JSONObject returnJson = new JSONObject();
	PreparedStatement stmt = null;
	ResultSet rs = null;
	try {
	    session = this.openSession();
	    conn = session.connection();
	    String database = setDatabase(projectId);
	    String sql = "select s.CASE_NAME,r.target_field from "
		    + database
		    + ".tc_scene_set s INNER JOIN  "
		    + database
		    + ".tc_constraints_rule r on s.FK_COM_ID = r.fk_com_id "
		    + "where s.project_id ="
		    + projectId
		    + " and r.project_id ="
		    + projectId
		    + " and  s.fk_scene_id ="
		    + sceneId
		    + " and (r.default1 = 1 OR r.default1=2) "
		    + " order by s.WL_ACTION,r.pk_id";
	    session = openSession();
	    // 从session中获取连接
	    conn = session.connection();
	    stmt = conn.prepareStatement(sql);

	    rs = stmt.executeQuery();

	    JSONArray returnArray = new JSONArray();
	    JSONObject nameMap = new JSONObject();

	    while (rs.next()) {
		if (nameMap.containsKey(rs.getString(1))) {
		    JSONObject comJson = nameMap.getJSONObject(rs.getString(1));
		    JSONArray jsonarray = new JSONArray();
		    jsonarray = comJson.getJSONArray("children");

		    JSONObject json = new JSONObject();
		    json.put("paramName", rs.getString(1) + "." + rs.getString(2));
		    json.put("label", rs.getString(2));
		    jsonarray.add(json);
		} else {
		    JSONObject comJson = new JSONObject();
		    comJson.put("caseName", rs.getString(1));
		    comJson.put("label", rs.getString(1));

		    JSONArray jsonarray = new JSONArray();
		    JSONObject json = new JSONObject();
		    json
			    .put("paramName", rs.getString(1) + "."
				    + rs.getString(2));
		    json.put("label", rs.getString(2));
		    jsonarray.add(json);
		    comJson.put("children", jsonarray);

		    nameMap.put(rs.getString(1), comJson);
		}
	    }

	    Iterator<Map.Entry<String, JSONObject>> entryKeyIterator = nameMap
		    .entrySet().iterator();
	    while (entryKeyIterator.hasNext()) {

		Map.Entry<String, JSONObject> e = entryKeyIterator
			.next();
		JSONObject value = e.getValue();
		returnArray.add(value);
	    }

	    returnJson.put("returnInfo", returnArray);

	} finally {
	    this.closeSession(rs, stmt, conn, session);
	}
	return returnJson;
    }

    @SuppressWarnings({ "unchecked", "null" })
    private List<String[]> getCaseById(Connection conn, Integer projectId,
	    Integer sceneId) throws SQLException {
	// Returns {name, table name, empty string} for each case of the scene, on the caller's
	// connection.
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	List<String[]> caseList = new ArrayList<String[]>();
	try {
	    StringBuffer sql = new StringBuffer();
	    sql
		    .append(
			    "select name,table_name from "
				    + setDatabase(projectId)
				    + ".allcase where project_id = ? and fk_scene_id =?");
	    pstmt = conn.prepareStatement(sql.toString());
	    pstmt.setInt(1, projectId);
	    pstmt.setInt(2, sceneId);
	    rset = pstmt.executeQuery();
	    while (rset.next()) {
		caseList.add(new String[] { rset.getString(1), rset.getString(2),
			"" });
	    }

	} finally {
	    this.closeSession(rset, pstmt, null, null);
	}

	return caseList;
    }

    /**
     * 在allset表添加一条记录
     */
    public String addLeaf(String group, String name, String desc,
	    String userName, int projectId, Integer parentId) throws Exception {
	// Creates a level-1 allset entry under parentId and returns its table name, Set followed by
	// the next set_allset number from sysdao. It runs on its own session and commits at once;
	// parentId must not be null, since it is unboxed for setInt.
	int pkId;
	Session session = null;
	Connection conn = null;
	String tableName = "";
	try {
	    pkId = sysdao.increaseTranIndex("set_allset", projectId);
	    tableName = "Set" + pkId;
	    session = this.openSession();
	    conn = session.connection();
	    PreparedStatement pstmt = null;
	    try {
		String database = setDatabase(projectId);
		String sqlstr = "insert into "
			+ database
			+ ".allset (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_user,"
			+ "created_date,parent_id,level) values (?,?,?,?,NULL,NULL,?,?,?,?,1)";

		log.debug(sqlstr);
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setInt(1, projectId);
		pstmt.setString(2, group);
		pstmt.setString(3, name);
		pstmt.setString(4, tableName);
		pstmt.setString(5, desc);
		pstmt.setString(6, userName);
		pstmt.setString(7, StringUtil.getNow1());
		pstmt.setInt(8, parentId);
		pstmt.execute();
		conn.commit();
	    } finally {
		if (pstmt != null) {
		    pstmt.close();
		}
	    }
	} finally {
	    this.closeSession(null, null, conn, session);
	}
	return tableName;
    }

    public Integer addGroup(JSONObject param, Connection conn)
	    throws SQLException {
	// Inserts a level-0 group row into allset and returns its generated key, or 0 when none is
	// reported. pk_id is written as 0; MySQL assigns the next auto-increment value for an explicit
	// 0 unless NO_AUTO_VALUE_ON_ZERO is set. Uses the caller's connection and does not commit.
	PreparedStatement pstmt = null;
	String sqlstr = null;
	Integer projectId = param.getInt("projectId");
	String database = "testcenter_" + projectId.toString();
	sqlstr = "insert into "
		+ database
		+ ".allset(pk_id,PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level) "
		+ "values (0,?,?,'',NULL,NULL,NULL,?,?,?,?,0)";

	ResultSet rs = null;
	try {
	pstmt = conn.prepareStatement(sqlstr,
		PreparedStatement.RETURN_GENERATED_KEYS);
	pstmt.setInt(1, param.getInt("projectId"));
	pstmt.setString(2, param.getString("group"));
	pstmt.setString(3, param.getString("groupDesc"));
	pstmt.setString(4, param.getString("userName"));
	pstmt.setString(5, StringUtil.getNow1());
	pstmt.setInt(6, param.getInt("parentId"));
	pstmt.execute();
	rs = pstmt.getGeneratedKeys();
	if (rs.next()) {
	    return rs.getInt(1);
	}
	return 0;
	} finally {
	    this.closeSession(rs, pstmt, null, null);
	}
    }

    /**
     * 用例集名称判断重复
     * 
     * @param parentId
     * @param projectId
     * @param name
     * @param conn
     * @return
     * @throws Exception
     */
    public int isSetNameExist(Integer parentId, Integer projectId, String name,
	    Connection conn) throws Exception {
	// Returns the pk of an allset row with this name under parentId, or 0 when there is none, so 0
	// means the name is free.
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	StringBuffer sqlstr = new StringBuffer();
	sqlstr.append("select PK_ID from ")
		.append(DefaultSchema.getDatabase(projectId)).append(
			".allset where name =? and parent_id =?");
	pstmt = conn.prepareStatement(sqlstr.toString());
	pstmt.setString(1, name);
	pstmt.setInt(2, parentId);
	rset = pstmt.executeQuery();
	if (rset.next()) {
	    return rset.getInt(1);
	}
	return 0;
    }

    /**
     * 用例集组名称判断重复
     * 
     * @param parentId
     * @param projectId
     * @param name
     * @param conn
     * @return
     * @throws Exception
     */
    public int isSetGroupNameExist(Integer parentId, Integer projectId,
	    String name, Connection conn) throws Exception {
	// Same check as isSetNameExist, on group_name.
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	StringBuffer sqlstr = new StringBuffer();
	sqlstr.append("select PK_ID from ")
		.append(DefaultSchema.getDatabase(projectId)).append(
			".allset where group_name =? and parent_id =?");
	pstmt = conn.prepareStatement(sqlstr.toString());
	pstmt.setString(1, name);
	pstmt.setInt(2, parentId);
	rset = pstmt.executeQuery();
	if (rset.next()) {
	    return rset.getInt(1);
	}
	return 0;
    }

    public String getSetName(Integer pk_id, Integer projectId, Connection conn)
	    throws Exception {
	// Returns the table name of the allset row, or the empty string when the pk is unknown.
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	StringBuffer sqlstr = new StringBuffer();
	sqlstr.append("select TABLE_NAME from ")
		.append(DefaultSchema.getDatabase(projectId)).append(
			".allset where pk_id =?");
	pstmt = conn.prepareStatement(sqlstr.toString());
	pstmt.setInt(1, pk_id);
	rset = pstmt.executeQuery();
	if (rset.next()) {
	    return rset.getString(1);
	}
	return "";
    }

    @Override
    public LinkedMap loadComDataList(Integer sceneId, Integer projectId)
	    throws SQLException {

	// Maps each step name of the scene to the target fields of its component's constraint rules.
	// LinkedMap keeps insertion order, so step names follow the query's wl_action ordering.
	// Exceptions are printed and the map built so far is returned.
	LinkedMap dataMap = new LinkedMap();
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	Session session = null;
	Connection conn = null;
	try {

	    String sql = "select DISTINCT a.CASE_NAME,b.target_field from "
		    + DefaultSchema.getDatabase(projectId)
		    + ".tc_scene_set a inner join "
		    + DefaultSchema.getDatabase(projectId)
		    + ".tc_constraints_rule b on a.FK_COM_ID = b.fk_com_id "
		    + "where a.FK_SCENE_ID = ? order by a.WL_ACTION";
	    session = this.openSession();
	    conn = session.connection();
	    pstmt = conn.prepareStatement(sql);
	    pstmt.setInt(1, sceneId);
	    rset = pstmt.executeQuery();
	    while (rset.next()) {
		if (dataMap.containsKey(rset.getString(1))) {
		    @SuppressWarnings("unchecked")
		    List<String> tmpList = (List<String>) dataMap.get(rset
			    .getString(1));
		    tmpList.add(rset.getString(2));
		} else {
		    List<String> tmpList = new ArrayList<String>();
		    tmpList.add(rset.getString(2));
		    dataMap.put(rset.getString(1), tmpList);
		}
	    }

	} catch (Exception ex) {
	    ex.printStackTrace();
	} finally {
	    this.closeSession(rset, pstmt, conn, session);
	}

	return dataMap;
    }

    @Override
    public List<JSONObject> queryAllcaseLevel() throws SQLException {
	// Reads the allcase level descriptions from the shared testcenter schema, not from a
	// per-project one.
	List list = new JSONArray();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	Session session = openSession();
	java.sql.Connection conn = null;
	try {
	    conn = session.connection();
	    String sql = "select tx_desc from testcenter.tx_pklistmemo where plname='allcase_level'";
	    pstmt = conn.prepareStatement(sql);
	    rs = pstmt.executeQuery();
	    while (rs.next()) {
		JSONObject map = new JSONObject();
		map.put("tx_desc", rs.getString("tx_desc"));
		list.add(map);
	    }
	    return list;
	} catch (SQLException e) {
	    log.error(" queryReqSceneByReqId " + e.getMessage());
	    e.printStackTrace();
	    throw e;
	} finally {
	    this.closeSession(rs, pstmt, conn, session);
	}
    }

    @Override
    public JSONObject querySceneIdBySceneName(int projectId, String SceneName,
	    Integer reqId) throws SQLException {
	// Returns {sceneId}, as a string, for the scene with this name under the requirement, or an
	// empty object when none matches.
	JSONObject json = new JSONObject();
	Session session = null;
	java.sql.Connection conn = null;
	PreparedStatement pstmt = null;
	ResultSet rset = null;
	{
	    try {
		String database = setDatabase(projectId);
		session = openSession();
		// 从session中获取连接
		conn = session.connection();
		String sql = "select pk_id from " + database
			+ ".tc_req_scene where project_id =? and scene_Name=?"
			+ " and fk_req_id = ?";
		pstmt = conn.prepareStatement(sql);
		pstmt.setInt(1, projectId);
		pstmt.setString(2, SceneName);
		pstmt.setInt(3, reqId);
		rset = pstmt.executeQuery();
		if (rset.next()) {
		    json.put("sceneId", rset.getString(1));
		}
	    } catch (SQLException e) {
		log.error(e.getMessage());
		throw e;
	    } finally {
		this.closeSession(rset, pstmt, conn, session);
	    }
	    return json;
	}
    }

    @Override
    public boolean updateTCDSenceName(int projectId, int reqId, String oldName,
	    String newName) throws SQLException {
	// Renames the requirement's scenes named oldName in one transaction. Returns true even when no
	// row matched; an SQLException is rolled back and gives false.
	Session session = null;
	java.sql.Connection conn = null;
	PreparedStatement stmt = null;
	try {
	    session = openSession();
	    conn = session.connection();
	    conn.setAutoCommit(false);
	    String database = setDatabase(projectId);
	    String sql = "UPDATE "
		    + database
		    + ".tc_req_scene SET scene_Name = ?"
		    + " WHERE project_id=? AND fk_req_id=? AND scene_Name=?";
	    stmt = conn.prepareStatement(sql);
	    stmt.setString(1, newName);
	    stmt.setInt(2, projectId);
	    stmt.setInt(3, reqId);
	    stmt.setString(4, oldName);
	    stmt.executeUpdate();
	    conn.commit();
	} catch (SQLException e) {
	    log.error(e.getMessage());
	    e.printStackTrace();
	    conn.rollback();
	    return false;
	} finally {
	    this.closeSession(null, stmt, conn, session);
	}
	return true;
    }
}

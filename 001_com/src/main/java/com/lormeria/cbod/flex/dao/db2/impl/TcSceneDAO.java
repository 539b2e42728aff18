/*
 * Reads and writes per-project scene data: scenes under requirements, their input/output
 * parameters, component sets and dependencies, and the test cases generated from a scene. Most
 * public methods open their own session through the inherited openSession, take its JDBC
 * connection, resolve the schema prefix with setDatabase(projectId), and release everything in a
 * finally block via closeSession. Private and static helpers take the caller's connection instead,
 * so several statements share one transaction that the public method commits once. Case generation
 * runs a fixed chain: old hand data and leaves are removed, new leaves are added through
 * TcCaseDeal, names are updated, and then the scene's sets, parameters, dependencies, data and
 * data-port relations are copied onto the cases.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.AllcaseSet;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcDataportExtendDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import com.lormeria.cbod.flex.dao.synchornized.TestCaseSynchDAO;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * openSession, closeSession, setDatabase, ALLTABLE and helpers such as getScriptData,
 * getIODataPort, getCaseBySceneId, removeLeaf and removeLeafExceptCase are not declared here and
 * are called unqualified, so they come from TcSceneExtendDAO.
 */
public class TcSceneDAO extends TcSceneExtendDAO implements ITcSceneDAO {
	/**
	 * Static so that the static generation helpers below can log through the same logger as the
	 * instance methods.
	 */
	static Logger log = Logger.getLogger(TcSceneDAO.class);
	protected ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
	/**
	 * Used by the parameter add, edit and remove methods so that data-port relations are renamed
	 * or deleted in the same transaction as the parameter rows.
	 */
	protected ITcDataportExtendDAO dataPortExtendDAO = McDAOFactory
			.getInstance().getTcDataportExtendDAO();
	/**
	 * Static copy of the case table name, so that the static methods removeHandLeaf and
	 * removeAutoLeafInfo can pass it to removeLeaf and removeLeafExceptCase without an instance.
	 */
	private static String allTableName = "allcase";
	public TcSceneDAO(){
		// Sets the inherited ALLTABLE field to the same table name that allTableName holds.
		this.ALLTABLE = "allcase";
	}
	@Override
	public List<JSONObject> queryReqSceneByReqId(int projectId, int reqId,
			String path) throws SQLException {
		List list = new JSONArray();

		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs   = null;
		Session conn2 = openSession();
		Connection conn = null;
		String database = setDatabase(projectId);
		try {
			conn = conn2.connection();
			// Placeholder order is project id first and scene id second, which is the order
			// getCaseSumBySceneId binds them in.
			pstmt = conn.prepareStatement("select count(*) from "+ database +".allcase  where project_id=? and fk_scene_id=?");
			// projectId and reqId are ints, so concatenating them can only put numeric literals
			// into the query.
			String sql = " select pk_id,scene_name,scene_desc,scene_RBT, scene_Complexity,target_source,file_name,master,created_user,created_date,sceneimg"
				+ " from  "+ database +".tc_req_scene"
				+ " where project_id= "+ projectId
				+ " and fk_req_id=" + reqId ;
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				JSONObject map = new JSONObject();
				map.put("sceneId", rs.getInt("pk_id"));
				map.put("sceneName", rs.getString("scene_name"));
				map.put("sceneDesc", rs.getString("scene_desc"));
				map.put("sceneRBT", rs.getString("scene_RBT"));
				map.put("sceneComplexity", rs.getString("scene_Complexity"));
				Blob blob = rs.getBlob("sceneimg");
				// Runs before the remaining keys are filled and uses the sceneName and sceneId
				// already put on the map. downLoadSceneImage opens its own session and only prints
				// its exceptions, so an export failure does not stop the listing.
				this.downLoadSceneImage(map.get("sceneName").toString(), blob, path, Integer.parseInt(map.get("sceneId").toString()), projectId); //下载场景
				map.put("targetSource", rs.getString("target_source"));
				map.put("fileName", rs.getString("file_name"));
				map.put("master", rs.getString("master"));
				map.put("createdUser", rs.getString("created_user"));
				Date createdDate = rs.getDate("created_date"); 
				// java.sql.Date.toString gives the yyyy-mm-dd form of the creation date.
				map.put("createdDate", createdDate.toString());
				// Reuses the count statement prepared above; the result set of the outer query
				// stays open while this nested query runs on the same connection.
				map.put("caseNum", this.getCaseSumBySceneId(rs.getInt("pk_id"),pstmt,projectId)); //查询用例数量
				list.add(map);
			}
			return list;
		} catch (SQLException e) {
			log.error(" queryReqSceneByReqId " + e.getMessage());
			e.printStackTrace();
			// The error is logged and printed, then rethrown unchanged so the caller still sees
			// the SQLException.
			throw e;
		} finally {
			// The shared count statement is closed on its own, because closeSession takes one
			// statement per call and the second call closes the outer statement.
			closeSession(null, pstmt, null, null);
			closeSession(rs, stmt, conn, conn2);
		}
	}

	@Override
	public JSONArray loadAllScence(JSONObject param) {
		return null;
	}

	/**
	 * 下载场景图片
	 * @param sceneName
	 * @param blob
	 */
	public void downLoadSceneImage(String sceneName,Blob blob,String imgPath,int sceneId,int projectId){
		Session session = openSession();
		Connection conn = session.connection();
		String target_source = "\\uploadfile\\scene_file\\"+String.valueOf(projectId)+String.valueOf(sceneId)+sceneName+"";
		String file_name = sceneName+".png";
		String database = this.setDatabase(projectId);
		try {
			File file = null;
			// A scene with no image writes nothing and leaves the row's target_source and
			// file_name as they are.
			if(blob==null){
				return;
			}
			InputStream  is = blob.getBinaryStream();
			file = new File(imgPath+target_source);
			// An existing folder is treated as an image already exported: the method returns
			// without rewriting the file or updating the row, so a changed blob is not exported
			// again while the folder exists.
			if(file.exists()){
				return;
			}
			// mkdirs creates the whole folder chain first, so the png file can be created as a
			// child of it below.
			file.mkdirs();
			file = new File(imgPath+target_source+"\\"+file_name);
			FileOutputStream fos = new FileOutputStream(file);
			byte [] bits = new byte[1024];
			int len = 0;
			// Copies the stream in 1024-byte chunks until read returns -1 at the end of the blob.
			while((len=is.read(bits))!=-1){
				fos.write(bits,0,len);
			}
			is.close();
			fos.flush();
			fos.close();
			// The update runs on this method's own session connection and is committed right
			// after, separately from the caller's work.
			String sql = "update "+database+".tc_req_scene set target_source = ? , file_name = ? where project_id = "+projectId+" and pk_id = "+sceneId+"";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, target_source.replace("\\","/"));
			ps.setString(2, file_name);
			ps.executeUpdate();
			conn.commit();
			ps.close();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据场景id查询用例总数
	 * @param sceneId
	 * @return
	 */
	public int getCaseSumBySceneId(Integer sceneId,PreparedStatement pstmt,Integer projectId) throws SQLException{
		int sum = 0;
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, sceneId);
		ResultSet rset = pstmt.executeQuery();
		if(rset.next()){
			sum = rset.getInt(1);
		}
		rset.close();
		return sum;
	}
	@Override
	public boolean deleteScene(int projectId, int[] sceneId) throws SQLException {
		boolean result = false;
		Statement stmt = null;
		Session conn2 = openSession();
		Connection conn = null;
		try {
			conn = conn2.connection();
			// Autocommit is turned off so that all six steps take effect together at the single
			// commit below.
			conn.setAutoCommit(false);
			deleteSceneInfo(sceneId, "tc_scene_set_dep", conn,projectId);
			deleteSceneInfo(sceneId, "tc_scene_set", conn,projectId);
			deleteSceneInfo(sceneId, "tc_scene_set_io", conn,projectId);
			deleteSceneInfo(sceneId, "manualscene", conn,projectId);
			deleteScene(sceneId, conn,projectId);
			unBindSceneCase(sceneId, conn,projectId);
			conn.commit();
			result = true;
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(null, null, conn, conn2);
		}
		return result;
	}

	/**
	 * Deletes the rows of one scene-child table whose fk_scene_id is in sceneIds for the project.
	 * The table name is concatenated into the SQL, and the callers shown pass fixed literal names.
	 */
	private void deleteSceneInfo(int[] sceneIds, String table, Connection conn,Integer projectId)
			throws SQLException {
		int count = 0;
		String database = this.setDatabase(projectId);
		String sql = "delete from " + database + "." + table
				+ " where fk_scene_id =? " + " and project_Id=?";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (Integer sceneId : sceneIds) {
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			// The batch is sent every 100 rows to bound its size, and the final executeBatch sends
			// the remainder; for example 250 ids go out as batches of 100, 100 and 50.
			if (count % 100 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * Same batching as deleteSceneInfo, but it deletes the scene rows themselves by primary key.
	 */
	private void deleteScene(int[] sceneIds, Connection conn,Integer projectId)
			throws SQLException {
		int count = 0;
		String database = this.setDatabase(projectId);
		String sql = "delete from "+database+".tc_req_scene where pk_id = ? and project_id = ?";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (Integer sceneId : sceneIds) {
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			if (count % 100 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	/**
	 * Detaches cases from deleted scenes by setting their fk_scene_id to -1, which keeps the case
	 * rows; batching works as in deleteSceneInfo.
	 */
	private void unBindSceneCase(int[] sceneIds, Connection conn,Integer projectId)
			throws SQLException {
		int count = 0;
		String database = this.setDatabase(projectId);
		String sql = "update "+database+".allcase set fk_scene_id = -1 where fk_scene_id =? and project_id =?";
		PreparedStatement pstmt = conn.prepareStatement(sql);
		for (Integer sceneId : sceneIds) {
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			pstmt.addBatch();
			count++;
			if (count % 100 == 0) {
				pstmt.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmt.close();
	}

	@Override
	public List<ComponentBean> getAllComponent(String clazz,Integer projectId) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = this.setDatabase(projectId);
		List<ComponentBean> list = new ArrayList<ComponentBean>();
		Session conn2 = openSession();
		Connection conn = null;
		try {
			conn = conn2.connection();
			StringBuffer sqlstr = new StringBuffer()
					.append("select runnerid,modulename,description,scriptname,dataname,version,pk_id from ")
					.append(database)
					.append(".component where project_Id = ")
					.append(projectId)
					.append(" and modulename IS NOT NULL");
			// The filter clause and its parameter binding must both depend on the same condition,
			// since the statement has exactly one placeholder only when this clause is added.
			if (!"".equals(clazz)) {
				sqlstr.append(" and modulename like ?");
			}
			// FETCH FIRST 10 ROWS ONLY caps the result at ten rows after ordering, so callers
			// always get the first ten module names alphabetically.
			sqlstr.append("  order by modulename FETCH FIRST 10 ROWS ONLY");
			pstmt = conn.prepareStatement(sqlstr.toString());
			if (!"".equals(clazz)) {
				// Wrapping clazz in % on both sides makes the LIKE match it anywhere in the module
				// name, e.g. "pay" matches "autopay_01".
				pstmt.setString(1, '%' + clazz + '%');
			}
			log.debug("sql:" + sqlstr.toString());
			rset = pstmt.executeQuery();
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
		} finally {
			closeSession(rset, pstmt, conn, conn2);
		}
		return list;
	}

	@Override
	public List<Argument> getIOArg(int projectId, int sceneId, int type)
			throws SQLException {
		List<Argument> args = null;
		Session conn2 = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			conn2 = openSession();
			conn = conn2.connection();
			args = getIOArg(projectId, sceneId, type, conn);
			if((type == 0 || type == 5) && args != null){
				int checkMode = 0;
				if(type == 5){
					checkMode = 1;
				}
				getIODataPort(args, 1, sceneId, projectId, checkMode,conn);
			}
		} finally {
			closeSession(rset, pstmt, conn, conn2);
		}
		return args;
	}

	@Override
	public List<Argument> getHandIOArg(int projectId, int sceneId, int type)
			throws SQLException {
		List<Argument> args = null;
		Session conn2 = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			conn2 = openSession();
			conn = conn2.connection();
			args = getIOArg(projectId, sceneId, type, conn);
		} finally {
			closeSession(rset, pstmt, conn, conn2);
		}
		return args;
	}
	/**
	 * Builds the query for one scene and type; type 0 rows are sorted by name, other types come
	 * back in database order. The columns are read by name, so the differing column order in the
	 * two SELECTs has no effect. Returns null, not an empty list, when no rows match.
	 */
	private List<Argument>  getIOArg(int projectId, int sceneId, int type,Connection conn) throws SQLException {
		List<Argument> args = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try {
			String database = this.setDatabase(projectId);
			StringBuffer sqlstr = new StringBuffer();
			if (type == 0) {
				sqlstr.append(
						"select name,value,description,assign from ")
						.append(database)
						.append(".tc_scene_set_io where project_id=")
						.append(projectId)
						.append(" and fk_scene_id = ").append(sceneId)
						.append(" and type=")
						.append(type).append(" order by name");
			} else {
				sqlstr.append(
						"select name,assign,description,value from ")
						.append(database)
						.append(".tc_scene_set_io where project_id=")
						.append(projectId)
						.append(" and fk_scene_id = ").append(sceneId)
						.append(" and type=")
						.append(type);
			}
			log.info(sqlstr);
			pstmt = conn.prepareStatement(sqlstr.toString());
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (args == null)
					args = new ArrayList<Argument>();
				// Name, assign and value are trimmed, and a null description becomes an empty
				// string.
				Argument arg = new Argument(type, rset.getString("name")
						.trim());
				arg.setAssign(rset.getString("assign").trim());
				arg.setDesc((rset.getString("description") == null) ? ""
						: rset.getString("description").trim());
				arg.setValue(rset.getString("value").trim());
				args.add(arg);
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return args;
	}
	/**
	 * 验证该IO值名称是否已经存在
	 * @param type
	 * @param projectId
	 * @param fk_scene_id
	 * @param paramName
	 * @param oldName
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public boolean isIOArgNameExist(int type,int projectId,int fk_scene_id,String paramName,String oldName,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		try {
			StringBuffer sql = new StringBuffer().append("select count(*) from "+database+".tc_scene_set_io where fk_scene_id=").append(fk_scene_id).append(" and project_id=").append(projectId).append(" and name =?");
			if(type==2){
				sql.append(" and type=").append(type);
			}else if(type==0||type==1){
				sql.append(" and (type=").append(0).append(" or type=").append(1).append(")");
			}
			// The extra name<>? clause and its binding at parameter 2 must stay under the same
			// condition so that the placeholder count matches.
			if(!"".equals(oldName)){
				sql.append(" and name<>?");
			}
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, paramName);
			if(!"".equals(oldName)){
				pstmt.setString(2, oldName);
			}
			rset = pstmt.executeQuery();
			if(rset.next()&&rset.getInt(1)>0){
				return true;
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return false;
	}

	@Override
	public boolean addIOArg(List<Argument> args, int projectId, int sceneId,String oldName)
			throws SQLException {
		Session conn2 = null;
		Connection conn = null;
		boolean flag = false;
		try {
			conn2 = openSession();
			conn = conn2.connection();
			Argument arg = args.get(0);
			// Types 2, 3 and 4 skip the duplicate check, so their names may repeat.
			if(arg.getType()!=3&&arg.getType()!=4&&arg.getType()!=2){
				flag = this.isIOArgNameExist(arg.getType(),projectId,sceneId,arg.getName(),oldName,conn);
			}
			if(!flag){
				// A non-empty oldName means an edit: types 3 and 5 delete each listed argument by
				// name (and by assign for type 3), while other types delete the single row named
				// oldName before the new rows are inserted.
				if(!"".equals(oldName)){
					if(arg.getType()==3||arg.getType()==5){
						this.removeIOArg(args,projectId,sceneId,conn);
					}else{
						this.removeIOArg(oldName, arg.getType(), projectId, sceneId, conn);
					}
				}else{
					// When adding type 2 parameters, existing rows with the same names are deleted
					// first, so the insert replaces them.
					if(arg.getType()==2){
						this.removeIOArg(args,arg.getType(),projectId,sceneId,conn);
					}
				}
				addIOArg(args, projectId, sceneId, conn);
				// Only renames of type 0 parameters on a saved scene (sceneId above 0) update the
				// data-port relations from oldName to the new name.
				if(arg.getType()==0&&sceneId>0&&!"".equals(oldName)){
					dataPortExtendDAO.updateDataPortRelatedParam(arg.getName(),oldName,sceneId, 1,0,projectId,conn);
				}
			}
			// The commit also runs when flag is true and nothing was written.
			conn.commit();
		} finally {
			closeSession(null, null, conn, conn2);
		}
		return flag;
	}

	@Override
	public boolean addHandIOArg(List<Argument> args, int projectId,
			int sceneId,Map<String,String> dpMap) throws SQLException {
		Session conn2 = null;
		Connection conn = null;
		boolean flag = false;
		try {
			conn2 = openSession();
			conn = conn2.connection();
			this.removeIOArg(args,projectId,sceneId,conn);
			addIOArg(args, projectId, sceneId, conn);
			dataPortExtendDAO.updateHandParamRelation(dpMap, projectId, sceneId, 1, 1, conn);
			conn.commit();
		} finally {
			closeSession(null, null, conn, conn2);
		}
		return flag;
	}


	/**
	 * Inserts one row per argument using eight positional values in table column order: project,
	 * scene, type, name, assign, value, description and sequence. The sequence starts at 1 and
	 * follows list order, so the order of args is the stored order. The value is bound with
	 * setObject because Argument keeps it as an Object.
	 */
	private void addIOArg(List<Argument> args, int projectId, int sceneId,
			Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		String database = this.setDatabase(projectId);
		int seq = 1;
		try {
			String sql = "insert into " + database + ".tc_scene_set_io values (?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (Argument arg : args) {
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, sceneId);
				pstmt.setInt(3, arg.getType());
				pstmt.setString(4, arg.getName());
				pstmt.setString(5, arg.getAssign());
				pstmt.setObject(6, arg.getValue());
				pstmt.setString(7, arg.getDesc());
				pstmt.setInt(8,seq++);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}

	@Override
	public void removeIOArg(List<Argument> argList, int projectId, int sceneId)
			throws SQLException {
		Session conn2 = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn2 = openSession();
			conn = conn2.connection();
			removeIOArg(argList, projectId, sceneId, conn);
			if(argList.get(0).getType()==0&&sceneId>0){
				for(Argument arg:argList){
					dataPortExtendDAO.deleteRelationByParam(arg.getName(), sceneId, 1, 0, projectId,conn);
				}
			}
			 conn.commit();
		} finally {
			closeSession(null, pstmt, conn, conn2);
		}
	}
	
	/**
	 * Deletes one parameter row by name and type on the caller's connection and does not commit,
	 * so it becomes part of the caller's transaction.
	 */
	public void removeIOArg(String oldName,int type,int projectId,int sceneId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		String database = this.setDatabase(projectId);
		try {
			StringBuffer sql = new StringBuffer()
								.append("delete from ")
								.append(database)
								.append(".tc_scene_set_io where fk_scene_id=")
								.append(sceneId)
								.append(" and project_id=")
								.append(projectId)
								.append(" and type=")
								.append(type)
								.append(" and name = ?");
			log.info("sql:"+sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, oldName);
			pstmt.execute();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}
	/**
	 * 删除流程参数
	 * @param argList
	 * @param type
	 * @param projectId
	 * @param sceneId
	 * @param conn
	 * @throws SQLException
	 */
	public void removeIOArg(List<Argument> argList,int type,int projectId,int sceneId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		try {
			String database = this.setDatabase(projectId);
			StringBuffer sql = new StringBuffer()
								.append("delete from ")
								.append(database)
								.append(".tc_scene_set_io where fk_scene_id=")
								.append(sceneId)
								.append(" and project_id=")
								.append(projectId)
								.append(" and type=")
								.append(type)
								.append(" and name = ?");
			log.info("sql:"+sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			for(Argument arg:argList){
				pstmt.setString(1, arg.getName());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}
	/**
	 * 删除输出
	 * @param argList
	 * @param projectId
	 * @param sceneId
	 * @param conn
	 * @throws SQLException
	 */
	public void removeIOArg(List<Argument> argList,int projectId,int sceneId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		try {
		    String database = this.setDatabase(projectId);
			if (argList!=null&&argList.size()>0) {
				Argument arg = argList.get(0);
				StringBuffer sql = new StringBuffer()
						.append("delete from ").append(database)
						.append(".tc_scene_set_io where fk_scene_id=")
						.append(sceneId)
						.append(" and project_id=")
						.append(projectId)
						.append(" and type=").append(arg.getType())
						.append(" and name =?");
				if(arg.getType()==3)
				{
					sql.append(" and assign=?");
				}
				log.info("sql:"+sql.toString());
				pstmt = conn.prepareStatement(sql.toString());
				for (Argument tmpArg : argList) {
					pstmt.setString(1, tmpArg.getName());
					if(tmpArg.getType()==3)
					{
						pstmt.setString(2, tmpArg.getAssign());
					}
					pstmt.addBatch();
				}
				pstmt.executeBatch();
			}
		} finally {
			closeSession(null, pstmt, null, null);
		}
	}
	@Override
	public void removeIOArg(int sceneId, int projectId, int type)
			throws SQLException {
		Session conn2 = null;
		Connection conn = null;
		Statement stmt = null;
		try {
		    String database = this.setDatabase(projectId);
			conn2 = openSession();
			conn = conn2.connection();
			conn.setAutoCommit(false);
			StringBuffer sql = new StringBuffer()
					.append("delete from ").append(database).append(".tc_scene_set_io where fk_scene_id=")
					.append(sceneId).append(" and project_id=").append(projectId).append(" and type=")
					.append(type);
			stmt = conn.createStatement();
			stmt.execute(sql.toString());
			conn.commit();
		} finally {
			closeSession(null, stmt, conn, conn2);
		}
	}

	@Override
	public List<ManualCase> queryManualScene(int sceneId, int projectId) throws SQLException {
		Session conn2 = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<ManualCase> list = null;
		String database = this.setDatabase(projectId);
		try {
			conn2 = openSession();
			conn = conn2.connection();
			String sql = "select seq,name,expected_result," +
					"description from "+database+".manualscene where fk_scene_id = ? and project_id = ? order by seq";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list==null){
					list = new ArrayList<ManualCase>();
				}
				ManualCase mc = new ManualCase();
				mc.setSequence(rset.getInt(1));
				mc.setStep(rset.getString(2));
				mc.setExpectedResult(rset.getString(3));
				mc.setDescription(rset.getString(4));
				list.add(mc);
			}
		} finally {
			closeSession(null, pstmt, conn, conn2);
		}
		return list;
	}

	/**
	 * Returns the name, table name and key of every case bound to the scene, or null when none are
	 * bound. It runs on the caller's connection and closes only its own statement and result set.
	 */
	public List<Allcase> getGenerateCaseBySceneId(int sceneId,int projectId,Connection conn) throws SQLException{
		List<Allcase> caseList = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = this.setDatabase(projectId);
		try {
			String sql = "select name,table_name,pk_id from "+database+".allcase where fk_scene_id = ? and project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(caseList == null){
					caseList = new ArrayList<Allcase>();
				}
				Allcase acase = new Allcase();
				acase.setName(rset.getString("name"));
				acase.setTableName(rset.getString("table_name"));
				acase.setPkId(rset.getInt("pk_id"));
				caseList.add(acase);
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		
		return caseList;
	}

	@Override
	public JSONArray getGenerateCaseDataBySceneId(int sceneId, int projectId,
			int len) throws SQLException {
		Session conn2 = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rset = null;
		String database = this.setDatabase(projectId);
		JSONArray dataArr = new JSONArray();
		try {
			conn2 = openSession();
			conn = conn2.connection();
			stmt = conn.createStatement();
			Map<String, Allcase> caseMap = new HashMap<String, Allcase>();
			List<String> caseList = this.getGenerateCaseBySceneId(sceneId, projectId,caseMap,conn);
			if(caseList!=null){
				StringBuffer sb = new StringBuffer();
				// The table names of the cases are placed into the OR list as quoted literals, one
				// set_name comparison per case.
				sb.append("select name,value,set_name from ").append(database).append(".allcase_set_io where project_id=").append(projectId).append(" and type=").append(5).append(" and (");
				int row = 0;
				for(String tableName:caseList){
					if(row>0){
						sb.append(" or ");
					}else{
						row++;
					}
					sb.append("set_name ='").append(tableName).append("'");
				}
				// Sorting by set_name keeps each case's rows together, which the grouping loop
				// below depends on; sequence keeps the keys in stored order within a case.
				sb.append(") order by set_name,sequence");
				String set_name = null;
				JSONObject json = null;
				rset = stmt.executeQuery(sb.toString());
				while(rset.next()){
					// A change of set_name closes the previous case's object and starts a new one;
					// that case is removed from caseMap so it is not added again as a case without
					// data.
					if(set_name==null||!set_name.equals(rset.getString(3))){
						if(set_name!=null){
							dataArr.add(json);
						}
						json = new JSONObject();
						Allcase ac = caseMap.get(rset.getString(3));
						json.put("case_id",ac.getName());
						json.put("case_pk_id",ac.getPkId());
						set_name=rset.getString(3);
						caseMap.remove(set_name);
					}
					json.put(rset.getString(1).trim(),rset.getString(2));
				}
				// The last group is added after the loop, since no further change of set_name will
				// trigger it.
				if(json!=null){
					dataArr.add(json);
				}
				// Cases still in caseMap had no type-5 data and are appended with their ids only.
				if(caseMap.size()>0){
					Collection<Allcase> caseValueList = caseMap.values();
					for(Allcase ac:caseValueList){
						json = new JSONObject();
						json.put("case_id",ac.getName());
						json.put("case_pk_id",ac.getPkId());
						dataArr.add(json);
					}
				}
				if(dataArr.size()==0){
					for(String tableName:caseList){
						json = new JSONObject();
						Allcase ac = caseMap.get(tableName);
						json.put("case_id",ac.getName());
						json.put("case_pk_id",ac.getPkId());
						dataArr.add(json);
					}
				}
				return dataArr;
			}
		} finally {
			closeSession(rset, stmt, conn, conn2);
		}
		return dataArr;
	}
	/**
	 * Fills caseMap with table name to case, and returns the table names sorted. If two cases
	 * share a table name, the map keeps the later one while the list contains the name twice.
	 */
	public List<String> getGenerateCaseBySceneId(int sceneId,int projectId,Map<String, Allcase> caseMap,Connection conn) throws SQLException{
		List<String> caseList = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = this.setDatabase(projectId);
		try {
			String sql = "select name,table_name,pk_id from "+database+".allcase where fk_scene_id = ? and project_id = ? order by table_name";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(caseList == null){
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
			closeSession(rset, pstmt, null, null);
		}
		
		return caseList;
	}
	/**
	 * Returns the requirement id and name of one scene, or null when it does not exist. Runs on
	 * the caller's connection.
	 */
	private ReqScene getSceneById(int sceneId,int projectId,Connection conn) throws SQLException{
		ReqScene scene = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = this.setDatabase(projectId);
		try {
			String sql = "select fk_req_id,scene_Name from "+database+".tc_req_scene where pk_id=? and project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				scene = new ReqScene();
				scene.setReqId(rset.getInt("fk_req_id"));
				scene.setName(rset.getString("scene_Name"));
			}
		} finally {
			pstmt.close();
		}
		return scene;
	}
	/**
	 * Returns the tier string of one requirement, or null when the requirement is missing.
	 */
	private String getRequirementById(int reqId,int projectId,Connection conn) throws SQLException{
		String tier = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String database = this.setDatabase(projectId);
		try {
			String sql = "select tier from "+database+".requirement where rqid=? and project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, reqId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				tier = rset.getString("tier");
			}
		} finally {
			pstmt.close();
		}
		return tier;
	}
	
	/**
	 * The tier encodes a requirement's position as 3-character segments, and each prefix is the
	 * tier of one ancestor. Example: "001002003" gives "001", "001002" and "001002003"; their
	 * names are selected ordered by tier, and since a prefix sorts before any longer string that
	 * starts with it, the list runs from root to the requirement itself. Characters past the last
	 * full segment are ignored.
	 */
	private List<String> getReqNameList(String tier,int projectId,Connection conn) throws SQLException{
		List<String> reqNameList = null;
		PreparedStatement pstmt = null;
		String database = this.setDatabase(projectId);
		ResultSet rset = null;
		try {
			if(tier!=null){
				reqNameList = new ArrayList<String>();
				String[] reqArr =new String[tier.length()/3];
				for(int i=0;i<reqArr.length;i++){
					reqArr[i]=tier.substring(0, (i+1)*3);
				}
				StringBuffer sqlstr = new StringBuffer();
				sqlstr.append("select name from ")
				.append(database)
				.append(".requirement where project_id = ? and (");
				for(int i=0;i<reqArr.length;i++){
					if(i==0){
						sqlstr.append("tier='" + reqArr[i]).append("'");
					}else{
						sqlstr.append(" or tier='" + reqArr[i]).append("'");
					}
				}
				sqlstr.append(") order by tier");
				log.debug(sqlstr.toString());
				pstmt = conn.prepareStatement(sqlstr.toString());
				pstmt.setInt(1, projectId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					reqNameList.add(rset.getString(1));
				}
			}
		} finally{
			pstmt.close();
		}
		return reqNameList;
	}
	/**
	 * 根据场景id，生成用例psth
	 * @param projectId
	 * @param sceneId
	 */
	private List<String> getCaseGroupPath(int projectId,int sceneId) throws SQLException{
		Session conn2 = null;
		Connection conn = null;
		List<String> list = null;
		try {
			conn2 = openSession();
			conn = conn2.connection();
			ReqScene sceneVo=this.getSceneById(sceneId, projectId, conn);
			String tier=this.getRequirementById(sceneVo.getReqId(), projectId, conn);
			if(tier!=null){
				list=this.getReqNameList(tier, projectId, conn);
				list.add(sceneVo.getName());
			}
		} finally {
			closeSession(null, null, conn, conn2);
		}
		return list;
	}
	
	@Override
	public Allcase generateCaseGroup(int projectId, String userName,
			int sceneId) throws Exception {
		Allcase acase = null;
		List<String> groupList = this.getCaseGroupPath(projectId, sceneId);
		acase = TcCaseDeal.generateCaseGroup(groupList, null, userName, projectId, null, null);
		return acase;
	}

	@Override
	public Map<Integer, String[]> getCaseTableNameSceneId(int sceneId,
			int projectId) throws SQLException {
		Map<Integer, String[]> caseMap = new HashMap<Integer, String[]>();
		List<Allcase> list = this.getCaseBySceneId(sceneId, projectId);
		if(list!=null){
			for(Allcase ac:list){
				caseMap.put(ac.getPkId(), new String[]{ac.getName(),ac.getTableName()});
			}
		}
		return caseMap;
	}
	
	/**
	 * 删除不存在矩阵和编辑的手工用例信息
	 * @param caseList
	 * @param type
	 * @param projectId
	 * @param conn
	 */
	private static void removeCaseHandData(List<Allcase> caseList,int type,int projectId,Connection conn) throws SQLException{
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			StringBuffer condition = new StringBuffer();
			for(Allcase acase:caseList){
				if(acase.getParentId()==null){
					if(condition.length()>0){
						condition.append(" or ");
					}
					condition.append("set_name='").append(acase.getTableName()).append("'");
				}
			}
			if(condition.length()==0){
				return ;
			}
			TestCaseSynchDAO.removeAllcaseSetIo(condition.toString(), type, projectId, stmt);
		} finally {
			if(stmt!=null){
				stmt.close();
			}
		}
	}

	/**
	 * 添加到数据池
	 * @param argsList
	 * @param projectId
	 * @param conn
	 */
	private static void addCaseData(List<Argument> argsList,int projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		String database = DefaultSchema.getDatabase(projectId);
		try {
			String sql = "insert into "+database+".allcase_set_io values (?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			int count=0;
			for(Argument arg:argsList){
				pstmt.setInt(1,projectId);
				pstmt.setInt(2, arg.getType());
				pstmt.setString(3, arg.getName());
				pstmt.setString(4, arg.getAssign());
				pstmt.setString(5, arg.getValue().toString());
				pstmt.setString(6, arg.getDesc());
				pstmt.setInt(7, 0);
				pstmt.setString(8, arg.getSetName());
				pstmt.setInt(9, arg.getSequence());
				pstmt.addBatch();
				if(++count%20==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} finally {
			if(pstmt!=null){
				pstmt.close();
			}
		}
	}

	/**
	 * 更新用例名称
	 * @param caseList
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	private static void updateHandCaseName(List<Allcase> caseList,int projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		String database = DefaultSchema.getDatabase(projectId);
		try {
			String sql = "update "+database+".allcase set name = ? where project_id = ? and pk_id = ?";
			pstmt = conn.prepareStatement(sql);
			int count=0;
			for(Allcase ac:caseList){
				if(ac.getParentId()==null){
					pstmt.setString(1, ac.getName());
					pstmt.setInt(2, projectId);
					pstmt.setInt(3,ac.getPkId());
					pstmt.addBatch();
					if(++count%20==0){
						pstmt.executeBatch();
					}
				}
			}
			pstmt.executeBatch();
		} finally {
			if(pstmt!=null){
				pstmt.close();
			}
		}
	}

	/**
	 * 移除文件夹
	 * @param caseMap
	 * @param path
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	public static void removeHandLeaf(Map<Integer, String[]> caseMap,String path,int projectId,Connection conn) throws SQLException{
		if(caseMap==null||caseMap.size()<=0){
			return;
		}
		List<String> nameList = new ArrayList<String>(caseMap.size());
		List<String> tableNameList = new ArrayList<String>(caseMap.size());
		List<Integer> pkIdList = new ArrayList<Integer>(caseMap.size());
		Iterator<Map.Entry<Integer, String[]>> iter = caseMap.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry<Integer, String[]> entry = iter.next(); 
			String[] value = entry.getValue();
			nameList.add(value[0]);
			tableNameList.add(value[1]);
			pkIdList.add(entry.getKey());
		 } 
		removeLeaf(nameList,path,pkIdList,tableNameList,projectId,conn,allTableName);
	}

	/**
	 * 矩阵生成手工用例
	 */
	@Override
	public void createHandCase(List<Allcase> caseList,List<Argument> argsList,Map<Integer,String[]> caseMap,String path,String userName,int projectId) throws SQLException{
		Session conn2 = null;
		Connection conn = null;
		try {
			conn2 = openSession();
			conn = conn2.connection();
			conn.setAutoCommit(false);
			removeCaseHandData(caseList, 0, projectId, conn);
			removeHandLeaf(caseMap,path, projectId,conn);
			TcCaseDeal.addLeaf(caseList, userName, projectId, conn);
			updateHandCaseName(caseList, projectId, conn);
			addCaseData(argsList,projectId,conn);
			conn.commit();
		} finally{
			closeSession(null, null, conn, conn2);
		}
	}

	@Override
	public List<String[]> queryDependComData(int fk_com_Id, int sceneId,
			int type, int projectId, String caseName) throws SQLException {
		List<String[]> comData = null;
		Session conn2 = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<String> existData = new ArrayList<String>();
		String database = setDatabase(projectId);
		try {
			conn = conn2.connection();
			comData = getScriptData(fk_com_Id, projectId, 0, conn);
			StringBuffer sql = new StringBuffer()
			.append("select rtrim(substr(assign,posstr(assign,'.')+1)) from "+database+".tc_scene_set_io where type=")
			.append(type).append(" and fk_scene_id=")
			.append(sceneId).append(" and project_id=")
			.append(projectId).append(" and assign like ?")
			;
			pstmt = conn.prepareStatement(sql.toString());
			// The LIKE pattern caseName + ".%" matches only assignments that start with this case
			// name followed by a dot.
			pstmt.setString(1, caseName + ".%");
			rset = pstmt.executeQuery();
			while(rset.next()){
				existData.add(rset.getString(1));
			}
			for(int i=0;i<comData.size();i++){
				String[] tmp = comData.get(i);
				for(int j=0;j<existData.size();j++){
					if(tmp[0].equals(existData.get(j))){
						comData.remove(i);
						// Stepping i back after remove keeps the loop on the element that shifted
						// into position i, so no field is skipped.
						i--;
						break;
					}
				}
			}
		} finally {
			closeSession(rset, pstmt, conn, conn2);
		}
		
		return comData;
	}

	@Override
	public Map<String, String> getAllParamsFromSceneDefine(int projectId,
			int sceneId) throws SQLException {
		Map<String, String> map = new HashMap<String, String>();
		Session conn2 = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			conn2 = openSession();
			conn = conn2.connection();
			String sqlstr = "select name, value from "+database+".tc_scene_set_io where project_id="+projectId+" and fk_scene_id="+sceneId+" and type !="+4+" and type !="+3;
			pstmt = conn.prepareStatement(sqlstr);
			rset = pstmt.executeQuery();
			while(rset.next()){
				map.put(rset.getString(1), rset.getString(2));
			}
			List<Allcase> com_pk_ids = getComIds(sceneId, projectId, conn);
			if(com_pk_ids!=null){
				for(int i=0;i<com_pk_ids.size();i++){
					Allcase ac = com_pk_ids.get(i);
					List<String[]> list = getScriptData(ac.getFkComId(), projectId, 0, conn);
					for(int j=0;j<list.size();j++){
						String[] tmpField = list.get(j);
						map.put(tmpField[0], tmpField[1]);
					}
				}
			}
		} finally {
			closeSession(rset, pstmt, conn, conn2);
		}
		
		return map;
	}
	
	/**
	 * Lists the scene's sets that point to an existing component. The left join yields a null
	 * module name for sets without a component, which the CASE turns into 'nousing' so that those
	 * rows can be skipped; returns null when none remain.
	 */
	private List<Allcase> getComIds(int sceneId, int projectId,Connection conn) throws SQLException{
		List<Allcase> list = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			
			String sql = "select case_name,fk_com_Id,case when modulename is null then 'nousing' else modulename end modulename from "+database+".tc_scene_set t" +
					" left join "+database+".component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id " +
					"where fk_scene_id = ? and t.project_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(rset.getString("modulename").equals("nousing")){
					continue;
				}
				Allcase ac = new Allcase();
				ac.setCaseName(rset.getString(1));
				ac.setFkComId(rset.getInt(2));
				if(list==null){
					list = new ArrayList<Allcase>();
				}
				list.add(ac);
			}
			
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return list;
	}
	
	/**
	 * Collects name, table name and key of the cases whose parentId is null into parallel lists
	 * and passes them to removeLeafExceptCase with the removeDb flag. It does nothing when no case
	 * qualifies.
	 */
	private static void removeAutoLeafInfo(List<Allcase> caseList,
			String path, int projectId,int removeDb,Connection conn) throws SQLException {
		List<String> nameList=new ArrayList<String>(caseList.size());
		List<String> tableNameList=new ArrayList<String>(caseList.size());
		List<Integer> pkIdList = new ArrayList<Integer>(caseList.size());
		for(Allcase ac:caseList){
			if(ac.getParentId()==null){
				nameList.add(ac.getName());
				tableNameList.add(ac.getTableName());
				pkIdList.add(ac.getPkId());
			}
		}
		if(pkIdList.size()>0){
			removeLeafExceptCase(nameList, path, pkIdList, tableNameList, projectId, removeDb,conn,allTableName);
		}
	}
	@Override
	public void createAutoCase(List<Allcase> caseList,
			List<Argument> argsList, Map<Integer, String[]> caseMap,
			String path, Integer sceneId, String userName,
			int projectId,int removeDb) throws SQLException{
		createAutoCaseSych(caseList,argsList,caseMap,path,sceneId,userName,projectId,removeDb);
	}
	/**
	 * 矩阵生成自动化用例
	 */
	public synchronized static void createAutoCaseSych(List<Allcase> caseList,
			List<Argument> argsList, Map<Integer, String[]> caseMap,
			String path, Integer sceneId, String userName,
			int projectId,int removeDb) throws SQLException{
		Session session = null;
		Connection conn = null;
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			long startTime=0;
			long endTime=0;
			startTime = System.currentTimeMillis();
			log.info("删除手工用例数据 ");
			// Type 1 marks the old hand data to remove here, where createHandCase removes type 0.
			removeCaseHandData(caseList, 1, projectId, conn);
			endTime = System.currentTimeMillis()-startTime;
			log.info("移除存在的手工用例数据："+endTime+"ms");
     		startTime = System.currentTimeMillis();
     		// Leaves are removed before addLeaf runs below, so old leaves are cleared before the
     		// new ones are written.
     		removeHandLeaf(caseMap,path, projectId,conn);
     		removeAutoLeafInfo(caseList,path,projectId,removeDb,conn);
     		endTime = System.currentTimeMillis()-startTime;
			log.info("移除已与场景不关联的用例信息 ："+endTime+"ms");
			startTime = System.currentTimeMillis();
			TcCaseDeal.addLeaf(caseList, userName, projectId, conn);
			endTime = System.currentTimeMillis()-startTime;
			log.info("插入用例信息 ："+endTime+"ms");
			startTime = System.currentTimeMillis();
			updateHandCaseName(caseList, projectId, conn);
			endTime = System.currentTimeMillis()-startTime;
			log.info("修改用例信息 ："+endTime+"ms");
			startTime = System.currentTimeMillis();
			// The scene's component sets, parameters and dependencies are copied onto the new
			// cases in that order, all reading from the scene tables.
			addCaseSet(caseList, sceneId, projectId, conn);
			endTime = System.currentTimeMillis()-startTime;
			log.info("插入用例依赖组件 ："+endTime+"ms");
			startTime = System.currentTimeMillis();
			addCaseSetIO(caseList, sceneId, projectId, conn);
			endTime = System.currentTimeMillis()-startTime;
			log.info("插入用例参数信息 ："+endTime+"ms");
			startTime = System.currentTimeMillis();
			addCaseSetDep(caseList, sceneId, projectId, conn);
			endTime = System.currentTimeMillis()-startTime;
			log.info("插入用例组件依赖关系 ："+endTime+"ms");
			startTime = System.currentTimeMillis();
			// The data rows are optional; a null argsList skips them.
			if(argsList!=null){
				addCaseData(argsList,projectId,conn);
				endTime = System.currentTimeMillis()-startTime;
				log.info("插入用例数据 ："+endTime+"ms");
				startTime = System.currentTimeMillis();
			}
			// Only removeDb equal to 1 copies the scene's data-port relations to each new case.
			if(removeDb == 1){
				addCaseRelationDaport(caseList, sceneId, projectId, userName, conn);
				endTime = System.currentTimeMillis()-startTime;
				log.info("插入数据池关系信息 ："+endTime+"ms");
			}
			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		} finally {
			if(conn!=null){
				conn.close();
			}
			if(session!=null){
				session.close();
			}
		}
	}
	
	/**
	 * Reads the scene's component sets joined to their components; the inner join drops sets whose
	 * component is missing. case_data and wl_case are forced to empty strings and the module name
	 * becomes the clazz, then TestCaseSynchDAO.addAllcaseSet writes them for every case in
	 * caseList. Nothing is written when the scene has no sets.
	 */
	private static void addCaseSet(List<Allcase> caseList, Integer sceneId,
			Integer projectId, Connection conn) throws SQLException {
		Statement stmt = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		StringBuffer sql = new StringBuffer();
		String database = DefaultSchema.getDatabase(projectId);
		try {
			List<AllcaseSet> setList = new ArrayList<AllcaseSet>();
			StringBuffer sb = new StringBuffer();
			sb.append("select t.project_id as project_id,case_name,modulename as case_clazz,case_type,case_role,'' as case_data,wl_action,'' as wl_case,t.description as description,0 as case_state,fk_com_id")
			.append(" FROM " + database + ".tc_scene_set t inner join " + database + ".component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id where fk_scene_id = "+sceneId)
			.append(" and t.project_id =").append(projectId);
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sb.toString());
			while(rset.next()){
			AllcaseSet acs = new AllcaseSet();
			acs.setCaseName(rset.getString("case_name").trim());
			acs.setClazz(rset.getString("case_clazz").trim());
			acs.setCaseType(rset.getInt("case_type"));
			acs.setCaseRole(rset.getString("case_role"));
			acs.setCaseData("");
			acs.setWlAction(rset.getInt("wl_action"));
			acs.setWlCase("");
			acs.setDescrption(rset.getString("description"));
			acs.setFkComId(rset.getInt("fk_com_id"));
			setList.add(acs);
			}
			if(setList.size()>0){
				TestCaseSynchDAO.addAllcaseSet(caseList, setList, projectId, conn);
			}
		} catch (SQLException ex) {
			log.info("...sql:" +sql.toString());
			log.error(ex.getMessage());
			throw ex;
		} finally {
			if(pstmt!=null){
				pstmt.close();
			}
		}
	}

	/**
	 * Reads every scene parameter except type 5, replaces null assign, value and description with
	 * empty strings after trimming, and passes the list with caseList to
	 * TestCaseSynchDAO.addAllcaseCaseIo.
	 */
	private static void addCaseSetIO(List<Allcase> caseList, Integer sceneId,
			Integer projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			List<Argument> argList = new ArrayList<Argument>();
			String database = DefaultSchema.getDatabase(projectId);
			StringBuffer sql = new StringBuffer();
			sql
			.append("select type,name,assign,value,description,sequence from ")
			.append(database)
			.append(
					".tc_scene_set_io where project_id = ")
			.append(projectId).append(
					" and fk_scene_id = ").append(
							sceneId).append(" and type !=").append(5);
			stmt = conn.createStatement();
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				Argument arg = new Argument(rset.getInt("type"), rset
						.getString("name").trim());
				arg.setAssign(rset.getString("assign") == null ? ""
						: rset.getString("assign").trim());
				arg.setValue(rset.getString("value") == null ? ""
						: rset.getString("value").trim());
				arg.setDescription((rset.getString("description") == null) ? ""
						: rset.getString("description").trim());
				arg.setSequence(rset.getInt("sequence"));
				argList.add(arg);
			}
			sql.delete(0,sql.length()); 
			if (argList.size() > 0) {
				TestCaseSynchDAO.addAllcaseCaseIo(caseList, argList, projectId,
						conn);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * Reads the scene's dependency pairs as {case_name, depend} and passes them with caseList to
	 * TestCaseSynchDAO.addAllcaseSetDep. Nothing is written when there are none.
	 */
	private static void addCaseSetDep(List<Allcase> caseList, Integer sceneId,
			Integer projectId, Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sql = new StringBuffer();
		try {
			List<String[]> dependList = new ArrayList<String[]>();
			String database = DefaultSchema.getDatabase(projectId);
			stmt = conn.createStatement();
			sql
			.append(" select case_name,depend from ")
			.append(database)
			.append(".tc_scene_set_dep where project_id = ")
			.append(projectId).append(" and fk_scene_id = ")
			.append(sceneId);
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				dependList.add(new String[] { rset.getString(1),
						rset.getString(2) });
			}
			if (dependList.size() > 0) {
				TestCaseSynchDAO.addAllcaseSetDep(caseList, dependList,
						projectId, conn);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}

	/**
	 * Copies the scene's data-port relations (type 1, fk_id equal to the scene) onto each case as
	 * type 0 rows whose fk_id is the case key. One row is inserted per case and relation pair,
	 * e.g. 3 cases with 4 relations give 12 rows. user_name is an empty string and the binding
	 * date comes from StringUtil.getNow1().
	 */
	private static synchronized void addCaseRelationDaport(List<Allcase> caseList,
			Integer sceneId, Integer projectId,String username,Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		StringBuffer sql = new StringBuffer();
		Statement stmt = null;
		ResultSet rset = null;
		try {
			String database = DefaultSchema.getDatabase(projectId);
			stmt = conn.createStatement();
			List<String[]> paramList = new ArrayList<String[]>();
			sql
					.append(" select req_id,bind_desc,req_name,scene_name,para_name,cols_name,check_mode,fk_dp_id from ")
					.append(database)
					.append(".tc_dp_req_relation")
					.append(" where project_id = ")
					.append(projectId)
					.append(" and type = 1 and fk_id = ")
					.append(sceneId);
			rset = stmt.executeQuery(sql.toString());
			while (rset.next()) {
				// The int columns are held as strings in the array and parsed back when bound
				// below.
				String[] ob = new String[8];
				ob[0] = rset.getInt("req_id")+"";
				ob[1] = rset.getString("bind_desc");
				ob[2] = rset.getString("req_name");
				ob[3] = rset.getString("scene_name");
				ob[4] = rset.getString("para_name");
				ob[5] = rset.getString("cols_name");
				ob[6] = rset.getInt("check_mode") + "";
				ob[7] = rset.getInt("fk_dp_id") + "";
				paramList.add(ob);
			}
			if (paramList.size() > 0) {
				int count = 0;
				sql.delete(0,sql.length()); 
				log.info("sql:"+sql.toString());
				sql.append(
						"insert into "
								+ database
								+ ".tc_dp_req_relation (project_id,req_id,bind_desc,user_name,binding_date,req_name,scene_name,para_name,cols_name,check_mode,fk_dp_id,fk_id,type)")
						.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,0)");
				pstmt = conn.prepareStatement(sql.toString());
				for (Allcase ac : caseList) {
					for (String[] ob : paramList) {
						pstmt.setInt(1, projectId);
						pstmt.setInt(2, Integer.parseInt(ob[0]));
						pstmt.setString(3, ob[1]);
						pstmt.setString(4, "");
						pstmt.setString(5, StringUtil.getNow1());
						pstmt.setString(6, ob[2]);
						// The scene name is followed directly by the case name, e.g. "pay" and
						// "case01" give "paycase01".
						pstmt.setString(7, ob[3].concat(ac.getName()));
						pstmt.setString(8, ob[4]);
						pstmt.setString(9, ob[5]);
						pstmt.setInt(10, Integer.parseInt(ob[6]));
						pstmt.setInt(11, Integer.parseInt(ob[7]));
						pstmt.setInt(12, ac.getPkId());
						pstmt.addBatch();
						// The batch is sent every 50 rows; resetting count to 0 keeps the modulo
						// test working, and the final executeBatch sends what is left.
						if (++count % 50 == 0) {
							pstmt.executeBatch();
							count = 0;
						}
					}
				}
				pstmt.executeBatch();
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}
	@Override
	public List<Allcase> getComIds(int sceneId, int projectId)
			throws SQLException {
		List<Allcase> list = null;
		Session sess = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			sess = openSession();
			conn = sess.connection();
			String sql = "select case_name,fk_com_Id,case when modulename is null then 'nousing' else modulename end modulename from "+database+".tc_scene_set t" +
					" left join "+database+".component c on t.fk_com_id = c.pk_id and t.project_id = c.project_id " +
					"where fk_scene_id = ? and t.project_id = ? order by wl_action";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if("nousing".equals(rset.getString("modulename"))){
					continue;
				}
				if(list==null){
					list = new ArrayList<Allcase>();
				}
				Allcase ac = new Allcase();
				ac.setCaseName(rset.getString(1));
				ac.setFkComId(rset.getInt(2));
				ac.setName(rset.getString("modulename"));
				list.add(ac);
			}
			
		} finally {
			closeSession(rset, pstmt, conn, sess);
		}
		return list;
	}

	@Override
	public Map<Integer, List<String[]>> getComField(List<Allcase> caseSetList,
			int projectId) throws SQLException {
		Map<Integer, List<String[]>> comDataMap = new HashMap<Integer, List<String[]>>(caseSetList.size());
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			for(Allcase ac:caseSetList){
				if(comDataMap.containsKey(ac.getFkComId())){
					continue;
				}
				List<String[]> list = getScriptData(ac.getFkComId(), projectId, 0, conn);
				comDataMap.put(ac.getFkComId(), list);
			}
		} finally {
			closeSession(null, null, conn, session);
		}
		return comDataMap;
	}

	/**
	 * Returns one JSON object per case in caseList order with case_id, case_pk_id and values v0,
	 * v1, ... from type-4 data. When comList is empty or no type-4 row exists, objects with ids
	 * only are returned. Values are grouped by table and by the part of the name before the first
	 * dot, ordered by sequence, then emitted per component in comList order with one counter
	 * running across components: for comList [A, B], with A having seq 2 'x' and seq 1 'y' and B
	 * having 'z', the result is v0=y, v1=x, v2=z.
	 */
	public List<JSONObject> getCaseData(List<Allcase> caseList,
			List<Allcase> comList, Map<Integer, List<String[]>> comlumn,
			Integer projectId) throws SQLException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer();
		try {
			String database = setDatabase(projectId);
			if(comList==null||comList.size()==0){
				this.getEmptyCaseData(list, caseList);
				return list;
			}
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			StringBuffer condition = new StringBuffer();
			for(Allcase ac:caseList){
				if(condition.length()>0){
					condition.append(" or ");
				}
				condition.append("set_Name = '").append(ac.getTableName()).append("'");
			}
			// The count query has the same filter as the data query below, so a zero count allows
			// the id-only result without reading any data.
			sqlstr.append("select count(*) num from ").append(database).append(".allcase_set_io where type = 4 and project_id = ").append(projectId).append(" and (").append(condition.toString()).append(")");
			rset = stmt.executeQuery(sqlstr.toString());
			if(rset.next()){
				if(rset.getInt(1)==0){
					this.getEmptyCaseData(list, caseList);
					return list;
				}
				sqlstr.delete(0,sqlstr.length());//清空sql语句
				Map<String, Map<String, List<String>>> dataMap = new HashMap<String, Map<String,List<String>>>();
				Map<String, Map<String,List<Integer>>> dataIndexMap = new HashMap<String, Map<String,List<Integer>>>();
				// substr up to the first dot, then rtrim, turns a name such as "login.user" into
				// "login", so values are keyed by component case name and not by field.
				sqlstr.append("select rtrim(substr(name,1,posstr(name,'.')-1)) name,rtrim(value) as value,rtrim(set_name) set_name,sequence from ").append(database).append(".allcase_set_io where type = 4 and project_id = ").append(projectId).append(" and (").append(condition.toString()).append(")");
				rset = stmt.executeQuery(sqlstr.toString());
				String tableName = null;
				String name = null;
				Map<String, List<String>> paramMap = null;
				Map<String, List<Integer>> paramIndexMap = null; 
				List<String> dataList = null;
				List<Integer> indexList = null;
				while(rset.next()){
					tableName = rset.getString("set_name");
					if(dataMap.containsKey(tableName)){
						paramMap = dataMap.get(tableName);
						paramIndexMap = dataIndexMap.get(tableName);
					}else{
						paramMap = new HashMap<String, List<String>>();
						dataMap.put(tableName, paramMap);
						paramIndexMap = new HashMap<String, List<Integer>>();
						dataIndexMap.put(tableName, paramIndexMap);
					}
					name = rset.getString("name");
					if(paramMap.containsKey(name)){
						dataList = paramMap.get(name);
						indexList = paramIndexMap.get(name);
					}else{
						dataList = new ArrayList<String>();
						paramMap.put(name, dataList);
						indexList = new ArrayList<Integer>();
						paramIndexMap.put(name, indexList);
					}
					Integer sequence = rset.getInt("sequence");
					// 按 sequence 升序插入
					int i=0;
					for(;i<indexList.size();i++){
						if(sequence<indexList.get(i)){
							break;
						}
					}
					indexList.add(i, sequence);
					dataList.add(i,rset.getString("value"));
				}
				//释放内存
				paramIndexMap.clear();
				Iterator<Map.Entry<String, Map<String, List<String>>>> iter = dataMap.entrySet().iterator(); 
				int count = 0;
				JSONObject json = null;
				int len = caseList.size();
				for(int i=0;i<len;i++) { 
					Allcase ac  = caseList.get(i);
					count=0;
					json = new JSONObject();
					json.put("case_id",ac.getName());
					json.put("case_pk_id", ac.getPkId());
					if(dataMap.containsKey(ac.getTableName())){
						paramMap = dataMap.get(ac.getTableName());
						for(Allcase acom:comList){
							if(paramMap.containsKey(acom.getCaseName())){
								dataList = paramMap.get(acom.getCaseName());
								for(String value:dataList){
									// Keys come from the shared counter, so the column names of a
									// case depend on how many values earlier components
									// contributed.
									json.put("v".concat(String.valueOf(count++)),value);
								}
							}
						}
					}
					list.add(json);
				 } 
			}else{
				this.getEmptyCaseData(list, caseList);
			}
		} catch(SQLException ex){
			log.error(ex.getMessage());
			log.error("sql:"+sqlstr.toString());
			throw ex;
		}finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}
	/**
	 * Appends an object with only case_id and case_pk_id for every case, in caseList order.
	 */
	private void getEmptyCaseData(List<JSONObject> list,List<Allcase> caseList){
		JSONObject json = null;
		for(Allcase ac:caseList){
			json = new JSONObject();
			json.put("case_id",ac.getName());
			json.put("case_pk_id", ac.getPkId());
			list.add(json);
		}
	}
	
	
	/**
	 * Refills dataMap from a caller-prepared statement whose two parameters are a table name and a
	 * LIKE prefix of caseName followed by %. The map is cleared first, so entries from an earlier
	 * call never carry over.
	 */
	private void getCaseData(PreparedStatement pstmt,String tableName,String caseName,Map<String, String> dataMap) throws SQLException{
		dataMap.clear();
		ResultSet rset = null;
		try {
			pstmt.clearParameters();
			pstmt.setString(1, tableName);
			pstmt.setString(2, caseName.concat("%"));
			rset = pstmt.executeQuery();
			while(rset.next()){
				dataMap.put(rset.getString(1), rset.getString(2));
			}
		} finally {
			closeSession(rset, null, null, null);
		}
	}
	
	@Override
	public void updateCheckPointValue(List<Argument> argList, int sceneId,
			int projectId) throws SQLException {
		Session conn2 = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			conn2 = openSession();
			conn = conn2.connection();
			String sql = "update "+database+".tc_scene_set_io set value = ? where project_id = ? and type = ? and name = ? and fk_scene_id = ?";
			pstmt = conn.prepareStatement(sql);
			for(Argument arg:argList){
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
		} finally{
			closeSession(rset, pstmt, conn, conn2);
		}
	}

	@Override
	public List<JSONObject> querySceneDependCom(Integer sceneId, Integer projectId)throws SQLException{
		List<JSONObject> returnList = new JSONArray();
		Session conn2 = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement dependPstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			conn2 = openSession();
			conn = conn2.connection();
			String sql1 = "select depend from "+database+".tc_scene_set_dep where project_id =? and fk_scene_id=? and case_name=?";
			dependPstmt = conn.prepareStatement(sql1);
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT t.pk_id,case_name,modulename,fk_com_Id,case_role,t.description")
			.append(" FROM ")
			.append(database)
			.append(".tc_scene_set t")
			.append(" left join ")
			.append(database)
			.append(".component c")
			.append(" on t.fk_com_id = c.pk_id and t.project_id = c.project_id where t.fk_scene_id = ? and t.project_id = ? order by t.wl_action");
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				JSONObject json = new JSONObject();
				json.put("pk_id",rset.getInt("pk_id"));
				json.put("case_name", rset.getString("case_name"));
				json.put("modulename", rset.getString("modulename"));
				json.put("fk_com_Id", rset.getInt("fk_com_Id"));
				json.put("case_role", rset.getString("case_role"));
				json.put("description", rset.getString("description"));
				json.put("comDepends", this.getComDepends(sceneId, projectId, rset.getString("case_name"),dependPstmt));
				returnList.add(json);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(null, dependPstmt, null, null);
			closeSession(rset, pstmt, conn, conn2);
		}
		return returnList;
	}
	
	/**
	 * 根据场景名称查询sceneId
	 */
	@Override
	public JSONObject querySceneIdBySceneName(int projectId, String SceneName, Integer reqId)throws SQLException{
		JSONObject json = new JSONObject();
		Session conn2 = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			conn2 = openSession();
			conn = conn2.connection();
			String sql = "select pk_id from "+database+".tc_req_scene where project_id =? and scene_Name=? and fk_req_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, SceneName);
			pstmt.setInt(3, reqId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				json.put("sceneId", rset.getString(1));
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}finally{
			closeSession(rset, pstmt, conn, conn2);
		}
		return json;
	};
	
	/**
	 * Joins the dependency names of one set with commas, e.g. "A" and "B" give "A,B"; returns an
	 * empty string when there are none. Only the result set is closed, so the statement can be
	 * reused.
	 */
	private String getComDepends(int fk_scene_id,int projectId,String case_name,PreparedStatement pstmt) throws SQLException{
		StringBuffer returnStr = new StringBuffer();
		ResultSet rset = null;
		pstmt.clearParameters();
		pstmt.setInt(1, projectId);
		pstmt.setInt(2, fk_scene_id);
		pstmt.setString(3, case_name);
		rset = pstmt.executeQuery();
		while(rset.next()){
			if(returnStr.length()==0){
				returnStr.append(rset.getString(1));
			}else{
				returnStr.append(",").append(rset.getString(1));
			}
		}
		rset.close();
		return returnStr.toString();
	}

	@Override
	public JSONObject querySenceBaseInfo(Integer sceneId, Integer projectId)throws SQLException{
		JSONObject json = new JSONObject();
		Session conn2 = openSession();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			conn = conn2.connection();
			String sql = "SELECT scene_Name,scene_desc,scene_rbt,scene_complexity,auditing_state,precondition " +
					"FROM "+database+".tc_req_scene t where pk_id=? and project_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			if(rset.next()){
				json.put("d_sceneName", rset.getString("scene_Name"));
				json.put("d_sceneDesc", rset.getString("scene_desc"));
				json.put("d_sceneRbt", rset.getString("scene_rbt"));
				json.put("d_sceneComplexity", rset.getString("scene_complexity"));
				json.put("d_auditingState", rset.getString("auditing_state"));
				json.put("d_preconDition", rset.getString("precondition"));
			}
		}finally{
			closeSession(rset, pstmt, conn, conn2);
		}
		return json;
	}

	

	@Override
	public JSONArray querySceneByReq(JSONObject param, int projectId)
			throws SQLException {
		
		String database = setDatabase(projectId);
		JSONArray list = new JSONArray();
		Statement stmt = null;
		ResultSet rs = null;
		JSONArray jsonArray = null;
		Session conn2 = openSession();
		Connection conn = null;
		try {
			conn = conn2.connection();
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append(" select pk_id,scene_name,scene_RBT from " + database + ".requirement rq,"+database+".tc_req_scene rs ");
			sbSQL.append(" where rq.project_id = rs.project_id and rq.rqid = rs.fk_req_id ");
			sbSQL.append(" and rq.project_id = " + projectId );
			if (param.get("sceneName") != null && !"".equals(param.getString("sceneName"))) {
				String sceneName = param.getString("sceneName");
				sbSQL.append(" and rs.scene_name like '%" + sceneName.replace("'", "''") + "%'");
			}
			if (param.get("detail") != null && !"".equals(param.getString("detail"))) {
				sbSQL.append(" and rq.RQID in (");
				jsonArray = JSONArray.fromObject(param.get("detail"));
				Iterator<JSONObject> it = jsonArray.iterator();
				while (it.hasNext()) {
					JSONObject jsonObj = it.next();
					String reqId = jsonObj.getString("id");
					sbSQL.append(reqId + ",");
				}
				// Removes the trailing comma added after the last id before the list is closed.
				sbSQL.deleteCharAt(sbSQL.length() - 1);
				sbSQL.append(")");
			}
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sbSQL.toString());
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
			return list;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(null, null, conn, conn2);
		}
	}
	
	@Override
	public List queryCaseByCondition(JSONObject param, int projectId)
			throws SQLException {
		List list = null;
		int project = projectId;
		String caseName = null;
		String rbtTotal = null;
		String coverage = null;
		int nextAction = 0;
		if (param.get("caseName") != null && param.get("coverage") == null
				&& param.get("rbtTotal") == null) {
			caseName = param.getString("caseName");
			nextAction = 1;
		}
		if (param.get("coverage") == null && param.get("rbtTotal") != null) {
			rbtTotal = param.getString("rbtTotal");
			nextAction = 2;
		}
		if (param.get("coverage") != null && param.get("rbtTotal") == null) {
			coverage = param.getString("coverage");
			if (coverage.equals("0")) {
				nextAction = 3;
			} else if (coverage.equals("1")) {
				nextAction = 4;
			}
		}
		if (param.get("coverage") != null && param.get("rbtTotal") != null) {
			rbtTotal = param.getString("rbtTotal");
			coverage = param.getString("coverage");
			if (coverage.equals("0")) {
				nextAction = 5;
			} else if (coverage.equals("1")) {
				nextAction = 6;
			}
		}
		// The chosen mode is written back into the caller's param object because queryCaseByScene
		// reads it from there.
		param.put("type", nextAction);
		switch (nextAction) {
			case 0:
				list = new JSONArray();
				break;
			case 1:
				list = this.queryCaseByScene(param,project);
				break;
			case 2:
				list = this.queryCaseByScene(param,project);
				break;
			case 3:
				list = this.queryOneCaseByCoverage(param, projectId);
				break;
			case 4:
				list = this.queryCaseByCoverage(param, projectId);
				break;
			case 5:
				list = this.queryCaseByScene(param,projectId);
				break;
			case 6:
				list = this.queryCaseByScene(param,project);
				break;
		}
		return list;
	}
	
	
	/**
	 * 根据场景选择对应用例 plName sceneDetail caseName rbtTotal type = 1 仅仅根据用例名称查询
	 * 
	 * @param param
	 * @param projectId
	 * @return JSONArray
	 */
	public List queryCaseByScene(JSONObject param,int projectId)
			throws SQLException {
		
		String database = setDatabase(projectId);
		List list = new JSONArray();
		Statement stmt = null;
		ResultSet rs = null;
		Session conn2 = openSession();
		Connection conn = null;
		Map<Integer, Integer> rbtMap = new HashMap<Integer, Integer>();
		try {
			conn = conn2.connection();
			String SQL = null;
			if (param.get("sceneDetail") != null) {
				JSONArray jsonArray = JSONArray.fromObject(param.get("sceneDetail"));
				switch (param.getInt("type")) {
					case 1:
						StringBuffer sbSQL = new StringBuffer();
						sbSQL.append("select  pk_id,name,table_name,fk_scene_id,case_rbt from "+database+".allcase where project_id =").append(projectId);
						sbSQL.append(" and name like '%")
								.append(String.valueOf(param.get("caseName")).replace("'", "''")).append("%' and fk_scene_id in (");
						Iterator<JSONObject> it = jsonArray.iterator();
						while (it.hasNext()) {
							JSONObject jsonObj = it.next();
							int sceneId = jsonObj.getInt("sceneId");
							sbSQL.append(sceneId + ",");
						}
						sbSQL.deleteCharAt(sbSQL.length() - 1);
						sbSQL.append(")");
						SQL = sbSQL.toString();
						// The -1 key only marks rbtMap as non-empty so that the single query built
						// here is executed below.
						rbtMap.put(-1, 1);
						break;
					case 2:
						sbSQL = new StringBuffer();
						StringBuffer sceneSb= new StringBuffer();
						sbSQL.append("select count(*) count from "+database+".allcase where project_id =").append(projectId);
						sbSQL.append(" and fk_scene_id in (");
						it = jsonArray.iterator();
						while (it.hasNext()) {
							JSONObject jsonObj = it.next();
							int sceneId = jsonObj.getInt("sceneId");
							sceneSb.append(sceneId + ",");
						}
						sceneSb.deleteCharAt(sceneSb.length() - 1);
						sbSQL.append(sceneSb).append(")");
						log.info(" queryCaseCountByScene " + sbSQL.toString());
						stmt = conn.createStatement();
						rs = stmt.executeQuery(sbSQL.toString());
						int count = 0;
						if (rs.next()) {
							// The limit is floor(rbtTotal times the number of cases), e.g.
							// rbtTotal 0.3 with 17 cases gives 5.1 and then 5; ROUND_DOWN
							// truncates toward zero.
							BigDecimal bd = new BigDecimal(param.getDouble("rbtTotal")* rs.getInt(1));
							bd = bd.setScale(0, BigDecimal.ROUND_DOWN);
							count = bd.intValue();
						}
						// The limit never drops below one row, so a small share still returns the
						// top case.
						if (count == 0) {
							count = 1;
						}
						sbSQL = null;
						SQL = new StringBuilder("select pk_id,name,table_name,fk_scene_id,case_rbt from ").append(database).
							append(".allcase where project_id=")
							.append(projectId).append("  and fk_scene_id in (").append(sceneSb.toString()).append(")").toString();
						if (param.get("caseName") != null)
							SQL = SQL.concat(" and name like '%" + param.getString("caseName").replace("'", "''")+ "%'");
						// FETCH FIRST after the ordering keeps only the count highest case_RBT
						// values across the selected scenes.
						SQL = SQL.concat(" order by case_RBT desc FETCH FIRST "+ count + " ROWS ONLY ");
						rbtMap.put(-1, count);
						break;
					case 5:
						it = jsonArray.iterator();
						while (it.hasNext()) {
							JSONObject jsonObj = it.next();
							int sceneId = jsonObj.getInt("sceneId");
							// Mode 5 limits each scene to one case, the one with the highest
							// case_RBT.
							rbtMap.put(sceneId, 1);
						}
						SQL = this.checkSQL(rbtMap, param.get("caseName"),projectId);
						break;
					case 6:
						sbSQL = new StringBuffer();
						sbSQL.append("select count(*) count,fk_scene_id from "+database+".allcase where project_id =").append(projectId);
						sbSQL.append(" and fk_scene_id in (");
						it = jsonArray.iterator();
						while (it.hasNext()) {
							JSONObject jsonObj = it.next();
							int sceneId = jsonObj.getInt("sceneId");
							sbSQL.append(sceneId + ",");
						}
						sbSQL.deleteCharAt(sbSQL.length() - 1);
						sbSQL.append(") group by fk_scene_id");
						log.info(" queryCaseCountByScene " + sbSQL.toString());
						stmt = conn.createStatement();
						rs = stmt.executeQuery(sbSQL.toString());
						while (rs.next()) {
							// Scenes that have no cases produce no row here, so they get no rbtMap
							// entry and no subquery; each remaining scene gets floor(rbtTotal
							// times its own count), at least 1.
							if(rs.getInt(1)>0){
								BigDecimal bd = new BigDecimal(param.getDouble("rbtTotal")* rs.getInt(1));
								bd = bd.setScale(0, BigDecimal.ROUND_DOWN);
								int count1 = bd.intValue();
								if (count1 == 0) {
									count1 = 1;
								}
								rbtMap.put(rs.getInt(2), count1);
							}
						}
						sbSQL = null;
						SQL = this.checkSQL(rbtMap, param.get("caseName"),projectId);
						break;
				}
			}
			// An empty rbtMap means nothing to select, for example mode 6 when none of the scenes
			// has cases.
			if (rbtMap.size() > 0) {
				log.info(" queryCaseByScene " + SQL);
				stmt = conn.createStatement();
				rs = stmt.executeQuery(SQL);
				while (rs.next()) {
					Map map = new HashMap<Object, Object>();
					map.put("caseId", rs.getInt("pk_id"));
					map.put("tblName", rs.getString("table_name"));
					map.put("caseName", rs.getString("name"));
					map.put("caseRBT", rs.getString("case_RBT"));
					list.add(map);
				}
			}
			return list;
		} catch (SQLException e) {
			log.error(" queryCaseByScene " + e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(null, null, conn, conn2);
		}
	}
	
	
	/**
	 * Builds one subquery per map entry that takes the top N cases by case_RBT for that scene, and
	 * joins them with UNION, which also drops duplicate rows. Example: {4:1, 9:2} gives two
	 * subselects, one for scene 4 and one for scene 9. The order of the subqueries follows HashMap
	 * iteration, and an empty map yields an empty string.
	 */
	private String checkSQL(Map<Integer, Integer> rbtMap, Object caseName,int projectId) {
		
		String database = setDatabase(projectId);
		StringBuffer sbSQL = new StringBuffer();
		Iterator iter = rbtMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>) iter
					.next();
			if (sbSQL.length() > 0) {
				sbSQL.append(" union ");
			}
			sbSQL.append("select * from (select pk_id,name,table_name,fk_scene_id,case_rbt from "+database+".allcase where project_id=")
					.append(projectId);
			if (caseName != null) {
				sbSQL.append(" and name like '%" + caseName.toString().replace("'", "''") + "%'");
			}
			sbSQL.append(
					" and fk_scene_id =").append(entry.getKey())
					.append(" order by case_RBT desc FETCH FIRST ").append(entry.getValue())
					.append(" ROWS ONLY ) tab");
		}
		return sbSQL.toString();
	}
	
	/**
	 * 根据场景选择对应用例 plName sceneDetail caseName coverage type = 3 仅仅根据覆盖率查询
	 * 
	 * @param param
	 * @param projectId
	 * @return JSONArray
	 */
	public List queryOneCaseByCoverage(JSONObject param, int projectId)
			throws SQLException {
		
		String database = setDatabase(projectId);
		List list = new JSONArray();
		StringBuffer sbSQL = new StringBuffer();
		JSONArray jsonArray = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session conn2 = openSession();
		Connection conn = null;
		try {
			conn = conn2.connection();
			sbSQL.append(" select pk_id,name,table_name,case_RBT from "+database+".allcase cs,tc_scene_case sc ");
			sbSQL.append(" where cs.project_id = sc.project_id and cs.pk_id = sc.case_id ");
			sbSQL.append(" and cs.project_id = " + projectId);
			if (param.get("caseName") != null) {
				String caseName = param.getString("caseName");
				sbSQL.append(" and cs.name like '%" + caseName.replace("'", "''") + "%'");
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
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sbSQL.toString());
			log.info(" queryCaseByScene " + sbSQL.toString());
			while (rs.next()) {
				Map map = new HashMap<Object, Object>();
				map.put("caseId", rs.getInt("pk_id"));
				map.put("tblName", rs.getString("table_name"));
				map.put("caseName", rs.getString("name"));
				map.put("caseRBT", rs.getString("case_RBT"));
				list.add(map);
			}
			return list;
		} catch (SQLException e) {
			log.error(" queryCaseByScene " + e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(null, null, conn, conn2);
		}
	}
	
	/**
	 * Builds the same query as queryOneCaseByCoverage and is used for coverage "1" alone, while
	 * that method handles coverage "0".
	 */
	public List queryCaseByCoverage(JSONObject param, int projectId) throws SQLException {
		
		String database = setDatabase(projectId);
		List list = new JSONArray();
		StringBuffer sbSQL = new StringBuffer();
		JSONArray jsonArray = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session conn2 = openSession();
		Connection conn = null;
		try {
			conn = conn2.connection();
			sbSQL.append(" select pk_id,name,table_name,case_RBT from "+database+".allcase cs,tc_scene_case sc ");
			sbSQL.append(" where cs.project_id = sc.project_id and cs.pk_id = sc.case_id ");
			sbSQL.append(" and cs.project_id = " + projectId);
			if (param.get("caseName") != null) {
				String caseName = param.getString("caseName");
				sbSQL.append(" and cs.name like '%" + caseName.replace("'", "''") + "%'");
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
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sbSQL.toString());
			log.info(" queryCaseByScene " + sbSQL.toString());
			while (rs.next()) {
				Map map = new HashMap<Object, Object>();
				map.put("caseId", rs.getInt("pk_id"));
				map.put("tblName", rs.getString("table_name"));
				map.put("caseName", rs.getString("name"));
				map.put("caseRBT", rs.getString("case_RBT"));
				list.add(map);
			}
			return list;
		} catch (SQLException e) {
			log.error(" queryCaseByScene " + e.getMessage());
			e.printStackTrace();
			return list;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(null, null, conn, conn2);
		}
	}
	
	@Override
	public void unbindCaseDao(JSONObject cases) throws SQLException {
		Session conn2 = openSession();
		Connection conn = null;
		PreparedStatement ps = null;
		try {
		conn = conn2.connection();
		conn.setAutoCommit(false);
		int projectId = Integer.parseInt(cases.getString("projectId"));
		String[] caseIds = String.valueOf(cases.get("caseIds")).split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < caseIds.length; i++) {
			if (i > 0) {
				marks.append(",");
			}
			marks.append("?");
		}
		String sql = "update "+setDatabase(projectId)+".allcase set fk_scene_id = null,case_RBT='0.0' where project_id = ?"
				+ " and pk_id in("
				+ marks.toString() + ")";
		ps = conn.prepareStatement(sql);
		ps.setInt(1, projectId);
		for (int i = 0; i < caseIds.length; i++) {
			// A non-numeric id throws NumberFormatException here, before the update runs.
			ps.setInt(i + 2, Integer.parseInt(caseIds[i].trim()));
		}
		ps.executeUpdate();
		conn.commit();
		} finally {
			closeSession(null, ps, conn, conn2);
		}
	}

	@Override
	public List<String> getAllCaseDataByColumnName(int sceneId, int projectId,
			String caseName) throws SQLException {
		List<String> list = new ArrayList<String>();
		Session conn2 = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String database = setDatabase(projectId);
			conn2 = openSession();
			conn = conn2.connection();
			String sql = "select value from "+database+".allcase_set_io asi " +
					"inner join "+database+".allcase ac on asi.set_name = ac.table_name and asi.project_id = ac.project_id " +
					"where ac.project_id = ? and ac.fk_scene_id = ? and asi.name = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, sceneId);
			pstmt.setString(3, caseName);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list.contains(rset.getString(1).trim())){
					continue;
				}
				list.add(rset.getString(1).trim());
			}
		} finally {
			closeSession(rset, pstmt, conn, conn2);
		}
		return list;
	}

	@Override
	public boolean createAutoCaseFromExcel(List<Allcase> caseList,
			String userName, Integer sceneId, Integer projectId,
			List<Argument> argList) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			TcCaseDeal.addLeaf(caseList,userName,projectId,conn);
			addCaseSet(caseList, sceneId, projectId, conn);
			if(argList!=null){
				addCaseData(argList,projectId,conn);
			} 
			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		} finally{
			closeSession(rset, pstmt, conn, session);
		}
		return true;
	}
	public Integer createFrameWork(Integer projectId, String userName, String plName, Integer reqId, String sceneLabel,
			String reqTier, Integer sceneId){
		
		return null;
	}

	@Override
	public LinkedMap loadComDataList(Integer sceneId, Integer projectId)
			throws SQLException {
		return null;
	}

	@Override
	public List<JSONObject> getCaseData(List<Allcase> caseList,
			List<Allcase> comList, Map<Integer, List<String[]>> comlumn,
			Integer projectId, Integer sceneId) throws SQLException {
		return null;
	}

	@Override
	public List<JSONObject> queryAllcaseLevel() throws SQLException {
		return null;
	}

	@Override
	public List<Role> getAllRoleUsers(Integer projectId) throws SQLException{
		return null;
	}

	@Override
	public boolean updateTCDSenceName(int projectId, int reqId, String oldName,
			String newName) throws SQLException {
		return false;
	}

	@Override
	public Integer getSceneId(int projectId, String sceneName) {
		return null;
	}

	@Override
	public JSONObject querySceneDependComData(int projectId, int sceneId)
			throws SQLException {
		return null;
	}

	@Override
	public Map<Integer, List<String[]>> getShowComField(List<Allcase> caseSetList, int projectId) throws SQLException {
		return null;
	}

	@Override
	public boolean copyScene(int reqid, int projectId, List<Integer> sceneIdList, String createdUser, Boolean copyAllCase) {
		return false;
	}

	@Override
	public boolean saveMove(JSONArray array, int projectId) {
		return false;
	}

	@Override
	public List<String[]> queryAllTargetComData(String idList, int sceneId,
			int type, int projectId) throws SQLException {
		return null;
	}

}

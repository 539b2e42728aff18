package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.RequirementUsePoint;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ixvavex.testcenter.importer.model.SceneBean;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {
	// 继承系统表管理DAO接口
	private final ISystemDAO sysdao=DSDAOFactory.getInstance().getSystemDAO();

	@Override
	public void changeSceceInfo(Integer reqId, Integer comId,
			Integer projectId, Integer seq,
			List<com.lormeria.cbod.flex.tcd.bean.SceneBean> needChangeSBList) {
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement pstmt= null;
		// 返回结果集对象
		ResultSet rSet = null;
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(projectId);
		try {
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			String  scene_Name="";
			for(int i=0;i<needChangeSBList.size();i++){
				if (scene_Name!=""){
					scene_Name+=" or ";
				}
				scene_Name+="scene_Name=?";
			}
			scene_Name = "(" + scene_Name + ")";
			
			String sql = "select pk_id from "+ database + ".tc_req_scene where project_id =? and fk_req_id = ? and "+ scene_Name;
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,projectId);
			pstmt.setInt(2,reqId);
			for(int i=0;i<needChangeSBList.size();i++){
				pstmt.setString(3+i,needChangeSBList.get(i).getTc_scene_name());
			}
			rSet = pstmt.executeQuery();
			String scene_Id="";
			while(rSet.next()){
				if (scene_Id!=""){
					scene_Id+=" or ";
				}
				scene_Id+="FK_SCENE_ID="+rSet.getInt("pk_id");
			}
			scene_Id = "(" + scene_Id + ")";
			sql="update "+database+".tc_scene_set set FK_COM_ID=? where project_id=? and "+scene_Id+" and  WL_ACTION=?";
		    
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1,comId);
			pstmt.setInt(2,projectId);
			pstmt.setInt(3,seq+1);
			pstmt.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
		} finally {
			// 后续工作
			closeSession(rSet, pstmt, conn, session);
		}

	}

	@Override
	public Map<String, String> loadUsePointMap(JSONObject param) {
		// 返回结果集对象
		Map<String, String> returnMap = new HashMap<String, String>();
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement stmt = null;
		// 返回结果集对象
		ResultSet rSet = null;
		try {
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			String sql = "select id,useName from " + database
					+ ".REQUIREMENT_USEPOINT where "
					+ "rqId=?"
					+ " order by id";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("reqId"));
			rSet = stmt.executeQuery();
			// 遍历结果集
			while (rSet.next()) {
				returnMap.put(rSet.getString(1), rSet.getString(2));
			}
			// 返回结果
			return returnMap;
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
		} finally {
			// 后续工作
			closeSession(rSet, stmt, conn, session);
		}
		return returnMap;
	}
	

	@Override
	public Map<String, RequirementUsePoint> loadUsePointMapByRqId(JSONObject param) {
		// 返回结果集对象
		Map<String,RequirementUsePoint> map = new HashMap<String, RequirementUsePoint>();
		// json对象
		RequirementUsePoint jsonObj = null;
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement stmt = null;
		// 返回结果集对象
		ResultSet rSet = null;
		try {
			// 根据projectId获得对应数据库名信息
			String database = setDatabase(param.getInt("projectId"));
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			String sql = "select * from " + database
					+ ".REQUIREMENT_USEPOINT where "
					+ "rqId=?"
					+ " order by id";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("reqId"));
			rSet = stmt.executeQuery();
			// 遍历结果集
			while (rSet.next()) {
				jsonObj = new RequirementUsePoint();
				jsonObj.setId(rSet.getInt(1));
				jsonObj.setUseName(rSet.getString(2));
				jsonObj.setUseRemark(rSet.getString(3));
				jsonObj.setRqId(rSet.getString(4));
				map.put(jsonObj.getId().toString(), jsonObj);
			}
			// 返回结果
			return map;
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
		} finally {
			// 后续工作
			closeSession(rSet, stmt, conn, session);
		}
		return map;
	}

	public boolean deleteUsePointByIds(JSONObject param) {
		return false;
	}

	@Override
	public boolean isTestNameExist(JSONObject param) throws SQLException {
		String database = setDatabase(param.getInt("projectId"));
		boolean flag=false;
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			String sql="select * from "+database+".REQUIREMENT_TESTPOINT where testName=?";
			session = openSession();
			conn = session.connection();
			ps=conn.prepareStatement(sql);
			ps.setString(1, param.getString("testName"));
			rs=ps.executeQuery();
			if(rs.next()){
				flag=true;
			}
		} catch (SQLException e) {
			// 抛出异常
			throw e;
		} finally {
			// 后续工作
			closeSession(rs, ps, conn, session);
		}
		return flag;
	}

	@Override
	public boolean saveUsePoint(JSONObject param) {
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		// 预执行语句对象
		PreparedStatement ps = null;
		
		try {
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			//通过需求id删除对应使用点
			ps=conn.prepareStatement("delete from "+database+".REQUIREMENT_USEPOINT where rqid=?");
			ps.setString(1, param.getString("rqId"));
			ps.execute();
			if(!"[]".equals(param.getString("detail"))){
				List<String> useList=new ArrayList<String>();//使用点id的缓存集合
				String sql="insert into "+database+".REQUIREMENT_USEPOINT values(?,?,?,?)";
				ps=conn.prepareStatement(sql);
				JSONArray usePointList=JSONArray.fromObject(param.getString("detail"));
				for(Object object : usePointList){//遍历json对象
					JSONObject jsonObj = JSONObject.fromObject(object);
					ps.setInt(1, jsonObj.getInt("id"));
					ps.setString(2, jsonObj.getString("useName"));
					ps.setString(3, jsonObj.getString("useRemark"));
					ps.setInt(4, param.getInt("rqId"));
					ps.addBatch();
					useList.add(jsonObj.getString("id"));
				}
				ps.executeBatch();
				this.deleteTestPointByUseId(conn,useList,database,param.getInt("rqId"));//根据使用点更新测试点
			}else{//使用点为空时删除该需求的所有测试点
				String delsql="delete from "+database+".REQUIREMENT_TESTPOINT where rqid=?";
				ps=conn.prepareStatement(delsql);
				ps.setInt(1, param.getInt("rqId"));
				ps.execute();
			}
			conn.commit();
		} catch (Exception e) {
			try {
				if(conn!=null){
					conn.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		} finally {
			// 后续工作
			closeSession(null, ps, conn, session);
		}
		return true;
	}

	/**
	 * 根据使用点更新测试点
	 * @param conn
	 * @param useList  使用点id集合
	 * @param database 数据库名
	 * @param rqid   需求id
	 * @throws SQLException
	 */
	private void deleteTestPointByUseId(Connection conn, List<String> useList,String database,int rqid) throws SQLException {
		StringBuilder sql=new StringBuilder();
		sql.append("select ID,TESTREMARK from ").append(database).append(".REQUIREMENT_TESTPOINT where rqid=?");
		PreparedStatement ps=conn.prepareStatement(sql.toString());//查询测试点
		ps.setInt(1, rqid);
		ResultSet rs=ps.executeQuery();
		List<Integer> testList=new ArrayList<Integer>();
		while(rs.next()){//通过比较使用点判断是否更新测试点
			String useIds=rs.getString("TESTREMARK");
			String[] idstr = useIds.split("_");
			for(String useId1:idstr){
				boolean flag=false;//是否继续循环
				for(String useId2:useList){
					if(useId1.equals(useId2)){
						flag=true;//继续循环测试点的每一个使用点是否全不属于需删除的使用点
						break;
					}
				}
				if(flag==false){
					testList.add(rs.getInt("ID"));
					break;
				}
			}
		}
		sql.delete(0, sql.length());
		sql.append("delete from ").append(database).append(".REQUIREMENT_TESTPOINT where id=? and rqid=?");//删除测试点
		ps=conn.prepareStatement(sql.toString());
		for(Integer testId:testList){
			ps.setInt(1, testId);
			ps.setInt(2, rqid);
			ps.addBatch();
		}
		ps.executeBatch();

		sql.delete(0, sql.length());
		sql.append("delete from ").append(database).append(".REQUIREMENT_TESTPOINT_SCENE where test_id=? and rqid=?");//删除测试点-场景对应关系
		ps=conn.prepareStatement(sql.toString());
		for(Integer testId:testList){
			ps.setInt(1, testId);
			ps.setInt(2, rqid);
			ps.addBatch();
		}
		ps.executeBatch();
	}

	@Override
	public boolean addUsePiontToTestPoint(JSONObject param) {
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		// 预执行语句对象
		PreparedStatement ps = null;
		try {
			// 取得最大使用点ID
			int maxId=sysdao.increaseTranIndex("REQUIREMENT_USEPOINT",param.getInt("projectId"));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql="insert into "+database+".REQUIREMENT_TESTPOINT(id,testName,testRemark,rqid) values(?,?,?,?)";
			ps=conn.prepareStatement(sql);
			ps.setInt(1, maxId);
			ps.setString(2, param.getString("testName"));
			ps.setString(3, param.getString("testRemark"));
			ps.setInt(4, param.getInt("rqId"));
			ps.execute();
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}finally {
			// 后续工作
			closeSession(null, ps, conn, session);
		}
		return true;
	}

	@Override
	public int queryUsePointMaxId(JSONObject param) {
		int maxId=sysdao.increaseTranIndex("REQUIREMENT_USEPOINT",param.getInt("projectId"));
		return maxId;
	}

	@Override
	public JSONArray loadSceneByRqid(JSONObject param) {
		// 返回结果集对象
		JSONArray jsonList = new JSONArray();
		// json对象
		JSONObject jsonObj = null;
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement stmt = null;
		// 返回结果集对象
		ResultSet rSet = null;
		try {
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			String sql = "select pk_id,scene_name from " + database + ".tc_req_scene where fk_req_id=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("rqId"));
			rSet = stmt.executeQuery();
			// 遍历结果集
			while (rSet.next()) {
				if(jsonObj==null){
					jsonObj = new JSONObject();
				}
				jsonObj.put("sceneId", rSet.getInt(1));
				jsonObj.put("sceneName", rSet.getString(2));
				jsonList.add(jsonObj);
			}
			// 返回结果
			return jsonList;
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
		} finally {
			// 后续工作
			closeSession(rSet, stmt, conn, session);
		}
		return jsonList;
	}

	@Override
	public JSONArray loadTestPointByRqId(JSONObject param) {
		// 返回结果集对象
		JSONArray jsonList = new JSONArray();
		// json对象
		JSONObject jsonObj = null;
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement stmt = null;
		// 返回结果集对象
		ResultSet rSet = null;
		// 返回结果集对象
		PreparedStatement stmt1 = null;
		// 返回结果集对象
		ResultSet rSet1 = null;
		try {
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			StringBuilder sql=new StringBuilder();
			sql.append("select id,testName,testRemark,testData from ").append(database).append(".REQUIREMENT_TESTPOINT where ").append("rqId=?");
			if(param.get("condition")!=null&&!"".equals(param.get("condition"))){
				sql.append(param.getString("condition"));
			}
			sql.append(" order by id");
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, param.getString("rqId"));
			rSet = stmt.executeQuery();
			// 遍历结果集
			while (rSet.next()) {
				if(jsonObj==null){
					jsonObj = new JSONObject();
				}
				jsonObj.put("testId", rSet.getInt(1));
				jsonObj.put("testName", rSet.getString(2));
				jsonObj.put("testData", rSet.getString(4));
				String useId=rSet.getString(3);
				String[] useIds=useId.split("_");
				String testRemark="";
				if(useIds!=null && useIds.length>0){
					for(String uId:useIds){
						if(!"".equals(uId)){
							stmt1 = conn.prepareStatement("select useName from "+database+".REQUIREMENT_USEPOINT "+"where rqId=? and id=?");
							stmt1.setString(1, param.getString("rqId"));
							stmt1.setString(2, uId);
							rSet1 = stmt1.executeQuery();
							if(rSet1.next()){
								if(!"".equals(testRemark)){
									testRemark+="_";
								}
								testRemark+=rSet1.getString(1);
							}
						}
					}
				}
				
				jsonObj.put("useIds", useId);
				jsonObj.put("testRemark", testRemark);
				jsonList.add(jsonObj);
			}
			// 返回结果
			return jsonList;
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
		} finally {
			// 后续工作
			closeSession(rSet, stmt, conn, session);
			closeSession(rSet1, stmt1, null, null);
		}
		return jsonList;
	}

	@Override
	public boolean bingSceneByRqid(JSONObject param) {
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement ps = null;
		String[] ids=param.getString("ids").split(",");
		String[] sceneIds=param.getString("sceneIds").split(",");
		try {
			session = openSession();
			conn = session.connection();
			String sql="insert into "+database+".REQUIREMENT_TESTPOINT_SCENE values(?,?,?,?)";
			ps=conn.prepareStatement(sql);
			for(String id:ids){
				for(String sceneId:sceneIds){
					boolean flag=isRequirementTestPointSceneExits(database,id,sceneId);
					if(!flag){
						int maxId=sysdao.increaseTranIndex("REQUIREMENT_TESTPOINT_SCENE",param.getInt("projectId"));
						ps.setInt(1, maxId);
						ps.setInt(2, Integer.parseInt(id));
						ps.setInt(3, Integer.parseInt(sceneId));
						ps.setInt(4, param.getInt("rqId"));
						ps.addBatch();
					}
				}
			}
			ps.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}finally {
			// 后续工作
			closeSession(null, ps, conn, session);
		}
		return true;
	}

	/**
	 * 测试点和场景对应关系是否已存在
	 * @param database
	 * @param id
	 * @param sceneId
	 * @return
	 * @throws SQLException 
	 */
	private boolean isRequirementTestPointSceneExits(String database, String id,String sceneId) throws SQLException {
		boolean flag=false;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs=null;
		String ssql="select count(1) from "+database+".REQUIREMENT_TESTPOINT_SCENE where test_id=? and scene_id=?";
		ps=conn.prepareStatement(ssql);
		ps.setString(1, id);
		ps.setString(2, sceneId);
		rs=ps.executeQuery();
		if(rs.next() && rs.getInt(1)>0){
			flag=true;
		}
		closeSession(rs, ps, conn, session);
		return flag;
	}

	@Override
	public boolean saveTestPoint(JSONObject param) {
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		// 预执行语句对象
		PreparedStatement ps = null;
		boolean flag=true;
		int rqid=param.getInt("rqId");
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps=conn.prepareStatement("delete from "+database+".REQUIREMENT_TESTPOINT where rqid=?");//删除原有测试点
			ps.setInt(1, rqid);
			ps.execute();
			JSONArray testPointList=JSONArray.fromObject(param.getString("detail"));
			if(testPointList.size()>0){
				String sql="insert into "+database+".REQUIREMENT_TESTPOINT(id,testname,testremark,rqid) values(?,?,?,?)";
				ps=conn.prepareStatement(sql);
				String testIds="";
				for(Object object : testPointList){
					JSONObject jsonObj = JSONObject.fromObject(object);
					ps.setInt(1, jsonObj.getInt("id"));
					ps.setString(2, jsonObj.getString("testName"));
					ps.setString(3, jsonObj.getString("testRemark"));
					ps.setInt(4, rqid);
					ps.addBatch();
					if(!testIds.equals("")){
						testIds+=",";
					}
					testIds+=jsonObj.getInt("id");
				}
				ps.executeBatch();
				this.deleteRequirementTestPointSceneByTestId(conn, testIds, database,rqid);
			}else{//没传入数据删除所有该需求的场景和测试点对应关系
				String delsql="delete from "+database+".REQUIREMENT_TESTPOINT_SCENE where rqid="+rqid;
				ps=conn.prepareStatement(delsql);
				ps.execute();
			}
			
			conn.commit();
		}catch (Exception e) {
			try {
				if(conn!=null){
					conn.rollback();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			flag=false;
			return flag;
		}finally{
			closeSession(null, ps, conn, session);
		}
		return flag;
	}

	/**
	 * 根据场景与测试点对应关系中的测试点id和测试点表的测试点id判断哪些需要删除
	 * @param conn
	 * @param testIds
	 * @param database
	 * @param rqid 
	 * @throws SQLException
	 */
	private void deleteRequirementTestPointSceneByTestId(Connection conn,String testIds, String database, int rqid) throws SQLException {
		String sql="delete from "+database+".REQUIREMENT_TESTPOINT_SCENE "
				+ "where rqid="+rqid+" and test_id not in("+testIds+")";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.execute();
	}

	@Override
	public JSONArray loadTestPointBySceneId(JSONObject param) {
	// 返回结果集对象
		JSONArray jsonList = new JSONArray();
		// json对象
		JSONObject jsonObj = null;
		// 根据projectId获得对应数据库名信息
		String database = setDatabase(param.getInt("projectId"));
		// 打开数据库连接对象
		Session session = null;
		// 执行语句对象
		Connection conn = null;
		PreparedStatement stmt = null;
		// 返回结果集对象
		ResultSet rSet = null;
		// 返回结果集对象
		PreparedStatement stmt1 = null;
		// 返回结果集对象
		ResultSet rSet1 = null;
		try {
			// 打开数据库连接
			session = openSession();
			conn = session.connection();
			String sql ="select t2.id,t2.testName,t2.testRemark,t2.testData from "+ database + ".REQUIREMENT_TESTPOINT_SCENE t1,"+database+".REQUIREMENT_TESTPOINT t2"
						+	" where t1.test_id=t2.id"
						+	" and t1.rqid=?"
						+	" and scene_id=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, param.getString("rqId"));
			stmt.setString(2, param.getString("sceneId"));
			rSet = stmt.executeQuery();
			// 遍历结果集
			while (rSet.next()) {
				if(jsonObj==null){
					jsonObj = new JSONObject();
				}
				jsonObj.put("testId", rSet.getInt(1));
				jsonObj.put("testName", rSet.getString(2));
				jsonObj.put("testData", rSet.getString(4));
				String[] useIds=rSet.getString(3).split("_");
				String testRemark="";
				for(String uId:useIds){
					if(!"".equals(uId)){
						stmt1 = conn.prepareStatement("select useName from " + database+ ".REQUIREMENT_USEPOINT where rqid=? and id=?");
						stmt1.setString(1, param.getString("rqId"));
						stmt1.setString(2, uId);
						rSet1 = stmt1.executeQuery();
						if(rSet1.next()){
							if(!"".equals(testRemark)){
								testRemark+="_";
							}
							testRemark+=rSet1.getString(1);
						}
					}
				}
				jsonObj.put("testRemark", testRemark);
				jsonList.add(jsonObj);
			}
			// 返回结果
			return jsonList;
		} catch (Exception e) {
			// 异常捕捉
			e.printStackTrace();
		} finally {
			// 后续工作
			closeSession(rSet, stmt, conn, session);
			closeSession(rSet1, stmt1, null, null);
		}
		return jsonList;
	}
}

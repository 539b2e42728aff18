package com.lormeria.cbod.flex.dao.db2.impl;
import com.hibernate.mapping.RequirementUsePoint;
import com.hibernate.mapping.UserTable;
import com.ixvavex.testcenter.importer.model.SceneBean;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.tcd.bean.TestcaseInfoVo;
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

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO{

	private final ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();

	private void deleteTestPointByUseId(Connection con, List<String> useList, String projectDB, int rqid)
			throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("select ID,TESTREMARK from ").append(projectDB).append(".REQUIREMENT_TESTPOINT where rqid=?");
		PreparedStatement ps = con.prepareStatement(sql.toString());
		ps.setInt(1, rqid);
		ResultSet rs = ps.executeQuery();
		List<Integer> testList = new ArrayList<Integer>();
		while(rs.next()){
			// a test point referring to any use point outside useList is marked for deletion
			String[] useIds = rs.getString("TESTREMARK").split("_");
			for(String useId:useIds){
				if(!useList.contains(useId)){
					testList.add(rs.getInt("ID"));
					break;
				}
			}
		}
		sql.delete(0, sql.length());
		sql.append("delete from ").append(projectDB).append(".REQUIREMENT_TESTPOINT where id=? and rqid=?");
		ps = con.prepareStatement(sql.toString());
		for(Integer testId:testList){
			ps.setInt(1, testId);
			ps.setInt(2, rqid);
			ps.addBatch();
		}
		ps.executeBatch();
		sql.delete(0, sql.length());
		sql.append("delete from ").append(projectDB).append(".REQUIREMENT_TESTPOINT_SCENE where test_id=? and rqid=?");
		ps = con.prepareStatement(sql.toString());
		for(Integer testId:testList){
			ps.setInt(1, testId);
			ps.setInt(2, rqid);
			ps.addBatch();
		}
		ps.executeBatch();
	}

	@Override
	public boolean isTestNameExist(JSONObject jsonObj) throws SQLException {
		String projectDB = setDatabase(jsonObj.getInt("projectId"));
		boolean flag = false;
		Session session = null;
		Connection con = null;
		PreparedStatement ps= null;
		ResultSet rs = null;
		try {
			StringBuilder sqlBuilder = new StringBuilder("select * from ").append(projectDB).
					append(".REQUIREMENT_TESTPOINT where testName=?");
			session = this.openSession();
			con = session.connection();
			ps = con.prepareStatement(sqlBuilder.toString());
			ps.setString(1, jsonObj.getString("testName"));
			rs = ps.executeQuery();
			if(rs.next()) flag = true;
		} catch (SQLException e) {
			throw e;
		}finally{
			this.closeSession(rs, ps, con, session);
		}
		return flag;
		
	}
	@Override
	public boolean addUsePiontToTestPoint(JSONObject jsonObj) {
		
		String projectDB = this.setDatabase(jsonObj.getInt("projectId"));
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		
		try {
			int maxId = sysdao.increaseTranIndex("REQUIREMENT_USEPOINT", jsonObj.getInt("projectId"));
			session = this.openSession();
			con = session.connection();
			con.setAutoCommit(false);
			String sql = new StringBuilder("insert into " + projectDB + ".REQUIREMENT_TESTPOINT(id,testName,testRemark,rqid) values(?,?,?,?)").toString();
			ps = con.prepareStatement(sql);
			
			ps.setInt(1, maxId);
			ps.setString(2, jsonObj.getString("testName"));
			ps.setString(3, jsonObj.getString("testRemark"));
			ps.setInt(4, jsonObj.getInt("rqId"));
			
			ps.execute();
			con.commit();
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}finally{
			this.closeSession(null, ps, con, session);
		}
		return true;
	}

	@Override
	public JSONArray loadTestPointByRqId(JSONObject json) {
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		String projectDB = this.setDatabase(json.getInt("projectId"));
		Session session = null;
		Connection con = null;
		Statement sta = null;
		ResultSet rSet = null;
		Statement sta1 = null;
		ResultSet rSet1 = null;
		try {
			session = this.openSession();
			con = session.connection();
			sta = con.createStatement();
			
			StringBuilder sql = new StringBuilder();
			sql.append("select id,testName,testRemark from ");
			sql.append(projectDB);
			sql.append(".REQUIREMENT_TESTPOINT where rqId=");
			sql.append(Integer.parseInt(json.getString("rqId")));
			if(json.get("condition") != null && !"".equals(json.get("condition"))){
				sql.append(json.getString("condition"));
			}
			sql.append(" order by id");
			rSet = sta.executeQuery(sql.toString());
			while(rSet.next()){
				if(jsonObj == null)  jsonObj = new JSONObject();
				jsonObj.put("testId", rSet.getInt(1));
				jsonObj.put("testName", rSet.getString(2));
				String useId = rSet.getString(3);
				//根据id查询出对应的useName
				String[] useIds = useId.split("_");
				String testRemark = "";
				for(String uId:useIds){
					sta1 = con.createStatement();
					rSet1 = sta1.executeQuery(new StringBuilder("select useName from ").
							append(projectDB).append(".REQUIREMENT_USEPOINT ").
							append("where rqId=").append(Integer.parseInt(json.getString("rqId"))).
							append(" and id=").append(Integer.parseInt(uId)).toString());
					if(rSet1.next()){
						if(!"".equals(testRemark)){
							testRemark += "_";
						}
						testRemark += rSet1.getString(1);
					}
				}
				jsonObj.put("useIds", useId);
				jsonObj.put("testRemark", testRemark);
				jsonList.add(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeSession(rSet, sta, con, session);
			closeSession(rSet1, sta1, null, null);
		}
		return jsonList;
	}

	@Override
	public JSONArray loadSceneByRqid(JSONObject json) {

		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		String projectDB = this.setDatabase(json.getInt("projectId"));
		Session session = null;
		Connection con = null;
		Statement sta = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			con = session.connection();
			sta = con.createStatement();
			
			String sql = new StringBuilder("select pk_id,scene_name from ").
					append(projectDB).append(".tc_req_scene where fk_req_id=").
					append(Integer.parseInt(json.getString("rqId"))).toString();
			rSet = sta.executeQuery(sql);
			while(rSet.next()){
				if(jsonObj == null) jsonObj = new JSONObject();
				jsonObj.put("sceneId", rSet.getInt(1));
				jsonObj.put("sceneName", rSet.getString(2));
				jsonList.add(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeSession(rSet, sta, con, session);
		}
		return jsonList;
	}

	@Override
	public boolean bingSceneByRqid(JSONObject json) {

		String projectDB = this.setDatabase(json.getInt("projectId"));
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		String[] ids = json.getString("ids").split(",");
		String[] sceneIds = json.getString("sceneIds").split(",");
		try {
			session = this.openSession();
			con = session.connection();
			String sql = new StringBuilder("insert into ").
					append(projectDB).
					append(".REQUIREMENT_TESTPOINT_SCENE values(?,?,?,?)").toString();
			ps = con.prepareStatement(sql);
			
			for(String id:ids){
				for(String sceneId:sceneIds){
					//先判断用例分析与场景是有关系了,如果存在了,就不能再插入
					boolean flag = this.isRequirementTestPointSceneExits(projectDB, id, sceneId);
					if(flag) continue;
					int maxId = sysdao.increaseTranIndex("REQUIREMENT_TESTPOINT_SCENE", json.getInt("projectId"));
					ps.setInt(1, maxId);
					ps.setInt(2, Integer.parseInt(id));
					ps.setInt(3, Integer.parseInt(sceneId));
					ps.setInt(4, json.getInt("rqId"));
					ps.addBatch();
				}
			}
			ps.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeSession(null, ps, con, session);
		}
		return true;
	
	}

	private boolean isRequirementTestPointSceneExits(String projectDB, String testId, String sceneId) throws SQLException {
		boolean flag = false;
		Session session = this.openSession();
		Connection con = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String ssql = new StringBuilder("select count(1) from ").
				append(projectDB).
				append(".REQUIREMENT_TESTPOINT_SCENE where test_id=").
				append(Integer.parseInt(testId)).
				append(" and scene_id=").
				append(Integer.parseInt(sceneId)).toString();
		ps = con.prepareStatement(ssql);
		rs = ps.executeQuery();
		if(rs.next()){
			if(rs.getInt(1) > 0) flag = true;
		}
		closeSession(rs, ps, con, session);
		
		return flag;
	}
	@Override
	public boolean saveTestPoint(JSONObject jsonObj) {
		String projectDB = this.setDatabase(jsonObj.getInt("projectId"));
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		boolean flag = true;
		int rqid = jsonObj.getInt("rqId");
		try {
			session = this.openSession();
			con = session.connection();
			con.setAutoCommit(false);
			
			//删除对应分析下的所有数据
			ps = con.prepareStatement(new StringBuilder("delete from ").
					append(projectDB).append(".REQUIREMENT_TESTPOINT where rqid=?").toString());
			ps.setInt(1, rqid);
			ps.execute();
			
			JSONArray testPointList = JSONArray.fromObject(jsonObj.getString("detail"));
			if(testPointList.size() > 0){
				String sql = new StringBuilder("insert into ").
						append(projectDB).append(".REQUIREMENT_TESTPOINT ").
						append("values(?,?,?,?)").toString();
				ps = con.prepareStatement(sql);
				String testIds = "";
				for(Object object:testPointList){
					JSONObject json1 = JSONObject.fromObject(object);
					ps.setInt(1, json1.getInt("id"));
					ps.setString(2, json1.getString("testName"));
					ps.setString(3, json1.getString("testRemark"));
					ps.setInt(4, rqid);
					ps.addBatch();
					//获取有效的测试id
					if(!testIds.equals("")) testIds += ",";
					testIds += json1.getInt("id");
				}
				ps.executeBatch();
				
				//根据有效的测试id,删除无效的测试场景
				this.deleteRequirementTestPointSceneByTestId(con, testIds, projectDB, rqid);
			}else{
				//如果有效的分析点为空，则删除所有的相关的关系
				String delsql = new StringBuilder("delete from ").
						append(projectDB).append(".REQUIREMENT_TESTPOINT_SCENE where rqid=").
						append(rqid).toString();
				ps = con.prepareStatement(delsql);
				ps.execute();
		
			}
			con.commit();
		} catch (Exception e) {
			try {
				if(con!=null)con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			flag = false;
			return flag;
		}finally{
			closeSession(null, ps, con, session);
		}
		return flag;
	}
	
	private void deleteRequirementTestPointSceneByTestId(Connection con,
			String testIds, String projectDB, int rqid) throws SQLException {
		String sql =new StringBuilder("delete from ").
				append(projectDB).append(".REQUIREMENT_TESTPOINT_SCENE ").
				append("where rqid=").append(rqid).
				append(" and test_id not in(").append(testIds).
				append(")").toString();
		PreparedStatement ps= con.prepareStatement(sql);
		ps.execute();
	}
	@Override
	public JSONArray loadTestPointBySceneId(JSONObject json) {
		JSONArray jsonList = new JSONArray();
		JSONObject jsonObj = null;
		String projectDB = this.setDatabase(json.getInt("projectId"));
		Session session = null;
		Connection con = null;
		Statement sta = null;
		ResultSet rSet = null;
		Statement sta1 = null;
		ResultSet rSet1 = null;
		try {
			session = this.openSession();
			con = session.connection();
			sta = con.createStatement();
			
			String sql = new StringBuilder("select t2.id,t2.testName,t2.testRemark from ").
					append(projectDB).
					append(".REQUIREMENT_TESTPOINT_SCENE t1,").
					append(projectDB).
					append(".REQUIREMENT_TESTPOINT t2 ").
					append("where t1.test_id=t2.id ").
					append("and t1.rqid=").append(Integer.parseInt(json.getString("rqId"))).
					append(" and scene_id=").append(Integer.parseInt(json.getString("sceneId"))).toString();
			rSet = sta.executeQuery(sql);
			String testRemark;
			while(rSet.next()){
				if(jsonObj == null) jsonObj = new JSONObject();
				jsonObj.put("testId", rSet.getInt(1));
				jsonObj.put("testName", rSet.getString(2));
				//转化成XXX_XXX_XXX形式
				String[] useIds = rSet.getString(3).split("_");
				testRemark = "";
				for(String uId:useIds){
					sta1 = con.createStatement();
					rSet1 = sta1.executeQuery(new StringBuilder("select useName from ").
							append(projectDB).append(".REQUIREMENT_USEPOINT ").
							append("where rqid=").append(Integer.parseInt(json.getString("rqId"))).
							append(" and id=").append(Integer.parseInt(uId)).toString());
					if(rSet1.next()){
						if(!"".equals(testRemark)) testRemark += "_";
						testRemark += rSet1.getString(1);
					}
				}
				jsonObj.put("testRemark", testRemark);
				jsonList.add(jsonObj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeSession(rSet, sta, con, session);
			closeSession(rSet1, sta1, null, null);
		}
		return jsonList;
	}

	@Override
	public boolean cancelRelateRTPoint(JSONObject jsonObj) {
		String projectDB = this.setDatabase(jsonObj.getInt("projectId"));
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		try {
			session = this.openSession();
			con = session.connection();
			con.setAutoCommit(false);
			
			// only numeric ids go into the in-list
			StringBuilder idList = new StringBuilder();
			for(String id:jsonObj.getString("ids").split(",")){
				if(idList.length() > 0) idList.append(",");
				idList.append(Integer.parseInt(id.trim()));
			}
			String sql = new StringBuilder("delete from ").
					append(projectDB).
					append(".REQUIREMENT_TESTPOINT_SCENE ").
					append("where test_id in(").append(idList).
					append(") and rqid=?").toString();
			ps = con.prepareStatement(sql);
			ps.setInt(1, jsonObj.getInt("rqId"));
			
			ps.execute();
			
			con.commit();
			
		} catch (Exception e) {
			try {
				con.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}finally{
			closeSession(null, ps, con, session);
		}
		return true;
	}

	@Override
	public boolean addRelateRTPoint(JSONObject jsonObj) {
		String projectDB = this.setDatabase(jsonObj.getInt("projectId"));
		Session session = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = this.openSession();
			con = session.connection();
			
			String sql = new StringBuilder("insert into ").
					append(projectDB).append(".REQUIREMENT_TESTPOINT_SCENE ").
					append("values(?,?,?,?)").toString();
			ps = con.prepareStatement(sql);
			String[] ids = jsonObj.getString("ids").split(",");
			for(String testId:ids){
				int maxId  = sysdao.increaseTranIndex("REQUIREMENT_TESTPOINT_SCENE", jsonObj.getInt("projectId"));
				ps.setInt(1, maxId);
				ps.setInt(2, Integer.parseInt(testId));
				ps.setInt(3, jsonObj.getInt("sceneId"));
				ps.setInt(4, jsonObj.getInt("rqId"));
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			closeSession(rs, ps, con, session);
		}
		return true;
	
	}

	@Override
	public List<UserTable> queryUserInCurrentProject(int projectId)
			throws SQLException {
		return null;
	}

	@Override
	public boolean isReqExist(int reqId, int projectId) throws SQLException {
		return false;
	}

	@Override
	public JSONArray loadReqPriotry(String plname, int projectId) {
		return null;
	}

	@Override
	public JSONArray loadReqState(String plname, int projectId) {
		return null;
	}

	@Override
	public Map<String, RequirementUsePoint> loadUsePointMapByRqId(
			JSONObject jsonObj) {
		return null;
	}

	@Override
	public Map<String, String> loadUsePointMap(JSONObject jsonObj) {
		Map<String,String> returnMap = new HashMap<String,String>();
		String projectDB = this.setDatabase(jsonObj.getInt("projectId"));
		Session session = null;
		Connection con = null;
		Statement sta = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			con = session.connection();
			sta = con.createStatement();
			
			String sql = new StringBuilder("select id,useName from ").
					append(projectDB).append(".REQUIREMENT_USEPOINT where rqId=").
					append(Integer.parseInt(jsonObj.getString("reqId"))).
					append(" order by id").toString();
			rSet = sta.executeQuery(sql);
			
			while(rSet.next()){
				returnMap.put(rSet.getString(1), rSet.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			closeSession(rSet, sta, con, session);
		}
		return returnMap;
	}

	@Override
	public JSONArray saveTcd_tmpCase(
			List<TestcaseInfoVo> handleTestcaseInfoVoList, Integer projectId,
			Integer userId, Integer reqId, String sceneId)
			throws SQLException {
		return null;
	}

	@Override
	public void updateTcdCaseName(String[] indexs,
			Integer projectId, Integer userId, Integer reqId,
			String sceneId,String caseName) throws SQLException {

	}

	@Override
	public JSONArray getTcdCaseList(Integer projectId, Integer userId,
			Integer reqId, String sceneId,Integer pageCount, Integer pageIndex)
			throws SQLException {
		return null;
	}

	@Override
	public JSONArray getTcdImportCase(String[] indexs, Integer projectId,
			Integer userId, Integer reqId, String sceneId)
			throws SQLException {
		return null;
	}

	@Override
	public void updateTcdImportCaseInsert(String[] indexs,
			Integer projectId, Integer userId, Integer reqId, String sceneId) throws SQLException {

	}

	@Override
	public void changeSceceInfo(Integer reqId, Integer comId,
			Integer projectId, Integer seq, List<com.lormeria.cbod.flex.tcd.bean.SceneBean> needChangeSBList) {
		
	}

	
	public Integer createFrameWork(Integer projectId, String userName,
			String plName, String type, Integer reqId) {
		return null;
	}

	
}

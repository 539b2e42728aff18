package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;
import net.sf.json.JSONObject;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Database operations for test cases: moving and renaming cases in the tree,
 * reading case attributes, scene steps, statistics, and clearing
 * requirement impact flags.
 */
public class TestCaseDAO extends TestDAO implements ITestCaseDAO {
	
	Logger log = Logger.getLogger(TestCaseDAO.class);


	@Override
	public JSONObject cutCase(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = null;
		int count = 0;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			int projectId = param.getInt("projectId");
			String tmpAllcase = setDatabase(projectId) + ".allcase";
			
			int targetId = param.getInt("targetId");
			int pk_id = param.getInt("caseId");
			String tier = param.getString("tier");
			int tierLen = tier.length();;
			String targetTier = param.getString("targetTier");
			int level = param.getInt("level");
			
			List<String> targetNameList = new ArrayList<String>();
			sql = "select name from " + tmpAllcase + " where parent_Id = ? and project_id = ?" ;
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, targetId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()) {
				targetNameList.add(rset.getString(1));
			}
			String caseName = param.getString("caseName");
			// Suffixes build on each other. If "login" and "login_0" are both taken under the
			// target, the name becomes "login_0_1". Names are compared exactly as stored.
			while(targetNameList.contains(caseName)) {
				caseName+="_"+(count++);
			}
			List<CaseDataItems> list = new ArrayList<CaseDataItems>();
			// Tier is a path prefix, so "like tier%" matches the moved node itself plus every row
			// beneath it.
			sql = "select pk_id,name,level,tier from " + tmpAllcase + " where project_id =? and tier like ? order by parent_id,tier" ;
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, tier+"%");
			rset = pstmt.executeQuery();
			
			while(rset.next()) {
				CaseDataItems caseItem = new CaseDataItems();
				caseItem.setPk_id(rset.getInt("pk_Id"));
				caseItem.setCaseName(rset.getString("name"));
				caseItem.setLevel(rset.getInt("level"));
				caseItem.setTier(rset.getString("tier"));
				list.add(caseItem);
			}
			rset.close();
			
			sql = "update " + tmpAllcase + " set parent_id = ?,name=? where pk_id = ? and project_Id =?" ;
			pstmt = conn.prepareStatement(sql);
			//更新被移动节点父节ID；
			pstmt.setInt(1, targetId);
			pstmt.setString(2, caseName);
			pstmt.setInt(3, pk_id);
			pstmt.setInt(4, projectId);
			pstmt.executeUpdate();
			
			String parentTier = "";
			// A match of exactly one row at level 1 takes the target tier plus "000" without a
			// query. Any other result asks getTier for the new tier.
			if(list!=null && list.size()==1 && list.get(0).getLevel()==1) {
				parentTier = targetTier.concat("000");
			}else {
				parentTier = getTier(tmpAllcase,targetId,targetTier,conn,projectId);
			}
			
			
			count = 0;
			sql = "update " + tmpAllcase + " set tier = ? where pk_id = ? and project_Id =?";
			pstmt = conn.prepareStatement(sql);
			// Level 0 rewrites the whole matched subtree, and level 1 rewrites only the node. For
			// any other level the name and parent still change, but no tier is rewritten.
			if(level==0) {
				for(CaseDataItems item : list) {
					// The old prefix is cut off and the relative suffix kept. For example, tier
					// "001002" has tierLen 6, so descendant "001002003" keeps "003". With
					// parentTier "004001" it becomes "004001003". The moved node itself keeps ""
					// and so gets parentTier exactly.
					String tmptier = item.getTier().substring(tierLen);
					pstmt.setString(1, parentTier.concat(tmptier));
					pstmt.setInt(2, item.getPk_id());
					pstmt.setInt(3, projectId);
					pstmt.addBatch();
					count++;
					// The batch is flushed every 20 rows. The executeBatch after the loop sends
					// the remainder. Nothing is committed until conn.commit below.
					if(count%20==0) {
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();
			}else if(level==1) {
				// This suffix is always empty, so the node's tier becomes parentTier.
				String tmptier = tier.substring(tierLen);
				pstmt.setString(1, parentTier.concat(tmptier));
				pstmt.setInt(2, pk_id);
				pstmt.setInt(3, projectId);
				pstmt.executeUpdate();
			}
			
			conn.commit();
			returnJson.put("name", caseName);
			returnJson.put("tier", parentTier);
		}finally{
			closeSession(rset, pstmt, conn, session);
		}
		return returnJson;
	}


	@Override
	public void addCaseToReq(Integer caseId, Integer sceneId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sql = "update " + setDatabase(projectId) + ".allcase set fk_scene_id=? where pk_id = ? and project_Id =?" ;
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, caseId);
			pstmt.setInt(3, projectId);
			pstmt.execute();
			conn.commit();
		} finally{
			closeSession(null, pstmt, conn, session);
		}
	}
	
	/**
	 * Builds an in-memory tree under parentItem, with tiers recomputed for the location given by
	 * its parentId and targetTier. ids[0] counts every row under the old prefix and ids[1] the
	 * level-1 rows among them. Both are counted whether or not the row was attached.
	 */
	private void getCaseStructureByPKID(CaseDataItems parentItem,Connection conn,Integer projectId,Integer[] ids) throws SQLException{
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null,tmpTier = "";
		try {
			Map<Integer,CaseDataItems> keyMap = new HashMap<Integer,CaseDataItems>();
			int sourceTierLen = parentItem.getTier().length();
			String targetTier = "";
			
			String tmpAllcase = setDatabase(projectId) + "." + ALLTABLE;
			sqlstr = "select pk_id,group_name,name,table_name,level,parent_id,tier from " + tmpAllcase + 
                         " where project_id = ? and tier like ? order by parent_id, tier";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, parentItem.getTier()+"%");
			rset = pstmt.executeQuery();
			while(rset.next()) {
				// The root row is given its new tier first and registered in keyMap, so its
				// children can find it.
				if(rset.getInt("pk_id")==parentItem.getPk_id()) {
					targetTier = getTier(tmpAllcase, parentItem.getParentId(), parentItem.getTargetTier(), conn,projectId);
					parentItem.setCaseName(rset.getString("name"));
					parentItem.setTier(targetTier);
					keyMap.put(rset.getInt("pk_id"), parentItem);
				}else {
					// A row is attached only if its parent is already in keyMap. The order by
					// parent_id, tier decides which parents have been seen by then.
					CaseDataItems parent = keyMap.get(rset.getInt("parent_id"));
					if(parent!=null) {
						CaseDataItems child = new CaseDataItems();
						child.setPk_id(rset.getInt(1));
						child.setGroupName(rset.getString(2));
						child.setCaseName(rset.getString(3));
						child.setTableName(rset.getString(4));
						child.setLevel(rset.getInt(5));
						child.setParentId(parent.getPk_id());
						
						tmpTier = rset.getString("tier").substring(sourceTierLen);
						child.setTier(targetTier.concat(tmpTier));
						
						parent.setChildren(child);
						keyMap.put(child.getPk_id(), child);
					}
				}
				ids[0]++;
				if(rset.getInt("level")==1)
					ids[1]++;
			}
			System.out.println(ids[0]+"___"+ids[1]);
		} finally {
			// This closes the connection passed in by the caller, so that connection cannot be
			// used after this call.
			closeSession(rset, pstmt, conn, null);
		}
	}
	private DataSource setupDataSource() throws Exception {
		BasicDataSource ds = new BasicDataSource();
		Properties props = new Properties();
		props.setProperty("driverClassName", "com.mysql.jdbc.Driver");
                props.setProperty("maxActive", "10");  
                props.setProperty("maxIdle", "20");  
                props.setProperty("minIdle", "5");  
                props.setProperty("initialSize", "10");  
                props.setProperty("maxWait", "-1");  
                props.setProperty("url","jdbc:mysql://192.168.1.106/testcenter?useUnicode=false&characterEncoding=gb2312");
                props.setProperty("username", "root");  
                props.setProperty("password", "DB_PASSWORD_PLACEHOLDER"); 
        BasicDataSourceFactory.createDataSource(props);
        ds.setDriverClassName(props.getProperty("driverClassName"));
        ds.setUsername(props.getProperty("username"));
        ds.setPassword(props.getProperty("password"));
        ds.setUrl(props.getProperty("url"));
        return ds;
    }

    /**
     * Builds a sample root, loads its structure and prints the tree with test1.
     */
    public void test() {
       	try {
       		DataSource ds = setupDataSource();
			Connection conn = ds.getConnection();
			CaseDataItems root = new CaseDataItems();
			root.setGroupName("1111");
			root.setParentId(124);
			root.setPk_id(120);
			root.setTier("000");
			root.setTargetTier("000001");
			
			Integer[] count = new Integer[2];
			count[0]=0;count[1]=0;
			this.getCaseStructureByPKID(root, conn,1,count);
			test1(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public List<Map<String,String>> getCaseStatistics(Object param) throws SQLException{
    	JSONObject obj = (JSONObject)param;
    	int projectId = obj.getInt("projectId");
    	
    	List<Map<String,String>> returnObj = new ArrayList<Map<String,String>>();
    	
    	Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String sql = "select count(pk_id) as caseNumber, created_User from " + 
		                   setDatabase(projectId) + ".allcase where project_id = ? and level = ? group by created_User having created_user is not null";
		int index = 1;
		ps= conn.prepareStatement(sql);
		ps.setInt(index++, obj.getInt("projectId"));
		ps.setInt(index++, 1);
		rs = ps.executeQuery();
		
		Map<String,String> mapObj = null;
		while(rs.next()) {
			mapObj = new HashMap<String,String>();
			mapObj.put("userName", rs.getString("created_User"));
			mapObj.put("caseNumber", rs.getString("caseNumber"));
			returnObj.add(mapObj);
		}
		rs.close();
		ps.close();
		conn.close();
		this.closeSession(session);
		return returnObj;
    }
    
    @Override
    public List<Map<String,String>> caseStatisticsQuery(Object paramObj) throws SQLException{
    	JSONObject caseObj = (JSONObject) paramObj;
    	List<Map<String,String>> returnObj = new ArrayList<Map<String,String>>();
		
		Integer projectId = caseObj.getInt("projectId");
		
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement sta = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		// values bound to the placeholders, in order
		List<String> sqlArgs = new ArrayList<String>();
		
		// Only the optional filters use placeholders. sqlArgs must stay in the same order as they
		// appear in the SQL.
		sql.append("select count(pk_id) as caseNumber, created_User from " + setDatabase(projectId) + 
				       ".allcase where project_id = " + caseObj.getInt("projectId") + " and level = 1 ");
		// An empty createdDate skips this filter. It goes in WHERE, before the grouping.
		if(caseObj.getString("createdDate")!=null&&!caseObj.getString("createdDate").equals("")) {
			sql.append(" and created_Date = ?");
			sqlArgs.add(caseObj.getString("createdDate"));
		}
		sql.append(" group by created_User having created_user is not null");
		// This condition is appended after GROUP BY, so it becomes part of the HAVING clause and
		// filters groups by creator.
		if(caseObj.getString("userName")!=null&&!caseObj.getString("userName").equals("")) {
			sql.append(" and created_User = ?");
			sqlArgs.add(caseObj.getString("userName"));
		}

		sta = conn.prepareStatement(sql.toString());
		for(int i=0;i<sqlArgs.size();i++) {
			sta.setString(i+1, sqlArgs.get(i));
		}
		rs = sta.executeQuery();
		
		Map<String,String> mapObj = null;
		while(rs.next()) {
			mapObj = new HashMap<String,String>();
			mapObj.put("userName", rs.getString("created_User"));
			mapObj.put("caseNumber", rs.getString("caseNumber"));
			returnObj.add(mapObj);
		}
		rs.close();
		sta.close();
		conn.close();
		closeSession(session);
		return returnObj;
    }
    
    @Override
    public List<String> getAllUserName(JSONObject paramObj) throws SQLException{
    	List<String> userList = new ArrayList<String>();
    	
		Session session = openSession();
		Connection conn = session.connection();
		Integer projectId = paramObj.getInt("projectId");
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		// User names come from the schema given by DefaultSchema.getDatabase, not from
		// setDatabase.
		String sql = "select userName from " + DefaultSchema.getDatabase(projectId) + ".user_table";
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		
		while(rs.next()) {
			userList.add(rs.getString("userName"));
		}
		
		rs.close();
		ps.close();
		closeSession(session);
		return userList;
    }
    
    @Override
    @SuppressWarnings("unchecked")
	public List<AttriButeProject> getCaseAttributes(int moduleType,int projectId) {
    	Session session = null;
    	try{
    		session = openSession();
    		String sql = "select * from " + setDatabase(projectId) + ".AttriButeProject where Ap_moduleType = ? and projectId = ? order by Ap_order_Id";
    		List<AttriButeProject> list = session.createSQLQuery(sql).addEntity(AttriButeProject.class).setInteger(0, moduleType).setInteger(1, projectId).list();
    		return list;
    	}finally{
    		closeSession(session);
    	}
    }
    
    @Override
    public List<String[]> getCaseAttributesValues(int moduleType,int projectId,int caseId)
    throws SQLException{
    	List<String[]> valueList = null;
    	
    	Session session = null;
    	Connection conn = null;
    	PreparedStatement pstmt = null;
    	ResultSet rset = null;
    	try{
    		List<AttriButeProject> list = getCaseAttributes(moduleType,projectId);
    		if(list==null||list.size()==0) return valueList;
    		valueList = new ArrayList<String[]>();
    		session = openSession();
    		conn = session.connection();
    		StringBuffer sb = new StringBuffer();
    		sb.append("select ");
    		int i=0;
    		for(AttriButeProject ap : list){
    			// i works only as a first-column flag, so commas go between names. For column
    			// indexes 3 and 7 the query reads "select attribute_3,attribute_7 from ...".
    			if(i>0){
    				sb.append(",");
    			}else{
    				i++;
    			}
    			sb.append("attribute_").append(ap.getColumIndex());
    		}
    		sb.append(" from " + setDatabase(projectId) + ".allcase where project_id=? and pk_id=?");
    		pstmt = conn.prepareStatement(sb.toString());
    		pstmt.setInt(1, projectId);
    		pstmt.setInt(2, caseId);
    		rset=pstmt.executeQuery();
    		while(rset.next()){
    			for(AttriButeProject ap : list){
    				valueList.add(new String[]{ap.getColumIndex().toString(),rset.getString("attribute_"+ap.getColumIndex())});
    			}
    		}
    	}catch(SQLException e){
    		log.error(e.getMessage());
    		throw e;
    	}finally
          {
    		closeSession(rset, pstmt, conn, session);
          }
    	return valueList;
    }
    
   
    @Override
    public String getScenePrecondition(int sceneId,int projectId) throws SQLException{
    	Session session = null;
    	Connection conn = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	String precondition=null;
    	String sql = "select precondition from " + setDatabase(projectId) + ".tc_req_scene where pk_id = ? and project_id = ?";
    	try{
    		session = openSession();
    		conn = session.connection();
    		ps = conn.prepareStatement(sql);
    		ps.setInt(1, sceneId);
    		ps.setInt(2, projectId);
    		rs = ps.executeQuery();
    		if(rs.next())
    			precondition = rs.getString("precondition");
    	}catch(SQLException e){
    		log.error(e.getMessage());
    		throw e;
    	}finally
          {
    		closeSession(rs, ps, conn, session);
          }
    	return precondition;
    }
    
    @Override
    public List<ManualCase> getSceneSteps(int sceneId,int projectId) throws SQLException{
       	Session session = null;
    	Connection conn = null;
    	PreparedStatement ps = null;
    	ResultSet rs = null;
    	List<ManualCase> manualList = new ArrayList<ManualCase>();
    	String sql = "select seq,name,expected_result,description from " + setDatabase(projectId) + ".manualscene where fk_scene_id = ? and project_id = ?";
    	try{
    		session = openSession();
    		conn = session.connection();
    		conn.setAutoCommit(false);
    		ps = conn.prepareStatement(sql);
    		ps.setInt(1, sceneId);
    		ps.setInt(2, projectId);
    		rs = ps.executeQuery();
    		while(rs.next()){
    			ManualCase mcase = new ManualCase();
    			mcase.setSequence(rs.getInt("seq"));
    			mcase.setStep(rs.getString("name"));
    			mcase.setDescription(rs.getString("description"));
    			mcase.setExpectedResult(rs.getString("expected_result"));
    			manualList.add(mcase);
    		}
    		conn.commit();
    	}catch(Exception e){
    		conn.rollback();
    		e.printStackTrace();
    	}finally
          {
    		closeSession(null, ps, conn, session);
          }
    	return manualList;
    }
    @Override
    public void importSceneSteps(List<ManualCase> manualList,Allcase acase,String userName) throws SQLException{
    	Integer projectId = acase.getProjectId();
    	Session session = null;
    	Connection conn = null;
    	PreparedStatement ps = null;
    	String delSqlStr = "delete from " + setDatabase(projectId) + ".manualcase " +
    			                        "where table_name = ? and project_id = ?";
    	String preSqlStr="update " + setDatabase(projectId) + ".allcase set precondition = ? where pk_id = ? and PROJECT_ID = ?";
    	String addSqlstr = "insert into " + setDatabase(projectId) + ".manualcase " +
    			                        "(seq,contant,expected_result,project_id,table_name,created_date,designer,description) "+
    			                        "values(?,?,?,?,?,?,?,?)";
    	ManualCase mcase = null;
    	log.info("sql:"+delSqlStr);
    	log.info("sql:"+addSqlstr);
    	
    	try{
    		session = openSession();
    		conn = session.connection();
    		conn.setAutoCommit(false);
    		
    		ps = conn.prepareStatement(delSqlStr);
    		ps.setString(1, acase.getTableName());
    		ps.setInt(2, acase.getProjectId());
    		ps.executeUpdate();
    		
    		ps = conn.prepareStatement(preSqlStr);
    		ps.setString(1, acase.getPrecondition());
    		ps.setInt(2, acase.getPkId());
    		ps.setInt(3, acase.getProjectId());
    		ps.executeUpdate();
    		
    		ps = conn.prepareStatement(addSqlstr);
    		for(int i=0;i<manualList.size();i++){
    			mcase = manualList.get(i);
    			ps.setInt(1, mcase.getSequence());
    			ps.setString(2,mcase.getStep());
    			ps.setString(3, mcase.getExpectedResult());
    			ps.setInt(4, acase.getProjectId());
    			ps.setString(5, acase.getTableName());
    			// The creation time is read separately for each row.
    			ps.setString(6, StringUtil.getNow1());
    			ps.setString(7, userName);
    			ps.setString(8, mcase.getDescription());
    			ps.addBatch();
    		}
    		ps.executeBatch();
    		conn.commit();
    	}catch(Exception e){
    		conn.rollback();
    		e.printStackTrace();
    	}finally
    	{
    		closeSession(null, ps, conn, session);
    	}
    }
	private void test1(CaseDataItems root) {
		System.out.println(root.getCaseName()+"__"+root.getTier());
		List<CaseDataItems> children = root.getChildren();
		if(children!=null) {
			for(CaseDataItems child:children) {
				System.out.print("_ _ ");
				test1(child);
			}
		}
	}
	public static void main(String[] args) {
		TestCaseDAO dao = new TestCaseDAO();
		dao.test();
	}
	
	@Override
	public void clearReqImpact(Integer projectId,Integer level,Integer id,String tier) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = null;
		if(level==0) {
			sql = "update " + setDatabase(projectId) + ".allcase set case_req_impact = 0 where project_id = ? and tier like ?";
		}else {
			sql = "update " + setDatabase(projectId) + ".allcase set case_req_impact = 0 where project_id = ? and pk_id=?";
		}
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			if(level==0) {
				ps.setString(2, tier.concat("%"));
			}else {
				ps.setInt(2, id);
			}
			ps.execute();
			conn.commit();
			
		}catch(SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(null, ps, conn, session);
		}
	}
	
	@Override
	public void clearReqImpact(List<Integer> caseIds,Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = null;
		int count = 0;
		sql = "update " + setDatabase(projectId) + ".allcase set case_req_impact = 0 where project_id = ? and pk_id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			for(Integer caseId : caseIds) {
				ps.setInt(1, projectId);
				ps.setInt(2, caseId);
				ps.addBatch();
				count++;
				if(count%100==0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
		}catch(SQLException e) {
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		}finally {
			closeSession(null, ps, conn, session);
		}
		
	}
}

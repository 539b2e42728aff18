package com.lormeria.cbod.flex.dao.mysql.impl;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.dao.ISystemDAO;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import com.lormeria.cbod.flex.tcd.bean.DataBeanVo;
import com.lormeria.cbod.flex.tcd.bean.TestcaseInfoVo;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {

	private final ISystemDAO sysdao=DSDAOFactory.getInstance().getSystemDAO();
	

	@Override
	public boolean cancelRelateRTPoint(JSONObject param){
		// The project id selects the schema name used in the table prefix below. Any exception
		// rolls back the delete and returns false.
		String database=setDatabase(param.getInt("projectId"));
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is off, so the delete takes effect only at the commit below.
			conn.setAutoCommit(false);
			
			// one placeholder per test id
			String[] ids=param.getString("ids").split(",");
			StringBuilder marks=new StringBuilder();
			for(int i=0;i<ids.length;i++){
				if(i>0) marks.append(",");
				marks.append("?");
			}
			String sql=new StringBuilder("delete from ").append(database).append(".REQUIREMENT_TESTPOINT_SCENE where test_id in(").
					append(marks).append(") and rqid=?").toString();
			ps=conn.prepareStatement(sql);
			for(int i=0;i<ids.length;i++){
				ps.setInt(i+1, Integer.parseInt(ids[i].trim()));
			}
			// rqId always takes the slot after the last test id, so it must stay the final
			// placeholder.
			ps.setInt(ids.length+1, param.getInt("rqId"));
			ps.execute();
			conn.commit();
		} catch ( Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}
		return true;
	}
	@Override
	public boolean addRelateRTPoint(JSONObject param){
		String database=setDatabase(param.getInt("projectId"));
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			session = openSession();
			conn = session.connection();
			
			// The four values follow the table's column order: row id, test id, scene id, rqId.
			String sql=new StringBuilder("insert into ").append(database).append(".REQUIREMENT_TESTPOINT_SCENE values(?,?,?,?)").toString();
			ps=conn.prepareStatement(sql);
			int maxId;
			for(String testId:param.getString("ids").split(",")){
				// Each row draws its own id from the shared counter for this table and project
				// before it is batched.
				maxId=sysdao.increaseTranIndex("REQUIREMENT_TESTPOINT_SCENE", param.getInt("projectId"));
				ps.setInt(1,maxId);
				ps.setInt(2,Integer.parseInt(testId));
				ps.setInt(3, param.getInt("sceneId"));
				ps.setInt(4, param.getInt("rqId"));
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (Exception e) {
			// Any failure, including a non-numeric id, returns false instead of throwing.
			e.printStackTrace();
			return false;
		}finally{
			closeSession(rs, ps, conn, session);
		}
		return true;
	}
	@Override
	public List<UserTable> queryUserInCurrentProject(int projectId)
			throws SQLException {
		// Schema names are built as "testcenter_" plus the project id, so 12 becomes
		// testcenter_12.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<UserTable> tmp = new ArrayList<UserTable>();
		try {
			session = openSession();
			conn = session.connection();

			StringBuffer sqlstr = new StringBuffer();
			// The left join can return one row per function group for the same user, and column 7
			// becomes an empty string when the user has no group.
			sqlstr
					.append(new StringBuilder(
							"select u.id,u.username,u.realname,u.email,u.access_level,pult.is_book_mail,case when tmp.fun_group_name is null then '' else tmp.fun_group_name end fun_group_name,pult.access_level,tmp.is_default from testcenter_")
							.append(projectId).append(".user_table u")
							.toString());
			sqlstr
					.append(new StringBuilder(" inner join testcenter_")
							.append(projectId)
							.append(
									".project_user_list_table pult on u.id = pult.user_id")
							.toString());
			sqlstr
					.append(new StringBuilder(
							" left join (select username,fun_group_name,pt.is_default from testcenter_")
							.append(projectId)
							.append(".role_fun_group rfg,testcenter_")
							.append(projectId)
							.append(
									".priority_table pt where rfg.project_id = pt.project_Id and rfg.fk_priority_id = pt.pk_Id and rfg.project_Id = ")
							.append(projectId).append(")").toString());
			sqlstr
					.append(
							new StringBuilder(
									" tmp on id = tmp.username where pult.project_id = ")
									.append(projectId)
									.append(
											" and u.enabled = 1 order by tmp.is_default desc,tmp.username")
									.toString());

			pstmt = conn.prepareStatement(sqlstr.toString());
			rset = pstmt.executeQuery();
			UserTable ut = null;
			Map<String, String> tmpMap = new HashMap<String, String>();
			// Only the first row for a username creates an entry. A repeated username only
			// overwrites the group name on the most recently created entry.
			while (rset.next()) {
				if (!tmpMap.containsKey(rset.getString(2))) {
					ut = new UserTable();
					ut.setId(rset.getInt(1));
					ut.setUsername(rset.getString(2));
					ut.setRealname(rset.getString(3));
					ut.setEmail(rset.getString(4));
					// Column 5 is read as text and must parse as a short.
					ut.setAccessLevel(Short.parseShort(rset.getString(5)));
					ut.setIsBookMail(rset.getInt(6));

					ut.setAccessLevelValue(rset.getString(7));
					ut.setProjectRole(rset.getInt(8));
					ut.setDefaultPM(rset.getInt(9));
					tmp.add(ut);
					tmpMap.put(rset.getString(2), "");
				} else {
					ut.setAccessLevelValue(rset.getString(7));
				}
			}

			return tmp;
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * 加载指定key的属性值
	 * 
	 * @param plname
	 */
	@Override
	public JSONArray loadReqPriotry(String plname,int projectId){
		// The list comes from the shared testcenter schema keyed by plname and ordered by
		// tx_index. A SQL error is only printed, so the caller gets an empty or partial array.
		JSONArray prioArr = new JSONArray();
	   
	    Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rset = null;
	    String sql = "select tx_index,tx_desc,pk_id from testcenter.tx_pklistmemo where plname =? order by tx_index";
	    try{
	    	session = openSession();
	    	conn = session.connection();
	    	pstmt = conn.prepareStatement(sql);
	    	pstmt.setString(1, plname);
	    	rset = pstmt.executeQuery();
	    	while(rset.next()){
	    		JSONObject obj = new JSONObject();
	    		obj.put("id",rset.getInt(1));
	    		obj.put("name",rset.getString(2));
	    		obj.put("pk_id", rset.getString(3));
	    		prioArr.add(obj);
	    	}
	    }catch (SQLException e){
	      e.printStackTrace();
	    }finally{
	      closeSession(rset, pstmt, conn, session);
	    }
	    return prioArr;
	  }
	
	/**
	 * 加载指定key的属性值
	 * 
	 * @param plname
	 */
	@Override
	public JSONArray loadReqState(String plname,int projectId){
		// This uses the same query and row shape as loadReqPriotry. A SQL error likewise yields an
		// empty or partial array.
		JSONArray stateArr = new JSONArray();
		Session session = null;
	    Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rset = null;
	    String sql = "select tx_index,tx_desc,pk_id from testcenter.tx_pklistmemo where plname =? order by tx_index";
	    try{
	    	session = openSession();
	    	conn = session.connection();
	    	pstmt = conn.prepareStatement(sql);
	    	pstmt.setString(1, plname);
	    	rset = pstmt.executeQuery();
	    	while(rset.next()){
	    		JSONObject obj = new JSONObject();
	    		obj.put("id",rset.getInt(1));
	    		obj.put("name",rset.getString(2));
	    		obj.put("pk_id", rset.getString(3));
	    		stateArr.add(obj);
	    	}
	    }catch (SQLException e){
	      e.printStackTrace();
	    }finally{
	      closeSession(rset, pstmt, conn, session);
	    }
	    return stateArr;
	}
	
	/**
	 * 保存转换后的测试用例
	 * @param handleTestcaseInfoVoList
	 * @param projectId
	 * @param userId
	 * @param reqId
	 * @return
	 * @throws SQLException
	 */
	@Override
	public JSONArray saveTcd_tmpCase(List<TestcaseInfoVo> handleTestcaseInfoVoList, Integer projectId, Integer userId, Integer reqId, String sceneId) throws SQLException{
		// The delete and the inserts share one transaction, so re-saving replaces the earlier rows
		// for this user, requirement and scene.
		Session session = null;
	    Connection conn = null;
	    PreparedStatement ps = null;
	    JSONArray returnCaseList=new JSONArray();
	    JSONObject caseObj=null;
	    JSONObject dataObj=null;
	    JSONArray dataArr=null;
	    
	    try{
	    	String  database=setDatabase(projectId);
	    	session = openSession();
		    conn = session.connection();
		    conn.setAutoCommit(false);
		    String sql;
		    
		    //先清空以前数据
		    sql = "delete from " + database + ".tcd_tmp_case where userId = ? and reqId = ? and sceneId = ?";
		    ps = conn.prepareStatement(sql);
		    ps.setInt(1, userId);
		    ps.setInt(2, reqId);
		    ps.setString(3, sceneId);
		    ps.executeUpdate();
		    ps.close();
		    
		    //向临时测试用例转换
		    sql = "insert into " + database + ".tcd_tmp_case (userId,reqId,sceneId,groupkey,caseindex,isinsert,testItemId,testName,rbtv_final,rbtv_tmp,testcaseName,dataBean,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		    ps = conn.prepareStatement(sql);
		    // Every row written in one call shares this millisecond timestamp as its groupkey.
		    String key=new StringBuilder().append(System.currentTimeMillis()).toString();
		    int index=0;
		    for (TestcaseInfoVo caseBean : handleTestcaseInfoVoList){
		    	// Only the first 200 cases go into the returned array, but every case is inserted.
		    	if(index<200){
					caseObj=new JSONObject();
		    		caseObj.put("index", caseBean.getIndex());
		    		caseObj.put("testcaseName", caseBean.getTestcaseName());
		    		caseObj.put("type", caseBean.getType());
		    		dataArr=new JSONArray();
		    		for (DataBeanVo dataBean :caseBean.getDataBeanVoList()){
		    			dataObj=new JSONObject();
		    			dataObj.put("dataValue", dataBean.getDataValue());
		    			dataArr.add(dataObj);
		    		}
		    		caseObj.put("dataBeanVoList", dataArr);
		    		returnCaseList.add(caseObj);
		    	}
		    	// index is counted before the check below, so the batch is flushed after rows 200,
		    	// 400 and so on.
		    	index++;
		    	
		    	int i = 1;
		    	ps.setInt(i++, userId);
		    	ps.setInt(i++, reqId);
		    	ps.setString(i++, sceneId);
		    	ps.setString(i++, key);
		    	ps.setInt(i++, caseBean.getIndex());
		    	// Booleans and the rbtv values are stored as their string forms, so isinsert holds
		    	// "true" or "false".
		    	ps.setString(i++, new StringBuilder().append(caseBean.isInsert()).toString());
		    	ps.setString(i++, caseBean.getTestItemTimeId());
		    	ps.setString(i++, caseBean.getTestName());
		    	ps.setString(i++, new StringBuilder().append(caseBean.getRbtv_final()).toString());
		    	ps.setString(i++, new StringBuilder().append(caseBean.getRbtv_tmp()).toString());
		    	ps.setString(i++, caseBean.getTestcaseName());
		    	// dataBean holds the data list as a JSON array string. getTcdCaseList parses it
		    	// back and reads each element's dataValue.
		    	ps.setString(i++, JSONArray.fromObject(caseBean.getDataBeanVoList()).toString());
		    	ps.setInt(i++, caseBean.getType());
		    	ps.addBatch();
		    	if(index%200==0){
		    		ps.executeBatch();
		    	}
		    }
		    // This sends any rows left after the last full group of 200.
		    ps.executeBatch();
		    conn.commit();
	    }catch (SQLException e){
		    e.printStackTrace();
		    throw e;
	    }finally{
	      closeSession(null, ps, conn, session);
	    }
	    return returnCaseList;
	}
	
	/**
	 * 获取要导入的测试用例
	 * @param indexs
	 * @param reqId
	 * @param userId
	 * @throws SQLException
	 */
	@Override
	public JSONArray getTcdImportCase(String[] indexs, Integer projectId, Integer userId, Integer reqId, String sceneId) throws SQLException{
		Session session = null;
	    Connection conn = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    JSONArray caseList=new JSONArray();
	    try{
	    	session = openSession();
		    conn = session.connection();
		    
		    String database=setDatabase(projectId);
		    
		    StringBuffer sql=new StringBuffer("select * from ").append(database).append(".tcd_tmp_case where reqId = ? and userId = ? and sceneId = ?");
		    // With no indexes, every case for this requirement, user and scene is returned. For
		    // {"2","5"} the filter becomes "( caseindex = ? or caseindex = ?)" bound at indexes 4
		    // and 5.
		    if(indexs.length>0){
		    	StringBuffer condition=new StringBuffer();
		    	for(String index:indexs){
		    		if(condition.length()>0) condition.append(" or ");
		    		condition.append(" caseindex = ?");
		    	}
		    	sql.append(" and (").append(condition).append(")");
		    }
		    ps=conn.prepareStatement(sql.toString());
		    ps.setInt(1, reqId);
		    ps.setInt(2, userId);
		    ps.setString(3, sceneId);
		    // Index values start at parameter 4, after reqId, userId and sceneId in that order.
		    for(int i=0;i<indexs.length;i++){
		    	ps.setString(4+i, indexs[i]);
		    }
		    rs = ps.executeQuery();
		    JSONObject caseBean=null;
		    while(rs.next()){
		    	caseBean=new JSONObject();
		    	caseBean.put("index", rs.getInt("caseindex"));
		    	caseBean.put("type", rs.getString("type"));
		    	// Every returned case is flagged as selected.
		    	caseBean.put("select", true);
		    	caseBean.put("insert", rs.getBoolean("isinsert"));
		    	caseBean.put("testItemTimeId", rs.getString("testItemId"));
		    	caseBean.put("testName", rs.getString("testName"));
		    	caseBean.put("rbtv_final", rs.getString("rbtv_final"));
		    	caseBean.put("testcaseName", rs.getString("testcaseName"));
		    	caseBean.put("dataBeanVoList", rs.getString("dataBean"));
		    	caseList.add(caseBean);
		    }
	    }catch (SQLException e){
		    e.printStackTrace();
		    throw e;
	    }finally{
	      closeSession(rs, ps, conn, session);
	    }
	    
	    return caseList;
	}
	
	/**
	 * 更新临时测试用例，标记要转存的
	 * @param indexs
	 * @param reqId
	 * @param userId
	 * @throws SQLException
	 */
	@Override
	public void updateTcdImportCaseInsert(String[] indexs, Integer projectId, Integer userId, Integer reqId, String sceneId) throws SQLException{
		Session session = null;
	    Connection conn = null;
	    PreparedStatement ps = null;
	    try{
	    	session = openSession();
		    conn = session.connection();
		    
		    String database=setDatabase(projectId);
		    
		    // This writes the string 'true', the same form saveTcd_tmpCase stores. An empty index
		    // array marks every case for this requirement, user and scene.
		    StringBuffer sql=new StringBuffer("update "+database+".tcd_tmp_case set isinsert = 'true' where reqId = ? and userId = ? and sceneId = ?");
		    if(indexs.length>0){
		    	StringBuffer condition=new StringBuffer();
		    	for(String index:indexs){
		    		if(condition.length()>0) condition.append(" or ");
		    		condition.append(" caseindex = ?");
		    	}
		    	sql.append(" and (").append(condition).append(")");
		    }
		    ps=conn.prepareStatement(sql.toString());
		    ps.setInt(1, reqId);
		    ps.setInt(2, userId);
		    ps.setString(3, sceneId);
		    for(int i=0;i<indexs.length;i++){
		    	ps.setString(4+i, indexs[i]);
		    }
		    ps.executeUpdate();
		    conn.commit();
	    }catch (SQLException e){
		    e.printStackTrace();
		    throw e;
	    }finally{
	      closeSession(null, ps, conn, session);
	    }
	    
	}
	
	/**
	 * 更新测试用例临时表名称
	 * @param indexs
	 * @param projectId
	 * @param userId
	 * @param reqId
	 * @param sceneId
	 * @throws SQLException
	 */
	@Override
	public void updateTcdCaseName(String[] indexs, Integer projectId, Integer userId, Integer reqId, String sceneId, String caseName) throws SQLException{
		Session session = null;
	    Connection conn = null;
	    PreparedStatement ps = null;
	    try{
	    	session = openSession();
		    conn = session.connection();
		    
		    String database=setDatabase(projectId);
		    StringBuffer sql=new StringBuffer();
		    // An empty index array leaves every name unchanged.
		    if(indexs.length>0){
		    	sql.append("update ").append(database).append(".tcd_tmp_case set testcaseName = ? where reqId = ? and userId = ? and sceneId = ? and caseindex = ?");
		    	ps=conn.prepareStatement(sql.toString());
		    	for(int i=0;i<indexs.length;i++){
		    		// Each case is named caseName, a dash, then its index, so "Login" with index 3
		    		// becomes "Login-3".
		    		ps.setString(1, caseName.concat("-").concat(indexs[i]));
				    ps.setInt(2, reqId);
				    ps.setInt(3, userId);
				    ps.setString(4, sceneId);
				    ps.setString(5, indexs[i]);
					ps.addBatch();
		    	}
		    	ps.executeBatch();
		    	conn.commit();
		    }
	    }catch (SQLException e){
		    e.printStackTrace();
		    throw e;
	    }finally{
	      closeSession(null, ps, conn, session);
	    }
	    
	}
	
	/**
	 * 获取分页测试用例列表
	 * @param projectId
	 * @param userId
	 * @param reqId
	 * @param sceneId
	 * @return
	 * @throws SQLException 
	 */
	@Override
	public JSONArray getTcdCaseList(Integer projectId, Integer userId, Integer reqId, String sceneId, Integer pageCount, Integer pageIndex) throws SQLException{
		Session session = null;
	    Connection conn = null;
	    PreparedStatement ps = null;
	    ResultSet rs = null;
	    JSONArray returnCaseList=new JSONArray();
	    JSONObject caseObj=null;
	    JSONObject dataObj=null;
	    JSONArray dataArr=null;
	    try{
	    	session = openSession();
		    conn = session.connection();
	    	String database=setDatabase(projectId);
	    	String sql=new StringBuilder("select caseindex,testcaseName,type,dataBean,isinsert,testItemId,testName from ").
	    			               append(database).append(".tcd_tmp_case where userId = ? and reqId = ? and sceneId = ? limit ? , ?").toString();
	    	ps=conn.prepareStatement(sql);
	    	ps.setInt(1, userId);
	    	ps.setInt(2, reqId);
	    	ps.setString(3, sceneId);
	    	// pageIndex counts from 1. For page 3 of size 20 this gives "limit 40, 20".
	    	ps.setInt(4, (pageIndex-1)*pageCount);
	    	ps.setInt(5, pageCount);
	    	rs=ps.executeQuery();
	    	while (rs.next()){
				caseObj=new JSONObject();
				caseObj.put("index", rs.getString("caseindex"));
				caseObj.put("testcaseName", rs.getString("testcaseName"));
				caseObj.put("type", rs.getInt("type"));
				caseObj.put("insert", rs.getBoolean("isinsert"));
				caseObj.put("testName", rs.getString("testName"));
				caseObj.put("testItemTimeId", rs.getString("testItemId"));
	    		String dataBean=rs.getString("dataBean");
	    		// The stored dataBean must be a JSON array of objects that each carry dataValue.
	    		JSONArray tmpArr=JSONArray.fromObject(dataBean);
	    		dataArr=new JSONArray();
	    		for (int i = 0; i < tmpArr.size(); i++){
	    			dataObj=new JSONObject();
	    			dataObj.put("dataValue", tmpArr.getJSONObject(i).getString("dataValue"));
	    			dataArr.add(dataObj);
	    		}
	    		caseObj.put("dataBeanVoList", dataArr);
	    		returnCaseList.add(caseObj);
	    	}
	    }catch (SQLException e){
		    e.printStackTrace();
		    throw e;
	    }finally{
	      closeSession(rs, ps, conn, session);
	    }
	    return returnCaseList;
	}
	
	/**
	 * 判断requirement_id在数据中是否存在
	 * @param reqId
	 * @return
	 * @throws SQLException 
	 */
	@Override
	public boolean isReqExist(int reqId,int projectId) throws SQLException{
		Session session = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        boolean flag=false;
        try{
        	String database=setDatabase(projectId);
            session = openSession();
            conn = session.connection();
            
            // The requirement must match both the project id and RQID. One matching row is enough
            // to return true.
            String sql ="SELECT RQID FROM "+database+".requirement r where project_Id=? and RQID = ?";
            stmt = conn.prepareStatement(sql);
            stmt.setInt(1, projectId);
            stmt.setInt(2, reqId);
            rset = stmt.executeQuery();
            if (rset.next()){
            	flag=true;
            }
        }catch (SQLException ex){
        	throw ex;
        }
        finally{
        	closeSession(rset, stmt, conn, session);
        }
        return flag;
	}
	
}

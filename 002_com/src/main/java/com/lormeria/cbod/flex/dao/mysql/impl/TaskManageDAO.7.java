package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.ITaskManageDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TaskManageDAO extends DbConnection implements ITaskManageDAO{

	static Log log = LogFactory.getLog(TaskManageDAO.class);

	@SuppressWarnings("unchecked")
	public  void saveReqReviewInfoTest(Integer projectId, String reqId,
	        Integer userId, Integer reviewStatus, String reviewRemark) throws SQLException
	{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;

		String[] reqIds = reqId.split(",");

		String sql = "update tc_req_review set status = ? ,review_datetime =?, remark = ? where project_id = ? and " 
    				+ "reviewer = ? and fk_rq_id = ? ";
		//更新review表状态
	    try
	    {
	    	conn.setAutoCommit(false);
	    	ps = conn.prepareStatement(sql);
	    	for(String id :reqIds)
	        {
	            ps.setInt(1,reviewStatus);
	            ps.setString(2,StringUtil.getNow1());
	            ps.setString(3,reviewRemark);
	            ps.setInt(4,projectId);
	            ps.setInt(5, userId);
	            ps.setInt(6,Integer.valueOf(id));
	            ps.addBatch();
	        }
	        ps.executeBatch();


	    	//更新需求状态,待评审1；通过2；不通过3
	    	JSONObject josnObject = null;
	    	JSONObject json = null;
	    	sql = "UPDATE requirement SET REVIEW = ? where rqid=? AND PROJECT_ID = ?";
	    	ps = conn.prepareStatement(sql);
	    	for(String id :reqIds)
	    	{
	    		josnObject = new JSONObject();
	    		josnObject = this.getTaskName(projectId, Integer.parseInt(id), 2, conn);
	    		json = this.getRule(josnObject.getInt("ruleId"), conn);
	    		Integer returnType = null;
	    		switch(json.getInt("type"))
	    		{
		    		case 1:
		    			returnType = this.checkReviewPercent(projectId, 1, Integer.parseInt(id), conn, json.getInt("level"));
		    			break;
		    		case 2:
		    			returnType = this.checkReviewRoleOneOrAll(1, Integer.parseInt(id), conn, json.getString("roles"),projectId);
		    			break;
		    		case 3:
		    			int  returnTypePer = this.checkReviewPercent(projectId, 1, Integer.parseInt(id), conn, json.getInt("level"));
		    			int  returnTypeRol = this.checkReviewRoleOneOrAll(1, Integer.parseInt(id), conn, json.getString("roles"),projectId);
		    			if(returnTypePer == 3 && returnTypeRol == 3)
		    			{
		    				returnType = 3;
		    			}else if(returnTypePer == 2 && returnTypeRol == 2)
		    			{
		    				returnType = 2;
		    			}else
		    			{
		    				returnType = 1;
		    			}
		    			break;
	    		}
	    		ps.setInt(1, returnType);
	    		ps.setInt(2, Integer.parseInt(id));
	    		ps.setInt(3,projectId);
	    		ps.addBatch();
	    	}
	    	ps.executeBatch();
 
	        conn.commit();
	    }
	    catch(SQLException e)
	    {
	        log.error(e.getMessage());
	        conn.rollback();
	        throw e;
	    }
	    finally
	    {
	        this.closeSession(null, ps, conn,session);
	    }
	}

	/**
	* 用例需求 审核通过，不通过，接口
	* */
	@SuppressWarnings("unchecked")
	public  void saveCaseReviewInfoTest(Integer projectId, String caseIdStr,
	        Integer userId, Integer reviewStatus, String reviewRemark) throws SQLException
	{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;

		String sql = "update tc_allcase_review set status = ? ,review_datetime =?, remark = ? where project_id = ? and " 
    				+ "reviewer = ? and fk_case_id = ? ";
	    try
	    {
	    	StringBuffer sb = new StringBuffer();
	    	
	        conn.setAutoCommit(false);
	        String[] caseIdArr = caseIdStr.split(",");
	        ps = conn.prepareStatement(sql);
	        for(int i =0;i<caseIdArr.length; i++)
	        {
	        	if(!"".equals(caseIdArr[i]))
	        	{
	        		ps.setInt(1,reviewStatus);
	        		ps.setString(2,StringUtil.getNow1());
	        		ps.setString(3,reviewRemark);
	        		ps.setInt(4,projectId);
	        		ps.setInt(5,userId);
	        		ps.setInt(6,Integer.parseInt(caseIdArr[i]));
	        		
	        		if(sb.length()>0)
	        		sb.append(" or ");
	        		sb.append(" fk_case_id = ").append(caseIdArr[i]);
	        	
	        		ps.addBatch();
	        		if (i % 100 == 0){
	        			ps.executeBatch();
	        		}
	        	}
	        }
	        ps.executeBatch();

			//更新用例状态,待评审1；通过2；不通过3
	    	JSONObject josnObject = null;
	    	JSONObject json = new JSONObject();
	    	sql = "update allcase set auditing_state = ? where pk_id = ? and project_id = ?";
	    	ps = conn.prepareStatement(sql);
	    	for(String id : caseIdArr)
	    	{
	    		josnObject = new JSONObject();
	    		josnObject = this.getTaskName(projectId, Integer.parseInt(id), 4, conn);
	    		json = this.getRule(josnObject.getInt("ruleId"), conn);
	    		Integer returnType = null;
	    		switch(json.getInt("type"))
	    		{
		    		case 1:
		    			returnType = this.checkReviewPercent(projectId,2, Integer.parseInt(id), conn, json.getInt("level"));
		    			break;
		    		case 2:
		    			returnType = this.checkReviewRoleOneOrAll(2, Integer.parseInt(id), conn, json.getString("roles"),projectId);
		    			break;
		    		case 3:
		    			int  returnTypePer = this.checkReviewPercent(projectId, 2, Integer.parseInt(id), conn, json.getInt("level"));
		    			int  returnTypeRol = this.checkReviewRoleOneOrAll(2, Integer.parseInt(id), conn, json.getString("roles"),projectId);
		    			if(returnTypePer == 3 && returnTypeRol == 3)
		    			{
		    				returnType = 3;
		    			}else if(returnTypePer == 2 && returnTypeRol == 2)
		    			{
		    				returnType = 2;
		    			}else
		    			{
		    				returnType = 1;
		    			}
		    			break;
	    		}
	    		ps.setInt(1, returnType);
	    		ps.setInt(2, Integer.parseInt(id));
	    		ps.setInt(3,projectId);
	    		ps.addBatch();
	    	}
	    	ps.executeBatch();
	        conn.commit();
	    }
	    catch(SQLException e)
	    {
	        log.error(e.getMessage());
	        conn.rollback();
	        throw e;
	    }
	    finally
	    {
	        this.closeSession(null, ps, conn,session);
	    }
	}

	/**
	* 测试计划审核
	* update testPlan set review
	 * */
	@SuppressWarnings("unchecked")
	public  void savePlanReviewInfoTest(Integer projectId, String caseIdStr,
	        Integer userId, Integer reviewStatus, String reviewRemark) throws SQLException
	{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;

		String sql = "update tc_scene_review set status = ? ,review_datetime =?, remark = ? where project_id = ? and " 
    				+ "reviewer = ? and fk_scene_id = ? ";
	    try
	    {
	        conn.setAutoCommit(false);
	        String[] caseIdArr = caseIdStr.split(",");
	        ps = conn.prepareStatement(sql);
	        for(int i =0;i<caseIdArr.length; i++)
	        {
	        	if(!"".equals(caseIdArr[i]))
	        	{
	        		ps.setInt(1,reviewStatus);
	        		ps.setString(2,StringUtil.getNow1());
	        		ps.setString(3,reviewRemark);
	        		ps.setInt(4,projectId);
	        		ps.setInt(5,userId);
	        		ps.setInt(6,Integer.parseInt(caseIdArr[i]));
	        		ps.addBatch();
	        		if (i % 100 == 0){
	        			ps.executeBatch();
	        		}
	        	}
	        }
	        ps.executeBatch();
	        
	        //更新测试计划状态,待评审1；通过2；不通过3
	        JSONObject josnObject = null;
	        JSONObject json = new JSONObject();
	    	sql = "update testplan set review = ? where pk_id = ? and project_id = ?";
	    	ps = conn.prepareStatement(sql);
	    	for(String id : caseIdArr)
	    	{
	    		josnObject = new JSONObject();
	    		josnObject = this.getTaskName(projectId, Integer.parseInt(id), 5, conn);
	    		json = this.getRule(josnObject.getInt("ruleId"), conn);
	    		Integer returnType = null;
	    		switch(json.getInt("type"))
	    		{
		    		case 1:
		    			returnType = this.checkReviewPercent(projectId, 3, Integer.parseInt(id), conn, json.getInt("level"));
		    			break;
		    		case 2:
		    			returnType = this.checkReviewRoleOneOrAll(3, Integer.parseInt(id), conn, json.getString("roles"),projectId);
		    			break;
		    		case 3:
		    			int  returnTypePer = this.checkReviewPercent(projectId, 3, Integer.parseInt(id), conn, json.getInt("level"));
		    			int  returnTypeRol = this.checkReviewRoleOneOrAll(3, Integer.parseInt(id), conn, json.getString("roles"),projectId);
		    			if(returnTypePer == 2 && returnTypeRol == 2)
		    			{
		    				returnType = 2;
		    			}else if(returnTypePer == 3 || returnTypeRol == 3)
		    			{
		    				returnType = 3;
		    			}else
		    			{
		    				returnType = 1;
		    			}
		    			break;
	    		}
	    		ps.setInt(1, returnType);
	    		ps.setInt(2, Integer.parseInt(id));
	    		ps.setInt(3,projectId);
	    		ps.addBatch();
	    	}
	    	ps.executeBatch();
	    	
	        conn.commit();
	    }
	    catch(SQLException e)
	    {
	        log.error(e.getMessage());
	        conn.rollback();
	        throw e;
	    }
	    finally
	    {
	        this.closeSession(null, ps, conn,session);
	    }
	}
	/***
	 * 
	 * @param type 1：req;2:case;3:plan
	 * @param reviewId
	 * @param conn
	 * @param rule
	 * @return 1：待评审;2:审核通过;3:不通过
	 */
	public Integer checkReviewPercent(int projectId, int type,int reviewId,Connection conn,double rule)
	{
		double totalCount = 0;
		double succCount = 0;
		double failCount = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sqlTo = null;/***评审总数**/
		String sqlToReq ="SELECT count(*) from tc_req_review WHERE fk_rq_id = ? and project_id=?";
    	String sqlToCase ="SELECT count(*) from tc_allcase_review WHERE fk_case_id = ? and project_id=?";
    	String sqlToPlan ="SELECT count(*) from tc_scene_review WHERE fk_scene_id = ? and project_id=?";
    	
    	String sqlSu = null;/**评审通过数*/
    	String sqlSuReq = "SELECT count(*) from tc_req_review WHERE fk_rq_id = ? AND `status` = 1 and project_id=?";
    	String sqlSuCase = "SELECT count(*) from tc_allcase_review WHERE fk_case_id = ? AND `status` = 1 and project_id=?";
    	String sqlSuPlan = "SELECT count(*) from tc_scene_review WHERE fk_scene_id = ? AND `status` = 1 and project_id=?";
    	
    	String sqlFa = null;/***评审不通过数*/
    	String sqlFaReq = "SELECT count(*) from tc_req_review WHERE fk_rq_id = ? AND `status` = 2 and project_id=?";
    	String sqlFaCase = "SELECT count(*) from tc_allcase_review WHERE fk_case_id = ? AND `status` = 2 and project_id=?";
    	String sqlFaPlan = "SELECT count(*) from tc_scene_review WHERE fk_scene_id = ? AND `status` = 2 and project_id=?";
    	switch(type)
    	{
    		case 1:
    			sqlTo = sqlToReq;
    			sqlSu = sqlSuReq;
    			sqlFa = sqlFaReq;
    			break;
    		case 2:
    			sqlTo = sqlToCase;
    			sqlSu = sqlSuCase;
    			sqlFa = sqlFaCase;
    			break;
    		case 3:
    			sqlTo = sqlToPlan;
    			sqlSu = sqlSuPlan;
    			sqlFa = sqlFaPlan;
    			break;
    	}
    	try{
    		ps = conn.prepareStatement(sqlTo);
    		ps.setInt(1, reviewId);
    		ps.setInt(2,projectId);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			totalCount = rs.getDouble(1);/***评审总数**/
    		}
    		ps = conn.prepareStatement(sqlSu);
    		ps.setInt(1, reviewId);
    		ps.setInt(2,projectId);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			succCount = rs.getDouble(1);/***已评审通过数**/
    		}
    		ps = conn.prepareStatement(sqlFa);
    		ps.setInt(1, reviewId);
    		ps.setInt(2,projectId);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			failCount = rs.getDouble(1);/***未评审通过数**/
    		}
    		
    		if((succCount/totalCount)*100>=rule)
    		{
    			return 2;
    		}else if((failCount/totalCount)*100>(100 -rule))
    		{
    			return 3;
    		}else
    		{
    			return 1;
    		}
    	}catch (Exception e) {
    		log.error(e.getMessage());
    		e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, null,null);
		}
    	
		return null;
	}
	/**
	* 获取评审规则
	 * */
	public JSONObject getRule(int ruleId,Connection conn)
	{
		JSONObject json = new JSONObject();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql ="SELECT type,level,roles from review_rule WHERE ID=?";
		try{
    		ps = conn.prepareStatement(sql);
    		ps.setInt(1, ruleId);
    		rs = ps.executeQuery();
    		if(rs.next()){
    			json.put("type", rs.getInt("type"));/**规则类型**/
    			if(rs.getString("level")!=null && !"".equals(rs.getString("level")))
    			{
    				json.put("level", (11-Integer.parseInt(rs.getString("level")))*10);/**通过百分比**/
    			}
    			json.put("roles", rs.getString("roles"));/**评审角色**/
    		}
    		return json;
    	}catch (Exception e) {
    		log.error(e.getMessage());
    		e.printStackTrace();
		}finally{
			this.closeSession(rs, ps, null,null);
		}
		return json;
	}
	
	/** 加载评审历史 **/
	public JSONArray loadReviewHistory(int projectId,int userId,int type)throws SQLException{
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		JSONObject json=null;
		JSONArray jsonArr=new JSONArray();
		String sql=null;
		Map<String,String> versionMap=null;
		String sqlReq="select r.rqId,r.name,rr.pk_id,rr.status,rr.review_datetime,rr.remark from requirement as r "
						+" inner join tc_req_review as rr on r.rqId = rr.fk_rq_id "
						+" where r.project_id = ? and rr.project_id = ? and rr.status!=0 and rr.reviewer = ?";
				
		String sqlCase="select c.pk_id,c.name,cr.pk_id,cr.status,cr.review_datetime,cr.remark from allcase c "
						+" inner join tc_allcase_review cr on c.project_id = cr.project_id and c.pk_id = cr.fk_case_id "
						+" where cr.status != 0 and c.project_id = ? AND cr.PROJECT_ID=? and cr.reviewer = ?";
				
		String sqlPlan="select r.pk_id,r.name,rr.pk_id,rr.status,rr.review_datetime,rr.remark,r.tier from testplan as r "
						+" inner join tc_scene_review as rr on r.pk_id = rr.fk_scene_id "
						+" where r.project_id = ? and rr.project_id = ? and rr.status!=0 and rr.reviewer = ?";	
		
		int reviewType=0;
		try{
			session=this.openSession();
			conn=session.connection();
			switch(type){
				case 1:
					sql=sqlReq;
					reviewType=2;
					break;
				case 2:
					sql=sqlCase;
					reviewType=4;
					break;
				case 3:
					sql=sqlPlan;
					reviewType=5;
					//获取所有版本编号对应名称
					versionMap = getAllVersionNameByProjectId(projectId, conn);
					break;
			}
			ps=conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, projectId);
			ps.setInt(3, userId);
			rs=ps.executeQuery();
			while(rs.next()){
				json=new JSONObject();
				JSONObject temp=this.getTaskName(projectId, rs.getInt(1), reviewType, conn);
				json.put("reviewTaskID", temp.getString("taskId"));
				json.put("reviewTaskName", temp.getString("taskName"));
				json.put("reviewItemId", rs.getInt(1));
				json.put("reviewItemName", rs.getString(2));
				if(rs.getInt(4)==1){
					json.put("desState", "已审核");
				}else if(rs.getInt(4)==2){
					json.put("desState", "已拒绝");
				}
				json.put("reviewTime", rs.getTimestamp(5).toLocaleString());
				json.put("createName", temp.get("createName"));
				json.put("remark", rs.getString("remark"));
				//如果是测试计划，需要获取对应版本名称
				if(type==3){
					json.put("versionName", versionMap.get(rs.getString("tier").substring(0, 3)));
				}
				jsonArr.add(json);
			}
		}finally{
			this.closeSession(rs, ps, conn,session);
		}
		return jsonArr;
	}
	/**
	 * 条件行加载评审历史
	 * @param type
	 * @param projectId
	 * @param userId
	 * @param conditions
	 * @return
	 * @throws SQLException
	 */
	public JSONArray loadReviewHistoryByCon(int type,int projectId,int userId,String conditions)throws SQLException{
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		JSONObject json=null;
		JSONArray jsonArr=new JSONArray();
		String sql=null;
		String sqlReq="SELECT * from (SELECT a.id,a.Task_Name,a.Task_Creator,b.TC_LINK_ID from tc_task a"
				+" LEFT JOIN tc_task_links b on a.ID=b.TC_TASK_ID) le"
				+" RIGHT JOIN " 
				+" (SELECT r.rqId,r.name,r.project_id,rr.reviewer,rr.status,rr.review_datetime FROM requirement r"
				+" INNER JOIN tc_req_review rr ON r.rqid=rr.fk_rq_id AND r.project_id =rr.PROJECT_ID) "
				+" rg ON le.TC_LINK_ID = rg.rqid where project_id =? and status!=0 AND reviewer = ? ";
				
		String sqlCase="SELECT * from (SELECT a.id,a.Task_Name,a.Task_Creator,b.TC_LINK_ID from tc_task a"
				+" LEFT JOIN tc_task_links b on a.ID=b.TC_TASK_ID) le"
				+" RIGHT JOIN " 
				+" (SELECT r.pk_id,r.name,r.project_id,rr.reviewer,rr.status,rr.review_datetime FROM allcase r" 
				+" INNER JOIN tc_allcase_review rr ON r.pk_id=rr.fk_case_id AND r.project_id =rr.PROJECT_ID) "
				+" rg ON le.TC_LINK_ID = rg.pk_id where project_id = ? and status!=0 AND reviewer = ? ";
				
		String sqlPlan="SELECT * from (SELECT a.id,a.Task_Name,a.Task_Creator,b.TC_LINK_ID from tc_task a" 
				+" LEFT JOIN tc_task_links b on a.ID=b.TC_TASK_ID) le"
				+" RIGHT JOIN " 
				+" (SELECT r.pk_id,r.name,r.project_id,rr.reviewer,rr.status,rr.review_datetime FROM testplan r"
				+" INNER JOIN tc_scene_review rr ON r.pk_id=rr.fk_scene_id AND r.project_id =rr.PROJECT_ID) "
				+" rg ON le.TC_LINK_ID = rg.pk_id where project_id = ? and status!=0 AND reviewer = ? ";		
		
		switch(type){
			case 0:
				sql=sqlReq;
				break;
			case 1:
				sql=sqlCase;
				break;
			case 2:
				sql=sqlPlan;
				break;
		}
		if(null!=conditions&&!conditions.equals("")){
			sql+=conditions;
		}
		try{
			session=this.openSession();
			conn=session.connection();
			ps=conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, userId);
			rs=ps.executeQuery();
			while(rs.next()){
				json=new JSONObject();
				json.put("reviewTaskID", rs.getInt(1));
				json.put("reviewTaskName", rs.getString(2));
				json.put("reviewItemId", rs.getInt(4));
				json.put("reviewItemName", rs.getString(6));
				if(rs.getInt(9)==1){
					json.put("desState", "已审核");
				}else if(rs.getInt(9)==2){
					json.put("desState", "已拒绝");
				}
				json.put("reviewTime", rs.getString(10));
				json.put("createName", rs.getString(3));
				jsonArr.add(json);
			}
		}finally{
			this.closeSession(rs, ps, conn,session);
		}
		return jsonArr;
	}

}

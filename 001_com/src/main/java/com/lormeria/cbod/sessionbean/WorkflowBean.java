/*
 * Holds one user's workflow state for a single bug: its ids, the current act and status, the
 * single-step state, the target act and a map from act ids to act names. The state is written back
 * to that bug's bug_table row, or used to abandon a stepped act through the workflow engine.
 * setBugId also fills workflowId, so it must run before abandonSteppedActivity, which looks the
 * workflow up by that id. Stepping is switched on by setSteppedActId with a non-null id. It is
 * switched off by clearStepState, or by abandonSteppedActivity once its engine calls succeed. Both
 * save methods build one UPDATE, bind last_updated, commit, and on failure roll back and rethrow
 * unchecked.
 */
package com.lormeria.cbod.sessionbean;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserInfoDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;

import org.hibernate.Session;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowNotOpenedException;
import org.rennotra.model.Activity;

public class WorkflowBean extends UserInfoDAO
{	
	/**
	 * 当前用户的用户id
	 */
	private Integer userId=null;
	
	/**
	 * bug的id
	 */
	private Integer bugId=null;
	
	/**
	 * 等同于bugid
	 */
	private Integer workflowId=null;
	
	/**
	 * 当前的actId
	 */
	private Integer currentActId=null;
	
	/**
	 * 是否是单步操作的标志，true说明使用了单步操作。
	 */
	private boolean isStepped=false;
	
	/**
	 * 被单步操作的actId
	 */
	private Integer steppedActId=null;
	
	/**
	 * 最后要skip到的act
	 */
	private Integer targetActId=null;
	
	/**
	 * Written to bug_table's status column by both save methods; it has no default, so it should
	 * be set before saving.
	 */
	private Integer currentStatusId=null;
	
	/**
	 * 保存act_id到对应act名的映射
	 */
	private LinkedHashMap<Integer, String> map_acts = new LinkedHashMap<Integer, String>();
	

	public Integer getCurrentActId() {
		return currentActId;
	}

	public void setCurrentActId(Integer newCurrentActId) {
		this.currentActId = newCurrentActId;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer newUserId) {
		this.userId = newUserId;
	}

	public Integer getBugId() {
		return bugId;
	}

	public void setBugId(Integer newBugId) {
		this.bugId = newBugId;
		// workflowId has no setter of its own and is kept equal to the bug id here, so
		// getWorkflowId returns null until setBugId runs.
		this.workflowId = this.bugId;
	}

	public Integer getSteppedActId() {
		return steppedActId;
	}

	public void setSteppedActId(Integer newSteppedActId) 
	{
		this.steppedActId = newSteppedActId;
		// isStepped always mirrors whether steppedActId is null: passing null turns single-step
		// mode off and any id turns it on.
		if(steppedActId==null)
			isStepped=false;
		else
			isStepped=true;
	}
	
	public void clearStepState()
	{
		// Both stepping fields are reset together so getIsStepped and getSteppedActId agree;
		// targetActId is left as it was.
		steppedActId=null;
		isStepped=false;
	}
	
	public Integer getTargetActId() 
	{
		return targetActId;
	}
	
	public void setTargetActId(Integer newTargetActId) 
	{
		targetActId = newTargetActId;
	}

	public boolean getIsStepped() {
		return isStepped;
	}

	public LinkedHashMap<Integer, String> getMap_acts() {
		return map_acts;
	}

	public void setMap_acts(LinkedHashMap<Integer, String> map_acts) {
		this.map_acts = map_acts;
	}

	public Integer getWorkflowId() {
		return workflowId;
	}
	
	/**
	 * 保存当前act、status和lastupdate的方法
	 * @param projectId
	 * @param lastupdate
	 */
	public void saveCurrentActivityAndStatus(Integer projectId, String lastupdate)
	{
		StringBuffer sql = new StringBuffer();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			// currentActId and bugId must be set. A null makes intValue() throw, and the catch
			// below rolls back and rethrows it unchecked, so the caller sees the failure. The current
			// act id is stored in the sponsorship_total column.
			sql.append("UPDATE ").append(this.setDatabase(projectId)).append(".bug_table SET sponsorship_total = " + currentActId.intValue());
			// currentStatusId is concatenated without intValue(), so a null status puts the text
			// null into the SQL instead of throwing.
			sql.append(",status = " + this.currentStatusId);
			// last_updated is the only bound parameter, filled from lastupdate as a string at
			// index 1.
			sql.append(",last_updated= ?");
			sql.append(" WHERE id = " + bugId.intValue());
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, lastupdate);
			stmt.executeUpdate();
			conn.commit();
		}
		catch (Exception ex)
		{
			if(conn!=null)
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally
		{
			// Close errors are only printed so they cannot replace the exception rethrown from the
			// catch block; the session is closed outside this try, so it still closes if closing
			// the statement or connection fails.
			try
	        {
	            if (stmt != null)
	            {
	                stmt.close();
	            }
	            if (conn != null)
	            {
	                conn.close();
	            }
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
			if (session != null)
			{
	            session.close();
			}			
		}		
	}
	
	/**
	 * 保存当前act、status、handler_id和lastupdate的方法
	 * @param projectId
	 * @param lastupdate
	 */
	public void saveCurrentActivityAndStatus(Integer projectId, Integer handlerId, String lastupdate)
	{
		StringBuffer sql = new StringBuffer();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try
		{
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			// Auto-commit is turned off so the update stays pending until commit and the rollback
			// in the catch block can undo it.
			conn.setAutoCommit(false);
			sql.append("UPDATE ").append(this.setDatabase(projectId)).append(".bug_table SET sponsorship_total = " + currentActId.intValue());
			sql.append(",status = " + this.currentStatusId);
			// handlerId is concatenated as text, so a null handler writes handler_id = null.
			sql.append(",handler_id =" + handlerId);
			sql.append(",last_updated= ?");
			sql.append(" WHERE id = " + bugId.intValue());
			stmt = conn.prepareStatement(sql.toString());
			stmt.setString(1, lastupdate);
			stmt.executeUpdate();
			// The statement is closed here and again in finally; a second close of a JDBC
			// statement has no effect.
			stmt.close();
			conn.commit();
		}
		catch (Exception ex)
		{
			if(conn!=null)
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally
		{
			try
	        {
	            if (stmt != null)
	            {
	                stmt.close();
	            }
	            if (conn != null)
	            {
	                conn.close();
	            }
	        }
	        catch (Exception ex)
	        {
	            ex.printStackTrace();
	        }
			if (session != null)
			{
	            session.close();
			}			
		}		
	}
	
	/**
	 * 若处于单步状态，放弃尚未通过的目标act，并清除单步状态。
	 */
	public void abandonSteppedActivity(Integer projectId)
	{
		// Without single-step mode there is nothing to abandon, so the engine is not touched.
		if(!this.getIsStepped())
			return;
		Engine engine = Engine.getInstance();
		try{
			SimpleWorkflow sw = engine.getWorkflow(workflowId, projectId);
			Activity act = sw.getActivityCopy(targetActId);
			// An act already marked passed is left alone; only an unpassed target act is abandoned
			// for userId before stepping is cleared.
			if(!act.getIsPassed())
				sw.abandonActivity(userId, targetActId, projectId);
			// Stepping is cleared only after the engine calls succeed; on any caught exception the
			// error is printed and the state stays set, so a later call tries again.
			isStepped=false;
			steppedActId = null;
		}catch (NotConfiguredException e) {			
			e.printStackTrace();
		} catch (WorkflowNotOpenedException e) {
			e.printStackTrace();
		} catch (NoSuchIDException e) {
			e.printStackTrace();
		} catch (SimpleWorkflowException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	public Integer getCurrentStatusId() {
		return currentStatusId;
	}

	public void setCurrentStatusId(Integer currentStatusId) {
		this.currentStatusId = currentStatusId;
	}
}

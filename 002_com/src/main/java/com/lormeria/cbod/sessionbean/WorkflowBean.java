/*
 * Keeps one bug's workflow state in memory: user, bug, current and target activity, status, and an
 * optional stepped activity. It writes the current activity and status to bug_table over the JDBC
 * connection of a Hibernate session, and it can abandon a stepped activity through the workflow
 * engine. Setting the bug id also sets the workflow id, and the stepped flag follows the stepped
 * activity id. The fields must be filled through the setters before a save, because both save
 * methods read them directly.
 */
package com.lormeria.cbod.sessionbean;

import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowNotOpenedException;
import org.rennotra.model.Activity;

public class WorkflowBean {

  private Integer userId=null;
  private Integer bugId=null;
  /**
   * There is no setter for this field; only setBugId assigns it, so it always holds the same value
   * as bugId.
   */
  private Integer workflowId=null;
  private Integer currentActId=null;
  /**
   * Only setSteppedActId, clearStepState and abandonSteppedActivity change this flag, and each
   * keeps it false exactly when steppedActId is null.
   */
  private boolean isStepped=false;
  private Integer steppedActId=null;
  private Integer targetActId=null;
  private Integer currentStatusId=null;

  /**
   * The getter returns this same map and the setter swaps in the caller's map, so changes made by
   * a caller to either map show up in the bean.
   */
  private LinkedHashMap<Integer,String> map_acts=new LinkedHashMap<Integer,String>();

  private static Log log = LogFactory.getLog(WorkflowBean.class);

  public WorkflowBean()
  {
  }

  public Integer getCurrentActId()
  {
    return currentActId;
  }

  public void setCurrentActId(Integer newCurrentActId)
  {
    currentActId=newCurrentActId;
  }

  public Integer getUserId()
  {
    return userId;
  }

  public void setUserId(Integer newUserId)
  {
    userId=newUserId;
  }

  public Integer getBugId()
  {
    return bugId;
  }

  public void setBugId(Integer newBugId)
  {
    this.bugId=newBugId;
    // The bug id doubles as the workflow id that abandonSteppedActivity passes to the engine.
    workflowId=bugId;
  }

  public Integer getSteppedActId()
  {
    return steppedActId;
  }

  public void setSteppedActId(Integer newSteppedActId)
  {
    steppedActId=newSteppedActId;
    // Passing null turns the stepped state off, and any non-null id turns it on.
    if (steppedActId==null)
      isStepped=false;
    else
      isStepped=true;
  }

  public void clearStepState()
  {
    // This only resets the fields and does not tell the engine, unlike abandonSteppedActivity.
    steppedActId=null;
    isStepped=false;
  }

  public Integer getTargetActId()
  {
    return targetActId;
  }

  public void setTargetActId(Integer newTargetActId){
    targetActId=newTargetActId;
  }

  public boolean getIsStepped()
  {
    return isStepped;
  }

  public LinkedHashMap<Integer,String> getMap_acts()
  {
    return map_acts;
  }

  public void setMap_acts(LinkedHashMap<Integer,String> map_acts)
  {
    this.map_acts=map_acts;
  }

  public Integer getWorkflowId()
  {
    return workflowId;
  }

  //保存当前活动和状态到表(bug_table)
  public void saveCurrentActivityAndStatus(Integer projectId,String lastupdate) {
	  // projectId is not used here. Unlike the overload below, this method does not turn
	  // auto-commit off, so the commit relies on the connection's existing mode.
	  StringBuffer sql=new StringBuffer();
		Session session = null; 
		Connection conn = null; 
		PreparedStatement stmt = null;
		try{
			 session = HibernateSessionFactory.getSession();
			 conn = session.connection();
			 // currentActId and bugId are unboxed here, so both must be set before saving. If
			 // either is null, the update is rolled back and the exception rethrown unchecked. The
			 // activity id is stored in the sponsorship_total column.
			 sql.append("UPDATE bug_table SET ").append("sponsorship_total = "+currentActId.intValue()+"");
			   // currentStatusId is joined into the SQL text, so a null status becomes the literal
			   // NULL and clears the column.
			   sql.append(",status = " +currentStatusId+"");
		       sql.append(",last_updated= ?");
		   
			 sql.append(" WHERE id = "+bugId.intValue());
			 stmt = conn.prepareStatement(sql.toString());
			 // Only last_updated is a bound parameter, and the string is passed as given.
			 stmt.setString(1, lastupdate);
		     stmt.executeUpdate();
			 conn.commit();
		}catch(Exception ex){
				log.error(ex.getMessage());
				if(conn != null){
					 try { 
						    conn.rollback(); 
					  } catch (SQLException e) { 
						    log.error(e.getMessage());
						    e.printStackTrace(); 
					  }
				}
				ex.printStackTrace();
				// The caller gets the original exception as the cause, after the rollback has been
				// tried.
				throw new RuntimeException(ex);
		}finally{
			try{
				if(stmt!=null) stmt.close();
				if(conn!=null) conn.close();
			}catch(Exception ex){
					log.error(ex.getMessage());
					ex.printStackTrace();
					}
			// The session is closed outside the inner try, so it still closes if closing the
			// statement or connection fails.
			if (session != null) session.close();
		}
	  
  }
	//保存当前活动、状态和处理人到表(bug_table)
	public void saveCurrentActivityAndStatus(Integer projectId,Integer handlerId,String lastupdate) {
		StringBuffer sql = new StringBuffer(); 
		Session session = null; 
		Connection conn = null; 
		PreparedStatement stmt = null;
		try {
			session = HibernateSessionFactory.getSession(); 
			conn = session.connection(); 
			// With auto-commit off, the update is held until commit, so the rollback in the catch
			// can undo it.
			conn.setAutoCommit(false); 
				sql.append("UPDATE ").append("bug_table SET ").append("sponsorship_total = "+currentActId.intValue()+"");
		              sql.append(",status = "+ currentStatusId+"");
		              // As with status, a null handlerId is written as NULL.
		              sql.append(",handler_id ="+handlerId+"");
				sql.append(",last_updated= ?"); 
			sql.append(" WHERE id = "+bugId.intValue()); 
			stmt = conn.prepareStatement(sql.toString()); 
			stmt.setString(1, lastupdate);
			stmt.executeUpdate(); 
			// The statement is closed again in finally, and closing an already closed JDBC
			// Statement has no effect.
			stmt.close();
			conn.commit(); 
		} catch (Exception ex) {
			log.error(ex.getMessage());
			if (conn != null) {
				try { conn.rollback(); } catch (SQLException e) {
					log.error(e.getMessage());
					e.printStackTrace(); }
			}
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			try {
				if (stmt != null) stmt.close(); 
				if (conn != null) conn.close(); 
			} catch (Exception ex) {
				log.error(ex.getMessage());
				ex.printStackTrace();
			}
			if (session != null)
		        session.close();
		}
	}

	
	//放弃已步进的目标活动，并清除步进状态
	public void abandonSteppedActivity(Integer projectId)
	{
		// If nothing is stepped, the method returns without contacting the engine.
		if (!getIsStepped()) return;
		//代表整个引擎
		Engine engine=Engine.getInstance();
		try {
			//取得工作流程
			SimpleWorkflow sw = engine.getWorkflow(workflowId,projectId);
			Activity act=sw.getActivityCopy(targetActId);//获得目标活动的副本
			// A target activity that is missing or already passed is not abandoned, but the step
			// state below is still cleared.
			if (act!=null&&!act.getIsPassed()) //活动未过
				sw.abandonActivity(userId, targetActId,projectId);//放弃目标活动
			// These two fields are reset only when no exception occurs, so after a caught failure
			// the bean stays stepped and a later call can try again.
			isStepped=false;
			steppedActId=null;
		} catch (NotConfiguredException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (WorkflowNotOpenedException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (NoSuchIDException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (SimpleWorkflowException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} catch (SQLException e) {
			log.error(e.getMessage());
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

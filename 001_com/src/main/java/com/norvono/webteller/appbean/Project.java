/*
 * Reads project and user records through Hibernate sessions from HibernateSessionFactory, using
 * Hibernate get, HQL queries, native SQL queries, or plain JDBC statements run on the session's
 * connection. Each method opens its own session and closes it in finally, so calls share no state
 * apart from the logger. Errors are logged or printed and then swallowed. Callers get back null,
 * an empty or partial list, an empty string, a sentinel number, or a JSON object whose flag is
 * false, and must check the returned value rather than catch exceptions.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class Project{
    Logger log = Logger.getLogger(Project.class);
    public ProjectTable queryProjectById(Integer iProjectId){
        Session session = null;
        try {
            // A null id becomes 0 before the lookup instead of failing. session.get returns null
            // when no row has the id, and the catch also returns null.
            int projectId = iProjectId == null ? 0 : iProjectId.intValue();
            session = HibernateSessionFactory.getSession();
            return (ProjectTable) session.get(ProjectTable.class, projectId);
        } catch (HibernateException he) {
            he.printStackTrace();
            return null;
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Returns id and name of each enabled project (enabled=1) linked to the user through
     * project_user_list_table, leaving the other ProjectTable fields unset. On any exception the
     * rows read so far are returned, so the list may be empty or partial.
     */
    public List<ProjectTable> queryProjectByUserId(Integer userid){
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        List<ProjectTable> listProjects = new ArrayList<ProjectTable>();
        try {
            session = HibernateSessionFactory.getSession();
            // JDBC runs directly on the connection behind the session, so the result set,
            // statement and connection are each closed in finally before the session itself.
            conn = session.connection();
            stmt = conn.createStatement();
            String sql = "select p.id,p.name  from testcenter.project_table p inner join testcenter.project_user_list_table pu on p.id = pu.project_id where p.enabled=1 and pu.user_id = "+userid;
            rset = stmt.executeQuery(sql);
            while(rset.next()){
                ProjectTable pt = new ProjectTable();
                // Columns are read by position in the select list: 1 is p.id and 2 is p.name.
                pt.setId(rset.getInt(1));
                pt.setName(rset.getString(2));
                listProjects.add(pt);
            }
            return listProjects;
        } catch (Exception he) {
            log.error(he.getMessage());
            return listProjects;
        } finally {
            // Each close has its own try, so a failure closing one resource does not stop the
            // later ones; close errors are ignored.
            if(rset!=null){
                try {
                    rset.close();
                } catch (SQLException e) {
                }
            }
            if(stmt!=null){
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }
            if (conn!=null){
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
            if (session != null) {
                session.close();
            }
        }
    }

    public List users() {
        Session session = null;
        // Starts as an empty list so that an error still returns a non-null list.
        List list = Collections.emptyList();
        try {
            session = HibernateSessionFactory.getSession();
            list = session.createQuery("from UserTable").list();
        } catch (Exception ex) {
            log.error(ex.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
        return list;
    }
    /**
     * 定义查询项目方法
     * @param ordercol  排序项
     * @param order asc:升序 desc:降序
     */
    public List allProj(String ordercol,String order) {
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            List list = null;
            // The sort column and direction are appended as raw HQL text, so ordercol must name a
            // ProjectTable property and order must be asc or desc; for example "name" and "desc"
            // give "from ProjectTable p order by p.name desc".
            Query q = session.createQuery("from ProjectTable p order by p."+ordercol+" "+order);
            list = q.list();
            return list;
        }catch(HibernateException he) {
            log.error(he.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
        // Reached only when the query threw, since the try block returns otherwise.
        return Collections.emptyList();
    }

    /**
     * Same as allProj but keeps only projects whose enabled property is 1.
     */
    public List allEnabledProj(String ordercol,String order) {
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            List list = null;
            Query q = session.createQuery("from ProjectTable p where p.enabled = 1 order by p."+ordercol+" "+order);
            list = q.list();
            return list;
        }catch(HibernateException he) {
            log.error(he.getMessage());
        } finally {
            if (session != null) {
                session.close();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Follows the jbts_Project_Id column of a row in project to the linked project_table row and
     * returns its name. It returns an empty string when nothing matches or on any error, and only
     * the first match is used.
     */
    public String queryByProjectId(String project_id){
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            // The parameter is bound as a string at position 0; a single selected column comes
            // back as one plain object per row.
            List list = session.createSQLQuery("SELECT p.name FROM project_table p,project a where a.id=? and p.id=a.jbts_Project_Id").setString(0, project_id).list();
            return list!=null && list.size()>0?(String)list.get(0):"";
        }catch(Exception e){
            log.error(e.getMessage());
            return "";
        }finally{
            if(session != null){
                session.close();
            }
        }

    }


    /**
     * Same lookup as queryByProjectId but returns the project_table id. It returns -1 when no row
     * matches and 0 when anything throws, so the two cases can be told apart.
     */
    public int queryByProject(String project_id){
        Session session = null;
        try {
            session = HibernateSessionFactory.getSession();
            List list = session.createSQLQuery("SELECT p.id FROM project_table p,project a where a.id=? and p.id=a.jbts_Project_Id").setString(0, project_id).list();
            // The cast expects the driver to return the id column as Integer; any other type
            // raises ClassCastException, which the catch turns into 0.
            return list!=null && list.size()>0?(Integer)list.get(0):-1;
        }catch(Exception e){
            log.error(e.getMessage());
            return 0;
        }finally{
            if(session != null){
                session.close();
            }
        }

    }

    /**
     * Returns one page of the user's enabled projects plus a total count. params must hold size,
     * page (counted from 1), userId and search. search is appended as raw SQL right after the user
     * filter in both queries, so it must be valid there.
     */
    public JSONObject queryProjectFromAtf(JSONObject params){
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        JSONObject returnJson = new JSONObject();
        // flag is set to false only in the catch, so it tells the caller whether data and total
        // can be used.
        returnJson.put("flag",true);
        List<ProjectTable> listProjects = new ArrayList<ProjectTable>();
        try {
            int size = params.getInt("size");
            // Turns the 1-based page into a row offset for "limit offset,count": page 3 with size
            // 10 gives offset 20, which returns rows 21 to 30.
            int pagestart = (params.getInt("page")-1)*size;
            session = HibernateSessionFactory.getSession();
            conn = session.connection();
            stmt = conn.createStatement();
            // The project manager's realname comes from a left join, so projects without a
            // matching user still appear, with a null name stored in pro_pm.
            String sql = "select p.id,p.name,p.status,p.pro_code,p.workflow,ut.realname,p.pro_planBeginTime,p.pro_planEndTime  from testcenter.project_table p inner join " +
                    "testcenter.project_user_list_table pu on p.id = pu.project_id " +
                    " LEFT JOIN user_table ut ON p.pro_pm=ut.id where p.enabled=1 and pu.user_id = "+params.getInt("userId")+params.getString("search")+" limit "+pagestart+","+size;
            rset = stmt.executeQuery(sql);
            while(rset.next()){
                ProjectTable pt = new ProjectTable();
                pt.setId(rset.getInt(1));
                pt.setName(rset.getString(2));
                pt.setStatus(rset.getShort(3));
                pt.setPro_code(rset.getString(4));
                pt.setWorkflow(rset.getInt(5));
                pt.setPro_pm(rset.getString(6));
                pt.setPro_planBeginTime(rset.getString(7));
                pt.setPro_planEndTime(rset.getString(8));
                listProjects.add(pt);
            }
            returnJson.put("data",listProjects);
            // Counts with the same filters but no limit, giving the total for paging. Reusing the
            // statement closes the first result set when this query runs.
            sql ="select count(p.id) from testcenter.project_table p inner join testcenter.project_user_list_table pu on " +
                    "p.id = pu.project_id where p.enabled=1 and pu.user_id = "+params.getInt("userId")+params.getString("search");
            rset = stmt.executeQuery(sql);
            if(rset.next()){
                returnJson.put("total",rset.getInt(1));
            }
            return returnJson;
        } catch (Exception he) {
            log.error(he.getMessage());
            returnJson.put("flag",false);
            he.printStackTrace();
            return returnJson;
        } finally {
            if(rset!=null){
                try {
                    rset.close();
                } catch (SQLException e) {
                }
            }
            if(stmt!=null){
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }
            if (conn!=null){
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
            if (session != null) {
                session.close();
            }
        }
    }

    /**
     * Lists id and name of every project_table row regardless of enabled. An error returns the
     * rows read so far.
     */
    public List<ProjectTable> queryAllProjectFromAtf(){
        Session session = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        List<ProjectTable> listProjects = new ArrayList<ProjectTable>();
        try {
            session = HibernateSessionFactory.getSession();
            conn = session.connection();
            stmt = conn.createStatement();
            String sql = "select p.id,p.name from testcenter.project_table p";
            rset = stmt.executeQuery(sql);
            while(rset.next()){
                ProjectTable pt = new ProjectTable();
                pt.setId(rset.getInt(1));
                pt.setName(rset.getString(2));
                listProjects.add(pt);
            }
            return listProjects;
        } catch (Exception he) {
            log.error(he.getMessage());
            he.printStackTrace();
            return listProjects;
        } finally {
            if(rset!=null){
                try {
                    rset.close();
                } catch (SQLException e) {
                }
            }
            if(stmt!=null){
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }
            if (conn!=null){
                try {
                    conn.close();
                } catch (SQLException e) {
                }
            }
            if (session != null) {
                session.close();
            }
        }
    }
}

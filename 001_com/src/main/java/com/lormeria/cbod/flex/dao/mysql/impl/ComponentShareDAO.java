/*
 * Reads component tree nodes and their constraint-rule settings from the per-project schema named
 * by setDatabase(projectId). Methods that take no connection open a Hibernate session with
 * openSession and release it through closeSession in finally. The getScriptData variants instead
 * use the caller's Connection and close only their own statement and result set, so the caller
 * owns that connection. getComponentData shows the pairing: it opens one session, passes its
 * connection to getScriptData, then closes both.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 进行有关ComponentBean表的操作
 */
public class ComponentShareDAO extends UserInfoDAO {

	Logger log = Logger.getLogger(ComponentShareDAO.class);

	/**
	 * 通过parentId查询（父节点Id）,查询该模块下的所有组建信息
	 * 
	 */
	@SuppressWarnings("unchecked")
	public List<ComponentBean> getChildrenByParentId(Integer parentId, Integer projectId) {
		Session session = null;
		List<ComponentBean> list = Collections.emptyList();
		String qstr = "";
		try {
			session = openSession();
			qstr = "select * from " + setDatabase(projectId)
					+ ".component p where p.parent_Id = ? and p.project_Id = ?";
			// Sorting by module name is switched on globally when
			// StringUtilInitData.componentIsordery is 1; otherwise rows come back in the
			// database's order.
			if (StringUtilInitData.componentIsordery == 1) {
				qstr += " order by modulename";

			}

			Query q = session.createSQLQuery(qstr).addEntity(ComponentBean.class).setInteger(0, parentId).setInteger(1,
					projectId);
			list = q.list();
		} finally {
			closeSession(session);
		}

		return list;
	}

	/**
	 * Returns only rows with type 0, each with just id, project, group name, parent id and tier
	 * filled in. An SQLException is printed and the rows read so far are returned.
	 */
	public List<ComponentBean> getComList(Integer projectId){
		Session session    = null;
		Connection conn       = null;
		ResultSet rSet = null;
		PreparedStatement preparedStatement = null;
		List<ComponentBean> list=new ArrayList<ComponentBean>();
		String qstr           = "";
		try {
			session    = openSession();
			conn = session.connection();
			qstr = "select pk_id,PROJECT_ID,GROUPNAME,parent_id,tier from "+setDatabase(projectId)+".component p where p.project_Id = ? and p.type=0";
			preparedStatement = conn.prepareStatement(qstr);
			preparedStatement.setInt(1, projectId);
			rSet = preparedStatement.executeQuery();
			while (rSet.next()) {
				ComponentBean componentBean=new ComponentBean();
				componentBean.setPkId(rSet.getInt(1));
				componentBean.setProjectId(rSet.getInt(2));
				componentBean.setGroupName(rSet.getString(3));
				componentBean.setParentId(rSet.getInt(4));
				componentBean.setTier(rSet.getString(5));
				list.add(componentBean);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rSet, preparedStatement, null, session);
		}
		return list;
	}




	/**
	 * parentId is matched against pk_id, so the result holds the group name and tier of that node
	 * itself. Returns null when no row matches or the query fails.
	 */
	public ComponentBean getGroupName(Integer parentId, Integer projectId) {
		Session session    = null;
		Connection conn       = null;
		ResultSet rSet = null;
		PreparedStatement preparedStatement = null;
		ComponentBean bean	= null;
		String qstr           = "";
		try {
			session    = openSession();
			conn = session.connection();
			qstr = "select GROUPNAME,tier from "+setDatabase(projectId)+".component p where p.project_Id = ? and p.pk_id = ? ";
			preparedStatement = conn.prepareStatement(qstr);
			preparedStatement.setInt(1, projectId);
			preparedStatement.setInt(2, parentId);
			rSet = preparedStatement.executeQuery();
			if(rSet.next()){
				bean = new ComponentBean();
				bean.setGroupName(rSet.getString(1));
				bean.setTier(rSet.getString(2));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rSet, preparedStatement, null, session);
		}
		return bean;
	}
	
	/**
	 * 查询是否已经存在该组建文件
	 * @param scriptName
	 * @param projectId
	 * @param parentId
	 * @return
	 */
	public ComponentBean getdataName(String scriptName,Integer projectId,Integer parentId) {
		Session session = null;
		Connection conn = null;
		ResultSet rSet = null;
		PreparedStatement preparedStatement = null;
		ComponentBean bean = null;
		String qstr = "";
		try {
			session = openSession();
			conn = session.connection();
			qstr = "select pk_id,DATANAME from "+setDatabase(projectId)+".component p where p.project_Id = ? and p.scriptName = ? and p.parent_id=?";
			preparedStatement = conn.prepareStatement(qstr);
			preparedStatement.setInt(1, projectId);
			preparedStatement.setString(2, scriptName);
			preparedStatement.setInt(3, parentId);
			rSet = preparedStatement.executeQuery();
			if(rSet.next()){
				bean = new ComponentBean();
				bean.setPkId(rSet.getInt(1));
				bean.setDataName(rSet.getString(2));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeSession(rSet, preparedStatement, null, session);
		}
		return bean;
		
	}

	/**
	 * 根据组建id,类型，读取相应设置
	 * @param com_pkId 组建id
	 * @param projectId
	 * @param type 参照TCDetailBean类型常量定义
	 * @return
	 * @throws SQLException 
	 */
	@SuppressWarnings("unused")
	public List<String[]> getScriptData(Integer com_pkId,Integer projectId,Integer type,Connection conn) throws SQLException{
		List<String[]> vc = new ArrayList<String[]>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			StringBuffer sql=new StringBuffer();
			sql.append("select pk_id ,target_field,paramValue,read_only_marking,description,default1 ")
			   .append("from "+setDatabase(projectId)+".tc_constraints_rule where");
			if(type == 1 || type == 2) {
				sql.append(" default1 <> 0 and ");
			} else if (type == 0) {
				sql.append(" default1 = 0 and ");
			}
			
			sql.append(" project_Id = ? and fk_com_id = ?");
			int i = 1;
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(i++, projectId);
			pstmt.setInt(i++, com_pkId);
			rset = pstmt.executeQuery();
			String[] tmp = null;
			while(rset.next()){				
				//栏位信息为空的清除，不下发。
				if(StringUtil.checkIsNull(rset.getString("target_field"))){
					continue;
				}
				// Slots 0 to 4 hold field, value, read-only marking, description and id, and slot
				// 10 holds default1; slots 5 to 9 stay null.
				tmp = new String[11];
					tmp[0]=rset.getString("target_field");
					tmp[1]=rset.getString("paramValue");
					tmp[2]=rset.getString("read_only_marking");
					tmp[3]=rset.getString("description");
					tmp[4] = String.valueOf(rset.getInt("pk_id"));
					tmp[10] = rset.getString("default1");
				vc.add(tmp);
			}	
			
			return vc;
		} finally {
			// Only the statement and result set are closed, because the connection belongs to the
			// caller.
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * 复制初始值 读取设置
	 * @param com_pkId
	 * @param projectId
	 * @param type
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public List<String[]> getScriptData1(Integer com_pkId,Integer projectId,Integer type,Connection conn) throws SQLException{
		List<String[]> vc = new ArrayList<String[]>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			StringBuffer sql=new StringBuffer();
			sql.append("select pk_id ,target_field,paramValue,read_only_marking,description,default1 ")
			   .append("from "+setDatabase(projectId)+".tc_constraints_rule where");									
			sql.append(" project_Id = ? and fk_com_id = ?");
			int i = 1;
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(i++, projectId);
			pstmt.setInt(i++, com_pkId);
			rset = pstmt.executeQuery();
			String[] tmp = null;
			while(rset.next()){				
				//栏位信息为空的清除，不下发。
				if(StringUtil.checkIsNull(rset.getString("target_field"))){
					continue;
				}
				tmp = new String[11];
					tmp[0]=rset.getString("target_field");
					tmp[1]=rset.getString("paramValue");
					tmp[2]=rset.getString("read_only_marking");
					tmp[3]=rset.getString("description");
					tmp[4] = String.valueOf(rset.getInt("pk_id"));
					tmp[10] = rset.getString("default1");
				vc.add(tmp);
			}			
			return vc;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}
	
	/**
	 * 根据组建id,类型，读取相应设置----编写tcd
	 * @param com_pkId 组建id
	 * @param projectId
	 * @param type 参照TCDetailBean类型常量定义
	 * @return
	 * @throws SQLException 
	 */
	public List<String[]> getScriptDataTCD(Integer com_pkId,Integer projectId,Integer type,Connection conn) throws SQLException{
		List<String[]> vc = new ArrayList<String[]>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			StringBuffer sql=new StringBuffer();
			sql.append("select pk_id ,target_field,paramValue,read_only_marking,description,default1 ")
			   .append("from "+setDatabase(projectId)+".tc_constraints_rule where");
			// For type 1, rules whose read-only marking is 2 are left out; other types add no
			// extra filter.
			if(type == 1 ){
				sql.append(" read_only_marking <>2 and ");
			} 
			sql.append(" project_Id = ? and fk_com_id = ?");
			int i = 1;
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(i++, projectId);
			pstmt.setInt(i++, com_pkId);
			rset = pstmt.executeQuery();
			String[] tmp = null;
			while(rset.next()){				
				//栏位信息为空的清除，不下发。
				if(StringUtil.checkIsNull(rset.getString("target_field"))){
					continue;
				}
				
				tmp = new String[11];
					tmp[0]=rset.getString("target_field");
					tmp[1]=rset.getString("paramValue");
					tmp[2]=rset.getString("read_only_marking");
					tmp[3]=rset.getString("description");
					tmp[4] = String.valueOf(rset.getInt("pk_id"));
					tmp[10] = rset.getString("default1");
				vc.add(tmp);
				
			}	
			
			return vc;
		} finally {
			closeSession(rset, pstmt, null, null);
		}
	}

	/**
	 * 根据栏位值组织组建值 （目前当作脚本执行处理）
	 * 
	 * @param caseName
	 * @throws SQLException
	 */
	public List<Argument> getComponentData(String caseName, int com_pkId,
			int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		List<Argument> argList = null;
		try {
			session = openSession();
			conn = session.connection();
			// 查询组建下的栏位设置信息
			List<String[]> list = getScriptData(com_pkId, projectId, 0, conn);
			if (list != null && list.size() > 0) {
				argList = new ArrayList<Argument>();
				StringBuffer valueSb = new StringBuffer();
				StringBuffer fieldSb = new StringBuffer();
				Argument arg = new Argument(4, caseName);
				// 把值，组合在一起
				for (String[] values : list) {
					// A NUL separator is added only between entries. Rules A=1 and B=2 give
					// description A NUL B and value 1 NUL 2, with each value first passed through
					// StringUtil.getStringValue2.
					if (fieldSb.length() > 0) {
						valueSb.append('\000');
						fieldSb.append('\000');
					}
					valueSb.append(StringUtil.getStringValue2(values[1]));
					fieldSb.append(values[0]);
				}

				arg.setDesc(fieldSb.toString());
				arg.setValue(valueSb.toString());
				argList.add(arg);
			}
		} finally {
			// Closes the connection taken from the session as well as the session itself.
			closeSession(null, null, conn, session);
		}
		return argList;
	}
}

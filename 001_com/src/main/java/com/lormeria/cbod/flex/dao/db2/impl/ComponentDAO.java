/*
 * Reads and writes test components and their related data, each in a per-project schema named by
 * setDatabase(projectId). The data covers the component tree, data parameters and check rules in
 * tc_constraints_rule, manual test steps in manualcomponent, data dictionaries, items and values,
 * and data ports. Most methods open their own Hibernate session, take its JDBC connection, run
 * plain SQL and release everything through closeSession in a finally block. Methods that receive a
 * Connection use it and leave it open for the caller. Multi-step writes such as saveLeaf,
 * updateleaf, removeLeaf and deleteComponentList run on one connection or transaction and commit
 * once at the end. New component keys come from syDao.increaseTranIndex, while new check-rule keys
 * come from selectID's max-plus-one.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.AttriButeValue;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.ConstraintsModel;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ComponentData;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IComponentDAO;
import com.lormeria.cbod.flex.tcd.bean.DataBean;
import com.lormeria.cbod.flex.tcd.bean.DataPoolBeanVo;
import com.lormeria.cbod.flex.tcd.bean.TCDCsvBean;
import com.lormeria.cbod.flex.tcd.bean.TCDDataDict;
import com.lormeria.cbod.flex.tcd.bean.TCDDataItem;
import com.lormeria.cbod.flex.tcd.bean.TCDRestrictionBean;
import com.lormeria.cbod.flex.tcd.bean.TCDScriptInfo;
import com.lormeria.cbod.flex.tcd.util.RandomHelper;
import com.lormeria.cbod.flex.tcd.util.Utils;
import com.lormeria.component.ComponentTreeNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ComponentDAO extends CommanDAO implements IComponentDAO {
	
	/**
	 * Built once per instance from the factory's singleton; it is used only to draw the next
	 * component primary key in save and both saveLeaf overloads.
	 */
	protected ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
	Logger log = Logger.getLogger(ComponentDAO.class);

	@Override
	public ComponentBean getComponentById(Integer comId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		ComponentBean bean = null;
		try {
			session = openSession();
			conn = session.connection();
			// This query does not select extend_com_id, so the returned bean's extendId stays
			// unset; findBeanById is the lookup that fills it.
			String qstr = "select pk_id,runnerid,modulename,scriptname,dataname,parent_id,level,type,tier from "+setDatabase(projectId)+".Component p where p.pk_Id = ? and p.project_Id = ?";
			pstmt = conn.prepareStatement(qstr);
			pstmt.setInt(1, comId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			// Only the first matching row is read; when no row matches, null is returned rather
			// than an empty bean.
			if(rset.next()){
				bean = new ComponentBean();
				bean.setPkId(rset.getInt("pk_id"));
				bean.setRunnerId(rset.getInt("runnerid"));
				bean.setName(rset.getString("modulename"));
				bean.setScriptName(rset.getString("scriptname"));
				bean.setDataName(rset.getString("dataname"));
				bean.setParentId(rset.getInt("parent_id"));
				bean.setLevel(rset.getInt("level"));
				bean.setType(rset.getInt("type"));
				bean.setTier(rset.getString("tier"));
				bean.setProjectId(projectId);
			}
		} finally{closeSession(rset, pstmt,conn, session);}
		return bean;
	}

	@Override
	public List<ComponentBean> getChildrenByParentId(Integer parentId, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<ComponentBean> list = null;
		// Children are matched by parent_Id within the project, so only direct children are
		// returned, not the whole subtree.
		String  qstr= "";
		try {
			session = openSession();
			conn = session.connection();
			qstr = "select * from "+setDatabase(projectId)+".component p where p.parent_Id = ? and p.project_Id = ?";
			pstmt = conn.prepareStatement(qstr);
			pstmt.setInt(1, parentId);
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list == null)
					list = new ArrayList<ComponentBean>();
				// The list is created lazily on the first row, so the method returns null, not an
				// empty list, when the parent has no children.
				list.add(getComponentBean(rset));
			}
			return list;
		}finally{
			closeSession(rset,pstmt,conn,session);
		}
	}
	
	/**
	 * Builds a TCDScriptInfo from the component row plus one TCDCsvBean per data parameter, and
	 * returns null when no component with that id exists in the project.
	 */
	public TCDScriptInfo getTCDScriptInfoByTcComponentBeanId(Integer pid,Integer tcComponentBeanId, Integer type)throws SQLException{
		
		TCDScriptInfo script = new TCDScriptInfo();
		ComponentBean cb = this.getComponentById(tcComponentBeanId, pid);
		if(cb==null) 
			return null;
		script.setProjectId(pid.toString());
		script.setComponentId(tcComponentBeanId.toString());
		script.setComponentName(cb.getName());
		script.setComponentVersion(cb.getVersion());
		script.setComponentDescript(cb.getDescription());
		// Component type and derivative type are fixed at 1 and 0 here; only the script type is
		// taken from the stored component.
		script.setComponentType(1);
		script.setDerivativeType(0);
		script.setScriptType(cb.getType().toString());
		
		//得到该组件的数据参数信息
		List<String[]> dataList = this.getScriptData(tcComponentBeanId, pid, "zn",type);
		TCDCsvBean tcb = null;
		// Each data row is read by position: index 0 is the label name, 1 the value and 3 the
		// description, while index 2 is not read.
		for(String[] data : dataList){
			tcb = new TCDCsvBean();
			// A random long id keys each CSV bean; the same id is appended to the sequence list
			// and used as the map key, so the list keeps row order while the map gives lookup by
			// id.
			tcb.setTimeId(RandomHelper.getLongID()+"");
			tcb.setLabelName(data[0]);
			tcb.setLabelValue(data[1]);
			tcb.setDescription(data[3]==null?"":data[3]);
			tcb.setFk_com_id(tcComponentBeanId);
			script.getCsvBeanSequence().add(tcb.getTimeId());
			script.getAllTCDCsvBeanMap().put(tcb.getTimeId(), tcb);
		}
		
		return script;
	}
	
	/**
	 * Opens a session only to supply a connection to the connection-taking getScriptData overload,
	 * then closes it; rset and pstmt stay null here and are passed to closeSession only for
	 * symmetry.
	 */
	public List<String[]> getScriptData(int com_pkId, int projectId,String lang, Integer type)throws SQLException{
		List vc = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			vc = this.getScriptData(com_pkId, projectId, type, conn);
		} finally{closeSession(rset,pstmt,conn, session);}
		return vc;
	}
	/**
	 * Rewrites a comma-separated list of code=value pairs so each code becomes a localized label:
	 * code 0 becomes the componentDao.border text, 1 the componentDao.invalidate text and anything
	 * else the componentDao.inner text. For example, "0=10,5=20" becomes "<border>=10,<inner>=20".
	 * Every pair must contain "=", or reading keyValueArr[1] throws. Null or empty input returns
	 * "".
	 */
	public String conversionType(String value,String lang){
		String newValue = "";
		String langValue = null;
		if(value!=null && !"".equals(value)){
			String []objArr = value.split(",");
			String []keyValueArr = null;
			for(int i=0; i<objArr.length; i++){
				keyValueArr = objArr[i].split("=");
				if(keyValueArr[0].equals("0")){
					langValue = TCLang.getString("componentDao.border", lang);
					keyValueArr[0] = langValue;
				}
				else if(keyValueArr[0].equals("1")){
					langValue = TCLang.getString("componentDao.invalidate", lang);
					keyValueArr[0] = langValue;
				}else{
					langValue = TCLang.getString("componentDao.inner", lang);
					keyValueArr[0] = langValue;
				}
				// The first pair is written without a leading comma and later pairs with one, so
				// the output has no trailing separator.
				if(i == 0){
					newValue += keyValueArr[0] + "="+keyValueArr[1];
				}else{
					newValue += ","+keyValueArr[0] + "="+keyValueArr[1];
				}
			}
			return newValue;
		}else{
			return newValue;
		}
		
	}
	/**
	 * Joins every tc_data_value row of one data item into "value_type=items_value" pairs separated
	 * by commas, the same shape conversionType accepts. The caller's connection is left open; only
	 * the statement and result set are closed here.
	 */
	public String itemsValueByItemsId(Connection conn,int itemsId, Integer projectId)throws SQLException{
		PreparedStatement ps = null;
		ResultSet rs = null;
		String value="";
		String sql = "select value_type, items_value from "+setDatabase(projectId)+".tc_data_value where fk_items_id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, itemsId);
			rs = ps.executeQuery();
			int i = 0;
			while(rs.next()){
				// The counter only separates the first pair from the rest; for rows (1,"a") and
				// (2,"b") the result is "1=a,2=b".
				if(i==0){
					value += rs.getString("value_type")+"="+rs.getString("items_value");
					i=i+1;
				}else{
					value += ","+rs.getString("value_type")+"="+rs.getString("items_value");
				}
				
			}
			return value;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException();
		} finally{
			rs.close();
			ps.close();
		}
	}

	/**
	 * Returns the check rules of one component as string arrays, skipping rows without a check
	 * name, which are the data-parameter rows written by storeFieldById.
	 */
	public List<String[]> getConstraintInfo(int projectId, int comId) throws SQLException {
		Session session = null;
		Connection conn = null;
		List<String[]> checkList = new ArrayList<String[]>();
		StringBuffer sqlStr = new StringBuffer();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try{
			session = openSession();
			conn = session.connection();

			sqlStr.append("select pk_id, project_id, fk_com_id, target_field, condition_field, con_value,")
			      .append("check_field, res_value,check_name,con_value_index, res_value_index, hasCondition ")
			      .append(" from ")
	              .append(setDatabase(projectId))
	              .append(".tc_constraints_rule")
			      .append(" where fk_com_id =" + comId + " and project_id = " + projectId);
			log.debug("sql:"+sqlStr.toString());
			stmt = conn.prepareStatement(sqlStr.toString());
			rset = stmt.executeQuery();
			while(rset.next()){
				boolean isNull = StringUtil.checkIsNull(rset.getString("check_name"));
				if(isNull){continue;}
				// Array layout: 0 rule id, 1 component id, 2 check name, 3 condition field, 4
				// condition value, 5 check field, 6 result value, 7 condition value index, 8
				// result value index, 9 hasCondition flag; ints are turned into strings.
				String[] checkStr = new String[]{
				String.valueOf(rset.getInt("pk_id")),
				String.valueOf(rset.getInt("fk_com_id")),
				rset.getString("check_name"),
				rset.getString("condition_field"),
				rset.getString("con_value"),
				rset.getString("check_field"),
				rset.getString("res_value"),
				String.valueOf(rset.getInt("con_value_index")),
				String.valueOf(rset.getInt("res_value_index")),
				String.valueOf(rset.getInt("hasCondition"))
				};
				checkList.add(checkStr);
			}
			return checkList;
		}finally {closeSession(rset, stmt,conn, session);}
	}

	/**
	 * Returns the manual test steps of a component in seq order as three-string arrays.
	 */
	public List<String[]> getComponentDesignInfo(int comId, int projectid) throws SQLException {
		Session session = null;
		Connection conn = null;
		List<String[]> list = new ArrayList<String[]>();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();					
			String sql = "select * from "+setDatabase(projectid)+".manualcomponent where comId = ?"
				+ " and project_Id = ? order by seq";
			log.debug("sql:"+sql);
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, comId);
			stmt.setInt(2, projectid);
			rset = stmt.executeQuery();
			while (rset.next()) {
				String[] tmp = new String[3];
				// Columns are read by position. saveManualComponent inserts seq, project id,
				// component id and then the three step texts, so positions 4 to 6 are those texts.
				tmp[0] = rset.getString(4);
				tmp[1] = rset.getString(5);
				tmp[2] = rset.getString(6);
				list.add(tmp);
			}
		} catch (SQLException se){
			log.error(se.getMessage());
			throw se;
		}
		finally {
			closeSession(rset, stmt,conn, session);
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	public List<ComponentBean> getComByLikeName(String name, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		List<ComponentBean> list = null;
		String qstr = "";
		try {
			session = openSession();
			conn = session.connection();
			// A non-empty name searches level-1 components whose modulename contains it; an empty
			// name returns the top-level components, those with parent_Id 0.
			if(!"".equals(name)){
				qstr = "select * from "+setDatabase(projectId)+".component p where p.level = ? and modulename like ? and p.project_Id = ?";
				pstmt = conn.prepareStatement(qstr);
				pstmt.setInt(1, 1);
				pstmt.setString(2, "%"+name+"%");
				pstmt.setInt(3, projectId);
				rset = pstmt.executeQuery();
			}else{
				qstr = "select * from "+setDatabase(projectId)+".component p where p.parent_Id = ? and p.project_Id = ?";
				pstmt = conn.prepareStatement(qstr);
				pstmt.setInt(1, 0);
				pstmt.setInt(2, projectId);
				rset = pstmt.executeQuery();
			}
			while(rset.next()){
				if(list == null)
					list = new ArrayList<ComponentBean>();
				list.add(getComponentBean(rset));
			}
		} finally{closeSession(rset, pstmt,conn, session);}
		//封装继承得组件信息
		this.getExtendCom(list);
		return list;
	}

	/**
	 * Loads every component of the project and links each one to its parent, returning a map from
	 * pk id to bean in which roots and children are all present.
	 */
	public Map<Integer, ComponentBean>  getAllComponentByProjectId(Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
	    ResultSet rset = null;
		PreparedStatement pstmt = null;
		Map<Integer,ComponentBean> map = new HashMap<Integer,ComponentBean>();
		String  qstr= "";
		try {
			session = openSession();
			conn = session.connection();
			List<ComponentBean> list = null;
			// Ordering by parent_Id puts roots (parent 0) first. A child can only be attached if
			// its parent row was read before it, because the parent is looked up in the map being
			// filled.
			qstr = "select * from "+setDatabase(projectId)+".component p where  p.project_Id = ? order by parent_Id";
			pstmt = conn.prepareStatement(qstr);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(list == null)
					list = new ArrayList<ComponentBean>();
				list.add(getComponentBean(rset));
			}
			
			if(list!=null){
				for(int i=0;i<list.size();i++){
					ComponentBean bean = list.get(i);
					if(bean.getParentId()==0){
						map.put(bean.getPkId(), bean);
					}else{
						// A child is attached to the parent's bean and also stored under its own
						// id, so children read later can attach to it.
						ComponentBean parentBean = map.get(bean.getParentId());
						parentBean.addChild(bean);
						map.put(bean.getPkId(), bean);
					}
				}
			}
			return map;
		}finally{
			closeSession(rset, pstmt,conn, session);
		}
	}
	/**
	 * 封装继承得组件信息
	 * @param list
	 */
	private void getExtendCom(List<ComponentBean> list){
		if(list == null)
			return;
		for(ComponentBean bean : list){
			if(bean.getExtendId()!=null && bean.getExtendId()>0){
				bean.setExtendsBean(findBeanById(bean.getExtendId(),bean.getProjectId()));
			}
		}
	}

	public Integer save(ComponentBean bean) {
		Session session = null;
		Transaction tx = null;
		try {
			// The key is drawn before the session opens, so a failed save still consumes a key
			// from the counter.
			Integer pkId = syDao.increaseTranIndex("component", bean.getProjectId());
			bean.setPkId(pkId);
			session = openSession();
			tx = session.beginTransaction();
			session.save(bean);
			tx.commit();
			return bean.getPkId();
		} finally{closeSession(session);}
	}

	/**
	 * Loads the bean through its own session first, then deletes it in a new transaction. Any
	 * exception, including one for a missing row, is only logged, so callers cannot detect
	 * failure.
	 */
	public void delete(Integer pkId,Integer projectId) {
		Session session = null;
		Transaction tx = null;
		try {
			ComponentBean bean = this.findBeanById(pkId,projectId);
			session = openSession();
			tx = session.beginTransaction();
			session.delete(bean);
			tx.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}finally{closeSession(session);}
	}

	/**
	 * Only group name and description are taken from newBean. Every other column is written back
	 * from the row as findBeanById loaded it, and any exception is wrapped in a RuntimeException.
	 */
	public void update(ComponentBean newBean) {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String database = this.setDatabase(newBean.getProjectId());
		try {
			ComponentBean oldBean = findBeanById(newBean.getPkId(),newBean.getProjectId());
			String sql = "update "+database+".component set runnerid=?,rootname=?,groupname=?,modulename=?,"
			+"description=?,scriptname=?,dataname=?,version=?,created_user=?,created_date=?,"
			+"extend_com_id=?,parent_id=?,level=?,type=?,tier=? where pk_id=?";
			session = openSession();
			oldBean.setGroupName(newBean.getGroupName());
			oldBean.setDescription(newBean.getDescription());
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			int index = 1;
			ps.setInt(index++, oldBean.getRunnerId());
			ps.setString(index++, oldBean.getRootName());
			ps.setString(index++, oldBean.getGroupName());
			ps.setString(index++, oldBean.getName());
			ps.setString(index++, oldBean.getDescription());
			ps.setString(index++, oldBean.getScriptName());
			ps.setString(index++, oldBean.getDataName());
			ps.setString(index++, oldBean.getVersion());
			ps.setString(index++, oldBean.getCreateUser());
			ps.setString(index++, oldBean.getCreateDate());
			ps.setInt(index++, oldBean.getExtendId());
			ps.setInt(index++, oldBean.getParentId());
			ps.setInt(index++, oldBean.getLevel());
			ps.setInt(index++, oldBean.getType());
			ps.setString(index++, oldBean.getTier());
			ps.setInt(index++, oldBean.getPkId());
			ps.execute();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{closeSession(session);}
	}
	
	public boolean isGroupNameExist(String name, int parentId, int projectId, int pkId) {
		
		boolean flag = false;
		Session session = null;
		try {
			session = openSession();
			StringBuffer sql = new StringBuffer("select * from "+setDatabase(projectId)+".component where groupName =?"
				+ " and parent_Id=? and project_Id=?");
			// The pk_Id exclusion is appended and bound only when pkId is non-zero, so an existing
			// row can be checked against its siblings without matching itself; both conditions
			// must stay in step.
			if(pkId != 0){
				sql.append(" and pk_Id <> ?");
			}
			Query query = session.createSQLQuery(sql.toString())
				.addEntity(ComponentBean.class)
				.setString(0, name)
				.setInteger(1, parentId)
				.setInteger(2, projectId);
			if(pkId != 0){
				query.setInteger(3, pkId);
			}
			// uniqueResult throws when more than one sibling already has the name; otherwise any
			// row found means the name is taken.
			ComponentBean bean = (ComponentBean) query.uniqueResult();
			if(bean!=null){
				flag = true;
			}
		}finally{closeSession(session);}
		
		return flag;
	}
	
	public boolean isComNameExist(String name, int parentId, int projectId, int pkId, int type) throws SQLException{
		
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			
			session = openSession();
			conn = session.connection();
			// Type 1 names must be unique across all type-1 components of the project; other types
			// only need to be unique among siblings under parentId.
			if(type == 1){
				StringBuffer sql = new StringBuffer("select * from "+setDatabase(projectId)+".component where modulename =? "
					+ " and project_Id=? and type = 1");
				if(pkId != 0){
					sql.append(" and pk_Id <> ?");
				}
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setString(1, name);
				pstmt.setInt(2, projectId);
				if(pkId != 0){
					pstmt.setInt(3, pkId);
				}
				rset = pstmt.executeQuery();
			}else{
				StringBuffer sql = new StringBuffer("select * from "+setDatabase(projectId)+".component where modulename =? "
					+ " and parent_Id=? and project_Id=?");
				if(pkId != 0){
					sql.append(" and pk_Id <> ?");
				}
				pstmt = conn.prepareStatement(sql.toString());
				pstmt.setString(1, name);
				pstmt.setInt(2, parentId);
				pstmt.setInt(3, projectId);
				if(pkId != 0){
					pstmt.setInt(4, pkId);
				}
				rset = pstmt.executeQuery();
			}
			if(rset.next()){
				// The test reads the first column of the first matching row and treats a positive
				// value as a clash.
				if(rset.getInt(1)>0){
					flag = true;
				}	
			}
			
		}finally{closeSession(rset, pstmt,conn, session);}
		
		return flag;
	}

	/** 
	 * 函数功能说明 ：保存叶子节点信息
	 * @param bean
	 * @param attributeList
	 * @return
	 * @throws Exception
	 */
	public Integer saveLeaf(ComponentBean bean, List<AttriButeValue> attributeList) throws Exception {
		Integer pkId = 0;
		Session session = null;
		Transaction tx = null;
		try {
			pkId = syDao.increaseTranIndex("component", bean.getProjectId());
			session = openSession();
			tx = session.beginTransaction();
			bean.setPkId(pkId);
			session.save(bean);
			for(AttriButeValue value : attributeList){
				value.setModuleId(pkId);
				session.saveOrUpdate(value);
			}
			// Flushing before commit pushes the pending inserts so database errors surface inside
			// the try and trigger the rollback.
			session.flush();
			tx.commit();
			return pkId;
		}catch(Exception ex){
			tx.rollback();
			throw ex;
		} finally{closeSession(session);}
	}
	
	/**
	 * 函数功能说明 ：保存叶子节点信息
	 * @param bean 数据库插入组件bean
	 * @param vt 数据存放在二维数组中,依次为属性名，默认值，描述
	 * @return
	 * @throws Exception
	 */
	public Integer saveLeaf(ComponentBean bean, Vector<String[]> vt) throws Exception {
		Integer pkId = 0;
		Session session = null;
		Transaction tx = null;
		try {
			pkId = syDao.increaseTranIndex("component", bean.getProjectId());
			session = openSession();
			tx = session.beginTransaction();
			bean.setPkId(pkId);
			session.save(bean);
			// The flush writes the component row before storeFieldById inserts rule rows through
			// the session's JDBC connection, so both belong to the same transaction.
			session.flush();
			//保存组件数据参数
			if(vt != null&&vt.size()>0)
				this.storeFieldById(session.connection(),bean.getProjectId(),pkId,vt);
			tx.commit();
		}catch(Exception ex){
			tx.rollback();
			throw ex;
		} finally{closeSession(session);}
		return pkId;
	}

	/** 
	 * 函数功能说明 ：叶子节点信息更新
	 * @param bean
	 * @param vt
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public Integer updateleaf(ComponentBean bean, 
			List<String[]> vt, 
				Integer projectId) throws Exception {
		Integer pkId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String database = this.setDatabase(projectId);
		try {
			
			session = openSession();
			conn = session.connection();
			// Auto-commit is turned off so the data-parameter rewrite and the component update
			// commit together at the end or roll back together.
			conn.setAutoCommit(false);
			
			// The stored row is loaded as an entity; name, version, description, data name,
			// runner, script name and extend id are copied from bean, and every other column keeps
			// its stored value.
			ComponentBean oldBean = (ComponentBean)session.createSQLQuery(
				"select * from "+setDatabase(projectId)+".component where pk_Id=? and project_Id=?")
				.addEntity(ComponentBean.class)
				.setInteger(0, bean.getPkId())
				.setInteger(1, bean.getProjectId())
				.uniqueResult();
			pkId = oldBean.getPkId();
			oldBean.setName(bean.getName());
			oldBean.setVersion(bean.getVersion());
			oldBean.setDescription(bean.getDescription());
			oldBean.setDataName(bean.getDataName());
			oldBean.setRunnerId(bean.getRunnerId());
			String scriptName;
			if(bean.getScriptName()!=null&&!"".equals(bean.getScriptName())){
				scriptName = bean.getScriptName();
				String realFileName ="";
				if(scriptName.indexOf("-")>0){
					realFileName = scriptName.substring(scriptName.lastIndexOf("-") + 1, scriptName.length());
				}else{
					realFileName = scriptName.substring(scriptName.lastIndexOf("_") + 1, scriptName.length());
				}
				String fileName = "p" + bean.getProjectId() + "c" + pkId+"-"+realFileName;
				bean.setScriptName(scriptName.substring(0,scriptName.lastIndexOf("_") + 1).concat(fileName));
				oldBean.setScriptName(bean.getScriptName());
			}
			oldBean.setExtendId(bean.getExtendId());
			
			String sql = "update "+database+".component set runnerid=?,rootname=?,groupname=?,modulename=?,"
			+"description=?,scriptname=?,dataname=?,version=?,created_user=?,created_date=?,"
			+"extend_com_id=?,parent_id=?,level=?,type=?,tier=? where pk_id=?";
			
			// Data parameters are rewritten before the update on the same uncommitted connection,
			// so a failure in either step rolls back both.
			if(vt != null&&vt.size()>0)
				this.storeFieldById(session.connection(),bean.getProjectId(),pkId,vt);
			
			ps = conn.prepareStatement(sql);
			int index = 1;
			ps.setInt(index++, oldBean.getRunnerId());
			ps.setString(index++, oldBean.getRootName());
			ps.setString(index++, oldBean.getGroupName());
			ps.setString(index++, oldBean.getName());
			ps.setString(index++, oldBean.getDescription());
			ps.setString(index++, oldBean.getScriptName());
			ps.setString(index++, oldBean.getDataName());
			ps.setString(index++, oldBean.getVersion());
			ps.setString(index++, oldBean.getCreateUser());
			ps.setString(index++, oldBean.getCreateDate());
			ps.setInt(index++, oldBean.getExtendId());
			ps.setInt(index++, oldBean.getParentId());
			ps.setInt(index++, oldBean.getLevel());
			ps.setInt(index++, oldBean.getType());
			ps.setString(index++, oldBean.getTier());
			ps.setInt(index++, oldBean.getPkId());
			ps.execute();
			conn.commit();
		}catch(Exception ex){
			conn.rollback();
			ex.printStackTrace();
			throw ex;
		}finally{closeSession(session);}
		return pkId;
	}

	
	/**
	 * 函数功能说明 ： 删除一个业务组件
	 * @param bean
	 * @param userName
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean removeLeaf(ComponentBean bean, String userName, Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<ComponentBean> list = new ArrayList<ComponentBean>();
			list.add(bean);
			deleteComList(conn,list,projectId);
			conn.commit();
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{closeSession(session);}
		return true;
	}

	/**
	 * 将分解数据参数写入数据库
	 * @param conn
	 * @param projectId
	 * @param comsId
	 * @param fieldName 
	 */
	public void storeFieldById(Connection conn,int projectId, int comsId,List<String[]> fieldName) throws SQLException{
		PreparedStatement pstmt = null;
		int count = 0;
		try {
			String deleSql = "delete from "+setDatabase(projectId)+".tc_constraints_rule where project_id = ? and fk_com_id=?";
			pstmt = conn.prepareStatement(deleSql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, comsId);
			pstmt.execute();
			if(fieldName != null && fieldName.size() > 0){
				String exeStr = "insert into "+setDatabase(projectId)+".tc_constraints_rule(project_id,fk_com_id,target_field,read_only_marking,paramValue,description) values(?,?,?,?,?,?)";
				pstmt.close();
				pstmt = conn.prepareStatement(exeStr);
				for (String[] value : fieldName) {
					pstmt.setInt(1, projectId);
					pstmt.setInt(2, comsId);
					pstmt.setString(3,value[0]);
					pstmt.setInt(4, 0);
					pstmt.setString(5,value[1]);
					pstmt.setString(6,value[2]);
					pstmt.addBatch();
					// Batches are sent every 100 rows and the rest after the loop; for 250 entries
					// that means batches of 100, 100 and 50.
					if (++count > 0 && count % 100 == 0)
						pstmt.executeBatch();
				}
				pstmt.executeBatch();
			}
		} finally{pstmt.close();}
	}

	/**
	 * Looks up one component with a plain statement and also fills extendId. A SQL error is logged
	 * and yields null, as does a missing row.
	 */
	public ComponentBean findBeanById(Integer pkId,Integer projectId) {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		ComponentBean bean = null;
		try {
			session = openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			String sql = "select * from "+setDatabase(projectId)+".component where pk_Id = "+pkId+" and project_Id = "+projectId;
			rset = stmt.executeQuery(sql);
			if(rset.next()){
				bean = new ComponentBean();
				bean.setPkId(rset.getInt("pk_id"));
				bean.setRunnerId(rset.getInt("runnerid"));
				bean.setName(rset.getString("modulename"));
				bean.setScriptName(rset.getString("scriptname"));
				bean.setDataName(rset.getString("dataname"));
				bean.setParentId(rset.getInt("parent_id"));
				bean.setLevel(rset.getInt("level"));
				bean.setType(rset.getInt("type"));
				bean.setTier(rset.getString("tier"));
				bean.setExtendId(rset.getInt("extend_com_id"));
				bean.setProjectId(projectId);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
		}finally{
			try {
				if(rset != null) rset.close();
				if(stmt != null) stmt.close();
			} catch (SQLException e) {}
			closeSession(session);
		}
		return bean;
	}

	@SuppressWarnings("unchecked")
	public List<ComponentBean> getComponentList(String comName, int projectId)throws Exception {
		Session session = null;
		try{
			session = openSession();
			// Only type-1, non-inherited components (extend_com_Id 0) that have a group name are
			// listed, optionally narrowed by a substring match on modulename.
			StringBuffer sql = new StringBuffer()
				.append("select * from "+setDatabase(projectId)+".component where project_Id=? and groupname is not null and " +
					"extend_com_Id=0 and type=1");
			if(comName != null&& !"".equals(comName)){
				sql.append(" and modulename like ?");
			}
			Query query = session.createSQLQuery(sql.toString());
			query.setInteger(0, projectId);
			// The like parameter is bound at index 1 only when the clause was appended, keeping
			// the placeholders and bindings aligned.
			if(comName != null&& !"".equals(comName)){
				query.setString(1, "%"+comName+"%");
			}
			return query.list();
		}finally{closeSession(session);}
		
	}
	/**
	 * 函数功能说明 ：删除组件列表
	 * @param deleteList
	 * @param userName
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public boolean deleteComponentList(List<ComponentBean> deleteList, String userName, Integer projectId)throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			deleteComList(conn, deleteList,projectId);
			conn.commit();
			flag = true;
		}finally{
			closeSession(null, pstmt,conn, session);
		}
		
		return flag;
	}
	/**
	 * For each bean it queues deletion of the component row. For level-1 beans it also queues
	 * deletion of their constraint rules and manual steps. The work runs as three batches on the
	 * caller's connection without committing.
	 */
	private void deleteComList(Connection conn, List<ComponentBean> deleteList, Integer projectId)throws SQLException {
		PreparedStatement ruleStmt = null;
		PreparedStatement stepStmt = null;
		PreparedStatement comStmt = null;
		StringBuffer deleteRuleSql = new StringBuffer();
		
		// The rule delete goes through a subquery on component, so rules are removed only while
		// the component row with that id and project still exists; executing the rule batch before
		// the component batch keeps that true.
		deleteRuleSql.append("delete from "+setDatabase(projectId)+".tc_constraints_rule a where a.fk_com_id in ") 
			.append("(select c.pk_Id from "+setDatabase(projectId)+".component c") 
			.append(" where c.project_id=a.project_id and c.project_Id = ? and c.pk_id=?) ");
		String deleteStepSql = "delete from "+setDatabase(projectId)+".manualcomponent where project_id = ? and comId = ?";
		
		String deleteCom = "delete from "+setDatabase(projectId)+".component where project_id = ? and pk_id = ?";
		try {
			ruleStmt = conn.prepareStatement(deleteRuleSql.toString());
			stepStmt = conn.prepareStatement(deleteStepSql);
			comStmt = conn.prepareStatement(deleteCom);
			int count = 0;
			for(ComponentBean bean : deleteList){
				count++;
				if(bean.getLevel()==1){
					ruleStmt.setInt(1, bean.getProjectId());
					ruleStmt.setInt(2, bean.getPkId());
					ruleStmt.addBatch();
					stepStmt.setInt(1, bean.getProjectId());
					stepStmt.setInt(2, bean.getPkId());
					stepStmt.addBatch();
				}
				comStmt.setInt(1, bean.getProjectId());
				comStmt.setInt(2, bean.getPkId());
				comStmt.addBatch();
				
				// All three batches are flushed every 20 beans and once more after the loop; for
				// 45 beans that is after 20, after 40 and the last 5.
				if(count%20==0){
					ruleStmt.executeBatch();
					stepStmt.executeBatch();
					comStmt.executeBatch();
				}
			}
			ruleStmt.executeBatch();
			stepStmt.executeBatch();
			comStmt.executeBatch();
		} finally{
			closeSession(null, ruleStmt,null, null);
			closeSession(null, stepStmt,null, null);
			closeSession(null, comStmt,null, null);
		}
	}

	/**
	 * Maps rule id to target field for the component's data-parameter rows, which are the rows
	 * with a non-null target_field.
	 */
	public Map<Integer, String> getData(int comId,int projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select pk_id,target_field from "+setDatabase(projectId)+".tc_constraints_rule where fk_com_id = ? and project_id = ? and target_field is not null";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, comId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			Map<Integer,String> obj = new HashMap<Integer,String>();
			while(rs.next()){
				obj.put(rs.getInt("pk_id"), rs.getString("target_field"));
			}
			rs.close();
			ps.close();
			return obj;
		} finally{closeSession(rs, ps,conn, session);}
	}

	/**
	 * Reports whether another check rule of the component already uses newName; a rule still named
	 * oldName is ignored so an unchanged name does not count as a clash.
	 */
	public boolean isExistCheckName(int projectId, int comId, String oldName,String newName) throws SQLException{
		boolean isExist = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
			try{
				session = openSession();
				conn = session.connection();
				String sqlStr = "select count(*) from "+setDatabase(projectId)+".tc_constraints_rule " +
					"where project_id = ? and fk_com_id = ? and check_name is not null" +
					" and check_name <> ? and check_name = ?";
				
				log.debug(sqlStr);
				ps = conn.prepareStatement(sqlStr);
				ps.setInt(1, projectId);
				ps.setInt(2, comId);
				ps.setString(3, oldName);
				ps.setString(4, newName);
				rset = ps.executeQuery();
				if(rset.next()){
					if(rset.getInt(1)>0){
						isExist = true;
					}
				}
			   }catch(SQLException e){
					e.printStackTrace();
					conn.rollback();
					isExist = true;
					log.debug(e.getMessage());
			   }finally{closeSession(rset, ps,conn, session);}
		return isExist;
	}
	
	/**
	 * 
	 * 函数功能说明 ：保存约束信息
	 * @param cm
	 * @param projectId
	 * @return 保存成功返回true，否则返回false
	 * @throws SQLException
	 */
	public boolean storeCheck(ConstraintsModel cm,Integer projectId) throws SQLException{
		boolean isStore = false;
		cm.setConsId(selectID(projectId));
		isStore = storeCheckInfo(cm,projectId);
		return isStore;
	}

	private int selectID(Integer projectId) {
		int maxID = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
			session = openSession();
		    conn = session.connection();
			// Computes the new key as the highest existing rule pk plus one. For example, a
			// maximum of 41 gives 42; an empty table gives SQL NULL, which getInt reads as 0,
			// giving 1. On error 0 is returned.
			String sql = "select max(PK_ID) from "+setDatabase(projectId)+" .tc_constraints_rule";
			try{
				conn.setAutoCommit(false);
				pstmt = conn.prepareStatement(sql);
				rset = pstmt.executeQuery();
				while(rset.next()){
					//根据当前表中的最大id号来设置添加数据新id号
					maxID = rset.getInt(1)+1;
				}
			}catch (SQLException e) {
					e.printStackTrace();
			}finally{closeSession(rset, pstmt,conn, session);}
		return maxID;
	}
	
	private boolean storeCheckInfo(ConstraintsModel cm, Integer projectId) throws SQLException{
		boolean isStore = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlStr = new StringBuffer();
		sqlStr.append("insert into ")
			  .append(setDatabase(projectId))
			  .append(".tc_constraints_rule")
		      .append("(pk_id,fk_com_id,project_id,check_name,condition_field,con_value,con_value_index,")
		      .append("check_field,res_value,res_value_index,hasCondition) values(?,?,?,?,?,?,?,?,?,?,?)");
		try{
			
			log.debug("sql:"+sqlStr);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sqlStr.toString());
			pstmt.setInt(1, cm.getConsId());
			pstmt.setInt(2, cm.getComsId());
			pstmt.setInt(3, projectId);
			// The check_name column is filled from the model's target field, not from a separate
			// check-name property; updateCheckInfo uses the same mapping.
			pstmt.setString(4,cm.getTargetField());
			pstmt.setString(5,cm.getConditionField());
			pstmt.setString(6, cm.getCon_Value());
			pstmt.setInt(7, cm.getCon_value_index());
			pstmt.setString(8,cm.getCheckField());
			pstmt.setString(9,cm.getCheck_value());
			pstmt.setInt(10, cm.getRes_value_index());
			pstmt.setInt(11, cm.getHasCondition());
			pstmt.execute();
			conn.commit();
			isStore = true;
		}catch(Exception e){
			conn.rollback();
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{closeSession(null, pstmt,conn, session);}
		return isStore;
	}
	
	/**
	 * Updates one check rule matched by rule id, component id and project. Failures are logged at
	 * debug level and reported only through the false return value.
	 */
	public boolean updateCheckInfo(ConstraintsModel cm, int projectId) throws Exception {
		boolean isUpdate = false;
			Session session = null;
			Connection conn = null;
			PreparedStatement pstmt = null;
			String upSql ="update "+setDatabase(projectId)+".tc_constraints_rule" +
				" set check_name=?,condition_field=?,con_value=?," +
				"check_field=?,res_value=?,con_value_index=?,res_value_index=?,hasCondition=?"+
				" where pk_id=? and fk_com_id=? and project_id=?";
			try{
				session = openSession();				
				conn = session.connection();
				conn.setAutoCommit(false);
				pstmt = conn.prepareStatement(upSql);
				pstmt.setString(1, cm.getTargetField());
				pstmt.setString(2, cm.getConditionField());
				pstmt.setString(3,cm.getCon_Value());
				pstmt.setString(4,cm.getCheckField());
				pstmt.setString(5,cm.getCheck_value());
				pstmt.setInt(6, cm.getCon_value_index());
				pstmt.setInt(7, cm.getRes_value_index());
				pstmt.setInt(8, cm.getHasCondition());
				pstmt.setInt(9, cm.getConsId());
				pstmt.setInt(10, cm.getComsId());
				pstmt.setInt(11, projectId);
				pstmt.execute();
				conn.commit();
				isUpdate = true;
			}catch(Exception e){
				log.debug("sql:"+upSql);
				log.debug(e.getMessage());
			} finally{
				closeSession(null, pstmt,conn, session);
			}
		return isUpdate;
	}
	/**
	 * 函数功能说明 ：保存人工测试步骤
	 * @param com1
	 * @throws Exception
	 */
	public void saveManualComponent(Integer com1, String[][] detail, Integer projectId) throws Exception{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			//删除原有步骤
			String delsql = "delete from "+setDatabase(projectId)+".manualcomponent where comId = ? and project_id = ?";
			pstmt = conn.prepareStatement(delsql);
			pstmt.setInt(1, com1);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			pstmt.close();
			
			String sql = "insert into "+setDatabase(projectId)+".manualcomponent values (?,?,?,?,?,?)";
			log.debug("sql:"+sql);
			pstmt = conn.prepareStatement(sql);
			for(int i = 0; i < detail.length; i++){
				String[] tmp = detail[i];
				pstmt.setInt(1, i+1);
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, com1);
				pstmt.setString(4, tmp[0]);
				pstmt.setString(5, tmp[1]);
				pstmt.setString(6, tmp[2]);
				pstmt.addBatch();
				// A batch is sent when i is a non-zero multiple of 10 and the rest after the loop;
				// 25 rows go as batches of 11, 10 and 4.
				if(i>0){
					if(i%10==0)
						pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
		} catch(Exception ex){
			ex.printStackTrace();
			throw ex;
		} finally{
			closeSession(null, pstmt,conn, session);
		}
	}

	/**
	 * 函数功能说明 ：只能更新组件只读属性和描述属性。
	 * @param dataList
	 */
	public void updateComponentData(List<ComponentData> dataList, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "update "+setDatabase(projectId)+".tc_constraints_rule set description=?,read_only_marking=? where pk_Id=?";
			pstmt = conn.prepareStatement(sql);
			for(ComponentData data : dataList){
				pstmt.setString(1, data.getDescription());
				pstmt.setInt(2, data.getReadType());
				pstmt.setInt(3, data.getPkId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} finally{
			closeSession(null, pstmt,conn, session);
		}
	}

	/**
	 * 函数功能说明 ：返回当前组件的约束条件
	 * @return
	 */
	public List<TCDRestrictionBean> getRestrictionInfoByScript(int pid,String cid,List<String> udbList, String lang)throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		String value = null;
		List<TCDRestrictionBean> result = new ArrayList<TCDRestrictionBean>();
		
		String sql = "SELECT t.condition_field, t.con_value, t.check_field, t.res_value, t.check_name, t.con_value_index, t.res_value_index, t.hasCondition FROM " + 
						this.setDatabase(pid) + ".tc_constraints_rule t where project_id=? and fk_com_id = ? and target_field is null";
		
		try{
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, pid);
			ps.setInt(2, Integer.parseInt(cid));
			res = ps.executeQuery();
			
			while(res.next()){
				String res_desc = res.getString("check_name");
				if(res_desc == null){
					continue;
				}
				TCDRestrictionBean info = new TCDRestrictionBean();
				
				info.setRes_desc(res_desc);

				value = TCLang.getString("componentDao.this.setDatabase(projectId)", lang);
				
				info.setFrom(value);
				
				int condition = res.getInt("hasCondition");
				// A stored hasCondition of 0 marks the rule as conditional, and any other value
				// marks it as unconditional.
				if(condition == 0){
					info.setHasCondition(true);
				}else{
					info.setHasCondition(false);
				}
				
				String temp = null;
				String[] arr = null;
				if(info.isHasCondition()){
					//有条件
					temp = res.getString("condition_field");
					if(temp != null && !temp.equals("")){
						// 条件存在
						arr = Utils.split(temp, "|");
						info.setCon_name(arr[0]);
						int nameIndex = Integer.parseInt(arr[1]);
						info.setCon_command(Integer.parseInt(arr[2]));
						info.setCon_name_timeId(udbList.get(nameIndex));
						info.setCon_value(res.getString("con_value"));
						int con_Values_Index = res.getInt("con_value_index");
						// An index of -1 means the value is literal and refers to no field, so its
						// time id stays null.
						if(con_Values_Index == -1){
							info.setCon_value_timeId(null);
						}else{
							info.setCon_value_timeId(udbList.get(con_Values_Index));
						}
					}
				}else{
					//无条件
					if(temp != null){
						info.setCon_name(temp);
					}
				}
				
				//结果处理
				temp = res.getString("check_field");
				// The check field must also follow the "name|index|command" layout, because it is
				// split and parsed without any null or length check.
				arr = Utils.split(temp, "|");
				info.setRes_name(arr[0]);
				int res_name_index = Integer.parseInt(arr[1]);
				info.setRes_name_timeId(udbList.get(res_name_index));
				info.setRes_command(Integer.parseInt(arr[2]));
				info.setRes_value(res.getString("res_value"));
				int res_Value_index = res.getInt("res_value_index");
				if(res_Value_index == -1){
					info.setRes_value_timeId(null);
				}else{
					info.setRes_value_timeId(udbList.get(res_Value_index));
				}
				
				//最后别忘了指定它的来源
				info.setFrom("TC");

				result.add(info);
			}
			return result;
		}finally{
			closeSession(res, ps,conn, session);
		}
	}

	/**
	 * Binds each element with setObject at 1-based positions in array order; a null or empty array
	 * binds nothing.
	 */
	private void setParameter(Object[] params, PreparedStatement ps) throws SQLException {
		if(params != null && params.length > 0){
			for(int i = 0; i < params.length; i++){
				ps.setObject(i + 1, params[i]);
			}
		}
	}

	/**
	 * Returns the values of one data item with their type; the row pk is kept as a string time id.
	 */
	public List<DataBean> getDataBeans(int itemId, Integer projectId) throws SQLException {
		List<DataBean> datBeanList = new ArrayList<DataBean>();
		String sql = "SELECT * FROM "+setDatabase(projectId)+".tc_data_value where fk_items_id=? ;";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		DataBean data = null;
		try{
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, itemId);
			res = pstmt.executeQuery();
			while(res.next()){
				data = new DataBean();
				data.setDataValue(res.getString("items_value"));
				data.setDataValueType(res.getInt("value_type"));
				data.setTimeId(res.getString("pk_id"));
				datBeanList.add(data);
			}
			return datBeanList;
		} catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(res, pstmt,conn, session);
		}
	}

	/**
	 * Builds a two-level dictionary tree: rows with parentId 0 become roots in the returned list,
	 * and other rows are attached to their root.
	 */
	public List<TCDDataDict> getDataDictionary(int projectId) throws SQLException {
		List<TCDDataDict> dictList = new ArrayList<TCDDataDict>();
		//id,data_dicti_name,data_dict_desc
		String sql = "SELECT * FROM "+setDatabase(projectId)+".tc_data_dict dict where project_id=? order by parentId";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		TCDDataDict tdict = null;
		TCDDataDict parentNode = null;
		int parentId = -1;
		Map<Integer,TCDDataDict> allDataMap = new HashMap<Integer,TCDDataDict>();
		try{
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			res = pstmt.executeQuery();
			while(res.next()){
				tdict = new TCDDataDict();
				parentId = res.getInt("parentId");
				// Only roots are put in the lookup map, so a row whose parent is not a root finds
				// no parent and is dropped; ordering by parentId puts roots before their children.
				if(parentId == 0){
					//根节点
					tdict.setId(res.getInt("pk_id"));
					tdict.setDataDictName(res.getString("data_dicti_name"));
					tdict.setDataDictDesc(res.getString("data_dict_desc"));
					dictList.add(tdict);
					allDataMap.put(tdict.getId(), tdict);
				}else{
					//叶子节点
					parentNode = allDataMap.get(parentId);
					if(parentNode == null){
						//最近的父节点的parentid不在其中
					}else{
						tdict.setId(res.getInt("pk_id"));
						tdict.setDataDictName(res.getString("data_dicti_name"));
						tdict.setDataDictDesc(res.getString("data_dict_desc"));
						parentNode.getDictList().add(tdict);
					}
				}
			}
			return dictList;
		} catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(res, pstmt,conn, session);
		}
	}

	/**
	 * Returns the dictionary node with the given pk and its direct children, or null when that
	 * node is not found as a root.
	 */
	public TCDDataDict getDataDictionary(int projectId,int pk_id) throws SQLException{
		List<TCDDataDict> dictList = new ArrayList<TCDDataDict>();
		//id,data_dicti_name,data_dict_desc
		String sql = "SELECT * FROM "+setDatabase(projectId)+".tc_data_dict dict where project_id= ? and pk_id = ? or parentId = ? order by parentId ";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		TCDDataDict tdict = null;
		TCDDataDict parentNode = null;
		TCDDataDict current = null;
		int parentId = -1;
		Map<Integer,TCDDataDict> allDataMap = new HashMap<Integer,TCDDataDict>();
		try{
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, pk_id);
			pstmt.setInt(3, pk_id);
			res = pstmt.executeQuery();
			while(res.next()){
				tdict = new TCDDataDict();
				parentId = res.getInt("parentId");
				if(parentId == 0){
					//根节点
					tdict.setId(res.getInt("pk_id"));
					tdict.setDataDictName(res.getString("data_dicti_name"));
					tdict.setDataDictDesc(res.getString("data_dict_desc"));
					dictList.add(tdict);
					allDataMap.put(tdict.getId(), tdict);
				}else{
					//叶子节点
					parentNode = allDataMap.get(parentId);
					if(parentNode == null){
						//最近的父节点的parentid不在其中
						continue;
					}else{
						tdict.setId(res.getInt("pk_id"));
						tdict.setDataDictName(res.getString("data_dicti_name"));
						tdict.setDataDictDesc(res.getString("data_dict_desc"));
						parentNode.getDictList().add(tdict);
					}
				}
				// Only rows that were kept reach this check, so a node with a non-zero parentId is
				// never chosen and the result is null.
				if(tdict.getId() == pk_id)
					current = tdict;
			}
			return current;
		} catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(res, pstmt,conn, session);
		}
	}
	
	/**
	 * Returns the items of one dictionary node with their id, name and description.
	 */
	public List<TCDDataItem> getDataItems(int dataDictId, Integer projectId) throws SQLException {
		List<TCDDataItem> dataItem = new ArrayList<TCDDataItem>();
		String sql = "SELECT * FROM "+setDatabase(projectId)+".tc_data_items where fk_dict_id=?";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		TCDDataItem item = null;
		try{
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, dataDictId);
			res = pstmt.executeQuery();
			while(res.next()){
				item = new TCDDataItem();
				item.setId(res.getInt("pk_id"));
				item.setDataItemName(res.getString("data_items_name"));
				item.setDateItemDesc(res.getString("data_items_desc"));
				dataItem.add(item);
			}
			return dataItem;
		} catch(SQLException e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(res, pstmt,conn, session);
		}
	}

	/**
	 * Despite building DataPoolBeanVo objects, it returns a flat list of the project's data ports,
	 * optionally filtered by a substring match on name, and null when none match.
	 */
	public List<DataPoolBeanVo> loadDataPortTree(String name, int projectId) throws SQLException {
		List<DataPoolBeanVo> list = null;
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String sqlStr = "select pk_id,name,remark,useType from "+setDatabase(projectId)+".tc_dataport where project_id="+String.valueOf(projectId);
			boolean hasName = name != null&& !name.equals("");
			if(hasName){
				sqlStr = sqlStr.concat(" and name like ?");
			}
			stmt = conn.prepareStatement(sqlStr);
			if(hasName){
				stmt.setString(1, "%"+name+"%");
			}
			rset = stmt.executeQuery();
			while(rset.next()){
				DataPoolBeanVo dpb = new DataPoolBeanVo();
				dpb.setId(rset.getString("pk_id"));
				dpb.setName(rset.getString("name"));
				dpb.setReMark(rset.getString("remark"));
				dpb.setUseType(rset.getInt("useType"));
				
				if(list == null)
					list = new ArrayList<DataPoolBeanVo>();
				list.add(dpb);
			}
			return list;
		}
		finally{
			this.closeSession(rset, stmt,conn, session);
		}
	}

	/**
	 * Returns column sequence and name for one data port, or null when it has no columns; on
	 * failure the query text is logged before rethrowing.
	 */
	public List<DataPortColumn> getDataPortColumn(int dpId, int projectId) throws SQLException {
		List<DataPortColumn> columnList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlStr = "SELECT column_Seq,column_name FROM " + setDatabase(projectId) + ".tc_dp_columns where projectId = ? and fk_dp_Id = ?";
		try{
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(columnList == null)
					columnList = new ArrayList<DataPortColumn>();
				DataPortColumn dpc = new DataPortColumn();
				dpc.setColumnName(rset.getString(2));
				dpc.setColumnSeq(rset.getInt(1));
				columnList.add(dpc);
			}
			return columnList;
		}catch(SQLException e){
			log.info("Sql:"+sqlStr);
			throw e;
		}
		finally{
			closeSession(rset, pstmt,conn, session);
		}
	}

	/**
	 * Deletes the listed check rules of one component as one batch and commits; an empty list
	 * sends an empty batch.
	 */
	public void deleteCheckInfo(List<Integer> consIdList, int comsId,int projectId) throws Exception {

		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String delSql = "delete from "+setDatabase(projectId)+".tc_constraints_rule where pk_id=? and fk_com_id=? and project_id=?";
		log.debug("sql:"+delSql);
		try{
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(delSql);
			for(Integer consId : consIdList){
				pstmt.setInt(1, consId);
				pstmt.setInt(2, comsId);
				pstmt.setInt(3, projectId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		}catch(Exception e){
			log.error(e.getMessage());
			throw e;
		}
		finally{
			closeSession(null, pstmt,conn, session);
		}
	}
	/**
	 * 函数功能说明 ：判断组件（包或业务组件）名称是否存在
	 * @param name
	 * @param oldName
	 * @param type
	 * @param conn
	 * @param projectId
	 * @return true ：存在 	false：不存在
	 */
	public boolean isCompenentExit(String name, String oldName, int type,Connection conn, Integer projectId) {
			PreparedStatement pstmt = null;
			ResultSet rset = null;
			String sqlstr = null;
			boolean flag = false;
			try{
				if(type==1){
					sqlstr = "select groupname from "+setDatabase(projectId)+".component where project_Id = '"+projectId+"' " +
								   "and groupname = ? and groupname != ?";
				}else{
					sqlstr = "select groupname from "+setDatabase(projectId)+".component where project_Id = "+projectId+" " +
					"and modulename = ? and modulename != ?";
				}
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, name);
				pstmt.setString(2, oldName);
				log.debug("sql:"+sqlstr);
				 rset = pstmt.executeQuery();
	             if (rset != null) {
	            	 if(rset.next()){
	            		 flag = true;
	            	 }
	             }	
	          }catch(SQLException se){ 
	        	  se.printStackTrace();
	          }finally{
	        	  try {
		              rset.close();
		              rset = null;
		          } catch (Exception e) {}
		          try {
		              pstmt.close();
		              pstmt = null;
		          } catch (Exception e) {}
	          }
	          return flag;
		}
	/**
	 * 根据组件id得到组件的基本信息
	 * @param comId
	 * @param conn
	 * @param projectId
	 * @return
	 */
	public ComponentTreeNode getComponentByComId(String comId, Connection conn, Integer projectId) {
		String sql = null;
		ComponentTreeNode moduleNode = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();
			sql = "select pk_id,RUNNERID,GROUPNAME,MODULENAME,DESCRIPTION,SCRIPTNAME,DATANAME,VERSION,extend_com_Id,parent_id,level,type,tier from "+setDatabase(projectId)
						+ ".component where pk_id = "
						+ Integer.parseInt(comId)
						+ " and project_Id = "+projectId;
			log.info("sql:"+sql);
			rset = stmt.executeQuery(sql);
			if(rset.next()){
				moduleNode = new ComponentTreeNode(rset.getString("modulename"));
				moduleNode.setComId(rset.getInt("pk_id"));
				moduleNode.setExtendCompId(rset.getInt("extend_com_Id"));
				moduleNode.setRunnerId(rset.getInt("runnerid"));
				// The runner id fills both the runner id and the WL type, and the stored script
				// name fills both the script name and the upload script name.
				moduleNode.setWLType(rset.getInt("runnerid"));
				
				moduleNode.setDescription(rset.getString("description"));
				moduleNode.setVersion(rset.getString("version"));
				String scriptname = rset.getString("scriptname");
				moduleNode.setScriptName(scriptname);
				// 得到数据组件文件名称
				moduleNode.setDataName(rset.getString("DATANAME"));
				// 得到当前上传脚本文件名称
				moduleNode.setUploadScriptName(scriptname);
			}
		}catch(SQLException se){ 
		    se.printStackTrace();
		}finally{
			try {
		    	rset.close();
		    	stmt.close();
			}catch (Exception e) {}
		}
		return moduleNode;
	}
	/**
	 * 函数功能说明 ：根据组件Id得到组件绑定的约束条件（约束Id和目标字段）
	 * @param conn
	 * @param projectId
	 * @param comId
	 * @return
	 */
	public List<ConstraintsModel> getComChecksInfo(Connection conn,int projectId, int comId) throws SQLException {
			ArrayList<ConstraintsModel> checkList = new ArrayList<ConstraintsModel>();	
			String sql = null;
			Statement stmt = null;
			ResultSet rset = null;
			try{
				stmt = conn.createStatement();
				sql = "select pk_id,target_field from "+setDatabase(projectId)+".tc_constraints_rule where fk_com_id ="+comId+"" +
					" and project_id = "+projectId;
				log.debug("sql:"+sql);
				rset = stmt.executeQuery(sql);
				ConstraintsModel cm = null;
				while(rset.next()){
					cm = new ConstraintsModel();
					cm.setConsId(rset.getInt("pk_id"));
					cm.setFiledName(rset.getString("target_field"));
					checkList.add(cm);
				}
			 }finally{
				 try {
					stmt.close();
					rset.close();
				} catch (Exception e) {}
			 }
		return checkList;
	}
	/**
	 * 函数功能说明 ：通过项目Id和组件Id得到组件所有数据
	 * @param caseName
	 * @param com_pkId 要得到数据的组件Id
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List<Argument> getComponentData(String caseName, int com_pkId, int projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		List<Argument> argList = null;
		
		try {
			session = openSession();
			conn = session.connection();
		
				// Type 0 is passed to the connection-taking getScriptData overload, and its row
				// layout is read the same way as in getTCDScriptInfoByTcComponentBeanId.
				List<String[]> list = this.getScriptData(com_pkId, projectId, 0, conn);
				if(list != null && list.size()>0){
					argList = new ArrayList<Argument>();
					for(String[] values : list){
						Argument arg = new Argument(4,caseName.concat(".").concat(values[0]));
						arg.setValue(values[1]);
						arg.setAssign(caseName.concat(".null"));
						arg.setDesc(values[3]);
						argList.add(arg);
					}
					return argList;
				}
		}finally{closeSession(null,null,conn, session);}
		return argList;
	}
	
	public Set<String> getAllComponentNameByProjectId(Integer projectId){
		return null;
	}

	public List<JSONObject> getAllScriptNameListByParentId(Integer parentId,
			int projectId) {
		return null;
	}

	public boolean isComBinded(List<ComponentBean> deleteList, Integer projectId) {
		return false;
	}

	public List<String[]> getTargetData(String idList, Integer projectId,
			Integer type, Connection conn) throws SQLException {
		return null;
	}

	public List<ComponentBean> getComList(Integer projectId) {
		return null;
	}

	public ComponentBean getGroupName(Integer parentId, Integer projectId) {
		return null;
	}

	public ComponentBean getdataName(String scriptName, Integer projectId, Integer parentId) {
		return null;
	}

	public Integer updateleafByMr(ComponentBean bean, 
			 List<String[]> vt, 
				Integer projectId) {
		return null;
	}

	public List<ComponentBean> getAllComs() throws SQLException {
		return null;
	}

	public List<ComponentBean> getChildrenByTier(JSONObject params)
			throws SQLException {
		return null;
	}

	public JSONObject updateImpComponentBaseInfo(ComponentBean newBean) {
		return null;
	}

	public int addComponentData(ComponentData data, Integer projectId, int comId)
			throws SQLException {
		return 0;
	}

	public void deleteComponentData(List<ComponentData> datas, Integer projectId,
			int comId) throws SQLException {
		
	}

	public List<String[]> getScriptData1(Integer com_pkId, Integer projectId,
			Integer type, Connection conn) throws SQLException {
		return null;
	}
	
	public void deleteComTypes(String[] ids) throws SQLException {
		
	}

	public int addOrUpdateComTypes(JSONObject param) throws SQLException {
		return 0;
	}

	public Integer updateComCreateDate(Integer projectId,
			String createDate, Integer id) throws Exception {
		return null;
	}
}

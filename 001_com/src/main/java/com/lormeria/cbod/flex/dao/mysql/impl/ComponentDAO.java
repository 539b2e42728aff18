/*
 * Reads and writes component records and their per-component rows in a per-project database
 * schema, whose name setDatabase(projectId) (or DefaultSchema.getDatabase) supplies as a prefix
 * for most tables. Most public methods open their own Hibernate session and either run native SQL
 * through it or borrow its JDBC connection for prepared statements, releasing everything through
 * the inherited closeSession overloads. Methods that take a Connection argument run inside the
 * caller's work and leave commit and close to the caller. Parameter rows and check rules share
 * tc_constraints_rule: parameters carry a target_field, while checks leave it empty and carry a
 * check_name. When a component's parameter list changes, updateAutoParam rewrites the matching
 * allcase_set_io rows so stored case values follow the new field order.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeValue;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.ConstraintsModel;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ComponentDAO extends CommanDAO implements IComponentDAO {
	/**
	 * System DAO used here only to reserve primary keys, through increaseTranIndex and
	 * increaseTranLenIndex, before inserting component rows and parameter rows.
	 */
	protected ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
	Logger log = Logger.getLogger(ComponentDAO.class);

	/**
	 * Looks up one component by primary key in the project's schema through a native query mapped
	 * onto ComponentBean. uniqueResult gives null when no row matches, and Hibernate throws if the
	 * key and project pair matched more than one row.
	 */
	@Override
	public ComponentBean getComponentById(Integer comId, Integer projectId) {
		Session session = null;
		ComponentBean bean = null;
		String qstr = "";

		try {
			session = openSession();
			qstr = new StringBuilder().append("select * from ").append(setDatabase(projectId)).append(".Component")
					.append(" p where p.pk_Id = ?").append(" and p.project_Id = ?").toString();
			Query q = session.createSQLQuery(qstr).addEntity(ComponentBean.class).setInteger(0, comId)
					.setInteger(1, projectId);
			bean = (ComponentBean) q.uniqueResult();
		} finally {
			closeSession(session);
		}

		return bean;
	}

	/**
	 * Component types are read from the shared testcenter schema, not the project schema, as
	 * tx_pklistmemo rows under plname 'comType'. Each row is repackaged as a ComponentBean, with
	 * description, name and pkId carrying tx_desc, display and tx_index.
	 */
	@Override
	public List<ComponentBean> getAllComs() throws SQLException {
		List<ComponentBean> comTypes = new ArrayList<ComponentBean>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select tx_desc,display,tx_index from testcenter.tx_pklistmemo where plname = 'comType'";
			pstmt = conn.prepareStatement(sql);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				ComponentBean bean = new ComponentBean();
				bean.setDescription(rset.getString("tx_desc"));
				bean.setName(rset.getString("display"));
				bean.setPkId(rset.getInt("tx_index"));
				comTypes.add(bean);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return comTypes;
	}

	/**
	 * Opens a connection and hands it to getScriptDataTCD; lang is not passed on. rset and pstmt
	 * stay null, so closeSession here only releases the connection and the session.
	 */
	@Override
	public List<String[]> getScriptData(int com_pkId, int projectId, String lang, Integer type) throws SQLException {
		List<String[]> vc = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			vc = getScriptDataTCD(com_pkId, projectId, type, conn);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return vc;
	}

	/**
	 * Convenience overload that supplies its own session connection to the four-argument
	 * getTargetData and releases it afterwards.
	 */
	public List<String[]> getTargetData(String idList, int projectId, Integer type) throws SQLException {
		List<String[]> vc = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			vc = getTargetData(idList, projectId, type, conn);
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return vc;
	}

	/**
	 * Returns parameter rows of one or more components as 11-slot arrays: [0] target_field, [1]
	 * paramValue, [2] read_only_marking, [3] description, [4] pk_id, [5] fk_com_id, [10] default1,
	 * with slots 6 to 9 left null. idList is a comma-separated id list pasted straight into the IN
	 * clause, so it must hold numeric ids; "12,15" gives "fk_com_id in (12,15)". Only rows with
	 * default1 = '0' are read.
	 */
	@Override
	public List<String[]> getTargetData(String idList, Integer projectId, Integer type, Connection conn)
			throws SQLException {
		List<String[]> vc = new ArrayList<String[]>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			// 拼装sql
			String[] array = idList.split(",");
			StringBuffer sql = new StringBuffer();
			sql.append("select pk_id,fk_com_id,target_field,paramValue,read_only_marking,description,default1 ");
			sql.append("from ").append(setDatabase(projectId)).append(".tc_constraints_rule where");
			// type is unboxed for this comparison, so it must not be null; type 1 adds the
			// read_only_marking <> 2 filter and any other value reads every marking.
			if (type == 1) {
				sql.append(" read_only_marking <>2 and ");
			}
			sql.append(" project_Id = ? and default1='0' and fk_com_id in (");
			for (int j = 0; j < array.length; j++) {
				sql.append(array[j]);
				if (j < array.length - 1) {
					sql.append(",");
				}
			}
			sql.append(")");
			int i = 1;
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setInt(i++, projectId);
			rset = pstmt.executeQuery();
			String[] tmp = null;
			while (rset.next()) {
				// Rows without a target field are check rules kept in the same table, so they
				// never appear in the parameter list.
				if (StringUtil.checkIsNull(rset.getString("target_field"))) {
					continue;
				}
				// Callers index these arrays by position, so the slot layout must stay as it is
				// even though only seven slots are filled.
				tmp = new String[11];
				tmp[0] = rset.getString("target_field");// 目标域名称
				tmp[1] = rset.getString("paramValue");// 目标值
				tmp[2] = rset.getString("read_only_marking");// 模式
				tmp[3] = rset.getString("description");// describe
				tmp[4] = String.valueOf(rset.getInt("pk_id"));
				tmp[10] = rset.getString("default1");// default1
				tmp[5] = rset.getString("fk_com_id");
				vc.add(tmp);
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return vc;
	}

	/**
	 * Rewrites a comma-separated list of key=value pairs, replacing each key with a localized
	 * label: "0" becomes the componentDao.border text, "1" the componentDao.invalidate text and
	 * any other key the componentDao.inner text. For example "0=a,2=b" becomes
	 * "<border>=a,<inner>=b". Null or empty input returns an empty string. An entry without "="
	 * has no [1] element and throws ArrayIndexOutOfBoundsException. The input shape is the same
	 * type=value list that itemsValueByItemsId builds.
	 */
	public String conversionType(String value, String lang) {
		String newValue = "";
		String langValue = null;
		if (value == null || "".equals(value)) {
			return newValue;
		} else {
			String[] objArr = value.split(",");
			String[] keyValueArr = null;
			for (int i = 0; i < objArr.length; i++) {
				keyValueArr = objArr[i].split("=");
				if (keyValueArr[0].equals("0")) {
					langValue = TCLang.getString("componentDao.border", lang);
					keyValueArr[0] = langValue;
				} else if (keyValueArr[0].equals("1")) {
					langValue = TCLang.getString("componentDao.invalidate", lang);
					keyValueArr[0] = langValue;
				} else {
					langValue = TCLang.getString("componentDao.inner", lang);
					keyValueArr[0] = langValue;
				}
				// The first pair is appended bare and later ones with a leading comma, so the
				// result has no trailing separator.
				if (i == 0) {
					newValue += keyValueArr[0] + "=" + keyValueArr[1];
				} else {
					newValue += "," + keyValueArr[0] + "=" + keyValueArr[1];
				}
			}
			return newValue;
		}
	}

	/**
	 * Joins all tc_data_value rows of one data item into value_type=items_value pairs separated by
	 * commas. For example, rows (0,"5") and (1,"x") give "0=5,1=x", and no rows gives an empty
	 * string. Runs on the caller's connection and closes only its own statement and result set.
	 * Any failure is printed and rethrown as a bare SQLException that does not carry the original
	 * cause.
	 */
	public String itemsValueByItemsId(Connection conn, int itemsId, Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String value = "";
		String sql = new StringBuilder("select value_type, items_value from ").append(setDatabase(projectId))
				.append(".tc_data_value where fk_items_id = ?").toString();
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, itemsId);
			rs = ps.executeQuery();
			// i only tells the first row apart so that it is written without a leading comma.
			int i = 0;
			while (rs.next()) {
				if (i == 0) {
					value += rs.getString("value_type") + "=" + rs.getString("items_value");
					i++;
				} else {
					value += "," + rs.getString("value_type") + "=" + rs.getString("items_value");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException();
		} finally {
			rs.close();
			ps.close();
		}
		return value;
	}

	/**
	 * 根据组件ID获取脚本信息，包含组件的参数数据
	 */
	@Override
	public TCDScriptInfo getTCDScriptInfoByTcComponentBeanId(Integer pid, Integer tcComponentBeanId, Integer type)
			throws SQLException {
		// Built from the component record plus one TCDCsvBean per parameter row, and null when the
		// component is not in the project. Each parameter gets an id from RandomHelper.getLongID
		// as its timeId. That id is appended to the csv bean sequence and used as the map key, so
		// the sequence follows getScriptData's row order. The ids must be distinct: a repeated one
		// would replace the earlier bean in the map while both stay in the sequence.
		TCDScriptInfo script = new TCDScriptInfo();
		ComponentBean cb = getComponentById(tcComponentBeanId, pid);
		if (cb == null) {
			return null;
		}
		script.setProjectId(pid.toString());
		script.setComponentId(tcComponentBeanId.toString());
		script.setComponentName(cb.getName());
		script.setComponentVersion(cb.getVersion());
		script.setComponentDescript(cb.getDescription());
		// Component and derivative types are fixed constants here, whatever the stored record
		// says.
		script.setComponentType(1);
		script.setDerivativeType(0);
		script.setScriptType(cb.getType().toString());
		// data[0], data[1] and data[3] are taken as label name, label value and description; a
		// null description becomes an empty string.
		List<String[]> dataList = getScriptData(
				tcComponentBeanId.intValue(), pid, "zn", type);
		TCDCsvBean tcb = null;
		for (String[] data : dataList) {
			tcb = new TCDCsvBean();
			tcb.setTimeId(RandomHelper.getLongID() + "");
			tcb.setLabelName(data[0]);
			tcb.setLabelValue(data[1]);
			tcb.setDescription(data[3] == null ? "" : data[3]);
			tcb.setFk_com_id(tcComponentBeanId);
			tcb.setDefaultValue(new ArrayList<String>());
			script.getCsvBeanSequence().add(tcb.getTimeId());
			script.getAllTCDCsvBeanMap().put(tcb.getTimeId(), tcb);
		}
		return script;
	}

	/**
	 * Returns one component's check rules as 10-slot string arrays: pk_id, fk_com_id, check_name,
	 * condition_field, con_value, check_field, res_value, con_value_index, res_value_index,
	 * hasCondition. Rows with a blank check_name are parameter rows and are skipped. comId and
	 * projectId are ints concatenated into the SQL rather than bound.
	 */
	@Override
	public List<String[]> getConstraintInfo(int projectId, int comId) throws SQLException {
		Session session = null;
		Connection conn = null;
		List<String[]> checkList = new ArrayList<String[]>();
		StringBuffer sqlStr = new StringBuffer();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			sqlStr.append(
					"select pk_id, project_id, fk_com_id, target_field, condition_field, con_value,").append(
					"check_field, res_value,check_name,con_value_index, res_value_index, hasCondition ").append(
					" from ").append(setDatabase(projectId)).append(
					".tc_constraints_rule").append(
					" where fk_com_id =").append(comId).append(" and project_id = ").append(projectId).toString();
			log.debug("sql:" + sqlStr.toString());
			stmt = conn.prepareStatement(sqlStr.toString());
			rset = stmt.executeQuery();
			while (rset.next()) {
				boolean isNull = StringUtil.checkIsNull(rset.getString("check_name"));
				if (isNull) {
					continue;
				}
				// The integer columns are turned into strings here, so a NULL index column reads
				// as "0" through getInt.
				String[] checkStr = new String[10];
				checkStr[0] = String.valueOf(rset.getInt("pk_id"));
				checkStr[1] = String.valueOf(rset.getInt("fk_com_id"));
				checkStr[2] = rset.getString("check_name");
				checkStr[3] = rset.getString("condition_field");
				checkStr[4] = rset.getString("con_value");
				checkStr[5] = rset.getString("check_field");
				checkStr[6] = rset.getString("res_value");
				checkStr[7] = String.valueOf(rset.getInt("con_value_index"));
				checkStr[8] = String.valueOf(rset.getInt("res_value_index"));
				checkStr[9] = String.valueOf(rset.getInt("hasCondition"));
				checkList.add(checkStr);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return checkList;
	}

	/**
	 * Returns a component's manual steps in seq order as three-string arrays taken from result
	 * columns 4, 5 and 6 of select *, so it depends on the manualcomponent column order.
	 * saveManualComponent writes id, project id, comId, seq, description and result in that
	 * positional order, so the arrays hold seq, description and result.
	 */
	@Override
	public List<String[]> getComponentDesignInfo(int comId, int projectid) throws SQLException {
		Session session = null;
		Connection conn = null;
		List<String[]> list = new ArrayList<String[]>();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "select * from " + setDatabase(projectid) + ".manualcomponent where comId = ? "
					+ "and project_Id = ? order by seq";
			log.debug("sql:" + sql);
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, comId);
			stmt.setInt(2, projectid);
			rset = stmt.executeQuery();
			while (rset.next()) {
				String[] tmp = new String[3];
				tmp[0] = rset.getString(4);
				tmp[1] = rset.getString(5);
				tmp[2] = rset.getString(6);
				list.add(tmp);
			}
		} catch (SQLException se) {
			log.error(se.getMessage());
			throw se;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * With a non-empty name, searches level-1 components whose modulename contains it; the name is
	 * wrapped in % wildcards, so % or _ inside it also act as wildcards. With an empty name,
	 * returns the top-level components, those with parent_Id 0. A null name takes the first branch
	 * and searches for "%null%".
	 */
	@Override
	public List<ComponentBean> getComByLikeName(String name, Integer projectId) {
		Session session = null;
		List<ComponentBean> list = Collections.emptyList();
		String qstr = "";
		try {
			session = openSession();
			Query q = null;
			if (!"".equals(name)) {
				qstr = new StringBuilder().append("select * from ").append(setDatabase(projectId))
						.append(".component").append(" p where p.level = ?").append(" and modulename like ?")
						.append(" and p.project_Id = ?").toString();
				q = session.createSQLQuery(qstr).addEntity(ComponentBean.class).setInteger(0, 1)
						.setString(1, "%" + name + "%").setInteger(2, projectId);
			} else {
				qstr = new StringBuilder().append("select * from ").append(setDatabase(projectId))
						.append(".component").append(" p where p.parent_Id = ?").append(" and p.project_Id = ?")
						.toString();
				q = session.createSQLQuery(qstr).addEntity(ComponentBean.class).setInteger(0, 0)
						.setInteger(1, projectId);
			}
			list = (List<ComponentBean>) q.list();
		} finally {
			closeSession(session);
		}
		// Runs after the session is closed, because findBeanById opens a separate session for each
		// extended bean.
		getExtendCom(list);
		return list;
	}

	/**
	 * Builds a map from pk id to bean that links each child to its parent with addChild. Rows are
	 * ordered by parent_Id, so roots (parent 0) come first. A child is attached and mapped only
	 * when its parent is already in the map; a component whose parent row is missing or not yet
	 * placed is left out, together with everything below it. For example, rows (pk 5, parent 0),
	 * (pk 7, parent 5) and (pk 9, parent 7) arrive in that order and are all linked.
	 */
	@Override
	public Map<Integer, ComponentBean> getAllComponentByProjectId(Integer projectId) {
		Session session = null;
		Map<Integer, ComponentBean> map = new HashMap<Integer, ComponentBean>();
		String qstr = "";
		try {
			session = openSession();
			qstr = new StringBuilder().append("select * from ").append(setDatabase(projectId))
					.append(".component").append(" p where ")
					.append(" p.project_Id = ? order by parent_Id").toString();
			List<ComponentBean> list = session.createSQLQuery(qstr).addEntity(ComponentBean.class)
					.setInteger(0, projectId).list();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					ComponentBean bean = list.get(i);
					if (bean.getParentId() == 0) {
						map.put(bean.getPkId(), bean);
					} else {
						System.out.println(bean.getParentId());
						ComponentBean parentBean = map.get(bean.getParentId());
						if (parentBean != null) {
							parentBean.addChild(bean);
							map.put(bean.getPkId(), bean);
						}
					}
				}
				return map;
			}
		} finally {
			closeSession(session);
		}
		return map;
	}

	/**
	 * Collects the module names of all components in the project, so duplicate names collapse in
	 * the set. On any exception the names gathered so far are returned instead of an error. The
	 * finally block closes the statement, result set and connection itself before closing the
	 * session.
	 */
	@Override
	public Set<String> getAllComponentNameByProjectId(Integer projectId) {
		Session session = null;
		Connection conn = null;
		Set<String> returnSet = new HashSet<String>();
		String qstr = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			qstr = new StringBuilder().append("select MODULENAME from ").append(setDatabase(projectId))
					.append(".component").append(" p where ").append(" p.project_Id = ? order by parent_Id").toString();
			ps = conn.prepareStatement(qstr);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				returnSet.add(rs.getString(1));
			}
			return returnSet;
		} catch (Exception e) {
			e.printStackTrace();
			return returnSet;
		} finally {
			try {
				ps.close();
				rs.close();
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(session);
		}
	}

	/**
	 * For each bean with a positive extend id, loads the component it extends within the same
	 * project; beans with a null or non-positive extend id are left unchanged. Each lookup is a
	 * separate findBeanById call with its own session, so the cost grows with the number of
	 * extending beans.
	 */
	private void getExtendCom(List<ComponentBean> list) {
		for (ComponentBean bean : list) {
			if (bean.getExtendId() != null && bean.getExtendId() > 0) {
				bean.setExtendsBean(findBeanById(bean.getExtendId(), bean.getProjectId()));
			}
		}
	}

	/**
	 * Reserves the component key through syDao before opening the session, stores it on the bean,
	 * then inserts the row inside a Hibernate transaction and returns the key.
	 */
	@Override
	public Integer save(ComponentBean bean) {
		Session session = null;
		Transaction tx = null;
		try {
			Integer pkId = syDao.increaseTranIndex("component", bean.getProjectId());
			bean.setPkId(pkId);
			session = openSession();
			tx = session.beginTransaction();
			insertComponent(session, bean);
			tx.commit();
			return bean.getPkId();
		} finally {
			closeSession(session);
		}
	}

	/** Writes the component's row into the project's database, where this class reads it. */
	private void insertComponent(Session session, ComponentBean bean) {
		// The order of this array must match the column list below one for one: 18 values for 18
		// columns and 18 placeholders, bound by zero-based position with setParameter.
		Object[] values = { bean.getPkId(), bean.getProjectId(), bean.getRunnerId(), bean.getRootName(),
				bean.getGroupName(), bean.getName(), bean.getDescription(), bean.getScriptName(), bean.getDataName(),
				bean.getExtendId(), bean.getParentId(), bean.getLevel(), bean.getType(), bean.getTier(),
				bean.getVersion(), bean.getCreateDate(), bean.getCreateUser(), bean.getDefault1() };
		Query q = session.createSQLQuery("insert into " + setDatabase(bean.getProjectId()) + ".component (pk_id,"
				+ "project_id,runnerid,rootname,groupname,modulename,description,scriptname,dataname,extend_com_id,"
				+ "parent_id,level,type,tier,version,created_date,created_user,default1)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		for (int i = 0; i < values.length; i++) {
			q.setParameter(i, values[i]);
		}
		q.executeUpdate();
	}

	/**
	 * Loads the bean through findBeanById, whose session is already closed, and passes that
	 * detached entity to delete in a new session inside a transaction.
	 */
	@Override
	public void delete(Integer pkId, Integer projectId) {
		Session session = null;
		Transaction tx = null;
		try {
			ComponentBean bean = this.findBeanById(pkId, projectId);
			session = openSession();
			tx = session.beginTransaction();
			session.delete(bean);
			tx.commit();
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Only the group name and description are copied from newBean onto the stored row; every other
	 * field of newBean is ignored. Two statements run on the session's JDBC connection and are
	 * followed by a commit. On SQLException the connection is rolled back and the error is
	 * rethrown unchecked.
	 */
	@Override
	public void update(ComponentBean newBean) {
		Session session = null;
		Transaction tx = null;
		try {
			ComponentBean oldBean = this.findBeanById(newBean.getPkId(), newBean.getProjectId());
			session = openSession();
			//组名
			oldBean.setGroupName(newBean.getGroupName());
			oldBean.setDescription(newBean.getDescription());
			Connection conn = session.connection();
			try {
				// The own-row update also matches the component's current parent_id, so it changes
				// nothing if the stored parent differs.
				PreparedStatement ps = conn.prepareStatement("update " + setDatabase(oldBean.getProjectId())
						+ ".component set groupname=?,description=? where pk_id=? and project_id=? and parent_id=?");
				ps.setString(1, oldBean.getGroupName());
				ps.setString(2, oldBean.getDescription());
				ps.setInt(3, oldBean.getPkId());
				ps.setInt(4, oldBean.getProjectId());
				ps.setInt(5, oldBean.getParentId());
				int count = ps.executeUpdate();
				ps.close();
				// Children follow the parent's group name: every type-1 row whose parent_id is
				// this component's pk gets the new group name.
				ps = conn.prepareStatement("update " + setDatabase(oldBean.getProjectId())
						+ ".component set groupname=? where project_id=? and parent_id=? and type=?");
				ps.setString(1, oldBean.getGroupName());
				ps.setInt(2, oldBean.getProjectId());
				ps.setInt(3, oldBean.getPkId());
				ps.setInt(4, 1);
				ps.executeUpdate();
				System.out.println(count);
				ps.close();
				conn.commit();
			} catch (SQLException e) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				throw new RuntimeException(e);
			}

		} finally {
			closeSession(session);
		}

	}
	/**
	 * Renames a component and updates its description only when no other component in the project
	 * already uses the new module name. The returned JSON has flag false plus an errorInfo message
	 * when the name is taken, and flag true after the update. After an SQLException, which is
	 * rolled back and not rethrown, flag is false.
	 */
	@Override
	public JSONObject updateImpComponentBaseInfo(ComponentBean newBean) {
		Session session = null;
		JSONObject returnJson = new JSONObject();
		boolean flag = true;
		try {
			session = openSession();
			Connection conn = session.connection();
			try {
				String sql="select count(MODULENAME) from " + setDatabase(newBean.getProjectId())
						+ ".component where pk_id!=? and project_id=? and MODULENAME=?";
				PreparedStatement ps = conn.prepareStatement(sql);
				ps.setInt(1, newBean.getPkId());
				ps.setInt(2, newBean.getProjectId());
				ps.setString(3, newBean.getName());
				ResultSet rs=ps.executeQuery();
				// count() always yields one row, so this branch runs whenever the query succeeds.
				if(rs.next()){
					if(rs.getInt(1)>0){
						flag=false;
						returnJson.put("errorInfo", "组件名称已存在");
					}else{
						sql="update " + setDatabase(newBean.getProjectId())
						+ ".component set MODULENAME=?,description=? where pk_id=? and project_id=?";
						ps = conn.prepareStatement(sql);
						ps.setString(1, newBean.getName());
						ps.setString(2, newBean.getDescription());
						ps.setInt(3, newBean.getPkId());
						ps.setInt(4, newBean.getProjectId());
						ps.executeUpdate();
						conn.commit();
					}
				}
				returnJson.put("flag", flag);
				rs.close();
				ps.close();
			} catch (SQLException e) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
				returnJson.put("flag", false);
			}

		} finally {
			closeSession(session);
		}
		return returnJson;
	}
	
	
	/**
	 * True when another component under the same parent in the project already has this group
	 * name. With pkId 0 no row is excluded. Any other pkId excludes that component's own row, so a
	 * component does not clash with itself.
	 */
	@Override
	public boolean isGroupNameExist(String name, int parentId, int projectId, int pkId) throws SQLException {
		boolean flag = false;
		Session session = null;
		try {
			session = openSession();
			StringBuffer sql = new StringBuffer("select * from " + setDatabase(projectId)
					+ ".component where groupName =? and parent_Id=? and project_Id=?");
			// The optional exclusion is appended last, so its parameter goes to index 4 only when
			// it is present.
			if (pkId != 0) {
				sql.append(" and pk_Id <> ?");
			}
			Connection conn = session.connection();
			PreparedStatement ps = conn.prepareStatement(sql.toString());
			ps.setString(1, name);
			ps.setInt(2, parentId);
			ps.setInt(3, projectId);
			if (pkId != 0) {
				ps.setInt(4, pkId);
			}
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				flag = true;
			}
			ps.close();
			rs.close();
		} finally {
			closeSession(session);
		}
		return flag;
	}
	

	/** 判断组件是否已存在
	 * @param name 组件名称
	 * @param type 1 组件名判重  其余 在同组下判重
	 * @throws SQLException 
	 */
	@Override
	public boolean isComNameExist(String name, int parentId, int projectId, int pkId,int type) throws SQLException {
		// Type 1 checks the name against all type-1 components of the project, whatever their
		// parent; any other type checks only siblings under parentId. Both branches exclude pkId's
		// own row when pkId is non-zero. The result is true only when a matching row exists and
		// its first select * column is greater than zero.
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt= null;
		ResultSet rset = null;
		
		try {
			session = openSession();
			conn = session.connection(); 
			if(type==1){
				StringBuffer sql = new StringBuffer("select * from " + setDatabase(projectId)
						+ ".component where modulename =? and project_Id=? and type = 1");
				if (pkId != 0) {
					sql.append(" and pk_Id <> ?");
				}
				pstmt=conn.prepareStatement(sql.toString());
				pstmt.setString(1, name);
				pstmt.setInt(2, projectId);
				if (pkId != 0) {
					pstmt.setInt(3, pkId);
				}
				rset=pstmt.executeQuery();
			}else{
				StringBuffer sql =new StringBuffer("select * from " + setDatabase(projectId)
						+ ".component where modulename =? and parent_Id=? and project_Id=?");
				if (pkId != 0) {
					sql.append(" and pk_Id <> ?");
				}
				pstmt=conn.prepareStatement(sql.toString());
				pstmt.setString(1, name);
				pstmt.setInt(2, parentId);
				pstmt.setInt(3, projectId);
				if (pkId != 0) {
					pstmt.setInt(4, pkId);
				}
				rset=pstmt.executeQuery();
			}
			
			if (rset.next()) {
				if(rset.getInt(1)>0){
					flag = true;
				}
				
			}
		} finally {
			closeSession(rset,pstmt,conn, session);
		}
		return flag;
	}

	/**
	 * Reserves a component key, inserts the component, then saves each attribute value stamped
	 * with that key, all in one Hibernate transaction. Flush pushes the attribute saves before the
	 * commit. Any exception rolls the transaction back and is rethrown.
	 */
	@Override
	public Integer saveLeaf(ComponentBean bean, List<AttriButeValue> attributeList) throws Exception {
		Integer pkId = 0;
		Session session = null;
		Transaction tx = null;
		try {
			pkId = syDao.increaseTranIndex("component", bean.getProjectId());
			session = openSession();
			tx = session.beginTransaction();
			bean.setPkId(pkId);
			insertComponent(session, bean);
			for (AttriButeValue value : attributeList) {
				value.setModuleId(pkId);
				session.saveOrUpdate(value);
			}
			session.flush();
			tx.commit();
		} catch (Exception ex) {
			tx.rollback();
			throw ex;
		} finally {
			closeSession(session);
		}
		return pkId;
	}

	/**
	 * Reserves the key and inserts the component as the attribute variant does. Parameters are
	 * written by storeFieldById on the session's own JDBC connection, the one the Hibernate
	 * transaction runs on. A null or empty vector writes no parameter rows.
	 */
	@Override
	public Integer saveLeaf(ComponentBean bean, Vector<String[]> vt) throws Exception {
		Integer pkId = 0;
		Session session = null;
		Transaction tx = null;
		try {
			pkId = syDao.increaseTranIndex("component", bean.getProjectId());
			session = openSession();
			tx = session.beginTransaction();
			bean.setPkId(pkId);
			insertComponent(session, bean);
			session.flush();
			// 写入参数
			if (vt != null && vt.size() > 0) {
				storeFieldById(session.connection(), bean.getProjectId(), pkId, vt);
			}
			tx.commit();
		} catch (Exception ex) {
			tx.rollback();
			throw ex;
		} finally {
			closeSession(session);
		}
		return pkId;
	}

	/**
	 * Updates a component's editable columns and replaces its parameter rows on one connection
	 * with auto-commit off and a single commit at the end. It updates the row, collects the target
	 * fields configured before, rewrites the rules from vt, keeps a full copy of vt as the final
	 * order, then splits vt into added fields and the map into removed ones before calling
	 * updateAutoParam. The returned pkId is always 0, not the component's key.
	 */
	@Override
	public Integer updateleaf(ComponentBean bean, List<String[]> vt, Integer projectId) throws Exception {
		Integer pkId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update " + DefaultSchema.getDatabase(projectId)
					+ ".component set modulename = ?,version = ?,description=?,scriptName=?,dataname=?,extend_com_id=?,created_date=? "
					+ "where project_id = ? and pk_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, bean.getName());
			pstmt.setString(2, bean.getVersion());
			pstmt.setString(3, bean.getDescription());
			pstmt.setString(4, bean.getScriptName());
			pstmt.setString(5, bean.getDataName());
			pstmt.setInt(6, bean.getExtendId());
			pstmt.setString(7, bean.getCreateDate());
			pstmt.setInt(8, projectId);
			pstmt.setInt(9, bean.getPkId());
			pstmt.execute();
			// 查询特征码规则以前配置过的目标域
			sql = "select target_field from " + setDatabase(projectId) + ".tc_constraints_rule "
					+ "where project_id = ? and fk_com_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, bean.getPkId());
			ResultSet rs = pstmt.executeQuery();
			// The keys are the previously configured target fields; the values are never read, so
			// the map serves as a set.
			Map<String, String> map = new HashMap<String, String>();
			while (rs.next()) {
				map.put(rs.getString(1), null);
			}
			if (vt != null && vt.size() > 0) {
				System.out.println(bean.getProjectId() + ":项目ID");
				storeFieldById(conn, bean.getProjectId(), bean.getPkId(), vt);
			}
			// 处理自动参数
			List<String[]> paramList = new Vector<String[]>();
			if (vt != null) {
				paramList.addAll(vt);
			}
			if (vt != null && vt.size() > 0) {
				if (map != null && map.size() > 0) {
					// Removing at i and stepping i back stops the scan from skipping the element
					// that shifts into position i. For example, vt [a,b,c] with old fields
					// {a,c,x}: a and c are dropped from both, leaving vt [b] as added and map {x}
					// as removed.
					for (int i = 0; i < vt.size(); i++) {
						if (map.containsKey(vt.get(i)[0])) {
							map.remove(vt.get(i)[0]);
							vt.remove(i);
							i--;
						}
					}
				}
			}
			updateAutoParam(conn, projectId, bean.getPkId(), vt, map, paramList);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return pkId;
	}

	/**
	 * Does the same parameter replacement and case-data rebuild as updateleaf but leaves the
	 * component's other columns alone. First it sets created_date to the current epoch
	 * milliseconds, as a string, through updateComCreateDate. That call commits on its own
	 * connection before this method's transaction starts, so the new date stays even if the rest
	 * rolls back. The returned pkId is always 0.
	 */
	@Override
	public Integer updateleafByMr(ComponentBean bean, List<String[]> vt, Integer projectId) throws Exception {
		// 更新组件版本时间
		long date = new Date().getTime();
		String createDate = String.valueOf(date);
		updateComCreateDate(projectId, createDate, bean.getPkId());
		Integer pkId = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = null;
			// 查询特征码规则以前配置过的目标域
			sql = "select target_field from " + setDatabase(projectId) + ".tc_constraints_rule "
					+ "where project_id = ? and fk_com_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, bean.getPkId());
			ResultSet rs = pstmt.executeQuery();
			Map<String, String> map = new HashMap<String, String>();
			while (rs.next()) {
				map.put(rs.getString(1), null);
			}
			if (vt != null && vt.size() > 0) {
				System.out.println(bean.getProjectId() + ":项目ID");
				storeFieldById(conn, bean.getProjectId(), bean.getPkId(), vt);
			}
			// 处理自动参数
			List<String[]> paramList = new Vector<String[]>();
			if (vt != null) {
				paramList.addAll(vt);
			}
			if (vt != null && vt.size() > 0) {
				if (map != null && map.size() > 0) {
					for (int i = 0; i < vt.size(); i++) {
						if (map.containsKey(vt.get(i)[0])) {
							map.remove(vt.get(i)[0]);
							vt.remove(i);
							i--;
						}
					}
				}
			}
			updateAutoParam(conn, projectId, bean.getPkId(), vt, map, paramList);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return pkId;
	}

	/**
	 * 处理自动化参数，按最终的参数列表更新受影响用例的参数域及其值
	 * 
	 * @param projectId
	 *            项目ID
	 * @param comId
	 *            组件ID
	 * @param vt
	 *            新增参数
	 * @param map
	 *            被删除的参数
	 * @param paramList
	 *            最终的参数
	 * @throws SQLException
	 */
	public void updateAutoParam(Connection conn, Integer projectId, Integer comId, List<String[]> vt,
			Map<String, String> map, List<String[]> paramList) throws SQLException {
		// Rebuilds the type-4 allcase_set_io rows of every case bound to this component so that
		// their NUL-separated field list and value list follow paramList. The new field order and
		// each field's old position are worked out once, from the first joined row, and reused for
		// the others, which assumes all affected rows share that layout. A field found in the old
		// layout keeps its old value; a new field gets StringUtil.getStringValue2 of its paramList
		// entry [1]. For example, old fields "a\0b" with values "1\02" and paramList [b, d] give
		// fields "b\0d" and values starting "2\0".
		List<String[]> dataList = new ArrayList<String[]>();
		Map<String, Integer> paramIndexMap = new HashMap<String, Integer>();
		StringBuffer fieldSting = new StringBuffer();
		StringBuffer valueString = new StringBuffer();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// 查询所有影响到的用例信息
			String sql = "select a.case_name,a.table_name,b.value,b.description from "
					+ "(select CASE_NAME,TABLE_NAME from " + this.setDatabase(projectId) + ".allcase_set "
					+ "where fk_com_id = " + comId + ") a inner join " + this.setDatabase(projectId) + ".allcase_set_io "
					+ "b on a.table_name = b.set_name and a.case_name = b.name and b.type = 4";
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			// 该查询语句有结果，获得当前参数域的顺序以及值的列表，拼接为字符串
			if (rs.next()) {
				// String.split drops trailing empty strings, so "1\0" splits to ["1"]. A value
				// list can therefore be shorter than the field list, and the length check below
				// turns those missing positions into empty strings.
				String[] fieldArr = rs.getString("description").split("\0");
				String[] valueArr = rs.getString("value").split("\0");
				for (int i = 0; i < paramList.size(); i++) {
					String[] tmpField = paramList.get(i);
					for (int j = 0; j < fieldArr.length; j++) {
						if (tmpField[0].equals(fieldArr[j])) {
							paramIndexMap.put(tmpField[0], j);
							break;
						}
					}
					// A '\0' separator is added before every entry except the first on both
					// buffers, so the field and value lists stay aligned position by position.
					if (fieldSting.length() > 0) {
						fieldSting.append('\0');
						valueString.append('\0');
					}
					fieldSting.append(tmpField[0]);
					if (paramIndexMap.containsKey(tmpField[0])) {
						valueString.append(paramIndexMap.get(tmpField[0]).intValue() < valueArr.length ? valueArr[paramIndexMap.get(tmpField[0]).intValue()] : "");
					} else {
						valueString.append(StringUtil.getStringValue2(tmpField[1]));
					}
				}
				// 添加该用例数据到批量更新容器
				String[] newValue = new String[] { rs.getString("case_name"), rs.getString("table_name"),
						fieldSting.toString(), valueString.toString() };
				dataList.add(newValue);
			}
			// 如果还有
			while (rs.next()) {
				valueString.delete(0, valueString.length());
				String[] valueArr = rs.getString("value").split("\0");
				for (int i = 0; i < paramList.size(); i++) {
					String[] tmpField = paramList.get(i);
					if (valueString.length() > 0) {
						valueString.append('\0');
					}
					if (paramIndexMap.containsKey(tmpField[0])) {
						valueString.append(paramIndexMap.get(tmpField[0]).intValue() < valueArr.length ? valueArr[paramIndexMap.get(tmpField[0]).intValue()] : "");
					} else {
						valueString.append(StringUtil.getStringValue2(tmpField[1]));
					}
				}
				String[] newValue = new String[] { rs.getString("case_name"), rs.getString("table_name"),
						fieldSting.toString(), valueString.toString() };
				dataList.add(newValue);
			}
			System.out.println("合计影响用例数据：" + dataList.size());
			if (dataList.size() > 0) {
				ps.close();
				// Each rebuilt row is written back keyed by project, set name (the case's
				// table_name) and case name. executeBatch runs whenever i is a multiple of 200 and
				// once more at the end for the remainder.
				sql = "update " + setDatabase(projectId) + ".allcase_set_io set value = ?,description=? "
						+ "where project_id=? and set_name=? and name=? and type=4";
				ps = conn.prepareStatement(sql);
				String[] value;
				for (int i = 0; i < dataList.size(); i++) {
					value = dataList.get(i);
					ps.setString(1, value[3]);
					ps.setString(2, value[2]);
					ps.setInt(3, projectId);
					ps.setString(4, value[1]);
					ps.setString(5, value[0]);
					ps.addBatch();
					if (i%200==0) {
						ps.executeBatch();
					}
				}
				ps.executeBatch();
			}
		} finally {
			closeSession(rs, ps, null, null);
		}
	}

	/**
	 * Deletes one component in a single JDBC transaction; when the component is level 1, its rule
	 * rows and manual-step rows are deleted as well. After the commit, a separate
	 * saveDeletedDataList call records the name with code 3. Returns true whenever no exception
	 * escapes.
	 */
	@Override
	public boolean removeLeaf(ComponentBean bean, String userName, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<ComponentBean> list = new ArrayList<ComponentBean>();
			list.add(bean);
			deleteComList(conn, list, projectId);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			closeSession(session);
		}
		List<String> deleteNode = new ArrayList<String>(1);
		deleteNode.add(bean.getName());
		username = userName;
		this.saveDeletedDataList(3, deleteNode, userName, projectId);
		return true;
	}

	/**
	 * Replaces a component's rows in tc_constraints_rule with fieldName: first deletes every row
	 * of the component, check rules included, then batch-inserts one row per entry. Each entry
	 * maps [0] to target_field, [1] to paramValue, [2] to description, [4] to read_only_marking
	 * (parsed as an int, so it must be numeric) and [5] to default1; [3] is not written. Runs on
	 * the caller's connection and leaves commit to it.
	 */
	public void storeFieldById(Connection conn, int projectId, int comsId, List<String[]> fieldName) throws SQLException {
		PreparedStatement pstmt = null;
		String exeStr = null;
		int count = 0;
		try {
			String deleSql = "delete from " + setDatabase(projectId) + ".tc_constraints_rule where "
					+ "project_id = ? and fk_com_id=?";
			pstmt = conn.prepareStatement(deleSql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, comsId);
			pstmt.execute();
			// A null or empty fieldName leaves the component with no rule rows at all after the
			// delete.
			if (fieldName != null && fieldName.size() > 0) {
				exeStr = "insert into " + setDatabase(projectId)
						+ ".tc_constraints_rule(project_id,fk_com_id,target_field,read_only_marking,paramValue,description,default1) values(?,?,?,?,?,?,?)";
				pstmt.close();
				pstmt = conn.prepareStatement(exeStr);
				for (String[] value : fieldName) {
					pstmt.setInt(1, projectId);
					pstmt.setInt(2, comsId);
					pstmt.setString(3, value[0]);
					pstmt.setInt(4, Integer.parseInt(value[4]));
					pstmt.setString(5, value[1]);
					pstmt.setString(6, value[2]);
					pstmt.setString(7, value[5]);
					// 添加到批处理列表
					pstmt.addBatch();
					count++;
					// Flushes after rows 100, 200 and so on; the executeBatch after the loop sends
					// the rest.
					if (count > 0 && count % 100 == 0) {
						pstmt.executeBatch();
					}
				}
				pstmt.executeBatch();
			}
		} finally {
			pstmt.close();
		}
	}

	/**
	 * Native lookup that returns the mapped entity, or null when no row matches. The session is
	 * closed before returning, so the bean comes back detached.
	 */
	@Override
	public ComponentBean findBeanById(Integer pkId, Integer projectId) {
		Session session = null;
		try {
			session = openSession();
			ComponentBean bean = (ComponentBean) session
					.createSQLQuery("select * from " + setDatabase(projectId) + ".component where "
							+ "pk_Id = ? and project_Id = ?").addEntity(ComponentBean.class).setInteger(0, pkId)
					.setInteger(1, projectId).uniqueResult();
			return bean;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Lists the project's type-1 components that have a group name and extend_com_Id 0, optionally
	 * filtered by a modulename substring. The query has no entity mapping, so Hibernate returns
	 * each row as an Object[] of the select * columns.
	 */
	@Override
	public List<ComponentBean> getComponentList(String comName, int projectId) throws Exception {
		Session session = null;
		try {
			session = this.openSession();
			StringBuffer sql = new StringBuffer().append("select * from " + setDatabase(projectId) + ".component")
					.append(" where project_Id=? and groupname is not null and extend_com_Id=0 and type=1");
			if (comName != null && !"".equals(comName)) {
				sql.append(" and modulename like ?");
			}
			Query query = session.createSQLQuery(sql.toString());
			query.setInteger(0, projectId);
			if (comName != null && !"".equals(comName)) {
				query.setString(1, "%" + comName + "%");
			}
			List objList = query.list();

			return objList;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Deletes all listed components and their dependent rows in one JDBC transaction. Afterwards
	 * it records one history entry naming the first bean's group inside 【】 brackets, and no entry
	 * for an empty list.
	 */
	@Override
	public boolean deleteComponentList(List<ComponentBean> deleteList, String userName, Integer projectId)
			throws SQLException {
		boolean flag = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			deleteComList(conn, deleteList, projectId);
			conn.commit();
			flag = true;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		if (deleteList.size() > 0) {
			List<String> deleteNode = new ArrayList<String>(1);
			ComponentBean bean = deleteList.get(0);
			deleteNode.add("【" + bean.getGroupName() + "】");
			this.saveDeletedDataList(3, deleteNode, userName, projectId);
		}
		return flag;
	}

	/**
	 * Batches three deletes per bean: its tc_constraints_rule rows and manualcomponent steps only
	 * for level-1 beans, and the component row itself for every bean. The rule delete finds the
	 * component through a subquery on component, so within each flush the order is rules, steps,
	 * then components. Each bean's project id is bound from the bean; projectId only selects the
	 * schema.
	 */
	private void deleteComList(Connection conn, List<ComponentBean> deleteList, Integer projectId) throws SQLException {
		PreparedStatement ruleStmt = null;
		PreparedStatement stepStmt = null;
		PreparedStatement comStmt = null;
		StringBuffer deleteRuleSql = new StringBuffer();
		deleteRuleSql.append("DELETE from ").append(setDatabase(projectId))
				.append(".tc_constraints_rule ")
				.append(" where fk_com_id=(SELECT pk_Id from ")
				.append(setDatabase(projectId)).append(".component c")
				.append(" where c.project_Id = ? and c.pk_Id = ?)");
		String deleteStepSql = "delete from " + setDatabase(projectId) + ".manualcomponent where project_id = ? and comId = ?";
		String deleteCom = "delete from "+setDatabase(projectId)+".component where project_id = ? and pk_id = ?";
		try {
			ruleStmt = conn.prepareStatement(deleteRuleSql.toString());
			stepStmt = conn.prepareStatement(deleteStepSql);
			comStmt = conn.prepareStatement(deleteCom);
			int count = 0;
			for (ComponentBean bean : deleteList) {
				count++;
				if (bean.getLevel() == 1) {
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
				// All three batches flush every 20 beans; for example, 45 beans flush after 20 and
				// 40, and the calls after the loop send the last 5.
				if (count % 20 == 0) {
					ruleStmt.executeBatch();
					stepStmt.executeBatch();
					comStmt.executeBatch();
				}
			}
			ruleStmt.executeBatch();
			stepStmt.executeBatch();
			comStmt.executeBatch();
		} finally {
			closeSession(null, ruleStmt, null, null);
			closeSession(null, stepStmt, null, null);
			closeSession(null, comStmt, null, null);
		}

	}

	/**
	 * Maps each parameter row's pk_id to its target_field for one component. Check rules, whose
	 * target_field is null, are excluded by the query.
	 */
	public Map<Integer, String> getData(int comId, int projectId) throws SQLException {
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select pk_id,target_field from " + this.setDatabase(projectId)
				+ ".tc_constraints_rule where fk_com_id = ? and project_id = ? and target_field is not null";
		try {
		ps = conn.prepareStatement(sql);
		ps.setInt(1, comId);
		ps.setInt(2, projectId);
		rs = ps.executeQuery();
		Map<Integer, String> obj = new HashMap<Integer, String>();
		while (rs.next()) {
			obj.put(rs.getInt("pk_id"), rs.getString("target_field"));
		}
		rs.close();
		ps.close();
		return obj;
		} finally {
			closeSession(rs, ps, conn, session);
		}
	}

	/**
	 * Syncs a component's parameter rows with the client's JSON dataArr. Entries whose id matches
	 * an existing row are updated; when isUpdate is true, their old qualified name comName.field
	 * is queued in delCheck. Entries with unknown ids are inserted. Existing rows missing from the
	 * JSON are deleted and their names queued too. Everything after the key reservation runs in
	 * one JDBC transaction, and the method always returns null.
	 */
	public List<Integer> saveData(JSONObject paramObj) throws SQLException {
		int projectId = paramObj.getInt("projectId");
		int comId = paramObj.getInt("comId");
		String comName = paramObj.getString("comName");
		JSONArray dataArr = paramObj.getJSONArray("dataArr");
		List<JSONObject> upObj = new ArrayList<JSONObject>();
		List<Integer> delObj = new ArrayList<Integer>();
		Map<Integer, String> dataMap = getData(comId, projectId);
		List<String> delCheck = new ArrayList<String>();
		JSONObject obj;
		for (int i = 0; i < dataArr.size(); i++) {
			obj = dataArr.getJSONObject(i);
			// Every entry needs an integer id, new ones included. A matched entry is removed from
			// dataArr with i stepped back, so afterwards dataArr holds only new entries. For
			// example, existing ids {4,5} and incoming ids [4,9]: 4 is updated, 9 is inserted, and
			// 5 stays in dataMap and is deleted.
			if (dataMap.get(obj.getInt("id")) != null) {
				upObj.add(obj);
				if (obj.getBoolean("isUpdate")) {
					delCheck.add(comName + "." + dataMap.get(obj.getInt("id")));
				}
				dataMap.remove(obj.getInt("id"));
				dataArr.remove(i);
				i--;
			}
		}
		for (Map.Entry<Integer, String> entry : dataMap.entrySet()) {
			delCheck.add(comName + "." + entry.getValue());
			delObj.add(entry.getKey());
		}
		// Reserves dataArr.size() keys from the tc_com_checks counter and gets the first. The
		// inserts use dataId, dataId+1 and so on in array order, so that many keys must have been
		// reserved.
		int dataId = syDao.increaseTranLenIndex("tc_com_checks", dataArr.size(), projectId);
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		conn.setAutoCommit(false);
		String sql = "insert into " + setDatabase(projectId)
				+ ".tc_constraints_rule (pk_id,project_id,fk_com_id,target_field,read_only_marking,default1,description,paramvalue) values (?,?,?,?,?,?,?,?)";
		try {
			ps = conn.prepareStatement(sql);
			int index = 1;
			JSONObject obj2 = null;
			for (int i = 0; i < dataArr.size(); i++) {
				obj2 = dataArr.getJSONObject(i);
				ps.setInt(index++, dataId++);// 主键
				ps.setInt(index++, projectId);// 项目ID
				ps.setInt(index++, comId);// 组件ID
				ps.setString(index++, obj2.getString("name"));// 特征域名称
				ps.setInt(index++, 1);// 读写标记

				// default1 gets the 1-based position among the newly inserted entries only; the
				// second new entry gets 2, however many rows were updated.
				ps.setInt(index++, i + 1);// 顺序
				ps.setString(index++, obj2.getString("desc"));// 描述
				ps.setString(index++, obj2.getString("value"));// 默认值
				ps.addBatch();
				index = 1;
			}
			ps.executeBatch();
			ps.close();
			if (upObj.size() > 0) {
				updata(conn, upObj, projectId);
			}
			if (delObj.size() > 0) {
				delData(conn, delObj, projectId);
			}
			// delCheck removes check rules that referred to dropped or renamed fields. updatCheck
			// then unlinks the value indexes of rules whose compared values equal those names.
			if (delCheck.size() > 0) {
				this.delCheck(conn, projectId, comId, delCheck);
				this.updatCheck(conn, projectId, comId, delCheck);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			this.closeSession(session);
		}
		return null;
	}

	/**
	 * Batch-updates name, description and default value of existing parameter rows by pk id, on
	 * the caller's connection and without committing.
	 */
	public void updata(Connection conn, List<JSONObject> dataList, int projectId) throws SQLException {
		PreparedStatement ps = null;
		String sql = "update " + this.setDatabase(projectId)
				+ ".tc_constraints_rule set target_field = ?,description = ?,paramvalue = ? where pk_id = ? and project_id = ?";
		ps = conn.prepareStatement(sql);
		JSONObject obj;
		for (int i = 0; i < dataList.size(); i++) {
			obj = dataList.get(i);
			ps.setString(1, obj.getString("name"));
			ps.setString(2, obj.getString("desc"));
			ps.setString(3, obj.getString("value"));
			ps.setInt(4, obj.getInt("id"));
			ps.setInt(5, projectId);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * Batch-deletes parameter rows by pk id on the caller's connection. It flushes at each index i
	 * > 0 that is a multiple of 20 (after 21, 41 and so on rows) and once at the end.
	 */
	public void delData(Connection conn, List<Integer> dataIdList, int projectId) throws SQLException {
		PreparedStatement ps = null;
		String sql = "delete from " + this.setDatabase(projectId)
				+ ".tc_constraints_rule where pk_id = ? and project_id = " + projectId;
		ps = conn.prepareStatement(sql);
		for (int i = 0; i < dataIdList.size(); i++) {
			ps.setInt(1, dataIdList.get(i));
			ps.addBatch();
			if (i > 0 && i % 20 == 0) {
				ps.executeBatch();
			}
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * Deletes the component's rules whose condition_field or check_field is a qualified field name
	 * followed by exactly four more characters, since each '_' in LIKE matches one character. For
	 * example, "Com.amount" matches "Com.amount|0|1". Any % or _ inside the name itself also acts
	 * as a wildcard.
	 */
	public void delCheck(Connection conn, int projectId, int comId, List<String> fieldNames) throws SQLException {
		PreparedStatement ps = null;
		String sql = "delete from " + this.setDatabase(projectId) + ".tc_constraints_rule where project_id = "
				+ projectId + " and fk_com_id = " + comId + " and (condition_field like ? or check_field like ?)";
		ps = conn.prepareStatement(sql);
		for (int i = 0; i < fieldNames.size(); i++) {
			ps.setString(1, fieldNames.get(i) + "____");
			ps.setString(2, fieldNames.get(i) + "____");
			ps.addBatch();
			if (i > 0 && i % 20 == 0) {
				ps.executeBatch();
			}
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * Sets con_value_index and res_value_index to -1 on the component's rules whose con_value or
	 * res_value equals a removed or renamed field name. getRestrictionInfoByScript reads -1 as no
	 * linked time id.
	 */
	public void updatCheck(Connection conn, int projectId, int comId, List<String> fieldNames) throws SQLException {
		PreparedStatement ps = null;
		String sql = "update " + this.setDatabase(projectId)
				+ ".tc_constraints_rule set con_value_index =-1,res_value_index =-1 where project_id = " + projectId
				+ " and fk_com_id = " + comId + " and (con_value = ? or res_value = ?)";
		ps = conn.prepareStatement(sql);
		for (int i = 0; i < fieldNames.size(); i++) {
			ps.setString(1, fieldNames.get(i));
			ps.setString(2, fieldNames.get(i));
			ps.addBatch();
			if (i > 0 && i % 20 == 0) {
				ps.executeBatch();
			}
		}
		ps.executeBatch();
		ps.close();
	}

	/**
	 * True when another check rule of the component, one not named oldName, is already called
	 * newName. When oldName equals newName the two conditions cannot both hold, so the result is
	 * false. On SQLException the method answers true, so a failed check reads as a clash.
	 */
	@Override
	public boolean isExistCheckName(int projectId, int comId, String oldName, String newName) throws SQLException {
		boolean isExist = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String sqlStr = "select count(*) from " + setDatabase(projectId)
					+ ".tc_constraints_rule where project_id = ? and fk_com_id = ? and check_name is not null and check_name <> ? and check_name = ?";
			log.debug(sqlStr);
			ps = conn.prepareStatement(sqlStr);
			ps.setInt(1, projectId);
			ps.setInt(2, comId);
			ps.setString(3, oldName);
			ps.setString(4, newName);
			rset = ps.executeQuery();
			if (rset.next()) {
				if (rset.getInt(1) > 0) {
					isExist = true;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
			isExist = true;
			log.debug(e.getMessage());
		} finally {
			closeSession(rset, ps, conn, session);
		}
		return isExist;
	}

	/**
	 * consId is set to 0 before the insert, so every new check rule is bound with pk_id 0. The
	 * result tells whether the insert committed.
	 */
	@Override
	public boolean storeCheck(ConstraintsModel cm, Integer projectId) throws SQLException {
		boolean isStore = false;
		cm.setConsId(0);
		isStore = storeCheckInfo(cm, projectId);
		return isStore;
	}

	/**
	 * Inserts one check rule in its own transaction. The model's target field is stored in
	 * check_name; target_field is not written, which is what lets the parameter readers skip the
	 * row. Failures are rolled back and logged, and the method returns false instead of throwing.
	 */
	private boolean storeCheckInfo(ConstraintsModel cm, Integer projectId) throws SQLException {
		boolean isStore = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlStr = new StringBuffer();
		sqlStr
				.append("insert into " + setDatabase(projectId) + ".tc_constraints_rule")
				.append("(pk_id,fk_com_id,project_id,check_name,condition_field,con_value,con_value_index,").append(
						"check_field,res_value,res_value_index,hasCondition) values(?,?,?,?,?,?,?,?,?,?,?)");
		try {
			log.debug("sql:" + sqlStr);
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sqlStr.toString());
			pstmt.setInt(1, cm.getConsId());//主键
			pstmt.setInt(2, cm.getComsId());// 外键
			pstmt.setInt(3, projectId);//项目ID
			pstmt.setString(4, cm.getTargetField());//指定目标字段
			pstmt.setString(5, cm.getConditionField());// 特征字段值
			pstmt.setString(6, cm.getCon_Value());//比较值
			pstmt.setInt(7, cm.getCon_value_index());// 比较值的index
			pstmt.setString(8, cm.getCheckField());// 判定字段
			pstmt.setString(9, cm.getCheck_value());// 检测值
			pstmt.setInt(10, cm.getRes_value_index());// 检测值的index
			pstmt.setInt(11, cm.getHasCondition());
			pstmt.execute(); 
			conn.commit();
			isStore = true;
		} catch (Exception e) {
			conn.rollback();
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return isStore;
	}

	/**
	 * Updates one check rule, matched on pk, component and project, in its own transaction. As in
	 * storeCheckInfo, the model's target field goes to check_name. Any exception is only logged at
	 * debug level, and false is returned.
	 */
	@Override
	public boolean updateCheckInfo(ConstraintsModel cm, int projectId) throws Exception{
		boolean isUpdate = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String upSql = "update " + setDatabase(projectId) + ".tc_constraints_rule set check_name=?,"
				+ "condition_field=?,con_value=?," + "check_field=?,res_value=?,con_value_index=?,"
				+ "res_value_index=?,hasCondition=?"
				+ " where pk_id=? and fk_com_id=? and project_id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(upSql);
			pstmt.setString(1, cm.getTargetField());//提示文字
			pstmt.setString(2, cm.getConditionField());//目标地址
			pstmt.setString(3, cm.getCon_Value());//等式
			pstmt.setString(4, cm.getCheckField());//结果地址
			pstmt.setString(5, cm.getCheck_value());//结果值
			pstmt.setInt(6, cm.getCon_value_index());//等式index
			pstmt.setInt(7, cm.getRes_value_index());//结果值Index
			pstmt.setInt(8, cm.getHasCondition());//是否有等式
			pstmt.setInt(9, cm.getConsId());
			pstmt.setInt(10, cm.getComsId());
			pstmt.setInt(11, projectId);
			pstmt.execute();
			conn.commit();
			isUpdate = true;
		} catch (Exception e) {
			log.debug("sql:" + upSql);
			log.debug(e.getMessage());
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return isUpdate;
	}

	/**
	 * Replaces a component's manual steps: deletes its existing rows, then batch-inserts detail in
	 * order with ids 1 to n. Each detail row supplies [0] seq, [1] description and [2] result to
	 * the six positional manualcomponent columns. The delete and the inserts share one commit; any
	 * exception is printed and rethrown.
	 */
	@Override
	public void saveManualComponent(Integer com1, String[][] detail, Integer projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String delsql = "delete from " + this.setDatabase(projectId)
					+ ".manualcomponent where comId = ? and project_id = ?";
			pstmt = conn.prepareStatement(delsql);
			pstmt.setInt(1, com1);
			pstmt.setInt(2, projectId);
			pstmt.execute();
			pstmt.close();
			String sql = "insert into " + setDatabase(projectId) + ".manualcomponent values (?,?,?,?,?,?)";
			log.debug("sql:" + sql);
			pstmt = conn.prepareStatement(sql);
			String[] tmp = null;
			for (int i = 0; i < detail.length; i++) {
				tmp = detail[i];
				pstmt.setInt(1, i + 1);// id
				pstmt.setInt(2, projectId);// projectId
				pstmt.setInt(3, com1);// comId
				pstmt.setString(4, tmp[0]);// seq
				pstmt.setString(5, tmp[1]);// desc
				pstmt.setString(6, tmp[2]);// result
				pstmt.addBatch();
				// Flushes at i = 10, 20 and so on (after 11, 21 and so on rows); the executeBatch
				// after the loop sends the remainder.
				if (i > 0 && i % 10 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(null, pstmt, conn, session);
		}

	}

	/**
	 * Batch-updates description, read_only_marking and default1 of parameter rows matched by pk_Id
	 * alone; projectId only selects the schema. The value of getShowType is stored in default1.
	 */
	@Override
	public void updateComponentData(List<ComponentData> dataList, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			String sql = "update " + this.setDatabase(projectId)
					+ ".tc_constraints_rule set description=?,read_only_marking=?,default1=? where pk_Id=?";
			pstmt = conn.prepareStatement(sql);
			for (ComponentData data : dataList) {
				pstmt.setString(1, data.getDescription());
				pstmt.setInt(2, data.getReadType());
				pstmt.setInt(3, data.getShowType());
				pstmt.setInt(4, data.getPkId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} finally {
			closeSession(null, pstmt, conn, session);
		}

	}

	/**
	 * Turns the component's check rules (rows without target_field) into TCDRestrictionBeans,
	 * resolving stored numeric indexes to time ids through udbList. The indexes must therefore fit
	 * udbList's order and size, or get throws. condition_field and check_field have the form
	 * name|index|command; for example, "amt|2|1" gives name amt, time id udbList.get(2) and
	 * command 1. A value index of -1 leaves the value time id null.
	 */
	@Override
	public List<TCDRestrictionBean> getRestrictionInfoByScript(int pid, String cid, List<String> udbList, String lang)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		String value = null;
		List<TCDRestrictionBean> result = new ArrayList<TCDRestrictionBean>();
		String sql = "SELECT t.condition_field, t.con_value, t.check_field, t.res_value, t.check_name, "
				+ "t.con_value_index, t.res_value_index, t.hasCondition FROM "
				+ this.setDatabase(pid)
				+ ".tc_constraints_rule t where project_id=? and fk_com_id = ? and target_field is null";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			Object[] params=new Object[]{pid,cid};
			this.setParameter(params, ps);
			res = ps.executeQuery();
			while (res.next()) {
				String res_desc = res.getString("check_name");
				if (res_desc == null) {
					continue;
				}
				TCDRestrictionBean info = new TCDRestrictionBean();
				info.setRes_desc(res_desc);
				value = TCLang.getString("componentDao.this.setDatabase(projectId)", lang);
				info.setFrom(value);
				// A stored hasCondition of 0 turns the condition part on; any other value turns it
				// off.
				int condition = res.getInt("hasCondition");
				if (condition == 0) {
					info.setHasCondition(true);
				} else {
					info.setHasCondition(false);
				}
				String temp = null;
				String[] arr = null;
				// 先判断等式是否存在：
				if (info.isHasCondition()) {
					temp = res.getString("condition_field");
					// A null or empty condition_field leaves the condition fields unset even when
					// hasCondition turns the condition on.
					if (temp != null && !temp.equals("")) {
						arr = Utils.split(temp, "|");
						info.setCon_name(arr[0]);

						int nameIndex = Integer.parseInt(arr[1]);
						info.setCon_command(Integer.parseInt(arr[2]));
						info.setCon_name_timeId(udbList.get(nameIndex));

						info.setCon_value(res.getString("con_value"));
						int con_Values_Index = res.getInt("con_value_index");
						if (con_Values_Index == -1) {
							info.setCon_value_timeId(null);
						} else {
							info.setCon_value_timeId(udbList.get(con_Values_Index));
						}
					}
				} else
					// 没有等式，可能是固定值,现在都使用相同的字段来存储，没关系；
					if (temp != null) {
						info.setCon_name(temp);
					}

				// 设定结果：
				temp = res.getString("check_field");
				// check_field must always be present in name|index|command form; a missing part
				// throws while parsing.
				arr = Utils.split(temp, "|");

				info.setRes_name(arr[0]);

				int res_name_index = Integer.parseInt(arr[1]);
				info.setRes_name_timeId(udbList.get(res_name_index));

				info.setRes_command(Integer.parseInt(arr[2]));
				info.setRes_value(res.getString("res_value"));
				int res_Value_index = res.getInt("res_value_index");
				if (res_Value_index == -1) {
					info.setRes_value_timeId(null);
				} else {
					info.setRes_value_timeId(udbList.get(res_Value_index));
				}
				info.setFrom("TC");

				result.add(info);
			}
		} finally {
			closeSession(res, ps, conn, session);
		}

		return result;
	}

	/**
	 * Binds params in order to placeholders 1 to n with setObject, so the driver picks the SQL
	 * type from each Java type. Null or empty params bind nothing.
	 */
	private void setParameter(Object[] params, PreparedStatement ps) throws SQLException {
		if (params != null && params.length > 0) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]); // 第1个参数可以从index 1开始
			}
		}
	}

	/**
	 * Lists the value rows of one data item, mapping items_value, value_type and pk_id (as a
	 * string time id) onto DataBeans. Errors are logged and rethrown.
	 */
	@Override
	public List<DataBean> getDataBeans(int itemId, Integer projectId) throws SQLException {
		List<DataBean> datBeanList = new ArrayList<DataBean>();
		String sql = "SELECT * FROM " + this.setDatabase(projectId) + ".tc_data_value where fk_items_id=? ;";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		DataBean data = null;
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, itemId);
			res = pstmt.executeQuery();
			while (res.next()) {
				data = new DataBean();
				data.setDataValue(res.getString("items_value"));
				data.setDataValueType(res.getInt("value_type"));
				data.setTimeId(res.getString("pk_id"));
				datBeanList.add(data);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, pstmt, conn, session);
		}

		return datBeanList;
	}

	/**
	 * Builds a two-level dictionary tree: rows with parentId 0 become roots indexed by pk_id, and
	 * every other row goes under the root it names. Ordering by parentId puts the roots first, so
	 * their children can find them. A row whose parent is not a root, such as a grandchild, is
	 * skipped.
	 */
	@Override
	public List<TCDDataDict> getDataDictionary(int projectId) throws SQLException {
		List<TCDDataDict> dictList = new ArrayList<TCDDataDict>();
		String sql = "SELECT * FROM " + this.setDatabase(projectId)
				+ ".tc_data_dict dict where project_id=? order by parentId ;";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		TCDDataDict tdict = null;
		TCDDataDict parentNode = null;
		int parentId = -1;
		Map<Integer, TCDDataDict> allDataMap = new HashMap<Integer, TCDDataDict>();
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			res = pstmt.executeQuery();
			while (res.next()) {
				tdict = new TCDDataDict();
				parentId = res.getInt("parentId");
				if (parentId == 0) {
					tdict.setId(res.getInt("pk_id"));
					tdict.setDataDictName(res.getString("data_dicti_name"));
					tdict.setDataDictDesc(res.getString("data_dict_desc"));
					dictList.add(tdict);
					allDataMap.put(tdict.getId(), tdict);
				} else {
					parentNode = allDataMap.get(parentId);
					if (parentNode == null) {
						// 最多容错一级结构
						continue;
					} else {
						tdict.setId(res.getInt("pk_id"));
						tdict.setDataDictName(res.getString("data_dicti_name"));
						tdict.setDataDictDesc(res.getString("data_dict_desc"));
						parentNode.getDictList().add(tdict);
					}
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, pstmt, conn, session);
		}
		return dictList;
	}

	/**
	 * Returns a root dictionary node with its direct children attached, or null. SQL AND binds
	 * tighter than OR, so the filter reads (project_id = ? and pk_id = ?) or parentId = ?. Only a
	 * root can be returned: a non-root pk row has no parent in the result, is skipped by continue
	 * before the id check, and leaves current null.
	 */
	@Override
	public TCDDataDict getDataDictionary(int projectId, int pk_id) throws SQLException {
		List<TCDDataDict> dictList = new ArrayList<TCDDataDict>();
		String sql = "SELECT * FROM " + this.setDatabase(projectId)
				+ ".tc_data_dict dict where project_id= ? " + "and pk_id = ? or parentId = ? order by parentId ;";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		TCDDataDict tdict = null;
		TCDDataDict parentNode = null;
		TCDDataDict current = null;
		int parentId = -1;
		Map<Integer, TCDDataDict> allDataMap = new HashMap<Integer, TCDDataDict>();
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, pk_id);
			pstmt.setInt(3, pk_id);
			res = pstmt.executeQuery();
			while (res.next()) {
				tdict = new TCDDataDict();
				parentId = res.getInt("parentId");
				if (parentId == 0) {
					tdict.setId(res.getInt("pk_id"));
					tdict.setDataDictName(res.getString("data_dicti_name"));
					tdict.setDataDictDesc(res.getString("data_dict_desc"));
					dictList.add(tdict);
					allDataMap.put(tdict.getId(), tdict);
				} else {
					parentNode = allDataMap.get(parentId);
					if (parentNode == null) {
						continue;
					} else {
						tdict.setId(res.getInt("pk_id"));
						tdict.setDataDictName(res.getString("data_dicti_name"));
						tdict.setDataDictDesc(res.getString("data_dict_desc"));
						parentNode.getDictList().add(tdict);
					}
				}
				if (tdict.getId() == pk_id) {
					current = tdict;
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, pstmt, conn, session);
		}
		return current;
	}

	/**
	 * Lists the data items of one dictionary node by fk_dict_id; projectId only selects the
	 * schema.
	 */
	@Override
	public List<TCDDataItem> getDataItems(int dataDictId, Integer projectId) throws SQLException {
		List<TCDDataItem> dataItem = new ArrayList<TCDDataItem>();
		String sql = "SELECT * FROM " + this.setDatabase(projectId) + ".tc_data_items where fk_dict_id=? ;";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet res = null;
		TCDDataItem item = null;
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, dataDictId);
			res = pstmt.executeQuery();
			while (res.next()) {
				item = new TCDDataItem();
				item.setId(res.getInt("pk_id"));
				item.setDataItemName(res.getString("data_items_name"));
				item.setDateItemDesc(res.getString("data_items_desc"));
				dataItem.add(item);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, pstmt, conn, session);
		}
		return dataItem;
	}

	/**
	 * Lists the project's data ports, optionally filtered by a name substring; a null or empty
	 * name lists all. Returns null, not an empty list, when nothing matches, because the list is
	 * created only on the first row.
	 */
	@Override
	public List<DataPoolBeanVo> loadDataPortTree(String name, int projectId) throws SQLException {
		List<DataPoolBeanVo> list = null;
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String sqlStr = "select pk_id,name,remark,useType from " + setDatabase(projectId) + ".tc_dataport where "
					+ "project_id=" + projectId;
			boolean hasName = name != null && !name.equals("");
			if (hasName) {
				sqlStr = sqlStr + " and name like ?";
			}
			stmt = conn.prepareStatement(sqlStr);
			if (hasName) {
				stmt.setString(1, "%" + name + "%");
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				DataPoolBeanVo dpb = new DataPoolBeanVo();
				dpb.setId(rset.getString("pk_id"));
				dpb.setName(rset.getString("name"));
				dpb.setReMark(rset.getString("remark"));
				dpb.setUseType(rset.getInt("useType"));
				if (list == null)
					list = new ArrayList<DataPoolBeanVo>();
				list.add(dpb);
			}
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Follows the same null-on-empty rule: returns null when the data port has no columns. Columns
	 * come back in database order, each with its seq and name.
	 */
	@Override
	public List<DataPortColumn> getDataPortColumn(int dpId, int projectId) throws SQLException {
		List<DataPortColumn> columnList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlStr = "SELECT column_Seq,column_name FROM " + setDatabase(projectId)
				+ ".tc_dp_columns where projectId = ? " + "and fk_dp_Id = ?";
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dpId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (columnList == null)
					columnList = new ArrayList<DataPortColumn>();
				DataPortColumn dpc = new DataPortColumn();
				dpc.setColumnName(rset.getString(2));
				dpc.setColumnSeq(rset.getInt(1));
				columnList.add(dpc);
			}
		} catch (SQLException e) {
			log.info("Sql:" + sqlStr);
			throw e;
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return columnList;
	}

	/**
	 * Batch-deletes the given check rules, each matched on pk, component and project, then
	 * commits. Errors are logged and rethrown.
	 */
	@Override
	public void deleteCheckInfo(List<Integer> consIdList, int comsId, int projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String delSql = "delete from " + setDatabase(projectId)
				+ ".tc_constraints_rule where pk_id=? and fk_com_id=? and project_id=?";
		log.debug("sql:" + delSql);
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(delSql);
			for (Integer consId : consIdList) {
				pstmt.setInt(1, consId.intValue());
				pstmt.setInt(2, comsId);
				pstmt.setInt(3, projectId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
	}

	/**
	 * On the caller's connection, checks whether a name is already used in the project: type 1
	 * compares group names, any other type module names. Excluding rows equal to oldName lets an
	 * unchanged name pass. SQL errors are printed and reported as false, and only the statement
	 * and result set are closed.
	 */
	@Override
	public boolean isCompenentExit(String name, String oldName, int type, Connection conn, Integer projectId) {
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = null;
		boolean flag = false;
		try {
			if (type == 1) {
				sqlstr = "select groupname from " + setDatabase(projectId) + ".component where project_Id = '" + projectId
						+ "' and groupname = ? and groupname <> ?";
			} else {
				sqlstr = "select groupname from " + setDatabase(projectId) + ".component where project_Id = " + projectId
						+ " and modulename = ? and modulename <> ?";
			}
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, name);
			pstmt.setString(2, oldName);
			log.debug("sql:" + sqlstr);
			rset = pstmt.executeQuery();

			if (rset != null && rset.next()) {
				//组件存在
				flag = true;
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rset.close();
			} catch (Exception e) {
			}
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}

	/**
	 * Loads one component row on the caller's connection into a ComponentTreeNode. Returns null
	 * when no row matches or an SQL error is printed. runnerid feeds both the runner id and the WL
	 * type, and scriptname both the script name and the upload script name.
	 */
	@Override
	public ComponentTreeNode getComponentByComId(String comId, Connection conn, Integer projectId) {
		String sql = null;
		ComponentTreeNode moduleNode = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			sql = "select pk_id,RUNNERID,GROUPNAME,MODULENAME,DESCRIPTION,SCRIPTNAME,DATANAME,VERSION,extend_com_Id,parent_id,level,type,tier from "
					+ this.setDatabase(projectId) + ".component where pk_id = ? and project_Id = "
					+ projectId;
			log.info("sql:" + sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, comId);
			rset = stmt.executeQuery();
			if (rset.next()) {
				moduleNode = new ComponentTreeNode(rset.getString("modulename"));
				moduleNode.setComId(rset.getInt("pk_id"));
				moduleNode.setExtendCompId(rset.getInt("extend_com_Id"));
				moduleNode.setRunnerId(rset.getInt("runnerid"));
				moduleNode.setWLType(rset.getInt("runnerid"));
				moduleNode.setDescription(rset.getString("description"));
				moduleNode.setVersion(rset.getString("version"));
				String scriptname = rset.getString("scriptname");
				moduleNode.setScriptName(scriptname);
				moduleNode.setDataName(rset.getString("DATANAME"));
				moduleNode.setUploadScriptName(scriptname);
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rset.close();
				stmt.close();
			} catch (Exception e) {
			}
		}

		return moduleNode;
	}

	/**
	 * Lists pk_id and target_field of every rule row of a component, as ConstraintsModels;
	 * parameters and checks are both included, with checks having a null field name. Uses a plain
	 * Statement with the ids concatenated into the SQL, on the caller's connection.
	 */
	@Override
	public List<ConstraintsModel> getComChecksInfo(Connection conn, int projectId, int comId) throws SQLException {

		ArrayList<ConstraintsModel> checkList = new ArrayList<ConstraintsModel>();
		String sql = null;
		Statement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.createStatement();
			sql = "select pk_id,target_field from " + this.setDatabase(projectId)
					+ ".tc_constraints_rule where fk_com_id ='" + comId + "' and project_id = " + projectId;
			log.debug("sql:" + sql);
			rset = stmt.executeQuery(sql);
			ConstraintsModel cm = null;
			while (rset.next()) {
				cm = new ConstraintsModel();
				cm.setConsId(rset.getInt("pk_id"));
				cm.setFiledName(rset.getString("target_field"));
				checkList.add(cm);
			}
		} finally {
			try {
				stmt.close();
				rset.close();
			} catch (Exception e) {

			}
		}
		return checkList;
	}

	/**
	 * Returns one JSON object per direct child of parentId, holding its script name, data name,
	 * level and pk_id. The query has no project filter, so only the schema limits it. SQL errors
	 * are logged and the list gathered so far is returned.
	 */
	@Override
	public List<JSONObject> getAllScriptNameListByParentId(Integer parentId, int projectId) {
		List<JSONObject> returnList = new ArrayList<JSONObject>();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlStr = "SELECT SCRIPTNAME,DATANAME,level,pk_id FROM " + setDatabase(projectId) + ".component where parent_id="
				+ parentId;
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			rset = pstmt.executeQuery();
			JSONObject json = null;
			while (rset.next()) {
				json = new JSONObject();
				json.put("SCRIPTNAME", rset.getString(1));
				json.put("DATANAME", rset.getString(2));
				json.put("level", rset.getInt(3));
				json.put("pk_id", rset.getInt(4));
				returnList.add(json);
			}
		} catch (SQLException e) {
			log.info("Sql:" + sqlStr);
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return returnList;
	}
	/**
	 * 查询所选择的组件是否已经被绑定
	 * @param deleteList 所选择的组件
	 * @param projectId 项目ID
	 * @return 有组件已被绑定时返回true
	 */
	@Override
	public boolean isComBinded(List<ComponentBean> deleteList, Integer projectId) {
		// Reads every distinct component id referenced from tc_scene_set, then returns true at the
		// first bean in deleteList whose pk is among them. The schema name is built as testcenter_
		// plus the project id rather than through setDatabase. SQL errors are logged and reported
		// as false.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlStr = "select DISTINCT fk_com_id from testcenter_" + projectId + ".tc_scene_set ";
		try {
			session = this.openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sqlStr);
			rset = pstmt.executeQuery();
			JSONObject json = null;
			List<Integer> comIds = null;
			while (rset.next()) {
				if (comIds == null) {
					comIds = new ArrayList<Integer>();
				}
				comIds.add(rset.getInt(1));
			}
			for (int i = 0; i < deleteList.size(); i++) {
				ComponentBean bean = deleteList.get(i);
				if (comIds != null && comIds.contains(bean.getPkId())) {
					return true;
				}
			}
		} catch (SQLException e) {
			log.info("Sql:" + sqlStr);
			e.printStackTrace();
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return false;
	}
	//分页获得组件下一层的组件，最后附加一条pkId为-1、level为总数的记录。
	@Override
	public List<ComponentBean> getChildrenByTier(JSONObject params) throws SQLException {
		// params must supply projectId, parentId, condition, page (1-based) and size. condition is
		// appended verbatim to both queries, so it must be empty or an SQL fragment that begins
		// with and or or.
		Session session = null;
		Connection conn = null;
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		List<ComponentBean> list = new ArrayList<ComponentBean>();
		ComponentBean cb = null;
		String qstr = "";
		try {
			session = this.openSession();
			conn=session.connection();
			Integer projectId =params.getInt("projectId");
			Integer parent_id = params.getInt("parentId");
			String condition = params.getString("condition");
			int page = params.getInt("page");
			int size =params.getInt("size");
			qstr = new StringBuilder().append("select * from ").append(setDatabase(projectId))
					.append(".component").append(" p where p.type = 1 and p.project_Id = ? ")
					.append("and p.parent_id = ? ").append(condition).append(" limit ?,?").toString();
			pstmt = conn.prepareStatement(qstr);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, parent_id);
			// Zero-based offset for MySQL's limit: page 3 with size 20 gives limit 40,20, which
			// returns rows 41 to 60.
			pstmt.setInt(3, (page-1)*size);
			pstmt.setInt(4, size);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				cb = new ComponentBean();
				cb.setPkId(rset.getInt("pk_id"));
				cb.setProjectId(rset.getInt("project_id"));
				cb.setRunnerId(rset.getInt("runnerid"));
				cb.setGroupName(rset.getString("groupname"));
				cb.setName(rset.getString("modulename"));
				cb.setDescription(rset.getString("description"));
				cb.setScriptName(rset.getString("scriptname"));
				cb.setDataName(rset.getString("dataname"));
				cb.setVersion(rset.getString("version"));
				cb.setCreateDate(rset.getString("created_date"));
				cb.setCreateUser(rset.getString("created_user"));
				cb.setParentId(rset.getInt("parent_id"));
				cb.setLevel(rset.getInt("level"));
				cb.setType(rset.getInt("type"));
				cb.setTier(rset.getString("tier"));
				cb.setDefault1(rset.getString("default1"));
				list.add(cb);
			}
			// The count query applies the same parent and condition filters without limit, so the
			// trailing marker carries the total for all pages.
			qstr = new StringBuilder().append("select COUNT(pk_id) from ").append(setDatabase(projectId))
				    .append(".component").append(" p where p.type = 1 and p.project_Id = ").append(projectId)
					.append(" and p.parent_id = ? ").append(condition).toString();
			pstmt = conn.prepareStatement(qstr);
			pstmt.setInt(1, parent_id);
			rset = pstmt.executeQuery();
			if (rset.next()) {
				cb = new ComponentBean();
				cb.setPkId(-1);
				cb.setLevel(rset.getInt(1));
				list.add(cb);
			}
		} finally {
			closeSession(rset, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * 添加组件数据
	 * @param data
	 * @param projectId
	 * @param comId
	 * @throws SQLException
	 * @return -1为参数已存在，否则为组件当前的参数个数
	 */
	@Override
	public int addComponentData(ComponentData data, Integer projectId, int comId) throws SQLException {
		// Adds one parameter row unless the component already has a row with the same
		// target_field. It then re-reads the component's target_field/paramvalue rows as the final
		// parameter list and hands it to updateAutoParam, so stored case data picks up the new
		// field. The insert and the case update are followed by one commit. The returned count is
		// the number of rows the final query returns.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String sql = "SELECT COUNT(pk_id) FROM " + this.setDatabase(projectId) + ".tc_constraints_rule "
					+ "WHERE project_id=? AND fk_com_id=? AND target_field=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,projectId);
			pstmt.setInt(2,comId);
			pstmt.setString(3,data.getParam());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1)>0) {
					// The duplicate check returns before anything is written; closeSession still
					// runs in the finally block.
					return -1;
				}
			}
			sql = "insert into " + this.setDatabase(projectId) + ".tc_constraints_rule"
					+ "(project_id,fk_com_id,target_field,read_only_marking,default1,description,paramvalue) "
					+ "VALUES(?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,projectId);
			pstmt.setInt(2,comId);
			pstmt.setString(3, data.getParam());
			pstmt.setInt(4,data.getReadType());
			pstmt.setInt(5,data.getShowType());
			pstmt.setString(6, data.getDescription());
			pstmt.setString(7, data.getValue());
			pstmt.executeUpdate();
			sql = "SELECT target_field,paramvalue FROM " + this.setDatabase(projectId) + ".tc_constraints_rule "
					+ "WHERE project_id=? AND fk_com_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,projectId);
			pstmt.setInt(2,comId);
			List<String[]> paramList = new Vector<String[]>();
			rs = pstmt.executeQuery();
			int count = 0;
			while (rs.next()) {
				count++;
				paramList.add(new String[]{rs.getString(1),rs.getString(2)});
			}
			updateAutoParam(conn,projectId,comId,null,null,paramList);
			conn.commit();
			return count;
		} finally {
			closeSession(rs,pstmt,conn,session);
		}
	}

	/**
	 * 删除组件数据
	 * @param datas
	 * @param projectId
	 * @param comId
	 * @throws SQLException
	 */
	@Override
	public void deleteComponentData(List<ComponentData> datas, Integer projectId, int comId) throws SQLException {
		// Deletes the given rows by pk, scoped to the project and component, then rebuilds the
		// case data from the remaining rows, as addComponentData does after its insert. The data
		// objects only need a pk id.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = this.openSession();
			conn = session.connection();
			String sql = "DELETE FROM " + this.setDatabase(projectId) + ".tc_constraints_rule "
					+ "WHERE project_id=? AND fk_com_id=? AND pk_id=?";
			pstmt = conn.prepareStatement(sql);
			for (ComponentData data : datas) {
				pstmt.setInt(1,projectId);
				pstmt.setInt(2,comId);
				pstmt.setInt(3,data.getPkId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			sql = "SELECT target_field,paramvalue FROM " + this.setDatabase(projectId) + ".tc_constraints_rule "
					+ "WHERE project_id=? AND fk_com_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1,projectId);
			pstmt.setInt(2,comId);
			List<String[]> paramList = new Vector<String[]>();
			rs = pstmt.executeQuery();
			while (rs.next()) {
				paramList.add(new String[]{rs.getString(1),rs.getString(2)});
			}
			updateAutoParam(conn,projectId,comId,null,null,paramList);
			conn.commit();
		} finally {
			closeSession(rs,pstmt,conn,session);
		}
	}

    /**
     * 删除组件类型
     * @param ids tx_index列表
     * @throws SQLException
     */
	@Override
	public void deleteComTypes(String[] ids) throws SQLException {
        // Builds one DELETE with an OR clause per id. The leading 1=0 lets each id be appended as
        // "or tx_index=?" and makes an empty array delete nothing; two ids give (1=0 or tx_index=?
        // or tx_index=?). The table has no schema prefix, so it resolves against the connection's
        // default database.
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            session = this.openSession();
            conn = session.connection();
            String sql = "DELETE FROM tx_pklistmemo WHERE plname='comType' AND (1=0 ";
            for (String id : ids) {
                sql += " or tx_index=?";
            }
            sql += ")";
            pstmt = conn.prepareStatement(sql);
            for (int i = 0; i < ids.length; i++) {
                pstmt.setString(i + 1, ids[i]);
            }
            pstmt.executeUpdate();
            conn.commit();
        } finally {
            closeSession(null, pstmt, conn, session);
        }
    }

    /**
     * 添加或更新组件类型
     * @param param
     * @throws SQLException
     * @return 0为成功 1为失败原因，类型名称重复
     */
    @Override
    public int addOrUpdateComTypes(JSONObject param) throws SQLException {
        // Returns 1 when another comType entry already uses tx_desc; without a tx_index, -1 is
        // bound for the exclusion. Otherwise it inserts or updates and returns 0.
        int flag = 0;
        Session session = null;
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs= null;
        try {
            session = this.openSession();
            conn = session.connection();
            //查询组件类型名称是否重复
            String sql = "SELECT tx_desc FROM tx_pklistmemo WHERE plname='comType' AND tx_desc=? AND tx_index!=?";
			pstmt = conn.prepareStatement(sql);
            pstmt.setString(1,param.getString("tx_desc"));
            if (!param.containsKey("tx_index")) {
                pstmt.setInt(2,-1);
            } else {
                pstmt.setInt(2,param.getInt("tx_index"));
            }
            rs = pstmt.executeQuery();
            if (rs.next()) {
                flag = 1;
                return flag;
            }
            // A missing tx_index means insert. max(tx_index) over no rows is SQL NULL, which
            // getInt reads as 0, so the first type gets index 1. With indexes 1 to 4 present the
            // new one gets 5, used for both tx_index and tx_value, and project_id is stored as -1.
            if (!param.containsKey("tx_index")) {
                sql = "SELECT max(tx_index) FROM tx_pklistmemo WHERE plname='comType'";
                pstmt = conn.prepareStatement(sql);
                rs = pstmt.executeQuery();
                int index = 1;
                if (rs.next()) {
                    index = rs.getInt(1) + 1;
                }
                sql = "INSERT INTO tx_pklistmemo(plname,tx_index,tx_value,tx_desc,display,project_id) VALUES('comType',?,?,?,?,-1)";
                pstmt = conn.prepareStatement(sql);
                pstmt.setInt(1,index);
                pstmt.setInt(2,index);
                pstmt.setString(3,param.getString("tx_desc"));
                pstmt.setString(4, param.getString("display"));
            } else {
                sql = "UPDATE tx_pklistmemo SET tx_desc=?,display=? WHERE tx_index=? and plname='comType'";
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1,param.getString("tx_desc"));
                pstmt.setString(2,param.getString("display"));
                pstmt.setInt(3,param.getInt("tx_index"));
            }
            pstmt.executeUpdate();
            conn.commit();
        } finally {
            closeSession(null, pstmt, conn, session);
        }
        return flag;
    }
    /**
	 * 更新组件表的创建时间
	 * 
	 * @param projectId 项目ID
	 * @param createDate 当前时间
	 * @param id 组件ID
	 * @throws Exception
	 */
	@Override
	public Integer updateComCreateDate(Integer projectId,String createDate,Integer id) throws Exception{
		// Writes createDate into the component's created_date in its own transaction and returns
		// the id passed in. updateleafByMr calls it with the current time in epoch milliseconds,
		// as a string.
		Integer pkId = id;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update " + DefaultSchema.getDatabase(projectId) + ".component set created_date=? where project_id = ? and pk_id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,createDate);
			pstmt.setInt(2,projectId);
			pstmt.setInt(3,id);
			pstmt.execute();
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			ex.printStackTrace();
			throw ex;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return pkId;
	}
	
}

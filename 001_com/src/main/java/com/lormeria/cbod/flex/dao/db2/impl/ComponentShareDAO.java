/*
 * Reads a project's component data. getComponentBean copies one component row into a
 * ComponentBean, and getScriptData loads one component's constraint rules as string arrays. The
 * schema prefix comes from the inherited setDatabase for the project, and cleanup goes through the
 * inherited closeSession.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.testcenter.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ComponentShareDAO extends UserInfoDAO {
	Logger log = Logger.getLogger(ComponentShareDAO.class);

	/**
	 * The caller must position rset on a row that has every column read here; the cursor is not
	 * moved.
	 */
	protected ComponentBean getComponentBean(ResultSet rset) throws SQLException {
		ComponentBean cb = new ComponentBean();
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
		return cb;
	}

	/**
	 * The caller owns conn, so only the statement and result set are closed here.
	 */
	public List<String[]> getScriptData(Integer com_pkId, Integer projectId, Integer type, Connection conn) throws SQLException {
		List<String[]> vc = new ArrayList<String[]>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			String sql = "select pk_id ,target_field,paramValue,read_only_marking,description ";
			sql = sql.concat("from " + setDatabase(projectId) + ".tc_constraints_rule ");
			sql = sql.concat("where project_Id = ? and fk_com_id = ? order by pk_id");
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, com_pkId);
			rset = pstmt.executeQuery();
			String tmp[] = null;
			while (rset.next()) {
				if (!StringUtil.checkIsNull(rset.getString("target_field"))) {
					// Only slots 0 to 4 are filled (field, value, read-only mark, description,
					// rule id), and slots 5 to 9 stay null. Rows are skipped when
					// StringUtil.checkIsNull is true for target_field, and the order follows
					// pk_id.
					tmp = new String[10];
					tmp[0] = rset.getString("target_field");
					tmp[1] = rset.getString("paramValue");
					tmp[2] = rset.getString("read_only_marking");
					tmp[3] = rset.getString("description");
					tmp[4] = String.valueOf(rset.getInt("pk_id"));
					vc.add(tmp);
				}
			}
		} finally {
			closeSession(rset, pstmt, null, null);
		}
		return vc;
	}

}

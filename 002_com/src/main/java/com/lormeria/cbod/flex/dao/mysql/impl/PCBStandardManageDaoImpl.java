/*
 * Reads and batch-writes rows of tc_pcb_standard, each pairing a standard name with a float value.
 * The read method opens its own Hibernate session and releases everything through the inherited
 * closeSession helper. The add, delete and update methods instead use a Connection passed in by
 * the caller. Each runs one JDBC batch over the given list, rolls that connection back on
 * SQLException and closes only its own statement, so commit and close stay with the caller. Writes
 * return 1 on success and 0 on failure.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.bean.PCBStandardDto;
import com.lormeria.cbod.flex.dao.inter.PCBStandardManageDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class PCBStandardManageDaoImpl extends DbConnection implements  PCBStandardManageDao{

	static Log log = LogFactory.getLog(PCBStandardManageDao.class);

	@Override
	public List<PCBStandardDto> getPCBAllStandards(JSONObject data) {
		Session session = null;
		Connection conn = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		List<PCBStandardDto> list = new ArrayList<PCBStandardDto>();

		String sql = "select id,sta_name,sta_value  from tc_pcb_standard  ";
		try {
			session = openSession();
			conn = session.connection();
			pre = conn.prepareStatement(sql);
			rs = pre.executeQuery();
			while (rs.next()) {
				PCBStandardDto pcbSD = new PCBStandardDto();
				pcbSD.setId(rs.getInt(1));
				pcbSD.setStandardName(rs.getString(2));
				pcbSD.setStandardValue(rs.getFloat(3));
				list.add(pcbSD);
			}
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			log.info(sql);
			e.printStackTrace();
			return list;
		} finally {
			// Runs after either return, releasing result set, statement, connection and session in
			// one call.
			closeSession(rs, pre, conn, session);
		}
	}

	@Override
	public int addPcbStandard(List<PCBStandardDto> saveList, Connection conn,
			String string) {
		// The string argument is spliced in as a schema qualifier, so 'abc' targets
		// abc.tc_pcb_standard; only name and value are bound, no id.
		String sql="insert into "+string+".tc_pcb_standard(sta_name,sta_value) values(?,?)";
		PreparedStatement pre=null;
		try {
			pre = conn.prepareStatement(sql);
			for(PCBStandardDto pcbSD:saveList){
				pre.setString(1, pcbSD.getStandardName());
				pre.setFloat(2,pcbSD.getStandardValue());
				pre.addBatch();
			}
			// One round trip for the whole list; an empty list batches nothing and still returns
			// 1.
			pre.executeBatch();
			return 1;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			log.info(sql);
			try {
				// Undoes uncommitted work on the caller's connection; if that also fails, the
				// error is logged and the method still returns 0.
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				log.error(e1.getMessage());
				log.info(sql);
				e1.printStackTrace();
			}
			e.printStackTrace();
			return 0;
		} finally {
			// The nulls keep the caller's connection open; only the statement is closed here.
			closeSession(null, pre, null, null);
		}
	}

	@Override
	public int deletePcbStandard(List<PCBStandardDto> deleteList,
			Connection conn, String string) {
		String sql="delete from "+string+".tc_pcb_standard  where id=?";
		PreparedStatement pre=null;
		try {
			pre=conn.prepareStatement(sql);
			for(PCBStandardDto pcbSD:deleteList){
				pre.setInt(1,pcbSD.getId());
				pre.addBatch();
			}
			pre.executeBatch();
			return 1;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			log.info(sql);
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				log.error(e1.getMessage());
				log.info(sql);
				e1.printStackTrace();
			}
			e.printStackTrace();
			return 0;
		} finally {
			closeSession(null, pre, null, null);
		}
	}

	@Override
	public int updatePcbStandard(List<PCBStandardDto> updateList,
			Connection conn, String string) {
		// Changes only sta_value for each id; names stay as they are, and an id with no row simply
		// affects nothing.
		String sql="update tc_pcb_standard  set sta_value=?  where id=?";
		PreparedStatement pre=null;
		try {
			pre=conn.prepareStatement(sql);
			for(PCBStandardDto pcbSD:updateList){
				pre.setFloat(1,pcbSD.getStandardValue());
				pre.setInt(2,pcbSD.getId());
				pre.addBatch();
			}
			pre.executeBatch();
			return 1;
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			log.info(sql);
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				log.error(e1.getMessage());
				log.info(sql);
				e1.printStackTrace();
			}
			e.printStackTrace();
			return 0;
		} finally {
			closeSession(null, pre, null, null);
		}
	}
}

/*
 * Reads and writes project risks, project problems and the tasks, resources and costs linked to
 * them, using plain JDBC statements on a connection taken from the Hibernate session that
 * openSession returns. Public methods without a Connection parameter open their own session, run
 * one or more prepared statements, map each row into a DTO and hand the result set, statement,
 * connection and session to closeSession in a finally block. Methods that take a Connection run on
 * the caller's connection and pass only their own result set and statement to closeSession. This
 * lets addOrDeleteResource chain several of them and commit once. SQL failures are logged and
 * turned into -1, null, false or the rows read so far, instead of being thrown. The logger is the
 * only state held by the class.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.PmProblemDto;
import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmRiskDto;
import com.lormeria.cbod.bean.PmRiskResourceDto;
import com.lormeria.cbod.bean.PmRoleLimitDto;
import com.lormeria.cbod.bean.PmTaskDto;
import com.lormeria.cbod.bean.PmTaskOtherFeeDto;
import com.lormeria.cbod.flex.dao.inter.IPmRiskDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Implements IPmRiskDao; openSession, closeSession and connRollBack come from DbConnection, and
 * every public method goes through them.
 */
public class PmRiskDao extends DbConnection implements IPmRiskDao{

	/**
	 * Shared by every catch block, which logs only the exception message here; the full stack
	 * trace goes to standard error through printStackTrace.
	 */
	private static Log log = LogFactory.getLog(PmRiskDao.class);
	
	/**
	 * Returns one PmRiskDto per pm_risk_manager row of the project. The INNER JOIN to pm_eps
	 * supplies the project name and drops any risk whose project_id has no pm_eps row. The filter
	 * uses projectId alone. If the query fails part way, the rows mapped before the failure are
	 * returned.
	 */
	public List<PmRiskDto> queryAllPmRiskDto(PmRiskDto rDto,String projectId) {
		
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		// risks are kept in pm_risk_manager, for the project and under no task; its columns stand under the names read below
		String sql = new StringBuilder("select pr.id,pr.title name,pr.detail description,pr.precautions control_plan,pr.project_id,null wbs_id,null rbs_id,pr.submitter responsible,null risk_type,null `ca.name`,pr.state `status`,pr.`level` priority,pr.submitdate definition_date,null effect_date,pr.probability effect_probability,null effect_hours,")
		.append("null effect_nonlabor,null effect_material,pr.riskvalue effect_other_fee,null tenant_id,null is_plan,null original_id,pe.`name` as projectName,null as taskName ")
		.append("from pm_risk_manager pr INNER JOIN pm_eps pe on pr.project_id=pe.id where pr.project_id=?")
		.toString();
	
		// Starts empty, so a project with no risks, or a failed query, gives an empty list rather
		// than null.
		List<PmRiskDto> list = new ArrayList<PmRiskDto>();
		PmRiskDto dto = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmRiskDto();
				
				dto.setId(rset.getString("id"));
				dto.setName(rset.getString("name"));
				dto.setDescription(rset.getString("description"));
				dto.setControl_plan(rset.getString("control_plan"));
				dto.setProject_id(rset.getString("project_id"));
				dto.setWbs_id(rset.getString("wbs_id"));
				dto.setRbs_id(rset.getString("rbs_id"));
				dto.setResponsible(rset.getString("responsible"));
				dto.setRisk_type(rset.getString("risk_type"));
				// The label "ca.name" is a back-quoted alias, so the dot is part of the column
				// label; it names a constant null column, so risk_category is set to null.
				dto.setRisk_category(rset.getString("ca.name"));
				dto.setStatus(rset.getString("status"));
				dto.setPriority(rset.getString("priority"));
				dto.setDefinition_date(rset.getString("definition_date"));
				dto.setEffect_date(rset.getString("effect_date"));
				// String.valueOf turns a null probability into the text "null", giving "null%"; a
				// stored 30 becomes "30%".
				dto.setEffect_probability(new StringBuilder(String.valueOf(rset.getString("effect_probability"))).append("%").toString());
				// The raw probability is kept without the percent sign; this is the value
				// updateRiskDetials writes back to the probability column.
				dto.setProbability(rset.getString("effect_probability"));
				dto.setEffect_hours(rset.getString("effect_hours"));
				
				dto.setEffect_nonlabor(rset.getString("effect_nonlabor"));
				dto.setEffect_material(rset.getString("effect_material"));
				// effect_other_fee carries pm_risk_manager.riskvalue, and updateRiskDetials stores
				// it back into that column.
				dto.setEffect_other_fee(rset.getString("effect_other_fee"));
				dto.setTenant_id(rset.getString("tenant_id"));
				dto.setIs_plan(rset.getString("is_plan"));
				dto.setOriginal_id(rset.getString("original_id"));
				dto.setProjectName(rset.getString("projectName"));
				dto.setTaskName(rset.getString("taskName"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		
		return list;
	
	}
	
	/**
	 * 根据项目id查询风险
	 */
	public List<PmRiskDto> queryAllPmRiskDto(String projectId) {
		
		// Uses the same SQL and the same row mapping as the two-argument overload, so a change to
		// the column list or the setters has to be made in both methods to keep their results
		// alike.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		// risks are kept in pm_risk_manager, for the project and under no task; its columns stand under the names read below
		String sql = "select pr.id,pr.title name,pr.detail description,pr.precautions control_plan,pr.project_id,null wbs_id,null rbs_id,pr.submitter responsible,null risk_type,null `ca.name`,pr.state `status`,pr.`level` priority,pr.submitdate definition_date,null effect_date,pr.probability effect_probability,null effect_hours,null effect_nonlabor,null effect_material,pr.riskvalue effect_other_fee,null tenant_id,null is_plan,null original_id,pe.`name` as projectName,null as taskName from pm_risk_manager pr INNER JOIN pm_eps pe on pr.project_id=pe.id where pr.project_id=?";
		
		
		List<PmRiskDto> list = new ArrayList<PmRiskDto>();
		PmRiskDto dto = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmRiskDto();
				
				dto.setId(rset.getString("id"));
				dto.setName(rset.getString("name"));
				dto.setDescription(rset.getString("description"));
				dto.setControl_plan(rset.getString("control_plan"));
				dto.setProject_id(rset.getString("project_id"));
				dto.setWbs_id(rset.getString("wbs_id"));
				dto.setRbs_id(rset.getString("rbs_id"));
				dto.setResponsible(rset.getString("responsible"));
				dto.setRisk_type(rset.getString("risk_type"));
				dto.setRisk_category(rset.getString("ca.name"));
				dto.setStatus(rset.getString("status"));
				dto.setPriority(rset.getString("priority"));
				dto.setDefinition_date(rset.getString("definition_date"));
				dto.setEffect_date(rset.getString("effect_date"));
				dto.setEffect_probability(new StringBuilder(String.valueOf(rset.getString("effect_probability"))).append("%").toString());
				dto.setProbability(rset.getString("effect_probability"));
				dto.setEffect_hours(rset.getString("effect_hours"));
				
				dto.setEffect_nonlabor(rset.getString("effect_nonlabor"));
				dto.setEffect_material(rset.getString("effect_material"));
				dto.setEffect_other_fee(rset.getString("effect_other_fee"));
				dto.setTenant_id(rset.getString("tenant_id"));
				dto.setIs_plan(rset.getString("is_plan"));
				dto.setOriginal_id(rset.getString("original_id"));
				dto.setProjectName(rset.getString("projectName"));
				dto.setTaskName(rset.getString("taskName"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		
		return list;
	
	}
	
	/**
	 * 查询对应的任务是否分配了资源
	 */
	public boolean queryAllotTask(Connection conn,String id) {
		
		// Returns false as soon as the task has at least one pm_task_resources row whose resource
		// exists in pm_resource, and true when it has none. A SQL failure also yields true. Runs
		// on the caller's connection.
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT pt.* from pm_task pt INNER JOIN pm_task_resources ptr on pt.id=ptr.task_id INNER JOIN pm_resource pr on pr.id=ptr.resource_id where pt.id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			// One row is enough to decide; the rows are not counted.
			if (rset.next()) {
				return false;
			} else {
				return true;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return true;
		} finally {
			// Only the result set and statement are handed over; the connection belongs to the
			// caller and is left with it.
			this.closeSession(rset, stmt, null, null);
		}
	}
	

	
	/**
	 * 根据id删除风险
	 */
	public int deleteRisk(String id) {
		
		// Returns the executeUpdate count: 1 when a row with this id was deleted, 0 when none
		// matched, and -1 when preparing or running the delete threw.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
	
		int num = -1;
		
		String sql = "delete from pm_risk_manager where id=?";
		
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			num = stmt.executeUpdate();
			// The delete is committed here; on failure the same connection is passed to
			// connRollBack before the error is printed.
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			this.connRollBack(conn);
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, conn, session);
		}
		
		return num;
	}
	
	/**
	 * 添加风险
	 */
	public int addRisk(PmRiskDto prDto, String projectId) {
		// Returns -2 when the project already has a risk with this title. Returns the generated
		// key of the new row on success, and -1 when the count query yields no row or any
		// statement fails. The duplicate check and the insert are two separate autocommitted
		// statements.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = -1;
		String check = "SELECT COUNT(id) FROM pm_risk_manager WHERE title = ? AND project_id = ?";
		// No column list is given, so the leading 0 and the thirteen placeholders must follow the
		// table's column order exactly; the generated key read after the insert becomes the return
		// value.
		String sql = "INSERT INTO `pm_risk_manager` VALUES (0,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		try {
			session = this.openSession();
			conn = session.connection();
			// With autocommit on, each statement takes effect by itself, which is why no commit
			// call follows the insert.
			conn.setAutoCommit(true);
			stmt = conn.prepareStatement(check);
			stmt.setString(1, prDto.getTitle());
			stmt.setString(2, projectId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) > 0) {
					// Returning from inside the try still runs the finally block, so the count
					// statement and its result set reach closeSession.
					return -2;
				}
			} else {
				return num;
			}
			// The count statement and result set are closed here because the same variables are
			// reused for the insert.
			this.closeSession(rs, stmt, null, null);
			stmt = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			// Parameter order after projectId: title, detail, influence, precautions, submitter
			// id, submit time, probability, level, risk value, state, change flag, stage, giving
			// 13 bindings for 13 placeholders.
			stmt.setString(i++, projectId);
			stmt.setString(i++, prDto.getTitle());
			stmt.setString(i++, prDto.getDetail());
			stmt.setString(i++, prDto.getInfluence());
			stmt.setString(i++, prDto.getPrecautions());
			stmt.setInt(i++, prDto.getSubmitterId());
			// The submit time comes from StringUtil.getNow1 at insert time, not from the DTO.
			stmt.setString(i++, StringUtil.getNow1());
			stmt.setString(i++, prDto.getProbability());
			stmt.setInt(i++, prDto.getLevel());
			stmt.setString(i++, prDto.getRiskValue());
			stmt.setInt(i++, prDto.getState());
			// The boolean change flag is stored as 1 or 0; queryPmRiskByProjectId reads it back as
			// true only for 1.
			stmt.setInt(i++, prDto.isChange() ? 1 : 0);
			stmt.setString(i++, prDto.getStage());
			stmt.executeUpdate();
			rs = stmt.getGeneratedKeys();
			// A single-row insert yields one generated key; if the driver returned several, the
			// last one would win.
			while (rs.next()) {
				num = rs.getInt(1);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			num = -1;
			e.printStackTrace();
		} finally {
			this.closeSession(rs,stmt,conn,session);
		}
		return num;
	}

	/**
	 * 修改风险
	 */
	public int updateRisk(PmRiskDto prDto) {
		// Returns 2 when another risk of the same project already has this title, the
		// executeUpdate count otherwise, and -1 when the count query yields no row or a statement
		// fails. Here 2 marks a duplicate, while addRisk uses -2 for the same case.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = -1;
		String check = "SELECT COUNT(id) FROM pm_risk_manager WHERE title = ? AND project_id = ? AND id != ?";
		String sql = "UPDATE pm_risk_manager SET title=?,detail=?,influence=?,precautions=?,probability=?,`level`=?,riskValue=?,state=?,`change`=?,stage=? WHERE id=? AND project_id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			stmt = conn.prepareStatement(check);
			stmt.setString(1, prDto.getTitle());
			stmt.setString(2, prDto.getProject_id());
			// Excluding the risk's own id lets an update that keeps the title unchanged pass the
			// duplicate check.
			stmt.setString(3, prDto.getId());
			rs = stmt.executeQuery();
			if (rs.next()) {
				if (rs.getInt(1) > 0) {
					return 2;
				}
			} else {
				return num;
			}
			this.closeSession(rs, stmt, null, null);
			// Submitter and submit date are not in the SET list, so they keep the values written
			// at insert.
			stmt = conn.prepareStatement(sql);
			int i = 1;
			stmt.setString(i++, prDto.getTitle());
			stmt.setString(i++, prDto.getDetail());
			stmt.setString(i++, prDto.getInfluence());
			stmt.setString(i++, prDto.getPrecautions());
			stmt.setString(i++, prDto.getProbability());
			stmt.setInt(i++, prDto.getLevel());
			stmt.setString(i++, prDto.getRiskValue());
			stmt.setInt(i++, prDto.getState());
			stmt.setInt(i++, prDto.isChange() ? 1 : 0);
			stmt.setString(i++, prDto.getStage());
			stmt.setString(i++, prDto.getId());
			// Both id and project_id must match, so a DTO whose project_id differs from the stored
			// one updates nothing and returns 0.
			stmt.setString(i++, prDto.getProject_id());
			num = stmt.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			num = -1;
			e.printStackTrace();
		} finally {
			this.closeSession(rs,stmt,conn,session);
		}
		return num;
	}
	
	/**
	 * 根据项目层级查对应的任务
	 */
	public List<PmTaskDto> queryPmTaskDto(String name) {
		// Lists pm_task rows whose task_type is '0'; a non-empty name adds an exact match on name.
		// name must not be null, since name.equals would throw a NullPointerException that the
		// SQLException handler does not catch; pass "" for no filter.
		List<PmTaskDto> list = new ArrayList<PmTaskDto>();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		PmTaskDto ptDto = null;
		String sql = "select id,code,name,task_type from pm_task where task_type='0' ";
		try {
			
			// The placeholder is appended and bound under the same test, so when present it is
			// always parameter 1.
			if (!name.equals("")) {
				sql += " and name = ?";
			}
		
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			if (!name.equals("")) {
				stmt.setString(1, name);
			}
			rset = stmt.executeQuery();
			while (rset.next()) {
				ptDto = new PmTaskDto();
				ptDto.setId(rset.getString("id"));
				ptDto.setCode(rset.getString("code"));
				ptDto.setName(rset.getString("name"));
				ptDto.setTask_type(rset.getString("task_type"));
				list.add(ptDto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			this.connRollBack(conn);
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, conn, session);
		}
		
		return list;
	}

	/**
	 * Appends sql1 verbatim after the task_type filter and binds no parameters. The fragment
	 * therefore has to begin with a space and a connector: for example, " and code='A1'" yields
	 * "...where task_type='0' and code='A1'".
	 */
	public List<PmTaskDto> queryPmTask(String sql1) {
		List<PmTaskDto> list = new ArrayList<PmTaskDto>();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		
		PmTaskDto ptDto = null;
		String sql = new StringBuilder("select id,code,name,task_type from pm_task where task_type='0'").append(sql1)
		.toString();
		try {

			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				ptDto = new PmTaskDto();
				ptDto.setId(rset.getString("id"));
				ptDto.setCode(rset.getString("code"));
				ptDto.setName(rset.getString("name"));
				ptDto.setTask_type(rset.getString("task_type"));
				list.add(ptDto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			this.connRollBack(conn);
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, conn, session);
		}
		
		return list;
	}
	

	/**
	 * 根据任务风险查询风险对应的任务时差，完成日期
	 */
	public PmRiskDto queryPmRiskByTaskFloat(String id) {
		// Reads from pm_risk, not pm_risk_manager, joined to pm_task through wbs_id. Returns null
		// when no row matches, and a DTO built from the last row when several do. Because every
		// Exception is caught, a null or unparsable completion date leaves a DTO with neither
		// finish date nor float set.
		Session session = null;
		Connection conn = null;
		PmRiskDto dto = null;
		String sql = "select pt.original_duration,pt.expect_complete_date from pm_risk pr INNER JOIN pm_task pt on pr.wbs_id=pt.id where pr.id=?";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		// A new SimpleDateFormat is created per call; the class is not thread-safe, so a per-call
		// instance is never shared between threads.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmRiskDto();
				// Parsing and then formatting with yyyy-MM-dd cuts any time part, so only the date
				// reaches the DTO.
				dto.setFinishDateByTask(sd.format(sd.parse(rset.getString("expect_complete_date"))));
				// original_duration of the task is what is stored as the task float.
				dto.setTaskFloag(rset.getString("original_duration"));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return dto;
	}
	
	/**
	 * 根据项目id查询项目时差和完成日期
	 */
	public PmRiskDto queryPmRishByProject(String projectId) {
		// Reads the project's duration and expected completion date from pm_eps; null is returned
		// when no pm_eps row has this id.
		String sql = "SELECT pe.original_duration,pe.expected_complete_date from pm_eps pe where id=?";
		Connection conn = null;
		Session session = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmRiskDto dto = null;
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmRiskDto();
				String finishDate = rset.getString("pe.expected_complete_date");
				// A null completion date is kept as null instead of being passed to parse, which
				// would otherwise throw and leave the float unset.
				dto.setFinishDate(finishDate == null ? null : sd.format(sd.parse(finishDate)));
				dto.setProjectflotation(rset.getString("original_duration"));
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return dto;
	}
	

	
	/*查询能使用的资源
	 * @see com.lormeria.cbod.flex.dao.inter.IPmRiskDao#queryResource(java.lang.String, java.lang.String)
	 */
	public List<PmResourceDto> queryResource(String reId, String resourceId) {
		// Pastes resourceId and reId verbatim into the subquery as "(resourceId) and (reId)". That
		// subquery finds the single latest effective_date among the price rows matching both
		// fragments. The outer query then joins resources to every price row carrying that date,
		// so one resource can appear once per such price row.
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmResourceDto prDto = null;
		List<PmResourceDto> list = new ArrayList<PmResourceDto>();
		String sql = new StringBuilder("SELECT re.id,re.name,re.resource_type,re.code,qu.price_unit FROM pm_resource re INNER JOIN pm_res_quantity_price qu ON (re.id = qu.resource_id) where effective_date=(SELECT MAX(effective_date) from pm_res_quantity_price where (")
		.append(resourceId)
		.append(") and (").append(reId).append("))").toString();
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				prDto = new PmResourceDto();
				prDto.setId(rset.getString("id"));
				prDto.setName(rset.getString("name"));
				// Stored resource types are shown as labels: PERSON as 人工, NOTPERSON as 非人工 and
				// MATERIAL as 材料; any other value leaves resource_type unset.
				if ("PERSON".equals(rset.getString("resource_type"))) {
					prDto.setResource_type("人工");
				} else if ("NOTPERSON".equals(rset.getString("resource_type"))) {
					prDto.setResource_type("非人工");
				} else if ("MATERIAL".equals(rset.getString("resource_type"))) {
					prDto.setResource_type("材料");
				}
				prDto.setCode(rset.getString("code"));
				prDto.setPrice_unit(rset.getString("price_unit"));
				list.add(prDto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session); 
		}
		return list;
	}

	/**
	 * 根据风险查对应的资源
	 */
	public List<PmResourceDto> queryResourceByRisk(Connection conn,String id) {
		// Runs on the caller's connection and reads links through pm_risk rather than
		// pm_risk_manager. The DTO id is the pm_resource_risk link id, not the resource id. Each
		// price row of a resource adds a row, so a resource with three price entries appears three
		// times.
		List<PmResourceDto> list = new ArrayList<PmResourceDto>();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql ="select prr.id,prqp.max_unit_time_num,prqp.price_unit,pres.`name`,pres.`code`,pres.resource_type from pm_resource pres INNER JOIN pm_resource_risk prr on pres.id=prr.resource_id INNER JOIN pm_risk pr on prr.risk_id=pr.id INNER JOIN pm_res_quantity_price prqp on prqp.resource_id=pres.id where pr.id=?";
		PmResourceDto dto = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1,id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmResourceDto();
				dto.setId(rset.getString("id"));
				dto.setMax_unit_time_num(rset.getString("max_unit_time_num"));
				dto.setName(rset.getString("name"));
				dto.setCode(rset.getString("code"));
				if ("PERSON".equals(rset.getString("resource_type"))) {
					dto.setResource_type("人工");
				}else if ("NOTPERSON".equals(rset.getString("resource_type"))) {
					dto.setResource_type("非人工");
				}else if ("MATERIAL".equals(rset.getString("resource_type"))) {
					dto.setResource_type("材料");
				}
				list.add(dto);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, null, null);
		}
		return list;
	}

	/**
	 * 根据风险查任务
	 */
	public PmTaskDto queryTaskByRisk(String id) {
		// The id is compared with pm_task.id, so callers pass a task id; the join only requires
		// some pm_risk row to point at that task through wbs_id. Each such risk repeats the same
		// task, and the last repeat is returned; null when nothing matches.
		String sql = "SELECT pt.id,pt.name,pt.expect_start_date,pt.expect_complete_date from pm_task pt INNER JOIN pm_risk pr on pt.id=pr.wbs_id WHERE pt.id=?";
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmTaskDto dto = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmTaskDto();
				dto.setId(rset.getString("id"));
				// code is set to an empty string rather than read, because the query does not
				// select it.
				dto.setCode("");
				dto.setName(rset.getString("name"));
				dto.setExpect_start_date(rset.getString("expect_start_date"));
				dto.setExpect_complete_date(rset.getString("expect_complete_date"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return dto;
	}

	/**
	 * 根据风险查任务对应的资源
	 */
	public List<PmResQuantityPriceDto> queryResourceByTask(String id) {
		// One row per assigned resource and per price row of that resource. Sorting by
		// effective_date ascending puts the newest price entries last. The id column holds the
		// task id on every row.
		String sql = "SELECT pt.id,pr.resource_type,ptr.budget_number,pt.expect_start_date,pt.expect_complete_date,prqp.price_unit,prqp.effective_date from pm_resource pr INNER JOIN pm_task_resources ptr on ptr.resource_id=pr.id INNER JOIN pm_task pt on pt.id=ptr.task_id INNER JOIN pm_res_quantity_price prqp on prqp.resource_id=pr.id " + 
						 " where pt.id=? ORDER BY prqp.effective_date";
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		List<PmResQuantityPriceDto> list = new ArrayList<PmResQuantityPriceDto>();
		PmResQuantityPriceDto dto = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmResQuantityPriceDto();
				dto.setId(rset.getString("id"));
				dto.setResourceType(rset.getString("resource_type"));
				dto.setBudget_number(rset.getString("budget_number"));
				dto.setExpect_start_date(rset.getString("expect_start_date"));
				dto.setExpect_complete_date(rset.getString("expect_complete_date"));
				dto.setPrice_unit(rset.getString("price_unit"));
				dto.setEffective_date(rset.getString("effective_date"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * 根据风险查角色
	 */
	public List<PmRoleLimitDto> queryRoleByTask(String id) {
		// Reaches role prices through res_role_id on the task's resource assignments, and lists
		// them in ascending effective_ate order. Assignments without a role or a role price drop
		// out through the INNER JOINs.
		String sql = "SELECT pt.id,prl.effective_ate,prl.price_unit,pt.expect_start_date,pt.expect_complete_date,ptr.budget_number from pm_task pt" +
						" INNER JOIN pm_task_resources ptr on pt.id=ptr.task_id INNER JOIN pm_resource_roles prr on prr.id=ptr.res_role_id INNER JOIN pm_role_limit prl on prl.role_id=prr.id " + 
						"where pt.id=? ORDER BY prl.effective_ate";
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		List<PmRoleLimitDto> list = new ArrayList<PmRoleLimitDto>();
		PmRoleLimitDto dto = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while(rset.next()) {
				dto = new PmRoleLimitDto();
				dto.setId(rset.getString("id"));
				dto.setEffective_ate(rset.getString("effective_ate"));
				dto.setPrice_unit(rset.getString("price_unit"));
				dto.setExpect_start_date(rset.getString("expect_start_date"));
				dto.setExpect_complete_date(rset.getString("expect_complete_date"));
				dto.setBudget_number(rset.getString("budget_number"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * 查询对应的资源
	 */
	public List<PmRiskResourceDto> queryResourceByRisk(String id) {
		// Reads the links of a pm_risk_manager risk. effect_hours is the constant 0, so workHour
		// is zero on every row. getBigDecimal on the probability needs numeric stored text;
		// otherwise the SQLException ends the loop, and the rows read so far are returned.
		String sql = "SELECT prr.id,pres.id as resId,pr.id as riskId,prr.riskUseNum,prr.price,pres.resource_type,0 effect_hours,pr.probability effect_probability,pr.state `status` from pm_risk_manager pr INNER JOIN pm_resource_risk prr on pr.id=prr.risk_id INNER JOIN pm_resource pres on pres.id=prr.resource_id where pr.id=?";
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		List<PmRiskResourceDto> list = new ArrayList<PmRiskResourceDto>();
		PmRiskResourceDto  dto = null;
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmRiskResourceDto();
				dto.setId(rset.getString("id"));
				dto.setResource_id(rset.getString("resId"));
				dto.setRisk_id(rset.getString("riskId"));
				dto.setRiskUseNum(rset.getBigDecimal("riskUseNum"));
				dto.setPrice(rset.getBigDecimal("price"));
				dto.setResourceType(rset.getString("resource_type"));
				dto.setProbability(rset.getBigDecimal("effect_probability"));
				dto.setWorkHour(rset.getBigDecimal("effect_hours"));
				dto.setStatus(rset.getString("status"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/*
	 * 根据任务id查找相应的其他费用预算信息（非人工、人工、材料、角色）
	 */
	public List<PmTaskOtherFeeDto> queryTaskFeeById(String id) {
		// Maps every fee column of pm_task_other_fee by name; the join to pm_task keeps only fees
		// whose task row exists.
		List<PmTaskOtherFeeDto> list = new ArrayList<PmTaskOtherFeeDto>();
		PmTaskOtherFeeDto dto = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT prop.* from pm_task_other_fee prop INNER JOIN pm_task pt on prop.task_id=pt.id where pt.id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmTaskOtherFeeDto();
				dto.setId(rset.getString("id"));
				dto.setTaskId(rset.getString("task_id"));
				dto.setExpenseAccountId(rset.getString("expense_account_id"));
				dto.setDescription(rset.getString("description"));
				dto.setExpenseType(rset.getString("expense_type"));
				dto.setDistributionType(rset.getString("distribution_type"));
				dto.setBudgetNum(rset.getBigDecimal("budget_num"));
				dto.setPrice(rset.getBigDecimal("price"));
				dto.setBudgetExpense(rset.getBigDecimal("budget_expense"));
				dto.setActualExpense(rset.getBigDecimal("actual_expense"));
				dto.setStillNeedExpense(rset.getBigDecimal("still_need_expense"));
				dto.setUnits(rset.getString("units"));
				dto.setAutoCalculateActual(rset.getString("auto_calculate_actual"));
				dto.setOriginalBudget(rset.getBigDecimal("original_budget"));
				dto.setCalculateUnits(rset.getString("calculate_units"));
				dto.setCompletePercent(rset.getBigDecimal("complete_percent"));
				dto.setStillNeedNum(rset.getBigDecimal("still_need_num"));
				dto.setActualNum(rset.getBigDecimal("actual_num"));
				dto.setCompleteNum(rset.getBigDecimal("complete_num"));
				dto.setCompleteExpense(rset.getBigDecimal("complete_expense"));
				list.add(dto);
			}			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}		
		return list;
	}

	/*
	 * 查询能使用的资源
	 */
	public List<PmResourceDto> querChooseResource(String sql1,String riskId) {
		// Lists ids of tenant "1" resources not yet linked to the risk; sql1 is appended verbatim
		// after "where 1=1", so it must start with " and ". The exclusion list comes from
		// queryResourceRisk on this same connection. With no linked resources, no exclusion clause
		// is added.
		List<PmResourceDto> list = new ArrayList<PmResourceDto>();
		PmResourceDto dto = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		boolean flag = true;
		String sql = new StringBuilder("SELECT id from pm_resource pres where 1=1 ").append(sql1).toString();
		String array = "";
		
		try {
			session = this.openSession();
			conn = session.connection();
			List<String> listId = new ArrayList<String>();
			
			listId = queryResourceRisk(conn,riskId);
			if (listId != null &&listId.size() > 0) {
				
				for(String str:listId) {
					
					// flag marks the first id. With linked ids a and b, the loop builds " and id
					// not in('a'," and then "'b',"; the trailing comma is cut next and ")"
					// appended, giving " and id not in('a','b')".
					if (flag) {
						array += " and id not in('";
						array += str + "',";
						flag = false;
					} else {
						array +=  "'" + str + "',";
					}
				}
				
				
				if (!flag) {
					array = array.substring(0,array.length()-1);
					array += ")";
				}
				
				sql += array.toString();
			} 
			
			// The tenant condition is appended last, so the tenant value is the only bound
			// parameter, at index 1.
			sql += " and tenant_id="+"?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, "1");
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmResourceDto();
				dto.setId(rset.getString("id"));
			
				list.add(dto);
			}
			
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session); 
		}
		return list;
	}

	/**
	 * 根据riskid查询风险对应的资源
	 */
	public List<String> queryResourceRisk(Connection conn,String riskId) {
		// Returns the resource ids linked to the risk in pm_resource_risk, in row order; empty
		// when there are none or the query fails. Only its own statement and result set are
		// closed, so the caller's connection stays usable.
		List<String> list = new ArrayList<String>();
		String sql = "SELECT resource_id from pm_resource_risk where risk_id=?";
		PreparedStatement stmt = null;
		String id = "";
		ResultSet rset = null;
		try {
			
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, riskId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				id = rset.getString("resource_id");
				list.add(id);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, null, null);
		}
		
		return list;
	}

	/**
	 * 查询其中的价格
	 */
	public List<PmResourceDto> queryResourcePriceByRisk(String id) {
		// Builds the DTOs that addOrDeleteResource consumes. riskResId holds the link id that
		// deleteResourceRisk and updateRiskResourceNumber key on. riskId is set, so
		// addResourceRisk skips these rows as already linked. The link price is carried in
		// price_unit.
		List<PmResourceDto> list = new ArrayList<PmResourceDto>();
		PmResourceDto dto = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT prr.id as riskResId,pr.id as resId,prisk.id as riskId,pr.`code`,pr.`name`,pr.resource_type,prr.riskUseNum,prr.price from pm_resource pr INNER JOIN pm_resource_risk prr on prr.resource_id=pr.id INNER JOIN pm_risk_manager prisk on prisk.id=prr.risk_id where prisk.id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmResourceDto();
				dto.setRiskResId(rset.getString("riskResId"));
				dto.setId(rset.getString("resId"));
				dto.setRiskId(rset.getString("riskId"));
				dto.setCode(rset.getString("code"));
				dto.setName(rset.getString("name"));
				dto.setCode(rset.getString("code"));
				if ("PERSON".equals(rset.getString("resource_type"))) {
					dto.setResource_type("人工");
				} else if ("NOTPERSON".equals(rset.getString("resource_type"))) {
					dto.setResource_type("非人工");
				} else if ("MATERIAL".equals(rset.getString("resource_type"))) {
					dto.setResource_type("材料");
				}
				dto.setRiskUseNum(rset.getString("riskUseNum"));
				dto.setPrice_unit(rset.getString("price"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * One row per resource assigned to the task, with the assignment's budget number and res_type.
	 * The task's original_duration is repeated into workHour on every row.
	 */
	public List<PmResourceDto> queryResourceNumberByTask(String id) {
		List<PmResourceDto> list = new ArrayList<PmResourceDto>();
		PmResourceDto dto = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT pt.id,ptr.budget_number,ptr.res_type,pt.original_duration from pm_task pt INNER JOIN pm_task_resources ptr on ptr.task_id=pt.id INNER JOIN pm_resource pr on ptr.resource_id=pr.id where pt.id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmResourceDto();
				dto.setId(rset.getString("id"));
				dto.setResource_type(rset.getString("res_type"));
				dto.setBudgetNumber(rset.getBigDecimal("budget_number"));
				dto.setWorkHour(rset.getBigDecimal("original_duration"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/*
	 * 根据任务id查找其他费用的预算数量和单价
	 */
	
	public List<PmTaskOtherFeeDto> queryOtherFeeBytask(String id) {
		// Only budget_num and price are filled; the other fee fields stay unset, so the DTOs suit
		// quantity-times-price sums only.
		List<PmTaskOtherFeeDto> list = new ArrayList<PmTaskOtherFeeDto>();
		PmTaskOtherFeeDto dto = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT budget_num,price from pm_task_other_fee where task_id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmTaskOtherFeeDto();
				dto.setBudgetNum(rset.getBigDecimal("budget_num"));
				dto.setPrice(rset.getBigDecimal("price"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Unlike queryResourcePriceByRisk, the resource type is returned as stored rather than as a
	 * display label, and quantity and price come as BigDecimal.
	 */
	public List<PmRiskResourceDto> queryRiskPriceByRisk(String id) {
		List<PmRiskResourceDto> list = new ArrayList<PmRiskResourceDto>();
		PmRiskResourceDto dto = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT pr.resource_type,prr.riskUseNum,prr.price from pm_resource pr INNER JOIN pm_resource_risk prr on prr.resource_id=pr.id INNER JOIN pm_risk_manager prisk on prisk.id=prr.risk_id where prisk.id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmRiskResourceDto();
				dto.setResourceType(rset.getString("resource_type"));
				dto.setRiskUseNum(rset.getBigDecimal("riskUseNum"));
				dto.setPrice(rset.getBigDecimal("price"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session); 
		}
		return list;
	}

	/**
	 * Runs four steps on one connection and commits only if all succeed. First the risk's own
	 * fields are updated, then new links from list are added, links from deleteList removed, and
	 * counts of existing links in list updated. list may mix new picks (null riskId, inserted)
	 * with existing links (non-null riskResId, count updated), and each helper takes only its own
	 * kind.
	 */
	public boolean addOrDeleteResource(List<PmResourceDto> list,
			List<PmResourceDto> deleteList, PmRiskDto dto) {
		Session session = null;
		Connection conn = null;
		
		try {
			session = this.openSession();
			conn = session.connection();
			int result = updateRiskDetials(dto, conn);
			// updateRiskDetials returns 0 when no risk row has this id and -1 on error, so both
			// stop the chain before any link is touched.
			if (result > 0) {
				//添加风险与资源的关系
				boolean flag = addResourceRisk(list,conn,dto.getId());
				
				if (flag) {
					//删除风险与资源
					boolean flag1 = deleteResourceRisk(deleteList,conn);
					
					if (flag1) {
						//修改风险与资源的数量
						boolean flag2 = updateRiskResourceNumber(list,conn);
						if (!flag2) {
							return false;
						}
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
			// Each false return above leaves this commit unreached; the failing helpers have
			// already called connRollBack themselves.
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			this.connRollBack(conn);
			e.printStackTrace();
			return false;
		} finally {
			// Only the connection and session are handed over; each helper has closed its own
			// statement.
			this.closeSession(null, null, conn, session);
		}
		
		return true;
	}

	/**
	 * 修改风险的属性
	 */
	public int updateRiskDetials(PmRiskDto dto, Connection conn) {
		// Writes effect_other_fee into riskvalue, the raw probability, and description into detail
		// for one risk. Returns the affected count, or -1 on failure. It does not commit;
		// addOrDeleteResource does.
		int num = -1;
		PreparedStatement stmt = null;
		// pm_risk_manager keeps no effect hours
		String sql = "update pm_risk_manager set riskvalue=?,probability=?,detail=? where id=?";
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1,dto.getEffect_other_fee());
			stmt.setString(2, dto.getProbability());
			stmt.setString(3, dto.getDescription());
			
			stmt.setString(4, dto.getId());
			num = stmt.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, null, null);
		}
		return num;
	}

	/**
	 * 添加资源与风险的关系
	 */
	public boolean addResourceRisk(List<PmResourceDto> list, Connection conn,String id) {
		// Inserts one pm_resource_risk row per entry whose riskId is null, with a new id from
		// UUUid.getUUID and the entry's riskUseNum and price_unit as quantity and price. A null or
		// empty list returns true without touching the table. On failure it rolls back the shared
		// connection and returns false.
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "INSERT INTO pm_resource_risk(id,resource_id,risk_id,riskUseNum,price) VALUES(?,?,?,?,?)";
		try {
			stmt = conn.prepareStatement(sql);
			if (list != null && list.size() > 0) {
				for (PmResourceDto resourceDto:list) {
					if (resourceDto.getRiskId() == null) {
						stmt.setString(1,UUUid.getUUID());
						stmt.setString(2, resourceDto.getId());
						stmt.setString(3, id);
						stmt.setString(4, resourceDto.getRiskUseNum());
						stmt.setString(5, resourceDto.getPrice_unit());
						
						stmt.addBatch();
					}
				}
				// The batch runs even when no entry qualified, in which case it holds no
				// statements.
				stmt.executeBatch();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			this.connRollBack(conn);
			flag = false;
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, null, null);
		}
		return flag;
	}

	/**
	 * 删除资源对应的风险
	 */
	
	public boolean deleteResourceRisk(List<PmResourceDto> list, Connection conn) {
		// Deletes links by their riskResId; entries without one are skipped. A null or empty list
		// returns true, and a failure rolls back the shared connection and returns false.
		PreparedStatement stmt = null;
		boolean flag = true;
		String sql = "DELETE from pm_resource_risk where id=?";
		try {
			stmt = conn.prepareStatement(sql);
			if (list != null && list.size() > 0) {
				for (PmResourceDto pmResourceDto : list) {
					if (pmResourceDto.getRiskResId() != null) {
						stmt.setString(1,pmResourceDto.getRiskResId());
						stmt.addBatch();
					}
				}
				stmt.executeBatch();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			this.connRollBack(conn);
			flag = false;
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, null, null);
		}
		return flag;
	}

	/**
	 * 更新风险对应资源的数量
	 */
	public boolean updateRiskResourceNumber(List<PmResourceDto> list, Connection conn) {
		// Sets riskUseNum for each entry that carries a riskResId, so only existing links are
		// touched. Entries without one are left to addResourceRisk. A failure rolls back the
		// shared connection and returns false.
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "update pm_resource_risk set riskUseNum=? where id=?";
		try {
			stmt = conn.prepareStatement(sql);
			if (list != null && list.size() > 0) {
				for (PmResourceDto pmResourceDto : list) {
					if (pmResourceDto.getRiskResId() != null) {
						stmt.setString(1, pmResourceDto.getRiskUseNum());
						stmt.setString(2, pmResourceDto.getRiskResId());
						stmt.addBatch();
					}
				}
				stmt.executeBatch();
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			this.connRollBack(conn);
			flag = false;
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, null, null);
		}
		return flag;
	}

	/**
	 * 根据项目id查询层级名称
	 */
	public EpsForPortDto queryTaskNameByProject(String projectId) {
		// Reads type, name and status of one pm_eps row; null when no row has this id, and the
		// last row when several do.
		EpsForPortDto dto = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "select eps_type,name,status from pm_eps where id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new EpsForPortDto();
				dto.setEps_type(rset.getString("eps_type"));
				dto.setEpsName(rset.getString("name"));
				dto.setStatus(rset.getString("status"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return dto;
	}

	/**
	 * 根据项目查询出所有的任务
	 */
	public List<EpsForPortDto> queryAllTaskByProject(String projectId) {
		// Loads every task of the project in sequence order and returns them as a forest: each
		// task with a null parent_id becomes a root, and initEpsTree hangs the other tasks beneath
		// it. A task whose parent is not in the list appears in no tree.
		Session session = this.openSession();
		Connection conn = null;
		List<EpsForPortDto> list = new ArrayList<EpsForPortDto>();
		List<EpsForPortDto> arraylist = new ArrayList<EpsForPortDto>();
		String sql= "SELECT pt.id,pt.`name`,pt.expect_start_date,pt.expect_complete_date,pt.original_duration,task_type,pt.parent_id,pt.actual_start_date,pt.actual_complete_date from pm_task pt  where pt.project_id=? order by pt.sequence";		
		conn = session.connection();
		PreparedStatement stmt = null;
		ResultSet rset = null;
		EpsForPortDto dto = null;
		EpsForPortDto root = new EpsForPortDto();
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			rset = stmt.executeQuery();
			while(rset.next()) {
				dto = new EpsForPortDto();
				dto.setId(rset.getString("id"));
				dto.setEpsName(rset.getString("name"));
				dto.setParentId(rset.getString("parent_id"));
				dto.setStartDate(rset.getTimestamp("expect_start_date"));
				dto.setFinishDate(rset.getTimestamp("expect_complete_date"));
				dto.setOriginalDuration(rset.getBigDecimal("original_duration"));
				// Budget and actual counters start at zero; nothing in this method fills them
				// further.
				dto.setNonlabor_num_budget(new BigDecimal("0"));
				dto.setNonlabor_num_actual(new BigDecimal("0"));
				dto.setHours_budget(new BigDecimal("0"));
				dto.setHours_actual(new BigDecimal("0"));
				// Actual dates come through getDate, so any time of day is dropped, while the
				// expected dates keep theirs through getTimestamp.
				dto.setActualStartDate(rset.getDate("actual_start_date"));
				dto.setActualFinishDate(rset.getDate("actual_complete_date"));
				
				// task_type 2 maps to MILESTONE, 0 to WBS and any other value to TASK. A null
				// task_type would throw a NullPointerException, which the SQLException handler
				// does not catch.
				if (rset.getString("task_type").equals("2")) {
					dto.setEps_type("MILESTONE");
				} else if (rset.getString("task_type").equals("0")){
					dto.setEps_type("WBS");
				} else {
					dto.setEps_type("TASK");
				}
				list.add(dto);
			}
			
			for (EpsForPortDto pdDto : list) {
				if (pdDto.getParentId() == null) {
					root = pdDto;
					root.setChildren(new ArrayList<EpsForPortDto>());
					initEpsTree(root,list);
					arraylist.add(root);
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return arraylist;
	}
	
	//初始化树结构
		private void initEpsTree(EpsForPortDto root, List<EpsForPortDto> allList) {
			if(root.getChildren() == null){
				root.setChildren(new ArrayList<EpsForPortDto>());
			}
			for(EpsForPortDto tempDto : allList){
				if(tempDto.getParentId() != null && tempDto.getParentId().equals(root.getId())){
					root.getChildren().add(tempDto);
					initEpsTree(tempDto,allList);
				}
			}
		}

	/**
	 * 根据工程定义或者任务工程id查询对应的信息
	 */
	public PmTaskDto queryTaskById(String id) {
		// Returns the task's expected and actual dates as strings; null when no pm_task row has
		// this id.
		List<EpsForPortDto> epsList = new ArrayList<EpsForPortDto>();
		PmTaskDto taskDto = null;
		String sql1 = "SELECT id,name,expect_start_date,expect_complete_date,actual_start_date,actual_complete_date from pm_task where  id=?";
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		conn = session.connection();
		
		try {
			stmt = conn.prepareStatement(sql1);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				taskDto = new PmTaskDto();
				taskDto.setId(rset.getString("id"));
				taskDto.setName(rset.getString("name"));
				taskDto.setExpect_start_date(rset.getString("expect_start_date"));
				taskDto.setExpect_complete_date(rset.getString("expect_complete_date"));
				taskDto.setActual_start_date(rset.getString("actual_start_date"));
				taskDto.setActual_complete_date(rset.getString("actual_complete_date"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return taskDto;
	}

	/**
	 * 查询当前项目下的所情况预测
	 */
	public List<PmRiskDto> queryPmRiskByProjectId(int projectId) {

		// Lists the project's risks with every stored field. The list is created on the first row,
		// so no rows, or a failure before the first row, gives null rather than an empty list.
		List<PmRiskDto> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try {
			String sql = "SELECT p.*,s.login_id,s.user_name from pm_risk_manager p LEFT JOIN sys_user s ON p.submitter = s.id where project_id=?";
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			rset = stmt.executeQuery();
			PmRiskDto dto = null;
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<PmRiskDto>();
				}
				dto = new PmRiskDto();
				dto.setId(rset.getString("id"));
				dto.setTitle(rset.getString("title"));
				dto.setDetail(rset.getString("detail"));
				dto.setInfluence(rset.getString("influence"));
				dto.setPrecautions(rset.getString("precautions"));
				dto.setSubmitterId(rset.getInt("submitter"));
				dto.setSubmitDate(rset.getString("submitDate"));
				dto.setLevel(rset.getInt("level"));
				dto.setProbability(rset.getString("probability"));
				dto.setRiskValue(rset.getString("riskValue"));
				dto.setState(rset.getInt("state"));
				dto.setStage(rset.getString("stage"));
				dto.setChange(rset.getInt("change") == 1);
				// The submitter is shown as login id followed by the user name in 【】 brackets. The
				// LEFT JOIN keeps risks whose submitter has no sys_user row, which then display as
				// "null【null】".
				dto.setSubmitter(rset.getString("login_id") + "【"
						+ rset.getString("user_name") + "】");
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}

		return list;
	}
	
	/**
	 * 检查名称是否已经存在
	 */
	public int checkProblemTitle(PmProblemDto dto) {
		// Returns 1 when the project already has a problem with this title, and -1 on failure.
		// Otherwise the second query looks up the pm_risk_manager row whose id and project match
		// the DTO: 2 when its change flag is 1, else 0. A missing risk row also gives 0.
		int num = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			String sql = "SELECT COUNT(id) FROM pm_problem_manager WHERE title = ? AND project_id = ?";

			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, dto.getTitle());
			stmt.setInt(2, dto.getProject_id());
			rset = stmt.executeQuery();
			if (rset.next()) {
				if (rset.getInt(1) > 0) {
					num = 1;
				} else {
					// 判断风险是否修改或新增
					sql = "SELECT `change` FROM pm_risk_manager WHERE id = ? AND project_id = ?";
					stmt = conn.prepareStatement(sql);
					stmt.setInt(1, dto.getId());
					stmt.setInt(2, dto.getProject_id());
					rset = stmt.executeQuery();
					if (rset.next()) {
						if (rset.getInt(1) == 1) {
							num = 2;
						}
					}
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			num = -1;
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return num;
	}

	/**
	 * Inserts the problem and its task links in one transaction, then commits. Returns the new
	 * problem's generated key, or -1 after rollback on any SQL error. A null taskIds adds no
	 * links.
	 */
	public int addProblem(PmProblemDto prDto,int projectId,String[] taskIds) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int num = -1;
		// The leading 0 fills id, and the ten placeholders follow the column list given here; the
		// generated key is what the link rows use as problem_id.
		String sql = "INSERT INTO `pm_problem_manager`(id,project_id,title,detail,precautions,level,submitter,submitDate,state,risk_id,isProcess) VALUES (0,?,?,?,?,?,?,?,?,?,?);";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			stmt.setInt(i++, projectId);
			stmt.setString(i++, prDto.getTitle());
			stmt.setString(i++, prDto.getDetail());
			stmt.setString(i++, prDto.getPrecautions());
			stmt.setInt(i++, prDto.getLevel());
			stmt.setInt(i++, prDto.getSubmitterId());
			stmt.setString(i++, StringUtil.getNow1());
			stmt.setInt(i++, prDto.getState());
			stmt.setInt(i++, prDto.getRisk_id());
			stmt.setInt(i++, prDto.getIsProcess());
			stmt.executeUpdate();
			rs = stmt.getGeneratedKeys();
			while (rs.next()) {
				num = rs.getInt(1);
			}
			if (taskIds != null) {
				sql = "INSERT INTO pm_task_problem(project_id,task_id,problem_id) VALUES(?,?,?)";
				stmt = conn.prepareStatement(sql);
				// Each task id becomes one pm_task_problem row tied to the key just generated, so
				// the insert must run before this batch.
				for (String str : taskIds) {
					stmt.setInt(1, projectId);
					stmt.setString(2, str);
					stmt.setInt(3, num);
					stmt.addBatch();
				}
				stmt.executeBatch();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			this.connRollBack(conn);
			num = -1;
			e.printStackTrace();
		} finally {
			this.closeSession(rs,stmt,conn,session);
		}
		return num;
	}

	/**
	 * In one transaction, updates the problem's fields, deletes all its task links and re-inserts
	 * one per entry of taskIds. A null taskIds therefore leaves the problem with no links. Returns
	 * the count of problem rows updated, -1 after rollback.
	 */
	public int updateProblem(PmProblemDto prDto,String[] taskIds) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		int num = -1;
		String sql = "UPDATE pm_problem_manager SET title=?,detail=?,Precautions=?,level=?,state=?,isProcess=? WHERE id=? AND project_id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement(sql);
			int i = 1;
			stmt.setString(i++, prDto.getTitle());
			stmt.setString(i++, prDto.getDetail());
			stmt.setString(i++, prDto.getPrecautions());
			stmt.setInt(i++, prDto.getLevel());
			stmt.setInt(i++, prDto.getState());
			stmt.setInt(i++, prDto.getIsProcess());
			stmt.setInt(i++, prDto.getId());
			stmt.setInt(i++, prDto.getProject_id());
			num = stmt.executeUpdate();
			// delete task_problem
			sql = "delete from pm_task_problem where problem_id=?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, prDto.getId());
			stmt.executeUpdate();
			if (taskIds != null) {
				sql = "INSERT INTO pm_task_problem(project_id,task_id,problem_id) VALUES(?,?,?)";
				stmt = conn.prepareStatement(sql);
				for (String str : taskIds) {
					stmt.setInt(1, prDto.getProject_id());
					stmt.setString(2, str);
					stmt.setInt(3, prDto.getId());
					stmt.addBatch();
				}
				stmt.executeBatch();
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			this.connRollBack(conn);
			num = -1;
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, conn, session);
		}
		return num;
	}

	/**
	 * state 0 updates only precautions. state 1 sets state with isProcess 0 and leaves precautions
	 * as stored. state 2 sets state with isProcess 1 and also updates precautions. Any other value
	 * sets state with isProcess 0 and updates precautions. Errors are logged only; nothing is
	 * returned.
	 */
	public void updateProblemState(int problemId,int projectId,int state,String precautions) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "UPDATE pm_problem_manager set state=?,isProcess=? WHERE id=? AND project_id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			if (state != 0) {
				stmt = conn.prepareStatement(sql);
				stmt.setInt(1, state);
				if (state == 2) {
					stmt.setInt(2, 1);
				} else {
					stmt.setInt(2, 0);
				}
				stmt.setInt(3, problemId);
				stmt.setInt(4, projectId);
				stmt.executeUpdate();
			}
			if (state != 1) {
				sql = "UPDATE pm_problem_manager set precautions=? WHERE id=? AND project_id=?";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, precautions);
				stmt.setInt(2, problemId);
				stmt.setInt(3, projectId);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, conn, session);
		}
	}

	/**
	 * Deletes the problem, then its task links, each committed on its own under autocommit.
	 * Returns the count of problem rows deleted, or -1 when a statement fails; the link delete
	 * runs even when that count is 0.
	 */
	public int deleteProblem(int id) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		int num = -1;
		String sql = "delete from pm_problem_manager where id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(true);
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, id);
			num = stmt.executeUpdate();
			// delete task_problem
			sql = "delete from pm_task_problem where problem_id=?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, id);
			stmt.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(null, stmt, conn, session);
		}
		return num;
	}

	/**
	 * Lists the project's problems with submitter text built as in queryPmRiskByProjectId. The
	 * list is null when the project has none. A second query gathers each problem's task names and
	 * task ids into two comma-joined strings.
	 */
	public List<PmProblemDto> queryPmProblemByProjectId(int projectId) {
		List<PmProblemDto> list = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;

		try {
			String sql = "SELECT p.*,s.login_id login_id1,s.user_name user_name1,isProcess from pm_problem_manager p LEFT JOIN sys_user s ON p.submitter = s.id where p.project_id=?";
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			rset = stmt.executeQuery();
			PmProblemDto dto = null;
			while (rset.next()) {
				if (list == null) {
					list = new ArrayList<PmProblemDto>();
				}
				dto = new PmProblemDto();
				dto.setId(rset.getInt("id"));
				dto.setTitle(rset.getString("title"));
				dto.setDetail(rset.getString("detail"));
				dto.setPrecautions(rset.getString("precautions"));
				dto.setLevel(rset.getInt("level"));
				dto.setSubmitterId(rset.getInt("submitter"));
				dto.setSubmitter(rset.getString("login_id1") + "【"
						+ rset.getString("user_name1") + "】");
				dto.setSubmitDate(rset.getString("submitDate"));
				dto.setState(rset.getInt("state"));
				dto.setRisk_id(rset.getInt("risk_id"));
				dto.setIsProcess(rset.getInt("isProcess"));
				list.add(dto);
			}
			if (list != null) {
				// select task
				sql = "select p.problem_id,t.name,p.task_id from pm_task_plan t left join pm_task_problem p on p.project_id=t.project_id and p.task_id=t.id where p.project_id=?";
				stmt = conn.prepareStatement(sql);
				stmt.setInt(1, projectId);
				rset = stmt.executeQuery();
				Map<Integer, String> map = null;
				Map<Integer, String> idmap = null;
				while (rset.next()) {
					if (map == null) {
						map = new HashMap<Integer, String>();
					}
					if (idmap == null) {
						idmap = new HashMap<Integer, String>();
					}
					// Values are joined in row order: problem 7 linked to tasks t1 "Dig" and t2
					// "Pour" yields taskName "Dig,Pour" and task_id "t1,t2".
					if (map.containsKey(rset.getInt(1))) {
						map.put(rset.getInt(1),
								map.get(rset.getInt(1)) + "," + rset.getString(2));
					} else {
						map.put(rset.getInt(1), rset.getString(2));
					}
					if (idmap.containsKey(rset.getInt(1))) {
						idmap.put(rset.getInt(1),
								idmap.get(rset.getInt(1)) + "," + rset.getString(3));
					} else {
						idmap.put(rset.getInt(1), rset.getString(3));
					}
				}
				if (map != null) {
					for (PmProblemDto ppd : list) {
						// Problems without links keep null taskName and task_id; both maps are
						// filled row by row together, so idmap holds every key that map holds.
						if (map.containsKey(ppd.getId())) {
							ppd.setTaskName(map.get(ppd.getId()));
							ppd.setTask_id(idmap.get(ppd.getId()));
						}
					}
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, conn, session);
		}

		return list;
	}

	/**
	 * Fills only title, detail, precautions and level, read by position; id, state and submitter
	 * stay unset. Returns null when no row has this id.
	 */
	public PmProblemDto getProblemById(int id) {
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PmProblemDto dto = null;
		String sql = "select title,detail,precautions,level from `pm_problem_manager` where id=?";
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, id);
			rs = stmt.executeQuery();
			if (rs.next()) {
				dto = new PmProblemDto();
				dto.setTitle(rs.getString(1));
				dto.setDetail(rs.getString(2));
				dto.setPrecautions(rs.getString(3));
				dto.setLevel(rs.getInt(4));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rs, stmt, conn, session);
		}
		return dto;
	}
}

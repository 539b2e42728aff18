/*
 * Reads project-budget data from MySQL with hand-written JDBC queries: the tasks of a project,
 * resource and role assignments with their dated unit prices, other fees at eps and task level,
 * risks and their resources, and approved budget changes. Most methods take one id, open their own
 * Hibernate session, borrow its JDBC connection, map each row into a new DTO and release
 * everything in a finally block through the inherited closeSession. The two methods that take a
 * Connection run on the caller's connection and return maps keyed by id instead of lists. No state
 * is shared between calls except the static logger. An SQLException is logged and the rows read so
 * far are returned, so callers get an empty or partial collection rather than an exception.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.bean.PmBudgetChangesDto;
import com.lormeria.cbod.bean.PmEpsOtherFeeDto;
import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmRiskDto;
import com.lormeria.cbod.bean.PmRiskResourceDto;
import com.lormeria.cbod.bean.PmRoleLimitDto;
import com.lormeria.cbod.bean.PmTaskDto;
import com.lormeria.cbod.bean.PmTaskOtherFeeDto;
import com.lormeria.cbod.flex.dao.inter.IAdjustmentBudgetDao;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * The class holds no instance fields; openSession and closeSession come from DbConnection, and
 * every query method stands on its own, so methods can be called in any order.
 */
public class AdjustmentBudgetDao extends DbConnection implements IAdjustmentBudgetDao {

	/**
	 * Each catch block writes only the exception message here and prints the full stack trace
	 * separately to standard error.
	 */
	private static Log log = LogFactory.getLog(AdjustmentBudgetDao.class);

	/**
	 * Returns the tasks of one project: the id argument is bound to project_id, and only rows with
	 * task_type '4' are read. Date columns and the duration are read as strings, so their text
	 * form is whatever the driver renders for each column type.
	 */
	public List<PmTaskDto> queryTaskByEps(String id) {
		List<PmTaskDto> list = new ArrayList<PmTaskDto>();
		PmTaskDto taskDto = null;
		String sql = "SELECT id,name,expect_start_date,expect_complete_date,actual_start_date,actual_complete_date,original_duration from pm_task_plan where task_type='4' and project_id=?";
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		conn = session.connection();
		try {
			// The id is bound as a parameter rather than concatenated into the SQL, so its text is
			// never parsed as part of the statement.
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			// Each row gets its own DTO; reusing one instance would make every list entry the same
			// object holding the last row.
			while (rset.next()) {
				taskDto = new PmTaskDto();
				taskDto.setId(rset.getString("id"));
				taskDto.setName(rset.getString("name"));
				taskDto.setExpect_start_date(rset.getString("expect_start_date"));
				taskDto.setExpect_complete_date(rset.getString("expect_complete_date"));
				taskDto.setActual_start_date(rset.getString("actual_start_date"));
				taskDto.setActual_complete_date(rset.getString("actual_complete_date"));
				taskDto.setOriginal_duration(rset.getString("original_duration"));
				list.add(taskDto);
			}
		} catch (SQLException e) {
			// On failure the loop stops, so the list holds only the rows mapped before the error;
			// the caller cannot tell a failed query from an empty result.
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// Runs on success and on failure alike, handing result set, statement, connection and
			// session to one cleanup call.
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Lists the resource assignments of one task from pm_task_resources_plan. Rows with a NULL
	 * resource_id are skipped, so every returned DTO carries a resource id that can be passed on
	 * to queryResourcePriceByResourceId. Quantities stay strings.
	 */
	public List<PmResQuantityPriceDto> queryResourcePrice(String id) {
		List<PmResQuantityPriceDto> list = new ArrayList<PmResQuantityPriceDto>();
		PmResQuantityPriceDto dto = null;
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT res_type,budget_number,actual_number,task_id,resource_id from pm_task_resources_plan where task_id=? and resource_id IS not NULL;";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmResQuantityPriceDto();
				dto.setResourceType(rset.getString("res_type"));
				dto.setActual_number(rset.getString("actual_number"));
				dto.setBudget_number(rset.getString("budget_number"));
				dto.setTaskId(rset.getString("task_id"));
				dto.setResource_id(rset.getString("resource_id"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Returns the dated unit prices of one resource as assigned to one task. Both taskId and
	 * resource_id of vo must be set: they fill the first and second placeholders in that order,
	 * matching pmt.id and pmres.id in the where clause.
	 */
	public List<PmResQuantityPriceDto> queryResourcePriceByResourceId(PmResQuantityPriceDto vo) {
		List<PmResQuantityPriceDto> list = new ArrayList<PmResQuantityPriceDto>();
		PmResQuantityPriceDto dto = null;
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		// ORDER BY effective_date makes the list ascending, earliest price first. If the task
		// holds the same resource in several plan rows, the joins repeat each price row once per
		// plan row.
		String sql = "SELECT pmrq.resource_id,pmrq.effective_date,pmrq.price_unit,pmres.resource_type from pm_res_quantity_price pmrq INNER JOIN pm_resource pmres on pmrq.resource_id=pmres.id INNER JOIN pm_task_resources_plan pmtr on pmtr.resource_id=pmres.id INNER JOIN pm_task_plan pmt on pmt.id=pmtr.task_id where pmt.id=? and pmres.id=? ORDER BY pmrq.effective_date;";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, vo.getTaskId());
			stmt.setString(2, vo.getResource_id());
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmResQuantityPriceDto();
				dto.setResource_id(rset.getString("resource_id"));
				dto.setEffective_date(rset.getString("effective_date"));
				dto.setPrice_unit(rset.getString("price_unit"));
				// resource_type comes from pm_resource, not from the plan row, so it is the
				// resource's own type.
				dto.setResourceType(rset.getString("resource_type"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Role counterpart of the resource price lookup, returning the dated unit prices of a role
	 * used by a task. vo.getRole_id() fills the first placeholder and vo.getTaskId() the second,
	 * following the order of the where clause.
	 */
	public List<PmRoleLimitDto> queryRolePriceByRoleId(PmRoleLimitDto vo) {
		List<PmRoleLimitDto> list = new ArrayList<PmRoleLimitDto>();
		PmRoleLimitDto dto = null;
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		// The column name effective_ate is used as it stands in the select list, the ORDER BY and
		// the getString call below; all three must stay in step. Rows come back ascending by that
		// date.
		String sql = "SELECT pmrq.role_id,pmrq.effective_ate,pmrq.price_unit from pm_role_limit pmrq INNER JOIN pm_resource_roles pmres on pmrq.role_id=pmres.id INNER JOIN pm_task_resources pmtr on pmtr.res_role_id=pmres.id INNER JOIN pm_task pmt on pmt.id=pmtr.task_id where pmtr.res_role_id=? and pmtr.task_id=? ORDER BY pmrq.effective_ate";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, vo.getRole_id());
			stmt.setString(2, vo.getTaskId());
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmRoleLimitDto();
				dto.setRole_id(rset.getString("role_id"));
				dto.setEffective_ate(rset.getString("effective_ate"));
				dto.setPrice_unit(rset.getString("price_unit"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

    /**
     * Lists the role assignments of one task from pm_task_resources, skipping rows with no
     * res_role_id.
     */
    public List<PmRoleLimitDto> queryRolePrice(String id) {

        List<PmRoleLimitDto> list = new ArrayList<PmRoleLimitDto>();
        PmRoleLimitDto dto = null;
        Session session = this.openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        String sql = "SELECT res_role_id,task_id from pm_task_resources where task_id=? and res_role_id IS not NULL;";
        try {
            conn = session.connection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, id);
            rset = stmt.executeQuery();


            while (rset.next()) {
                dto = new PmRoleLimitDto();
                // The role id goes into the DTO's id field; role_id is left unset, so a vo built
                // for queryRolePriceByRoleId needs role_id filled separately.
                dto.setId(rset.getString("res_role_id"));
                dto.setTaskId(rset.getString("task_id"));
                list.add(dto);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rset, stmt, conn, session);
        }
        return list;

    }

	/**
	 * Reads every other-fee row of one eps. The inner join with pm_eps returns only fees whose eps
	 * row exists. Because prop.* is selected, each column named below must exist in
	 * pm_eps_other_fee; a missing one raises SQLException and ends the mapping at that row.
	 */
	public List<PmEpsOtherFeeDto> queryEpsFeeById(String id) {
		List<PmEpsOtherFeeDto> list = new ArrayList<PmEpsOtherFeeDto>();
		PmEpsOtherFeeDto dto = null;
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT prop.* from pm_eps_other_fee prop INNER JOIN pm_eps pe on prop.eps_id=pe.id WHERE pe.id=?";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmEpsOtherFeeDto();
				dto.setId(rset.getString("id"));
				dto.setEps_id(rset.getString("eps_id"));
				dto.setExpense_account_id(rset.getString("expense_account_id"));
				dto.setDescription(rset.getString("description"));
				dto.setExpense_type(rset.getString("expense_type"));
				dto.setDistribution_type(rset.getString("distribution_type"));
				// getBigDecimal yields null for SQL NULL, so these amounts must be null-checked
				// before any arithmetic.
				dto.setBudget_num(rset.getBigDecimal("budget_num"));
				dto.setPrice(rset.getBigDecimal("price"));
				dto.setBudget_expense(rset.getBigDecimal("budget_expense"));
				dto.setActual_expense(rset.getBigDecimal("actual_expense"));
				dto.setStill_need_expense(rset.getBigDecimal("still_need_expense"));
				dto.setUnits(rset.getString("units"));
				dto.setAuto_calculate_actual(rset.getString("auto_calculate_actual"));
				dto.setCalculate_units(rset.getString("calculate_units"));
				dto.setComplete_percent(rset.getBigDecimal("complete_percent"));
				dto.setStill_need_num(rset.getBigDecimal("still_need_num"));
				dto.setActual_num(rset.getBigDecimal("actual_num"));
				dto.setComplete_num(rset.getBigDecimal("complete_num"));
				dto.setComplete_expense(rset.getBigDecimal("complete_expense"));
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}
	
	/**
	 * Sums other fees per eps in one query on the caller's connection: the budget fee is
	 * sum(budget_num*price) and the actual fee sum(actual_num*price). For an eps with two rows
	 * whose budget_num and price are (3, 10) and (2, 5), bugetFee is 3*10 + 2*5 = 40.
	 */
	public Map<String, PmEpsOtherFeeDto> queryEpsOtherFeeMap(Connection conn) {
		// A capacity of 0 only sizes the initial table; it grows as entries are put.
		Map<String, PmEpsOtherFeeDto> map = new HashMap<String, PmEpsOtherFeeDto>(0);
		PreparedStatement stmt = null;
		ResultSet rset = null;
		// The test on pe.tenant_id keeps only fees whose eps has tenant_id 1; fee rows with no
		// matching eps fail it, so the LEFT JOIN behaves as an inner join here. SUM skips products
		// with a NULL factor, and if every product is NULL the sum is NULL and getBigDecimal
		// returns null.
		String sql = "select eps_id,sum(budget_num*price) bugetFee,sum(actual_num*price) actFee from pm_eps_other_fee peof LEFT JOIN pm_eps pe on peof.eps_id=pe.id where pe.tenant_id=1  GROUP BY eps_id";
		try {
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			PmEpsOtherFeeDto dto = null;
			while (rset.next()) {
				dto = new PmEpsOtherFeeDto();
				dto.setEps_id(rset.getString("eps_id"));
				dto.setBudget_expense(rset.getBigDecimal("bugetFee"));
				dto.setActual_expense(rset.getBigDecimal("actFee"));
				// GROUP BY eps_id yields one row per eps, so each key is put once; the DTO carries
				// only eps_id and the two sums.
				map.put(rset.getString("eps_id"), dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// Only the result set and statement are handed over; passing null for connection and
			// session keeps the caller's connection out of the cleanup, since the caller opened it
			// and still owns it.
			closeSession(rset, stmt, null, null);
		}
		return map;
	}
	
	/**
	 * Task counterpart of queryEpsFeeById, reading pm_task_other_fee rows for one task through the
	 * same prop.* pattern; it also maps original_budget, which the eps version does not read.
	 */
	public List<PmTaskOtherFeeDto> queryTaskFeeById(String id) {
		List<PmTaskOtherFeeDto> list = new ArrayList<PmTaskOtherFeeDto>();
		PmTaskOtherFeeDto dto = null;
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT prop.* from pm_task_other_fee prop INNER JOIN pm_task pt on prop.task_id=pt.id where pt.id=?";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new PmTaskOtherFeeDto();
				dto.setId(rset.getString("id"));
				dto.setTaskId(rset.getString("task_id"));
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
			closeSession(rset, stmt, conn, session);
		}
		return list;
	}

    /**
     * Returns the risks attached to one task, matching pm_risk.wbs_id against the task id.
     */
    public List<PmRiskDto> queryRiskByTaskId(String id) {
        List<PmRiskDto> list = new ArrayList<PmRiskDto>();
        PmRiskDto dto = null;
        Session session = this.openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        // The backquotes around name and status are MySQL identifier quoting. effect_hours is
        // unqualified, so it resolves only while pm_task has no column of that name.
        String sql = "SELECT pr.id,pr.`name`,pr.description,pr.control_plan,pr.project_id,pr.wbs_id,pr.rbs_id,pr.responsible,pr.risk_type,pr.`status`,pr.priority,pr.definition_date,pr.effect_date,pr.effect_probability,effect_hours,pr.effect_nonlabor,pr.effect_material,pr.effect_other_fee,pr.tenant_id,pr.is_plan,pr.original_id from pm_risk pr INNER JOIN pm_task pt on pr.wbs_id=pt.id where pt.id=?;";
        try {
            conn = session.connection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, id);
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
                dto.setStatus(rset.getString("status"));
                dto.setPriority(rset.getString("priority"));
                dto.setDefinition_date(rset.getString("definition_date"));
                dto.setEffect_date(rset.getString("effect_date"));
                dto.setEffect_probability(rset.getString("effect_probability"));
                // The same effect_probability value is stored in two fields, effect_probability
                // and probability, both as strings.
                dto.setProbability(rset.getString("effect_probability"));
                dto.setEffect_hours(rset.getString("effect_hours"));
                dto.setEffect_nonlabor(rset.getString("effect_nonlabor"));
                dto.setEffect_material(rset.getString("effect_material"));
                dto.setEffect_other_fee(rset.getString("effect_other_fee"));
                dto.setTenant_id(rset.getString("tenant_id"));
                dto.setIs_plan(rset.getString("is_plan"));
                dto.setOriginal_id(rset.getString("original_id"));
                list.add(dto);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rset, stmt, conn, session);
        }
        return list;
    }

	/**
	 * Builds a single query for many projects and returns the risks keyed by risk id, each with
	 * its task's expected completion date and one price entry. An empty projectIdList skips the
	 * query and returns an empty map.
	 */
	public Map<String, PmRiskDto> queryRiskByProjectIdList(List<String> projectIdList, Connection conn) {
		PmRiskDto dto = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		// The where clause opens with (1=0 so that each appended ' or pr.project_id=?' extends a
		// false base; the closing parenthesis is added after the loop. For two ids the text ends
		// with (1=0 or pr.project_id=? or pr.project_id=? ) and res.resource_type!='MATERIAL'.
		String sql = "SELECT pr.id,pr.project_id,pr.wbs_id,pr.`status`,pr.effect_probability,effect_hours,pt.expect_complete_date,prqp.price_unit,prqp.effective_date priceDate,prr.riskUseNum from pm_risk pr INNER JOIN pm_task pt on pr.wbs_id=pt.id INNER JOIN  pm_resource_risk prr on pr.id=prr.risk_id  INNER JOIN pm_res_quantity_price prqp on prr.resource_id = prqp.resource_id  INNER JOIN pm_resource res on prr.resource_id=res.id  where (1=0 ";
		Map<String, PmRiskDto> returnMap = new HashMap<String, PmRiskDto>();
		try {
			if(projectIdList.size()>0) {
				Map<Date,BigDecimal> effectiveMap = null;
				// one OR-ed placeholder per project id
				for(String projectId:projectIdList){
					sql+= " or pr.project_id=? ";
				}
				// The parenthesis keeps the OR group apart from the resource type test, so
				// MATERIAL resources are excluded for every project, not just the last one.
				sql+= " ) and res.resource_type!='MATERIAL' ";
				stmt = conn.prepareStatement(sql);
				// JDBC parameter indexes start at 1, so list element i fills placeholder i+1, in
				// list order.
				for(int i=0;i<projectIdList.size();i++) {
					stmt.setString(i+1, projectIdList.get(i));
				}
				rset = stmt.executeQuery();
				while (rset.next()) {
					dto = new PmRiskDto();
					dto.setId(rset.getString("id"));
	                dto.setProject_id(rset.getString("project_id"));
	                dto.setWbs_id(rset.getString("wbs_id"));
	                dto.setStatus(rset.getString("status"));
	                
	                // The task's expect_complete_date becomes the risk start date, and below, the
	                // link row's riskUseNum is stored in effect_nonlabor.
	                dto.setRiskStartDate(rset.getDate("expect_complete_date"));
	                dto.setEffect_probability(rset.getString("effect_probability"));
	                dto.setEffect_hours(rset.getString("effect_hours"));
	                dto.setEffect_nonlabor(rset.getString("riskUseNum"));
	                // A fresh map per row holds only this row's price date and unit price; getDate
	                // returns java.sql.Date, a subclass of java.util.Date, so it fits the key
	                // type.
	                effectiveMap = new HashMap<Date,BigDecimal>();
	                effectiveMap.put(rset.getDate("priceDate"), rset.getBigDecimal("price_unit"));
	                dto.setEffectiveMap(effectiveMap);
					// A risk joined to several resources or price dates yields several rows with
					// the same id; each later row replaces the earlier DTO, so the map keeps one
					// price entry per risk. The query has no ORDER BY, so which row comes last is
					// up to the database.
					returnMap.put(rset.getString("id"), dto);
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rset, stmt, null, null);
		}
		
		
		return returnMap;
	}

    /**
     * Returns the resources linked to one risk through pm_resource_risk. pres.* supplies the
     * resource columns, so id here is the resource id, and the risk's wbs_id is stored as the
     * DTO's taskId.
     */
    public List<PmResourceDto> queryResourceByRisk(String id) {
        List<PmResourceDto> list = new ArrayList<PmResourceDto>();
        PmResourceDto dto = null;
        Session session = this.openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        String sql = "SELECT pres.*,pr.wbs_id from pm_risk pr INNER JOIN pm_resource_risk prr on pr.id=prr.risk_id INNER JOIN pm_resource pres on pres.id=prr.resource_id where pr.id=?";
        try {
            conn = session.connection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, id);
            rset = stmt.executeQuery();
            while (rset.next()) {
                dto = new PmResourceDto();
                dto.setId(rset.getString("id"));
                dto.setCode(rset.getString("code"));
                dto.setName(rset.getString("name"));
                dto.setEmploye_code(rset.getString("employe_code"));
                dto.setEmployee_post(rset.getString("employee_post"));
                dto.setEmployee_mail(rset.getString("employee_mail"));
                dto.setEmployee_tel(rset.getString("employee_tel"));
                dto.setIs_active(rset.getString("is_active"));
                dto.setDescription(rset.getString("description"));
                dto.setParent_id(rset.getString("parent_id"));
                dto.setResource_type(rset.getString("resource_type"));
                dto.setResource_unit(rset.getString("resource_unit"));
                dto.setCurrency_id(rset.getString("currency_id"));
                dto.setAllow_overtime(rset.getString("allow_overtime"));
                dto.setOvertime_factor(rset.getString("overtime_factor"));
                dto.setDefault_unit_time_num(rset.getString("default_unit_time_num"));
                dto.setAuto_calculation_num(rset.getString("auto_calculation_num"));
                dto.setCalculation_fee_from_num(rset.getString("calculation_fee_from_num"));
                dto.setUser_id(rset.getString("user_id"));
                dto.setTenant_id(rset.getString("tenant_id"));
                dto.setFrequency_define_id(rset.getString("frequency_define_id"));
                dto.setIs_plan(rset.getString("is_plan"));
                dto.setOriginal_id(rset.getString("original_id"));
                dto.setCreate_time(rset.getString("create_time"));
                dto.setMilestone_parent_id(rset.getString("milestone_parent_id"));
                dto.setTaskId(rset.getString("wbs_id"));
                list.add(dto);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rset, stmt, conn, session);
        }
        return list;
    }

    /**
     * Returns the budget changes of one eps whose status equals the fixed literal in the query;
     * stored status text must match it exactly to be included.
     */
    public List<PmBudgetChangesDto> queryEpsChangePrice(String id) {
        List<PmBudgetChangesDto> list = new ArrayList<PmBudgetChangesDto>();
        PmBudgetChangesDto dto = null;
        Session session = this.openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        String sql = "select id,change_date,change_amount,responsible,`status`,reason,change_number,eps_id,tenant_id,is_plan,original_id from pm_eps_budget_changes where status='已批准' and eps_id=?";
        try {
            conn = session.connection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, id);
            rset = stmt.executeQuery();
            while (rset.next()) {
                dto = new PmBudgetChangesDto();
                dto.setId(rset.getString("id"));
                dto.setChange_date(rset.getString("change_date"));
                dto.setChange_amount(rset.getString("change_amount"));
                dto.setResponsible(rset.getString("responsible"));
                dto.setStatus(rset.getString("status"));
                dto.setReason(rset.getString("reason"));
                // getInt returns 0 for SQL NULL, so a missing change number cannot be told apart
                // from 0; change_amount stays a string.
                dto.setChange_number(rset.getInt("change_number"));
                dto.setEps_id(rset.getString("eps_id"));
                dto.setTenant_id(rset.getString("tenant_id"));
                dto.setIs_plan(rset.getString("is_plan"));
                dto.setOriginal_id(rset.getString("original_id"));
                list.add(dto);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rset, stmt, conn, session);
        }
        return list;
    }

    //有批准状态的才进行处理
	public List<PmBudgetChangesDto> queryTaskChangePrice(String id) {
        // Same mapping as queryEpsChangePrice, but it reads pm_wbs_budget_changes by wbs_id and
        // fills wbs_id instead of eps_id.
        List<PmBudgetChangesDto> list = new ArrayList<PmBudgetChangesDto>();
        PmBudgetChangesDto dto = null;
        Session session = this.openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        String sql = "select id,change_date,change_amount,responsible,`status`,reason,change_number,wbs_id,tenant_id,is_plan,original_id from pm_wbs_budget_changes where status='已批准' and wbs_id=?";
        try {
            conn = session.connection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, id);
            rset = stmt.executeQuery();
            while (rset.next()) {
                dto = new PmBudgetChangesDto();
                dto.setId(rset.getString("id"));
                dto.setChange_date(rset.getString("change_date"));
                dto.setChange_amount(rset.getString("change_amount"));
                dto.setResponsible(rset.getString("responsible"));
                dto.setStatus(rset.getString("status"));
                dto.setReason(rset.getString("reason"));
                dto.setChange_number(rset.getInt("change_number"));
                dto.setWbs_id(rset.getString("wbs_id"));
                dto.setTenant_id(rset.getString("tenant_id"));
                dto.setIs_plan(rset.getString("is_plan"));
                dto.setOriginal_id(rset.getString("original_id"));
                list.add(dto);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rset, stmt, conn, session);
        }
        return list;
	}

    //查询资源风险对象
    public List<PmRiskResourceDto> queryResourcePriceByRisk(String id) {
        // prr.id, pres.id and pr.id share the column name id, so the resource and risk ids are
        // aliased to resId and riskId; the plain id column is the pm_resource_risk link row. One
        // row comes back per resource linked to the risk, each repeating the risk's hours,
        // probability and status.
        String sql = "SELECT prr.id,pres.id as resId,pr.id as riskId,prr.riskUseNum,prr.price,pres.resource_type,pr.effect_hours,pr.effect_probability,pr.`status` from pm_risk pr INNER JOIN pm_resource_risk prr on pr.id=prr.risk_id INNER JOIN pm_resource pres on pres.id=prr.resource_id where pr.id=?";
        Session session = this.openSession();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rset = null;
        List<PmRiskResourceDto> list = new ArrayList<PmRiskResourceDto>();
        PmRiskResourceDto dto = null;
        try {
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
                // Probability and hours are read as BigDecimal here, whereas queryRiskByTaskId
                // keeps the same columns as strings.
                dto.setProbability(rset.getBigDecimal("effect_probability"));
                dto.setWorkHour(rset.getBigDecimal("effect_hours"));
                dto.setStatus(rset.getString("status"));
                list.add(dto);
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            e.printStackTrace();
        } finally {
            closeSession(rset, stmt, conn, session);
        }
        return list;
    }
}

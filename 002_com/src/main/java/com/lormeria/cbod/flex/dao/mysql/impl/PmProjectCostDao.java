/*
 * Reads and writes project cost data in MySQL tables over JDBC: EPS-level and task-level other-fee
 * rows, task resource and duration totals, EPS and task lists, resource price records, risks and
 * the current user's project ids. Methods without a Connection parameter open a Hibernate session,
 * take its JDBC connection, and hand everything to closeSession in a finally block. Helpers that
 * take a Connection run on the caller's connection and release only their own statement and result
 * set. The write paths run insert, update and delete helpers on one shared connection and commit
 * only after every helper returns true; a helper that fails calls connRollBack itself. Read
 * failures are logged, and the method returns whatever it collected so far, which is often an
 * empty list, null or an empty string.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.PmEpsOtherFeeDto;
import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmRiskDto;
import com.lormeria.cbod.bean.PmTaskDto;
import com.lormeria.cbod.bean.PmTaskOtherFeeDto;
import com.lormeria.cbod.flex.dao.inter.IPmProjectCostDao;
import com.lormeria.cbod.temp.dao.imp.FlexUser;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Inherits openSession, closeSession and connRollBack from DbConnection. Apart from the static
 * logger it keeps no state, so every call works on its own session or on the connection it is
 * given.
 */
public class PmProjectCostDao extends DbConnection implements IPmProjectCostDao{
	/**
	 * One logger is shared by all instances. Each catch block writes only the exception message
	 * here and prints the stack trace separately.
	 */
	private static Log log = LogFactory.getLog(PmProjectCostDao.class);
	
	/**
	 * Joins each EPS other-fee row to its expense account and its category, then appends sql1
	 * verbatim after the last join, so sql1 carries any WHERE or ORDER BY text. The base string
	 * ends with a space, so sql1 can start directly with a keyword. Both joined tables have a name
	 * column, so values are read by the qualified labels e.name (the account name, stored as name)
	 * and c.name (the category name). On SQLException the rows read so far are returned.
	 */
	@Override
	public List<PmEpsOtherFeeDto> queryEpsFee(String sql1) {
		List<PmEpsOtherFeeDto> list = new ArrayList<PmEpsOtherFeeDto>();
		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmEpsOtherFeeDto feeDto = null;
		String sql = new StringBuilder("SELECT f.expense_account_id,f.expense_type,f.id,e.`name`,c.`name`,f.price,"  
				 + "f.calculate_units,f.units,f.budget_num,f.actual_num,f.budget_expense,f.actual_expense,f.doc_code,f.description from pm_eps_other_fee f "
				 + "INNER JOIN pm_expense_account e ON f.expense_account_id=e.id "
				 + "INNER JOIN pm_category c ON f.expense_type = c.id ").append(sql1).toString();
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				feeDto = new PmEpsOtherFeeDto();
				feeDto.setExpense_account_id(rset.getString("expense_account_id"));
				feeDto.setExpense_type(rset.getString("expense_type"));
				feeDto.setCategory_name(rset.getString("c.name"));
				feeDto.setId(rset.getString("id"));
				feeDto.setName(rset.getString("e.name"));
				feeDto.setPrice(rset.getBigDecimal("price"));
				feeDto.setCalculate_units(rset.getString("calculate_units"));
				feeDto.setUnits(rset.getString("units"));
				feeDto.setBudget_num(rset.getBigDecimal("budget_num"));
				feeDto.setActual_num(rset.getBigDecimal("actual_num"));
				feeDto.setBudget_expense(rset.getBigDecimal("budget_expense"));
				feeDto.setActual_expense(rset.getBigDecimal("actual_expense"));
				feeDto.setDoc_code(rset.getString("doc_code"));
				feeDto.setDescription(rset.getString("description"));
				list.add(feeDto);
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
	 * Saves one edit of the EPS fee grid as a unit. addList holds both new rows (empty id) and
	 * edited rows (non-empty id), so it goes to addEpsFee and to updateEpsFee, and each picks its
	 * own half; deleteList is then removed by id. The commit runs only when all three steps return
	 * true. Example: addList with ids "", "f1" and "", plus deleteList with "f9", becomes two
	 * inserts, one update and one delete in one transaction.
	 */
	@Override
	public boolean addEpsFeeOrDelete(List<PmEpsOtherFeeDto> addList,
			List<PmEpsOtherFeeDto> deleteList) {
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn = session.connection();			
			if(addEpsFee(addList, conn)){
				if(updateEpsFee(addList, conn)){
					if(deleteOtherFee(deleteList, conn)) {
						conn.commit();
					}else {
						return false;
					}			
				}else {
					return false;
				}
			}else {
				return false;
			}
		} catch (Exception e){
			log.error(e.getMessage());
			this.connRollBack(conn);
			e.printStackTrace();
			return false;
		}finally {
			this.closeSession(null, null, conn, session);
		}
		return true;
	}

	/**
	 * Sums the budgeted and actual quantities of one resource type on one task and returns them in
	 * the originalDuration and actualDuration fields, which here carry quantities rather than
	 * durations. Returns null when the task has no rows of that type; queryTask replaces that null
	 * with zeros.
	 */
	public EpsForPortDto getTaskResourceNumber(Connection conn, String id,
			String type) {
		EpsForPortDto dto = null;
		String sql = "SELECT sum(budget_number) as budget_number,sum(actual_number) as actual_number from pm_task_resources "
				+ "WHERE task_id=? and res_type=?";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			stmt.setString(2, type);
			rset = stmt.executeQuery();
			// Without GROUP BY the aggregate yields exactly one row, so the loop body runs at most
			// once and dto stays null for the all-NULL row.
			while (rset.next() && rset.getString("budget_number") != null) { // SUM gives a row of NULLs when the task has no such resource
				dto = new EpsForPortDto();
				dto.setOriginalDuration(rset.getBigDecimal("budget_number"));
				dto.setActualDuration(rset.getBigDecimal("actual_number"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, null, null);
		}
		return dto;
	}
	
	
	
	/**
	 * Reads the planned and actual duration of one task by id on the caller's connection. If
	 * several rows matched, the last would win; if none match, null is returned.
	 */
	public EpsForPortDto getTaskNumber(Connection conn, String id){
		EpsForPortDto dto = null;
		String sql = "SELECT original_duration,actual_duration from pm_task "
				+ "WHERE id=?";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while (rset.next()) {
				dto = new EpsForPortDto();
				dto.setOriginalDuration(rset.getBigDecimal("original_duration"));
				dto.setActualDuration(rset.getBigDecimal("actual_duration"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(rset, stmt, null, null);
		}
		return dto;
	}
	
	/**
	 * Inserts each entry of addList whose id is empty, giving it a new id from UUUid.getUUID(),
	 * and sends them all in one executeBatch. getId() is called on every entry, so each needs a
	 * non-null id. Only the ten listed columns are written; calculate_units, units and doc_code
	 * are not set here. A null or empty list runs no batch and returns true. On any exception it
	 * rolls back the shared connection and returns false.
	 */
	public boolean addEpsFee(List<PmEpsOtherFeeDto> addList, Connection conn){
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "INSERT INTO pm_eps_other_fee(id,eps_id,description,budget_num,budget_expense,actual_expense,actual_num,"
                  + "price,expense_account_id,expense_type) VALUES(?,?,?,?,?,?,?,?,?,?)";
		try{
			stmt = conn.prepareStatement(sql);
			int i = 0;
			if(addList != null && addList.size()>0){
				for(PmEpsOtherFeeDto dto:addList){
					// an empty id marks a record that does not exist yet
					if(dto.getId().equals("")){
						// Resetting i for each entry makes the pre-increment start at parameter 1
						// for every batched row.
						i = 0;
						stmt.setString(++i, UUUid.getUUID());
						stmt.setString(++i, dto.getEps_id());
						stmt.setString(++i, dto.getDescription());
						stmt.setBigDecimal(++i,dto.getBudget_num());
						stmt.setBigDecimal(++i, dto.getBudget_expense());
						stmt.setBigDecimal(++i, dto.getActual_expense());
						stmt.setBigDecimal(++i, dto.getActual_num());
						stmt.setBigDecimal(++i, dto.getPrice());
						stmt.setString(++i, dto.getExpense_account_id());
						stmt.setString(++i, dto.getExpense_type());
						stmt.addBatch();
					}
				}
				// All new rows go in one round trip. A failing row makes executeBatch throw into
				// the catch below.
				stmt.executeBatch();
			}
		}catch (Exception e) {
			log.error(e.getMessage());
			this.connRollBack(conn);
			flag = false;
			e.printStackTrace();
		}finally {
			this.closeSession(null, stmt, null, null);
		}
		return flag;
	}
	
	/**
	 * Mirrors addEpsFee for entries whose id is not empty: each becomes one UPDATE keyed on its
	 * id, covering the same columns as the insert except eps_id, which keeps its stored value. An
	 * id that matches no row changes nothing and is not reported. Only SQLException is caught
	 * here; any other exception propagates to addEpsFeeOrDelete, whose catch rolls back.
	 */
	public boolean updateEpsFee(List<PmEpsOtherFeeDto> addList, Connection conn){
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "UPDATE pm_eps_other_fee set description=?,budget_num=?,budget_expense=?,actual_expense=?,actual_num=?,"
		+ "price=?,expense_account_id=?,expense_type=? where id=?";
		try{
			stmt = conn.prepareStatement(sql);
			int i = 1;
			if(addList != null && addList.size()>0){
				for(PmEpsOtherFeeDto dto:addList){
					if(!dto.getId().equals("")){
						i = 0;
						stmt.setString(++i, dto.getDescription());
						stmt.setBigDecimal(++i,dto.getBudget_num());
						stmt.setBigDecimal(++i, dto.getBudget_expense());
						stmt.setBigDecimal(++i, dto.getActual_expense());
						stmt.setBigDecimal(++i, dto.getActual_num());
						stmt.setBigDecimal(++i, dto.getPrice());
						stmt.setString(++i, dto.getExpense_account_id());
						stmt.setString(++i, dto.getExpense_type());
						// The id is bound last because the WHERE placeholder follows the eight SET
						// placeholders.
						stmt.setString(++i, dto.getId());
						stmt.addBatch();
					}
				}
				stmt.executeBatch();
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			this.connRollBack(conn);
			flag = false;
			e.printStackTrace();
		}finally {
			this.closeSession(null, stmt, null, null);
		}
		return flag;
	}
	
	/**
	 * Deletes each entry of deleteList by id in one batch, reading only the id of each dto. A null
	 * or empty list does nothing and returns true. On failure it rolls back the shared connection
	 * and returns false.
	 */
	public boolean deleteOtherFee(List<PmEpsOtherFeeDto> deleteList, Connection conn){
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "DELETE from  pm_eps_other_fee where id=?";
		try{
			stmt = conn.prepareStatement(sql);
			if(deleteList != null && deleteList.size()>0){
				for(PmEpsOtherFeeDto pmEpsOtherFeeDto : deleteList){
					stmt.setString(1, pmEpsOtherFeeDto.getId());
					stmt.addBatch();
				}
				stmt.executeBatch();
			}
		}catch (Exception e) {
			log.error(e.getMessage());
			this.connRollBack(conn);
			flag = false;
			e.printStackTrace();
		}finally {
			this.closeSession(null, stmt, null, null);
		}
		return flag;
	}
	
	@Override
	public List<EpsForPortDto> queryAllEps(Connection conn, String sql1) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "select id,name,parent_id,expected_start_date,expected_complete_date,"
			       + "actual_start_date,actual_complete_date,original_duration,actual_duration,def_calendar,eps_type,status from pm_eps where isDelete=0 and tenant_id=?";
		List<EpsForPortDto> list = new ArrayList<EpsForPortDto>();
		EpsForPortDto dto = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, "1");
			rs = stmt.executeQuery();
			while (rs.next()) {
				dto = new EpsForPortDto();
				dto.setId(rs.getString("id"));
				dto.setEpsName(rs.getString("name"));
				dto.setParentId(rs.getString("parent_id"));
				dto.setStartDate(rs.getTimestamp("expected_start_date"));
				dto.setFinishDate(rs.getTimestamp("expected_complete_date"));
				dto.setActualStartDate(rs.getTimestamp("actual_start_date"));
				dto.setActualFinishDate(rs.getTimestamp("actual_complete_date"));
				dto.setOriginalDuration(rs.getBigDecimal("original_duration"));
				dto.setActualDuration(rs.getBigDecimal("actual_duration"));				
				dto.setDefCalendar(rs.getString("def_calendar"));
				dto.setEps_type(rs.getString("eps_type"));
				dto.setStatus(rs.getString("status"));
				list.add(dto);
			}
        } catch (SQLException e) {
        	log.error(e.getMessage());
        	e.printStackTrace();
        }finally {
        	this.closeSession(rs, stmt, null, null);
        }
		return list;
	}

	/**
	 * Lists the tasks of one project in sequence order, skipping task_type '2'. Each row is filled
	 * with its resources by queryResourceByTask on the same connection while this result set is
	 * still open. task_type '0' becomes eps_type WBS and '4' becomes TASK; any other value leaves
	 * eps_type unset. The status argument and the project id are copied onto every row as status
	 * and epsId.
	 */
	@Override
	public List<EpsForPortDto> queryTaskByEps(Connection conn, String id,
			String status) {
		List<EpsForPortDto> list = new ArrayList<EpsForPortDto>();
		String sql = "SELECT pt.id,pt.`name`,pt.expect_start_date,pt.expect_complete_date,pt.original_duration,pt.parent_id,"
		  + "pt.actual_start_date,pt.actual_complete_date,task_type from pm_task pt "
		  + " where project_id=? and task_type!='2' ORDER BY pt.sequence";
		PreparedStatement stmt = null;
		ResultSet rset = null;
		EpsForPortDto dto = null;
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while(rset.next()){
				dto = new EpsForPortDto();
		        dto.setId(rset.getString("id"));
		        dto.setEpsName(rset.getString("name"));
		        dto.setParentId(rset.getString("parent_id"));
		        dto.setStartDate(rset.getTimestamp("expect_start_date"));
		        dto.setFinishDate(rset.getTimestamp("expect_complete_date"));
		        dto.setOriginalDuration(rset.getBigDecimal("original_duration"));
		        // Actual dates are read with getDate, so they keep only the day, while the planned
		        // dates above keep the time through getTimestamp.
		        dto.setActualStartDate(rset.getDate("actual_start_date"));
		        dto.setActualFinishDate(rset.getDate("actual_complete_date"));
		        if(rset.getString("task_type").equals("2")){
		        	dto.setEps_type("MILESTONE");
		        }
		        if(rset.getString("task_type").equals("0")){
		        	dto.setEps_type("WBS");
		        }
		        if(rset.getString("task_type").equals("4")){
		        	dto.setEps_type("TASK");
		        }
		        dto.setStatus(status);
		        dto.setResourceList(queryResourceByTask(conn, dto.getId()));
		        dto.setEpsId(id);
				list.add(dto);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			this.closeSession(rset, stmt, null, null);
		}
		return list;
	}

	/**
	 * Reads the resources assigned to one task on the caller's connection. The inner join on
	 * pm_resource and the resource_id IS NOT NULL filter drop assignments without a resource.
	 * Quantities are read as strings. If preparing the statement fails, the empty list is returned
	 * before any parameter is bound.
	 */
	@Override
	public List<PmResQuantityPriceDto> queryResourceByTask(Connection conn,String id){
		List<PmResQuantityPriceDto> list = new ArrayList<PmResQuantityPriceDto>();
		PmResQuantityPriceDto dto = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT pr.`name`,ptr.res_type,ptr.budget_number,ptr.actual_number,ptr.task_id,ptr.resource_id from pm_task_resources ptr"
		  + " INNER JOIN pm_resource pr on pr.id=ptr.resource_id"
		  + " where ptr.task_id=? and resource_id IS not NULL;";
		try {
			try {
				stmt = conn.prepareStatement(sql);
			} catch (Exception e) {
				log.error(e.getMessage());
				e.printStackTrace();
				return list;
			}
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while(rset.next()){
				dto = new PmResQuantityPriceDto();
				dto.setName(rset.getString("name"));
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
		}finally {
			this.closeSession(rset, stmt, null, null);
		}		
		return list;
	}

	
	/**
	 * Task-level counterpart of queryEpsFee that also returns task_id. The base string ends with
	 * c.id and no space, so sql1 must begin with whitespace before its WHERE or ORDER BY text. The
	 * session is opened before the try, so a failure to open it reaches the caller instead of
	 * being logged.
	 */
	@Override
	public List<PmTaskOtherFeeDto> queryFee(String sql1) {
		List<PmTaskOtherFeeDto> list = new ArrayList<PmTaskOtherFeeDto>();
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmTaskOtherFeeDto feeDto = null;
		String sql = new StringBuilder("SELECT f.expense_account_id,f.expense_type,f.id,e.name,c.name,f.price,"
				 + "f.calculate_units,f.units,f.budget_num,f.actual_num,f.budget_expense,f.actual_expense,f.doc_code,f.description,f.task_id from pm_task_other_fee f "
				 + "INNER JOIN pm_expense_account e ON f.expense_account_id=e.id "
				 + "INNER JOIN pm_category c ON f.expense_type=c.id").append(sql1).toString();
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while (rset.next()) {
				feeDto = new PmTaskOtherFeeDto();
				feeDto.setExpenseAccountId(rset.getString("expense_account_id"));
				feeDto.setExpenseType(rset.getString("expense_type"));
				feeDto.setId(rset.getString("id"));
				feeDto.setName(rset.getString("e.name"));
				feeDto.setCategoryName(rset.getString("c.name"));
				feeDto.setPrice(rset.getBigDecimal("price"));
				feeDto.setCalculateUnits(rset.getString("calculate_units"));
				feeDto.setUnits(rset.getString("units"));
				feeDto.setBudgetNum(rset.getBigDecimal("budget_num"));
				feeDto.setActualNum(rset.getBigDecimal("actual_num"));
				feeDto.setBudgetExpense(rset.getBigDecimal("budget_expense"));
				feeDto.setActualExpense(rset.getBigDecimal("actual_expense"));	
				feeDto.setDocCode(rset.getString("doc_code"));
				feeDto.setDescription(rset.getString("description"));
				feeDto.setTaskId(rset.getString("task_id"));
				list.add(feeDto);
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
	 * Saves one edit of a task's fee list in a fixed order. It deletes the rows in deleteTaskList,
	 * updates taskList entries that have an id, then inserts entries whose id is null under
	 * dto.getTaskId(). Unlike the EPS fees, a null id, not an empty one, marks a new row. The
	 * commit runs only when all three steps return true. Example: deleteTaskList with "t7" and
	 * taskList with ids null and "t2" give one delete, one update and one insert.
	 */
	public Boolean updateTask(PmTaskOtherFeeDto dto,List<PmTaskOtherFeeDto> taskList,
			List<PmTaskOtherFeeDto> deleteTaskList) {
		boolean flag = false;
		Session session = this.openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			// deleteTaskList must not be null, because deleteTask iterates it without a check. The
			// resulting exception lands in the catch below, which rolls back and returns false.
			if(deleteTask(conn,deleteTaskList)){
				if(upateTask(conn,taskList)){
					if(addTask(conn,taskList,dto.getTaskId())){
						flag = true;	
						conn.commit();
					}
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			flag = false;
			this.connRollBack(conn);
			e.printStackTrace();
		}finally {
			this.closeSession(null, null, conn, session);
		}
		
		return flag;
	}


	/**
	 * Updates each taskList entry with a non-null id, writing nineteen fee columns keyed on id;
	 * task_id is left as stored. Since i starts at 1 and is post-incremented, binding begins at
	 * parameter 1 and the id lands on parameter 20. executeBatch runs even for a null or empty
	 * list.
	 */
	public boolean upateTask(Connection conn, List<PmTaskOtherFeeDto> taskList) {
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "UPDATE pm_task_other_fee set description=?,expense_account_id=?,expense_type=?,distribution_type=?,budget_num=?,"
		  + "price=?,budget_expense=?,actual_expense=?,still_need_expense=?,units=?,auto_calculate_actual=?,original_budget=?,calculate_units=?,"
		  + "complete_percent=?,still_need_num=?,actual_num=?,complete_num=?,complete_expense=?,doc_code=? where id=?";
		try {
			stmt = conn.prepareStatement(sql); 
			int i=0;
			if(taskList != null && taskList.size()>0){
				for(PmTaskOtherFeeDto dto:taskList){
					if(dto.getId() != null){
						i=1;
						stmt.setString(i++, dto.getDescription());
						stmt.setString(i++, dto.getExpenseAccountId());
						stmt.setString(i++, dto.getExpenseType());
						stmt.setString(i++, dto.getDistributionType());
						stmt.setBigDecimal(i++,dto.getBudgetNum());
						stmt.setBigDecimal(i++, dto.getPrice());
						stmt.setBigDecimal(i++, dto.getBudgetExpense());
						stmt.setBigDecimal(i++, dto.getActualExpense());
						stmt.setBigDecimal(i++, dto.getStillNeedExpense());
						stmt.setString(i++, dto.getUnits());
						stmt.setString(i++, dto.getAutoCalculateActual());
						stmt.setBigDecimal(i++, dto.getOriginalBudget());
						stmt.setString(i++, dto.getCalculateUnits());
						stmt.setBigDecimal(i++, dto.getCompletePercent());
						stmt.setBigDecimal(i++, dto.getStillNeedNum());
						stmt.setBigDecimal(i++, dto.getActualNum());
						stmt.setBigDecimal(i++, dto.getCompleteNum());
						stmt.setBigDecimal(i++, dto.getCompleteExpense());
						stmt.setString(i++, dto.getDocCode());
						stmt.setString(i++, dto.getId());
						stmt.addBatch();
					}
				}
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			flag = false;
			this.connRollBack(conn);
			e.printStackTrace();
		}finally {
			this.closeSession(null, stmt, null, null);
		}
		return flag;
	}


	/**
	 * Deletes each listed fee row by id in one batch on the shared connection, using only the id
	 * of each dto. An id with no matching row deletes nothing. An SQLException rolls back and
	 * returns false.
	 */
	public Boolean deleteTask(Connection conn, List<PmTaskOtherFeeDto> deleteTaskList) {
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "delete from pm_task_other_fee where id=?";
		try {
			stmt = conn.prepareStatement(sql);			
			for(PmTaskOtherFeeDto dto:deleteTaskList){
				stmt.setString(1, dto.getId());
				stmt.addBatch();
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			flag = false;
			this.connRollBack(conn);
			e.printStackTrace();
		}finally {
			this.closeSession(null, stmt, null, null);
		}
		return flag;
	}
	
	
	/**
	 * Inserts each taskList entry whose id is null, with a new id from UUUid.getUUID() and the
	 * TaskId argument as task_id, so all inserted rows belong to that one task. There are
	 * twenty-one placeholders: the generated id, the nineteen fee columns in upateTask's order,
	 * then task_id. An SQLException rolls back and returns false.
	 */
	public boolean addTask(Connection conn, List<PmTaskOtherFeeDto> taskList,String TaskId){
		boolean flag = true;
		PreparedStatement stmt = null;
		String sql = "insert into pm_task_other_fee(id,description,expense_account_id,expense_type,distribution_type,budget_num,price,budget_expense,"
				+ "actual_expense,still_need_expense,units,auto_calculate_actual,original_budget,calculate_units,complete_percent,still_need_num,actual_num,"
				+ "complete_num,complete_expense,doc_code,task_id) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
		try {
			stmt = conn.prepareStatement(sql); 
			int i=0;
			if(taskList != null && taskList.size()>0){
				for(PmTaskOtherFeeDto dto:taskList){
					if(dto.getId() == null){
						i=1;
						stmt.setString(i++, UUUid.getUUID());
						stmt.setString(i++, dto.getDescription());
						stmt.setString(i++, dto.getExpenseAccountId());
						stmt.setString(i++, dto.getExpenseType());
						stmt.setString(i++, dto.getDistributionType());
						stmt.setBigDecimal(i++,dto.getBudgetNum());
						stmt.setBigDecimal(i++, dto.getPrice());
						stmt.setBigDecimal(i++, dto.getBudgetExpense());
						stmt.setBigDecimal(i++, dto.getActualExpense());
						stmt.setBigDecimal(i++, dto.getStillNeedExpense());
						stmt.setString(i++, dto.getUnits());
						stmt.setString(i++, dto.getAutoCalculateActual());
						stmt.setBigDecimal(i++, dto.getOriginalBudget());
						stmt.setString(i++, dto.getCalculateUnits());
						stmt.setBigDecimal(i++, dto.getCompletePercent());
						stmt.setBigDecimal(i++, dto.getStillNeedNum());
						stmt.setBigDecimal(i++, dto.getActualNum());
						stmt.setBigDecimal(i++, dto.getCompleteNum());
						stmt.setBigDecimal(i++, dto.getCompleteExpense());
						stmt.setString(i++, dto.getDocCode());
						stmt.setString(i++, TaskId);
						stmt.addBatch();
					}
				}
			}
			stmt.executeBatch();
		} catch (SQLException e) {
			log.error(e.getMessage());
			flag = false;
			this.connRollBack(conn);
			e.printStackTrace();
		}finally {
			this.closeSession(null, stmt, null, null);
		}
		return flag;
	}

	/**
	 * Builds a four-row summary for task tDto.getId(). The first three rows hold summed PERSON,
	 * NOTPERSON and MATERIAL quantities from getTaskResourceNumber; the fourth holds the task's
	 * planned and actual duration from getTaskNumber. Each row gets a fixed label through
	 * setNum_type, and a resource type with no rows becomes 0 budget and 0 actual. Example: PERSON
	 * rows budgeted 3 and 5 and no MATERIAL rows give 8 in the first row and 0/0 in the third. If
	 * no pm_task row matches, setNum_type on the null result throws; the catch logs it, and the
	 * three resource rows are returned.
	 */
	@Override
	public List<EpsForPortDto> queryTask(EpsForPortDto tDto) {
		List<EpsForPortDto> list = new ArrayList<EpsForPortDto>();
		Session session = this.openSession();
		Connection conn = null;
		EpsForPortDto ptDto;
		try {
			conn = session.connection();
			ptDto = new EpsForPortDto();
			ptDto = this.getTaskResourceNumber(conn, tDto.getId(),"PERSON");
			if(ptDto == null){
				ptDto = new EpsForPortDto();
				ptDto.setOriginalDuration(new BigDecimal("0"));
				ptDto.setActualDuration(new BigDecimal("0"));
			}
			ptDto.setNum_type("人工");
			list.add(ptDto);
			
			ptDto = this.getTaskResourceNumber(conn, tDto.getId(), "NOTPERSON");
			if(ptDto == null){
				ptDto = new EpsForPortDto();
				ptDto.setOriginalDuration(new BigDecimal("0"));
				ptDto.setActualDuration(new BigDecimal("0"));
			}
			ptDto.setNum_type("非人工数量");
			list.add(ptDto);
			
			ptDto = this.getTaskResourceNumber(conn, tDto.getId(), "MATERIAL");
			if(ptDto == null){
				ptDto = new EpsForPortDto();
				ptDto.setOriginalDuration(new BigDecimal("0"));
				ptDto.setActualDuration(new BigDecimal("0"));
			}
			ptDto.setNum_type("材料");
			list.add(ptDto);
			
			ptDto = this.getTaskNumber(conn, tDto.getId());
			ptDto.setNum_type("工期");
			list.add(ptDto);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			this.closeSession(null, null, conn, session);
		}
		
		return list;
	}

	/**
	 * Builds two rows from tDto without running a query. The first row carries the planned and
	 * actual start; the second carries the planned and actual finish. Both rows keep their dates
	 * in startDate and actualStartDate, so a consumer reads the same two fields for either row.
	 */
	@Override
	public List<EpsForPortDto> queryDate(EpsForPortDto tDto) {
		List<EpsForPortDto> list = new ArrayList<EpsForPortDto>();
		Session session = this.openSession();
		Connection conn = null;
		EpsForPortDto ptDto;
		try {
			conn = session.connection();
			ptDto = new EpsForPortDto();
			ptDto.setNum_type("开始");
			ptDto.setStartDate(tDto.getStartDate());
			ptDto.setActualStartDate(tDto.getActualStartDate());
			list.add(ptDto);
			
			ptDto = new EpsForPortDto();
			ptDto.setNum_type("完成");
			ptDto.setStartDate(tDto.getFinishDate());
			ptDto.setActualStartDate(tDto.getActualFinishDate());
			list.add(ptDto);
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			this.closeSession(null, null, conn, session);
		}
		return list;
	}

	/**
	 * Lists, for one task, each assigned resource paired with each of its price records, ordered
	 * by effective_date. The task's planned dates are repeated on every row, and id holds the task
	 * id (pt.id), not a resource id. The join on pm_res_quantity_price gives one row per price
	 * record, so a resource with three prices yields three rows and one with none is left out.
	 * Dates and numbers are read as strings.
	 */
	@Override
	public List<PmResQuantityPriceDto> queryResourceByTask(String id) {
		String sql = "SELECT pt.id,pr.resource_type,ptr.budget_number,pt.expect_start_date,pt.expect_complete_date,prqp.price_unit,prqp.effective_date "
	              + "from pm_resource pr INNER JOIN pm_task_resources ptr on ptr.resource_id=pr.id "
	              + "INNER JOIN pm_task pt on pt.id=ptr.task_id INNER JOIN pm_res_quantity_price prqp on prqp.resource_id=pr.id "
	              + " where pt.id=? ORDER BY prqp.effective_date";
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		List<PmResQuantityPriceDto> list = new ArrayList<PmResQuantityPriceDto>();
		PmResQuantityPriceDto dto = null;
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while(rset.next()){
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
		}finally {
			this.closeSession(rset, stmt, conn, session);
		}	
		return list;
	}

	/**
	 * Returns the risks of one project, joined to pm_eps for the project name. Fields with no
	 * source column are selected as NULL, so every label the loop reads exists and comes back as
	 * null.
	 */
	@Override
	public List<PmRiskDto> queryAllPmRiskByEps(String id) {
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		// risks are kept in pm_risk_manager; its columns stand under the names read below
		String sql = "select pr.id,pr.title name,pr.detail description,pr.precautions control_plan,pr.project_id,"
			 + "null wbs_id,null rbs_id,pr.submitter responsible,null risk_type,pr.state `status`,pr.`level` priority,"
			 + "pr.submitdate definition_date,null effect_date,pr.probability effect_probability,null effect_hours,null effect_nonlabor,"
			 + "null effect_material,pr.riskvalue effect_other_fee,null tenant_id,null is_plan,null original_id,"
			 + "pe.`name` as projectName,null as taskName from pm_risk_manager pr "+
			 "INNER JOIN pm_eps pe on pr.project_id=pe.id where pr.project_id=?";
		List<PmRiskDto> list = new ArrayList<PmRiskDto>();
		PmRiskDto dto = null;
		PmRiskDto risk = null;
		double probability = 0.0;
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while(rset.next()){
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
				// effect_probability gets a percent sign for display, while probability keeps the
				// raw value: a stored 30 gives "30%" and "30".
				dto.setEffect_probability(rset.getString("effect_probability")+"%");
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
		}finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return list;
	}

	/**
	 * Finds the name of the project that owns a task by joining pm_task to pm_eps. Returns "" when
	 * no task matches, and the last row's name if several did.
	 */
	@Override
	public String queryProjectName(String taskId) {
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String name = "";
		String sql = "SELECT pe.`name` as projectName from pm_eps pe INNER JOIN  pm_task pt on pt.project_id=pe.id where pt.id=?";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, taskId);
			rset = stmt.executeQuery();
			while(rset.next()){	
				name = rset.getString("projectName");
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			this.closeSession(rset, stmt, conn, session);
		}		
		return name;
	}

	/**
	 * Loads one task by id only when its task_type is '4'; any other type or an unknown id returns
	 * null. Dates are read as strings. The connection is taken before the try, so a failure there
	 * is not logged here.
	 */
	@Override
	public PmTaskDto queryTaskByEps(String id) {
		PmTaskDto taskDto = null;
		String sql = "SELECT id,name,expect_start_date,expect_complete_date,actual_start_date,actual_complete_date "
				+ "from pm_task where task_type='4' and id=?";
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		conn = session.connection();
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			rset = stmt.executeQuery();
			while(rset.next()) {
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
		}finally {
			this.closeSession(rset, stmt, conn, session);
		}		
		return taskDto;
	}

	/**
	 * Returns the project_id of every sys_user_role row for the user id from FlexUser.userId(), in
	 * database order. There is no DISTINCT, so a user with two roles in one project gets that id
	 * twice. On SQLException the ids read so far are returned.
	 */
	@Override
	public List<String> queryProjectId() {
		List<String> list = new ArrayList<String>();
		Session session = this.openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "SELECT project_id FROM sys_user_role WHERE user_id=?";		
		conn = session.connection();
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, FlexUser.userId());
			rset = stmt.executeQuery();
			while(rset.next()){
				list.add(rset.getString("project_id"));
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			this.closeSession(rset, stmt, conn, session);
		}
		return list;
	}
	
	
	
}

/*
 * Reads and writes four MySQL tables through plain JDBC on the connection of a session from the
 * inherited helper: yearly finance rows, expense accounts and funding sources. Every method opens
 * its own session, runs one statement or batch, commits explicitly, rolls back on most SQL errors
 * and hands all resources to closeSession in finally. Yearly finance is a two-level structure, one
 * parent row per year plus twelve child rows whose parent_id points at it. Expense accounts and
 * funding sources come back as trees assembled in memory from flat rows by the recursive init
 * helpers. Failures are logged and reported through return codes, not thrown.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.mysql.jdbc.exceptions.MySQLIntegrityConstraintViolationException;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.AnnualFinanceDto;
import com.lormeria.cbod.bean.PmFundingSourcesDto;
import com.lormeria.cbod.flex.dao.inter.IPmFinanceDao;
import com.lormeria.cbod.temp.bean.PmExpenseAccountDto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class PmFinanceDao extends DbConnection implements IPmFinanceDao{
	private static Log log = LogFactory.getLog(PmFinanceDao.class);
	/**
	 * Returns parent and child rows of one project as a flat list ordered by annName, with no tree
	 * built; on an SQL error the rows read before the failure are still returned.
	 */
	public List<AnnualFinanceDto> getAnnualFinanceByProjectId(String proId) {
		Session session=null;
		Connection conn=null;
		PreparedStatement stmt=null;
		ResultSet rs=null;
		List<AnnualFinanceDto> list=new ArrayList<AnnualFinanceDto>();
		String sql="select id,annName,parent_id,budValue,actValue,project_id from pm_annualfinance where project_id=? ORDER BY annName";
		try {
			session=openSession();
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, proId);
			rs=stmt.executeQuery();
			AnnualFinanceDto dto;
			while(rs.next())
			{
				dto=new AnnualFinanceDto();
				dto.setId(rs.getString(1));
				dto.setAnnName(rs.getString(2));
				dto.setParentId(rs.getString(3));
				dto.setBudValue(rs.getBigDecimal(4));
				dto.setActValue(rs.getBigDecimal(5));
				dto.setProjectId(rs.getString(6));
				list.add(dto);
			}
			// Commits even though the method only reads, so the session's transaction ends before
			// closeSession runs.
			conn.commit();
			return list;
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.getStackTrace();
		}finally{
			closeSession(rs, stmt, conn, session);
		}
		return list;
	}
	/**
	 * Inserts one year and its twelve child rows in a single transaction and returns 1 on success
	 * or 0 on an SQL error.
	 */
	public int addAnnualFinance(AnnualFinanceDto parent) {
		Session session=null;
		Connection conn=null;
		PreparedStatement stmt=null;
		// Only the project id and annName are read from the argument; its id and values are
		// replaced.
		String proId=parent.getProjectId();
		int result=0;
		String sql="insert into pm_annualfinance(id,annName,parent_id,budValue,actValue,project_id) values(?,?,?,?,?,?)";
		try {
			session=openSession();
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			// The new parent id is kept so that every child row can reference it in parent_id.
			String parentId=UUUid.getUUID();
			stmt.setString(1,parentId);
			// annName must be numeric text, because Integer.parseInt throws NumberFormatException
			// and only SQLException is caught here.
			stmt.setInt(2, Integer.parseInt(parent.getAnnName()));
			stmt.setString(3,null);
			stmt.setFloat(4,0f);
			stmt.setFloat(5, 0f);
			stmt.setString(6,proId);
			stmt.executeUpdate();
			// The first statement is closed before the second is prepared, so the variable holds
			// one open statement at a time and finally closes the batch statement.
			stmt.close();
			stmt=conn.prepareStatement(sql);
			// Adds twelve children numbered 1 to 12 in annName, all starting at zero budget and
			// actual value, sent in one batch.
			for(int i=1;i<13;i++)
			{
				stmt.setString(1,UUUid.getUUID());
				stmt.setInt(2, i);
				stmt.setString(3,parentId);
				stmt.setFloat(4,0f);
				stmt.setFloat(5, 0f);
				stmt.setString(6,proId);
				stmt.addBatch();
			}
			stmt.executeBatch();
			// A single commit covers the parent insert and the batch, so a failure in either rolls
			// back both.
			conn.commit();
			result=1;
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.getStackTrace();
			result=0;
		}finally{
			closeSession(null, stmt, conn, session);
		}
		return result;
	}
	@Override
	public int deleteAnnualFinance(String annId) {
		Session session=null;
		Connection conn=null;
		PreparedStatement stmt=null;
		String sql="delete from  pm_annualfinance  where id=? or parent_id=?";
		try {
			session=openSession();
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, annId);
			stmt.setString(2,annId);
			stmt.execute();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.getStackTrace();
			return 0;
		}finally{
			closeSession(null, stmt, conn, session);
		}
		return 1;
	}
	/**
	 * 修改年度预算值
	 * @param updateList 年度预算集合
	 * @return
	 */
	public int updateAnnualFinance(List<AnnualFinanceDto> updateList) {
		Session session=null;
		Connection conn=null;
		PreparedStatement stmt=null;
		String sql="update pm_annualfinance set budValue=?,actValue=? where id=?";
		try {
			session=openSession();
			conn=session.connection();
			stmt=conn.prepareStatement(sql);
			for(AnnualFinanceDto tempAnn:updateList)
			{
				stmt.setBigDecimal(1, tempAnn.getBudValue());
				stmt.setBigDecimal(2, tempAnn.getActValue());
				stmt.setString(3, tempAnn.getId());
				stmt.addBatch();
			}
			stmt.executeBatch();
			conn.commit();
			return 1;
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.getStackTrace();
			return 0;
		}finally{
			closeSession(null, stmt, conn, session);
		}
	}
	/**
	 * 查询科目表
	 */
	public List<PmExpenseAccountDto> queryExpenseAccount(){
		List<PmExpenseAccountDto> list = new ArrayList<PmExpenseAccountDto>();
		List<PmExpenseAccountDto> listArray = new ArrayList<PmExpenseAccountDto>();
		// The session is opened outside the try block, so an exception from openSession propagates
		// to the caller instead of returning an empty list.
		Session session = openSession();;
		Connection conn = null ;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmExpenseAccountDto eaDto = null;
		String sql = "select id,code,name,description,parent_id,sequence,tenant_id from pm_expense_account where tenant_id=?";
		
			try {
				
				conn = session.connection();
				
				stmt = conn.prepareStatement(sql);
				//租户id固定为1
				stmt.setString(1, "1");
				rset = stmt.executeQuery();
				
				while(rset.next()){
					eaDto = new PmExpenseAccountDto();
					eaDto.setId(rset.getString("id"));
					eaDto.setCode(rset.getString("code"));
					eaDto.setName(rset.getString("name"));
					eaDto.setDescription(rset.getString("description"));
					eaDto.setParent_id(rset.getString("parent_id"));
					eaDto.setSequence(rset.getString("sequence"));
					eaDto.setTenant_id(rset.getString("tenant_id"));
					list.add(eaDto);
				}
				// 初始化树形结构
				for (PmExpenseAccountDto psaDto : list) {					
					// Rows whose parent_id is non-null but names no loaded row never become roots
					// and are dropped; so are rows with an empty-string parent_id, since
					// initExpenseAccount skips those as children too.
					if(psaDto.getParent_id()==null){						
						eaDto = psaDto;						
						initExpenseAccount(eaDto,list);						
						listArray.add(eaDto);						
					}					
				}

			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally{
				closeSession(rset, stmt, conn, session);
			}
		return listArray;
	}
	/**
	 *条件查询查询科目
	 */
	public List<PmExpenseAccountDto> queryExpense(String sql1){
		List<PmExpenseAccountDto> list = new ArrayList<PmExpenseAccountDto>();
		List<PmExpenseAccountDto> listArray = new ArrayList<PmExpenseAccountDto>();
		Session session = openSession();;
		Connection conn = null ;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmExpenseAccountDto eaDto = null;
		String sql = new StringBuilder("select id,code,name,description,parent_id,sequence,tenant_id from pm_expense_account where tenant_id=?").append(sql1).toString();
		
			try {
				
				conn = session.connection();
				
				stmt = conn.prepareStatement(sql);
				//租户id固定为1
				stmt.setString(1, "1");
				rset = stmt.executeQuery();
				
				while(rset.next()){
					eaDto = new PmExpenseAccountDto();
					eaDto.setId(rset.getString("id"));
					eaDto.setCode(rset.getString("code"));
					eaDto.setName(rset.getString("name"));
					eaDto.setDescription(rset.getString("description"));
					eaDto.setParent_id(rset.getString("parent_id"));
					eaDto.setSequence(rset.getString("sequence"));
					eaDto.setTenant_id(rset.getString("tenant_id"));
					list.add(eaDto);
				}
				// Collects the ids of the filtered rows so that orphaned matches can be told apart
				// from nested ones.
				Set<String> ids = new HashSet<String>();
				for (PmExpenseAccountDto psaDto : list) {
					ids.add(psaDto.getId());
				}
				// 初始化树形结构
				for (PmExpenseAccountDto psaDto : list) {					
					// Unlike queryExpenseAccount, a row whose parent was filtered out becomes a
					// root; for rows A with no parent, B under A, and C under a row not returned,
					// the result is A holding B, plus C.
					if(psaDto.getParent_id()==null||!ids.contains(psaDto.getParent_id())){						
						eaDto = psaDto;						
						initExpenseAccount(eaDto,list);						
						listArray.add(eaDto);						
					}					
				}

			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			} finally{
				closeSession(rset, stmt, conn, session);
			}
		return listArray;
	}
	@Override
	public List<PmFundingSourcesDto> queryFundSources(String sql1) {
		List<PmFundingSourcesDto> list = new ArrayList<PmFundingSourcesDto>();
		List<PmFundingSourcesDto> listArray = new ArrayList<PmFundingSourcesDto>();
		Session session = openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		PmFundingSourcesDto fsDto = null;
		String sql = new StringBuilder("select id,name,description,parent_id,tenant_id from pm_funding_sources").append(sql1).toString();
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			rset = stmt.executeQuery();
			while(rset.next()){
				fsDto = new PmFundingSourcesDto();
				fsDto.setId(rset.getString("id"));
				fsDto.setName(rset.getString("name"));
				fsDto.setDescription(rset.getString("description"));
				fsDto.setParentId(rset.getString("parent_id"));
				fsDto.setTenantId(rset.getString("tenant_id"));
				list.add(fsDto);
			}
			// 初始化树形结构
			for (PmFundingSourcesDto fmDto : list) {					
				if(fmDto.getParentId()==null){						
					fsDto = fmDto;						
					initDocStructure(fsDto,list);						
					listArray.add(fsDto);					
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rset, stmt, conn, session);
		}
		return listArray;
	}
	/**
	 * Attaches to root every row whose parent_id equals root's id, recursing into each; each call
	 * scans the whole list, so building costs about n squared comparisons for n rows.
	 */
	private void initDocStructure(PmFundingSourcesDto root, List<PmFundingSourcesDto> fsList) {
		if(root.getChildren() == null){
			root.setChildren(new ArrayList<PmFundingSourcesDto>());
		}
		for(PmFundingSourcesDto tempDto:fsList){
			if(tempDto.getParentId()!=null&&!"".equals(tempDto.getParentId())&&tempDto.getParentId().equals(root.getId())){
				root.addChild(tempDto);
				initDocStructure(tempDto,fsList);
			}
		}
		// Leaves end with children set to null rather than an empty list, so callers test for null
		// to find leaf nodes.
		if(root.getChildren().size()==0){
			root.setChildren(null);
		}
	}
	/**
	 * Returns the number of rows deleted, 0 when the id is unknown, or -1 on an SQL error; rows
	 * whose parent_id names this id are left in place.
	 */
	public int deleteFundSources(String id){
		int num = -1;
		Session session = openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "delete from pm_funding_sources where id=?";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			num = stmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		} finally{
			closeSession(null, stmt, conn, session);
		}
		return num;
	}
	/**
	 * Updates only name and description by id and returns the affected row count, 0 for an unknown
	 * id, or -1 on an SQL error; parent and tenant stay unchanged.
	 */
	public int updateFundSources(PmFundingSourcesDto fsDto){
		int num = -1;
		Session session = openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "update pm_funding_sources set name=?,description=? where id=?";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			int i=1;
			stmt.setString(i++, fsDto.getName());
			stmt.setString(i++, fsDto.getDescription());
			stmt.setString(i++, fsDto.getId());
			num = stmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		} finally{
			closeSession(null, stmt, conn, session);
		}
		return num;
	}
	/**
	 * Same recursion as initDocStructure for expense accounts, including nulling the child list of
	 * leaves.
	 */
	private void initExpenseAccount(PmExpenseAccountDto root, List<PmExpenseAccountDto> eaList) {
		if(root.getChildren() == null){
			root.setChildren(new ArrayList<PmExpenseAccountDto>());
		}
		for(PmExpenseAccountDto tempDto:eaList){
			if(tempDto.getParent_id()!=null&&!"".equals(tempDto.getParent_id())&&tempDto.getParent_id().equals(root.getId())){
				root.addChild(tempDto);
				initExpenseAccount(tempDto,eaList);
			}
		}
		if(root.getChildren().size()==0){
			root.setChildren(null);
		}
	}
	@Override
	public int deleteExpenseAccount(String id) {
		int num = -1;
		Session session = openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		String sql = "delete from pm_expense_account where id=?";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, id);
			num = stmt.executeUpdate();
			conn.commit();
		} catch (MySQLIntegrityConstraintViolationException e) {
			log.error(e.getMessage());
			num=-999;
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		} finally{
			closeSession(rset, stmt, conn, session);
		}
		return num;
	}
	/**
	 * Updates code, name and description by id and returns the affected row count, or -1 on an SQL
	 * error.
	 */
	public int updateExpenseAccount(PmExpenseAccountDto eaDto){
		int num = -1;
		Session session = openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "update pm_expense_account set code=?,name=?,description=? where id=?";
		try {
			conn = session.connection();
			stmt = conn.prepareStatement(sql);
			int i=1;
			stmt.setString(i++, eaDto.getCode());
			stmt.setString(i++, eaDto.getName());
			stmt.setString(i++, eaDto.getDescription());
			stmt.setString(i++, eaDto.getId());
			num = stmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		} finally{
			closeSession(null, stmt, conn, session);
		}
		return num;
	}
	/**
	 * Inserts a funding source under a freshly generated id, ignoring any id in the DTO, and
	 * returns the inserted row count, or -1 on an SQL error.
	 */
	public int addFundSources(PmFundingSourcesDto fsDto){
		Session session = openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "INSERT INTO pm_funding_sources(id,name,description,parent_id,tenant_id) VALUES(?,?,?,?,?)";
		int num = -1;
		
			try {
				conn = session.connection();
				
				stmt = conn.prepareStatement(sql);
				int  i=1;
				
				stmt.setString(i++,UUUid.getUUID());
				stmt.setString(i++,fsDto.getName());
				stmt.setString(i++,fsDto.getDescription());
				stmt.setString(i++,fsDto.getParentId());
				// Tenant comes from the DTO here, whereas expense accounts always use tenant "1".
				stmt.setString(i++,fsDto.getTenantId());
				num = stmt.executeUpdate();
				conn.commit();
			} catch (SQLException e) {
				log.error(e.getMessage());
				connRollBack(conn);
				e.printStackTrace();
			}finally{
				closeSession(null, stmt, conn, session);
			}
		return num;
	}
	/**
	 * Inserts an expense account under a new generated id with parent_id taken from the DTO, and
	 * returns the inserted row count, or -1 on an SQL error.
	 */
	public int addExpenseAccount(PmExpenseAccountDto eaDto){
		int num = -1;
		Session session = openSession();
		Connection conn = null;
		PreparedStatement stmt = null;
		String sql = "insert into pm_expense_account(id,code,name,description,parent_id,tenant_id) values(?,?,?,?,?,?)";
		try {
			
			conn = session.connection();
			
			stmt = conn.prepareStatement(sql);
			int i =1;
			
			stmt.setString(i++, UUUid.getUUID());
			stmt.setString(i++,eaDto.getCode());
			stmt.setString(i++,eaDto.getName());
			stmt.setString(i++,eaDto.getDescription());
			stmt.setString(i++,eaDto.getParent_id());
			//租户id固定为1
			stmt.setString(i++,"1");
			num = stmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.getStackTrace();
		}finally{
			closeSession(null, stmt, conn, session);
		}
		return num ;
	}
}

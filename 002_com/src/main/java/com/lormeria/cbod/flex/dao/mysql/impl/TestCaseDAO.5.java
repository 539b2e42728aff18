package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TestCaseDAO extends DbConnection implements ITestCaseDAO {

	private static Log log = LogFactory.getLog(TestCaseDAO.class);

	/**
	 * Accepts a bare or schema-qualified name of letters, digits, '_' or '$', such as "allcase" or
	 * "db.allcase". Spaces, quotes and commas are rejected.
	 */
	private static final Pattern SQL_IDENTIFIER = Pattern.compile("[A-Za-z0-9_$]+(\\.[A-Za-z0-9_$]+)?");

	/**
	 * Names cannot be bound as parameters, so they are checked before being joined into SQL text.
	 * Only the trimmed value is checked, and the untrimmed name is returned. A null name throws
	 * SQLException.
	 */
	private static String checkIdentifier(String name) throws SQLException {
		if (name == null || !SQL_IDENTIFIER.matcher(name.trim()).matches()) {
			throw new SQLException("Invalid identifier: " + name);
		}
		return name;
	}
	/**
	 * 获取用例或步骤的属性，值
	 * @param moduleType
	 * @param projectId
	 * @param caseId
	 * @return
	 * @throws SQLException 
	 */
	public List<String[]> getCaseAttributesValues(int moduleType,int projectId,int caseId) throws SQLException{
	    List<String[]> valueList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<AttriButeProject> list = getCaseAttributes(moduleType,projectId);
			// With no attributes configured, no query runs and null is returned. With attributes
			// but no matching row, the list is empty.
			if(list!=null&&list.size()>0){
				valueList = new ArrayList<String[]>();
				session = this.openSession();
				conn = session.connection();
				StringBuffer sb =new StringBuffer();
				int i = 0;
				sb.append("select ");
				for(AttriButeProject ap:list){
					// The comma is skipped only before the first column, so column indexes 3 and 7
					// give "select attribute_3,attribute_7".
					if(i>0){
						sb.append(",");
					}else{
						i++;
					}
					sb.append("attribute_").append(ap.getColumIndex());
				}
				sb.append(" from allcase where project_id=? and pk_id=?");
				pstmt= conn.prepareStatement(sb.toString());
				pstmt.setInt(1,projectId );
				pstmt.setInt(2, caseId);
				rset = pstmt.executeQuery();
				// Each matched row adds one [attributeId, value] pair per attribute, in
				// attribute-list order.
				while(rset.next()){
					for(AttriButeProject ap:list){
						valueList.add(new String[]{ap.getAttributeId().toString(),rset.getString("attribute_"+ap.getColumIndex())});
					}
				}
			}
		} catch (SQLException e) {
			 log.error(e.getMessage());
	    	 log.error(e.getMessage());
			throw e;
		}finally{
			this.closeSession(rset, pstmt, conn, session);
		}
		return valueList;
	}
	public List<String[]> getCaseAttributesValues(int moduleType,int projectId,int attributeModule,int caseId,String table) throws SQLException{
	    List<String[]> valueList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<AttriButeProject> list = getCaseAttributes(moduleType,attributeModule,projectId);
			if(list!=null&&list.size()>0){
				valueList = new ArrayList<String[]>();
				session = this.openSession();
				conn = session.connection();
				StringBuffer sb =new StringBuffer();
				int i = 0;
				sb.append("select ");
				for(AttriButeProject ap:list){
					if(i>0){
						sb.append(",");
					}else{
						i++;
					}
					sb.append("attribute_").append(ap.getColumIndex());
				}
				// The table name is the only caller text placed into the SQL, so it must pass the
				// identifier check first.
				sb.append(" from ").append(checkIdentifier(table)).append(" where project_id=? and pk_id=?");
				pstmt= conn.prepareStatement(sb.toString());
				pstmt.setInt(1,projectId );
				pstmt.setInt(2, caseId);
				rset = pstmt.executeQuery();
				while(rset.next()){
					for(AttriButeProject ap:list){
						valueList.add(new String[]{ap.getAttributeId().toString(),rset.getString("attribute_"+ap.getColumIndex())});
					}
				}
			}
		} catch (SQLException e) {
			 log.error(e.getMessage());
	    	 log.error(e.getMessage());
			throw e;
		}finally{
			this.closeSession(rset, pstmt, conn, session);
		}
		return valueList;
	}
	public McmCaseBaseinfo loadCaseHistory(String caseId,int projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		McmCaseBaseinfo mcase = new McmCaseBaseinfo();
		try {
			session = this.openSession();
			conn = session.connection();
			JSONArray arr = new JSONArray();
			String sql = "select a.case_state,a.run_user,a.run_date,pc.name,tp.name planName,s.user_name from cycle_case_history a " +
					"inner join cycle_case b on a.fk_id = b.id " +
					"LEFT JOIN plan_cycle pc on pc.pk_id=b.cycleId " +
					"LEFT JOIN testplan tp on tp.pk_id=pc.Plan_Id " +
					"left join sys_user s on s.login_id=a.run_user "+
					" where b.caseid =? and b.projectid = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, caseId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while(rs.next()) {
				JSONObject json = new JSONObject();
				json.put("run_state", rs.getInt(1));
				// Shown as "login【name】". A missing user name appears as "【null】".
				json.put("run_user", rs.getString(2)+"【"+rs.getString(6)+"】");
				// The stored time text must contain a '.', which is cut off along with what
				// follows, so "10:15:30.0" becomes "10:15:30". Without a '.', substring(0,-1)
				// throws.
				json.put("run_date", rs.getString(3).substring(0,rs.getString(3).lastIndexOf(".")));
				json.put("cycle_name",rs.getString(4));
				json.put("plan_name", rs.getString(5));
				arr.add(json);
			}
			// arr is created above, so the history is always set, as an empty array when nothing
			// matches.
			if(arr != null)
				mcase.setHistory(arr);
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return mcase;
	}
	
	public String getScenePrecondition(int sceneId, int projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String precondition = null;
		String sql = "select precondition from tc_req_scene where pk_id = ? and project_id = ?";
		try {
			session = this.openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, sceneId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			// Null when the scene does not exist or has no precondition.
			if(rs.next())
				precondition = rs.getString("precondition");
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		return precondition;
	}
	public List<ManualCase> getSceneSteps(int sceneId, int projectId)throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<ManualCase> manualList = new ArrayList<ManualCase>();
		String sql = "select seq,name,expected_result,description from manualscene where fk_scene_id = ? and project_id = ?";
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			ps.setInt(1, sceneId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			// Rows come in database order; seq is copied but not sorted on. On failure the error
			// is logged and the steps read so far are returned.
			while(rs.next()){
				ManualCase mcase = new ManualCase();
				mcase.setSequence(rs.getInt("seq"));
				mcase.setStep(rs.getString("name"));
				mcase.setDescription(rs.getString("description"));
				mcase.setExpectedResult(rs.getString("expected_result"));
				manualList.add(mcase);
			}
			conn.commit();
		} catch(Exception e) {
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {	
			this.closeSession(null, ps, conn, session);
		}
		return manualList;
	}	

	
	/**
	 * Replaces a case's manual steps in one transaction: delete all steps with the case's
	 * table_name, update its precondition, then insert the new list. An empty list leaves the case
	 * with no steps. On failure all three are rolled back and the exception is logged, not
	 * rethrown.
	 */
	public void importSceneSteps(List<ManualCase> manualList,Allcase acase,String userName) throws SQLException {
		acase.getProjectId();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String delSqlStr = "delete from manualcase where table_name = ? and project_id = ?";
		String preSqlStr = "update allcase set precondition = ? where pk_id = ? and PROJECT_ID = ?";
		String addSqlstr = "insert into manualcase (seq,contant,expected_result,project_id,table_name,created_date,designer,description) values(?,?,?,?,?,?,?,?)";
		log.info("sql:" + delSqlStr);
		log.info("sql:" + addSqlstr);
		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(delSqlStr); // 删除功能用例的用例库手工用例
			ps.setString(1, acase.getTableName());
			ps.setInt(2, acase.getProjectId());
			ps.executeUpdate();
			ps = conn.prepareStatement(preSqlStr);
			ps.setString(1, acase.getPrecondition());
			ps.setInt(2, acase.getPkId());
			ps.setInt(3, acase.getProjectId());
			ps.executeUpdate();
			ps = conn.prepareStatement(addSqlstr); // 添加功能用例的用例库手工用例
			for(int i=0;i<manualList.size();i++){
				ManualCase mcase = manualList.get(i);
				ps.setInt(1, mcase.getSequence());
				ps.setString(2, mcase.getStep());
				ps.setString(3, mcase.getExpectedResult());
				ps.setInt(4, acase.getProjectId());
				ps.setString(5, acase.getTableName());
				// created_date is stored as text in yyyy-MM-dd form for the current day.
				ps.setString(6,new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
				ps.setString(7, userName);
				ps.setString(8, mcase.getDescription());
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch(Exception e) {
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {	
			this.closeSession(null, ps, conn, session);
		}
	}

    private void test1(CaseDataItems root){
    	System.out.println(root.getCaseName()+"__"+root.getTier());
    	List<CaseDataItems> children = root.getChildren();
    	if(children==null) return;
    	for(CaseDataItems child:children){
    		System.out.print("_ _ ");
    		test1(child);
    	}
    }
    public static void main(String args[]){
		TestCaseDAO dao = new TestCaseDAO();
		dao.test();
	}
	/**
	 * Level 0 clears every case whose tier starts with the given tier, so tier "001" also clears
	 * "001002". Any other level clears only the case with that id. Level is unboxed, so a null
	 * level throws, and a null tier throws at level 0.
	 */
	public void clearReqImpact(Integer projectId, Integer level,Integer id, String tier) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = null;
		if (level == 0) {
			sql = "update allcase set case_req_impact = 0 where project_id = ? and tier like ?";
		} else {
			sql = "update allcase set case_req_impact = 0 where project_id = ? and pk_id=?";
		}

		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			if (level == 0) {
				ps.setString(2, tier.concat("%"));
			} else {
				ps.setInt(2, id);
			}			
			ps.execute();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(null, ps, conn, session);
		}
	}
	/**
	 * Clears the requirement-impact flag for each listed case id within one transaction. With 250
	 * ids the batch runs at 100, at 200 and for the last 50 at the end. Because auto-commit is
	 * off, a failure rolls back the earlier flushed batches too. An empty list changes nothing but
	 * still commits.
	 */
	public void clearReqImpact(List<Integer> caseIds, Integer projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		String sql = null;
		int count = 0;
		sql = "update allcase set case_req_impact = 0 where project_id = ? and pk_id=?";

		try {
			session = this.openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(sql);
			for (Integer caseId : caseIds) {
				// Both parameters are set again for every entry, because addBatch records the
				// values current at each call.
				ps.setInt(1, projectId);
				ps.setInt(2, caseId);
				ps.addBatch();
				count += 1;
				if (count % 100 == 0) {
					ps.executeBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			conn.rollback();
			log.error(e.getMessage());
			throw e;
		} finally {
			this.closeSession(null, ps, conn, session);
		}
		

	}
	

	public Allcase getCaseById(Integer pkId,Integer projectId) throws SQLException{
		Allcase acase = null ;
		Session session = null;
		Connection conn = null;
	    PreparedStatement pstmt = null;
	    ResultSet rset = null ;
		try{
			session = this.openSession();
			conn = session.connection();
			String sql = "SELECT table_name,precondition,tier,description,name FROM allcase where project_id=? and pk_Id = ?";
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, pkId);
			rset=pstmt.executeQuery();
			// Returns null when no row matches. pkId and projectId are taken from the arguments,
			// not the row.
			if(rset.next()){
				if(acase==null) acase = new Allcase();
				acase.setTableName(rset.getString(1));
				acase.setPrecondition(rset.getString(2));
				acase.setPkId(pkId);
				acase.setTier(rset.getString(3));
				acase.setProjectId(projectId);
				acase.setDescription(rset.getString(4));
				acase.setName(rset.getString(5));
			}		
		}finally{
			this.closeSession(rset, pstmt, conn, session);
		}
		return acase;
	}
	
	/**
	 * 获取BUG关联用例信息
	 * @param param
	 * @return
	 * @throws SQLException 
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getBugCaseInfo(JSONObject param) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			//---- 参数
			int projectId = param.getInt("projectId");
			String caseId = param.getString("caseId");
			//---- 拼装用例ID筛选条件
			String[] ids = caseId.split(",");
			StringBuffer sb = new StringBuffer();
			List<String> params = new ArrayList<String>();
			for(int i = 0; i < ids.length; i ++) {
				if(ids[i].isEmpty() || ids[i].equals("0")) continue;
				if(sb.length() > 0) sb.append(" or ");
				sb.append(" pk_id = ?");
				params.add(ids[i]);
			}
		
			session = this.openSession();
			conn = session.connection();
			
			//---- 获取对应的用例信息
			JSONArray caseList = new JSONArray();
			JSONObject caseItem = null;
			StringBuffer sql = new StringBuffer()
				.append("select pk_id,name,table_name,precondition from allcase where project_id = ? and (")
				.append(sb).append(")");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			for(int k = 0; k < params.size(); k ++) {
				// Index k+2, because placeholder 1 is project_id.
				ps.setString(k + 2, params.get(k));
			}
			rs = ps.executeQuery();
			// The buffer and list are reused to build the table_name conditions for the step query
			// from the cases just found.
			sb.delete(0, sb.length());
			params.clear();
			while(rs.next()) {
				caseItem = new JSONObject();
				caseItem.put("id", rs.getInt("pk_id"));
				caseItem.put("caseName", rs.getString("name"));
				caseItem.put("tableName", rs.getString("table_name"));
				caseItem.put("precondition", rs.getString("precondition"));
				if(sb.length() > 0) sb.append(" or ");
				sb.append(" table_name = ?");
				params.add(rs.getString("table_name"));
				caseList.add(caseItem);
			}
			
			//---- 获取对应的步骤信息
			sql.delete(0, sql.length());
			JSONArray caseSteps = new JSONArray();
			sql.append("SELECT seq,contant,expected_result FROM .manualcase where project_id = ? and (")
				.append(sb).append(") order by seq");
			ps = conn.prepareStatement(sql.toString());
			ps.setInt(1, projectId);
			for(int k = 0; k < params.size(); k ++) {
				ps.setString(k + 2, params.get(k));
			}
			rs = ps.executeQuery();
			while(rs.next()) {
				JSONObject step = new JSONObject();
				step.put("seq", rs.getString(1));
				step.put("contant", rs.getString(2));
				step.put("expected_result", rs.getString(3));
				step.put("fact_result", "");
				caseSteps.add(step);
			}
			JSONArray dataArr = null;
			return null;
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
	}
	
	/**
	 * 拼装场景用例的前提条件和步骤文本
	 * @param bugId
	 * @param caseId
	 * @param projectId
	 * @return
	 */
	public String addCaseToBug(int bugId, String caseId,Integer projectId) {
		// Builds bug-report text from the scene tables sceneallcase and scenemanualcase. Each
		// label is followed by ':', a null precondition becomes empty, and each step adds four
		// lines with null fields shown as "".
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		StringBuffer sbuf = new StringBuffer();
		try {
			conn.setAutoCommit(false);
			String[] strArr = new String[] {"【环境】","【账号】","【密码】","【问题影响】","【前提条件】","【步骤数据】"};
			String sql = "update bug_table set fk_case_id=? where id=?";
			Allcase acase = null;
					sql = "SELECT precondition,table_name FROM sceneallcase where project_id=? and pk_Id = ?";
					ps=conn.prepareStatement(sql);
					ps.setInt(1, projectId);
					ps.setString(2, caseId);
					ResultSet rs=ps.executeQuery();
					if(rs.next()){
						if(acase==null) acase = new Allcase();
						acase.setPrecondition(rs.getString("precondition"));
						acase.setTableName(rs.getString("table_name"));
					}
			List<ManualCase> stepList = null;
					sql = "select seq,contant,expected_result,description from scenemanualcase where table_name = ? and project_id = ? order by seq";
					ps = conn.prepareStatement(sql);
					ps.setString(1, acase.getTableName());
					ps.setInt(2, projectId);
					rs=ps.executeQuery();
					while(rs.next()) {
						if(stepList == null) stepList = new ArrayList<ManualCase>();
						ManualCase mc= new ManualCase();
						mc.setSequence(rs.getInt(1));
						mc.setStep(rs.getString(2)==null?"":rs.getString(2));
						mc.setExpectedResult(rs.getString(3)==null?"":rs.getString(3));
						mc.setDescription(rs.getString(4)==null?"":rs.getString(4));
						stepList.add(mc);
					}
				
				sbuf.append(strArr[0]+":\n");
				sbuf.append(strArr[1]+":\n");
				sbuf.append(strArr[2]+":\n");
				sbuf.append(strArr[3]+":\n\n");
				//---- insert allcase data
				sbuf.append(strArr[4]+":"+(acase.getPrecondition() == null? "" : acase.getPrecondition())+"\n");
				sbuf.append(strArr[5]+":\n");
				//---- insert step data
				if(stepList != null) {
					int i=1;
					for(ManualCase mc : stepList) {
						sbuf.append("步骤"+": "+mc.getStep()+"\n");
						sbuf.append("数据"+": "+mc.getDescription()+"\n");
						sbuf.append("预期结果"+": "+mc.getExpectedResult()+"\n");
						sbuf.append("实际结果"+": "+"\n");
						i++;
					}
				}
		
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeSession(null, ps, conn, session);
		}
		return sbuf.toString();
	}

	public List<Integer> getColumn_Seq(Integer projectId,
			Integer ad_moduleType, String attributeIdsStr) throws SQLException {
		List<Integer> columnsList = new ArrayList<Integer>();
		// One placeholder per comma-separated id, so "3, 8" gives "in (?,?)" bound to "3" and "8"
		// after trimming. Project and module type then take indexes n+1 and n+2. Results are
		// ordered by AP_Order_Id, not by input order.
		String[] attributeIds = attributeIdsStr.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < attributeIds.length; i++) {
			if (i > 0)
				placeholders.append(",");
			placeholders.append("?");
		}
		String sql = new StringBuilder(
				"SELECT column_seq FROM attributeproject a WHERE Fk_Attribute_Id in (")
				.append(placeholders).append(
						") AND projectId = ? AND AP_ModuleType= ? ORDER BY AP_Order_Id;").toString();
		PreparedStatement columnsStmt = null;
		Session session = null;
		Connection conn = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			columnsStmt = conn.prepareStatement(sql);
			int index = 1;
			for (String attributeId : attributeIds)
				columnsStmt.setString(index++, attributeId.trim());
			columnsStmt.setInt(index++, projectId);
			columnsStmt.setInt(index, ad_moduleType);
			res = columnsStmt.executeQuery();
			while (res.next())
				columnsList.add(Integer.valueOf(res.getInt("column_seq")));
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			throw e;
		} finally {
			closeSession(res, columnsStmt, conn, session);
		}
		return columnsList;
	}

	public String[] getDynAttribute(Integer projectId, String pk_id,
			String columnsName) throws SQLException {
		String array[] = (String[]) null;
		// Every comma-separated column name must pass the identifier check before it is
		// concatenated into the query.
		for (String column : columnsName.split(","))
			checkIdentifier(column);
		String sql = new StringBuilder("select ").append(columnsName).append(
				" from allcase a where pk_id = ? and PROJECT_ID = ? ;")
				.toString();
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet res = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, pk_id);
			ps.setObject(2, projectId);
			res = ps.executeQuery();
			String columnArray[] = columnsName.split(",");
			// Values follow the order of columnsName. If several rows match, the last one wins.
			// With no row, or on an error that is logged and swallowed, null is returned.
			for (; res.next();) {
				array = new String[columnArray.length];
				for (int j = 0; j < columnArray.length; j++)
					array[j] = res.getString(j + 1);

			}

		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(res, ps, conn, session);
		}
		return array;
	}


	/**
	 * 迭代获取用例ID
	 * @param caseList
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	private List<Integer> getAllcaseByRoot(List<Allcase> caseList,Integer projectId,Connection conn) throws SQLException{
		List<Integer> idList = new ArrayList<Integer>();
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sql = "SELECT pk_id FROM allcase a where  tier like ? and (fk_scene_id is null or fk_scene_id<1) and project_id = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			for(Allcase ac:caseList){
				if(ac.getLevel()==0){
					pstmt.setString(1, ac.getTier().concat("%000"));
					pstmt.setInt(2, projectId);
					rset = pstmt.executeQuery();
					while(rset.next()){
						idList.add(rset.getInt(1));
					}
				}else{
					idList.add(ac.getPkId());
				}
			}
			// Removing a list from itself empties it, so the caller's caseList is always empty
			// after this returns, even when no query ran.
			caseList.removeAll(caseList);
		} finally {
			this.closeSession(rset, pstmt, null, null);
		}
		return idList;
	}
	
}

/*
 * Inserts and updates rows of a project's allcase table, which holds a tree of group nodes (level
 * 0) and test-case leaves (level 1) linked by parent_id and ordered by tier codes that add three
 * digits per depth. generateCaseGroup resolves a name path to group nodes and creates the missing
 * tail, taking ids from the system DAO, tiers from getTier and writing rows through addGroup. The
 * leaf and attribute methods batch inserts or updates on a connection the caller supplies and
 * neither commit nor close it, whereas both addGroup overloads open their own Hibernate session,
 * commit and close it. Every public method except closeConnction is static synchronized, so they
 * run one at a time on the class lock, and generateCaseGroup re-enters that lock when it calls
 * addGroup and getTier.
 */
package com.lormeria.cbod.flex.synchornized;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;
import java.sql.Timestamp;

public class TcCaseDeal extends DbConnection {
	/**
	 * Shared by all callers; generateCaseGroup uses it to reserve primary keys for new groups,
	 * taking its result as the first key and counting up from there.
	 */
	private static ISystemDAO sysdao = FlexDAOFactory.getInstance()
			.getSystemDAO();
	private static Log log = LogFactory.getLog(TcCaseDeal.class);

	

	/**
	 * 批量插入节点数据
	 * @param caseGroupList
	 * @param userName
	 * @param projectId
	 * @param desc
	 * @throws SQLException
	 */
	public synchronized static void addGroup(List<Allcase> caseGroupList,
			String userName, Integer projectId,String desc) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			//建时加入项目id
			StringBuffer sql = new StringBuffer().append("insert into " + DefaultSchema.getDatabase(projectId) + ".allcase (")
					.append("pk_Id,PROJECT_ID,rqid,group_name,name").append(
							",auditing_state,CREATED_USER,CREATED_DATE,parent_id,tier,case_order_id,level,DESCRIPTION)")
							.append(" values (?,?,-1,'',?,'0',?,?,?,?,?,0,?)");
			// Nine placeholders; rqid, group_name, auditing_state and level are fixed at -1, '',
			// '0' and 0, so every row is a group node, and the single desc argument fills
			// DESCRIPTION for all rows (generateCaseGroup passes its splitFlag here).
			pstmt = conn.prepareStatement(sql.toString());
			for (Allcase ac : caseGroupList) {
				pstmt.setInt(1, ac.getPkId());
				pstmt.setInt(2, projectId);
				pstmt.setString(3, ac.getName());
				pstmt.setString(4, userName);
				// The creation date is fetched from StringUtil.getNowDate for each row, unlike the
				// other addGroup overload, which reads one timestamp for the whole batch.
				pstmt.setDate(5, StringUtil.getNowDate());
				pstmt.setInt(6, ac.getParentId());
				pstmt.setString(7, ac.getTier());
				pstmt.setInt(8, ac.getOrderId());
				pstmt.setString(9, desc);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			// The whole list goes out as one batch with one commit; the finally block then closes
			// the statement, the connection and the Hibernate session.
			conn.commit();
		} catch (Exception e) {
			// Any exception, SQL or not, is logged and rethrown as an SQLException that wraps the
			// original, so callers only ever see SQLException from this overload.
			log.error(e.getMessage());
			e.printStackTrace();
			throw new SQLException(e.getMessage(), e);
		} finally {
			
			if (pstmt != null) {
				pstmt.close();
			}
			if (conn != null) {
				conn.close();
			}
			HibernateSessionFactory.closeSession();
		}
	}



	//=====================================================================================
	/**
	 * 批量插入用例数据
	 * @param caseList
	 * @param userName
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	public synchronized static void addLeaf(List<Allcase> caseList,
			String userName, Integer projectId,Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		try {

			// Rows whose parentId is null are dropped first, so a list with no parented rows
			// returns before any SQL is prepared.
			List<Allcase> tmpCaseList = new ArrayList<Allcase>();
			for (Allcase ac : caseList) {
				if (ac.getParentId() == null) {
					continue;
				}
				tmpCaseList.add(ac);
			}
			if (tmpCaseList.size() == 0)
				return;

			// count drives flushing: every 50th added row sends the batch and the executeBatch
			// after the loop sends the rest, e.g. 120 rows go out as 50, 50 and 20.
			int count = 0;
			//建时加入项目id
			StringBuffer sql = new StringBuffer().append("insert into ").append(DefaultSchema.getDatabase(projectId)).append(".allcase (")
					.append("pk_Id,PROJECT_ID,rqid,fk_scene_id,group_name,name").append(
							",TABLE_NAME,VERSION,DESCRIPTION,auditing_state,is_Invalidation,case_RBT,CREATED_USER,CREATED_DATE,parent_id,level,tier,precondition)")
							.append(" values (?,?,-1,?,'',?,?,'','','0',?,?,?,?,?,1,?,?)");
			// CREATED_DATE is bound as a yyyy-MM-dd string formatted once per call, so all rows of
			// the batch share the same day.
			String d1=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			System.out.println(d1);
			// Twelve placeholders; rqid -1, empty group_name, VERSION and DESCRIPTION,
			// auditing_state '0' and level 1 are fixed, which marks the rows as leaves.
			pstmt = conn.prepareStatement(sql.toString());
			
			for (Allcase ac : tmpCaseList) {
				pstmt.clearParameters();
				pstmt.setInt(1, ac.getPkId());
				pstmt.setInt(2, projectId);
				pstmt.setInt(3, ac.getSceneId());
				pstmt.setString(4, ac.getName());
				pstmt.setString(5, ac.getTableName());
				pstmt.setInt(6, ac.getIs_Invalidation());
				pstmt.setString(7, ac.getRbt());
				pstmt.setString(8, userName);
				pstmt.setString(9, d1);
				pstmt.setInt(10, ac.getParentId());
				pstmt.setString(11, ac.getTier());
				pstmt.setString(12, ac.getPrecondition());
				pstmt.addBatch();
				count++;
				if (count % 50 == 0) {
					count = 0;
					pstmt.executeBatch();
				}
			}
			// conn is neither committed nor closed here; both are left to the caller.
			pstmt.executeBatch();
		} 
		finally {
			if (pstmt != null) {
				pstmt.close();
			}

		}

	}
	
	/**
	 * 插入单条用例数据
	 * @param ac
	 * @param userName
	 * @param conn
	 * @throws SQLException
	 */
	public synchronized static void addLeaf(Allcase ac,
			String userName,Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		try {

			//建时加入项目id
			StringBuffer sql = new StringBuffer().append("insert into " + DefaultSchema.getDatabase(ac.getProjectId()) + ".allcase (")
					.append("pk_Id,PROJECT_ID,rqid,fk_scene_id,group_name,name").append(
							",TABLE_NAME,VERSION,DESCRIPTION,auditing_state,is_Invalidation,case_RBT,CREATED_USER,CREATED_DATE,parent_id,level,tier,precondition)")
							.append(" values (?,?,?,-1,'',?,?,?,?,'0',?,?,?,?,?,1,?,?)");

			// Fourteen placeholders; the third sits in the rqid column while fk_scene_id is fixed
			// at -1, so getSceneId is stored in rqid. The project comes from the case itself
			// rather than from an argument.
			pstmt = conn.prepareStatement(sql.toString());
			

				pstmt.setInt(1, ac.getPkId());
				pstmt.setInt(2, ac.getProjectId());
				pstmt.setInt(3, ac.getSceneId());
				pstmt.setString(4, ac.getName());
				pstmt.setString(5, ac.getTableName());
				pstmt.setString(6, ac.getVersion());
				pstmt.setObject(7, ac.getDescription());
				pstmt.setObject(8, ac.getIs_Invalidation());
				pstmt.setObject(9, ac.getRbt());
				pstmt.setString(10, userName);
				pstmt.setDate(11, StringUtil.getNowDate());
				pstmt.setInt(12, ac.getParentId());
				pstmt.setString(13, ac.getTier());
				pstmt.setString(14, ac.getPrecondition());
				// A single row is executed at once, without batching, and the caller keeps
				// ownership of conn.
				pstmt.execute();

		} 
		finally {
			if (pstmt != null) {
				pstmt.close();
			}

		}

	}

	/**
	 * 批量插入用例数据(自定义属性)
	 * @param caseList
	 * @param userName
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	public synchronized static void addLeafAttribute(List<CaseBean> caseList,
			String userName, Integer projectId,Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		try {


			int count = 0;
			int size=0;
			// The first bean fixes the statement's shape: its attribute map's key iteration order
			// names the attribute_N columns and its size sets the extra placeholders, e.g. keys 3
			// and 7 add ",attribute_3,attribute_7" and two more "?". An empty caseList makes
			// get(0) throw IndexOutOfBoundsException.
			CaseBean tmpBean = caseList.get(0);
			StringBuffer sql = new StringBuffer().append("insert into " + DefaultSchema.getDatabase(projectId) + ".allcase (")
					.append("pk_Id,PROJECT_ID,fk_scene_id,rqid,name").append(
							",TABLE_NAME,DESCRIPTION,precondition,CREATED_USER,CREATED_DATE,parent_id,level,tier");
							if(tmpBean.getAttributeMap()!=null){
								size = tmpBean.getAttributeMap().size();
								Iterator<Integer> iter=tmpBean.getAttributeMap().keySet().iterator();
								while(iter.hasNext()){
									sql.append(",attribute_").append(iter.next());
								}
							}
					// Eleven fixed placeholders precede the attribute ones; fk_scene_id is fixed
					// at -1 and level at 1.
					sql.append(") values (?,?,-1,?,?,?,?,?,?,?,?,1,?");
					// 每个自定义属性一个占位符
					if(size>0){
						
						for(int i=0;i<size;i++){
							sql.append(",?");
						}
					}
					sql.append(")");
		
			pstmt = conn.prepareStatement(sql.toString());
			int i=1;
			// Each bean binds its values in its own map's iteration order, so every bean must
			// carry the same keys, iterated in the first bean's order, for values to land in the
			// right columns. Beans with a null parentId are skipped and do not count toward the
			// 50-row flush.
			for (CaseBean ac : caseList) {
				i=1;
				pstmt.clearParameters();
				if (ac.getParentId() == null) {
					continue;
				}
				pstmt.setInt(i++, ac.getPkId());
				pstmt.setInt(i++, projectId);
			
				pstmt.setInt(i++, ac.getReqId());
				pstmt.setString(i++, ac.getCaseName());
				pstmt.setString(i++, ac.getTableName());
				pstmt.setString(i++, ac.getDescription());
				pstmt.setObject(i++, ac.getPrecondition());
				pstmt.setString(i++, userName);
				pstmt.setDate(i++, StringUtil.getNowDate());
				pstmt.setInt(i++, ac.getParentId());
				pstmt.setString(i++, ac.getTier());
				// The guard checks only the first bean's map, so whenever the first bean has a map
				// every other bean must have a non-null one too.
				if(tmpBean.getAttributeMap()!=null){
					size = ac.getAttributeMap().size();
					Iterator<Integer> iter=ac.getAttributeMap().keySet().iterator();
					while(iter.hasNext()){
						String value = ac.getAttributeMap().get(iter.next());
						pstmt.setString(i++, value);
					}
				}
				pstmt.addBatch();
				count++;
				if (count % 50 == 0) {
					pstmt.executeBatch();
					count = 0;
				}
			}
			pstmt.executeBatch();
		}  finally {
			if (pstmt != null) {
				pstmt.close() ;
			}

		}

	}
	
	/**
	 * 批量更新用例数据(自定义属性)
	 * @param caseList
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	public synchronized static void updateLeafAttribute(List<CaseBean> caseList,
			 Integer projectId,Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		try {


			int count = 0;
			//建时加入项目id
			CaseBean tmpBean = caseList.get(0);
			StringBuffer sql = new StringBuffer().append("update " + DefaultSchema.getDatabase(projectId) + ".allcase set ").
			append("rqid=? ").
			append(",precondition = ?").
			append(",DESCRIPTION=?");
			if(tmpBean.getAttributeMap()!=null){
				Iterator<Integer> iter=tmpBean.getAttributeMap().keySet().iterator();
				while(iter.hasNext()){
					sql.append(",attribute_").append(iter.next()).append("=?");
				}
			}
			// Rows are matched on project_id and pk_id, so a bean whose pk_id has no row in this
			// project updates nothing.
			sql.append(" where project_id = ? and pk_id = ?");
			count = 0;
			pstmt = conn.prepareStatement(sql.toString());
			int i=1;
			// Parameters are bound in the order the SQL was built: rqid, precondition,
			// description, attribute values in the bean's map order, then project id and pk id for
			// the WHERE clause.
			for (CaseBean ac : caseList) {
				i=1;
				pstmt.clearParameters();
				pstmt.setInt(i++, ac.getReqId());
				pstmt.setObject(i++, ac.getPrecondition());
				pstmt.setObject(i++, ac.getDescription());
				if(ac.getAttributeMap()!= null){
					Iterator<Integer> iter=ac.getAttributeMap().keySet().iterator();
					while(iter.hasNext()){
						pstmt.setString(i++, ac.getAttributeMap().get(iter.next()));
					}
				}

				pstmt.setInt(i++, projectId);
				pstmt.setInt(i++, ac.getPkId());
				pstmt.addBatch();
				count++;
				// count is not reset inside the loop, yet the modulus still flushes at rows 30, 60
				// and so on; the final executeBatch sends the remainder.
				if (count % 30 == 0) {
					pstmt.executeBatch();

				}
			}
			pstmt.executeBatch();

		} finally {

			if (pstmt != null) {
				pstmt.close();
			}

		}

	}

	//==================================================================================================
	/**
	 *增加分类
	 * @param groupList
	 * @param group 树节点
	 * @param userName
	 * @param projectId
	 * @return 
	 * @throws Exception
	 */
	public synchronized static Allcase generateCaseGroup(List<String> groupList,
			Allcase group,String userName, int projectId,String splitFlag,Map<String,Object[]> pathMap) throws Exception {
		// acGroup is filled and returned only on the path-walk branch; when group is given, group
		// itself is returned.
		Allcase acGroup=new Allcase();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		session = HibernateSessionFactory.getSession();
		conn = session.connection();
		// With an explicit group, its tier field is taken as the parent tier and replaced by the
		// first free child code below it; pkId, parentId and orderId must already be set because
		// addGroup reads them, and splitFlag becomes the description.
		if(group!=null){
			List<Allcase> addCaseGroup = new ArrayList<Allcase>(1);
			group.setTier(getTier("allcase", group.getTier(), conn,projectId));
			addCaseGroup.add(group);
			TcCaseDeal.addGroup(addCaseGroup, userName, projectId,splitFlag);
			return group;
		}
		// i ends as the index of the first name without a matching group and len is the last
		// index; groupList must be non-empty for the final get(size - 1).
		int i = 0;
		int parentId = 0;
		String parentTier = "";
		int len = groupList.size() - 1;
		StringBuffer groupName =new StringBuffer();
		try {
			//建时加入项目id
			String sql = "select pk_id,tier from " + DefaultSchema.getDatabase(projectId) + ".allcase " +
					"where parent_id = ? and level=0 and name=? and project_id=?";
			pstmt = conn.prepareStatement(sql);

			// Walks the path from the root, where top-level groups have parent_id 0: each name is
			// looked up among the level-0 children of the previous match, and the first miss stops
			// the walk.
			for (; i <= len; i++) {
				pstmt.setInt(1, parentId);

				pstmt.setString(2, groupList.get(i));
				pstmt.setInt(3, projectId);
				rset = pstmt.executeQuery();
				if (rset.next()) {
					if(pathMap!=null){
						if(i==0){
							groupName.append(groupList.get(i));
						}
						else{
							groupName.append(splitFlag).append(groupList.get(i));
						}
						// The key is the names so far joined by splitFlag, e.g. "A" then "A/B"
						// when splitFlag is "/"; the value is {pk_id, tier, 0}, where 0 marks an
						// existing group.
						pathMap.put(groupName.toString(), new Object[]{rset.getInt("pk_id"),rset.getString("tier"),0});
					}
					
					parentId = rset.getInt("pk_id");
					parentTier = rset.getString("tier");
				} else {
					break;
				}
			}
			// After a miss, the first new group needs a free tier under the deepest match, or
			// under "" at the root, which yields codes like 001.
			if (i <= len) {
				parentTier = getTier("allcase", parentTier, conn,projectId);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			// Closes result set, statement, connection and session before the second phase opens a
			// fresh session.
			closeConnction(rset, pstmt, conn, session);
		}
		try {
			if (i <= len) {
				List<Allcase> addCaseGroup = new ArrayList<Allcase>(len - i);
				// len - i + 1 new groups are needed. Example: path A/B/C with only A present stops
				// at i=1, len=2, so two ids are requested.
				int pkId = sysdao.increaseTranLenIndex("allcase",len - i + 1, projectId);
				int orderId = -1;
				String sqlo = "SELECT max(case_order_id) FROM " + DefaultSchema.getDatabase(projectId) + ".allcase";
				session = HibernateSessionFactory.getSession();
				conn = session.connection();
				pstmt = conn.prepareStatement(sqlo);
				rset = pstmt.executeQuery();
				if (rset.next()) {
					// New groups get order ids counting up from just after the current maximum, or
					// from 1 when the table has no order id yet.
					orderId = rset.getObject(1) == null ? 1 : rset.getInt(1) + 1;
				}
				closeConnction(rset, pstmt, conn, session);
				// Each new group hangs under the one built before it; later tiers just append 001
				// because a fresh group has no children. Example: A is pk 5, tier 001, children
				// 001001 and 001002, ids start at 100; B gets pk 100, parent 5, tier 001003, and C
				// gets pk 101, parent 100, tier 001003001. Such entries go into pathMap with flag
				// 1.
				for (; i <= len; i++) {
					Allcase ac = new Allcase();
					ac.setPkId(pkId);
					ac.setParentId(parentId);
					ac.setTier(parentTier);
					ac.setName(groupList.get(i));
					ac.setOrderId(orderId++);
					addCaseGroup.add(ac);
					parentId = pkId++;
					if(pathMap!=null){
						if(i==0){
							groupName.append(groupList.get(i));
						}
						else{
							groupName.append(splitFlag).append(groupList.get(i));
						}
						pathMap.put(groupName.toString(), new Object[]{ac.getPkId(),ac.getTier(),1});
					}
					if (i != len) // 下一级层次码
						parentTier = parentTier.concat("001");
				}
				// addGroup opens its own session and commits the whole new chain in one batch,
				// with splitFlag as the description.
				TcCaseDeal.addGroup(addCaseGroup, userName, projectId,splitFlag);
			}
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw ex;
		}
		// Returns the deepest node of the path: its name, plus pkId and tier of the last found or
		// created group (C, 101, 001003001 above). When the whole path already exists, nothing is
		// inserted.
		acGroup.setName(groupList.get(groupList.size() - 1));
		acGroup.setPkId(parentId);
		acGroup.setTier(parentTier);
		return acGroup;

	}


	/**
	 * This is a method for Allcase table only
	 * 
	 * @param table
	 * @param parentTier
	 * @param conn
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public synchronized static String getTier(String table, String parentTier,Connection conn,Integer projectId)
	throws SQLException {
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try {
			List<String> childrenTierList = null;

			// The schema name is built here as testcenter_ plus the project id, not through
			// DefaultSchema, and table is concatenated into it.
			String s1 = new StringBuilder("testcenter_").append(projectId).toString();
			//建时加入项目id
			String sql = "select distinct tier from "
				.concat(s1).concat(".").concat(table)
				.concat(" where tier like ? and project_id = ?");
			pstmt = conn.prepareStatement(sql);
			// Three underscores match tiers exactly three characters longer that start with
			// parentTier, i.e. its direct children; parentTier must be non-null.
			pstmt.setString(1, parentTier.concat("___"));
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (childrenTierList == null)
					childrenTierList = new ArrayList<String>();

				childrenTierList.add(rset.getString(1));
			}

			if (childrenTierList == null) {
				tier = parentTier.concat("001");
			} else {
				// Tries suffixes from 001 upward, zero-padded to three digits, and keeps the
				// lowest code not taken. Example: children 001001 and 001003 under 001 give
				// 001002; children 001001 and 001002 give 001003.
				int count = 1;
				tier = parentTier.concat("001");
				// 递增三位序号直到找到未使用的层次码
				while (childrenTierList.contains(tier)) {
					if (++count < 10) {
						tier = parentTier.concat("00").concat("").concat(count + "");
					} else if (count < 100) {
						tier = parentTier.concat("0").concat("").concat(count + "");
						;
					} else {
						// Once count reaches 1000 every three-digit suffix is taken, so "-1" is
						// returned instead of a tier.
						if (count >= 1000) {
							tier = "-1";
							break;
						}
						tier = parentTier.concat("").concat(count + "");
					}
				}
			}

		} finally {
			if (rset != null) {
				rset.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
		}
		return tier;
	}


	/**
	 * Closes in the order result set, statement, connection, session, skipping nulls; a close that
	 * throws stops the later ones from running.
	 */
	public static void closeConnction(ResultSet rset, PreparedStatement pstmt,
			Connection conn, Session session) throws SQLException {
		if (rset != null) {
			rset.close();
		}
		if (pstmt != null) {
			pstmt.close();
		}
		if (conn != null) {
			conn.close();
		}
		if (session != null) {
			session.close();
		}
	}

	 
	protected  com.ralrivo.tc.dao.ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();
		
	/**
	 * Same insert as the four-argument addGroup, but each row's description comes from its own
	 * group, one Timestamp is read before the batch and shared by all rows, and exceptions
	 * propagate without logging or wrapping.
	 */
	public synchronized static void addGroup(List<Allcase> caseGroupList,String userName,Integer projectId)throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt= null;
		try{
			String database = DefaultSchema.getDatabase(projectId);
			session = HibernateSessionFactory.getSession();
			conn = session.connection();
			Timestamp d = StringUtil.getNow();
			StringBuffer sql = new StringBuffer()
			.append("insert into ").append(database).append(".allcase (")
			.append("pk_Id,PROJECT_ID,rqid,group_name,name")
			.append(",auditing_state,CREATED_USER,CREATED_DATE,parent_id,tier,case_order_id,level,DESCRIPTION)")
			.append(" values (?,?,-1,'',?,'0',?,?,?,?,?,0,?)");
			pstmt = conn.prepareStatement(sql.toString());
			for(Allcase ac : caseGroupList){
				pstmt.setInt(1, ac.getPkId());
				pstmt.setInt(2, projectId);
				pstmt.setString(3, ac.getName());
				pstmt.setString(4, userName);
				pstmt.setTimestamp(5, d);
				pstmt.setInt(6, ac.getParentId());
				pstmt.setString(7, ac.getTier());
				pstmt.setInt(8, ac.getOrderId());
				//加入描述				
				pstmt.setString(9, ac.getDescription());
				pstmt.addBatch();
			}
			pstmt.executeBatch();	
			conn.commit();		
			
		}finally{
			if(pstmt!=null)	pstmt.close();
			if(conn!=null)conn.close();
			HibernateSessionFactory.closeSession();
		}
	}
	/**
	 * 批量插入带属性值的测试用例
	 */
	public synchronized static void addLeafAttribute(List<CaseBean> caseList,String userName,Integer projectId,Connection conn,String database)throws SQLException{
		PreparedStatement pstmt= null;
		ResultSet rs  =null;
		try{

			Timestamp d = StringUtil.getNow();
			CaseBean tmpBean = caseList.get(0);
			int size = 0;
			
			StringBuffer sql = new StringBuffer()
			.append("insert into ").append(database).append(".allcase (")
			.append("pk_Id,PROJECT_ID,fk_scene_id,rqid,group_name,name")
			.append(",TABLE_NAME,VERSION,DESCRIPTION,auditing_state,precondition,CREATED_USER,CREATED_DATE,parent_id,level,tier");
			if(tmpBean.getAttributeMap()!=null){
				size = tmpBean.getAttributeMap().size();
				Iterator<Integer> iter = tmpBean.getAttributeMap().keySet().iterator();	
				while(iter.hasNext()){
					sql.append(",attribute_").append(iter.next());
				}
			}		
			// Eleven fixed placeholders; rqid is -1, group_name and VERSION empty, auditing_state
			// '0' and level 1, with attribute columns and placeholders shaped by the first bean as
			// in the other overload. The schema comes from the database argument, not from
			// projectId.
			sql.append(") values (?,?,?,-1,'',?,?,'',?,'0',?,?,?,?,1,?");
			if(size>0){
				for(int i = 0;i<size;i++){
					sql.append(",?");
				}
			}
			sql.append(")");
			pstmt = conn.prepareStatement(sql.toString());				    
		    
			// Binding mirrors the other overload: beans with a null parentId are skipped, each
			// bean's map supplies values in its own order, one shared timestamp fills
			// CREATED_DATE, and every 50 added rows the batch is sent.
			int i = 1;
			int count = 0;
			for(CaseBean ac : caseList){
				i = 1;
				pstmt.clearParameters();
				if(ac.getParentId()==null)continue;
				pstmt.setInt(i++, ac.getPkId());
				pstmt.setInt(i++, projectId);
				// The third placeholder is fk_scene_id, filled from getReqId.
				pstmt.setInt(i++, ac.getReqId());
				pstmt.setString(i++, ac.getCaseName());
				pstmt.setString(i++, ac.getTableName());
				pstmt.setString(i++, ac.getDescription());					
				pstmt.setObject(i++, ac.getPrecondition());				
				pstmt.setString(i++, userName);
				pstmt.setTimestamp(i++, d);
				pstmt.setInt(i++, ac.getParentId());
				pstmt.setString(i++, ac.getTier());			
				if(tmpBean.getAttributeMap()!=null){
					size = ac.getAttributeMap().size();
					Iterator<Integer> iter = ac.getAttributeMap().keySet().iterator();	
					while(iter.hasNext()){
						String value = ac.getAttributeMap().get(iter.next());
						pstmt.setString(i++,value);
					}
				System.out.println("");
				}		
				pstmt.addBatch();
				count++;
				if(count%50==0){
					pstmt.executeBatch();
					count = 0;
				}
			}
			pstmt.executeBatch();	
		}finally{
			if(pstmt!=null)	pstmt.close();
		}	
	}
	
	/*
	 * 批量更新测试用例的场景、前置条件、描述及属性值
	 */
	public synchronized static void updateLeafAttribute(List<CaseBean> caseList,Integer projectId,Connection conn,String database)throws SQLException{
		PreparedStatement pstmt= null;
		try{
			// Unlike the other update overload, the first SET column is fk_scene_id, filled from
			// getReqId, and the schema is the database argument; the first bean's keys again fix
			// the attribute columns and an empty list throws at get(0).
			CaseBean tmpBean = caseList.get(0);;
			int i = 1;
			
			int count = 0;
			StringBuffer sql = new StringBuffer()
			.append("update ").append(database).append(".allcase set fk_scene_id=? ,precondition = ?,DESCRIPTION=?");
			if(tmpBean.getAttributeMap()!=null){
				Iterator<Integer> iter = tmpBean.getAttributeMap().keySet().iterator();	
				while(iter.hasNext()){
					sql.append(",attribute_").append(iter.next()).append("=?");
				}
			}	
			sql.append(" where project_id = ? and pk_id = ?");
			count = 0;
			pstmt = conn.prepareStatement(sql.toString());				    
		    
			for(CaseBean ac : caseList){
				i = 1;
				pstmt.clearParameters();
				pstmt.setInt(i++, ac.getReqId());
				pstmt.setObject(i++, ac.getPrecondition());			
				pstmt.setObject(i++, ac.getDescription());
	           if(ac.getAttributeMap()!=null){
	        	   Iterator<Integer> iter = ac.getAttributeMap().keySet().iterator();
	        	   while(iter.hasNext()){
		        	   pstmt.setString(i++, ac.getAttributeMap().get(iter.next()));
	        	   }
	           }
	           pstmt.setInt(i++, projectId);
			   pstmt.setInt(i++, ac.getPkId());

			   pstmt.addBatch();
			   count++;
			   // Flushes at every 30th row without resetting count, and the trailing executeBatch
			   // sends the rest; committing and closing conn stay with the caller.
			   if(count%30==0)pstmt.executeBatch();
			}
		     pstmt.executeBatch();	
		}finally{
			if(pstmt!=null)	pstmt.close();
		}
	}
}

package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.AbstractCase;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestSet;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.component.ComponentTreeNode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 *运行环境数据库操作类
 * @see IRuntimeDAO
 */
public class RuntimeDAO extends UserInfoDAO implements IRuntimeDAO {
	Logger log = Logger.getLogger(RuntimeDAO.class);
	private Map<String, Map<Integer, Map<String, Integer>>> dataPortMap = null;//需要进行数据端口检查的测试用例,key是用例表名，value是需要检查的对应的数据端口
	private List<Integer> dataValuePkIdList = null;//待刷新测试数据ID列表

	/**
	 * 初始化测试用集,如果测试用例集添加到执行队列,
	 * 那么执行需要初始化该测试集信息
	 * @param set 测试用例
	 */
	private void initTestSet(Connection conn, TestSet set,Vector<Argument> args) throws SQLException{
		String sql = null;
		Statement stmt = null;
		String sqlstr=null;
		ResultSet rset = null;
		PreparedStatement pstmt=null;
		try
		{
			String fromTableName= set.getTypeTest();
			String fromSet = fromTableName;
			String fromSetDep = fromTableName + "_dep";
			String fromSetIO = fromTableName + "_io";
			String toSet= "allrun_set" ;
			String toSetDep= "allrun_set_dep";
			String toSetIO= "allrun_set_io";
			//将用例集迁移到大客户表
			sqlstr = "insert into "+toSet+" select project_Id,case_name,case_clazz,case_type,case_role,case_data,"+
					 "table_name,wl_action,wl_case,version,description,case_state,set_name,?,flag from " +
					 fromSet + " where set_name=?"+
			 		" and project_Id='"+set.getProjectId()+"'";
			// The run name fills the selected placeholder column and set_name is bound second. The
			// update below binds them in the opposite order.
			executeWithParams(conn, sqlstr, set.getRunName(), set.getTableName());
			// Copies start with case_state 0 so the whole copied set is pending for this run.
			sqlstr = "update "+toSet +" set case_state = 0 where  set_name = ?"+
	 		" and project_id = '"+set.getProjectId()+"' and runname=?";
			executeWithParams(conn, sqlstr, set.getTableName(), set.getRunName());
			//迁移依赖关系
			sql = "insert into "+toSetDep+" select project_id,case_name,depend,depend_state,set_name,? from "+fromSetDep+
			" where set_name = ? and project_Id='"+set.getProjectId()+"'";
			executeWithParams(conn, sql, set.getRunName(), set.getTableName());
			sql = "update "+toSetDep +" set depend_state = 0 where set_name=?"+
					" and project_id = '"+set.getProjectId()+"' and runname=?";
			executeWithParams(conn, sql, set.getTableName(), set.getRunName());
			//将用例集所对应的输入参数、检查点，放到大客户表中
			sql = "insert into "+toSetIO+" select project_id,type,name,assign,value,description,state,set_name,?" +
					" from "+fromSetIO+" where set_name=?"+
					" and project_Id='"+set.getProjectId()+"'";
			executeWithParams(conn, sql, set.getRunName(), set.getTableName());
			// Cases are cleared before rebuilding from allrun_set, so repeated initialisation does
			// not add duplicates.
			set.removeAllCases();
			TestSet parent =set.getACParent();
			//用于子用例配置一些传递参数
			if(parent==null){
				// Each argument overwrites a type 0 row with the same name in this run's copy. An
				// argument with no matching row updates nothing.
				if(args!=null && (args.size()>0)){
					sqlstr = "update "+toSetIO+" set value = ? where runname = ? and set_name=?" +
							" and name = ? and type = ? and project_Id='"+set.getProjectId()+"'";
					pstmt = conn.prepareStatement(sqlstr);
					Iterator<Argument> iargs = args.iterator();
					while (iargs.hasNext()) {
						Argument arg = iargs.next();
						pstmt.setString(1, (String)arg.getValue());
						pstmt.setString(2, set.getRunName());
						pstmt.setString(3, set.getTableName());
						pstmt.setString(4, arg.getName());
						pstmt.setInt(5, 0);
						pstmt.execute();
					}
					pstmt.close();
				} 
			}
			else{
				String parentIOTable = parent.getTypeTest()+"_io";
				// Rows named "<child>.<param>" in the parent's io table feed this child's type 0
				// parameters. For example, child "login" with parameter "user" takes the value of
				// parent row "login.user". The exists clause keeps rows with no parent match from
				// being set to NULL by the empty subquery.
				sqlstr = "update "+toSetIO+" a set value = (select value from "+parentIOTable+" b where  " +
						"project_Id = '"+set.getProjectId()+"' and set_Name = ? and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ) " +
						"where project_Id = '"+set.getProjectId()+"' and set_Name = ? and a.type = ?" +
								" and exists ( select 1 from "+parentIOTable+" c where  project_Id = '"+set.getProjectId()+"' " +
								"and set_name = ? and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?)";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, parent.getTableName());
				pstmt.setString(2, set.getName());
				pstmt.setInt   (3, 4);
				pstmt.setInt   (4, 0);
				pstmt.setString(5, parent.getTableName());
				pstmt.setInt   (6, 0);
				pstmt.setString(7, parent.getTableName());
				pstmt.setString(8, set.getName());
				pstmt.setInt   (9, 4);
				pstmt.setInt   (10, 0);
				pstmt.execute();
				pstmt.close();
				//根据参数传递配置，给参数重新赋值
				sqlstr = "update "+toSetIO+" a set value = (select value from "+parentIOTable+" b where  project_Id = '"+set.getProjectId()+"' " +
						"and set_name = ? and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ) where " +
						"project_Id = '"+set.getProjectId()+"' and set_name = ? and a.type = ? and " +
						"exists ( select 1 from "+ parentIOTable +" c where  project_Id = '"+set.getProjectId()+"' and set_name = ? and c.assign = CONCAT_WS('.',?,a.name) " +
						"and c.type in (?,?) and a.type = ?)";
				pstmt = conn.prepareStatement(sqlstr);
				pstmt.setString(1, parent.getTableName());
				pstmt.setString(2, set.getName());
				pstmt.setInt   (3, 0);
				pstmt.setInt   (4, 3);
				pstmt.setInt   (5, 0);
				pstmt.setString(6, parent.getTableName());
				pstmt.setInt   (7, 0);
				pstmt.setString(8, parent.getTableName());
				pstmt.setString(9, set.getName());
				pstmt.setInt   (10, 0);
				pstmt.setInt   (11, 3);
				pstmt.setInt   (12, 0);
				pstmt.execute();
				pstmt.close();
			} 
			//从运行表中获得测试用例
			sqlstr = "select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case," +
					"set_name,runname from "+toSet+" where " +
					"runname = ? and set_name=? and " +
					"project_id='"+set.getProjectId()+"'";
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setString(1, set.getRunName());
			pstmt.setString(2, set.getTableName());
			rset = pstmt.executeQuery();
			AbstractCase testcase = null;
			int i=0;
			// i counts the loaded rows and becomes the ready case count.
			while(rset!=null && rset.next())
			{
				i++;
				String name = rset.getString(1);
				String clazz = rset.getString(2);
				int  type = rset.getInt(3);
				String role = rset.getString(4);
				String data = rset.getString(5);
				
				String tablename = rset.getString(6);
				int wlAction = rset.getInt(7);
				String wlCases = rset.getString(8);
				String setName = rset.getString(9);
				String runname = rset.getString(10);
				//类型：2 组件，0 用例，1 用例集
				if(type==2)
				{
					testcase = new ComponentTreeNode(name);
				}
				else
				{
					testcase = new TestSet(set,name,clazz,role,data);
					((TestSet) testcase).setTableName(tablename);
					((TestSet) testcase).setRunName(runname);
					// Case types other than 0 and 1 keep the type test inherited from
					// construction.
					if(type ==0){
						((TestSet) testcase).setTypeTest("allcase_set");
					}else if(type==1){
						((TestSet) testcase).setTypeTest("allset_set"); 
					}
				}
				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role);
				testcase.setDataName(data);
				// The case data column serves as both data name and script name.
				testcase.setScriptName(data);
				testcase.setWlAction(wlAction);
				testcase.addWlCases(wlCases);
				testcase.setSetName(setName);
				set.addCase(testcase);
			}
			set.setReadyCaseCount(i);
			set.setInitialized(true);
		}
		finally
		{
			closeConnection(rset, pstmt, null);
			closeConnection(null, stmt, null);
		}
	}

	/**
	 * All values are bound as strings in order, starting at index 1. The statement is closed even
	 * when execution fails.
	 */
	private void executeWithParams(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.execute();
		} finally {
			ps.close();
		}
	}
	
	
    private void getRootString(AbstractCase set,
			StringBuffer sb) {
		// A null set appends nothing; otherwise "<name>#" is appended.
		if(set==null)return ;
		sb.append(set.getName()+"#");
	}

	@Override
	public synchronized boolean  initTestSet2(Connection conn,Statement stmt,TestSet set) throws Exception{
		initTestSet2(conn,stmt, set, null);
		return true;
	}
	public void initTestSet2(Connection conn,Statement stmt,TestSet set,Vector<Argument> args) throws SQLException
	{
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		StringBuffer sqlstr = new StringBuffer();
		try
		{
			String database = setDatabase(set.getProjectId());
			String toSet= database+".allrun_set" ;
			set.removeAllCases();
			//集合类型为1时取用例，否则取组件
			int type;
			// Set type 1 loads case rows (case_type 0); any other type loads component rows
			// (case_type 2).
			if(set.getType() == 1){
				type = 0;
			}else{
				type = 2;
			}
			if(sqlstr.length()>0){
				sqlstr.delete(0, sqlstr.length());
			}
			sqlstr.append("select ast.case_name,ast.case_clazz,ast.case_type,ast.case_role,ast.case_data,ast.table_name,ast.wl_action,"+
							"ast.wl_case,ast.set_name,ast.runname,ast.flag,reqt.rqid,reqt.name from "+toSet + " ast"+
							" LEFT JOIN "+database+".allcase ac on ast.table_name = ac.table_name and ast.project_id = ac.project_id"+
							" LEFT JOIN "+database+".tc_req_scene trs on ac.fk_scene_id = trs.pk_id and ac.project_id = trs.project_id"+
							" LEFT JOIN "+database+".requirement reqt on trs.fk_req_id = reqt.rqid and trs.project_id = reqt.project_id");
			
			// Only rows with case_state 0 whose case_name starts with "<set name>#" are loaded.
			// For example, set "S1" matches "S1#step". Cases are added in wl_action order.
			sqlstr.append(" where ast.runname = ? and ast.set_name=?"+
						" and ast.case_type="+type+" and ast.case_state=0 and ast.case_Name like ? and "+
						"ast.project_id='"+set.getProjectId()+"' order by ast.wl_action");
			log.debug("logstr:"+sqlstr.toString());
			pstmt = stmt.getConnection().prepareStatement(sqlstr.toString());
			pstmt.setString(1, set.getRunName());
			pstmt.setString(2, set.getTableName());
			pstmt.setString(3, set.getName()+"#%");
			rset = pstmt.executeQuery();
			AbstractCase testcase = null;
			int i=0;
			while(rset!=null && rset.next())
			{
				i++;
				String name = rset.getString(1);
				String clazz = rset.getString(2);
				type = rset.getInt(3);
				String role = rset.getString(4);
				String data = rset.getString(5);
				
				String tablename = rset.getString(6);
				int wlAction = rset.getInt(7);
				String wlCases = rset.getString(8);
				String setName = rset.getString(9);
				String runname = rset.getString(10);
				// JDBC getInt yields 0 for SQL NULL, so comId and reqId are 0 when the column is
				// empty or the LEFT JOIN finds no requirement.
				int comId = rset.getInt(11);
				int reqId = rset.getInt(12);
				String reqName = rset.getString(13);
				if(type==2)
				{
					testcase = new ComponentTreeNode(name);
					testcase.setFk_com_id(comId);
				}
				else
				{
					testcase = new TestSet(set,name,clazz,role,data);
					((TestSet) testcase).setTableName(tablename);
					((TestSet) testcase).setRunName(runname);
					if(type ==0){
						((TestSet) testcase).setTypeTest("allcase_set");
					}else if(type==1){
						((TestSet) testcase).setTypeTest("allset_set"); 
					}
				}
				testcase.setProjectId((set.getProjectId()));
				testcase.setType(type);
				testcase.setClazz(clazz);
				testcase.setRole(role);
				testcase.setDataName(data);
				testcase.setScriptName(data);
				testcase.setWlAction(wlAction);
				testcase.addWlCases(wlCases);
				testcase.setSetName(setName);
				testcase.setFk_req_id(reqId);
				testcase.setReqName(reqName);
				set.addCase(testcase);
			}
			set.setReadyCaseCount(i);
			set.setInitialized(true);
			// The buffer is cleared only on success, so the catch block can still log the failing
			// SQL.
			sqlstr.delete(0, sqlstr.length());
		}
		catch(SQLException ex){
			log.error(ex.getMessage());
			log.error("sql:"+sqlstr.toString());
			throw ex;
		}
		finally
		{
			closeConnection(rset, pstmt, null);
		}
	}
	
	/**
	 * 初始化组件对象
	 */
	private void initComponent(Statement stmt,ComponentTreeNode comp,Integer projectId) throws Exception
	{
		log.info("*************************comp.getName:"+comp.getName()+"\n*****************");
		ResultSet rset = null;
		PreparedStatement pstmt = null;
		try
		{
			String database = setDatabase(projectId);
			Map<String, String> mp_argname = new HashMap<String, String>();
			String runName = comp.getRunEnv();
			Long startTime = System.currentTimeMillis();
			String ioTable = database + ".allrun_set_io";
			//日志：allrun_set_io取得组件专属数据
			String sqlstr = "select SUBSTRING_INDEX(name,'.',-1),value from "+ioTable+" where "+
							"project_id="+projectId+" " +
							"and runname=? " +
							"and name like ? " +
							"and type="+4+" ";
			pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setString(1, runName);
			pstmt.setString(2, comp.getName()+".%");
			rset = pstmt.executeQuery();
			while(rset.next())
			{
				String name = rset.getString(1);
				String value = rset.getString(2);
				comp.setDataItem(name,value);
			}
			// Case_Name is set after loading, so it overrides any loaded item of the same name.
			comp.setDataItem("Case_Name",comp.getACParent().getClazz());
			
			
			rset.close();
			
			System.out.println("RuntimeDAO->initComponent->allrun_set_io1："+"耗时:["+(System.currentTimeMillis()-startTime)+"ms]");
			getOutAndExchangeDatas(comp, projectId, runName, ioTable, mp_argname, stmt, rset);
			return ;
		}
		finally
		{
			closeConnection(rset, pstmt, null);
		}
	}
	/**
	 * 加载组件的数据及后继组件
	 */
	void initComponentList(Statement stmt,List<ComponentTreeNode> componentList,Integer projectId) throws SQLException{
		// A null or empty list loads nothing.
		if(componentList==null || componentList.size()==0)return ;
		ResultSet rset = null;
		String database = setDatabase(projectId);
		// Every component in the list is assumed to share the first one's run environment and
		// parent set.
		String runName = componentList.get(0).getRunEnv();
		TestSet testset = componentList.get(0).getACParent();
		Long startTime = System.currentTimeMillis();
		String ioTable = database + ".allrun_set_io";
		//日志：allrun_set_io取得组件专属数据
		String sqlstr = "select SUBSTRING_INDEX(name,'.',-1) fieldname,name,assign,value,DESCRIPTION,type from "+ioTable+" where "+
						"project_id="+projectId+" " +
						"and runname=? " +
						"and set_name = ?";
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr);
		pstmt.setString(1, runName);
		pstmt.setString(2, testset.getTableName());
		rset = pstmt.executeQuery();
		while(rset.next())
		{
			if(rset.getInt("type")==4){
				for(ComponentTreeNode ac : componentList){
					if(rset.getString("name").equals(ac.getName())){
						// Rows without DESCRIPTION are skipped for that component.
						if(rset.getString("DESCRIPTION")==null){
							System.out.println("################"+runName+"##############"+testset.getTableName());
							continue;
						}
						//字段名与字段值均以\0分隔，按位置一一对应
						String[] field = rset.getString("DESCRIPTION").split("\0");
						String[] value = rset.getString("value").split("\0");
						for(int i=0;i<field.length;i++){
							ac.setDataItem(field[i], StringUtil.getStringValue1(value[i]));
						}
						ac.setDataField(rset.getString("DESCRIPTION"));
						// Only the first component whose name equals the row's name receives that
						// row.
						break;
					}
				}
			}	
		}
		
		rset.close();
		pstmt.close();
		sqlstr = "select name,assign,value,type from "+database+".allcase_set_io_outparam where "+
		"project_id="+projectId+" " +
		"and set_name = ? and type = 3";
		pstmt = stmt.getConnection().prepareStatement(sqlstr);
		pstmt.setString(1, testset.getTableName());
		rset = pstmt.executeQuery();
		while(rset.next())
		{
			String name = rset.getString("name"); 
			String assign = rset.getString("assign"); 
			// Both name and assign must contain a dot, since substring(0, -1) throws. For example,
			// name "Step1.out" and assign "Step2.in" give nameNode "#Step1", assginNode "#Step2",
			// value "Step1#out" and key "Step2#in".
			String nameNode = "#".concat(name.substring(0,name.lastIndexOf(".")));
			String assginNode = "#".concat(assign.substring(0,assign.lastIndexOf(".")));
			String value = name.replace(".", "#");
			String key = assign.replace(".", "#");
			for(ComponentTreeNode ac : componentList){
				// The receiver is the component whose name ends in "#Step2". It maps
				// "<parent>#Step2#in" to "<parent>#Step1#out" and waits for that key. A component
				// that matches both suffixes is handled only as the receiver.
				if(ac.getName().endsWith(assginNode)){
					String key1 = ac.getACParent().getName().concat("#").concat(key);
					String value1 = ac.getACParent().getName().concat("#").concat(value);
					ac.setExchangeData(key1,value1);
					//设置组件在输入时需要等待输入的数据
					ac.setWaitForValue(key1);
				}else if(ac.getName().endsWith(nameNode)){
					String value1 = ac.getACParent().getName().concat("#").concat(value);
					String key1 = ac.getACParent().getName().concat("#").concat(key);
					if(ac.isReturnDataExist(value1)){
						ac.setReturnData(value1);
					}
					ac.setInputOutMap(key1, value1);
				}
			}
		}
		rset.close();
		pstmt.close();
	}
	/**
	 * 将待刷新列表中的测试数据在数据池中恢复为可用
	 * @param projectId
	 */
	@Override
	public void restoreDataToDatapool(Integer projectId){
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			// This uses the pending list held by this DAO; a null or empty list updates nothing.
			restoreDataToDatapool(projectId,this.dataValuePkIdList, conn);
			// Commit comes after the batch, because the connection-level overload never commits.
			conn.commit();
		} catch (Exception ex) {
			// Failures are logged and not rethrown.
			log.error(ex.getMessage());
		} finally {
			closeConnection(null, null, conn);
		}
	}
	/**
	 * 将数据池中的数据变为可用
	 */
	@Override
	public void restoreDataToDatapool(Integer projectId,List<Integer> dataPkIdList) {
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			restoreDataToDatapool(projectId, dataPkIdList, conn);
			conn.commit();
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			closeConnection(null, null, conn);
		}
	}
	/**
	 * The caller owns the connection and the commit; only the statement is closed here. An
	 * SQLException is printed and not rethrown.
	 */
	public void restoreDataToDatapool(Integer projectId,List<Integer> dataPkIdList,Connection conn){
		PreparedStatement pstmt = null;
		try {
			if(dataPkIdList == null || dataPkIdList.size() == 0)
				return;
			String sql = "update "+setDatabase(projectId.intValue())+".tc_dp_values set is_used = 0 where pk_id =?";
			pstmt = conn.prepareStatement(sql);
			for(Integer pkId:dataPkIdList){
				pstmt.setInt(1, pkId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			closeSession(null, pstmt, null, null);
		}		
	}
	/**
	 * This removes every occurrence of each given id, and does nothing while the pending list is
	 * null.
	 */
	public void removeUsedDataPkIdList(List<Integer> dataPkIdList){
		if(this.dataValuePkIdList != null){
			this.dataValuePkIdList.removeAll(dataPkIdList);
		}
	}
	public List<Integer> getDataFromDatapool(Statement stmt,ComponentTreeNode comp,Integer projectId) throws Exception{
		ResultSet rset = null;
		List<Integer> dataPkIdList = null;
		TestSet tcase = comp.getACParent();
		// dataPortMap must already hold an entry for the parent's table name, since parmList is
		// used without a null check.
		Map<Integer,Map<String,Integer>> parmList = dataPortMap.get(tcase.getTableName());
		String runName = comp.getRunEnv();
		String ioTable =setDatabase(projectId.intValue())+".allrun_set_io";
		String sqlstr;
		Map<String,String> fieldMap = new HashMap<String,String>();
		if(parmList.size() > 0){
			sqlstr = "select name,assign,value,type from "+ioTable+" where "+
					 "project_id="+projectId+" " +
					 "and runname=? " +
					 "and assign like ? " +
					 "and type="+0;
			log.debug("数据池—sql:"+sqlstr);
			PreparedStatement pstmt = stmt.getConnection().prepareStatement(sqlstr);
			pstmt.setString(1, runName);
			pstmt.setString(2, comp.getName()+".%");
			rset = pstmt.executeQuery();
			while(rset.next()){
				String key =rset.getString(1).replace(".", "#");
				String value = rset.getString(2).replace(".", "#");
				// This maps the last segment of name to the last segment of assign. For example,
				// name "src.x" with assign "Comp1.y" gives x -> y. A later row with the same key
				// overwrites an earlier one.
				fieldMap.put(key.substring(key.lastIndexOf("#")+1), value.substring(value.lastIndexOf("#")+1));
			}
			rset.close();
			pstmt.close();
			if(fieldMap.size() > 0){
				parmList = removeOtherRelationInCase(parmList,fieldMap);
				//产生本组件对应的测试数据key：参数名称 value:参数值
				dataPkIdList = getDataFromPool(stmt,comp, projectId,parmList,fieldMap);
			}
		}
		// This returns null when there are no ports or no matching fields.
		return dataPkIdList;
	}

	/**
	 * 根据测试用例上的关联关系在参数列表中筛选出与测试用例有关联关系的参数。
	 * @param parmList 参数列表
	 * @param fieldMap 测试用例上的参数
	 * @return 与测试用例对应的真正的参数
	 */
	private Map<Integer,Map<String,Integer>> removeOtherRelationInCase(Map<Integer,Map<String,Integer>> parmList,
			Map<String,String> fieldMap){
		Map<Integer,Map<String,Integer>> newParamList = new HashMap<Integer, Map<String,Integer>>();
		Iterator<Map.Entry<Integer, Map<String, Integer>>> iter = parmList.entrySet().iterator();
		List<String> attr = new ArrayList<String>();
		while(iter.hasNext()){
			Map<String,Integer> newParamMap = new HashMap<String, Integer>();
			Map.Entry<Integer, Map<String, Integer>> entry= iter.next();
			Map<String,Integer> paramMap = entry.getValue();
			Iterator<String> keyIter = paramMap.keySet().iterator();
			while(keyIter.hasNext()){
				String key = keyIter.next();
				// The "useType" entry survives filtering even though it is never a case field.
				if(fieldMap.containsKey(key) || key.equals("useType")){
					newParamMap.put(key, paramMap.get(key));
				}
			}
			// An entry is kept only with at least two surviving keys. For example, with fieldMap
			// {a}, {useType, a, b} becomes {useType, a} and is kept, while {useType, b} drops to
			// {useType} and is removed.
			if(newParamMap.size() > 1)
				newParamList.put(entry.getKey(), newParamMap);
		}
		return newParamList;
	}
}

package com.lormeria.cbod.flex.dao.mysql.impl;
import com.lormeria.cbod.bean.ProjectTable;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.hibernate.Session;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Works on the server database testcenter and on one database per project, testcenter_<id>;
 * project 42 uses testcenter_42. Methods given a Connection never commit it; the caller owns the
 * transaction.
 */
public class ProjectDAO extends DbConnection  implements IProjectDAO{
	
	/**
	 * 把server数据库下priority_table中的默认权限（pk_id=6，第二个pm不同时再加pk_id=3）
	 * 分别插入到项目database和server数据库，返回项目database中新生成的权限id
	 */
	@Override
	public String[] addDefaultPriority(Connection conn, Integer projectId, String[] pmArr) throws SQLException{
		// Slot 0 holds the key for the pk_id=6 copy. Slot 1 holds the key for the pk_id=3 copy, or
		// null when there is no distinct second PM.
		String[] priorityIdArr=new String[2];
		Statement sta=conn.createStatement();
		String databaseName="testcenter_"+projectId;
		sta.executeUpdate("insert into "+databaseName+".priority_table SELECT 0,"+projectId+",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=6");
		// The key must be read before the next executeUpdate on sta, which replaces the generated
		// keys. Only the project-database key is kept.
		ResultSet rs=sta.getGeneratedKeys();
				if(rs.next()){
					priorityIdArr[0]=rs.getObject(1).toString();
				}
		sta.executeUpdate("insert into testcenter.priority_table SELECT 0,"+projectId+",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=6");
		// pmArr[0] must be non-null whenever pmArr[1] is non-empty, since equals is called on it.
		if(pmArr[1]!=null&&!"".equals(pmArr[1])&&!pmArr[0].equals(pmArr[1])){//判断pm的id是否相等
				sta.executeUpdate("insert into "+databaseName+".priority_table SELECT 0,"+projectId+",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=3");
				rs=sta.getGeneratedKeys();
				if(rs.next()){
					priorityIdArr[1]=rs.getObject(1).toString();
				}
				sta.executeUpdate("insert into testcenter.priority_table SELECT 0,"+projectId+",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=3");
		}
		sta.close();
		return priorityIdArr;
	}
	/**
	 * 通过模板创建项目时，把模板项目的权限复制到新项目database
	 */
	@Override
	public void ModuleaddDefaultPriority(Connection conn,Integer projectId,Integer moduleProId) throws SQLException{
		Statement sta=conn.createStatement();
		String databaseName="testcenter_"+projectId;
		// Every template priority row is copied under a new id and the new projectId.
		sta.executeUpdate("insert into "+databaseName+".priority_table select 0,"+projectId+",priority_field,fun_group_name,remark,access_level,is_default FROM testcenter_"+moduleProId+".priority_table");
		sta.close();
	}
	//添加项目后，在role_fun_group中添加pm的对应项目default时的权限
	@Override
	public void addUserRelevancePrority(Connection conn,Integer projectId,String[] priorityIdArr,String[] pmArr) throws SQLException {
		String databaseName="testcenter_"+projectId;
		// Both databases get the id generated in the project database as fk_priority_id.
		insertRoleFunGroup(conn, databaseName+".role_fun_group", projectId, priorityIdArr[0], pmArr[0]);
		insertRoleFunGroup(conn, "testcenter.role_fun_group", projectId, priorityIdArr[0], pmArr[0]);
		// This is the same test as in addDefaultPriority, so priorityIdArr[1] is set whenever this
		// branch runs with the same pmArr.
		if(pmArr[1]!=null&&!"".equals(pmArr[1])&&!pmArr[0].equals(pmArr[1])){//判断pm1与pm2的id是否相等
				insertRoleFunGroup(conn, databaseName+".role_fun_group", projectId, priorityIdArr[1], pmArr[1]);
				insertRoleFunGroup(conn, "testcenter.role_fun_group", projectId, priorityIdArr[1], pmArr[1]);
		}
		
	}
	private static void insertRoleFunGroup(Connection conn,String table,Integer projectId,String priorityId,String username) throws SQLException {
		PreparedStatement ps=conn.prepareStatement("insert into "+table+" (project_id,fk_priority_id,username) values ("+projectId+",?,?)");
		try{
			ps.setString(1, priorityId);
			ps.setString(2, username);
			ps.execute();
		}finally{
			ps.close();
		}
	}
	private static void copyRoleFunGroup(Connection conn,String table,Integer projectId,Integer moduleProId,String condition) throws SQLException {
		// condition is a comma-separated list of usernames to leave out, trimmed and bound one
		// placeholder each. "3, 7" gives "not in (?,?)" bound to "3" and "7". An empty condition
		// still yields one placeholder bound to "", so every row with a non-empty username is
		// copied.
		String[] excluded=condition.split(",");
		StringBuilder marks=new StringBuilder();
		for(int i=0;i<excluded.length;i++){
			if(i>0)marks.append(',');
			marks.append('?');
		}
		PreparedStatement ps=conn.prepareStatement("insert into "+table+" (project_id,fk_priority_id,username) select "+projectId+",fk_priority_id,username from testcenter_"+moduleProId+".role_fun_group where username not in ("+marks+")");
		try{
			for(int i=0;i<excluded.length;i++){
				ps.setString(i+1, excluded[i].trim());
			}
			ps.execute();
		}finally{
			ps.close();
		}
	}
	//通过模块创建项目时，添加项目pm时，增加default时的权限以及复制模板的除了pm权限
	@Override
	public void ModuleaddUserRelevancePrority(Connection conn,Integer projectId,Integer moduleProId,String[] pkID,String[] userId,String condition) throws SQLException {
		String databaseName="testcenter_"+projectId;
		// Template rows are copied before the PM rows are added. condition should list the PMs so
		// the template's rows for them are not copied as well.
		copyRoleFunGroup(conn, databaseName+".role_fun_group", projectId, moduleProId, condition);
		copyRoleFunGroup(conn, "testcenter.role_fun_group", projectId, moduleProId, condition);
		insertRoleFunGroup(conn, databaseName+".role_fun_group", projectId, pkID[0], userId[0]);
		insertRoleFunGroup(conn, "testcenter.role_fun_group", projectId, pkID[0], userId[0]);
		// userId[1] must not be null, or parseInt throws. Ids compare as numbers, so "05" and "5"
		// count as the same user.
		if(!"".equals(userId[1])&&Integer.parseInt(userId[0])!=Integer.parseInt(userId[1])){//判断pm1与pm2的id是否相等
				insertRoleFunGroup(conn, databaseName+".role_fun_group", projectId, pkID[1], userId[1]);
				insertRoleFunGroup(conn, "testcenter.role_fun_group", projectId, pkID[1], userId[1]);
		}
	}
	/**
	 * 把server数据库下的测试字段tx_pklist表及表描写信息tx_pklistmemo插入到新建的项目database
	 */
	@Override
	public void addProjectBaseInfo(Connection conn,Integer projectId) throws SQLException {
		Statement sta=conn.createStatement();
		String databaseName="testcenter_"+projectId;
		// tx_pklist rows get fresh ids, while tx_pklistmemo keeps the source pk_id and project_id
		// values.
		sta.execute("insert into "+databaseName+".tx_pklist (txcode,fldname,plname,type) select txcode,fldname,plname,type from testcenter.tx_pklist");
		String clumnName="plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
		sta.execute("insert into "+databaseName+".tx_pklistmemo ("+clumnName+") select "+clumnName+" from testcenter.tx_pklistmemo");	
		sta.close();
	}
	//通过模板时，把模板中测试字典数据添加到项目中
	@Override
	public void ModuleaddProjectBaseInfo(Connection conn,Integer projectId,Integer moduleProId) throws SQLException {
		Statement sta=conn.createStatement();
		String databaseName="testcenter_"+projectId;
		sta.execute("insert into "+databaseName+".tx_pklist (txcode,fldname,plname,type) select txcode,fldname,plname,type from testcenter_"+moduleProId+".tx_pklist");
		String clumnName="plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
		sta.execute("insert into "+databaseName+".tx_pklistmemo ("+clumnName+") select "+clumnName+" from testcenter_"+moduleProId+".tx_pklistmemo");	
		sta.close();
	}
	/**
	 * 把项目database中的访问级别插入到sw_role表，把user_table中的用户插入到user表
	 */
	@Override
	public void addProjectWorkflowInfo(Connection conn,Integer projectId) throws SQLException {
		Statement pstmt=null;
		try{
			pstmt=conn.createStatement();
			String db=null,sql=null;
			db="testcenter_"+projectId;
			// Needs the tx_pklistmemo rows copied by addProjectBaseInfo or
			// ModuleaddProjectBaseInfo, and the users already in the project user_table. Each
			// 'user_table_access_level' entry becomes one sw_role row.
			sql="insert into "+db+".sw_role select tx_index,tx_desc from "+db+".tx_pklistmemo pk where pk.plname = 'user_table_access_level'";
			pstmt.execute(sql);
			sql="insert into "+db+".user select id,username,access_level from "+db+".user_table";
			pstmt.execute(sql);
			pstmt.close();
		}catch(SQLException e){
			throw e;
		}
	}
	/**
	 * 读取项目数据库模板配置文件
	 */
	@Override
	public List<HashMap<String, String>> getDatabaseFile(String fileDir)  throws Exception {
		// fileDir is joined as-is, so it must end with a separator: "/app/" gives
		// "/app/WEB-INF/project/project_database_module.xml".
		String fileName="WEB-INF/project/project_database_module.xml";
		String filePath=fileDir+fileName;
		File file=new File(filePath);
		if(!file.exists()) throw new Exception();
		List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
		SAXBuilder sax = new SAXBuilder();//创建一个SAXBuilder
		// External entities are turned off so the parser does not read files or URLs named in the
		// document.
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = sax.build(filePath);
		Element rootElement = document.getRootElement();
		List elementChildrens=	rootElement.getChildren();
		int elementChildrensLen=elementChildrens!=null?elementChildrens.size():0;
		for(int i=0;i<elementChildrensLen;i++){
			Element elementChildren=(Element)elementChildrens.get(i);
			HashMap<String, String> obj=new HashMap<String, String>();
			obj.put("name",elementChildren.getAttributeValue("name"));
			// Every child needs a column element or this throws. A missing data element is stored
			// as "".
			Element columnElement=elementChildren.getChild("column");
			obj.put("value", columnElement.getText());
			Element dataElement=elementChildren.getChild("data");
			if(dataElement!=null){
				obj.put("data", dataElement.getText());
			}else{
				obj.put("data", "");
			}
			list.add(obj);
		}
		return list;
		
	}
	/**
	 * 项目删去后，把用户的current_project_id值变为-1
	 * @param conn
	 * @param projectId
	 */
	@Override
	public void updateUserInfo(Connection conn,Integer projectId) throws SQLException{
		// -1 marks no current project. Both the user_table of the connection's default database
		// and the project copy are reset.
		PreparedStatement ps=conn.prepareStatement("update user_table set current_project_id = -1 where current_project_id = ?");
		ps.setInt(1, projectId);
		ps.executeUpdate();
		ps.close();
		ps=conn.prepareStatement(("update testcenter_"+projectId+".user_table set current_project_id = -1 where current_project_id = ?"));
		ps.setInt(1, projectId);
		ps.executeUpdate();
		ps.close();
	}
	/**
	 * 添加项目时，把前台项目数据库user_table中不存在的用户从server的user_table复制到前台项目数据库中
	 * */
	@Override
	public void addNewUserToProject(Connection conn,Integer projectId,Integer newUserNames[]) throws SQLException{
		List<Integer>userIdList=new ArrayList<Integer>();
		userIdList.add(newUserNames[0]);
		if(newUserNames[1]!=null)userIdList.add(newUserNames[1]);
		String databaseName = "testcenter_"+projectId,sql;
		// With a null second id the clause becomes "id = null", which matches no row in MySQL.
		sql="select id from "+databaseName+".user_table where id = "+newUserNames[0]+" or id = "+newUserNames[1];
		PreparedStatement ps=conn.prepareStatement(sql);
		ResultSet rs =ps.executeQuery();
		List<Integer>tempUserIdList=new ArrayList<Integer>();
		while(rs.next()){
			for(Integer i:userIdList){
				if(rs.getInt(1)==i){
					tempUserIdList.add(i);
				}
			}
		}
		// tempUserIdList holds Integer objects, so remove(Object) drops entries by value, not by
		// index. If both ids are equal, both copies match the one row and both are removed.
		for(Integer i:tempUserIdList){
			userIdList.remove(i);
		}
		if(userIdList.size()>0){		
			String clumn="id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count,lost_password_request_count,failed_login_count";
			// Copied users start with this project as their current_project_id.
			ps=conn.prepareStatement("insert into "+databaseName+".user_table("+clumn+",current_project_id) select "+clumn+","+projectId+" from testcenter.user_table where id = ?");
			for(Integer id:userIdList){
				ps.setInt(1, id);
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}
	//删除用户相应的与项目相关的信息
	@Override
	public void deleteUserAndProjectRelate(Connection conn,Integer projectId,Integer[] oldUserArr,Integer[] newUserArr) throws SQLException{
		// Slot 0 of each array must be non-null. Null slot 1 values are skipped, and a repeated id
		// is only deleted twice.
		List<Integer>userNames=new ArrayList<Integer>(4);
		userNames.add(oldUserArr[0]);
		if(oldUserArr[1]!=null)userNames.add(oldUserArr[1]);
		userNames.add(newUserArr[0]);
		if(newUserArr[1]!=null)userNames.add(newUserArr[1]);
		PreparedStatement ps=null;
		// The project database holds one project, so only user_id is matched. The server table
		// also filters on project_id.
		String sql="delete from testcenter_"+projectId+".project_user_list_table where user_id = ?";
		ps=conn.prepareStatement(sql);
		for(Integer i:userNames){
			ps.setInt(1, i);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		sql="delete from testcenter.project_user_list_table where user_id = ? and project_id = ?";
		ps=conn.prepareStatement(sql);
		for(Integer i:userNames){
			ps.setInt(1,i);
			ps.setInt(2,projectId);
			ps.addBatch();
		}	
		ps.executeBatch();
		ps.close();
	}
	@Override
	public void deleteUserAndPriorityRelate(Connection conn,Integer projectId,Integer[] oldUserArr,Integer[] newUserArr)  throws SQLException{
		List<Integer>userNames=new ArrayList<Integer>(4);
		userNames.add(oldUserArr[0]);
		if(oldUserArr[1]!=null)userNames.add(oldUserArr[1]);
		userNames.add(newUserArr[0]);
		if(newUserArr[1]!=null)userNames.add(newUserArr[1]);
		PreparedStatement ps=null;
		// The username column is matched against the numeric user id.
		String sql="delete from testcenter_"+projectId+".role_fun_group where userName = ?";
		ps=conn.prepareStatement(sql);
		for(Integer i:userNames){
			ps.setInt(1, i);
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		sql="delete from testcenter.role_fun_group where userName = ? and project_id = ?";
		ps=conn.prepareStatement(sql);
		for(Integer i:userNames){
			ps.setInt(1,i);
			ps.setInt(2,projectId);
			ps.addBatch();
		}	
		ps.executeBatch();
		ps.close();
	}
	@Override
	public void UpdateUserAndProjectRelate(Connection conn,Integer projectId,Integer[] newUserArr) throws SQLException{
		PreparedStatement ps=null;
		// The first user gets access level 5 and the second gets 2. Values without a column list
		// follow the table's column order: project id, user id, access level, then 0.
		Integer[] access_level={5,2};
		int len=2;
		// Only one row is written when the second user is missing or the same, so no user is
		// inserted twice.
		if(newUserArr[1]==null||newUserArr[1].equals(newUserArr[0]))len=1;
			ps=conn.prepareStatement("insert into testcenter_"+projectId+".project_user_list_table values(?,?,?,?)");
			for(int i=0;i<len;i++){
				ps.setInt(1, projectId);
				ps.setInt(2, newUserArr[i]);
				ps.setInt(3, access_level[i]);
				ps.setInt(4, 0);
				ps.addBatch();
			}
			ps.executeBatch();//添加user与project相应的信息 	
			ps.close();
			ps=conn.prepareStatement("insert into testcenter.project_user_list_table values(?,?,?,?)");
			for(int i=0;i<len;i++){
				ps.setInt(1,projectId);
				ps.setInt(2,newUserArr[i]);
				ps.setInt(3, access_level[i]);
				ps.setInt(4,0);
				ps.addBatch();
			}	
			ps.executeBatch();
			ps.close();
		}
	@Override
	public void UpdateUserAndPriorityRelate(Connection conn, Integer projectId,Integer[] newUserArr) throws SQLException {
		PreparedStatement ps=null;
		// The first user gets priority 1 and the second gets priority 2. default lets the first
		// column generate its own value.
		int[] priorityArr={1,2};
		int len=2;
		if(newUserArr[1]==null||newUserArr[1].equals(newUserArr[0]))len=1;
			ps=conn.prepareStatement("insert into testcenter_"+projectId+".role_fun_group values(default,?,?,?)");
			for(int i=0;i<len;i++){
				ps.setInt(1, projectId);
				ps.setInt(2, priorityArr[i]);
				ps.setInt(3, newUserArr[i]);
				ps.addBatch();
			}
			ps.executeBatch();//添加user与权限相应的信息 	
			ps.close();
			ps=conn.prepareStatement("insert into testcenter.role_fun_group values(default,?,?,?)");
			for(int i=0;i<len;i++){
				ps.setInt(1,projectId);
				ps.setInt(2, priorityArr[i]);
				ps.setInt(3,newUserArr[i]);
				ps.addBatch();
			}	
			ps.executeBatch();
			ps.close();	
}
	@Override
	public boolean existsPorjectPK_Id(String pkId,Integer manager) {
		String sql="FROM ProjectTable p WHERE p.pro_code=?";
		// A manager above 0 narrows the check to that manager. 0 or less checks the code across
		// all managers, and null throws on unboxing.
		if(manager>0){
			sql=sql.concat(" and manager="+manager);
		}
		Session session=null;
		try {
			session = openSession();
			List<?> list=session
			.createQuery(sql)
			.setString(0, pkId)
			.list();
			return list!=null&&list.size()>0;
		} finally{
			closeSession(session);//关闭Session
		}
	}
	
	@Override
	public ProjectTable getPorjectById(Integer projectId) {
		Session session=null;
		ProjectTable project=null;
		try {
			session=openSession();
			// Returns null when no project has this id or when loading fails.
			project=(ProjectTable) session.get(ProjectTable.class, projectId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return project;
	}
	
	@Override
	public String getProjectName(Integer projectId) {
		Session session=null;
		Connection conn=null;
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		// Returns "" when no row matches. With several rows, the last one wins.
		String name="";
		try{
			session = this.openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			String sql="select name from pm_eps where id = ?";
			pstmt=conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rs=pstmt.executeQuery();
			while(rs.next()){
				name=rs.getString(1);
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			closeSession(null, pstmt, conn, session);
		}
		return name;
	}
	
	//把server数据库下的tx_pklist及tx_pklistmemo复制到项目database
	public void a(Session session, Integer projectId) {
		Connection con=session.connection();
		Statement sta=null;
		try {
			sta = con.createStatement();
			String databaseName="testcenter_"+projectId;
			sta.execute("insert into "+databaseName+".tx_pklist (txcode,fldname,plname,type) select txcode,fldname,plname,type from testcenter.tx_pklist");
			String clumnName="plname,tx_index,tx_value,tx_desc,display,project_id,pk_id";
			sta.execute("insert into "+databaseName+".tx_pklistmemo ("+clumnName+") select "+clumnName+" from testcenter.tx_pklistmemo");	
		} catch (SQLException e) {
			e.printStackTrace();
		}finally {
			closeSession(null, sta, con, null);
		}
	}
	
	@Override
	public JSONArray getProjectModuleList() {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		JSONArray jsonArr = new JSONArray();
		try {
			session = this.openSession();
			conn = session.connection();
			stmt = conn.createStatement();
			// Only PROJECT entries are listed. On error, the rows read so far are returned.
			String sql = "select id,name from pm_eps where eps_type='PROJECT' ";
			rset = stmt.executeQuery(sql);
			while (rset.next()) {
				JSONObject json = new JSONObject();
				json.put("id", rset.getInt(1));
				json.put("name", rset.getString(2));
				jsonArr.add(json);
			}
			return jsonArr;
		} catch (Exception ex) {
			ex.printStackTrace();
			return jsonArr;
		} finally {
			closeSession(rset, stmt, conn, session);
		}
	}

}

/*
 * Creates a user in one JDBC transaction taken from a Hibernate session: a sys_user row, a
 * user_table row under the same numeric id, and then either a person resource plus a company link,
 * or, for access level 7, a copy of the template rows stored under tenant '0' that is re-keyed to
 * the new user's tenant value. addUserBefore drives the work: it hashes the password, reserves an
 * id with sameUserIds, calls addUser and then addTCUser, and commits; on any exception it rolls
 * back and returns -1. The copy step reads each template table into DTO lists, gives each row a
 * fresh UUID, remaps parent and owner ids from old to new, and writes the lists back with batched
 * inserts. Callers reach all of this through the one shared instance that getinstance returns.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.CalendarDto;
import com.lormeria.cbod.bean.PmCategoryDto;
import com.lormeria.cbod.bean.PmCompanyDto;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmTaskCodeDto;
import com.lormeria.cbod.bean.PmTaskCodeGroupDto;
import com.lormeria.cbod.bean.RoleMenuRelationshipDto;
import com.lormeria.cbod.bean.SysEpsDto;
import com.lormeria.cbod.bean.SysPermissionDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.bean.WorkTimeDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.ResourceDao;
import com.lormeria.cbod.temp.bean.PmExpenseAccountDto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Gets its sessions, rollback and close helpers from DbConnection; this class only adds the
 * user-creation SQL.
 */
public class SingleAddUserDaoImpl extends DbConnection {

	/**
	 * Resource DAO taken from the factory when the instance is built; the non-level-7 branch of
	 * addUser uses it to insert the person resource on the same connection.
	 */
	private ResourceDao rDao = DAOFactory.getInstance().getResourceDao();

	/**
	 * Eager singleton created at class load, so rDao is resolved once for the whole application.
	 */
	private static SingleAddUserDaoImpl singleAdd = new SingleAddUserDaoImpl();
	private static Log log = LogFactory.getLog(SingleAddUserDaoImpl.class);

	/**
	 * Returns the shared instance; because addUserBefore is synchronized, calls made through it
	 * run one at a time.
	 */
	public static SingleAddUserDaoImpl getinstance() {
		return singleAdd;
	}

	/**
	 * Returns 1 after a commit and -1 after any failure. The call order matters: sameUserIds must
	 * run before addUser so that the reserved id reaches the sys_user insert, and addUser must run
	 * before addTCUser because it writes the generated id back into sysUser.
	 */
	public synchronized int addUserBefore(SysUserDto sysUser, String roleId,
			String companyId) {

		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			// With autocommit off, every insert made by addUser and addTCUser on this connection
			// commits or rolls back as one unit.
			conn.setAutoCommit(false);
			// The plain password is kept before the DTO is overwritten, because addTCUser encrypts
			// the plain value rather than the hash.
			String password = sysUser.getPassword();
			// The stored hash is MD5 of password followed by login id, for example password "pw"
			// with login "admin" hashes "pwadmin"; a null password throws here and ends in the
			// catch.
			sysUser.setPassword(StringUtil.MD5(sysUser.getPassword().concat(sysUser.getLoginId())));

			sameUserIds(conn);
			addUser(sysUser, roleId, companyId, conn);
			addTCUser(sysUser, password, conn);
			conn.commit();

		} catch (Exception e) {
			// Any Exception, including SQL, parse and null errors from the helper methods, lands
			// here and becomes a rollback and a -1 result.
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
			return -1;
		} finally {
			// Runs on both the success path and the failure path, so the session and connection
			// are released after either a commit or a rollback.
			closeSession(conn, session);
		}
		return 1;

	}
	
	/** The next user's id follows the ids of both sys_user and user_table: its user_table row (addTCUser) takes the same id. */
	public void sameUserIds(Connection conn) throws SQLException {
		// Sets MySQL's insert_id session variable, which the next auto-increment insert on this
		// connection (the sys_user row) takes as its id. For example, a highest sys_user id of 10
		// and a highest user_table id of 12 give 13; if both tables are empty, ifnull gives 0 and
		// the id is 1.
		conn.createStatement().execute("set insert_id=(select greatest(ifnull(max(id),0),(select ifnull(max(id),0) from user_table))+1 from sys_user)");
	}

	/** The user as login reads it (user_table), under its sys_user id. */
	public void addTCUser(SysUserDto sysUser, String password, Connection conn) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("insert into user_table(id,username,realname,password,email,access_level,enabled,manager,date_created,protected,current_project_id,login_count) values(?,?,?,?,?,?,?,?,?,1,-1,0)");
		// Parses the id that addUser wrote back from the generated keys; an id that is null or not
		// numeric throws, and addUserBefore then rolls back.
		int id = Integer.parseInt(sysUser.getId());
		ps.setInt(1, id);
		ps.setString(2, sysUser.getLoginId());
		// The username column receives the login id and realname receives the trimmed display
		// name, so a null display name throws at this point.
		ps.setString(3, sysUser.getUsername().trim());
		// Encrypts the plain password kept by addUserBefore, with the numeric id as the second
		// argument.
		ps.setString(4, StringUtil.encrypt(password, id));
		ps.setString(5, sysUser.getUserEmail());
		// Takes the short value of the access level and widens it back to int for the column.
		ps.setInt(6, sysUser.getAccessLevel().shortValue());
		ps.setString(7, sysUser.getEnabled());
		ps.setString(8, sysUser.getManage());
		ps.setString(9, StringUtil.getFormatDate(new Date()));
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Removes the row from the user table in the flowproduct schema whose id equals the user id as
	 * a string; this runs on the caller's connection and inside the caller's transaction.
	 */
	public void deleteFlowProductUser(SysUserDto sysUser,Connection conn) throws Exception{
		String sql="DELETE FROM flowproduct.user WHERE id=?;";
		PreparedStatement ps=null;
		ps=conn.prepareStatement(sql);
		ps.setString(1, sysUser.getId().toString());
		ps.executeUpdate();
	}
	
	/**
	 * Inserts a user row into the flowproduct schema with status "0", copying whatever password
	 * the DTO holds at the moment of the call.
	 */
	public void addFlowProductUser(SysUserDto sysUser,Connection conn)throws Exception{
		
		String sql="INSERT INTO flowproduct.user(id,userName,email,nickName,password,status) values(?,?,?,?,?,?);";
		PreparedStatement ps=null;
		ps=conn.prepareStatement(sql);
		ps.setString(1, sysUser.getId().toString());
		ps.setString(2, sysUser.getLoginId());
		ps.setString(3,sysUser.getUserEmail());
		ps.setString(4,sysUser.getUsername());
		ps.setString(5,sysUser.getPassword());
		ps.setString(6, "0");
		ps.executeUpdate();
		
	}

	/**
	 * Inserts the sys_user row and stores the generated id back into sysUser. For access level 7
	 * it then clones the template data of tenant '0' into the tenant named by sysUser.getManage();
	 * for any other level it adds a person resource and a company link. companyId is read only in
	 * that second case.
	 */
	public void addUser(SysUserDto sysUser, String roleId, String companyId,
			Connection conn) throws Exception {
		// A local formatter is created on each call, so no thread shares it.
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		
		// Uses MySQL's insert ... set form; getManage() is bound as tenant_id, and that same value
		// is the tenant for every row copied below.
		String sql = "insert into sys_user set login_id=?,password=?,user_name=?,user_email=?,"
				+ "tenant_id=?,access_level=?,is_enabled=?,date_created=?,mobile_phone=?,tel_phone=?";

		// Level 7 adds four columns, so parameters 11 to 14 are bound only under the same
		// condition further down.
		if (sysUser.getAccessLevel().intValue() == 7) {
			sql += " ,max_user_count=?,use_begin=?,use_end=?,maxProjectcountNum=?";
		}
		// user company
		String sql3 = "insert into sys_user_company(id,user_id,company_id)values(?,?,?)";
		// prepare the map;
		Map<String,String> map=new HashMap<>();
		// Generated keys are requested so that the id produced through insert_id can be read back
		// after the insert.
		PreparedStatement prest = conn.prepareStatement(sql,java.sql.Statement.RETURN_GENERATED_KEYS);
		prest.setString(1, sysUser.getLoginId());
		prest.setString(2, sysUser.getPassword());
		prest.setString(3, sysUser.getUsername());
		prest.setString(4, sysUser.getUserEmail());
		prest.setString(5, sysUser.getManage());
		prest.setInt(6, sysUser.getAccessLevel().shortValue());
		prest.setString(7, sysUser.getEnabled());
		prest.setString(8, bartDateFormat.format(new Date()));
		prest.setString(9, sysUser.getMobilePhone());
		prest.setString(10, sysUser.getTelphone());
		if (sysUser.getAccessLevel().intValue() == 7) {
			prest.setInt(11, sysUser.getMaxUserCount());
			prest.setString(12, sysUser.getUseBeginDate());
			prest.setString(13, sysUser.getUseEndDate());
			prest.setInt(14, sysUser.getMaxProjectcountNum());
		}
		prest.executeUpdate();
		ResultSet rs_userAdd = prest.getGeneratedKeys();
		// If several keys come back, the last one wins; if none come back, sysUser keeps its
		// earlier id.
		while (rs_userAdd.next()) {
			sysUser.setId(rs_userAdd.getString(1));
		}

		// 租户
		if (sysUser.getAccessLevel().intValue() == 7) {
			// select all role
			String sql4 = "select  id,name,description,can_delete,isManager  from sys_role  where tenant_id='0'";
			// Template roles are copied with new UUID ids; each DTO keeps its old id for the menu
			// lookup and records its new id through setNewId.
			String sql5 = "insert into sys_role set id=?,name=?,description=?,tenant_id=?,can_delete=?,isManager=?";
			prest = conn.prepareStatement(sql4);
			ResultSet rs = prest.executeQuery();
			SysPermissionDto perm;
			List<SysPermissionDto> permissList = new ArrayList<SysPermissionDto>();
			while (rs.next()) {
				perm = new SysPermissionDto();
				perm.setId(rs.getString(1));
				perm.setName(rs.getString(2));
				perm.setDescription(rs.getString(3));
				perm.setCanDelete(rs.getInt(4));
				perm.setIsManager(rs.getInt("isManager"));
				permissList.add(perm);
			}
			rs = null;

			prest = conn.prepareStatement(sql5);
			String tempUUUID;
			// add the role

			for (SysPermissionDto newPerm : permissList) {
				tempUUUID = UUUid.getUUID();
				prest.setString(1, tempUUUID);
				prest.setString(2, newPerm.getName());
				prest.setString(3, newPerm.getDescription());
				prest.setString(4, sysUser.getManage());
				prest.setInt(5, newPerm.getCanDelete());
				prest.setInt(6, newPerm.getIsManager());
				// When more than one template role has isManager set to 1, the map ends up holding
				// the id of the last one.
				if (newPerm.getIsManager() == 1) {
					map.put("role", tempUUUID);
				}
				prest.addBatch();
				newPerm.setNewId(tempUUUID);
			}
			prest.executeBatch();
			// 将对应权限检索
			String sql6 = "select id,role_id,menu_id from sys_role_menu where role_id=?";
			String sql7 = "insert into sys_role_menu set id=?,role_id=?,menu_id=?";
			prest = conn.prepareStatement(sql6);
			List<RoleMenuRelationshipDto> relatList = new ArrayList<>();
			RoleMenuRelationshipDto relat;
			// For each template role, its menu links are read by the old role id and re-pointed to
			// the role's new id. Each copied link then gets its own new UUID when it is inserted.
			for (SysPermissionDto tempPerm : permissList) {
				prest.setString(1, tempPerm.getId());
				prest.executeQuery();
				rs = prest.executeQuery();
				while (rs.next()) {
					relat = new RoleMenuRelationshipDto();
					relat.setId(rs.getString(1));
					relat.setRoleId(tempPerm.getNewId());
					relat.setMenuId(rs.getString(3));
					relatList.add(relat);
				}
				rs = null;

			}

			// add the relatrion
			prest = conn.prepareStatement(sql7);
			for (RoleMenuRelationshipDto tempRelat : relatList) {
				prest.setString(1, UUUid.getUUID());
				prest.setString(2, tempRelat.getRoleId());
				prest.setString(3, tempRelat.getMenuId());
				prest.addBatch();
			}
			prest.executeBatch();
			//add the calendar
			String sql8 = "select id,calendar_type,name,is_default from  pm_calendar where tenant_id='0' ";
			String sql9 = "insert into pm_calendar set id=?,calendar_type=?,name=?,is_default=?,tenant_id=? ";
			prest = conn.prepareStatement(sql8);
			rs = prest.executeQuery();
			List<CalendarDto> canlendarList = new ArrayList<>();
			CalendarDto canlendar;
			while (rs.next()) {
				canlendar = new CalendarDto();
				canlendar.setId(rs.getString(1));
				canlendar.setCalendarType(rs.getString(2));
				canlendar.setCalendarName(rs.getString(3));
				canlendar.setIsDefault(rs.getString(4));
				canlendarList.add(canlendar);

			}
			rs = null;
			prest = conn.prepareStatement(sql9);
			for (CalendarDto tempCan : canlendarList) {
				tempUUUID = UUUid.getUUID();
				prest.setString(1, tempUUUID);
				prest.setString(2, tempCan.getCalendarType());
				prest.setString(3, tempCan.getCalendarName());
				prest.setString(4, tempCan.getIsDefault());
				prest.setString(5, sysUser.getManage());
				tempCan.setId(tempUUUID);
				prest.addBatch();
			}
			prest.executeBatch();
			//add the week
			String sql11 = "insert into pm_calendar_week set id=?,calendar_id=?,week_day=?";
			prest = conn.prepareStatement(sql11);
			List<WorkTimeDto> workTimeList = new ArrayList<>();
			WorkTimeDto wkt;
			for (CalendarDto newCanWeek : canlendarList) {
				// Each calendar gets seven week rows, numbered 0 to 6. Days 0 and 6 are given 0
				// hours and the rest 8, so two calendars produce 14 week rows and 14 day rows.
				for (int i = 0; i < 7; i++) {
					tempUUUID = UUUid.getUUID();
					prest.setString(1, tempUUUID);
					prest.setString(2, newCanWeek.getId());
					prest.setInt(3, i);
					prest.addBatch();
					wkt = new WorkTimeDto();
					// WorkTimeDto carries the new week row id, which becomes week_id in the day
					// insert.
					wkt.setWeekDayId(tempUUUID);
					if (i == 0 || i == 6) {
						wkt.setHour(0);
					} else {
						wkt.setHour(8);
					}
					workTimeList.add(wkt);
				}

			}
			prest.executeBatch();
			//add the day
			String sql12 = "insert into pm_calendar_day set id=?,week_id=?,hours=?";
			prest = conn.prepareStatement(sql12);
			for (WorkTimeDto newWorkTime : workTimeList) {
				prest.setString(1, UUUid.getUUID());
				prest.setString(2, newWorkTime.getWeekDayId());
				prest.setFloat(3, newWorkTime.getHour());
				prest.addBatch();
			}
			prest.executeBatch();
			//serach the company
			String sql_searchcompany="select id,name,linkman,phone,email,tenant_id from pm_company where tenant_id='0'";
			prest=conn.prepareStatement(sql_searchcompany);
			rs=prest.executeQuery();
			List<PmCompanyDto> companyList=new ArrayList<>();
			while(rs.next()){
				PmCompanyDto comp=new PmCompanyDto();
				comp.setName(rs.getString("name"));
				comp.setLinkman(rs.getString("linkman"));
				comp.setPhone(rs.getString("phone"));
				comp.setEmail(rs.getString("email"));
				companyList.add(comp);
			}
			rs=null;
			String sql_company="insert into pm_company(id,name,linkman,phone,email,tenant_id) values(?,?,?,?,?,?)";
			// This size guard, and the ones like it further down, skip preparing an insert when
			// the template table has no rows.
			if(companyList.size()>0){
				prest=conn.prepareStatement(sql_company);
				String comId="";
				for(PmCompanyDto tempCompany:companyList){
					comId=UUUid.getUUID();
					// The map keeps only the last company id when the template holds several
					// companies.
					map.put("company", comId);
					prest.setString(1, comId);
					prest.setString(2, tempCompany.getName());
					prest.setString(3, tempCompany.getLinkman());
					prest.setString(4, tempCompany.getPhone());
					prest.setString(5, tempCompany.getEmail());
					prest.setString(6, sysUser.getManage());
					prest.addBatch();
				}
				prest.executeBatch();
			}
			
			//serarch the task code group
			String sql_searchTaskCodeGroup="select  id,define_type,name,max_length   from pm_task_codes_define where tenant_id='0'";
			prest=conn.prepareStatement(sql_searchTaskCodeGroup);
			rs=prest.executeQuery();
			List<PmTaskCodeGroupDto> codeGroupList=new ArrayList<>();
			while(rs.next()){
				PmTaskCodeGroupDto codeGroup=new PmTaskCodeGroupDto();
				// The old id is kept so the group's task codes can still be found after the group
				// is given its new UUID.
				codeGroup.setOldId(rs.getString("id"));
				codeGroup.setDefine_type(rs.getString("define_type"));
				codeGroup.setName(rs.getString("name"));
				// max_length is read as an int, held in the DTO as a string, and parsed back to an
				// int at insert time.
				codeGroup.setMax_length(new StringBuilder().append(
						rs.getInt("max_length")).toString());
				codeGroup.setId(UUUid.getUUID());
				codeGroupList.add(codeGroup);
			}
			rs=null;
			
			if(codeGroupList.size()>0){
				String sql_insertCodeGroup="insert into pm_task_codes_define(id,define_type,name,max_length,tenant_id) values(?,?,?,?,?)";
				prest=conn.prepareStatement(sql_insertCodeGroup);
				for(PmTaskCodeGroupDto tempCodeGroup:codeGroupList){
					prest.setString(1, tempCodeGroup.getId());
					prest.setString(2, tempCodeGroup.getDefine_type());
					prest.setString(3, tempCodeGroup.getName());
					prest.setInt(4, Integer.parseInt(tempCodeGroup.getMax_length()));
					prest.setString(5, sysUser.getManage());
					prest.addBatch();
				}
				prest.executeBatch();
				
				// select the task code
				String sql_searchCode="select code,description,define_id  from pm_task_codes where define_id=?";
				prest=conn.prepareStatement(sql_searchCode);
				List<PmTaskCodeDto> taskCodeList=new ArrayList<>();
				// Codes are looked up by the old group id and attached to the new group id, so
				// every copied code points at the copied group.
				for(PmTaskCodeGroupDto tempCodeGroup:codeGroupList){
					prest.setString(1, tempCodeGroup.getOldId());
					rs=prest.executeQuery();
					while(rs.next()){
						PmTaskCodeDto taskCode=new PmTaskCodeDto();
						taskCode.setId(UUUid.getUUID());
						taskCode.setCode(rs.getString("code"));
						taskCode.setDescription(rs.getString("description"));
						taskCode.setDefine_id(tempCodeGroup.getId());
						taskCodeList.add(taskCode);
					}
					rs=null;
				}
				if(taskCodeList.size()>0){
					String sql_insertCode="insert into pm_task_codes(id,code,description,define_id,tenant_id)  values(?,?,?,?,?)";
					prest=conn.prepareStatement(sql_insertCode);
					for(PmTaskCodeDto tempCode:taskCodeList){
						prest.setString(1, tempCode.getId());
						prest.setString(2, tempCode.getCode());
						prest.setString(3, tempCode.getDescription());
						prest.setString(4, tempCode.getDefine_id());
						prest.setString(5, sysUser.getManage());
						prest.addBatch();
					}
					prest.executeBatch();
				}
				
				
			}
			
			//serach the department
			String sql_searchdepartment="select id,departName,parentId,fax,address,workPhone,comment from pm_resource_department where tenant_id='0'";
			List<PmDepartmentDto> departMentList=new ArrayList<>();
			prest=conn.prepareStatement(sql_searchdepartment);
			rs=prest.executeQuery();
			while(rs.next()){
				PmDepartmentDto depart=new PmDepartmentDto();
				depart.setOldId(rs.getString(1));
				depart.setDepartName(rs.getString(2));
				depart.setParentId(rs.getString(3));
				depart.setFax(rs.getString(4));
				depart.setAddress(rs.getString(5));
				depart.setWorkPhone(rs.getString(6));
				depart.setComment(rs.getString(7));
				depart.setId(UUUid.getUUID());
				departMentList.add(depart);
			}
			if(departMentList.size()>0){
				// Compares every department with every other, which takes quadratic time. For
				// example, if department A has old id a1 and new id X, any department whose
				// parentId is a1 gets X.
				for(PmDepartmentDto parentDepart:departMentList){
					for(PmDepartmentDto childrenDepart:departMentList){
						if(childrenDepart.getParentId()!=null && parentDepart.getOldId().equals(childrenDepart.getParentId())){
							childrenDepart.setParentId(parentDepart.getId());
						}
					}
				}
				String sql_insertDepartment="insert into pm_resource_department(id,departName,parentId,fax,address,workPhone,comment,tenant_id) values(?,?,?,?,?,?,?,?)";
				prest=conn.prepareStatement(sql_insertDepartment);
				// Departments go in with their remapped parent already set, in a single insert per
				// row.
				for(PmDepartmentDto parentDepart:departMentList){
					prest.setString(1, parentDepart.getId());
					prest.setString(2, parentDepart.getDepartName());
					prest.setString(3, parentDepart.getParentId());
					prest.setString(4, parentDepart.getFax());
					prest.setString(5, parentDepart.getAddress());
					prest.setString(6, parentDepart.getWorkPhone());
					prest.setString(7, parentDepart.getComment());
					prest.setString(8, sysUser.getManage());
					prest.addBatch();
				}
				prest.executeBatch();
			}
			
			//searcg the category
			String sql_searchcategry="select id,code,name,description,type_id  from pm_category where tenant_id='0'";
			prest=conn.prepareStatement(sql_searchcategry);
			List<PmCategoryDto> categoryList=new ArrayList<>();
			rs=prest.executeQuery();
			while(rs.next()){
				PmCategoryDto categry=new PmCategoryDto();
				categry.setId(UUUid.getUUID());
				categry.setCode(rs.getString("code"));
				categry.setName(rs.getString("name"));
				categry.setDescription(rs.getString("description"));
				categry.setType_id(rs.getString("type_id"));
				categoryList.add(categry);
			}
			rs=null;
			if(categoryList.size()>0){
				String sql_insertcategry="insert into pm_category(id,code,name,description,type_id,tenant_id) values(?,?,?,?,?,?)";
				prest=conn.prepareStatement(sql_insertcategry);
				for(PmCategoryDto tempCate:categoryList){
					prest.setString(1, tempCate.getId());
					prest.setString(2, tempCate.getCode());
					prest.setString(3, tempCate.getName());
					prest.setString(4, tempCate.getDescription());
					prest.setString(5, tempCate.getType_id());
					prest.setString(6, sysUser.getManage());
					prest.addBatch();
				}
				prest.executeBatch();
			}
	//______________________________expens accout____________________________________		
		//search the expense;
			String sql_searchexpense="select id,code,name,description,parent_id,sequence,tenant_id from pm_expense_account where tenant_id='0'";
			prest=conn.prepareStatement(sql_searchexpense);
			List<PmExpenseAccountDto>expenseList=new ArrayList<>();
			rs=prest.executeQuery();
			while(rs.next()){
				PmExpenseAccountDto eaDto=new PmExpenseAccountDto();
				eaDto.setOldId(rs.getString("id"));
				eaDto.setId(UUUid.getUUID());
				eaDto.setCode(rs.getString("code"));
				eaDto.setName(rs.getString("name"));
				eaDto.setDescription(rs.getString("description"));
				eaDto.setParent_id(rs.getString("parent_id"));
				eaDto.setSequence(rs.getString("sequence"));
				expenseList.add(eaDto);
			}
			rs=null;
			
			if(expenseList.size()>0){
				// Old parent ids are remapped to new ids in the same way as the departments are.
				for(PmExpenseAccountDto parentexpense:expenseList){
					for(PmExpenseAccountDto childrenexpense:expenseList){
						if(childrenexpense.getParent_id()!=null && parentexpense.getOldId().equals(childrenexpense.getParent_id())){
							childrenexpense.setParent_id(parentexpense.getId());
						}
					}
				}
				// Inserted without parent_id; the update batch that follows sets each parent once
				// every copied row exists, so insert order need not follow the tree.
				String sql_insertexpense="insert into pm_expense_account(id,code,name,description,tenant_id) values(?,?,?,?,?)";
				prest=conn.prepareStatement(sql_insertexpense);
				for(PmExpenseAccountDto parentexpense:expenseList){
					prest.setString(1, parentexpense.getId());
					prest.setString(2, parentexpense.getCode());
					prest.setString(3, parentexpense.getName());
					prest.setString(4, parentexpense.getDescription());
					prest.setString(5, sysUser.getManage());
					prest.addBatch();
				}
				prest.executeBatch();
				String sql_updatExpense="update  pm_expense_account set parent_id=? where id=?";
				prest=conn.prepareStatement(sql_updatExpense);
				for(PmExpenseAccountDto parentexpense:expenseList){
					prest.setString(1, parentexpense.getParent_id());
					prest.setString(2, parentexpense.getId());
					prest.addBatch();
				}
				prest.executeBatch();
			}
			
			//search the Eps data
			String sql_searchEps="SELECT id,code,name,parent_id from pm_eps where eps_type = 'EPS'  and tenant_id='0'";
			prest=conn.prepareStatement(sql_searchEps);
			List<SysEpsDto> epsList=new ArrayList<>();
			rs=prest.executeQuery();
			while(rs.next()){
				SysEpsDto tempObj=new SysEpsDto();
				tempObj.setOldId(rs.getString(1));
				tempObj.setId(UUUid.getUUID());
				tempObj.setCode(rs.getString(2));
				tempObj.setName(rs.getString(3));
				tempObj.setParentId(rs.getString(4));
				epsList.add(tempObj);
			}
			rs=null;
			if(epsList.size()>0){
				for(SysEpsDto parentEps:epsList){
					for(SysEpsDto childrenEps:epsList){
						if(childrenEps.getParentId()!=null && parentEps.getOldId().equals(childrenEps.getParentId())){
							childrenEps.setParentId(parentEps.getId());
						}
					}
				}
				// status, review, case_bug and case_req are fixed for every copied row rather than
				// taken from the template.
				String sql_insertEps="insert into pm_eps(id,eps_type,code,name,parent_id,tenant_id,status,review,case_bug,case_req)VALUES(?,?,?,?,?,?,'1',0,0,0)";
				prest=conn.prepareStatement(sql_insertEps);
				for(SysEpsDto parentEps:epsList){
					prest.setString(1, parentEps.getId());
					prest.setString(2, "EPS");
					// The map keeps the id of the last EPS row inserted.
					map.put("eps", parentEps.getId());
					prest.setString(3, parentEps.getCode());
					prest.setString(4, parentEps.getName());
					// Inserted with a null parent; the update batch that follows sets the remapped
					// parent_id.
					prest.setString(5, null);
					prest.setString(6, sysUser.getManage());
					prest.addBatch();
				}
				prest.executeBatch();
				String sql_updateEps="update  pm_eps set parent_id=? where id=?";
				prest=conn.prepareStatement(sql_updateEps);
				for(SysEpsDto parentEps:epsList){
					prest.setString(1, parentEps.getParentId());
					prest.setString(2, parentEps.getId());
					prest.addBatch();
				}
				prest.executeBatch();
				
			}
			
		} else {
			// For levels other than 7, the user gets a person resource under its tenant value,
			// linked to the new sys_user id.
			PmResourceDto dto = new PmResourceDto();
			dto.setCode(sysUser.getResourceCode());
			// The resource name is the login id followed by the display name in 【】 brackets, for
			// example "admin【Admin】".
			dto.setName(new StringBuilder().append(sysUser.getLoginId())
					.append("【").append(sysUser.getUsername()).append("】")
					.toString());
			dto.setIs_active("YES");
			dto.setResource_type("PERSON");
			dto.setUser_id(sysUser.getId());
			dto.setDepartId(sysUser.getDepartId());
			dto.setPrice_unit(sysUser.getPrice());
			dto.setEffective_date(sysUser.getPriceDate());
			dto.setTenant_id(sysUser.getManage());
			// The same connection is passed in, so the resource insert happens on the connection
			// that addUserBefore commits or rolls back.
			rDao.addPmResource(dto, conn);

			// Links the new user to the given company using a fresh UUID row id.
			prest = conn.prepareStatement(sql3);
			prest.setString(1, UUUid.getUUID());
			prest.setString(2, sysUser.getId().toString());
			prest.setString(3, companyId);
			prest.executeUpdate();
		}
	}

}

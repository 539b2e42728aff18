package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.init.impl.StringUtilInitData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class ProjectDAO extends DbConnection implements IProjectDAO {

	private static Log log = LogFactory.getLog(ProjectDAO.class);

	/**
	 * @Description: 获取项目库中权限级别5和2的功能组主键，不存在时从测试中心库复制一份
	 * @param conn
	 * @param projectId
	 * @return String[]
	 * @throws SQLException
	 */
	public String[] getRole_fun_group(Connection conn, Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Index 0 holds the level-5 group key and index 1 the level-2 group key. Either may be
		// null when its copy returns no generated key.
		String priorityId[] = new String[2];
		String sql = new StringBuilder("select pk_id from testcenter_").append(projectId).append(".priority_table where fun_group_name='user_table_access_level5'").toString();
		ps = conn.prepareStatement(sql);
		rs = ps.executeQuery();
		if (rs.next()) {
			priorityId[0] = rs.getObject(1).toString();
		} else {
			Statement sta = conn.createStatement();
			// The first selected value 0 lets MySQL assign a new auto-increment key, unless
			// NO_AUTO_VALUE_ON_ZERO is set. The second column is replaced by projectId. If no
			// generated key comes back, this slot stays null.
			sta.executeUpdate(new StringBuilder("insert into testcenter_").append(projectId).append(".priority_table SELECT 0,").append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=6").toString());
			rs = sta.getGeneratedKeys();
			if (rs.next()) {
				priorityId[0] = rs.getObject(1).toString();
			}
		}
		String sqlc = new StringBuilder("select pk_id from testcenter_").append(projectId).append(".priority_table where fun_group_name='user_table_access_level2'").toString();
		ps = conn.prepareStatement(sqlc);
		rs = ps.executeQuery();
		if (rs.next()) {
			priorityId[1] = rs.getObject(1).toString();
		} else {
			Statement sta = conn.createStatement();
			sta.executeUpdate(new StringBuilder("insert into testcenter_").append(projectId).append(".priority_table SELECT 0,").append(projectId).append(",priority_field,FUN_GROUP_NAME,remark,access_level,IS_DEFAULT FROM testcenter.priority_table p where p.pk_id=3").toString());
			rs = sta.getGeneratedKeys();
			if (rs.next()) {
				priorityId[1] = rs.getObject(1).toString();
			}
		}
		return priorityId;
	}

	/**
	 * This copies attribute, custom field and category settings from the template project's
	 * database. The select * copies require both databases to share the same column layout, and
	 * the target rows must not already exist, or the insert fails on duplicate keys.
	 */
	public void ModuleAttributeBaseInfo(Connection conn, int projectId, int moduleProId) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		// 属性模块
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".attribute select * from testcenter_").append(moduleProId).append(".attribute").toString());
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".attributeproject select fk_attribute_id,").append(projectId).append(",ap_moduletype,ap_order_id,column_seq,default1 from testcenter_").append(moduleProId).append(".attributeproject").toString());
		// 用户定制模块
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".custom_field_table select * from testcenter_").append(moduleProId).append(".custom_field_table").toString());
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".custom_field_project_table select field_id,").append(projectId).append(",sequence,column_seq from testcenter_").append(moduleProId).append(".custom_field_project_table").toString());
		// 目录模块
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".project_category_table (project_id,user_id,category,parent_id ) select ").append(projectId).append(",user_id,category,parent_id from testcenter_").append(moduleProId).append(".project_category_table").toString());
		// Each statement runs on its own. After a failure midway, the earlier inserts remain
		// unless the caller's connection is inside a transaction.
		sta.close();
	}

	/**
	 * @Description: 通用模块有模块上传文件时，需将配置文件也复制一份
	 * @param projectId
	 * @param moduleProId
	 * @param realPath
	 *            void
	 */
	public void ModuleUploadConfig(Integer projectId, Integer moduleProId, String realPath) {
		File file = null;
		FileInputStream is = null;
		FileOutputStream ou = null;
		// realPath must end with a separator because "file/" is appended directly. With realPath
		// "/app/", moduleProId 7 and projectId 12, "/app/file/7/reqUploadConfig/7.xml" is copied
		// to "/app/file/12/reqUploadConfig/12.xml".
		String modulepath = realPath.concat("file/").concat(moduleProId.toString());
		String path = realPath.concat("file/").concat(projectId.toString());
		String reqConfig = modulepath.concat("/reqUploadConfig/").concat(moduleProId + ".xml");
		String caseConfig = modulepath.concat("/testCase").concat("/caseUploadConfig/").concat(moduleProId + ".xml");
		file = new File(reqConfig);
		// A missing source file is skipped silently, and the two config files are handled
		// independently.
		if (file.exists()) {
			String mkdpath = path.concat("/reqUploadConfig/");
			File newfile = new File(mkdpath);
			newfile.mkdirs();
			File ff = new File(mkdpath.concat(new StringBuilder(projectId.toString()).append(".xml").toString()));
			// An existing target file is overwritten. Copy errors are printed and not passed to
			// the caller.
			try {
				int b = 0;
				is = new FileInputStream(file);
				ou = new FileOutputStream(ff);
				while ((b = is.read()) != -1) {
					ou.write(b);
				}
				is.close();
				ou.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		file = new File(caseConfig);
		if (file.exists()) {
			String mkdpath = path.concat("/testCase/caseUploadConfig/");
			File newfile = new File(mkdpath);
			newfile.mkdirs();
			File ff = new File(mkdpath.concat(new StringBuilder(projectId.toString()).append(".xml").toString()));
			try {
				int b = 0;
				is = new FileInputStream(file);
				ou = new FileOutputStream(ff);
				while ((b = is.read()) != -1) {
					ou.write(b);
				}
				is.close();
				ou.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Description: 删除项目数据库，并将测试中心主表中相应项目数据删除！
	 * @param con
	 * @param projectId
	 *            void
	 * @throws SQLException
	 */
	public void deleteDatabase(Connection con, Integer projectId) throws SQLException {
		Statement sta = con.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		// DROP DATABASE commits immediately in MySQL, so it stays done even if the row delete that
		// follows fails.
		sta.executeUpdate(new StringBuilder("drop database if exists ").append(databaseName).toString());
		sta.close();
		deleteProjectById(con, projectId);
	}

	/**
	 * @Description: 删除项目表中项目信息
	 * @param con
	 * @param projectId
	 *            void
	 * @throws SQLException
	 */
	public void deleteProjectById(Connection con, Integer projectId) throws SQLException {
		Statement sta = con.createStatement();
		sta.executeUpdate(new StringBuilder("delete from testcenter.project_table where id = ").append(projectId).toString());
		sta.close();
	}

	/**
	 * 
	 * @Description: 创建数据库
	 * @param conn
	 * @param projectId
	 * @param realPath
	 *            void
	 * @throws Exception
	 */
	public void createProjectDataBase(Connection conn, Integer projectId, String realPath) throws Exception {
		Statement sta = conn.createStatement();
		StringBuffer cmd_str = new StringBuffer();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		System.out.println(new StringBuilder("项目名称:").append(databaseName).toString());
		try {
			// Any existing database for this project id is dropped first, so the following CREATE
			// always builds an empty one in gb2312.
			sta.execute(new StringBuilder("DROP DATABASE IF EXISTS ").append(databaseName).toString()); // 删除可能存在的该数据库
			sta.executeUpdate(new StringBuilder("CREATE DATABASE IF NOT EXISTS ").append(databaseName).append(" CHARSET=gb2312;").toString()); // 创建数据库
			sta.close();
			System.out.println("数据库创建完成!");
			// This code reads index 0 as host, 1 as user name, 2 as password and 4 as port; index
			// 3 is not used here.
			String[] databaseinfo = getDBConfig1();
			String ip = databaseinfo[0];
			String userName = databaseinfo[1];
			String password = databaseinfo[2];
			String port = databaseinfo[4];
			log.info(new StringBuilder("ip:").append(ip).append("  userName:").append(userName).append("  password:").append("******").append("  port:").append(port).toString());
			// The script must be at realPath + "WEB-INF/mysql/TC_testcenter.sql". If it is
			// missing, the exception is raised after the empty database has already been created.
			realPath = realPath.concat("WEB-INF/mysql/").concat("TC_testcenter.sql");
			log.info(new StringBuilder("path:").append(realPath).toString());
			File file = new File(realPath);
			if (!file.exists()) { // 如果sql文件不存在抛出异常
				throw new Exception("未找到数据文件");
			}
			cmd_str.append("mysql");
			cmd_str.append(new StringBuilder(" -h").append(ip).toString());
			cmd_str.append(new StringBuilder(" -P").append(port).toString());
			cmd_str.append(new StringBuilder(" -u").append(userName).toString());
			cmd_str.append(new StringBuilder(" -p").append(password).toString());
			cmd_str.append(new StringBuilder(" ").append(databaseName).append("<").toString());
			cmd_str.append(new StringBuilder("\"").append(realPath).append("\"").toString());

			// systemFlag values 0 and 2 take the cmd /c branch; any other value runs the command
			// through sh -c.
			Process process = null;
			System.out.println(new StringBuilder("目前的系统为 ：").append(StringUtilInitData.systemFlag).toString());

			// 判断系统
			if (StringUtilInitData.systemFlag != 0 && StringUtilInitData.systemFlag != 2) {
				// 仅用于输出，密码不写入
				String cmd = new StringBuilder("sh ").append(realPath.replace(".sql", ".sh")).append(" ").append(ip).append(" ").append(port).append(" ").append(userName).append(" ").append("******").append(" ").append(databaseName).append(" ").append(realPath).toString();
				System.out.println(new StringBuilder("#########  :").append(cmd).toString());
				process = Runtime.getRuntime().exec(new String[] { "sh", "-c", cmd_str.toString() });
				System.out.println("sh执行中<<<<<<<<<<<<<<<<<<");

			} else {
				// windows专用
				log.info("################window 创建");
				process = Runtime.getRuntime().exec(new StringBuilder("cmd /c ").append(cmd_str.toString()).toString());
			}

			System.out.println("数据导入中......");

			// Only stderr is read, until the client closes it. The value returned by waitFor is
			// not examined, so success is judged by stderr content alone.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String s;
			// 除密码警告外，错误输出中的任何一行都视为导入失败
			while ((s = bufferedReader.readLine()) != null)
				if (!s.startsWith("Warning: Using a password on the command line interface can be insecure")) {
					throw new Exception(s);
				}
			process.waitFor();
			System.out.println("数据导入完成!");
		} catch (Exception e) {
			// The pattern is case-sensitive, so only the password flag is masked and the uppercase
			// port flag stays visible; for example " -P3306 -pabc" becomes " -P3306 -p******".
			String maskedCmd = cmd_str.toString().replaceAll(" -p\\S*", " -p******");
			System.out.println("数据库创建失败!");
			System.out.println(maskedCmd);
			log.error(e.getMessage());
			log.error(maskedCmd);
			throw e;
		} finally {
			this.closeSession(null, sta, null, null);
		}
	}

	/**
	 * 
	 * @Description: 读取xml配置获取数据库地址、用户名与密码
	 * @param realPath
	 * @return
	 * @throws Exception
	 *             String[]
	 */
	public String[] readHibernateXML(String realPath) throws Exception {
		// The result is [host:port, user name, password]. Any property not found in the file stays
		// null.
		String[] databaseInfo = new String[3];
		String path = new StringBuilder(String.valueOf(realPath)).append("WEB-INF/hibernate.cfg.xml").toString();
		SAXBuilder saxBuilde = new SAXBuilder();
		// External entities are turned off so that references in the config file do not make the
		// parser fetch other files or URLs.
		saxBuilde.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilde.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document document = saxBuilde.build(new File(path));
			Element rootElement = document.getRootElement();
			Element sessionFactory = rootElement.getChild("session-factory");
			List<Element> elementList = sessionFactory.getChildren();
			for (Element element : elementList) {
				if (element.getAttribute("name") != null && "connection.url".equals(element.getAttribute("name").getValue())) {
					databaseInfo[0] = element.getTextTrim().split("/")[2].trim();
				}
				if (element.getAttribute("name") != null && "connection.username".equals(element.getAttribute("name").getValue())) {
					databaseInfo[1] = element.getTextTrim();
				}
				if (element.getAttribute("name") != null && "connection.password".equals(element.getAttribute("name").getValue())) {
					databaseInfo[2] = element.getTextTrim();
				}
			}
			return databaseInfo;
		} catch (Exception e) {
			throw e;
		}
	}

	public static void main(String[] arg) {

		new ProjectDAO();
		try {
			String password = "PASSWORD_PLACEHOLDER";
			String databaseName = "testcenter_8";
			String path = "D:\\workspace\\workTestLab5.5\\.metadata\\.plugins\\org.eclipse.wst.server.core\\tmp1\\wtpwebapps\\TestLab\\WEB-INF/mysql/TC_blank.sql";
			String sql = "mysql -h" + "127.0.0.1" + " -P" + "3306" + " -u" + "root" + " -p" + password + " " + databaseName + "<" + path;
			Process process = null;
			process = Runtime.getRuntime().exec(new StringBuilder("cmd /c ").append(sql).toString());
			System.out.println("数据导入中......");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String s = null;
			// Unlike createProjectDataBase, any first stderr line counts as failure here,
			// including the password warning.
			if ((s = bufferedReader.readLine()) != null) {
				throw new Exception(s); // 错误输出中有内容即视为导入失败
			}
			process.waitFor();
			System.out.println("数据导入完成!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addProjectInfo(Connection conn, Integer projectId) throws SQLException {
		Statement sta = conn.createStatement();
		String newDatabaseTableName = new StringBuilder("testcenter_").append(projectId).append(".project_table").toString();
		System.out.println(new StringBuilder("插入时项目名称:").append(newDatabaseTableName).toString());
		String oldDatabaseTableName = "testcenter.project_table";
		StringBuffer clumn = new StringBuffer("id,name,status,enabled,view_state,access_min,description,createDate,workflow,");
		clumn.append("pro_code,pro_info,pro_type,pro_scope,pro_parent_system,pro_pm,");
		clumn.append("pro_pm_phone,pro_test_type,pro_planBeginTime,pro_planEndTime,");
		clumn.append("pro_testResouce,pro_testManager,pro_tm_phone,pro_beginTime,pro_endTime,");
		clumn.append("pro_person_number,pro_req_code");
		StringBuffer sql = new StringBuffer(new StringBuilder("insert into ").append(newDatabaseTableName).append("(").toString());
		sql.append(clumn);
		// Insert and select share one column list, so both project_table definitions must contain
		// every listed column. An id that does not exist copies nothing and raises no error.
		sql.append(new StringBuilder(") select ").append(clumn).append(" from ").append(oldDatabaseTableName).append(" where id = ").append(projectId).toString());
		sta.execute(sql.toString());
		sta.close();
	}

	/**
	 * 
	 * @Description: 将项目负责人或测试经理新增到 项目下 表中
	 * @param conn
	 * @param projectId
	 * @param pmArr
	 * @throws SQLException
	 *             void
	 */
	public void addUserToProject(Connection conn, Integer projectId, String pmArr[]) throws SQLException {
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count," + "lost_password_request_count,failed_login_count";
		PreparedStatement sta = conn.prepareStatement(new StringBuilder("insert into ").append(databaseName).append(".user_table(").append(clumn).append(",current_project_id) select ").append(clumn).append(",").append(projectId).append(" from testcenter.user_table where id = ?").toString());
		sta.setString(1, pmArr[0]);
		sta.execute();
		// The second user is inserted only when present and different from the first, so one
		// person is never inserted twice. pmArr needs at least two elements. An id missing from
		// testcenter.user_table inserts no row and raises no error.
		if (pmArr[1] == null || "".equals(pmArr[1]) || pmArr[0].equals(pmArr[1])) {

		} else {
			sta.setString(1, pmArr[1]);
			sta.execute();
		}
		sta.close();
	}

	/**
	 * @Description: 将通用模块项目的用户复制到新项目中，并返回模块项目的项目负责人与测试经理
	 * @param conn
	 * @param projectId
	 * @param moduleProId
	 * @return Integer[]
	 * @throws SQLException
	 */
	public Integer[] ModuleaddUserToProject(Connection conn, Integer projectId, Integer moduleProId) throws SQLException {
		Statement sta = conn.createStatement();
		int modulePro_pm = 0;
		int modulePro_testManager = 0;
		// A null or empty pro_pm or pro_testManager is returned as 0; a non-numeric value throws
		// NumberFormatException. If several rows matched, the last one would win.
		ResultSet rs = sta.executeQuery(new StringBuilder("select pro_pm,pro_testManager from testcenter.project_table where id=").append(moduleProId).toString());
		while (rs.next()) {
			if (rs.getString(1) != null && !"".equals(rs.getString(1))) {
				modulePro_pm = Integer.parseInt(rs.getString(1));
			}
			if (rs.getString(2) != null && !"".equals(rs.getString(2))) {
				modulePro_testManager = Integer.parseInt(rs.getString(2));
			}
		}
		System.out.println(new StringBuilder("ModulePro_PM").append(modulePro_pm).toString());
		System.out.println(new StringBuilder("ModulePro_TestPM").append(modulePro_testManager).toString());
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		String clumn = "id,username,realname,password,email,phone,mobile,date_created,last_visit,enabled,protected,access_level,login_count," + "lost_password_request_count,failed_login_count";
		// Every user of the template project is copied, with current_project_id rewritten to the
		// new project.
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".user_table(").append(clumn).append(",current_project_id) select ").append(clumn).append(",").append(projectId).append(" from testcenter_").append(moduleProId).append(".user_table").toString());
		sta.close();
		Integer[] laoManager = { modulePro_pm, modulePro_testManager };
		return laoManager;
	}

	/**
	 * 
	 * @Description: 添加用户与项目相关信息
	 * @param Connection
	 *            conn
	 * @param Integer
	 *            projectId
	 * @param String[]
	 *            pmArr
	 * @throws SQLException
	 *             void
	 */
	public void addUserRelevanceProject(Connection conn, Integer projectId, String pmArr[]) throws SQLException {
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		System.out.println(pmArr[0]);
		PreparedStatement projectSta = conn.prepareStatement(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) value(").append(projectId).append(",?,?,0)").toString());
		PreparedStatement centerSta = conn.prepareStatement(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail) value(").append(projectId).append(",?,?,0)").toString());
		// 往项目新库中括入项目的管理员
		projectSta.setString(1, pmArr[0]);
		projectSta.setInt(2, 5);
		projectSta.execute();
		// 往测试中心库中括入项目的管理员
		centerSta.setString(1, pmArr[0]);
		centerSta.setInt(2, 5);
		centerSta.execute();
		// The first user always gets access level 5. The second gets level 2 only when present and
		// different from the first. Each row is written to both the project database and
		// testcenter.
		if (pmArr[1] == null || "".equals(pmArr[1]) || pmArr[0].equals(pmArr[1])) {

		} else {
			projectSta.setString(1, pmArr[1]);
			projectSta.setInt(2, 2);
			projectSta.execute();
			centerSta.setString(1, pmArr[1]);
			centerSta.setInt(2, 2);
			centerSta.execute();

		}
		projectSta.close();
		centerSta.close();
	}

	/**
	 * @Description: 将通用模块项目的用户与项目关联复制到新项目中，并添加新项目的管理员
	 * @param conn
	 * @param projectId
	 * @param moduleProId
	 * @param pma
	 * @param condition
	 *            void
	 * @throws SQLException
	 */
	public void ModuleaddUserRelevanceProject(Connection conn, Integer projectId, Integer moduleProId, String[] pma, String condition) throws SQLException {
		Statement sta = conn.createStatement();
		String databaseName = new StringBuilder("testcenter_").append(projectId).toString();// 新数据库名称
		// condition is a comma-separated list of user ids to leave out of the copy, with one
		// placeholder per entry: "3, 8" gives "?,?" bound to "3" and "8". An empty string yields
		// one placeholder bound to "".
		String[] conditionIds = condition.split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < conditionIds.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		PreparedStatement copySta = conn.prepareStatement(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) select ").append(projectId).append(",user_id,access_level,is_book_mail from testcenter_").append(moduleProId).append(".project_user_list_table where user_id not in(").append(marks).append(")").toString());
		for (int i = 0; i < conditionIds.length; i++) {
			copySta.setString(i + 1, conditionIds[i].trim());
		}
		copySta.execute();
		copySta.close();
		// The same placeholders and values are reused, so the project database and testcenter
		// receive the same set of copied users.
		copySta = conn.prepareStatement(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail) select ").append(projectId).append(",user_id,access_level,is_book_mail from testcenter_").append(moduleProId).append(".project_user_list_table where user_id not in(").append(marks).append(")").toString());
		for (int i = 0; i < conditionIds.length; i++) {
			copySta.setString(i + 1, conditionIds[i].trim());
		}
		copySta.execute();
		copySta.close();
		// 往项目新库中括入项目的管理员
		sta.execute(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) values (").append(projectId).append(",").append(Integer.parseInt(pma[0])).append(",5,0)").toString());
		// 往测试中心库中括入项目的管理员
		sta.execute(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail)values (").append(projectId).append(",").append(Integer.parseInt(pma[0])).append(",5,0)").toString());
		// pma[1] may be empty but not null, because null reaches Integer.parseInt and throws. The
		// ids are compared as numbers, so "07" and "7" count as the same user.
		if ("".equals(pma[1]) || Integer.parseInt(pma[0]) == Integer.parseInt(pma[1])) {
		} else {
			sta.execute(new StringBuilder("insert into ").append(databaseName).append(".project_user_list_table(project_id,user_id,access_level,is_book_mail) values (").append(projectId).append(",").append(Integer.parseInt(pma[1])).append(",2,0)").toString());
			// 往测试中心库中括入项目的管理员
			sta.execute(new StringBuilder("insert into testcenter.project_user_list_table(project_id,user_id,access_level,is_book_mail)values (").append(projectId).append(",").append(Integer.parseInt(pma[1])).append(",2,0)").toString());
		}
		sta.close();
	}

}

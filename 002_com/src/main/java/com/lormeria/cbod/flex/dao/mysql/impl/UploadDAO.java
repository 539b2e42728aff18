/*
 * Writes and reads uploaded-file records: it inserts rows into scenecasefile, file_manage and
 * bug_file_table and returns their generated ids, updates a file's remark, lists the files of a
 * module, and deletes files in one batch. Each writing method takes the JDBC connection of a new
 * Hibernate session and turns auto-commit off. It commits after its statement succeeds and, on
 * SQLException, logs, rolls back and rethrows. Resources are released in finally through the
 * inherited closeSession. loadFiles instead uses a Hibernate native query and the one-argument
 * closeSession.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IUploadDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import com.ralrivo.tc.dao.UserInfoDAO;
import java.sql.Date;

public class UploadDAO extends UserInfoDAO implements IUploadDAO {

	private static Log log = LogFactory.getLog(UploadDAO.class);

	/**
	 * 保存文件信息
	 * 
	 * @param file
	 * @throws SQLException
	 */
	public Integer saveFile(FileManage file) throws SQLException {
		// Returns the generated id of the new scenecasefile row, or null if the driver returns no
		// key.
		Integer fileId = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is off, so the insert and the key read are committed together. On
			// SQLException the error is logged, rolled back and rethrown.
			conn.setAutoCommit(false);
			// The twelve names must stay in the same order as the ? marks and the setter calls
			// below, which run index from 1 to 12.
			String column = "cycleId,ProjectId,Module_type,Module_Id,File_name,Save_path,File_type,size,createUser,createDate,Last_modified,FileSource";
			ps = conn.prepareStatement("insert into scenecasefile(" + column
					+ ") values (?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			ps.setInt(index++, file.getCycleId());
			ps.setInt(index++, file.getProjectId());
			ps.setInt(index++, file.getModuleType());
			ps.setInt(index++, file.getModuleId());
			ps.setString(index++, file.getFileName());
			ps.setString(index++, file.getSavePath());
			ps.setInt(index++, file.getFileType());
			ps.setString(index++, file.getSize());
			ps.setString(index++, file.getCreateUser());
			// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
			// The creation date fills both createDate and Last_modified, as text in year-month-day
			// hour:minute:second form.
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ps.setString(index++, s.format(file.getCreateDate()));
			ps.setString(index++, s.format(file.getCreateDate()));
			ps.setString(index++, file.getFileSource());
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			if (rs.next()) {
				fileId = rs.getInt(1);
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// 回滚事务
			conn.rollback();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}

		return fileId;
	}

	/**
	 * 保存文件信息
	 * 
	 * @param file
	 * @throws SQLException
	 */
	public Integer savecaseFile(FileManage file) throws SQLException {
		Integer fileId = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Same steps as saveFile but into file_manage, with eleven columns and no cycleId.
			String column = "ProjectId,Module_type,Module_Id,File_name,Save_path,File_type,size,createUser,createDate,Last_modified,FileSource";
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("insert into file_manage(" + column
					+ ") values (?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			ps.setInt(index++, file.getProjectId());
			ps.setInt(index++, file.getModuleType());
			ps.setInt(index++, file.getModuleId());
			ps.setString(index++, file.getFileName());
			ps.setString(index++, file.getSavePath());
			ps.setInt(index++, file.getFileType());
			ps.setString(index++, file.getSize());
			ps.setString(index++, file.getCreateUser());
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ps.setString(index++, s.format(file.getCreateDate()));
			ps.setString(index++, s.format(file.getCreateDate()));
			ps.setString(index++, file.getFileSource());
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			if (rs.next()) {
				fileId = rs.getInt(1);
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// 回滚事务
			conn.rollback();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}

		return fileId;
	}

	/**
	 * Inserts one bug_file_table row, with the file bytes in content, and returns its generated id
	 * or null. dateAdded is written as given, with no formatting.
	 */
	public Integer saveBugFile(BugFileTable bugfile, int projectId)
			throws SQLException {
		Integer fileId = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String column = "bug_id,title,description,diskfile,filename,folder,filesize,file_type,date_added,content";
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("insert into bug_file_table(" + column
					+ ") values (?,?,?,?,?,?,?,?,?,?)",
					Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			ps.setInt(index++, bugfile.getBugId());
			ps.setString(index++, bugfile.getTitle());
			ps.setString(index++, bugfile.getDescription());
			ps.setString(index++, bugfile.getDiskfile());
			ps.setString(index++, bugfile.getFilename());
			ps.setString(index++, bugfile.getFolder());
			ps.setLong(index++, bugfile.getFilesize());
			ps.setString(index++, bugfile.getFileType());
			ps.setString(index++, bugfile.getDateAdded());
			ps.setBytes(index++, bugfile.getContent());
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			if (rs.next()) {
				fileId = rs.getInt(1);
			}
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// 回滚事务
			conn.rollback();
			throw e;
		} finally {
			closeSession(rs, ps, conn, session);
		}

		return fileId;
	}

	/**
	 * Sets the remark and stamps Last_modified with the current time. The update count is not
	 * read, so the given id is returned even if no row has that id.
	 */
	public Integer updateFile(Integer id, String remark, Integer projectId)
			throws SQLException {
		Integer fileId = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn
					.prepareStatement("update file_manage set remark = ?,Last_modified = ? where id = ?");
			ps.setString(1, remark);
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ps.setString(2, s.format(StringUtil.getNow()));
			ps.setInt(3, id);
			ps.executeUpdate();
			conn.commit();
			fileId = id;
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// 回滚事务
			conn.rollback();
			throw e;
		} finally {
			closeSession(null, ps, conn, session);
		}

		return fileId;
	}

	/**
	 * 加载文件信息
	 * 
	 * @param moduleId
	 * @param moduleType
	 * @param projectId
	 */
	public List<FileManage> loadFiles(Integer moduleId, Integer moduleType,
			Integer projectId) {
		// Hibernate's positional parameters here count from zero, unlike JDBC's, so 0, 1 and 2
		// bind the project, module type and module id. addEntity maps each row onto FileManage.
		Session session = null;
		// The initial empty list is replaced by the query result. If the query throws, the
		// exception propagates after the session is closed.
		List<FileManage> fileList = new ArrayList<FileManage>();
		try {
			session = openSession();
			fileList = session
					.createSQLQuery(
							"select * from file_manage where projectId = ? and Module_type = ? and Module_Id = ?")
					.addEntity(FileManage.class).setInteger(0,
							projectId.intValue()).setInteger(1,
							moduleType.intValue()).setInteger(2,
							moduleId.intValue()).list();

		} finally {
			closeSession(session);
		}

		return fileList;
	}

	public void deleteFiles(List<FileManage> deleteFiles, Integer projectId)
			throws SQLException {
		// Deletes file_manage rows by the id of each given FileManage. An empty list runs an empty
		// batch and still commits.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("delete from file_manage where id = ?");
			int deleteFilesLen = deleteFiles.size();
			FileManage file = null;
			for (int i = 0; i < deleteFilesLen; i++) {
				file = deleteFiles.get(i);
				// The one prepared statement is reused for every file; each setInt replaces the id
				// before addBatch records the current parameters.
				ps.setInt(1, file.getId());
				// One delete per file, sent as a single batch and committed together. On
				// SQLException the whole batch is rolled back and the error is rethrown.
				ps.addBatch();
			}
			ps.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// 回滚事务
			conn.rollback();
			throw e;
		} finally {
			closeSession(null, ps, conn, session);
		}
	}

}

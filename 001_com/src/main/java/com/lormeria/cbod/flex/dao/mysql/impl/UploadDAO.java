/*
 * Stores and reads file-attachment rows in per-project database schemas through plain JDBC
 * connections taken from Hibernate sessions. Each write method opens a session, turns off
 * auto-commit, runs its statements, commits, and on SQLException prints it, rolls back and
 * rethrows, closing the session in finally. The file_manage schema name comes from
 * setDatabase(projectId), while bug_file_table lives in a schema built from "testcenter_" plus the
 * project id. The insert methods return the new row's generated key.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.lormeria.cbod.flex.dao.inter.IUploadDAO;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class UploadDAO extends UserInfoDAO implements IUploadDAO {
	@Override
	public Integer saveFile(FileManage file) throws SQLException {
		Integer fileId = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The column order must match the order in which the twelve placeholders are bound
			// below.
			String column = "ProjectId,Module_type,Module_Id,File_name,Save_path,File_type,"
					+ "size,createUser,createDate,Last_modified,FileSource,default1";
			session = openSession();
			conn = session.connection();
			// With auto-commit off, the insert only becomes permanent at the explicit commit, so
			// the rollback in the catch block can undo it.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement(("insert into " 
							+ setDatabase(file.getProjectId()) + ".file_manage("
							+ column + ") values (?,?,?,?,?,?,?,?,?,?,?,?)"),
					Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			ps.setInt(index ++, file.getProjectId());
			ps.setInt(index ++, file.getModuleType());
			ps.setInt(index ++, file.getModuleId());
			ps.setString(index ++, file.getFileName());
			ps.setString(index ++, file.getSavePath());
			ps.setInt(index ++, file.getFileType());
			ps.setString(index ++, file.getSize());
			ps.setString(index ++, file.getCreateUser());
			// Both createDate and Last_modified get the same createDate value, so a new row starts
			// out unmodified.
			ps.setDate(index ++, new Date(file.getCreateDate().getTime()));
			ps.setDate(index ++, new Date(file.getCreateDate().getTime()));
			ps.setString(index ++, file.getFileSource());
			// The tier value is stored in default1, which loadFiles matches by prefix.
			ps.setString(index ++, file.getTier());
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			// If the driver returns no generated key, fileId stays null and null is returned.
			if (rs.next()) {
				fileId = rs.getInt(1);
			}
			rs.close();
			ps.close();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
			throw e;
		} finally {
			closeSession(session);
		}
		return fileId;
	}
	
	@Override
	public Integer saveBugFile(BugFileTable bugfile, int projectId) throws SQLException {
		Integer fileId = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String column = "bug_id,title,description,diskfile,filename,"
					+ "folder,filesize,file_type,date_added,content";
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// The project id becomes part of the schema name, so project 7 writes to
			// testcenter_7.bug_file_table.
			ps = conn.prepareStatement(("insert into testcenter_"+projectId+".bug_file_table("
							+ column + ") values (?,?,?,?,?,?,?,?,?,?)"),
					Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			ps.setInt(index ++, bugfile.getBugId());
			ps.setString(index ++, bugfile.getTitle());
			ps.setString(index ++, bugfile.getDescription());
			ps.setString(index ++, bugfile.getDiskfile());
			ps.setString(index ++, bugfile.getFilename());
			ps.setString(index ++, bugfile.getFolder());
			ps.setLong(index ++, bugfile.getFilesize());
			ps.setString(index ++, bugfile.getFileType());
			ps.setString(index ++, bugfile.getDateAdded());
			// The file content is stored as raw bytes in the same row as its metadata.
			ps.setBytes(index ++, bugfile.getContent());
			ps.executeUpdate();
			rs = ps.getGeneratedKeys();
			if (rs.next()) {
				fileId = rs.getInt(1);
			}
			rs.close();
			ps.close();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
			throw e;
		} finally {
			closeSession(session);
		}
		return fileId;
	}
    
	@Override
	public Integer updateFile(Integer id,String remark,Integer projectId) throws SQLException{
		Integer file_id=null;
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("update " 
					+ setDatabase(projectId) + ".file_manage set remark = ? where id = ?");
			ps.setString(1, remark);
			ps.setInt(2,id);
			ps.executeUpdate();
			ps.close();
			conn.commit();
			// The id is returned once the commit succeeds, even if no row had that id, because the
			// update count is not checked.
			file_id = id;
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
			throw e;
		} finally {
			closeSession(session);
		}
		return file_id;
		
	}
	
	@Override
	public List<FileManage> loadFiles(Integer moduleId, Integer moduleType, Integer projectId,String tier) {
		// The session and connection are opened before the try, and the finally block closes them.
		Session session=this.openSession();
		Connection conn = session.connection();
		PreparedStatement pst = null;
		ResultSet rs = null;
		List<FileManage> fileList=new ArrayList<FileManage>();
		 
		String sql = "select * from " + setDatabase(projectId) 
				+ ".file_manage where projectId = ? and Module_type = ? "
				+ "and default1 like ? and Module_Id = ?";
		try {
			pst = conn.prepareStatement(sql);
			pst.setInt(1, projectId);
			pst.setInt(2, moduleType);
			// Appending "%" makes LIKE a prefix match, so tier "2" matches stored values "2" and
			// "2b".
			pst.setString(3, tier.concat("%"));
			pst.setInt(4, moduleId);
			rs=pst.executeQuery();
			// Only the listed columns are copied into each FileManage, so other fields, such as
			// moduleId and projectId, stay unset on the results.
			while(rs.next()){
				FileManage fileM=new FileManage();
				fileM.setId(rs.getInt("id"));
				fileM.setSavePath(rs.getString("save_path"));
				fileM.setFileName(rs.getString("file_name"));
				fileM.setSize(rs.getString("size"));
				fileM.setCreateUser(rs.getString("createUser"));
				fileM.setCreateDate(rs.getDate("createDate"));
				fileM.setLastModified(rs.getDate("last_modified"));
				fileM.setRemark(rs.getString("remark"));
				fileM.setFileType(rs.getInt("file_type"));
				fileList.add(fileM);
			}
			return fileList;
		} catch (SQLException e) {
			// The exception is swallowed here, and the method returns whatever rows were read
			// before the failure, possibly an empty list.
			e.printStackTrace();
		}finally{
			closeSession(rs, pst, conn, session);
		}
		return fileList;
	}
	
	@Override
	public void deleteFiles(List<FileManage> deleteFiles, Integer projectId) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("delete from " 
					+ setDatabase(projectId) + ".file_manage where id = ?");
			// Each file adds one delete-by-id to a single batch. An empty list runs an empty batch
			// and still commits.
			int deleteFilesLen = deleteFiles.size();
			FileManage file = null;
			for (int i = 0; i < deleteFilesLen; i ++) {
				file = deleteFiles.get(i);
				ps.setInt(1, file.getId());
				ps.addBatch();
			}
			// The whole batch is in one transaction, so a failure rolls back every delete in it.
			ps.executeBatch();
			ps.close();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
			throw e;
		} finally {
			closeSession(session);
		}
	}
}

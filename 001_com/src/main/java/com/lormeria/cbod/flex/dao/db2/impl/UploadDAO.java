/*
 * Records uploaded-file metadata in file_manage and bug attachments in bug_file_table, and reads,
 * updates or deletes file_manage rows. Each write opens a Hibernate session, turns off auto-commit
 * on its connection, runs the statement and commits; on SQLException it rolls back and rethrows.
 * saveFile stores the tier in default1 and the four-argument loadFiles matches default1 by prefix,
 * so those two work as a pair. savecaseFile and the three-argument loadFiles use the unqualified
 * file_manage table and no tier.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.dao.inter.IUploadDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DefaultSchema;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import java.text.SimpleDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UploadDAO extends UserInfoDAO implements IUploadDAO
{  
	
    /**
     * 保存上传文件属性
     */
    @Override
    public Integer saveFile(FileManage file) throws SQLException
    {
    	// Stays null if the driver returns no generated key.
    	Integer fileId = null; 
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	String column = "ProjectId,Module_type,Module_Id,File_name,Save_path,File_type,size,createUser,createDate,Last_modified,FileSource,default1";
            session = openSession();
            conn = session.connection(); //开启事务
            conn.setAutoCommit(false);
            // The table is qualified with the schema from setDatabase for the file's project.
            // RETURN_GENERATED_KEYS lets the new id be read back.
            ps = conn.prepareStatement(new StringBuilder("insert into ").append(setDatabase(file.getProjectId().intValue())).append(".file_manage(").append(column).append(") values (?,?,?,?,?,?,?,?,?,?,?,?)").toString(),Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setInt(index++, file.getProjectId());
            ps.setInt(index++, file.getModuleType());
            ps.setInt(index++, file.getModuleId());
            ps.setString(index++, file.getFileName());
            ps.setString(index++, file.getSavePath());
            ps.setInt(index++, file.getFileType());
            ps.setString(index++, file.getSize());
            ps.setString(index++, file.getCreateUser());
            // createDate is written to both createDate and Last_modified, as java.sql.Date values
            // built from its milliseconds.
            ps.setDate(index++, new Date(file.getCreateDate().getTime()));
            ps.setDate(index++, new Date(file.getCreateDate().getTime()));
            ps.setString(index++, file.getFileSource());
            // The tier goes into default1, the column that loadFiles filters by prefix.
            ps.setString(index++, file.getTier());
            ps.executeUpdate();
            rs = ps.getGeneratedKeys();
            
            if(rs.next())
          	  fileId = rs.getInt(1);
            
            rs.close();
            ps.close();
            conn.commit(); //提交事务
           
            return fileId;  
       } catch (SQLException e) {
    	   e.printStackTrace();
    	   conn.rollback();//回滚事务
         // On an SQL failure the insert is rolled back and the error is rethrown.
         throw e;
       }finally{
         closeSession(session); //关闭链接
       }
        
    }
    
    /**
     * 保存缺陷上传文件属性
     * @param bugfile
     * @param projectId
     * @return
     * @throws SQLException
     */
    @Override
    public Integer saveBugFile(BugFileTable bugfile, int projectId) throws SQLException
    {
    	Integer fileId = null; 
        Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
        	String column = "bug_id,title,description,diskfile,filename,folder,filesize,file_type,date_added,content";
            session = openSession();
            conn = session.connection(); //开启事务
            conn.setAutoCommit(false);
            // The schema name here comes from DefaultSchema.getDatabase rather than setDatabase.
            String sql = new StringBuilder("insert into ").append(DefaultSchema.getDatabase(projectId)).append(".bug_file_table(").append(column).append(") values (?,?,?,?,?,?,?,?,?,?)").toString();
    		ps = conn.prepareStatement(sql,Statement.RETURN_GENERATED_KEYS);
            int index = 1;
            ps.setInt(index++, bugfile.getBugId());
            ps.setString(index++, bugfile.getTitle());
            ps.setString(index++, bugfile.getDescription());
            ps.setString(index++, bugfile.getDiskfile());
            ps.setString(index++, bugfile.getFilename());
            ps.setString(index++, bugfile.getFolder());
            ps.setLong(index++, bugfile.getFilesize());
            ps.setString(index++, bugfile.getFileType());
            // date_added is the insertion time from StringUtil.getNow, not a value from the bean.
            // The content column holds the file's bytes in the row itself.
            ps.setTimestamp(index++, StringUtil.getNow());
            ps.setBytes(index++, bugfile.getContent());
    	 
            ps.execute();
            rs = ps.getGeneratedKeys();
            
            if(rs.next())
          	  fileId = rs.getInt(1);
           
            conn.commit(); //提交事务
           
            return fileId;  
       } catch (SQLException e) {
    	 e.printStackTrace();
    	 conn.rollback();//回滚事务
         throw e;
       }finally{
    	   closeSession(rs,ps,conn,session); //关闭链接
       }        
    }
    
    /**
     * 更新文件的备注信息
     * @param id
     * @param remark
     * @return
     * @throws SQLException
     */
    @Override
    public Integer updateFile(Integer id, String remark, Integer projectId) throws SQLException{
         // fileId is set to the id after the commit; a failed update is rethrown.
         Integer fileId = null; 
         Session session = null;
         Connection conn = null;
         PreparedStatement ps = null;
         try {
             session = openSession();
             conn = session.connection(); //开启事务
             conn.setAutoCommit(false);
             
             // The number of updated rows is not checked, so an id that matches no row is still
             // returned.
             ps = conn.prepareStatement(new StringBuilder("update ").append(setDatabase(projectId.intValue())).append(".file_manage set remark = ? where id = ?").toString());
             ps.setString(1, remark);
             ps.setInt(2, id);
             ps.executeUpdate();
             
             ps.close();
             conn.commit(); //提交事务
             fileId = id;
    	
         } catch (SQLException e) {
        	 e.printStackTrace();
        	 conn.rollback();//回滚事务
        	 throw e;
         }finally{
        	 closeSession(session); //关闭链接
         }
    	 
    	 return fileId;
    }
    
    /**
     * 加载module_type,module_id下的所有附件
     */
	public List<FileManage> loadFiles(Integer moduleId, Integer moduleType, Integer projectId, String tier) {
		// The session and connection are obtained before the try, so a failure there propagates
		// instead of returning an empty list.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement pst = null;
		ResultSet rs = null;
		List<FileManage> fileList = new ArrayList<FileManage>();
		String sql = new StringBuilder("select * from ").append(setDatabase(projectId.intValue())).append(".file_manage where projectId = ? and Module_type = ? and Module_Id = ? and default1 like ?").toString();
		try{
			pst = conn.prepareStatement(sql);
			pst.setInt(1, projectId);
			pst.setInt(2, moduleType);
			pst.setInt(3, moduleId);
			// Prefix match: files saved with a tier that begins with this value are included, e.g.
			// "01" also matches "0102".
			pst.setString(4, tier.concat("%"));
			rs = pst.executeQuery();
			while(rs.next()){
				FileManage fileM = new FileManage();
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
		}catch (SQLException e) {
			// On an SQL error, the rows read so far are returned instead of an exception.
			e.printStackTrace();
			return fileList;
		}finally{
			closeSession(rs,pst,conn,session); //关闭链接
        }
		return fileList;
	}
	
	/**
	 * 删除附件
	 */
	@Override
	public void deleteFiles(List<FileManage> deleteFiles, Integer projectId) throws SQLException {
		Session session = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try{
            session = openSession();
            conn = session.connection(); //开启事务
            conn.setAutoCommit(false);
            
            // All deletes run as one batch in one transaction. An empty list sends an empty batch
            // and then commits.
            ps = conn.prepareStatement(new StringBuilder("delete from ").append(setDatabase(projectId.intValue())).append(".file_manage where id = ?").toString());
            int deleteFilesLen = deleteFiles.size();
            FileManage file = null;
            for(int i =0; i < deleteFilesLen; i++){
            	file = deleteFiles.get(i);
            	ps.setInt(1, file.getId());
            	ps.addBatch();
            }
            ps.executeBatch();
            
            ps.close();
            conn.commit(); //提交事务
        }catch(SQLException e){
      	 	e.printStackTrace();
      	 	conn.rollback();//回滚事务
      	 	throw e;
        }finally{
      	 	closeSession(session); //关闭链接
        }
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
			String column = "ProjectId,Module_type,Module_Id,File_name,Save_path,File_type,size,createUser,createDate,Last_modified,FileSource";
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Unlike saveFile, the table is unqualified and default1 is not written.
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
			// Dates are sent as "yyyy-MM-dd HH:mm:ss" strings, so unlike saveFile the text carries
			// the time of day.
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
	 * 加载文件信息
	 * 
	 * @param moduleId
	 * @param moduleType
	 * @param projectId
	 */
	public List<FileManage> loadFiles(Integer moduleId, Integer moduleType,
			Integer projectId) {
		Session session = null;
		List<FileManage> fileList = new ArrayList<FileManage>();
		try {
			session = openSession();
			// Native SQL is mapped straight to the FileManage entity. Hibernate's positional
			// parameters start at 0 here, unlike JDBC's, which start at 1.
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

	/**
	 * Static and initialised at class load, so savecaseFile can use it even though it is declared
	 * last.
	 */
	private static Log log = LogFactory.getLog(UploadDAO.class);

}

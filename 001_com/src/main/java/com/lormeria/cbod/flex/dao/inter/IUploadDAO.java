package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;

/**
 * saveFile, saveBugFile and updateFile return an Integer result. updateFile takes the size as a
 * String, so callers pass it already formatted as text.
 */
public interface IUploadDAO extends IUserInfoDAO{
	
	/**
	 * 保存文件
	 * @param bean
	 * @throws SQLException 
	 */
	public Integer saveFile(FileManage bean) throws SQLException ;
	
	
	/**
	 * 保存BUG附件
	 * @param bugFile
	 * @param userId
	 * @throws SQLException 
	 */
	public Integer saveBugFile(BugFileTable bugFile, int userId) throws SQLException;
	
	
	/**
	 * 删除文件
	 * @param filelist
	 * @param projectId
	 * @throws SQLException 
	 */
	public void deleteFiles(List<FileManage>filelist,Integer projectId) throws SQLException;
	
	
	/**
	 * 更新文件信息
	 * @param fid
	 * @param size
	 * @param vid
	 * @return
	 * @throws SQLException 
	 */
	public Integer updateFile(Integer fid,String size,Integer vid) throws SQLException;
	/**
	 * Same signature as saveFile.
	 */
	Integer savecaseFile(final FileManage file) throws SQLException;

	/**
	 * All three filters are boxed Integers.
	 */
	List<FileManage> loadFiles(Integer requirementId, Integer requirementTierId, Integer fileType)  throws SQLException;

}

/*
 * Declares storage of file records for requirements, cases and bugs, where each save returns a
 * boxed Integer. It also declares loading, deleting, and updating a record's name and upload type
 * by id.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.BugFileTable;
import com.hibernate.mapping.FileManage;

import java.sql.SQLException;
import java.util.List;

public interface IUploadDAO {

	Integer saveFile(final FileManage file) throws SQLException;
	Integer savecaseFile(final FileManage file) throws SQLException;

	/**
	 * Only saveBugFile takes a project id; saveFile and savecaseFile take just the FileManage.
	 */
	Integer saveBugFile(final BugFileTable file, final int projectId) throws SQLException;

	List<FileManage> loadFiles(Integer requirementId, Integer requirementTierId, Integer fileType)  throws SQLException;

	void deleteFiles(List<FileManage> files,  Integer fileType) throws SQLException;
	Integer updateFile(Integer id, String filename, Integer uploadType)throws SQLException;
	
}

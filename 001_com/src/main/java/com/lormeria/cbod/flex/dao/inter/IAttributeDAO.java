/*
 * Declares attribute definitions and their links to projects, and extends IUserInfoDAO. Attributes
 * are listed per project, optionally narrowed by a module index. They are added, deleted by id
 * arrays and checked for duplicate names. They are bound to projects either from two id arrays or
 * from a list of AttriButeProject rows, and that list can also be saved.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;

public interface IAttributeDAO extends IUserInfoDAO{
	
	public List<AttriButeTable> getAllAttribute(int projectId)throws SQLException;
	
	public Integer addAttribute(AttriButeTable attriButeTable,Integer userId)throws SQLException;
	
	public Integer deleteAttribute(Integer[] ids,Integer userId)throws SQLException;
	
	/**
	 * This array overload is the only method here that declares no SQLException.
	 */
	public Integer addAttributeToProj(Integer[] projectIds,Integer[]atrbIds);
	
	public Integer addAttributeToProj(List<AttriButeProject> projList)throws SQLException;
	
	public List<AttriButeProject> getAllProjectAttribute(Integer atrbId)throws SQLException;
	
	public List<AttriButeTable> getAllAttribute(int projectId,int moduleIndex)throws SQLException;
	
	public List<Object[]> getAllAttributeForModule(int projectId,int moduleIndex)throws SQLException;
	
	public boolean isAttributeNameExist(AttriButeTable attr,Integer userId)throws SQLException;

	public boolean savePrjectAttributeSeq(List<AttriButeProject> datas,Integer userId)throws SQLException;
	
}

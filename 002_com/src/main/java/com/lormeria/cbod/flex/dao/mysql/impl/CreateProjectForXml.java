/*
 * Holds lookup helpers keyed by project id that run on a Connection supplied by the caller. They
 * close only their own statements and result sets, so the caller keeps ownership of the connection
 * and its transaction. Task codes and the code group are both found through the project's
 * taskcodedefine_id in pm_project_info, while the document structure is returned as flat rows
 * linked by parentId. getTaskCodeList and getDocstruct pass exceptions to the caller, but
 * getProCodeGroup logs them and returns null.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.bean.PmTaskCodeDto;
import com.lormeria.cbod.bean.PmTaskCodeGroupDto;
import com.lormeria.cbod.bean.ProjectDocumentDto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CreateProjectForXml{
	private static Log log = LogFactory.getLog(CreateProjectForXml.class);
	/** TC项目任务代码步骤:获取项目的编码列表.
	 * 从pm_task_codes表中查询出来满足项目defineId的taskcode信息
	 * @param projectId -- 项目ID.
	 * @param conn -- 数据库连接.
	 * @return List<PmTaskCodeDto> 项目编码列表.
	 * @throws Exception 
	 */
	public  List<PmTaskCodeDto> getTaskCodeList(String projectId,Connection conn) throws Exception{
		PreparedStatement pre = null;
		ResultSet rs = null;
		// With no pm_project_info row for the project, the subquery yields NULL and nothing
		// matches, giving an empty list. If the project has several rows, MySQL rejects the
		// subquery.
		String sql= "SELECT id,code,description from pm_task_codes where define_id="
			+"(select taskcodedefine_id from pm_project_info  where project_id=?);";
		List<PmTaskCodeDto> projectTaskCodeList = new ArrayList<PmTaskCodeDto>();
		
		try {
		pre=conn.prepareStatement(sql);
		pre.setString(1, projectId);
		rs=pre.executeQuery();
		while (rs.next()) {
			PmTaskCodeDto dto = new PmTaskCodeDto();
			dto.setId(rs.getString(1));
			dto.setCode(rs.getString(2));
			dto.setDescription(rs.getString(3));
			projectTaskCodeList.add(dto);
		}
		// The return runs before the finally block, so the result set and statement are closed
		// even on success.
		return projectTaskCodeList;
		} finally {
			if (rs != null) rs.close();
			if (pre != null) pre.close();
		}
	}
	
	
	/** TC项目文档目录:用于提供项目文档结构.
	 * 从pm_projectdocumentstructure表中查询出来根据projectId查询出来树目录(无级别限制)
	 * @param projectId -- 项目ID.
	 * @param conn -- 数据库连接.
	 * @return List<ProjectDocumentDto> 项目文档结构列表.
	 * @throws Exception 出错时抛异常
	 */
	public List<ProjectDocumentDto> getDocstruct(String projectId,Connection conn) throws Exception{
		PreparedStatement pre = null;
		ResultSet rs = null;
		// Rows come back unordered and flat; the caller builds any tree from parentId, to any
		// depth.
		String sql="select id,nodeName,parentId from  pm_projectdocumentstructure   where projectId=?";
		List<ProjectDocumentDto> docStructList = new ArrayList<ProjectDocumentDto>();
		try {
		pre = conn.prepareStatement(sql);
		pre.setString(1, projectId);
		rs = pre.executeQuery();
		while(rs.next()){
			ProjectDocumentDto dto = new ProjectDocumentDto();
			dto.setId(rs.getString(1));
			dto.setNodeName(rs.getString(2));
			dto.setParentId(rs.getString(3));
			docStructList.add(dto);
		}
		return docStructList;
		} finally {
			if (rs != null) rs.close();
			if (pre != null) pre.close();
		}
	}
	
	/** TC项目任务代码步骤:获取项目的编码组名.
	 * 从pm_task_codes_define表中查询出来满足项目defineId的taskcode信息
	 * @param projectId -- 项目ID.
	 * @param conn -- 数据库连接.
	 * @return PmTaskCodeGroupDto 
	 */
	public  PmTaskCodeGroupDto getProCodeGroup(String projectId,Connection conn){
		PreparedStatement pre = null;
		ResultSet rs = null;
		String sql= "select ptcd.name,ptcd.max_length,ptcd.define_type from "+
					" pm_project_info ppi INNER JOIN  pm_task_codes_define ptcd on ppi.taskcodedefine_id=ptcd.id where ppi.project_id=?";
		// Stays null when the project has no linked definition. If the join yields several rows,
		// each one replaces the last, so the final row wins.
		PmTaskCodeGroupDto dto=null;
		try{
			pre=conn.prepareStatement(sql);
			pre.setString(1, projectId);
			rs=pre.executeQuery();
			while (rs.next()) {
				dto = new PmTaskCodeGroupDto();
				dto.setName(rs.getString(1));
				dto.setMax_length(rs.getString(2));
				dto.setDefine_type(rs.getString(3));
			}
		}catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			try {
				if (rs != null) rs.close();
				if (pre != null) pre.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
		}
		return dto;
	}
}

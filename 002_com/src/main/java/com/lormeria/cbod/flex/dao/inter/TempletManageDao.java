package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.ProjectForXmlDto;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.bean.ProjectTemplateDto;

import java.sql.Connection;
import java.util.List;

/**
 * addProjectTemplet takes two code strings and then a name, all as String, so swapping them still
 * compiles.
 */
public interface TempletManageDao {

	/**
	 * 获取计划模板列表信息
	 * 
	 * @return
	 */
	public List<ProjectTemplateDto> getProjectTemplet();

	/**
	 * Overloaded by getAllEps(String epsId) below; this form takes no ID.
	 */
	public List<EpsForPortDto> getAllEps();

	/**
	 * 根据模板ID获取对应的项目
	 * 
	 * @param id
	 * @return
	 */
	public List<EpsForPortDto> getProjectForTemplate(String id);

	/**
	 * 添加模板计划列表
	 * 
	 * @param code
	 * @param code2
	 * @param name
	 * @return
	 */
	public int addProjectTemplet(String code, String code2, String name);

	/**
	 * 获取空项目计划列表信息
	 * 
	 * @return
	 */
	public List<ProjectTemplateDto> getNullProjectTemplet();

	/**
	 * 删除空计划
	 * 
	 * @param proTemList
	 * @return
	 */

	public int deleteTemplate(List<ProjectTemplateDto> proTemList);

	/**
	 * 将任务列表插入到数据库中
	 * 
	 * @param projectTable
	 * @param projectDto
	 * @param conn
	 * @throws Exception
	 */
	public void insertTaskList(ProjectTable projectTable, ProjectForXmlDto projectDto, Connection conn)
			throws Exception;

	/**
	 * 获取模板可用的eps root
	 * 
	 * @param epsId
	 * @return
	 */
	public List<EpsForPortDto> getAllEps(String epsId);

	/**
	 * 更新项目模板记录
	 * 
	 * @param projectTemplateDto
	 * @return
	 */
	public int updateTem(ProjectTemplateDto projectTemplateDto);

	/**
	 * Unlike insertTaskList, this takes no Connection from the caller, though it also declares a
	 * checked Exception.
	 */
	public void insertImportPlan(ProjectTable projectTable, ProjectForXmlDto projectDto) throws Exception;

}

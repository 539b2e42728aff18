/*
 * Declares template management that mixes JSON results with typed ones: int results from delete
 * and the two imports, a byte array from export, typed DTO lists, and a void createProjectByXml
 * that receives a caller-supplied JDBC Connection and may throw any checked exception.
 */
package com.lormeria.cbod.flex.service.inter;

import com.lormeria.cbod.bean.EpsForPortDto;
import com.hibernate.mapping.ProjectTable;
import com.lormeria.cbod.bean.ProjectTemplateDto;

import java.sql.Connection;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;

/**
 * @Description :模板和生成机制
 * 
 */
public interface TempletManageService {
	/**
	 * 加载项目模板
	 */
	public JSONObject getProjectTemplet();
	public JSONObject getAllEpsAndProject();
	public JSONObject getProjectForTemplate(String name);
	public JSONObject transformProToXml(JSONObject jsonObject);
	public List<ProjectTemplateDto> getNullProjectTemplet();
	public int deleteTemplate(JSONObject jsonObject);
	public int importXml(JSONObject jsonObject,List<FileItem> list);
	public byte[] exportFiles(JSONObject jsonObject);
	public void createProjectByXml(ProjectTable bean,Connection conn,String state) throws Exception;
	/**
	 * Overloads the no-argument form but takes a project id string and returns typed beans instead
	 * of JSON.
	 */
	public List<EpsForPortDto> getAllEpsAndProject(String projectId);
	public JSONObject updateTem(JSONObject jsonObject);
	public int importPlan(JSONObject jsonObject,List<FileItem> list);
}

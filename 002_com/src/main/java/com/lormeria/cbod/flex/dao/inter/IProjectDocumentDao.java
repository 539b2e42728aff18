/*
 * Declares the data access contract for project documents: reading them by project, parent or
 * tenant, editing deliverable records, keeping a tree of nodes addressed by string ids, and
 * assigning documents to task resources. Document and node ids are passed as strings, while
 * project ids appear as both int and String, so callers must convert to match each method.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.AssignDocDto;
import com.lormeria.cbod.bean.DocumentProjectDto;
import com.lormeria.cbod.bean.ProjectDocumentDto;
import com.lormeria.cbod.bean.ResourceDto;

import java.util.List;
import java.util.Map;

public interface IProjectDocumentDao {
    /**
     * 通过项目id查询项目文档信息
     * @param projectId 项目id
     * @return 返回项目文档信息
     */
    List<ProjectDocumentDto> getProjectDocumentByProjectId(
            int projectId, String status, int tenantId, String projectName);
    
    /**
     * 查询子文档
     * @param tenantId
     * @return 子文档集合
     */
    List<ProjectDocumentDto> getDocByParentId(String tenantId);
    /**
     * Unlike getDocByParentId, this lookup takes the parent id together with an int project id.
     */
    List<ProjectDocumentDto> getDocSelfByParentId(String parentId,int projectId);
    /**
     * 根据文档id删除项目文档表中具体某个文档
     * @param id 项目文档id
     */
    int deleteProductDeliverables(String id);
    int insertProjectDoc(ProjectDocumentDto projectDocumentDto);
    /**
     * Answers, for a string id, whether the current project counts as complete.
     */
    boolean isCurrentProjectComplete(String id);
    /**
     * Edits a deliverable by id using an XML string as the new content.
     */
    int editProductDeliverables(String id,String xml);
    /**
     * Unlike the other writers here, this one returns a String rather than an int.
     */
    String addNode(ProjectDocumentDto projectDocumentDto);
    /**
     * Renames a node by id and sets its content in the same call.
     */
    int changeNodeName(String id,String name,String content);
    int deleteNode(String id);
    
    /** 
    * 功能描述: 阅读记录
    * @param docId
    * @return int    
     */
    int clockProject(Integer docId);
    /**
     * 分配给任务人员后的关系集合
     * @param docstructId
     * @return
     */
    List<AssignDocDto> getAllassignByDocstructId(String docstructId);
    /**
     * 
     * 功能描述:  
     * @param taskId
     * @return List<ResourceDto>    
     */
    List<ResourceDto> getResourceByTaskId(String taskId);
    // 通过文档id查询数据库文档分配信息
    List<AssignDocDto> getTaskDocById(String docstructId);
    /**
     * Assigning and cancelling take the same AssignDocDto, so one DTO can be used to reverse an
     * assignment.
     */
    int assignDoc(AssignDocDto doc);
    int cancelAssign(AssignDocDto doc);
    
    /**
     * 查询所有的文档
     * @param dto
     * @return
     */
    Map<String,List<ProjectDocumentDto>> getDocsByParentId(List<ProjectDocumentDto> dto);
    List<ProjectDocumentDto> getdocStructureList();
    int updateProductDeliverables(
            ProjectDocumentDto projectDocumentDto);
    /**
     * Takes the same DTO as updateProductDeliverables; the NoFile variant is the one to call when
     * no file accompanies the update.
     */
    int updateProductDeliverablesNoFile(
            ProjectDocumentDto projectDocumentDto);
    // 查询是否有文档
    int isNodeHasChild(String nodeId);
    /**
     * Looks up one project by string id as a DocumentProjectDto.
     */
    DocumentProjectDto getSingleProject(String projectId);
    List<ProjectDocumentDto> getDocUrlListByProjectId(String projectId);
    /**
     * Takes no project or user argument, so its scope is set inside the implementation.
     */
    List<ProjectDocumentDto> getMyDocByProjectId();
}

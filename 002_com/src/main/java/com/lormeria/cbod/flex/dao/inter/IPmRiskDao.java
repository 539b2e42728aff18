package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.PmProblemDto;
import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmRiskDto;
import com.lormeria.cbod.bean.PmRiskResourceDto;
import com.lormeria.cbod.bean.PmRoleLimitDto;
import com.lormeria.cbod.bean.PmTaskDto;
import com.lormeria.cbod.bean.PmTaskOtherFeeDto;

import java.util.List;

/**
 * 项目风险相关接口
 * 项目风险模块
 */
public interface IPmRiskDao {
    /**
     * 查询项目所有风险
     */
    public List<PmRiskDto> queryAllPmRiskDto(PmRiskDto risk ,String limit);
    /**
     * A call with one String selects this overload. The two-argument form above takes a PmRiskDto
     * plus a limit string instead. The risk and task methods pass ids as Strings, while the
     * problem methods below take int ids. A value read for one group must be converted before it
     * is used with the other. Callers of addProblem, updateProblem and checkProblemTitle must test
     * for -1 before treating the result as an id.
     */
    public List<PmRiskDto> queryAllPmRiskDto(String taskId);
    
    /**
     * 根据id删除一个风险
     */
    public int deleteRisk(String riskId);
    
    /**
     * 添加一个风险
     */
    public int addRisk(PmRiskDto risk ,String riskid);
    
    /**
     * 根据id修改一个风险
     */
    public int updateRisk(PmRiskDto risk);
    
    /**
     * 添加新风险，查询任务列表,default param 为项目id,  select param 为任务id
     */
    public List<PmTaskDto> queryPmTaskDto(String projectId);
    
    /**
     * 添加新风险，查询任务列表,default param 为项目id,  select param 为任务id
     */
    public List<PmTaskDto> queryPmTask(String projectId);
    
    /**
     * 根据任务ID查询任务风险
     */
    public PmRiskDto queryPmRiskByTaskFloat(String taskId);
    
    /**
     * 根据项目ID查询所有任务的风险总和
     */
    public PmRiskDto queryPmRishByProject(String projectId);
    
    /**
     * 根据项目ID和任务ID查询任务的人力资源
     */
    public List<PmResourceDto> queryResource(String taskId,String projectId);
    
    /**
     * 根据riskID去查询taskNumber
     */
    public PmTaskDto queryTaskByRisk(String riskId);
    
    /**
     * 根据taskID去查询每个人力资源的合计（投入——）
     */
    public List<PmResQuantityPriceDto> queryResourceByTask(String taskId);
    
    /**
     * 根据taskID查询角色对象
     */
    public List<PmRoleLimitDto> queryRoleByTask(String taskId);
    
    /**
     * 根据风险ID查询所有人力资源对象
     */
    public List<PmRiskResourceDto> queryResourceByRisk(String riskId);
    
    /**
     * 根据任务Id查询所有其他费用
     */
    public List<PmTaskOtherFeeDto> queryTaskFeeById(String taskId);
    
    /**
     * 查询所有的人力资源角色信息,用于新增风险 所有人力资源获取
     */
    public List<PmResourceDto> querChooseResource(String taskId,String projectId);
    
    /**
     * 对比左右的资源信息
     */
    public List<PmResourceDto> queryResourceNumberByTask(String taskId);
    
    /**
          * 根据风险ID查询所有的预算资源信息
     */
    public List<PmResourceDto> queryResourcePriceByRisk(String riskId);
    
    /**
          * 根据任务ID查询所有的“其他费用”信息-----
     */
    public List<PmTaskOtherFeeDto> queryOtherFeeBytask(String taskId);
    
    /**
          * 根据风险ID查询其他费用
     */
    public List<PmRiskResourceDto> queryRiskPriceByRisk(String riskId);
    
    /**
          * 批量保存资源受影响信息
     */
    public boolean addOrDeleteResource(List<PmResourceDto> addResource, List<PmResourceDto> delResource, PmRiskDto risk);
    
    /**
          * 查询项目名称（pm_epstask）
     */
    public EpsForPortDto queryTaskNameByProject(String projectId);
    
    /**
          * 查询项目中所有任务（pm_epstask）
     */
    public List<EpsForPortDto> queryAllTaskByProject(String projectId);
    
    /**
          * 查询任务对象(pm_task)
     */
    public PmTaskDto queryTaskById(String taskId);
    
    /**
     * 根据项目id查询其所有风险
     * 
     * @param projectId 项目id
     * 
     * @return 返回查询结果
     */
    public List<PmRiskDto> queryPmRiskByProjectId(int projectId);
    
    /**
     * 添加项目问题
     * 
     * @param problem 项目问题对象
     * 
     * @param projectId 所属项目id
     * 
     * @return 如果有重复标题，则返回-1，否则返回添加的项目问题id
     */
    public int addProblem(PmProblemDto problem, int projectId, String[] files);
    
    
    /**
     * 更新项目问题并添加附件
     * 
     * @param problem 项目问题对象 
     * 
     * @param files 附件名
     * 
     * @return 如果有重复标题，则返回-1，否则返回添加的项目问题id
     */
    public int updateProblem(PmProblemDto problem, String[] files);
    
    /**
     * 根据项目id查询问题
     * 
     * @param projectId 项目id
     * 
     */
    public List<PmProblemDto> queryPmProblemByProjectId(int projectId);
    
    /**
     * 根据问题id删除问题
     * 
     * @param problemId 问题id
     */
    public int deleteProblem(int problemId);
    
    /**
     * 更新问题是否解决或者关闭
     * 
     * @param id 问题id
     * @param projectId 所属项目id
     * @param state 对应问题状态
     * @param userId 用户id
     */
    public void updateProblemState(
            int id, int projectId, int state, String userId);
    
    /**
     * 检查该项目下问题标题是否重复
     * 
     * @param problem 问题对象
     * 
     * @return 如果重复，则返回-1，否则返回数据库生成的问题id
     */
    public int checkProblemTitle(PmProblemDto problem);
    
    /**
     * 通过问题id查找问题
     * @param problemId
     * @return
     */
	public PmProblemDto getProblemById(int problemId);
}

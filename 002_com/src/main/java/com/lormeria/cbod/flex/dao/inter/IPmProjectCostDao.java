package com.lormeria.cbod.flex.dao.inter;

import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.PmEpsOtherFeeDto;
import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmRiskDto;
import com.lormeria.cbod.bean.PmTaskDto;
import com.lormeria.cbod.bean.PmTaskOtherFeeDto;

import java.sql.Connection;
import java.util.List;

/**
 * 成本管理(控制管理)接口
 * 成本控制模块
 */
public interface IPmProjectCostDao{
    /**
     * 添加或删除项目其他费用
     * @return
     */
    public boolean addEpsFeeOrDelete(List<PmEpsOtherFeeDto> epsOtherFeeDtoAdd ,List<PmEpsOtherFeeDto> epsOtherFeeDtoDel);
    /**
     * 查询任务其他费用
     * @return
     */
    public List<PmTaskOtherFeeDto> queryFee(String taskId);
    /**
     * 查询项目资源费用,param 为projectID
     * @param conn
     * @param projectId
     * @return
     */
    public List<EpsForPortDto> queryAllEps(Connection conn,String projectId);
    
    /**
     * 根据EPSID 查询任务费用
     * @param epsId
     * @return
     */
    public List<PmEpsOtherFeeDto> queryEpsFee(String epsId);
    
    /**
     * 根据EPS id 查询其下面子任务,param 为epsID
     * @return
     */
    public List<EpsForPortDto> queryTaskByEps(Connection conn,String epsProjectId,String status);
    
    /**
     * 保存其他费用信息
     */
    public Boolean updateTask(PmTaskOtherFeeDto pmtaskotherfeedto ,List<PmTaskOtherFeeDto> pmtaskfeeDtolist,List<PmTaskOtherFeeDto> toBeDeleteddatalist);
    /**
     * 查询任务类型选择类型
     * @param eps
     * @return
     */
    public List<EpsForPortDto> queryTask(EpsForPortDto eps);
    /**
     * 查询任务期间资源的合计投入金额
     * @param eps
     * @return
     */
    public List<EpsForPortDto> queryDate(EpsForPortDto eps);
    /**
     * 查询任务,param 为taskID
     * @param taskId
     * @return
     */
    public List<PmResQuantityPriceDto> queryResourceByTask(String taskId);
    
    /**
     * 根据项目的ID查询所有的风险
     * @param projectId
     * @return
     */
    public List<PmRiskDto> queryAllPmRiskByEps(String projectId);
    
    /**
     * 根据项目的ID查询项目名称
     * @param projectId
     * @return
     */
    public String queryProjectName(String projectId);
    
    /**
     * 获取最上层 任务——项目主任务
     * @param epsId
     * @return
     */
    public PmTaskDto queryTaskByEps(String epsId);
    
    /**
     * 获取用户参与的项目
     * @return
     */
    List<String> queryProjectId();
	public List<PmResQuantityPriceDto> queryResourceByTask(Connection conn,String id);

}

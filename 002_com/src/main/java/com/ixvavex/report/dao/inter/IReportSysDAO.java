/*
 * Declares the data access contract for report query definitions. It runs a query's SQL with
 * positional arguments, returning either a QueryResultBean or a row count. It stores and looks up
 * TmReportQueryinfo records with their parameters and items, and it maintains a tier-keyed tree of
 * query and report groups. The methods that take a Connection let a caller keep one connection
 * across several writes: addQueryInfoOnly returns the new id, which
 * deleteUselessItemsAndParemeter, addItems and addParemeter then take as infoId. Lookups that
 * accept a combination object with start and limit pair with a matching count method, so a caller
 * can page through results.
 */
package com.ixvavex.report.dao.inter;

import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.mapping.TmReportQueryinfo;
import com.ixvavex.report.mapping.TmReportQueryinfoGroup;
import com.ixvavex.report.mapping.TmReportQueryinfoItem;
import com.ixvavex.report.mapping.TmReportQueryinfoParemeter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONObject;

public interface IReportSysDAO {

    /** 处理SimpleText/DataList/Expression类型的查询,未加条件json分页 */
    QueryResultBean processQueryForDataList(String sql, List<?> args) throws Exception ;
    
    /** 处理SimpleText类型的查询 ,已加条件json分页 */
    QueryResultBean processQueryForSimpleText(String sql, List<?> args) throws Exception;  
    
    /** 处理SimpleText/DataList/Expression类型的查询 */
    int processQueryCount(String sql, List<?> args) throws Exception ;
    
    /** 添加查询条件,同时自动初始化查询所有参数 (参数与条件之间有关联关系，不能分离，且自动分配参数所属表id)*/
    boolean addQueryInfo(TmReportQueryinfo queryinfo) throws Exception ;
    
    /** 根据查询条件组合 获取查询列表 参数传null 则表示返回所有*/
    List<TmReportQueryinfo> getQueryInfos(TmReportQueryinfo queryinfoCombination, Integer start, Integer limit);
    
    /** 根据查询条件组合 获取查询列表总数 */
    int getQueryInfosCount(TmReportQueryinfo queryinfoCombination);
    
    /** 1.删除指定查询, 2.及其下列子查询,3.及这些查询从属的模板(在TmReportDatasource中的),4.及布局中相关项目(在TmReportLayoutitems中的). */
    void deleteQueryInfos(List<String> queryinfoCodeList);
    
    /** 根据id获取一条查询信息 */
    TmReportQueryinfo getQueryInfoById(Integer queryinfoId);
    
    /** 根据编码获取一条查询信息 */
    TmReportQueryinfo getQueryInfoByCode(String queryinfoCode);
    
    /** 根据编码批量获取查询信息列表 */
    List<TmReportQueryinfo> getQueryInfoByCodeList(List<String> queryinfoCodeList);
    
    /** 根据名称获取查询信息(如果存在信息则返回第一条 或者 为null), exceptCode 不能为空 */
    TmReportQueryinfo getQueryInfoByName(String name, String exceptCode);
    
    /** 根据查询信息id获取对应参数列表 */
    List<TmReportQueryinfoParemeter> getParemeterByInfoId(Integer infoId);
    
    /** 根据查询信息id获取对应选项列表 */
    List<TmReportQueryinfoItem> getItemByInfoId(Integer infoId);
    
    /**
     * 精确匹配查询。查询条件无对应数据库字段，则忽略。如字段值为空，就查询字段值为空
     * 根据查询条件组合 获取查询列表 参数传null 则表示返回所有
     * 去除基础条件，只有json调用
     * @param queryinfoCombination
     * @param start
     * @param limit
     * @return
     */
    List<TmReportQueryinfo> getQueryInfosExact(TmReportQueryinfo queryinfoCombination, Integer start, Integer limit);
    
    /** 添加或者更新一条查询分组, 更新以rowId为准 */
    String saveQueryInfoGroup(TmReportQueryinfoGroup info) throws Exception;
    
    /** 根据上层节点，获取其下一级节点 */
    List<TmReportQueryinfoGroup> queryQueryInfoGroupByParentTier(String parentTier) throws Exception;
    
    /** 删除一个分组，已经拥有子节点的分组，不能删除，仅当用户权限树生成使用 */
    boolean deleteQueryInfoGroup(TmReportQueryinfoGroup info) throws Exception;
    
    /**
     * 用于保存查询条件调用，没有删除模板关联
     * 根据查询条件组合 获取查询列表 参数传null 则表示返回所有
     * @param queryinfoCombination
     * @return
     */
    List<TmReportQueryinfo> getQueryInfosNew(TmReportQueryinfo queryinfoCombination);
    
    /**
     * 用于保存查询条件调用，没有删除模板关联
     * @param queryinfoCode
     * @return
     */
    TmReportQueryinfo getQueryInfoByCodeNew(String queryinfoCode);
    
    /**删除无用的chart图片*/
    boolean delUselessPic(JSONObject paramList1);
    
    /**验证是否有权限删除分类组*/
    int canDeleteGroup(String pTier,String groupNo);
    
    /**添加查询SQL，并获取id*/
    Integer addQueryInfoOnly(TmReportQueryinfo queryinfo,Connection con) throws Exception;
	
    /**删除无用的选项和参数*/
	void deleteUselessItemsAndParemeter(Integer infoId,Connection con)throws SQLException;
	/**添加选项*/
	void addItems(Set<TmReportQueryinfoItem> set, Integer infoId,Connection con)throws SQLException;
	/**添加参数*/
	 void addParemeter(Set<TmReportQueryinfoParemeter> set, Integer infoId,Connection con)throws SQLException;

 

	/** 保存报表分类(新增时分配tier) */
	String saveReportGroup(TmReportQueryinfoGroup info) throws Exception;

	/**
	 * A tier lookup that takes an Integer id alongside the tier string. Like the other tier
	 * lookups, it returns a list of TmReportQueryinfoGroup and may throw any Exception.
	 */
	List<TmReportQueryinfoGroup> queryQueryInfoGroupByParentTier1(String tier, Integer id) throws Exception;

	/** 查询第一级报表分类 */
	List<TmReportQueryinfoGroup> queryQueryInfoGroupByParentTierAndType(String tier) throws Exception;

	/**
	 * Removal counterpart of saveReportGroup. Like deleteQueryInfoGroup does for query groups, it
	 * returns a boolean, so callers should check the result rather than assume the group is gone.
	 */
	boolean deleteReportGroup(TmReportQueryinfoGroup info) throws Exception;

	/**
	 * Takes whole group objects rather than bare ids, so the list returned by one of the tier
	 * lookups can be passed in directly to fetch the query definitions for those groups.
	 */
	List<TmReportQueryinfo> queryQueryInfoByGroupIds(List<TmReportQueryinfoGroup> groupList);

	/**
	 * Another lookup that takes a single tier String and returns group nodes, alongside
	 * queryQueryInfoGroupByParentTier and queryQueryInfoGroupByParentTierAndType, which have the
	 * same argument shape.
	 */
	List<TmReportQueryinfoGroup> queryQueryInfoGroupByParentTier_(String tier) throws Exception;
}

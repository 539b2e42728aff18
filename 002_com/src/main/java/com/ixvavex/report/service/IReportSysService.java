/*
 * Service contract for report query infos and their groups: searching with and without paging,
 * counting matches, looking one up by id, name or code, saving or updating a query item from
 * structure, title and variable beans, deleting items, and saving, listing and deleting groups.
 * Only signatures are declared here; return values and failure handling depend on the
 * implementation.
 */
package com.ixvavex.report.service;

import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.mapping.TmReportQueryinfo;
import com.ixvavex.report.mapping.TmReportQueryinfoGroup;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IReportSysService 
{
	/**
	 * One of two validateDelete overloads: this one takes item ids and group ids and returns a
	 * String-to-String map, while the other takes only ids and returns a single String.
	 */
	public abstract Map<String, String> validateDelete(List<String> ids, List<String> groupIds) throws Exception;

	public abstract String validateDelete(List<String> ids) throws Exception;

	/**
	 * Takes the same three arguments as addQueryItem and also reports its outcome as a boolean,
	 * declaring Exception for failures.
	 */
	public abstract boolean saveQueryItem(QueryStructureBean structure, List<QueryTitleBean> titles, List<VariableBean> variables) throws Exception;
	//根据查询条件获取查询项列表  
	/*
	param p_QueryInfoBean=TmReportQueryinfo拿来做查询的条件,参数.getName()为名称,param pageSize 页面分页长度
	param pageNumber 页面分页序号
	*/
	public abstract List<TmReportQueryinfo> getQueryInfos(TmReportQueryinfo p_QueryInfoBean,Integer pageSize ,Integer pageNumber	);
	//根据查询条件获取查询项列表数目    param p_QueryInfoBean=TmReportQueryinfo拿来做查询的条件,参数.getName()为名称
	public abstract int getQueryInfosCount(TmReportQueryinfo p_QueryInfoBean);
	//删除查询项  param ids查询项id(String)数组
	public abstract void deleteQueryInfos(List<String> ids);
	//根据id获取查询项
	public abstract TmReportQueryinfo getQueryInfoById(Integer Id);
	//判断是否已存在
	public abstract TmReportQueryinfo getInfosByName(String name,String parentQueryInfoId);
	/**
	 * Unlike getInfosByName, which is scoped by a parent query info id, this lookup takes only the
	 * code.
	 */
	public abstract TmReportQueryinfo getInfosByCode(String code);
	
	/**
	 * Returns a net.sf.json JSONArray built for the given Integer type.
	 */
	public abstract JSONArray queryOptionByType(Integer Type) throws Exception;
	/*
	 * 保存一个分组
	 * */
	public abstract String saveQueryInfoGroup(TmReportQueryinfoGroup info)throws Exception;

	/**
	 * Groups are selected by a String parentTier value rather than by a numeric id.
	 */
	public abstract List<TmReportQueryinfoGroup> queryQueryInfoGroupByParentTier(String parentTier) throws Exception;

	public abstract boolean deleteQueryInfoGroup(TmReportQueryinfoGroup info) throws Exception;

	/**
	 * Takes the same filter bean as getQueryInfos but has no page size or page number arguments.
	 */
	public abstract List<TmReportQueryinfo> getQueryInfosNew(TmReportQueryinfo p_QueryInfoBean);
	
	/*修改查询项 */
	public abstract boolean addQueryItem(QueryStructureBean structure, List<QueryTitleBean> titles, List<VariableBean> variables) throws Exception;
	
	public abstract boolean delUselessPic( JSONObject jsonobject);

	/**
	 * Returns an int rather than a boolean, so callers must interpret the numeric result; it takes
	 * both the group id and its parentTier.
	 */
	public abstract int canDeleteGroup(String groupId, String parentTier);
}

/*
 * Passes test-case design requests straight through to a system DAO and a component DAO taken from
 * FlexDAOFactory, and to the test-case module DAO taken from ModuleDaoFactory. It adds no logic
 * beyond a default locale and fixed extra arguments. The two DAO fields are fetched when the
 * single instance is constructed, so FlexDAOFactory must be able to supply them by the first
 * getInstance call. Three methods also expose fixed name strings.
 */
package com.lormeria.cbod.flex.Factory;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.AllcaseSet;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.dao.inter.IComponentDAO;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.module.ModuleDaoFactory;
import com.lormeria.cbod.flex.tcd.bean.DataBean;
import com.lormeria.cbod.flex.tcd.bean.DataPoolBeanVo;
import com.lormeria.cbod.flex.tcd.bean.TCDDataDict;
import com.lormeria.cbod.flex.tcd.bean.TCDDataItem;
import com.lormeria.cbod.flex.tcd.bean.TCDRestrictionBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class TCDAOFactroy {

	/**
	 * Public as well as static, so code outside getInstance can read or replace it directly.
	 */
	public static TCDAOFactroy instance = null;
	
	/**
	 * Fetched once per TCDAOFactroy object, during construction; it is protected, so subclasses
	 * can use it too.
	 */
	protected ISystemDAO syDao= FlexDAOFactory.getInstance().getSystemDAO();
	private IComponentDAO comTCDao = FlexDAOFactory.getInstance().getComponentDAO();
	
	/**
	 * Without braces only the assignment is guarded, and the return runs on every call, yielding
	 * the stored object.
	 */
	public static TCDAOFactroy getInstance() {
		if (instance == null)
			instance = new TCDAOFactroy();
			return instance;
	}
	
	/**
	 * Both index methods forward their arguments unchanged to syDao and return its result as is.
	 */
	public Integer increaseTranIndex(String transaction,Integer projectId) {
		return syDao.increaseTranIndex(transaction,projectId);
		
	}

	public Integer increaseTranLenIndex(String transaction, Integer i,Integer projectId) {
		return syDao.increaseTranLenIndex(transaction, i,projectId);
	}

	/**
	 * This method and those below forward to comTCDao with the same arguments, and any
	 * SQLException reaches the caller.
	 */
	public List<String[]> getScriptData(Integer projectId, Integer scriptId,String local,Integer type ) throws SQLException {
		return comTCDao.getScriptData(projectId,scriptId, local,type) ;
	}
	
	/**
	 * This overload fixes the locale to "zh_CN" and otherwise makes the same call as the
	 * four-argument form.
	 */
	public List<String[]> getScriptData(Integer projectId, Integer scriptId,Integer type) throws SQLException {
		return comTCDao.getScriptData(projectId,scriptId, "zh_CN",type);
	}
	
	public ComponentBean getComponentById(Integer id,Integer projectId) throws SQLException {
		return comTCDao.getComponentById(id,projectId);
	}
	
	public List<ComponentBean> getChildrenByParentId(Integer comCode,Integer projectId)  throws SQLException{
		return comTCDao.getChildrenByParentId(comCode,projectId);
	}
	
	public List<TCDRestrictionBean> getRestrictionInfoByScript(int projectId, String scriptid, List<String> localeList, String clientEnv)  throws SQLException{
		return comTCDao.getRestrictionInfoByScript(projectId, scriptid,localeList, clientEnv);
	}
	
	public List<DataBean> getDataBeans(int type,Integer projectId) throws SQLException {
		return comTCDao.getDataBeans(type,projectId);
		
	}
	
	public List<TCDDataDict> getDataDictionary(Integer projectId) throws SQLException{
		return comTCDao.getDataDictionary(projectId);
	}
	
	public List<TCDDataItem> getDataItems(int dataDictId,Integer projectId) throws SQLException{
		return comTCDao.getDataItems(dataDictId,projectId);
	}
	
	public List<DataPortColumn> getDataPortColumn(Integer dictId,Integer projectId) throws SQLException{
		return comTCDao.getDataPortColumn(dictId,projectId);
	}

	/**
	 * This overload takes a dictionary id and returns a single TCDDataDict, whereas the
	 * one-argument form returns the project's list.
	 */
	public TCDDataDict getDataDictionary(Integer dictId,Integer projectId) throws SQLException{
		return comTCDao.getDataDictionary(dictId,projectId);
	}

	public List<DataPoolBeanVo> loadDataPortTree(String url,Integer projectId) throws SQLException {
		return comTCDao.loadDataPortTree(url, projectId);
	}

	/**
	 * Looks up the test-case module DAO for projectId on each call. It forwards argList and the
	 * caller's Connection unchanged, passing null in the other object slots, 0 as the third
	 * argument and 2 as the last.
	 */
	public void addDataToAllcaseSetIo(List<Argument> argList, Integer projectId, Connection conn) throws SQLException {
		ModuleDaoFactory.getInstance().getTestCaseModuleDAO(projectId).operatorAllcaseSetIo(null, argList, 0, null, projectId, conn, null,2);
	}
	
	/**
	 * Forwards in the same way, but to operatorAllcaseSet with both lists and 0 as the last
	 * argument.
	 */
	public void addDataToAllcaseSet(List<Allcase> listAllcase, List<AllcaseSet> listAllcaseSets, Integer projectId, Connection conn) throws SQLException {
		ModuleDaoFactory.getInstance().getTestCaseModuleDAO(projectId).operatorAllcaseSet(listAllcase, listAllcaseSets, null, projectId, conn, null,0);
	}
	
	/**
	 * Forwards to operatorManualCase with both lists, the same null slots and 0 as the last
	 * argument.
	 */
	public void addDataToManualCase(List<Allcase> listAllcase, List<ManualCase> listManual, Integer projectId, Connection conn) throws SQLException {
		ModuleDaoFactory.getInstance().getTestCaseModuleDAO(projectId).operatorManualCase(listAllcase, listManual, null, projectId, conn, null, 0);
	}
	
	/**
	 * These three methods return constant lowercase strings and touch no DAO.
	 */
	public String TC_REQ_SCENE(){
		return "tc_req_scene";
	}

	public String ALLCASE() {
		return "allcase";
	}

	public String SET_ALLCASE() {
		return "set_allcase";
	}
	
	
}

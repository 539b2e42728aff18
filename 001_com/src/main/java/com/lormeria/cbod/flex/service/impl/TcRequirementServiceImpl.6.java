package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.service.inter.IOperateFile;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.tcd.bean.AttributeBean;
import com.lormeria.cbod.flex.tcd.bean.ComBean;
import com.lormeria.cbod.flex.tcd.bean.ComDataBean;
import com.lormeria.cbod.flex.tcd.bean.DataBean;
import com.lormeria.cbod.flex.tcd.bean.DataBeanVo;
import com.lormeria.cbod.flex.tcd.bean.SceneBean;
import com.lormeria.cbod.flex.tcd.bean.ScriptBandingInfo;
import com.lormeria.cbod.flex.tcd.bean.TCDCsvBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBeanVo;
import com.lormeria.cbod.flex.tcd.bean.TCDImageItem;
import com.lormeria.cbod.flex.tcd.bean.TCDImagePath;
import com.lormeria.cbod.flex.tcd.bean.TCDScriptInfo;
import com.lormeria.cbod.flex.tcd.bean.TCDTestcaseVo;
import com.lormeria.cbod.flex.tcd.bean.TCParameterRelation;
import com.lormeria.cbod.flex.tcd.bean.TestItemBean;
import com.lormeria.cbod.flex.tcd.bean.TestItemBeanVo;
import com.lormeria.cbod.flex.tcd.bean.TestcaseInfo;
import com.lormeria.cbod.flex.tcd.bean.TestcaseInfoVo;
import com.lormeria.cbod.flex.tcd.bean.UserDataBean;
import com.lormeria.cbod.flex.tcd.util.RandomHelper;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;
import com.lormeria.cbod.flex.tcd.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcRequirementServiceImpl extends CommanServiceImpl implements TcRequirementService {
	
	private IOperateFile ioFile = FlexDAOFactory.getInstance().getOperateFile();
	Logger log = Logger.getLogger(TcRequirementServiceImpl.class);

	/**
	 * Only user data beans flagged as input parameters become relations. Each one is named
	 * "itemText_udbName" and assigned "itemText.udbName" (item "Login", field "pwd" gives
	 * "Login_pwd" and "Login.pwd"), always with type 0.
	 */
	private List<TCParameterRelation> parpareParamList(SceneBean sceneBean){
		List<TCParameterRelation> result = new ArrayList<TCParameterRelation>();
		TCParameterRelation t = null;
		for(UserDataBean udb : sceneBean.getAllUserDataBeanListByItemSequence()){
			if(!udb.isInputParameter()){
				continue;
			}
			TCDImageItem item = sceneBean.getAllTCDImageItemMap().get(udb.getItemTimeId());
			t = new TCParameterRelation();
			t.setName(item.getText()+"_"+udb.getName());
			t.setAssign(item.getText()+"."+udb.getName());
			t.setValue(udb.getDefaultValue());
			t.setType(0);
			result.add(t);
		}
		return result;
	}

	/**
	 * 统一对Request相关的组件bean进行序列化
	 */
	private List<ComBean> parpareComBeanList(SceneBean sceneBean){
		List<ComBean> result = new ArrayList<ComBean>();
		List<TCDScriptInfo> scriptList =sceneBean.getAllTCDScriptInfoListByTCDImageItemIdList(sceneBean.getItemSequenceList());
		for(TCDScriptInfo s : scriptList){
			TCDImageItem item = sceneBean.getAllTCDImageItemMap().get(s.getImageItemId());
			ComBean cb = new ComBean();
			//如果是自定义的，那component id就给默认为-1
			int pk_id = -1;
			// Only component type 1 carries a numeric component id. Integer.parseInt throws
			// NumberFormatException if that id is not a number. Every other type keeps -1.
			if(s.getComponentType() == 1){
				pk_id = Integer.parseInt(s.getComponentId());
			}
			cb.setPkId(pk_id);
			cb.setName(s.getComponentName());
			cb.setCaseName(item.getText());
			cb.setVersion(s.getComponentVersion());
			cb.setDesc(s.getComponentDescript());
			cb.setDerivativeType(s.getDerivativeType());
			List<TCDCsvBean> list = s.getAllTCDCsvBeanListBySequence();
			List<ComDataBean> dataList = new ArrayList<ComDataBean>();
			for(TCDCsvBean csv : list){
				ComDataBean cdb = new ComDataBean();
				cdb.setPkId(-1);
				cdb.setName(csv.getLabelName());
				cdb.setValue(csv.getLabelValue());
				cdb.setDescription(csv.getDescription());
				dataList.add(cdb);
			}
			cb.setDataList(dataList);
			List<AttributeBean> attributeList = new ArrayList<AttributeBean>();
			List<String> subSystemList = item.getBeIncludeBySwinlaneList();
			AttributeBean ab = new AttributeBean();
			ab.setAttributeId(-1);
			ab.setName(TCLang.getString("testcaseBiz.subSystem", "zn"));
			String subSystemValues = "";
			// Each subsystem name gets a leading ":,:" separator. The first 3 characters are then
			// cut off, so ["A","B"] gives ":,:A:,:B" and ends as "A:,:B". An empty list stays "".
			for(String str : subSystemList){
				subSystemValues += ":,:" + sceneBean.getAllTCDImageItemMap().get(str).getText();
			}
			if(subSystemValues.length() > 3){
				subSystemValues = subSystemValues.substring(3);
			}
			ab.setValue(subSystemValues);
			ab.setModuleType("-1");
			attributeList.add(ab);
			// The three fixed attributes all use id -1 and module type "-1". Only the subsystem
			// attribute gets a value.
			ab = new AttributeBean();
			ab.setAttributeId(-1);
			ab.setName(TCLang.getString("testcaseBiz.componentType", "zn"));
			ab.setValue("");
			ab.setModuleType("-1");
			attributeList.add(ab);
			ab = new AttributeBean();
			ab.setAttributeId(-1);
			ab.setName(TCLang.getString("testcaseBiz.type", "zn"));
			ab.setValue("");
			ab.setModuleType("-1");
			attributeList.add(ab);
			
			cb.setAttributeList(attributeList);
			result.add(cb);
		}
		return result;
	}
	

	private Map<String,String> parpareBaseInfo(SceneBean sceneBean ,
												String sceneName,
												String authorName,
												String complexNum,
												Integer pid,
											   	Integer rid,
											   	Integer createSceneId,
											   	String lastReqName,
											   	List<String> reqTreePath,
											   	boolean isNew,boolean isAuto,
												String caseGroupId,String caseGroupTier
											   ){
		Map<String,String> baseInfo = new HashMap<String,String>();
		// Values are joined with "" to make strings, so a null Integer is stored as the text
		// "null".
		baseInfo.put("projectId", pid+"");
		baseInfo.put("reqId", rid+"");
		baseInfo.put("sceneName", sceneName);
		baseInfo.put("sceneRBT", sceneBean.getCurrentRBT()+"");
		baseInfo.put("sceneComplexity", complexNum);
		baseInfo.put("userName", authorName);
		baseInfo.put("sceneId", createSceneId+"");
		baseInfo.put("lastReqName", lastReqName);
		baseInfo.put("sceneFullPath",getSceneFullPath(reqTreePath) );
		baseInfo.put("isNew", isNew+"");
		baseInfo.put("isAuto", isAuto+"");
		//测试用例标签
		baseInfo.put("caseGroupId", caseGroupId);
		baseInfo.put("caseGroupTier", caseGroupTier);
		log.debug("parpare 基本信息	ok");
		return baseInfo;
	}
	

	
	/**
	 * Each name is followed by "/", so ["a","b"] gives "a/b/". An empty list gives "".
	 */
	private String getSceneFullPath(List<String> reqTreePath){
		StringBuffer sb = new StringBuffer("");
		for(String name : reqTreePath){
			sb.append(name);
			sb.append("/");
		}
		return sb.toString();
	}
	
	/**
	 * Keeps only test cases that are selected and not yet inserted. Column names and the scene
	 * name are carried over as they are.
	 */
	private TCDTestcaseVo getNeedInsertTcdTestcase(TCDTestcaseVo tcdTestcase){
		TCDTestcaseVo result = new TCDTestcaseVo();
		result.setColumsNames(tcdTestcase.getColumsNames());
		result.setSceneName(tcdTestcase.getSceneName());
		List<TestcaseInfoVo> list = new ArrayList<TestcaseInfoVo>();
		for(TestcaseInfoVo ti : tcdTestcase.getTestcaseInfoVoList()){
			if(ti.isSelect() && !ti.isInsert()){
				list.add(ti);
			}
		}
		
		result.setTestcaseInfoVoList(list);
		return result;
	}
	
	private List<TestcaseInfoVo> getHandleTestcaseInfoVoListByTestcaseInfoList(
			List<TestcaseInfo> testcaseInfoList, SceneBean sceneBean, TestItemBeanVo testItemVo){
		List<TestcaseInfoVo> result = new ArrayList<TestcaseInfoVo>();
		TestcaseInfoVo tiv = null;
		int index = 1;
		for(TestcaseInfo ti : testcaseInfoList){
			tiv = new TestcaseInfoVo();
			// Indexes start at 1. The counter is already incremented when it is checked, so the
			// progress log fires after the 4999th, 9999th, ... record.
			tiv.setIndex(index ++);
			tiv.setInsert(ti.isInsert());
			tiv.setRbtv_final(ti.getRbtv_final());
			tiv.setSelect(ti.isSelect());
			tiv.setTestcaseName(ti.getTestcaseName());
			tiv.setTimeId(ti.getTimeId());
			tiv.setType(ti.getType());
			// With no test item, the test item id and name are set to "" rather than left unset.
			tiv.setTestItemTimeId(testItemVo == null?"":testItemVo.getTimeId());
			tiv.setTestName(testItemVo == null? "": testItemVo.getTestName());
			if(index % 5000 == 0){
				log.info("Creating Testcase =" + index);
			}
			
			DataBeanVo dbv = null;
			int dbIndex = 1;
			for(String id : ti.getDataBeanTimeIdVList()){
				// Each data bean id is expected to exist in the scene, and so is its owning user
				// data bean.
				DataBean db = (DataBean) sceneBean.getAllDataBeanMap().get(id);
				UserDataBean udb = (UserDataBean)sceneBean.getAllUserDataBeanMap().get(db.getUserDataBeanTimeId());
				dbv = new DataBeanVo();
				dbv.setIndex(dbIndex++);
				dbv.setDataValue(db.getDataValue());
				dbv.setDataValueType(db.getDataValueType());
				dbv.setTimeId(db.getTimeId());
				dbv.setUserDataBeanTimeId(db.getUserDataBeanTimeId());
				dbv.setUserHandled(true);
				dbv.setDescription(udb.getDescribe());
				dbv.setStepDescribe(udb.getStepDescribe());
				dbv.setExpectedValue(udb.getExpectedValue());
				tiv.getDataBeanVoList().add(dbv);
			}
			result.add(tiv);
		}
		
		return result;
	}
	
	/**
	 * Clones by writing src to a uniquely named temp XML file and reading it back. The file is
	 * deleted after loading.
	 */
	public Object deepCloneObject(Object src, TCDWorkspaceHelper helper){
		log.info("DeepCloneObject");
		Object cloneObj = null;
		String savePath = helper.TEMPFILE_DIR + File.separator + RandomHelper.getLongID();
		ioFile.saveObjectToXML(savePath, src);
		cloneObj = ioFile.loadObjectFromXML(savePath);
		ioFile.deleteFile(savePath);
		return cloneObj;
	}
	
	protected void bandServerComponentRelation(ScriptBandingInfo currSBI,
			TCDImageBean currImageBean, TCDImageItem currImageItem,
			TCDScriptInfo newScript){
		System.out.println("...............................bandServerComponentRelation");
		// Maps the image item to the new script and registers the script on the image bean.
		currImageBean.getBandRelationMap().put(currImageItem.getTimeId(), newScript.getTimeId());
		currImageBean.getAllScriptInfoMap().put(newScript.getTimeId(), newScript);
	}
	
	protected void updateAllTCDCSVListTimeId(TCDScriptInfo newScript){
		List<TCDCsvBean> result = new ArrayList<TCDCsvBean>();
		List<TCDCsvBean> list = newScript.getAllTCDCsvBeanListBySequence();
		// Each CSV bean is cloned with a fresh timeId. A bean whose clone throws
		// CloneNotSupportedException is left out of the new list.
		for (TCDCsvBean bean : list) {
			TCDCsvBean tmp = null;
			try {
				tmp = (TCDCsvBean)bean.clone();
				tmp.setTimeId(RandomHelper.getLongID()+"");
				result.add(tmp);
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			
		}
		newScript.setAllTCDCsvBeanMap(result);
	}
	
	protected void rebandRelation(TCDWorkspaceHelper helper,
			ScriptBandingInfo currSBI, TCDImageBean currImageBean,
			TCDImageItem currImageItem, TCDScriptInfo newScript,TCDScriptInfo oldScript , int reqId,int comId,int projectId,int seq) throws CloneNotSupportedException{
		System.out.println("...................rebandRelation");
		// In every branch the new script is registered on the image bean. Scene files are
		// rewritten, and the DAO is called, only when some scene actually contains the item.
		List<String> sbPathList = helper.getAllSceneBeanExistByTCDImageBean(currImageBean, currSBI);
		if(sbPathList.size() == 0){
			currImageBean.getAllScriptInfoMap().put(newScript.getTimeId(), newScript);
			log.debug("无场景关联 处理完毕...");
		}else{
			List<SceneBean> needChangeSBList = getAllNeedChangeSceneBeanListByTCDImageItem(sbPathList, currImageItem);
			log.debug("有场景 .....");
			if(needChangeSBList.size() == 0){
				currImageBean.getAllScriptInfoMap().put(newScript.getTimeId(), newScript);
				log.debug("有场景关联 无实际关联  处理完毕....");
			}else{
				//deal with the sceneBean 
				dealwithSceneBeanChange(helper, currSBI, needChangeSBList,currImageItem,oldScript,newScript);
				currImageBean.getAllScriptInfoMap().put(newScript.getTimeId(), newScript);
				log.debug("有场景关联 有实际关联  处理完毕....");
				// Runs after the scene files have been saved, using the same list of changed
				// scenes.
				tcReqDao.changeSceceInfo(reqId, comId, projectId, seq, needChangeSBList);
			}
		}
	}
	
	@SuppressWarnings("unused")
	protected void dealwithSceneBeanChange(TCDWorkspaceHelper helper,ScriptBandingInfo currSBI, List<SceneBean> needChangeSBList,
			TCDImageItem currImageItem,TCDScriptInfo oldScript,TCDScriptInfo newScript) throws CloneNotSupportedException{
		// Compares old and new CSV ids. Shared ids update the user data bean in place. New ids get
		// new beans. Dropped ids are removed from every scene structure.
		List<String> newCsvIdList = newScript.getCsvBeanSequence();
		List<String> oldCsvIdList = null;
		List<String> addList = null;
		List<String> sameList = null;
		List<String> deleteList = null;
		for(SceneBean sbean : needChangeSBList){
			oldCsvIdList = oldScript.getCsvBeanSequence();
			addList = new ArrayList<String>(newCsvIdList);
			deleteList = new ArrayList<String>(oldCsvIdList);
			sameList = new ArrayList<String>();
			for(String newId : newCsvIdList){
				if(oldCsvIdList.contains(newId)){
					sameList.add(newId);
					// remove(Object) drops one occurrence by value, not by index.
					deleteList.remove(newId);
					addList.remove(newId);
				}
			}
			log.debug("初始化更新信息 完毕");
			
			for(String csvId : sameList){
				UserDataBean udb = sbean.getAllUserDataBeanMap().get(csvId);
				TCDCsvBean cb = newScript.getAllTCDCsvBeanMap().get(csvId);
				udb.setDefaultValue(cb.getLabelValue());
				udb.setDescribe(cb.getDescription());
				udb.setName(cb.getLabelName());
				udb.setFk_com_id(cb.getFk_com_id());
				/*
				 * set stepDescribe when rebind script
				 */
				udb.setStepDescribe(cb.getLabelName());
				log.debug("更新的栏位 "+csvId+"\t"+cb.getLabelName());
				
			}
			for(String csvId : addList){
				TCDCsvBean cb = newScript.getAllTCDCsvBeanMap().get(csvId);
				// A new field gets one DataBean for its label value plus one per default value.
				// All of them are listed on a user data bean keyed by the CSV timeId.
				DataBean db = new DataBean();
				db.setTimeId(RandomHelper.getLongID()+"");
				db.setUserDataBeanTimeId(cb.getTimeId());
				db.setDataValueType(0);
				db.setDataValue(cb.getLabelValue());
				sbean.getAllDataBeanMap().put(db.getTimeId(), db);
				UserDataBean udb = new UserDataBean();
				udb.setTimeId(cb.getTimeId());
				udb.setItemTimeId(newScript.getImageItemId());
				udb.setScriptTimeId(newScript.getTimeId());
				udb.setName(cb.getLabelName());
				udb.setDefaultValue(cb.getLabelValue());
				udb.setDescribe(cb.getDescription());	
				udb.setMorS(false);
				udb.setInputParameter(false);
				udb.setDataTimeIdList(new ArrayList<String>());
				udb.setFk_com_id(cb.getFk_com_id());
				udb.getDataTimeIdList().add(db.getTimeId());
				for(String value : cb.getDefaultValue()){
					db = new DataBean();
					db.setTimeId(RandomHelper.getLongID()+"");
					db.setUserDataBeanTimeId(cb.getTimeId());
					db.setDataValueType(0);
					db.setDataValue(value);
					sbean.getAllDataBeanMap().put(db.getTimeId(), db);
					udb.getDataTimeIdList().add(db.getTimeId());
				}
				sbean.getAllUserDataBeanMap().put(udb.getTimeId(), udb);
				log.debug("加入新的栏位 "+csvId);
			}
			// The dependent configurations are removed before the data beans and user data bean
			// they reference.
			for(String csvId : deleteList){
				sbean.deleteRestrictionContains(csvId);
				sbean.deleteParameterRelationContains(csvId);
				sbean.deleteGroupConfigContains(csvId);
				sbean.deleteCombineConfigContains(csvId);
				sbean.deleteDataBeansContains(csvId);
				sbean.deleteUserDataBeanContains(csvId);
			}
			//全部完毕 设置sceneBean的相关信息
			sbean.getAllTCDScriptInfoMap().put(newScript.getTimeId(), newScript);
			// Update type 1 marks the scene as changed before it is saved back to its file.
			sbean.setUpdateType(1);
			//保存 sceneBean
			ioFile.saveObjectToXML(helper.getSceneBeanPathBySceneBean(sbean, currSBI), sbean);
			log.debug("场景处理完毕 "+sbean.getTimeId());
		}
	}
	
	@SuppressWarnings("unused")
	protected List<SceneBean> getAllNeedChangeSceneBeanListByTCDImageItem(List<String> sbPathList,TCDImageItem currImageItem){
		List<SceneBean> result = new ArrayList<SceneBean>();
		for(String path : sbPathList){
			// Every path is loaded from XML. Only scenes whose item sequence contains the item are
			// returned.
			SceneBean sb = (SceneBean)ioFile.loadObjectFromXML(new File(path));
			String itemId = currImageItem.getTimeId();
			if(sb.getItemSequenceList().contains(itemId)){
				result.add(sb);
			}
		}
		return result;
	}
	

	
	private ScriptBandingInfo createScriptBandingInfo(TCDWorkspaceHelper helper,int pid,int rid,int conType){
		ScriptBandingInfo sbi = null;
		// Type 4 selects the binding info file. If the file is missing, a new one is created
		// together with its directories and saved.
		File  sbiFile = helper.getFileDirByType(4,
										pid,rid,conType);
		if(!sbiFile.exists()){
			log.info("新的需求");
			sbi = new ScriptBandingInfo();
			sbi.setProjectId(pid);
			sbi.setRequirementId(rid);
			sbi.setConnect_type(conType);
			helper.createAndInitAllDir(sbi);
			ioFile.saveObjectToXML(sbiFile, sbi);
		}
		// Always reloads from the file, so new and existing requirements return the same stored
		// form.
		sbi = (ScriptBandingInfo)ioFile.loadObjectFromXML(sbiFile);
		return sbi;
	}
	
	private List<TCDImageBeanVo> transferTCDImageBean2TCDImageBeanVo(TCDWorkspaceHelper helper,
			List<TCDImageBean> list , ScriptBandingInfo sbi){
		List<TCDImageBeanVo> result = new ArrayList<TCDImageBeanVo>();
		TCDImageBeanVo temp = null;
		String vkdDirUrl = helper.getUrlByTypeFile(1, sbi);
		String viewUrl = helper.getUrlByTypeFile(2, sbi);
		for(TCDImageBean ib : list){
			temp = new TCDImageBeanVo();
			temp.setTimeId(ib.getTimeId());
			temp.setImageName(ib.getImageName());
			temp.setAddTime(ib.getAddTime());
			// The file URL is the directory URL + timeId + "_" + imageName, e.g. dir +
			// "123_flow.vsd".
			temp.setVkdOrVsdImageUrl(vkdDirUrl.concat(
					ib.getTimeId().concat("_").concat(ib.getImageName())));
			
			temp.setImageViewUrl(viewUrl.concat(ib.getImagePath()));
			result.add(temp);
		}
		return result;
	}
	
	@Override
	public JSONObject deleteTestItemButtonAction(JSONObject params,
			TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, 
				params.getInt("projectId"), params.getInt("reqId"), 1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().
				get(params.get("imageId"));
		TCDImagePath imagePath = (TCDImagePath)imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean)ioFile.loadObjectFromXML(scenePath);
		}
		String testItemTimeIds = params.getString("testItemTimeIds");
		List<TestItemBean> testItemList = sceneBean.getTestItemList();
		List<TestItemBean> removeTestItemList = new ArrayList<TestItemBean>();
		for(TestItemBean testItemBean : testItemList) {
			// Matching is by substring, so any test item whose timeId appears anywhere in the
			// given string is removed.
			int index = testItemTimeIds.indexOf(testItemBean.getTimeId());
			if(index == -1) {
				continue;
			}
			removeTestItemList.add(testItemBean);
		}
		// Items are collected first and removed afterwards, which avoids modifying the list while
		// iterating over it.
		for(TestItemBean testItemBean : removeTestItemList) {
			testItemList.remove(testItemBean);
		}
		// The scene is saved before the returned view list is built from the remaining items.
		saveSceneBean(helper, sbi, sceneBean);
		
		List<TestItemBeanVo> testItemVoList = convertTestItemBeanToTestItemBean(testItemList);
		result.put("testItemVoList", testItemVoList);
		
		return result;
	}

}

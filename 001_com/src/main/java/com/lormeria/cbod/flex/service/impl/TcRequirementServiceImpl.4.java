package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.RequirementUsePoint;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.service.inter.IOperateFile;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.tcd.bean.DataBean;
import com.lormeria.cbod.flex.tcd.bean.DataBeanVo;
import com.lormeria.cbod.flex.tcd.bean.GroupConfig;
import com.lormeria.cbod.flex.tcd.bean.GroupConfigVo;
import com.lormeria.cbod.flex.tcd.bean.HandleTCDImageItemVo;
import com.lormeria.cbod.flex.tcd.bean.SceneBean;
import com.lormeria.cbod.flex.tcd.bean.ScriptBandingInfo;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageItem;
import com.lormeria.cbod.flex.tcd.bean.TCDImagePath;
import com.lormeria.cbod.flex.tcd.bean.TestItemBean;
import com.lormeria.cbod.flex.tcd.bean.TestItemBeanVo;
import com.lormeria.cbod.flex.tcd.bean.TestcaseInfo;
import com.lormeria.cbod.flex.tcd.bean.TestcaseInfoVo;
import com.lormeria.cbod.flex.tcd.bean.UserDataBean;
import com.lormeria.cbod.flex.tcd.bean.UserDataBeanVo;
import com.lormeria.cbod.flex.tcd.util.RandomHelper;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;
import com.lormeria.cbod.flex.tcd.util.Utils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Service for the requirement test-case screens. Most actions load the scene file for one image
 * path, read or change it, and save it through saveSceneBean.
 */
public class TcRequirementServiceImpl extends CommanServiceImpl implements TcRequirementService {

	private IOperateFile ioFile = FlexDAOFactory.getInstance().getOperateFile();
	Logger log = Logger.getLogger(TcRequirementServiceImpl.class);
	
	@Override
	public List<HandleTCDImageItemVo> getTestItemData(int projectId,int reqId,String imageId,String imagePathId,TCDWorkspaceHelper helper){
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, projectId, reqId, 1);
		// imageId must be a key of the image map and imagePathId a key of that image's path map,
		// or the next line throws NullPointerException.
		TCDImageBean imageBean  = (TCDImageBean)sbi.getAddTCDImageBeanMap().get(imageId);
		TCDImagePath imagePath  =(TCDImagePath)imageBean.getAllImagePathMap().get(imagePathId);
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		// If the scene file is missing, sceneBean stays null and the first use of it below throws
		// NullPointerException.
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		long  startTime = 0;
		long  endTime = 0;
		startTime = System.currentTimeMillis();
		List<HandleTCDImageItemVo> handleTcdImageItemVoList = getHandleTcdImageItemVoList(sceneBean);
		return handleTcdImageItemVoList;
	}
	
	@Override
	public JSONObject filterGroupConfigListChang(JSONObject params,TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"),params.getInt("reqId"),1);
		TCDImageBean imageBean  =(TCDImageBean)sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath  =(TCDImagePath)imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		List<GroupConfigVo> groupConfigVoList = getGroupConfigVoList(sceneBean,params.getString("reqUseId"),params,sbi);
		result.put("groupConfigVoList",groupConfigVoList);
		return result;
	}

	
	/**
	 * Items come in the scene's sequence order, each with its own user data beans nested inside
	 * it.
	 */
	private  List<HandleTCDImageItemVo>  getHandleTcdImageItemVoList(SceneBean  sceneBean){
		List<HandleTCDImageItemVo> result = new ArrayList<HandleTCDImageItemVo>();
		HandleTCDImageItemVo itemVo = null;
		List<TCDImageItem> itemList = sceneBean.getItemListBySequence();
		for (TCDImageItem item : itemList) {
			itemVo = new  HandleTCDImageItemVo();
			itemVo.setText(item.getText());
			itemVo.setTimeId(item.getTimeId());
			itemVo.getUserDataBeanVoList().addAll(getUserDataBeanVoList(sceneBean,item));
			result.add(itemVo);
		}
		return result;
	}
	
	
	/**
	 * Copies each user data bean of the item into a view object, including its data values padded
	 * to 50.
	 */
	private List<UserDataBeanVo> getUserDataBeanVoList(SceneBean  sceneBean, TCDImageItem item){
		List<UserDataBeanVo>  result = new ArrayList<UserDataBeanVo>();
		UserDataBeanVo  udbVo = null;
		List<UserDataBean> udbList = sceneBean.getAllUserDataBeanListByTCDImageItem(item.getTimeId());
		for (UserDataBean udb: udbList) {
			udbVo = new  UserDataBeanVo();
			udbVo.setTimeId(udb.getTimeId());
			udbVo.setItemTimeId(udb.getItemTimeId());
			udbVo.setName(udb.getName());
			udbVo.setMorS(udb.isMorS());
			udbVo.setDataFillType(udb.getDataFillType());
			udbVo.setDataBeanVoList(getDataBeanVoList(sceneBean, udb));
			udbVo.setInputParameter(udb.isInputParameter());
			udbVo.setDataPoolId(udb.getDataPoolId());
			udbVo.setDataPoolColumnName(udb.getDataPoolColumnName());
			udbVo.setDataPoolColumnIndex(udb.getDataPoolColumnIndex());
			udbVo.setDataPoolName(udb.getDataPoolName());
			udbVo.setDescribe(udb.getDescribe());
			udbVo.setStepDescribe(udb.getStepDescribe());
			udbVo.setExpectedValue(udb.getExpectedValue());
			result.add(udbVo);
		}
		return result;
	}
	
	private List<DataBeanVo>  getDataBeanVoList(SceneBean  sceneBean, UserDataBean udb){
		List<DataBeanVo>  result = new ArrayList<DataBeanVo>();
		DataBeanVo  dataBeanVo=null;
		for(String id : udb.getDataTimeIdList()){
			// Every id in the list must be a key of the scene's data bean map, or db is null and
			// the next access throws NullPointerException.
			DataBean  db = (DataBean)sceneBean.getAllDataBeanMap().get(id);
			dataBeanVo = new  DataBeanVo();
			dataBeanVo.setDataValue(db.getDataValue());
			dataBeanVo.setDataValueType(db.getDataValueType());
			dataBeanVo.setTimeId(db.getTimeId());
			dataBeanVo.setUserDataBeanTimeId(db.getUserDataBeanTimeId());
			// Real values are marked user-handled. The padding rows below are marked false to tell
			// them apart.
			dataBeanVo.setUserHandled(true);
			dataBeanVo.setDescription(udb.getDescribe());
			dataBeanVo.setStepDescribe(udb.getStepDescribe());
			dataBeanVo.setExpectedValue(udb.getExpectedValue());
			result.add(dataBeanVo);
		}
		//用空数据补足到50条
		int num=50-result.size();
		for(int i=0;i<num;i++){
			dataBeanVo = new  DataBeanVo();
			dataBeanVo.setDataValue("");
			dataBeanVo.setUserHandled(false);
			dataBeanVo.setUserDataBeanTimeId(udb.getTimeId());
			dataBeanVo.setDataValueType(0);
			result.add(dataBeanVo);
		}
		return result;
	}
	
	
	@Override
	public JSONObject clickAddGroupListButtonAction(JSONObject params,	TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"),params.getInt("reqId"),1);
		TCDImageBean imageBean  =(TCDImageBean)sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath  =(TCDImagePath)imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		JSONArray groupArr=params.getJSONArray("groupList");
		System.out.println(groupArr.toString());
		List<GroupConfigVo> groupList=(List<GroupConfigVo>) JSONArray.toCollection(groupArr,GroupConfigVo.class);
		System.out.println(groupList.get(0).getDataBeanList().get(0));
		GroupConfig gc=null;
		for(GroupConfigVo gcv : groupList){
			gc=new GroupConfig();
			gc.setAllDataAppendString(gcv.getAllDataAppendString());
			gc.setDataBeanList(gcv.getDataBeanList());
			gc.setFirstDataBeanTimeId(gcv.getFirstDataBeanTimeId());
			gc.setUserData_timeId(gcv.getUserData_timeId());
			gc.setReqUseId(gcv.getReqUseId());
			// New configs are appended to the live scene so that the save below persists them.
			sceneBean.getGroupConfigList().add(gc);
		}
		saveSceneBean(helper,sbi,sceneBean);
		// Returns every config in the scene, not only the ones just added.
		List<GroupConfigVo> groupConfigVoList = getGroupConfigVoList(sceneBean,"-1",params,sbi);
		result.put("groupConfigVoList",groupConfigVoList);
		return result;
	}

	@Override
	public JSONObject saveReqPoint(JSONObject params,	TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		// The use point is saved before the map is reloaded, so the map written into the binding
		// file includes it.
		result.put("flag", tcReqDao.saveUsePoint(params));
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"),params.getInt("reqId"),1);
		TCDImageBean imageBean  =(TCDImageBean)sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath  =(TCDImagePath)imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		Map<String, RequirementUsePoint> reqUsePointMap=tcReqDao.loadUsePointMapByRqId(params);
		sbi.setAddTCDReqPointMap(reqUsePointMap);
		File sbiFile = helper.getFileDirByType(4,params.getInt("projectId"), params.getInt("reqId"),1);
		// Only the binding info is written here. The scene bean loaded above is not saved by this
		// action.
		ioFile.saveObjectToXML(sbiFile, sbi);
		return result;
	}
	
	@Override
	public JSONObject deleteGroupListConfigList(JSONObject params,	TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"),params.getInt("reqId"),1);
		TCDImageBean imageBean  =(TCDImageBean)sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath  =(TCDImagePath)imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		List<GroupConfig> groupConfigList = sceneBean.getGroupConfigList();
		List<GroupConfig> tempGroupConfigList = new ArrayList<GroupConfig>(); 
		for (GroupConfig  groupConfig :groupConfigList) {
			if("-1".equals("-1") ||  "-1".equals(groupConfig.getReqUseId()) ) {
				tempGroupConfigList.add(groupConfig);
			}
		}
		JSONArray indexs=params.getJSONArray("indexs");
		for (Object index :indexs) {
			// Each entry of indexs is a position in the copied list, which holds the configs in
			// the scene's order. Removal from the live list is by object, so earlier removals do
			// not shift later indexes. An index outside the list throws IndexOutOfBoundsException
			// before anything is saved.
			GroupConfig groupConfig = tempGroupConfigList.get((Integer.valueOf(index.toString())));
			if (groupConfig!=null) {
				groupConfigList.remove(groupConfig);
			}
		}
		saveSceneBean(helper, sbi, sceneBean);
		List<GroupConfigVo> groupConfigVoList = getGroupConfigVoList(sceneBean,"-1",params,sbi);
		result.put("groupConfigVoList", groupConfigVoList);
		return result;
	}

	@Override
	public JSONObject clickCreateHandleTestCaseButtonAction(JSONObject params,TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"),params.getInt("reqId"),1);
		TCDImageBean imageBean  =(TCDImageBean)sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath  =(TCDImagePath)imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		// Test cases are generated on a deep copy, so the loaded scene stays as read from disk
		// except for what is copied back below.
		SceneBean _sceneBean = (SceneBean) deepCloneObject(sceneBean, helper);
		List<String> userDataList=(List<String>)params.get("userDataList");
		List<List<String>> dataList=(List<List<String>>) params.get("dataList");
 		List<TestcaseInfo> testcaseInfoList=	_sceneBean.createAllTestCaseByBussinessData(0,userDataList,dataList);
		JSONObject testItem=params.getJSONObject("testItem");
		TestItemBeanVo testItemVo=(TestItemBeanVo) JSONObject.toBean(testItem,TestItemBeanVo.class);
		List<TestcaseInfoVo> handleTestcaseInfoVoList =	getHandleTestcaseInfoVoListByTestcaseInfoList(testcaseInfoList,_sceneBean,testItemVo);
		JSONArray caseList = new JSONArray();
		try {
			// On SQLException, caseList stays an empty array while dataCount still reports how
			// many cases were generated.
			caseList=tcReqDao.saveTcd_tmpCase(handleTestcaseInfoVoList,params.getInt("projectId"),params.getInt("userId"),params.getInt("reqId"),params.getString("imagePathId"));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		result.put("handleTestcaseInfoVoList",caseList);
		result.put("dataCount",handleTestcaseInfoVoList.size());
		// Only the data bean map from the copy is written back before saving. Anything else the
		// generation changed on the copy is dropped.
		sceneBean.setAllDataBeanMap(_sceneBean.getAllDataBeanMap());
		saveSceneBean(helper, sbi, sceneBean);
		log.info("生成数据返回前台(手工):" + handleTestcaseInfoVoList.size());
		return result;
	}

	@Override
	public JSONObject updateTcdCaseName(JSONObject params) {
		JSONObject result = new JSONObject();
		try {
			// Starts as true and is flipped only when the DAO throws SQLException.
			result.put("flag", true);
			String[] indexs = new String[]{};
			if (params.containsKey("indexs")) {
				// indexs arrives as one comma-separated string. If the key is absent, an empty
				// array is passed on.
				indexs = params.getString("indexs").split(",");
			}
			tcReqDao.updateTcdCaseName(indexs, params.getInt("projectId"), params.getInt("userId"), params.getInt("reqId"), params.getString("imagePathId"), params.getString("caseName"));
		} catch (SQLException e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public JSONObject getTcdCaseList(JSONObject params) {
		
		JSONObject returnObj = new JSONObject();
		JSONArray caseList = new JSONArray();
		try {
			caseList =tcReqDao.getTcdCaseList(params.getInt("projectId"),params.getInt("userId"),params.getInt("reqId"),params.getString("imagePathId"),params.getInt("pageCount"),params.getInt("pageIndex"));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		returnObj.put("handleTestcaseInfoVoList",caseList );
		return returnObj;
	}

	@Override
	public JSONObject clickCreateTestPointButtonAction(JSONObject params,TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper,params.getInt("projectId"), params.getInt("reqId"),1);
		TCDImageBean imageBean = (TCDImageBean)sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath = (TCDImagePath)imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath,sbi);
		SceneBean sceneBean = null;
		if (Utils.isFileExist(scenePath)) {
			sceneBean = (SceneBean)ioFile.loadObjectFromXML(scenePath);
		}
		List<TestItemBean> testItemList = sceneBean.getTestItemList();
		JSONObject item = (JSONObject)params.getJSONObject("testItem");
		TestItemBeanVo testItemVo = (TestItemBeanVo)JSONObject.toBean(item,TestItemBeanVo.class);
		TestItemBean testItem = new TestItemBean();
		testItem.setSceneName(testItemVo.getSceneName());
		testItem.setTestName(testItemVo.getTestName());
		testItem.setTestRemark(testItemVo.getTestRemark());
		testItem.setUserDataIdsList(testItemVo.getUserDataIdsList());
		testItem.setDataBeanIdsList(testItemVo.getDataBeanIdsList());
		testItem.setState(testItemVo.getState());
		// An empty timeId means a new test item, which gets a fresh id and goes to the end of the
		// list. Any other value replaces matching items in place.
		if (!"".equals(testItemVo.getTimeId())) {
			String testItemTimeId = testItemVo.getTimeId();
			testItem.setTimeId(testItemTimeId);
			for (int i=0;i < testItemList.size();i++) {
				// An existing item matches when its timeId occurs anywhere inside the incoming
				// timeId, not only on equality. Every match is replaced.
				int index = testItemTimeId.indexOf((testItemList.get(i)).getTimeId());
				if(index!=-1){
					// Removing and re-inserting at i keeps the list size and the item's position.
					testItemList.remove(i);
					testItemList.add(i,testItem);
				}
			}
		}else {
			testItem.setTimeId(RandomHelper.getLongID().toString());
			testItemList.add(testItem);
		}
		saveSceneBean(helper,sbi,sceneBean);
		result.put("testItemVo",testItemVo);
		return result;
	}

	@Override
	public JSONObject initTestItemCanvasAction(JSONObject params,TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = createScriptBandingInfo(helper,params.getInt("projectId"),params.getInt("reqId"),1);
		TCDImageBean imageBean=(TCDImageBean)sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath=(TCDImagePath)imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath= helper.getSceneBeanPathByTCDImagePath(imagePath,sbi);
		SceneBean sceneBean=null;
		if (Utils.isFileExist(scenePath)) {
			sceneBean=(SceneBean)ioFile.loadObjectFromXML(scenePath);
		}
		List<HandleTCDImageItemVo> handleTcdImageItemVoList=getHandleTcdImageItemVoList(sceneBean);
		result.put("handleTcdImageItemVoList",handleTcdImageItemVoList);
		List<TestItemBean> testItemList = sceneBean.getTestItemList();
		List<TestItemBeanVo> testItemVoList = convertTestItemBeanToTestItemBean(testItemList);
		result.put("testItemVoList", testItemVoList);
		List<GroupConfigVo> groupConfigVoList = getGroupConfigVoList(sceneBean,"-1",params,sbi);
		result.put("groupConfigVoList", groupConfigVoList);
		Map<String, String> combineConfigMap = sceneBean.getCombineConfigMap();
		result.put("combineConfigMap", combineConfigMap);
		return result;
	}
	private List<TestItemBeanVo> convertTestItemBeanToTestItemBean(List<TestItemBean> testItemList) {
		List<TestItemBeanVo> testItemVoList = new ArrayList<TestItemBeanVo>();
		for (TestItemBean testItemBean : testItemList) {
			TestItemBeanVo testItemVo = new TestItemBeanVo();
			testItemVo.setSceneName(testItemBean.getSceneName());
			testItemVo.setTestName(testItemBean.getTestName());
			testItemVo.setTestRemark(testItemBean.getTestRemark());
			testItemVo.setTimeId(testItemBean.getTimeId());
			testItemVo.setUserDataIdsList(testItemBean.getUserDataIdsList());
			testItemVo.setDataBeanIdsList(testItemBean.getDataBeanIdsList());
			testItemVo.setState(testItemBean.getState());
			testItemVoList.add(testItemVo);
		}
		return testItemVoList;
	}
	private List<GroupConfigVo>  getGroupConfigVoList(SceneBean  sceneBean,String reqUseId,JSONObject param,ScriptBandingInfo  sdi){
		List<GroupConfigVo> result = new ArrayList<GroupConfigVo>();
		GroupConfigVo gcv=null;
		Map pointMap = tcReqDao.loadUsePointMap(param);
		for (GroupConfig  gc :sceneBean.getGroupConfigList()){
			gcv=new GroupConfigVo();
			// "-1" means no filter. Any other value keeps only configs whose reqUseId equals it.
			if (!"-1".equals(reqUseId)) {
				if (!reqUseId.equals(gc.getReqUseId()))
					continue;
			}
			gcv.setAllDataAppendString(gc.getAllDataAppendString());
			gcv.setDataBeanList(gc.getDataBeanList());
			gcv.setFirstDataBeanTimeId(gc.getFirstDataBeanTimeId());
			gcv.setUserData_timeId(gc.getUserData_timeId());
			gcv.setReqUseId(gc.getReqUseId());
			// reqUseName is set only when the point map has an entry for the config's reqUseId.
			// Otherwise it stays unset.
			if (gc.getReqUseId()!=null) {
				if (pointMap.get(gc.getReqUseId()) != null)
					gcv.setReqUseName(pointMap.get(gc.getReqUseId()).toString());
			}
			result.add(gcv);
		}
		return result;
	}
}

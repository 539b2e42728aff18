package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IComponentDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.service.inter.IOperateFile;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.tcd.bean.CaseBean;
import com.lormeria.cbod.flex.tcd.bean.CaseIoBean;
import com.lormeria.cbod.flex.tcd.bean.ComBean;
import com.lormeria.cbod.flex.tcd.bean.DataBean;
import com.lormeria.cbod.flex.tcd.bean.DataBeanVo;
import com.lormeria.cbod.flex.tcd.bean.DataPoolRelationBean;
import com.lormeria.cbod.flex.tcd.bean.GroupConfig;
import com.lormeria.cbod.flex.tcd.bean.SceneBean;
import com.lormeria.cbod.flex.tcd.bean.ScriptBandingInfo;
import com.lormeria.cbod.flex.tcd.bean.TCDCsvBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageItem;
import com.lormeria.cbod.flex.tcd.bean.TCDImagePath;
import com.lormeria.cbod.flex.tcd.bean.TCDScriptInfo;
import com.lormeria.cbod.flex.tcd.bean.TCDTestcaseVo;
import com.lormeria.cbod.flex.tcd.bean.TCParameterRelation;
import com.lormeria.cbod.flex.tcd.bean.TestItemBean;
import com.lormeria.cbod.flex.tcd.bean.TestcaseInfoVo;
import com.lormeria.cbod.flex.tcd.bean.UserDataBean;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;
import com.lormeria.cbod.flex.tcd.util.Utils;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class TcRequirementServiceImpl extends CommanServiceImpl implements TcRequirementService {

	//用例业务对象
	protected ITestCaseDAO caseDao = FlexDAOFactory.getInstance().getTestCaseDAO();
	//组件业务对象
    private IComponentDAO comDao = FlexDAOFactory.getInstance().getComponentDAO();
    //文件业务对象
    private IOperateFile ioFile = FlexDAOFactory.getInstance().getOperateFile();


    /**
	 * 导入工具型用例
	 */
    @Override
    public JSONObject clickImportToTCButtonAction(JSONObject params, TCDWorkspaceHelper helper) {
    	
		JSONObject result = new JSONObject();
		result.put("flag", true);
		// Uses the same projectId and reqId as the DAO calls below, so the image and image path
		// are looked up in the same binding.
		ScriptBandingInfo sbi = createScriptBandingInfo(helper,params.getInt("projectId"), params.getInt("reqId"), 1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		TCDImagePath imagePath = imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		//获取场景
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		// sceneBean stays null when the scene file is missing.
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean)ioFile.loadObjectFromXML(scenePath);
		}
		
		// Class map for json-lib toBean, so the nested list elements become TestcaseInfoVo and
		// DataBeanVo beans instead of generic dynamic beans.
		Map<String, Class> map = new HashMap<String, Class>();
		map.put("testcaseInfoVoList", TestcaseInfoVo.class);
		map.put("dataBeanVoList", DataBeanVo.class);
		
		JSONObject tcdCase = params.getJSONObject("tcdTestcase");
		// With no "indexs" key an empty array goes to the DAO, for both the read here and the
		// "imported" update at the end.
		String[] indexs = {};
		if (params.containsKey("indexs")) {
			 indexs = params.getString("indexs").split(",");
		}
		JSONArray testcaseInfoVoList;
		try {
			testcaseInfoVoList = tcReqDao.getTcdImportCase(indexs, params.getInt("projectId"), 
					params.getInt("userId"), params.getInt("reqId"), params.getString("imagePathId"));
			// The case list stored in the database replaces whatever list the client sent.
			tcdCase.put("testcaseInfoVoList", testcaseInfoVoList);
		} catch (SQLException e1) {
			e1.printStackTrace();
			result.put("flag", false);
			result.put("message", TCLang.getString("testcaseBiz.createFails","zn"));
			return result;
		}
		
		TCDTestcaseVo tcdTestcase = (TCDTestcaseVo) JSONObject.toBean(tcdCase, TCDTestcaseVo.class, map);
		TCDTestcaseVo tcdTestcase_insert = getNeedInsertTcdTestcase(tcdTestcase);
		
		List<String> reqTreePath = (List<String>) params.get("reqTreePath");
		String sceneName = params.getString("sceneName");
		// This changes the list held inside params. The scene name becomes the last level of the
		// requirement tree path.
		reqTreePath.add(params.getString("sceneName"));		
		
		boolean bool = false;
		try {
			
			Map<String, String> baseInfo = parpareBaseInfo(sceneBean,
					sceneName, params.getString("authorName"), params.getString("complexNum"), params.getInt("projectId"), params.getInt("reqId"), 
					params.getInt("createSceneId"), params.getString("lastReqName"), reqTreePath, params.getBoolean("isNew"), params.getBoolean("isAuto"),params.getString("caseGroupId"),params.getString("caseGroupTier"));
			List<ComBean> comList = parpareComBeanList(sceneBean);
			List<TCParameterRelation> paramList = parpareParamList(sceneBean);
			List<List<CaseIoBean>> ioDatas = parpareIoDatas(tcdTestcase_insert, sceneBean, comList);
			List<CaseBean> caseBeanList = parpareCaseBeanList(tcdTestcase_insert, sceneBean);
			List<String[]> scenestepInformationList = prepareSceneStepInformationList(sceneBean);

			List<List<String[]>> caseStepInfoList = prepareCaseStepInfoList(tcdTestcase_insert, sceneBean);
			List<DataPoolRelationBean> dpRelationList = prepareDataPoolRelationBean(sceneBean);
			Map<String, Object[]> testItemMap = parpareTestItemInfoList(tcdTestcase_insert, sceneBean, sbi);
			// Everything is assembled before this single call. False means a name clash, and then
			// nothing after it runs.
			boolean flag = caseDao.createScene(baseInfo, comList, paramList, ioDatas, caseBeanList,
					scenestepInformationList, caseStepInfoList, dpRelationList, reqTreePath, testItemMap);
			
			if (!flag) {
				result.put("flag", false);
				result.put("message", "用例含有重名！");
				return result;
			}
			// Ids from baseInfo go back to the caller so a later import can target the same scene
			// and case group.
			result.put("createSceneId", baseInfo.get("sceneId"));
			result.put("caseGroupId", baseInfo.get("caseGroupId"));
			result.put("caseGroupTier", baseInfo.get("caseGroupTier"));
			tcdTestcase.setSceneName(sceneName);
			// These steps run only after createScene succeeds. The cases are marked inserted only
			// in memory, on tcdTestcase, not on the insert copy.
			updataSelectTestcaseInfo(tcdTestcase);
			updateStateTestItemInfo(sceneBean, tcdTestcase.getTestcaseInfoVoList());
			saveSceneBean(helper, sbi, sceneBean);
			// 更新为已导入
			tcReqDao.updateTcdImportCaseInsert(indexs, params.getInt("projectId"), 
					params.getInt("userId"), params.getInt("reqId"), params.getString("imagePathId"));
			result.put("tcdTestcase", tcdTestcase);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("flag", false);
			result.put("message", TCLang.getString("testcaseBiz.createFails","zn"));
			return result;
		}

		result.put("message", "success");
		return result;
    }
    
    /**
     * 更新导入的用例 set Insert
     * @param testcase
     */
    private void updataSelectTestcaseInfo(TCDTestcaseVo testcase) {
		// Only selected cases get the insert mark. Unselected ones are left as they are.
		for (TestcaseInfoVo info : testcase.getTestcaseInfoVoList()) {
			if(info.isSelect()){
				info.setInsert(true);
			}
		}
	}
    
    /**
     * 更新数据状态位已导入
     * @param sceneBean
     * @param testcaseInfoVoList
     */
    private void updateStateTestItemInfo(SceneBean sceneBean, List<TestcaseInfoVo> testcaseInfoVoList){
    	List<TestItemBean> testItemBeanList = sceneBean.getTestItemList();
    	for(TestcaseInfoVo testCaseVo : testcaseInfoVoList){
    		for (TestItemBean testItemBean : testItemBeanList) {
				// Only the first test item with a matching timeId is marked. Cases with no
				// matching item change nothing.
				if(testItemBean.getTimeId().equals(testCaseVo.getTestItemTimeId())){
					testItemBean.setState("已导入");
					break;
				}
			}

    	}
    }

    /**
     * 解析测试项并返回说明信息
     * @param tcdTestcase_insert
     * @param sceneBean
     * @param sbi
     */
    private Map<String, Object[]> parpareTestItemInfoList(TCDTestcaseVo tcdTestcase_insert, SceneBean sceneBean, ScriptBandingInfo sbi){
    	Map<String, Object[]> testItemMap = new HashMap<String, Object[]>();
    	for (TestcaseInfoVo testcaseInfoVo : tcdTestcase_insert.getTestcaseInfoVoList()) {
    		// One entry per test item timeId. When several cases share an item, the first case's
    		// name and data are kept.
    		if(testItemMap.containsKey(testcaseInfoVo.getTestItemTimeId())){
    			continue;
    		}
    		String testRemark = parpareTestRemark(testcaseInfoVo,sceneBean);
    		String useIds = parpareTestUseIds(testcaseInfoVo, sbi,sceneBean);
    		Object[] objs = new Object[]{testcaseInfoVo.getTestName(), useIds, testRemark};
    		testItemMap.put(testcaseInfoVo.getTestItemTimeId(), objs);//测试项timeId ----> objs数组
    	}
    	return testItemMap;
    }
    

    /**
     * 生成测试项等说明信息
     * @param testcaseInfoVo
     * @param sceneBean
     * @return
     */
    private String parpareTestRemark(TestcaseInfoVo testcaseInfoVo, SceneBean sceneBean){
    	 Map<String, UserDataBean> userDataBeanMap = sceneBean.getAllUserDataBeanMap();
    	 Map<String, DataBean> dataBeanMap = sceneBean.getAllDataBeanMap();
    	 String testRemark = "";
    	 for (TestItemBean testItem : sceneBean.getTestItemList()) {
			if(!testItem.getTimeId().equals(testcaseInfoVo.getTestItemTimeId()))
				continue;
			
			Map<String, List<String>> dataMap = testItem.getDataBeanIdsList();
			// Builds "field:v1_v2" per user data, one per line. For example, user data A with
			// values 1 and 2, then B with 3, gives "A:1_2\nB:3". Data ids with no DataBean are
			// skipped.
			for (String key : dataMap.keySet()) {
				UserDataBean udb = userDataBeanMap.get(key);
				if(testRemark.equals("")){
					testRemark = udb.getName()+":";
				}else{
					testRemark += ("\n"+udb.getName()+":");
				}
				List<String> dataIdsList = dataMap.get(key);
				for (int i=0; i<dataIdsList.size(); i++) {
					DataBean dataBean = dataBeanMap.get(dataIdsList.get(i));
					if(dataBean != null){
						if (i==0) {
							testRemark += dataBean.getDataValue();
						}else {
							testRemark += ("_"+dataBean.getDataValue());
						}
					}							
				}
			}
		}
    	 
    	 return testRemark;
    }

    /**
     * 生成测试项使用到的数据驱动
     * @param testcaseInfoVo
     * @param sbi
     * @param sceneBean
     * @return
     */
    private String parpareTestUseIds(TestcaseInfoVo testcaseInfoVo, ScriptBandingInfo sbi, SceneBean sceneBean){
    	List<GroupConfig> gcList = sceneBean.getGroupConfigList();
    	String  useIds = "";
    	for (DataBeanVo dataBean : testcaseInfoVo.getDataBeanVoList()){
    		for (GroupConfig groupConfig : gcList) {
				// Collects each group's reqUseId once, joined by "_". For example, with "3_5",
				// adding 5 leaves it unchanged and adding 7 gives "3_5_7".
				for (String udbId : groupConfig.getUserData_timeId()) {
					if(udbId.equals(dataBean.getUserDataBeanTimeId())){
						String useId = groupConfig.getReqUseId();
						if("".equals(useIds)){
							useIds = useId;
						}else{
							boolean flag = true;
							String[] _useIds = useIds.split("_");
							for (int i=0; i<_useIds.length; i++) {
								if(useId.equals(_useIds[i])){
									flag = false;
									break;
								}
							}
							if(flag)
								useIds += ("_"+useId);
						}
					}
					
				}
			}
    	}
    	
		return useIds;
    }

    /**
     * 准备与数据池关联信息
     * @param sceneBean
     * @return
     */
	private List<DataPoolRelationBean> prepareDataPoolRelationBean(SceneBean sceneBean) {

		List<DataPoolRelationBean> result = new ArrayList<DataPoolRelationBean>();
		
		DataPoolRelationBean dr = null;
		TCDImageItem item = null;
		for(UserDataBean udb : sceneBean.getAllUserDataBeanListByItemSequence()){
			//与用例关联的信息
			if(udb.getDataPoolId() == null || "".equals(udb.getDataPoolId())){
				continue;
			}
			//测试项信息
			item = sceneBean.getAllTCDImageItemMap().get(udb.getItemTimeId());
			dr = new DataPoolRelationBean();
			// Pool ids must be numeric; parseInt throws otherwise.
			dr.setDpId(Integer.parseInt(udb.getDataPoolId()));
			dr.setColsName(udb.getDataPoolColumnName());
			dr.setParamName(item.getText()+"_"+ udb.getName());//组件、测试项Name保存的是名称，不是时间戳ID
			result.add(dr);
		}
		
		return result;
	}

	/**
	 * 解析(组装)数据成需要的数据类型
	 * @param tcdTestcaseInsert
	 * @param sceneBean
	 * @return 第一列是步骤说明，第二列是预期结果值
	 */
	private List<List<String[]>> prepareCaseStepInfoList(TCDTestcaseVo tcdTestcaseInsert,SceneBean sceneBean) {
		List<List<String[]>> result = new ArrayList<List<String[]>>();
		List<String[]> tempList = null;
		String[] temp = null;
		for(TestcaseInfoVo tiv : tcdTestcaseInsert.getTestcaseInfoVoList()){
			tempList = new ArrayList<String[]>();
			for (DataBeanVo db : tiv.getDataBeanVoList()) {
				//字段对象
				UserDataBean udb = sceneBean.getAllUserDataBeanMap().get(db.getUserDataBeanTimeId());
				//对象
				TCDImageItem item = sceneBean.getAllTCDImageItemMap().get(udb.getItemTimeId());
				temp = new String[2];
				// The step text starts with the field name when stepDescribe is empty, and
				// otherwise with the description. For example: "Amount: [Form_Amount] = 10".
				temp[0] = (db.getStepDescribe().equals("") ?udb.getName():db.getDescription())+": [" + item.getText() +"_" + udb.getName()+"] = "+db.getDataValue();
				temp[1] = db.getExpectedValue();
				tempList.add(temp);
			}
			result.add(tempList);
		}
		return result;
	}

	private List<String[]> prepareSceneStepInformationList(SceneBean sbean){
		List<String[]> result = new ArrayList<String[]>();
		
		String[] temp = null;
		List<UserDataBean> list = sbean.getAllUserDataBeanListByItemSequence();
		for(UserDataBean udb : list){
			temp = new String[2];
			temp[0] = udb.getStepDescribe();
			temp[1] = udb.getExpectedValue();
			result.add(temp);
		}
		return result;
	}
	
	private List<CaseBean> parpareCaseBeanList(TCDTestcaseVo testcase, SceneBean sbean){
		List<CaseBean> result = new ArrayList<CaseBean>();
		List<TestcaseInfoVo> list = testcase.getTestcaseInfoVoList();
		CaseBean cb = null;
		for(TestcaseInfoVo ti : list){
			// Only selected cases become CaseBeans, all at level 1. This differs from the step
			// lists, which cover every case in the insert copy.
			if(!ti.isSelect())
				continue;
			cb = new CaseBean();
			cb.setLevel(1);
			cb.setName(ti.getTestcaseName());
			cb.setIs_Invalidation(ti.getType());
			cb.setRbt(ti.getRbtv_final()+"");
			List<String[]> stepList = new ArrayList<String[]>();
			String[] tmp = null;
			for(DataBeanVo db : ti.getDataBeanVoList()){
				//字段对象
				UserDataBean udb = sbean.getAllUserDataBeanMap().get(db.getUserDataBeanTimeId());
				//测试项对象
				TCDImageItem item = sbean.getAllTCDImageItemMap().get(udb.getItemTimeId());
				tmp = new String[2];
				tmp[0] = db.getDescription()+" = ["+ item.getText() +"_" + udb.getName()+"]";
				tmp[1] = db.getExpectedValue();
				stepList.add(tmp);
			}
			cb.setStepInfo(stepList);
			result.add(cb);
		}
		return result;
	}

    /**
     * 解析(组装)数据成需要的数据类型
     * @param testcase
     * @param sbean
     * @param comList
     * @return ListcaseIoBean
     */
    private List<List<CaseIoBean>> parpareIoDatas(TCDTestcaseVo testcase, SceneBean sbean, List<ComBean> comList) {
		List<List<CaseIoBean>> result = new ArrayList<List<CaseIoBean>>();
		System.out.println("#####################################################11111111");
		//组件元素列表
		Map<Integer,List<TCDCsvBean>> comFieldMap = new HashMap<Integer, List<TCDCsvBean>>();
		// Components with no script, or whose lookup throws SQLException, get no entry in
		// comFieldMap.
		for(int i=0; i<comList.size(); i++){
			ComBean bean = comList.get(i);
			try {
				TCDScriptInfo script = comDao.getTCDScriptInfoByTcComponentBeanId(sbean.getProjectID(),bean.getPkId(),0);
				if(script == null)
					continue;
				List<TCDCsvBean> tcdBeanList = script.getAllTCDCsvBeanListBySequence();
				comFieldMap.put(bean.getPkId(), tcdBeanList);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			System.out.println("...id:"+bean.getPkId());
		}
		
		Map<Integer,Map<String,Integer>> tcdComFieldMap = new HashMap<Integer, Map<String,Integer>>();
		List<TestcaseInfoVo> tcList = testcase.getTestcaseInfoVoList();
		//测试项
		TCDImageItem item = null;
		//字段对象，组件内字段顺序一致
		UserDataBean udb = null;
		Map<Integer,List<String>> nodeMap = new HashMap<Integer, List<String>>();
		Map<String,Integer> tcdFieldMap = null;
		// The field positions and item names come from the first case only. This assumes every
		// case lists its DataBeanVos in the same order, because the positions are reused for all
		// cases below.
		if(tcList.size()>0){
			List<DataBeanVo> allDataBeanList = tcList.get(0).getDataBeanVoList();
			for(int i=0; i<allDataBeanList.size(); i++){
				DataBeanVo db = allDataBeanList.get(i);
				//字段信息
				udb = sbean.getAllUserDataBeanMap().get(db.getUserDataBeanTimeId());
				if(!tcdComFieldMap.containsKey(udb.getFk_com_id()))
				{
					tcdFieldMap = new HashMap<String, Integer>();
					tcdComFieldMap.put(udb.getFk_com_id(), tcdFieldMap);
				}else{
					tcdFieldMap = tcdComFieldMap.get(udb.getFk_com_id());
				}
				// Maps a field name to its position in the data bean list, per component. If a
				// name repeats within a component, the last position wins.
				tcdFieldMap.put(udb.getName(), i);
				
				//测试项信息  某个组件的所有测试项名称的顺序
				item = sbean.getAllTCDImageItemMap().get(udb.getItemTimeId());
				System.out.println("itemText:"+item.getText());
				
				// For each component, the distinct item texts are kept in first-seen order. The
				// nth occurrence of a component in comList uses the nth text.
				if(nodeMap.containsKey(udb.getFk_com_id())){
					List<String> nameList = nodeMap.get(udb.getFk_com_id());
					if(!nameList.contains(item.getText())){
						nameList.add(item.getText());
					}
				}else{
					List<String> nameList = new ArrayList<String>();
					nameList.add(item.getText());
					nodeMap.put(udb.getFk_com_id(), nameList);
				}
					

			}
			
		}
		
		Map<Integer,Integer> comIndexMap = new HashMap<Integer, Integer>();
		for(TestcaseInfoVo ti : tcList){
			List<DataBeanVo> allDataBeanList = ti.getDataBeanVoList();
			List<CaseIoBean> cbList = new ArrayList<CaseIoBean>();
			// Reset for each case, so the occurrence count restarts at 0 for every case.
			comIndexMap.clear();
			String itemText = null;
			
			//循环组件信息
			for(int i=0; i<comList.size(); i++){
				ComBean bean = comList.get(i);
				itemText = null;
				//用于定位组件测试项
				Integer index = 0;
				if(comIndexMap.containsKey(bean.getPkId())){
					index = comIndexMap.get(bean.getPkId());
				}
				// For example, a component appearing twice in comList gets index 0 the first time
				// and 1 the second time.
				comIndexMap.put(bean.getPkId(), index + 1);
				//测试项名称
				itemText = nodeMap.get(bean.getPkId()).get(index);
				System.out.println("**************itemText:"+itemText);
				//组件元素列表
				List<TCDCsvBean> fieldList = comFieldMap.get(bean.getPkId());
				tcdFieldMap = tcdComFieldMap.get(bean.getPkId());
				for(TCDCsvBean tcdbean : fieldList){
					CaseIoBean cib = new CaseIoBean();
					// Fields present in the case take the case's value. Other script fields fall
					// back to the script's label value.
					if(tcdFieldMap.containsKey(tcdbean.getLabelName())){
						DataBeanVo db = allDataBeanList.get(tcdFieldMap.get(tcdbean.getLabelName()));
						udb = sbean.getAllUserDataBeanMap().get(db.getUserDataBeanTimeId());
						cib.setName(itemText+"."+udb.getName());
						cib.setAssign(itemText+".null");
						cib.setHandName(itemText+"_"+udb.getName());
						// A literal two-quote value "''" is treated as no value, so the value is
						// left unset.
						if(db.getDataValue() != null && !db.getDataValue().equals("''")){
							cib.setValue(db.getDataValue());
						}
						cib.setRemark("");
					}else{
						cib.setName(itemText+"."+tcdbean.getLabelName());
						cib.setAssign(itemText+".null");
						cib.setHandName(itemText+"_"+tcdbean.getLabelName());
						if(tcdbean.getLabelValue() != null && !tcdbean.getLabelValue().equals("''")){
							cib.setValue(tcdbean.getLabelValue());
						}
						cib.setRemark("");
					}
					cib.setType(4);
					System.out.println("...caseName:"+cib.getName()+"....assign:"+cib.getAssign()+"....handName:"+cib.getHandName()+"....value:"+cib.getValue());
					cbList.add(cib);
				}
			}
			result.add(cbList);
		}
		
		return result;
	}

}

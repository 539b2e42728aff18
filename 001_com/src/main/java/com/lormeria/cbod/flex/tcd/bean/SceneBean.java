package com.lormeria.cbod.flex.tcd.bean;

import com.lormeria.cbod.flex.tcd.util.RandomHelper;
import com.ralrivo.tc.gui.TCLang;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SceneBean {

	private String timeId;
	private String pngImagePath;
	private String tc_scene_name;
	private String name;
	private float currentRBT;
	private List<String> itemSequenceList;
	private ArrayList<TCDRestrictionBean> restrictionList;
	private int updateType;
	private boolean displayAutoLabel;
	private String sceneVersion;
	private Map<String,UserDataBean> allUserDataBeanMap;
	private Map<String,DataBean> allDataBeanMap;
	private Map<String,String> combineConfigMap = new HashMap<String,String>();
	private String handleRecords;
	private List<GroupConfig> groupConfigList = new ArrayList<GroupConfig>();
	private List<TestItemBean> testItemList = new ArrayList<TestItemBean>();
	private Map<String,TCDImageItem> allTCDImageItemMap;
	private Integer projectID;
	private Map<String,TCDScriptInfo> allTCDScriptInfoMap;
	private int requirementID;
	private Map<String,String> bandRelationMap;

	public SceneBean() {
	}

	/**
	 * The names of the update types 0 to 3 (1 changed, 2 created, 3 no scene file yet): the
	 * language entries "SceneBean.updateType.<n>", or those keys when the language file has none.
	 */
	public static String[] getUpdateTypeNames(String lang) {
		String[] names = new String[4];
		for (int i = 0; i < names.length; i++) {
			names[i] = TCLang.getString("SceneBean.updateType." + i, lang);
		}
		return names;
	}

	public String getUpdateTypeName(String lang) {
		return getUpdateTypeNames(lang)[updateType];
	}

	/** The items in the order of itemSequenceList. */
	public List<TCDImageItem> getItemListBySequence() {
		List<TCDImageItem> list = new ArrayList<TCDImageItem>();
		for (String id : itemSequenceList) {
			TCDImageItem item = allTCDImageItemMap.get(id);
			if (item != null) {
				list.add(item);
			}
		}
		return list;
	}

	/** The scripts bound to the given items, in their order. */
	public List<TCDScriptInfo> getAllTCDScriptInfoListByTCDImageItemIdList(List<String> itemIdList) {
		List<TCDScriptInfo> list = new ArrayList<TCDScriptInfo>();
		for (String id : itemIdList) {
			String scriptId = bandRelationMap.get(id);
			TCDScriptInfo script = scriptId == null ? null : allTCDScriptInfoMap.get(scriptId);
			if (script != null) {
				list.add(script);
			}
		}
		return list;
	}

	/** The user data of an item: first in the order of its script's csv beans, then the others. */
	public List<UserDataBean> getAllUserDataBeanListByTCDImageItem(String itemTimeId) {
		List<UserDataBean> list = new ArrayList<UserDataBean>();
		String scriptId = bandRelationMap.get(itemTimeId);
		TCDScriptInfo script = scriptId == null ? null : allTCDScriptInfoMap.get(scriptId);
		if (script != null) {
			for (String id : script.getCsvBeanSequence()) {
				UserDataBean udb = allUserDataBeanMap.get(id);
				if (udb != null && itemTimeId.equals(udb.getItemTimeId())) {
					list.add(udb);
				}
			}
		}
		for (UserDataBean udb : allUserDataBeanMap.values()) {
			if (itemTimeId.equals(udb.getItemTimeId()) && !list.contains(udb)) {
				list.add(udb);
			}
		}
		return list;
	}

	/** The user data of all items, in the order of itemSequenceList. */
	public List<UserDataBean> getAllUserDataBeanListByItemSequence() {
		List<UserDataBean> list = new ArrayList<UserDataBean>();
		for (String id : itemSequenceList) {
			list.addAll(getAllUserDataBeanListByTCDImageItem(id));
		}
		return list;
	}

	/** Drops the restrictions whose condition or result names the user data csvId. */
	public void deleteRestrictionContains(String csvId) {
		for (Iterator<TCDRestrictionBean> it = restrictionList.iterator(); it.hasNext();) {
			TCDRestrictionBean r = it.next();
			if (csvId.equals(r.getCon_name_timeId()) || csvId.equals(r.getRes_name_timeId())) {
				it.remove();
			}
		}
	}

	/**
	 * The scene stores no parameter relations: they are derived from its user data each time, so
	 * deleting the user data csvId removes its relation as well.
	 */
	public void deleteParameterRelationContains(String csvId) {
	}

	/** Drops the group configurations of the user data csvId. */
	public void deleteGroupConfigContains(String csvId) {
		for (Iterator<GroupConfig> it = groupConfigList.iterator(); it.hasNext();) {
			List<String> ids = it.next().getUserData_timeId();
			if (ids != null && ids.contains(csvId)) {
				it.remove();
			}
		}
	}

	/** Drops the combine configurations whose key or value contains csvId. */
	public void deleteCombineConfigContains(String csvId) {
		for (Iterator<Map.Entry<String, String>> it = combineConfigMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			if (e.getKey().contains(csvId) || (e.getValue() != null && e.getValue().contains(csvId))) {
				it.remove();
			}
		}
	}

	/** Drops the data of the user data csvId. */
	public void deleteDataBeansContains(String csvId) {
		for (Iterator<DataBean> it = allDataBeanMap.values().iterator(); it.hasNext();) {
			if (csvId.equals(it.next().getUserDataBeanTimeId())) {
				it.remove();
			}
		}
	}

	/** Drops the user data csvId (user data are keyed by the time id of their csv bean). */
	public void deleteUserDataBeanContains(String csvId) {
		allUserDataBeanMap.remove(csvId);
	}

	/**
	 * One test case per row of business data: each value becomes a new data bean of the user
	 * data at the same position in userDataList, added to allDataBeanMap; the case lists those
	 * data beans and is named after the scene and its row number.
	 */
	public List<TestcaseInfo> createAllTestCaseByBussinessData(int type, List<String> userDataList,
			List<List<String>> dataList) {
		List<TestcaseInfo> result = new ArrayList<TestcaseInfo>();
		for (List<String> row : dataList) {
			TestcaseInfo info = new TestcaseInfo();
			info.setTimeId(RandomHelper.getLongID() + "");
			info.setType(type);
			info.setTestcaseName(name + "_" + (result.size() + 1));
			info.setRbtv_final(currentRBT);
			for (int i = 0; i < userDataList.size() && i < row.size(); i++) {
				DataBean db = new DataBean();
				db.setTimeId(RandomHelper.getLongID() + "");
				db.setUserDataBeanTimeId(String.valueOf(userDataList.get(i)));
				db.setDataValue(String.valueOf(row.get(i)));
				allDataBeanMap.put(db.getTimeId(), db);
				info.getDataBeanTimeIdVList().add(db.getTimeId());
			}
			result.add(info);
		}
		return result;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getPngImagePath() {
		return pngImagePath;
	}

	public void setPngImagePath(String pngImagePath) {
		this.pngImagePath = pngImagePath;
	}

	public String getTc_scene_name() {
		return tc_scene_name;
	}

	public void setTc_scene_name(String tc_scene_name) {
		this.tc_scene_name = tc_scene_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getCurrentRBT() {
		return currentRBT;
	}

	public void setCurrentRBT(float currentRBT) {
		this.currentRBT = currentRBT;
	}

	public List<String> getItemSequenceList() {
		return itemSequenceList;
	}

	public void setItemSequenceList(List<String> itemSequenceList) {
		this.itemSequenceList = itemSequenceList;
	}

	public ArrayList<TCDRestrictionBean> getRestrictionList() {
		return restrictionList;
	}

	public void setRestrictionList(ArrayList<TCDRestrictionBean> restrictionList) {
		this.restrictionList = restrictionList;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public boolean getDisplayAutoLabel() {
		return displayAutoLabel;
	}

	public void setDisplayAutoLabel(boolean displayAutoLabel) {
		this.displayAutoLabel = displayAutoLabel;
	}

	public String getSceneVersion() {
		return sceneVersion;
	}

	public void setSceneVersion(String sceneVersion) {
		this.sceneVersion = sceneVersion;
	}

	public Map<String,UserDataBean> getAllUserDataBeanMap() {
		return allUserDataBeanMap;
	}

	public void setAllUserDataBeanMap(Map<String,UserDataBean> allUserDataBeanMap) {
		this.allUserDataBeanMap = allUserDataBeanMap;
	}

	public Map<String,DataBean> getAllDataBeanMap() {
		return allDataBeanMap;
	}

	public void setAllDataBeanMap(Map<String,DataBean> allDataBeanMap) {
		this.allDataBeanMap = allDataBeanMap;
	}

	public Map<String,String> getCombineConfigMap() {
		return combineConfigMap;
	}

	public void setCombineConfigMap(Map<String,String> combineConfigMap) {
		this.combineConfigMap = combineConfigMap;
	}

	public String getHandleRecords() {
		return handleRecords;
	}

	public void setHandleRecords(String handleRecords) {
		this.handleRecords = handleRecords;
	}

	public List<GroupConfig> getGroupConfigList() {
		return groupConfigList;
	}

	public void setGroupConfigList(List<GroupConfig> groupConfigList) {
		this.groupConfigList = groupConfigList;
	}

	public List<TestItemBean> getTestItemList() {
		return testItemList;
	}

	public void setTestItemList(List<TestItemBean> testItemList) {
		this.testItemList = testItemList;
	}

	public Map<String,TCDImageItem> getAllTCDImageItemMap() {
		return allTCDImageItemMap;
	}

	public void setAllTCDImageItemMap(Map<String,TCDImageItem> allTCDImageItemMap) {
		this.allTCDImageItemMap = allTCDImageItemMap;
	}

	public Integer getProjectID() {
		return projectID;
	}

	public void setProjectID(Integer projectID) {
		this.projectID = projectID;
	}

	public Map<String,TCDScriptInfo> getAllTCDScriptInfoMap() {
		return allTCDScriptInfoMap;
	}

	public void setAllTCDScriptInfoMap(Map<String,TCDScriptInfo> allTCDScriptInfoMap) {
		this.allTCDScriptInfoMap = allTCDScriptInfoMap;
	}

	public int getRequirementID() {
		return requirementID;
	}

	public void setRequirementID(int requirementID) {
		this.requirementID = requirementID;
	}

	public Map<String,String> getBandRelationMap() {
		return bandRelationMap;
	}

	public void setBandRelationMap(Map<String,String> bandRelationMap) {
		this.bandRelationMap = bandRelationMap;
	}
}

package com.lormeria.cbod.flex.tcd.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SceneBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String timeId;
	private String pngImagePath;
	private String tc_scene_name;
	private String name;
	private float currentRBT;
	private List<TCDImageItem> itemListBySequence;
	private List<String> itemSequenceList;
	private ArrayList<TCDRestrictionBean> restrictionList;
	private int updateType;
	private boolean displayAutoLabel;
	private String sceneVersion;
	private Map<String,UserDataBean> allUserDataBeanMap;
	private Map<String,DataBean> allDataBeanMap;
	private Map<String, String> combineConfigMap;
	private String handleRecords;
	private List<GroupConfig> groupConfigList;
	private List<TestItemBean> testItemList;
	private List<UserDataBean> allUserDataBeanListByItemSequence;
	private Map<String,TCDImageItem> allTCDImageItemMap;
	private Integer projectID;
	private Map allTCDScriptInfoMap;
	private int requirementID;
	private Map bandRelationMap;

	public SceneBean() {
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

	public List<TCDImageItem> getItemListBySequence() {
		return itemListBySequence;
	}

	public void setItemListBySequence(List<TCDImageItem> itemListBySequence) {
		this.itemListBySequence = itemListBySequence;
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

	public Map<String, String> getCombineConfigMap() {
		return combineConfigMap;
	}

	public void setCombineConfigMap(Map<String, String> combineConfigMap) {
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

	public List<UserDataBean> getAllUserDataBeanListByItemSequence() {
		return allUserDataBeanListByItemSequence;
	}

	public void setAllUserDataBeanListByItemSequence(List<UserDataBean> allUserDataBeanListByItemSequence) {
		this.allUserDataBeanListByItemSequence = allUserDataBeanListByItemSequence;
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

	public Map getAllTCDScriptInfoMap() {
		return allTCDScriptInfoMap;
	}

	public void setAllTCDScriptInfoMap(Map allTCDScriptInfoMap) {
		this.allTCDScriptInfoMap = allTCDScriptInfoMap;
	}

	public int getRequirementID() {
		return requirementID;
	}

	public void setRequirementID(int requirementID) {
		this.requirementID = requirementID;
	}

	public Map getBandRelationMap() {
		return bandRelationMap;
	}

	public void setBandRelationMap(Map bandRelationMap) {
		this.bandRelationMap = bandRelationMap;
	}
}

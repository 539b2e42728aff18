/*
 * Models one image as maps of paths, items and scripts keyed by id, with bandRelationMap linking
 * an item's time id to a script id. allImagePathList sets the path order and each path's item
 * sequence sets the item order. Lookups resolve these ids through the maps and quietly drop any id
 * that has no entry. The binding checks build on each other: a path's item sequence, then the
 * script for each item, then the unbound items and whether a whole path is bound. The class also
 * resolves an item's swimlane ids to swimlane texts.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCDImageBean {

	private String timeId;
	private String imageName;
	/**
	 * Paths keyed by id. getAllTCDImagePathList reads them in the order of allImagePathList.
	 */
	private Map<String,TCDImagePath> allImagePathMap = new HashMap<String,TCDImagePath>();
	/**
	 * Holds every item, including those used as swimlanes, keyed by the ids that paths and
	 * swimlane lists refer to.
	 */
	private Map<String,TCDImageItem> allImageItemMap = new HashMap<String,TCDImageItem>();
	/**
	 * Maps an item's time id to a script id, which is then looked up in allScriptInfoMap.
	 */
	private Map<String,String> bandRelationMap = new HashMap<String,String>();
	private Map<String,TCDScriptInfo> allScriptInfoMap = new HashMap<String,TCDScriptInfo>();
	/**
	 * Holds the order of the path ids and must be updated together with allImagePathMap.
	 */
	private List<String> allImagePathList = new ArrayList<String>();
	private String imagePath;
	private String addTime;

	public TCDImageBean() {
	}

	/** The paths in the order of allImagePathList. */
	public List<TCDImagePath> getAllTCDImagePathList() {
		List<TCDImagePath> list = new ArrayList<TCDImagePath>();
		for (String id : allImagePathList) {
			// A listed id with no path in the map is skipped, so the result can be shorter than
			// the list.
			TCDImagePath path = allImagePathMap.get(id);
			if (path != null) {
				list.add(path);
			}
		}
		return list;
	}

	/** The items along a path, in the path's order. */
	public List<TCDImageItem> getTCDItemSequenceByTCDImagePath(TCDImagePath path) {
		List<TCDImageItem> list = new ArrayList<TCDImageItem>();
		// A null sequence gives an empty list, but a null path itself throws NullPointerException.
		if (path.getItemSequenceList() != null) {
			for (String id : path.getItemSequenceList()) {
				TCDImageItem item = allImageItemMap.get(id);
				if (item != null) {
					list.add(item);
				}
			}
		}
		return list;
	}

	/** The script bound to an item, or null when none is. */
	public TCDScriptInfo getTCDScriptInfoByImageItem(TCDImageItem item) {
		// Uses two lookups. An item missing from bandRelationMap and an item bound to a script id
		// absent from allScriptInfoMap both yield null.
		String scriptId = bandRelationMap.get(item.getTimeId());
		return scriptId == null ? null : allScriptInfoMap.get(scriptId);
	}

	/** The items of a path that have no script bound. */
	public List<TCDImageItem> getAllunBandedTCDImageItem(TCDImagePath path) {
		List<TCDImageItem> list = new ArrayList<TCDImageItem>();
		for (TCDImageItem item : getTCDItemSequenceByTCDImagePath(path)) {
			if (getTCDScriptInfoByImageItem(item) == null) {
				list.add(item);
			}
		}
		return list;
	}

	/** True when every item of the path has a script bound. */
	public boolean isTCDImagePathBanded(TCDImagePath path) {
		// A path with no resolvable items counts as bound, because its list of unbound items is
		// empty.
		return getAllunBandedTCDImageItem(path).isEmpty();
	}

	/** The scripts bound to the items of a path, in the path's order, each once. */
	public List<TCDScriptInfo> getallScriptInfoByTCDImagePath(TCDImagePath path) {
		List<TCDScriptInfo> list = new ArrayList<TCDScriptInfo>();
		for (TCDImageItem item : getTCDItemSequenceByTCDImagePath(path)) {
			TCDScriptInfo script = getTCDScriptInfoByImageItem(item);
			// TCDScriptInfo does not override equals, so contains matches by identity. For
			// example, items A, B and C bound to s1, s1 and s2 give [s1, s2].
			if (script != null && !list.contains(script)) {
				list.add(script);
			}
		}
		return list;
	}

	/** The texts of the swimlanes that hold the item. */
	public List<String> getAllSubSwinlaneNameList(TCDImageItem item) {
		List<String> names = new ArrayList<String>();
		// An item with a null swimlane list gives an empty list.
		if (item.getBeIncludeBySwinlaneList() != null) {
			for (String id : item.getBeIncludeBySwinlaneList()) {
				TCDImageItem lane = allImageItemMap.get(id);
				if (lane != null) {
					// A swimlane's text may be null, and a null text is added as it is.
					names.add(lane.getText());
				}
			}
		}
		return names;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public Map<String,TCDImagePath> getAllImagePathMap() {
		return allImagePathMap;
	}

	public void setAllImagePathMap(Map<String,TCDImagePath> allImagePathMap) {
		this.allImagePathMap = allImagePathMap;
	}

	public Map<String,TCDImageItem> getAllImageItemMap() {
		return allImageItemMap;
	}

	public void setAllImageItemMap(Map<String,TCDImageItem> allImageItemMap) {
		this.allImageItemMap = allImageItemMap;
	}

	public Map<String,String> getBandRelationMap() {
		return bandRelationMap;
	}

	public void setBandRelationMap(Map<String,String> bandRelationMap) {
		this.bandRelationMap = bandRelationMap;
	}

	public Map<String,TCDScriptInfo> getAllScriptInfoMap() {
		return allScriptInfoMap;
	}

	public void setAllScriptInfoMap(Map<String,TCDScriptInfo> allScriptInfoMap) {
		this.allScriptInfoMap = allScriptInfoMap;
	}

	public List<String> getAllImagePathList() {
		return allImagePathList;
	}

	public void setAllImagePathList(List<String> allImagePathList) {
		this.allImagePathList = allImagePathList;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}

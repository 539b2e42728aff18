/*
 * Contract for scene and case data access, extending IUserInfoDAO. Most operations take a
 * JSONObject of parameters and return JSON, lists or flags, and several declare SQLException or
 * Exception. Three int constants name auditing states.
 */
package com.ixvavex.testcenter.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ICaseSceneDAO extends IUserInfoDAO {
	/**
	 * Values run 0, 1, 2 in the order prepare, ready, finished, and nothing here enforces moves
	 * between them.
	 */
	public static final int AUDITING_STATE_PREPARE = 0;
	public static final int AUDITING_STATE_READY = 1;
	public static final int AUDITING_STATE_FINISHED = 2;
	
	public Boolean querySceneName(JSONObject params);
	public boolean addScene(JSONObject params);
	public boolean updateScene(JSONObject params);
	public JSONArray loadSceneUpdateHoistory(JSONObject params);
	public JSONObject querySceneDependCom(JSONObject params) throws Exception;
	public JSONObject removeDependCom(JSONObject params) throws SQLException;
	//手动场景录入
	public JSONObject addManualScene(JSONObject params,List manualCases)throws SQLException;
	//手动case列表
	public List<Map> queryManualScene(JSONObject params)throws SQLException;
	public List<String[]> getIOArg(JSONObject params)throws SQLException;
	public String getScenelevel(Integer sceneId, Integer userId);
	public String getCaselevel(Integer caseId, Integer userId);
}

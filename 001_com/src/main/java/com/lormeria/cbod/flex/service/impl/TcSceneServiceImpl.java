/*
 * Answers front-end requests about test-case scenes. Each public method pulls typed values out of
 * a json-lib JSONObject, calls one or more DAOs taken from the factory singletons, and packs the
 * outcome into a JSONObject or JSONArray; most responses carry a boolean flag that the catch
 * blocks set to false. The case-generation methods first count the rows that need new records and
 * reserve that many ids and "Set<n>" table numbers through the system DAO. They then hand the
 * assembled Allcase and Argument lists to a single DAO call. File work covers deleting and
 * uploading images under a base directory, guarded by isInsideDir. It also loads or creates
 * XML-stored ScriptBandingInfo and SceneBean objects through the workspace helper and
 * IOperateFile; getSceneBean loads or builds a scene, merges database restrictions into it and
 * writes it back.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.Role;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ReqScene;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.dao.inter.ICaseSceneDAO;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactroy;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.TCDAOFactroy;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneSynchronizedDAO;
import com.lormeria.cbod.flex.service.inter.IOperateFile;
import com.lormeria.cbod.flex.service.inter.TcSceneService;
import com.lormeria.cbod.flex.tcd.bean.DataBean;
import com.lormeria.cbod.flex.tcd.bean.SceneBean;
import com.lormeria.cbod.flex.tcd.bean.SceneBeanVo;
import com.lormeria.cbod.flex.tcd.bean.ScriptBandingInfo;
import com.lormeria.cbod.flex.tcd.bean.TCDCsvBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageItem;
import com.lormeria.cbod.flex.tcd.bean.TCDImagePath;
import com.lormeria.cbod.flex.tcd.bean.TCDImagePathVo;
import com.lormeria.cbod.flex.tcd.bean.TCDRestrictionBean;
import com.lormeria.cbod.flex.tcd.bean.TCDSceneImageItemVo;
import com.lormeria.cbod.flex.tcd.bean.TCDScriptInfo;
import com.lormeria.cbod.flex.tcd.bean.UserDataBean;
import com.lormeria.cbod.flex.tcd.util.RandomHelper;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;
import com.lormeria.cbod.flex.tcd.util.Utils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.LinkedMap;
import org.apache.commons.fileupload.FileItem;
import org.apache.log4j.Logger;

/**
 * Keeps no per-request state. The fields are DAO and file-helper handles fetched once when an
 * instance is built, and every method works only on its arguments and those handles. Reading a
 * missing or mistyped key through the json-lib getters throws. Inside a try block that lands in
 * the catch and usually yields flag false; in the methods without a try, the exception reaches the
 * caller.
 */
public class TcSceneServiceImpl implements TcSceneService {

    /**
     * Scene-level DAO used for name checks, adding and updating scenes, scene and case levels,
     * manual steps, dependency queries and dependency removal.
     */
    private ICaseSceneDAO sceneDao = DAOFactroy.getInstance().getCaseSceneExtDAO();

    /**
     * Main DAO for arguments, components, case data and case creation; most queries and all
     * case-generation writes in this class go through it.
     */
    private ITcSceneDAO tcSceneDAO = FlexDAOFactory.getInstance().getTcSceneDAO();
    /**
     * Used only by addDependCom and updateDependCom, which pass it a ReqScene built by
     * getReqScene.
     */
    private ITcSceneSynchronizedDAO tcSceneSyncDAO = FlexDAOFactory.getInstance().getTcSceneSynchronizedDAO();
    /**
     * System DAO whose increaseTranLenIndex reserves consecutive blocks of "allcase" and
     * "set_allcase" numbers before new cases are built.
     */
    protected ISystemDAO syDao = FlexDAOFactory.getInstance().getSystemDAO();
    /**
     * Used only by importAutoCaseDataFromExcel, which asks it to turn a workbook into one list of
     * Arguments per case.
     */
    TcSceneServiceImplExtend tcSceneFileExtend = new TcSceneServiceImplExtend();
    /**
     * Reads and writes the XML-serialized ScriptBandingInfo and SceneBean objects used by the
     * image-path and scene designer methods.
     */
    private IOperateFile ioFile = FlexDAOFactory.getInstance().getOperateFile();
    Logger log = Logger.getLogger(TcSceneServiceImpl.class);

    /**
     * 删除用例集(包括用例)
     */
    @Override
    public JSONObject deleteScene(JSONObject param) {
        // Deletes the scenes in the database first; image folders are touched only when the DAO
        // reports true. On a false result the returned object has no "flag" key at all. Any
        // exception, including a non-numeric id, is caught and gives flag false.
        JSONObject json = new JSONObject();
        try {
            // Ids arrive as one semicolon-joined string, e.g. "3;7" gives [3, 7]. An empty string
            // splits to [""], so parseInt throws and the request fails before anything is deleted.
            String[] sceneIds = param.getString("sceneId").split(";");
            Integer projectId = param.getInt("projectId");
            int length = sceneIds.length;
            int[] sceneIdsInt = new int[length];
            for (int i = 0; i < length; i++) {
                sceneIdsInt[i] = Integer.parseInt(sceneIds[i]);
            }
            // All ids go to the DAO in one call together with the project, so the scene rows are
            // deleted before any file work starts.
            boolean flag = tcSceneDAO.deleteScene(projectId, sceneIdsInt);
            if (flag) {
                // 删除用例集(包括用例) 并且删除原图片
                String[] targetSources = param.getString("fileName").split(",");
                String path = param.getString("path");
                File sceneImgDri = null;
                File[] sceneImgs = null;
                File baseDir = new File(path);
                if (targetSources != null) {
                    for (int i = 0; i < targetSources.length; i++) {
                        // Forward slashes become backslashes. The entry is then appended to path
                        // with no separator added, e.g. path "C:\res\" plus "img/1" gives
                        // "C:\res\img\1".
                        String targetSource = targetSources[i].replace("/", "\\");
                        if (!"".equals(targetSource)) {
                            // 根据原图片路径，找到res路径下的原图片文件夹。
                            sceneImgDri = new File(path + targetSource);
                            // The folder is resolved canonically and skipped unless it lies
                            // strictly below the base directory. This keeps entries like "..\..\x"
                            // from deleting files elsewhere.
                            if (!isInsideDir(baseDir, sceneImgDri)) {
                                continue;
                            }
                            // listFiles returns null when the folder does not exist or is not a
                            // directory. In that case only the final delete of the folder itself
                            // is tried.
                            sceneImgs = sceneImgDri.listFiles();
                            if (sceneImgs != null) {
                                // 删除原图片文件夹下的图片
                                for (File sceneImg : sceneImgs) {
                                    // Only the direct children are removed, and delete results are
                                    // ignored. A folder that still holds a non-empty subfolder is
                                    // therefore left in place without any error.
                                    sceneImg.delete();
                                }
                            }
                            // 删除原图片文件夹
                            sceneImgDri.delete();
                        }
                    }
                }
                json.put("flag", true);
            }
            return json;
        }
        catch (Exception ex) {
            log.error("deleteScene:" + ex.getMessage());
            json.put("flag", false);
        }
        return json;
    }

    /**
     * 添加或修改用例集
     */
    @Override
    public JSONObject editScene(JSONObject param) {
        // 出错返回信息
        JSONObject json = new JSONObject();
        try {
            // An empty sceneId means a new scene is added; any other value updates the existing
            // scene named by that id.
            if ("".equals(param.getString("sceneId"))) {
                // 判断用例集名称是否存在
                if (sceneDao.querySceneName(param)) {
                    json.put("flag", false);
                    json.put("errorInfo", "scene_name_exist");
                    return json;
                }
                else if (sceneDao.addScene(param)) {
                    json.put("flag", true);
                    // createDate and sceneId are read back from the same param object after
                    // addScene returns, so values the DAO stored in it during the call reach the
                    // response.
                    json.put("createDate", param.get("createDate"));
                    json.put("sceneId", param.get("sceneId"));
                    return json;
                }
                else {
                    json.put("flag", false);
                    return json;
                }
            }
            else {
                // 判断用例集名称是否存在
                String oldName = param.getString("oldSceneName");
                String newName = param.getString("sceneName");
                if (oldName.equals(newName) || !sceneDao.querySceneName(param)) {
                    // 更新用例集
                    if (sceneDao.updateScene(param)) {
                        json.put("flag", true);
                        return json;
                    }
                    else {
                        json.put("flag", false);
                        return json;
                    }
                }
                else {
                    json.put("flag", false);
                    json.put("errorInfo", "scene_name_exist");
                    return json;
                }
            }
        }
        catch (Exception ex) {
            log.error("queryScene:" + ex.getMessage());
            json.put("flag", false);
            return json;
        }
    }

    /**
     * 获取需求集所属等级
     */
    @Override
    public JSONObject getScenelevel(Integer fk_scene_id, Integer projectId) {
        JSONObject json = new JSONObject();
        // No try block here, so a runtime exception from the DAO propagates to the caller instead
        // of producing a flag.
        json.put("sceneLevel", sceneDao.getScenelevel(fk_scene_id, projectId));
        return json;
    }

    /**
     * 加载需求集修改历史记录
     */
    @Override
    public JSONObject loadSceneUpdateHoistory(JSONObject param) {
        JSONObject json = new JSONObject();
        // The DAO result is placed under "histArr" unchanged; this method adds no flag.
        json.put("histArr", sceneDao.loadSceneUpdateHoistory(param));
        return json;
    }

    /**
     * 查询需求下所有用例集
     */
    @Override
    public JSONArray queryScene(JSONObject param) {
        // Starts as an empty array so that a failed query still returns [] rather than null.
        JSONArray jsonArr = new JSONArray();
        try {
            // 赋值
            jsonArr = (JSONArray) tcSceneDAO.queryReqSceneByReqId(param.getInt("projectId"), param.getInt("reqId"),
                    null);
        }
        catch (Exception ex) {
            log.error("queryScene:" + ex.getMessage());
        }
        return jsonArr;
    }

    /**
     * Wraps the DAO list under "scenceArr" and sets flag true only if the DAO call returns without
     * throwing.
     */
    @Override
    public JSONObject loadAllScence(JSONObject param) {
        JSONObject json = new JSONObject();
        try {
            json.put("scenceArr", tcSceneDAO.loadAllScence(param));
            json.put("flag", true);

        }
        catch (Exception e) {
            json.put("flag", false);
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 查询需求集所属等级及信息
     */
    @Override
    public JSONObject queryCaseLevel(JSONObject params) {
        // Both ids are read before the try block, so a missing key throws to the caller.
        int sceneId = params.getInt("sceneId");
        int projectId = params.getInt("projectId");
        JSONObject json = new JSONObject();
        // -1 is the marker for "no scene", which sends back an empty level instead of querying.
        if (sceneId == -1) {
            json.put("sceneLevel", "");
        }
        else {
            String sceneLevel = sceneDao.getScenelevel(sceneId, projectId);
            json.put("sceneLevel", sceneLevel);
        }
        // 查询所有等级并封装到Json字符串中返回
        JSONArray jsonArr = new JSONArray();
        // A failure in the level list is only logged: the response still carries sceneLevel and an
        // empty levelArray, and no flag is set.
        try {
            // 赋值
            jsonArr = (JSONArray) tcSceneDAO.queryAllcaseLevel();
        }
        catch (Exception ex) {
            log.error("queryAllCaseLevel:" + ex.getMessage());
        }
        json.put("levelArray", jsonArr);
        return json;
    }

    /**
     * 查询用例所属等级及信息
     */
    @Override
    public JSONObject queryCaseLevelByCase(JSONObject params) {
        // Same response shape as queryCaseLevel, but the level is looked up by case id. That
        // lookup sits outside the try block, so its exceptions propagate.
        int caseId = params.getInt("caseId");
        int projectId = params.getInt("projectId");
        JSONObject json = new JSONObject();
        String caseLevel = sceneDao.getCaselevel(caseId, projectId);
        json.put("caseLevel", caseLevel);
        // 查询所有等级并封装到Json字符串中返回
        JSONArray jsonArr = new JSONArray();
        try {
            // 赋值
            jsonArr = (JSONArray) tcSceneDAO.queryAllcaseLevel();
        }
        catch (Exception ex) {
            log.error("queryAllCaseLevel:" + ex.getMessage());
        }
        json.put("levelArray", jsonArr);
        return json;
    }

    /**
     * 查询当前需求下所有依赖用例
     */
    @Override
    public JSONArray querySceneDependCom(JSONObject jsonParam) {
        JSONArray jsonArr = new JSONArray();
        try {
            // Uses the snake_case keys fk_scene_id and project_id, unlike most methods here, which
            // read projectId.
            Integer sceneId = jsonParam.getInt("fk_scene_id");
            Integer projectId = jsonParam.getInt("project_id");
            jsonArr = (JSONArray) tcSceneDAO.querySceneDependCom(sceneId, projectId);
        }
        catch (Exception e) {
            log.error(e.getMessage());
            jsonArr = new JSONArray();
        }
        return jsonArr;
    }

    /**
     * 查询所有角色组
     */
    @Override
    public JSONArray queryAllRole(JSONObject param) {
        // Builds a dropdown source. When at least one role exists, a blank {"code":""} entry comes
        // first, then one entry per role name. Example: roles admin, tester give ["", "admin",
        // "tester"]. With no roles the array stays empty and no blank entry is added.
        JSONArray jsonArr = new JSONArray();
        try {
            List<Role> vector = tcSceneDAO.getAllRoleUsers(param.getInt("projectId"));
            if (vector != null && vector.size() > 0) {
                JSONObject json = new JSONObject();
                json.put("code", "");
                jsonArr.add(json);
                for (Iterator<Role> iter = vector.iterator(); iter.hasNext();) {
                    Role role = iter.next();
                    json = new JSONObject();
                    json.put("code", role.getName());
                    jsonArr.add(json);
                }
            }
        }
        catch (Exception ex) {
            log.error("queryAllRole:" + ex.getMessage());
            jsonArr = new JSONArray();
        }
        return jsonArr;
    }

    /**
     * 查询所有组件
     */
    @Override
    public JSONArray queryClazz(JSONObject param) {
        // Lists the project's components for the given comName, one object per component with its
        // name as "code", its script name and its primary key as "com_pk_id". Any failure yields
        // an empty array.
        JSONArray jsonArr = new JSONArray();
        try {
            Vector<String> except = new Vector<String>();
            except.add(param.getString("comName"));
            List<ComponentBean> fullSet = tcSceneDAO.getAllComponent(param.getString("comName"),
                    param.getInt("projectId"));
            if (fullSet != null && fullSet.size() > 0) {
                JSONObject json = null;
                for (ComponentBean bean : fullSet) {
                    json = new JSONObject();
                    json.put("code", bean.getName());
                    json.put("scriptName", bean.getScriptName());
                    json.put("com_pk_id", bean.getPkId());
                    jsonArr.add(json);
                }
            }
        }
        catch (Exception ex) {
            log.error("queryClazz:" + ex.getMessage());
            jsonArr = new JSONArray();
        }
        return jsonArr;
    }

    /**
     * 添加依赖用例
     */
    @Override
    public JSONObject addDependCom(JSONObject param) {
        // The flag starts as true and is switched to false by the branches below or by the catch.
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            ReqScene scene = getReqScene(param);
            int projectId = param.getInt("projectId");
            String userName = param.getString("userName");
            // The dependency list may be null when "depend" is absent or empty, and it is passed
            // to the DAO that way.
            List<String> dependList = getDependList(param);
            boolean flag = tcSceneSyncDAO.addDependCom(scene, dependList, userName, projectId);
            // Success requires the DAO to return false and the scene-set id to be set on scene
            // after the call; pk_id then carries that id. Every other outcome reports
            // case_name_exist.
            if (!flag && scene.getSceneSetId() != null) {
                returnJson.put("pk_id", scene.getSceneSetId());
            }
            else {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "case_name_exist");
            }
        }
        catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "add_depend_com_fail");
        }
        return returnJson;
    }

    /**
     * Copies the five request fields shared by add and update into a ReqScene. "sceneId" goes into
     * pkId, not into sceneSetId; updateDependCom sets sceneSetId itself afterwards.
     */
    private ReqScene getReqScene(JSONObject param) {
        ReqScene scene = new ReqScene();
        scene.setCaseName(param.getString("caseName"));
        scene.setCaseRole(param.getString("caseRole"));
        scene.setFkComId(param.getInt("fkComId"));
        scene.setDescription(param.getString("description"));
        scene.setPkId(param.getInt("sceneId"));
        return scene;
    }

    /**
     * Collects each element's "dependName" in array order. Example:
     * [{"dependName":"A"},{"dependName":"B"}] gives ["A","B"]. It returns null, not an empty list,
     * when there is nothing to collect.
     */
    private List<String> getDependList(JSONObject param) {
        List<String> dependList = null;
        JSONArray dependArr = param.getJSONArray("depend");
        if (dependArr != null && dependArr.size() > 0) {
            dependList = new ArrayList<String>(dependArr.size());
            JSONObject json;
            for (int i = 0; i < dependArr.size(); i++) {
                json = dependArr.getJSONObject(i);
                dependList.add(json.getString("dependName"));
            }
        }
        return dependList;
    }

    /**
     * 修改依赖用例
     */
    @Override
    public JSONObject updateDependCom(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            ReqScene scene = getReqScene(param);
            scene.setSceneSetId(param.getInt("sceneSetId"));
            int projectId = param.getInt("projectId");
            List<String> dependList = getDependList(param);
            // Here the DAO's true result is read as a name conflict and false as success. Success
            // echoes the sceneSetId sent by the client as pk_id.
            boolean flag = tcSceneSyncDAO.updateDependCom(scene, dependList, projectId);
            if (flag) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "case_name_exist");
            }
            else {
                returnJson.put("pk_id", scene.getSceneSetId());
            }
        }
        catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "update_depend_com_fail");
        }
        return returnJson;
    }

    /**
     * 查询输入输出参数
     */
    @Override
    public JSONObject getIOArg(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_Id");
            // "type" selects which argument category the DAO returns; the same DAO call with 5 is
            // used elsewhere in this class for the manual-case input list.
            int type = param.getInt("type");
            List<Argument> list = tcSceneDAO.getIOArg(projectId, sceneId, type);
            // Stays null when the DAO returns null or an empty list, so returnInfo then carries no
            // array while flag stays true.
            JSONArray jsonArr = null;
            if (list != null && list.size() > 0) {
                jsonArr = new JSONArray();
                for (Argument arg : list) {
                    JSONObject json = new JSONObject();
                    json.put("ioName", arg.getName());
                    json.put("ioValue", arg.getValue());
                    json.put("ioAssign", arg.getAssign());
                    json.put("ioDesc", arg.getDesc());
                    json.put("ioDataPortId", arg.getDataPortId());
                    json.put("ioDataPort", arg.getDataportValue());
                    jsonArr.add(json);
                }
            }
            returnJson.put("returnInfo", jsonArr);
        }
        catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    @Override
    public JSONArray queryComList(JSONObject param) {
        JSONArray jsonArr = new JSONArray();
        JSONObject json;
        try {
            // The DAO wraps its rows in a JSONObject under "objList"; each row is a Map keyed by
            // column name.
            JSONObject jsonReturn = sceneDao.querySceneDependCom(param);
            List objectList = (List) jsonReturn.get("objList");
            int i = 0;
            Map map;
            while (i < objectList.size()) {
                map = (Map) objectList.get(i);
                json = new JSONObject();
                // toString requires fk_com_Id to be present. A null value throws, lands in the
                // generic catch and turns the whole result into an empty array.
                json.put("id", map.get("fk_com_Id").toString());
                json.put("label", map.get("case_name"));
                jsonArr.add(json);
                i++;
            }
        }
        catch (SQLException e) {
            log.error(e.getMessage());
            jsonArr = new JSONArray();
        }
        catch (Exception e) {
            e.printStackTrace();
            jsonArr = new JSONArray();
        }
        return jsonArr;
    }

    /**
     * 添加输入输出参数
     */
    @Override
    public JSONObject addIOArg(JSONObject param) {
        // Builds a list of Arguments whose shape depends on "type" and saves them in one DAO call.
        // A non-numeric type throws from Integer.valueOf and is reported as add_io_error.
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            String paramDesc = "";
            String paramValue = "";
            String paramName = "";
            String oldName = "";
            String type = param.getString("type");
            // For every type except 3, the four single-value fields are read. For type 3 they stay
            // empty, so the DAO receives "" as oldName.
            if (!StringUtil.checkIsNull(type) && !(Integer.valueOf(type) == 3)) {
                paramDesc = param.getString("paramDesc");
                paramValue = param.getString("paramValue");
                paramName = param.getString("paramName");
                oldName = param.getString("oldName");
            }
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_Id");
            List<Argument> args = new ArrayList<Argument>();
            // Type 0: "paramAssign" is a JSON array string, and each element's caseArgument
            // becomes both the name and the second constructor value. The shared paramDesc is
            // applied to all of them.
            if (!StringUtil.checkIsNull(type) && Integer.valueOf(type) == 0) {
                String paramAssign = param.getString("paramAssign");
                // 获取检查点参数
                if (!StringUtil.checkIsNull(paramAssign)) {
                    JSONArray jsonArray = null;
                    Argument arg;
                    jsonArray = JSONArray.fromObject(paramAssign);
                    // The update clause of this loop adds the Argument built in the body, so every
                    // element produces exactly one entry in args.
                    for (Iterator<JSONObject> it = jsonArray.iterator(); it.hasNext(); args.add(arg)) {
                        JSONObject jsonObj = it.next();
                        arg = new Argument(jsonObj.getString("caseArgument"), jsonObj.getString("caseArgument"),
                                paramDesc, paramValue);
                        arg.setDescription(paramDesc);
                    }

                }
            }
            else if (!StringUtil.checkIsNull(type) && Integer.valueOf(type) == 1) {
                Argument arg = new Argument(paramName, paramValue, paramDesc, null);
                arg.setType(Integer.parseInt(type));
                args.add(arg);
            }
            else if (!StringUtil.checkIsNull(type) && Integer.valueOf(type) == 3) {
                JSONArray jsonArray = null;
                jsonArray = JSONArray.fromObject(param.get("detail"));
                Argument arg;
                for (Iterator<JSONObject> it = jsonArray.iterator(); it.hasNext(); args.add(arg)) {
                    JSONObject jsonObj = it.next();
                    arg = new Argument(Ixvavex.getUTFString(jsonObj.getString("name")),
                            Ixvavex.getUTFString(jsonObj.getString("value")),
                            Ixvavex.getUTFString(jsonObj.getString("description")), null);
                    arg.setType(Integer.parseInt(type));
                }

            }
            else {
                // 保存状态监视点
                String paramAssign = param.getString("paramAssign");
                if (!StringUtil.checkIsNull(paramAssign)) {

                    JSONArray jsonArray = null;
                    jsonArray = JSONArray.fromObject(paramAssign);
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                        Argument arg = new Argument(jsonObj.getString("name"), "", "", jsonObj.getString("value"));
                        arg.setDescription(paramDesc);
                        arg.setType(2);
                        args.add(arg);
                    }
                }
            }
            // 保存输入输出参数
            boolean flag = tcSceneDAO.addIOArg(args, projectId, sceneId, oldName);
            // 返回结果
            if (flag) {
                returnJson.put("flag", false);
                returnJson.put("errorInfo", "paramName_is_exist");
            }
        }
        catch (Exception e) {
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "add_io_error");
            log.error(e.getMessage());
        }
        return returnJson;
    }

    /**
     * 删除输入输出参数
     */
    @Override
    public JSONObject deleteIOArg(JSONObject param) {
        // Builds every Argument first and removes them with one DAO call. A bad entry therefore
        // aborts the request before anything is removed.
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_Id");
            JSONArray paramNameArr = param.getJSONArray("paramNameArr");
            int type = param.getInt("type");
            List<Argument> argList = new ArrayList<Argument>(paramNameArr.size());
            JSONObject json;
            Argument arg;
            String[] values;
            for (int i = 0; i < paramNameArr.size(); i++) {
                json = paramNameArr.getJSONObject(i);
                arg = new Argument(type, json.getString("paramName"));
                // 状态监视点
                if (type == 3) {
                    // 拆分名称和表达式
                    values = arg.getName().split("~");
                    arg.setName(values[0]);
                    arg.setAssign(values[1]);
                }
                argList.add(arg);
            }
            tcSceneDAO.removeIOArg(argList, projectId, sceneId);
        }
        catch (Exception ex) {
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "delete_io_fail");
            log.error(ex.getMessage());
        }
        return returnJson;
    }

    /**
     * 查询依赖用例变量。
     */
    @Override
    public JSONObject queryDependComData(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int fk_com_Id = param.getInt("fk_com_Id");
            // The scene id arrives as a string and is parsed here, while the other ids are read as
            // JSON ints.
            int sceneId = Integer.valueOf(param.getString("fk_scene_Id"));
            int type = param.getInt("type");
            String caseName = param.getString("comName");
            int projectId = param.getInt("projectId");
            List<String[]> listManual = tcSceneDAO.queryDependComData(fk_com_Id, sceneId, type, projectId, caseName);
            JSONArray jsonArr = null;
            if (listManual != null && listManual.size() > 0) {
                jsonArr = new JSONArray();
                for (String[] tmpValue : listManual) {
                    JSONObject object = new JSONObject();
                    // Only the first column of each row is used, as both id and label.
                    object.put("id", tmpValue[0]);
                    object.put("label", tmpValue[0]);
                    jsonArr.add(object);
                }
            }
            returnJson.put("returnInfo", jsonArr);
        }
        catch (SQLException e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        catch (Exception e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * 查询所有前台用例的输入参数。
     */
    @Override
    public JSONObject queryAllTargetComData(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            String IdList = param.getString("IdList");
            int sceneId = Integer.valueOf(param.getString("fk_scene_Id"));
            int type = param.getInt("type");
            String labelList = param.getString("LabelList");
            int projectId = param.getInt("projectId");
            // IdList is forwarded as the raw string the client sent.
            List<String[]> listManual = tcSceneDAO.queryAllTargetComData(IdList, sceneId, type, projectId);
            JSONArray jsonArr = null;
            if (listManual != null && listManual.size() > 0) {
                jsonArr = new JSONArray();
                for (String[] tmpValue : listManual) {
                    JSONObject object = new JSONObject();
                    object.put("id", tmpValue[0]);
                    object.put("label", tmpValue[0]);
                    // Column 5 of each row is the component key. A row with fewer than six columns
                    // throws and sets flag false.
                    object.put("fk_com_id", tmpValue[5]);
                    jsonArr.add(object);
                }
            }
            returnJson.put("returnInfo", jsonArr);
        }
        catch (SQLException e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        catch (Exception e) {
            e.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * 查询需求手工用例
     */
    @Override
    @SuppressWarnings("rawtypes")
    public JSONArray queryManualScene(JSONObject param) {
        // Renames the DAO's column keys seq, name and expected_result to sequence, step and
        // expectedResult. A null list or any failure yields an empty array.
        JSONArray jsonArr = new JSONArray();
        try {
            List<Map> listManual = sceneDao.queryManualScene(param);
            JSONObject object = null;
            for (Map tmpValue : listManual) {
                object = new JSONObject();
                object.put("sequence", tmpValue.get("seq"));
                object.put("step", tmpValue.get("name"));
                object.put("expectedResult", tmpValue.get("expected_result"));
                jsonArr.add(object);
            }
        }
        catch (Exception ex) {
            jsonArr = new JSONArray();
            log.error(ex.getMessage());
        }
        return jsonArr;
    }

    @Override
    public JSONObject querySceneDesignInfo(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            // Returns the manual steps under stepList and the type-5 arguments under dataList. A
            // null DAO list leaves its key without an array, while an empty list gives [].
            int sceneId = param.getInt("fk_scene_id");
            int projectId = param.getInt("projectId");
            List<ManualCase> listManual = tcSceneDAO.queryManualScene(sceneId, projectId);
            JSONArray jsonArr = null;
            if (listManual != null) {
                jsonArr = new JSONArray();
                for (ManualCase mc : listManual) {
                    JSONObject json = new JSONObject();
                    json.put("sequence", mc.getSequence());
                    json.put("step", mc.getStep());
                    json.put("expectedResult", mc.getExpectedResult());
                    json.put("description", mc.getDescription());
                    jsonArr.add(json);
                }
            }
            returnJson.put("stepList", jsonArr);
            // dpValue and dpId are the data-port value and id recorded on each argument.
            List<Argument> args = tcSceneDAO.getIOArg(projectId, sceneId, 5);
            JSONArray argsArr = null;
            if (args != null) {
                argsArr = new JSONArray();
                for (Argument arg : args) {
                    JSONObject json = new JSONObject();
                    json.put("name", arg.getName());
                    json.put("value", arg.getValue());
                    json.put("dpValue", arg.getDataportValue());
                    json.put("dpId", arg.getDataPortId());
                    argsArr.add(json);
                }
            }
            returnJson.put("dataList", argsArr);
        }
        catch (Exception ex) {
            returnJson.put("flag", false);
            log.error(ex.getMessage());
        }
        return returnJson;
    }

    /**
     * 获取基本信息。
     */
    @Override
    public JSONObject querySenceBaseInfo(JSONObject param) {
        JSONObject json = new JSONObject();
        try {
            int projectId = param.getInt("project_id");
            Integer sceneId = param.getInt("fk_scene_id");

            // The DAO's object replaces the empty one and becomes the response itself, with flag
            // true added to it.
            json = tcSceneDAO.querySenceBaseInfo(sceneId, projectId);
            json.put("flag", true);
        }
        catch (Exception e) {
            log.error(e.getMessage());
            json.put("flag", false);
        }
        return json;
    }

    /**
     * 增加手工输入用例描述。
     */
    @Override
    public JSONObject addManualScene(JSONObject param) {
        JSONObject result = new JSONObject();
        try {
            List<ManualCase> listCase = new ArrayList<ManualCase>();
            JSONArray jsonArray = null;
            // Each element of "detail" becomes one ManualCase in array order. Empty step,
            // expected-result and description fields are replaced with a single space by
            // checkIsNullReturnDefault.
            jsonArray = JSONArray.fromObject(param.get("detail"));
            if (jsonArray != null) {
                JSONObject jsonObj;
                Iterator<JSONObject> it = jsonArray.iterator();
                while (it.hasNext()) {
                    jsonObj = it.next();
                    ManualCase mc = new ManualCase();
                    mc.setStep(StringUtil.checkIsNullReturnDefault(jsonObj.getString("step"), " "));
                    mc.setExpectedResult(StringUtil.checkIsNullReturnDefault(jsonObj.getString("expectedResult"), " "));
                    mc.setDescription(StringUtil.checkIsNullReturnDefault(jsonObj.getString("description"), " "));
                    listCase.add(mc);
                }

            }
            // The DAO receives the original param together with the step list; no sequence number
            // is set here.
            sceneDao.addManualScene(param, listCase);
            result.put("flag", true);
        }
        catch (Exception ex) {
            result.put("flag", false);
            log.error(ex.getMessage());
        }
        return result;
    }

    /**
     * 查询组件列头。
     */
    @Override
    public JSONObject queryComponentColumns(JSONObject param, String lang) {
        // Produces grid columns. First comes case_id, then for each component a "com:<name>"
        // header whose len is its field count, followed by one column per field named v0, v1, …
        // continuing across components, and last case_pk_id. Example: component A with f1, f2 and
        // component B with f3 give case_id, com:A(len 2), f1=v0, f2=v1, com:B(len 1), f3=v2,
        // case_pk_id, and columnlen 3.
        JSONArray jsonArr = new JSONArray();
        JSONObject returnJSON = new JSONObject();
        // Counts field columns across all components. Its final value is the number of vN fields,
        // and queryDefaultColumnsValue and createCaseByScene number values in the same component
        // order.
        int count = 0;
        try {
            int sceneId = param.getInt("fk_scene_id");
            int projectId = param.getInt("projectId");
            long startTime = 0;
            long endTime = 0;
            startTime = System.currentTimeMillis();

            // 获取第一列
            JSONObject json = new JSONObject();
            json.put("name", TCLang.getString("tcSceneServceImpl.caseName", lang));
            json.put("field", "case_id");
            jsonArr.add(json);

            // 获取组件列头
            List<Allcase> comList = tcSceneDAO.getComIds(sceneId, projectId);
            Map<Integer, List<String[]>> comColumnMap = null;
            if (comList != null && comList.size() > 0) {
                // The map is keyed by the component's fk_com_id, and each value lists String
                // arrays whose element 0 is the field name.
                comColumnMap = tcSceneDAO.getShowComField(comList, projectId);

                for (Allcase ac : comList) {
                    json = new JSONObject();
                    json.put("name", "com:".concat(ac.getName()));
                    json.put("field", "v_id");
                    json.put("len", comColumnMap == null ? 0 : comColumnMap.get(ac.getFkComId()).size());
                    jsonArr.add(json);

                    if (comColumnMap != null && comColumnMap.size() > 0) {
                        List<String[]> comColumnList = comColumnMap.get(ac.getFkComId());
                        for (String[] column : comColumnList) {
                            json = new JSONObject();
                            json.put("name", column[0]);
                            json.put("field", "v" + (count++));
                            jsonArr.add(json);
                        }
                    }
                }
            }
            endTime = System.currentTimeMillis() - startTime;
            log.info("获取列头耗时：" + endTime + "ms");
            startTime = System.currentTimeMillis();

            // 添加case_pk_id列
            json = new JSONObject();
            json.put("name", "case_pk_id");
            json.put("field", "case_pk_id");
            jsonArr.add(json);

            // Rows come from getCaseData only when the scene has cases; otherwise "data" is
            // omitted.
            List<Allcase> caseList = tcSceneDAO.getCaseBySceneId(sceneId, projectId);
            endTime = System.currentTimeMillis() - startTime;
            log.info("获取用例：" + endTime + "ms");
            startTime = System.currentTimeMillis();
            if (caseList != null && caseList.size() > 0) {
                // 封装值
                List<JSONObject> dataList = tcSceneDAO.getCaseData(caseList, comList, comColumnMap, projectId, sceneId);
                returnJSON.put("data", dataList);
            }

            returnJSON.put("columns", jsonArr);
            // flag is written only in the catch blocks, so a successful response has no flag key.
            returnJSON.put("columnlen", count);
        }
        catch (SQLException e) {
            e.printStackTrace();
            log.error(e.getMessage());
            returnJSON.put("flag", false);
        }
        catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            returnJSON.put("flag", false);
        }
        return returnJSON;
    }

    /**
     * 查询手工列头。
     */
    @Override
    public JSONObject queryHandColumns(JSONObject param, String lang) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            long startTime = 0;
            long endTime = 0;
            startTime = System.currentTimeMillis();
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_id");
            // Columns are case_id, one column per type-5 argument (its name as both label and
            // field), and case_pk_id. The data rows therefore use argument names as keys.
            List<Argument> args = tcSceneDAO.getHandIOArg(projectId, sceneId, 5);
            JSONArray columns = new JSONArray();
            columns.add(this.getFieldJSON(TCLang.getString("tcSceneServceImpl.caseName", lang), "case_id"));
            if (args != null) {
                for (Argument arg : args) {
                    columns.add(this.getFieldJSON(arg.getName(), arg.getName()));
                }
            }
            columns.add(this.getFieldJSON("case_pk_id", "case_pk_id"));
            returnJson.put("columns", columns);
            endTime = System.currentTimeMillis() - startTime;
            log.info("获取列头耗时：" + endTime + "ms");
            startTime = System.currentTimeMillis();

            // 封装数据
            JSONArray dataArr = null;
            if (args != null) {
                // The argument count is passed on so that the DAO can shape each data row to the
                // same number of values.
                dataArr = tcSceneDAO.getGenerateCaseDataBySceneId(sceneId, projectId, args.size());
            }
            else {
                dataArr = new JSONArray();
            }
            endTime = System.currentTimeMillis() - startTime;
            log.info("获取数据：" + endTime + "ms");
            startTime = System.currentTimeMillis();

            endTime = System.currentTimeMillis() - startTime;
            log.info("封装数据：" + endTime + "ms");
            returnJson.put("data", dataArr);
        }
        catch (SQLException e) {
            e.printStackTrace();
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * 添加输入输出默认值。
     */
    @Override
    public JSONObject addDefaultHandData(JSONObject param, String lang) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_id");
            // Builds one template row. case_pk_id 0 marks it as new for createHandCaseByScene, and
            // each type-5 argument's value is stored under its name.
            List<Argument> args = tcSceneDAO.getIOArg(projectId, sceneId, 5);
            JSONObject data = new JSONObject();
            data.put("case_id", TCLang.getString("tcSceneServceImpl.default", lang));
            data.put("case_pk_id", 0);
            if (args != null) {
                for (Argument arg : args) {
                    data.put(arg.getName(), arg.getValue());
                }
            }
            // The response key is spelled "deaultData", and callers read it under that name.
            returnJson.put("deaultData", data);
        }
        catch (SQLException e) {
            e.printStackTrace();
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * Builds the {name, field} pair used for grid column definitions.
     */
    private JSONObject getFieldJSON(String name, String field) {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("field", field);
        return json;
    }

    /**
     * 获取默认的组件第一列的数据
     */
    @Override
    public JSONObject queryDefaultColumnsValue(JSONObject param, String lang) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_id");
            // Builds the default row for the component grid, with v-keys numbered in the same
            // component and field order as queryComponentColumns.
            List<Allcase> comList = tcSceneDAO.getComIds(sceneId, projectId);
            Map<Integer, List<String[]>> comDataMap = null;
            JSONObject json = new JSONObject();
            json.put("case_id", TCLang.getString("tcSceneServceImpl.defaultCompData", lang));
            json.put("case_pk_id", 0);
            if (comList != null) {
                comDataMap = tcSceneDAO.getShowComField(comList, projectId);
                int count = 0;
                List<String[]> valueList = null;
                for (Allcase accom : comList) {
                    // A component missing from the map returns null and contributes no values.
                    // Element 1 of each field entry is used as its default value.
                    valueList = comDataMap.get(accom.getFkComId());
                    if (valueList != null && valueList.size() > 0) {
                        for (String[] field : valueList) {
                            json.put("v" + String.valueOf(count++), field[1]);
                        }
                    }
                }
            }
            returnJson.put("returnInfo", json);
        }
        catch (SQLException e) {
            returnJson.put("flag", false);
            log.error(e.getMessage());
        }
        catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * 生成自动用例
     */
    @Override
    public JSONObject createCaseByScene(JSONObject param) {
        // Saves the component grid as automatic cases. Existing rows keep their table, and new
        // rows get freshly reserved ids. Existing cases that no row names remain in caseMap for
        // createAutoCase. flag stays true unless something throws, and returnInfo lists the new
        // cases with their ids.
        JSONObject returnJSON = new JSONObject();
        returnJSON.put("flag", true);
        try {
            int sceneId = param.getInt("fk_scene_id");
            int projectId = param.getInt("projectId");
            String createUser = param.getString("created_user");
            JSONArray datas = param.getJSONArray("data");
            String path = param.getString("path");
            String sceneLevel = param.getString("sceneLevel");
            int removeDb = param.getInt("removeDb");
            long startTime = 0;
            long endTime = 0;
            // 获取存在的用例！
            log.info("获取存在的用例！");
            startTime = System.currentTimeMillis();
            // Existing cases of the scene, keyed by pk id. Element 1 of each value is the case's
            // table name.
            Map<Integer, String[]> caseMap = tcSceneDAO.getCaseTableNameSceneId(sceneId, projectId);
            endTime = System.currentTimeMillis() - startTime;
            log.info("getCaseTableNameSceneId耗时：" + endTime + "ms");
            // 生成用例分组
            Allcase acGroup = null;
            startTime = System.currentTimeMillis();
            // The group is generated before any row is checked, and every new case becomes a child
            // of it.
            acGroup = tcSceneDAO.generateCaseGroup(projectId, createUser, sceneId);
            endTime = System.currentTimeMillis() - startTime;
            log.info("generateCaseGroup耗时：" + endTime + "ms");
            // 统计需要新建的用例数
            int count = 0;
            // This first pass must run before the building loop. A row whose case_pk_id is not in
            // caseMap is rewritten to 0 in the request data, so the second loop treats it as new
            // instead of looking up a missing table name.
            for (int i = 0; i < datas.size(); i++) {
                JSONObject json = datas.getJSONObject(i);
                // The || short-circuits, so a row holding the text "undefined" is counted without
                // getInt being called on it.
                if ("undefined".equals(json.getString("case_pk_id")) || json.getInt("case_pk_id") == 0) {
                    count++;
                }
                else {
                    if (!caseMap.containsKey(json.getInt("case_pk_id"))) {
                        json.put("case_pk_id", 0);
                        count++;
                    }
                }
            }
            int pkId = 0;
            int tableId = 0;
            // Each reservation returns the first of count consecutive numbers. Example: count 3
            // with a result of 100 gives pk ids 100, 101 and 102 in row order.
            if (count > 0) {
                startTime = System.currentTimeMillis();
                pkId = syDao.increaseTranLenIndex("allcase", count, projectId);
                endTime = System.currentTimeMillis() - startTime;
                log.info("increaseTranLenIndex耗时：" + endTime + "ms");
                startTime = System.currentTimeMillis();
                tableId = syDao.increaseTranLenIndex("set_allcase", count, projectId);
                endTime = System.currentTimeMillis() - startTime;
                log.info("increaseTranLenIndex耗时：" + endTime + "ms");
            }
            // 获取组件
            startTime = System.currentTimeMillis();
            List<Allcase> comList = tcSceneDAO.getComIds(sceneId, projectId);
            endTime = System.currentTimeMillis() - startTime;
            log.info("getComIds耗时：" + endTime + "ms");
            Map<Integer, List<String[]>> comDataMap = null;
            if (comList != null) {
                startTime = System.currentTimeMillis();
                comDataMap = tcSceneDAO.getShowComField(comList, projectId);
                endTime = System.currentTimeMillis() - startTime;
                log.info("getComField耗时：" + endTime + "ms");
            }
            List<Argument> argList = null;
            // The argument list exists only when at least one component has fields; otherwise
            // createAutoCase receives null.
            if (comDataMap != null && comDataMap.size() > 0) {
                if (argList == null) {
                    argList = new ArrayList<Argument>();
                }
            }
            JSONArray jsonArr = new JSONArray();
            List<Allcase> caseList = new ArrayList<Allcase>();
            log.info("封装数据！");
            // 封装数据
            JSONObject json;
            Allcase ac;
            Argument arg;
            int seq;
            StringBuffer fieldSb = new StringBuffer();
            StringBuffer valueSb = new StringBuffer();
            for (int i = 0; i < datas.size(); i++) {
                json = datas.getJSONObject(i);
                ac = new Allcase();
                if ("undefined".equals(json.getString("case_pk_id"))) {
                    ac.setPkId(0);
                }
                else {
                    ac.setPkId(json.getInt("case_pk_id"));
                }
                ac.setName(json.getString("case_id"));
                ac.setSceneId(sceneId);
                ac.setSceneLevel(sceneLevel);// sceneLevel 为用例集所属等级查询出来
                // New rows get the group as parent, the group's tier plus "000", the next reserved
                // pk id and a "Set<n>" table name. The pair is also echoed back so the client can
                // replace its 0 ids.
                if (ac.getPkId() == 0) {
                    ac.setParentId(acGroup.getPkId());
                    ac.setTier(acGroup.getTier().concat("000"));// 三位隔断
                    ac.setPkId(pkId++);
                    ac.setTableName("Set" + (tableId++));
                    JSONObject tmpJson = new JSONObject();
                    tmpJson.put("case_id", ac.getName());
                    tmpJson.put("case_pk_id", ac.getPkId());
                    jsonArr.add(tmpJson);
                }
                else {
                    // Removing the matched case means that a second row with the same pk id finds
                    // no entry. That row throws, and the whole request reports flag false.
                    String[] value = caseMap.get(ac.getPkId());
                    ac.setTableName(value[1]);
                    caseMap.remove(ac.getPkId());
                }
                seq = 1;
                if (comDataMap != null && comDataMap.size() > 0) {
                    List<String[]> list;
                    // The v-counter restarts for each row and runs across all components of that
                    // row, matching the numbering of queryComponentColumns.
                    count = 0;
                    for (Allcase com : comList) {
                        list = comDataMap.get(com.getFkComId());
                        fieldSb.delete(0, fieldSb.length());
                        valueSb.delete(0, valueSb.length());
                        // One type-4 Argument per component per case, named by the component's
                        // case name, tied to the case table and numbered 1, 2, … in component
                        // order.
                        arg = new Argument(4, com.getCaseName());
                        arg.setSetName(ac.getTableName());
                        arg.setSequence(seq++);
                        for (String[] field : list) {
                            // Field names and values are each joined with a NUL character.
                            // Example: fields f1, f2 with row values v0 "1" and v1 "2" give desc
                            // "f1\0f2" and value "1\02".
                            if (fieldSb.length() > 0) {
                                fieldSb.append((char) 0);
                                valueSb.append((char) 0);
                            }
                            fieldSb.append(field[0]);
                            valueSb.append(StringUtil.getStringValue2(json.getString("v" + (count++))));
                        }
                        arg.setValue(valueSb.toString());
                        arg.setDesc(fieldSb.toString());
                        argList.add(arg);
                    }
                }
                caseList.add(ac);
            }
            log.info("插入到数据库！");
            startTime = System.currentTimeMillis();
            // Cases, component arguments, the leftover caseMap, the path and removeDb all go to
            // the DAO in this one call.
            tcSceneDAO.createAutoCase(caseList, argList, caseMap, path, sceneId, createUser, projectId, removeDb);
            endTime = System.currentTimeMillis() - startTime;
            log.info("createAutoCase耗时：" + endTime + "ms");

            returnJSON.put("returnInfo", jsonArr);
            return returnJSON;
        }
        catch (Exception e) {
            e.printStackTrace();
            returnJSON.put("flag", false);
            log.error(e.getMessage());
        }
        return returnJSON;
    }

    /**
     * 生成手工用例
     */
    @Override
    public JSONObject createHandCaseByScene(JSONObject param) {
        JSONObject returnJSON = new JSONObject();
        returnJSON.put("flag", true);
        try {
            // Same flow as createCaseByScene for the manual grid. Differences: case_pk_id must be
            // numeric here, the new-case ids are written as top-level response keys named after
            // each case, and arguments come from the scene's type-5 list.
            int sceneId = param.getInt("fk_scene_id");
            int projectId = param.getInt("projectId");
            String createUser = param.getString("created_user");
            JSONArray datas = param.getJSONArray("data");
            String path = param.getString("path");
            // 生成用例分组
            Allcase acGroup = tcSceneDAO.generateCaseGroup(projectId, createUser, sceneId);
            // 获取存在的用例！
            Map<Integer, String[]> caseMap = tcSceneDAO.getCaseTableNameSceneId(sceneId, projectId);
            int count = 0;

            for (int i = 0; i < datas.size(); i++) {
                JSONObject json = datas.getJSONObject(i);
                // A stale id not found in caseMap is reset to 0 in the request data, so the
                // building loop below treats that row as new.
                if (json.getInt("case_pk_id") == 0) {
                    count++;
                }
                else {
                    if (!caseMap.containsKey(json.getInt("case_pk_id"))) {
                        json.put("case_pk_id", 0);
                        count++;
                    }
                }
            }
            int pkId = 0;
            int tableId = 0;
            if (count > 0) {
                pkId = syDao.increaseTranLenIndex("allcase", count, projectId);
                tableId = syDao.increaseTranLenIndex("set_allcase", count, projectId);
            }
            // 获取参数
            List<Argument> args = tcSceneDAO.getIOArg(projectId, sceneId, 5);
            List<Allcase> caseList = new ArrayList<Allcase>();
            List<Argument> argsList = new ArrayList<Argument>();
            JSONObject json;
            Allcase ac;
            Argument tmpArg;
            String[] value;
            int seq;
            for (int i = 0; i < datas.size(); i++) {
                json = datas.getJSONObject(i);
                ac = new Allcase();
                ac.setPkId(json.getInt("case_pk_id"));
                ac.setName(json.getString("case_id"));
                ac.setSceneId(sceneId);
                if (ac.getPkId() == 0) {
                    ac.setParentId(acGroup.getPkId());
                    ac.setTier(acGroup.getTier().concat("000"));// 三位隔断
                    ac.setPkId(pkId++);
                    ac.setTableName("Set" + (tableId++));
                    // Each new case's name becomes a key of the response with its pk id as value;
                    // two new cases with the same name keep only the later id.
                    returnJSON.put(ac.getName(), ac.getPkId());
                }
                else {
                    // Duplicate pk ids among rows fail here as in createCaseByScene: the first
                    // match removes the entry and the second lookup returns null.
                    value = caseMap.get(ac.getPkId());
                    ac.setTableName(value[1]);
                    caseMap.remove(ac.getPkId());
                }
                if (args != null) {
                    seq = 1;
                    for (Argument ag : args) {
                        tmpArg = new Argument(5, ag.getName());
                        tmpArg.setSetName(ac.getTableName());
                        // The row value is read by the argument's name, the same key that
                        // queryHandColumns uses as the column field.
                        tmpArg.setValue(json.get(ag.getName()));
                        tmpArg.setAssign("-1");// 选项描述类型
                        tmpArg.setSequence(seq++);
                        argsList.add(tmpArg);
                    }
                }
                caseList.add(ac);
            }
            tcSceneDAO.createHandCase(caseList, argsList, caseMap, path, createUser, projectId);
            return returnJSON;
        }
        catch (Exception e) {
            e.printStackTrace();
            returnJSON.put("flag", false);
            log.error(e.getMessage());
        }
        return returnJSON;
    }

    public JSONArray queryColumnsValue(JSONObject jsonParam) {
        return new JSONArray();
    }

    /**
     * 删除当前依赖用例。
     */
    @Override
    public JSONObject removeDependCom(JSONObject param) {
        // The DAO returns null on success. A non-null object is returned to the client as is, with
        // flag false added to it.
        JSONObject jsonReturn = null;
        try {
            jsonReturn = sceneDao.removeDependCom(param);
            if (jsonReturn == null) {
                jsonReturn = new JSONObject();
                jsonReturn.put("flag", true);
            }
            else {
                jsonReturn.put("flag", false);
            }
        }
        catch (Exception e) {
            log.error(e.getMessage());
            jsonReturn = new JSONObject();
            jsonReturn.put("flag", false);
        }
        return jsonReturn;
    }

    /**
     * 保存场景输入
     */
    @Override
    public JSONObject saveSceneData(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            // Replaces the scene's type-5 arguments. The existing ones are removed in a separate
            // DAO call before the new list is added.
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("fk_scene_id");
            JSONArray dataArr = param.getJSONArray("data");
            tcSceneDAO.removeIOArg(sceneId, projectId, 5);
            if (dataArr != null) {
                List<Argument> argList = new ArrayList<Argument>();
                // key=旧名称+数据池列，value = 新名称
                Map<String, String> dpMap = new HashMap<String, String>(argList.size());
                String[] dpCols;
                JSONObject json;
                Argument arg;
                for (int i = 0; i < dataArr.size(); i++) {
                    json = dataArr.getJSONObject(i);
                    arg = new Argument(5, json.getString("name"));
                    arg.setValue(json.getString("value"));
                    argList.add(arg);
                    // 数据池存在
                    if (json.get("datapool") != null && !"".equals(json.getString("datapool"))) {
                        dpCols = json.getString("datapool").split("->");
                        // A datapool value that does not split into exactly two parts around "->"
                        // adds no mapping, although the argument itself is still saved.
                        if (dpCols != null && dpCols.length == 2) {
                            dpMap.put(json.getString("oldName").concat(dpCols[1]), arg.getName());
                        }
                    }
                }
                tcSceneDAO.addHandIOArg(argList, projectId, sceneId, dpMap);
            }

        }
        catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * 更新检查点。
     */
    @Override
    public JSONObject updateCheckPointValue(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("sceneId");
            JSONArray detail = param.getJSONArray("detail");
            List<Argument> argList = new ArrayList<Argument>(detail.size());
            JSONObject json;
            Argument arg;
            for (int i = 0; i < detail.size(); i++) {
                json = detail.getJSONObject(i);
                // Each detail entry becomes a type-2 Argument with an empty middle value, and all
                // of them are updated in one DAO call.
                arg = new Argument(json.getString("name"), "", json.getString("value"));
                arg.setType(2);
                argList.add(arg);
            }
            tcSceneDAO.updateCheckPointValue(argList, sceneId, projectId);
        }
        catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * 加载用例集内所有参数。
     */
    @Override
    public JSONObject loadSceneAllParam(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("sceneId");
            // 查询输入值列表
            List<Argument> args = tcSceneDAO.getIOArg(projectId, sceneId, 5);
            if (args != null) {
                JSONArray handArr = new JSONArray();
                JSONObject json;
                for (Argument arg : args) {
                    json = new JSONObject();
                    json.put("name", arg.getName());
                    handArr.add(json);
                }
                returnJson.put("handList", handArr);
            }
            List<Allcase> comList = tcSceneDAO.getComIds(sceneId, projectId);
            Map<Integer, List<String[]>> comColumnMap = null;
            if (comList != null && comList.size() > 0) {
                JSONArray dataArr = new JSONArray();
                // Uses getComField here, while the grid methods use getShowComField.
                comColumnMap = tcSceneDAO.getComField(comList, projectId);
                for (Allcase ac : comList) {
                    if (comColumnMap != null && comColumnMap.size() > 0) {
                        List<String[]> comColumnList = comColumnMap.get(ac.getFkComId());
                        JSONObject json;
                        for (String[] column : comColumnList) {
                            json = new JSONObject();
                            json.put("name", ac.getCaseName().concat(".").concat(column[0]));
                            json.put("id", ac.getCaseName().concat("_").concat(column[0]));
                            dataArr.add(json);
                        }
                    }
                }
                returnJson.put("autoList", dataArr);
            }
        }
        catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * 从用例集手工用例库复制值到用例集自动用例库。
     */
    @Override
    public JSONObject copyHandDataToAuto(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("sceneId");
            // Each relation maps a source to a target. A repeated source keeps only its last
            // target. With an empty relation the DAO is not called and flag stays true.
            JSONArray relation = param.getJSONArray("relation");
            if (relation != null && relation.size() > 0) {
                Map<String, String> relationMap = new HashMap<String, String>();
                JSONObject json;
                for (int i = 0; i < relation.size(); i++) {
                    json = relation.getJSONObject(i);
                    relationMap.put(json.getString("source"), json.getString("target"));
                }
                tcSceneDAO.copyHandDataToAuto(relationMap, projectId, sceneId);
            }
        }
        catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * Stores each uploaded file as
     * <path>/file/<projectId>/Scene/<timestamp>/<timestamp><extension>. The last file written sets
     * fileSource to the relative directory, and form fields are skipped.
     */
    @Override
    public JSONObject uploadFile(List<FileItem> fileItems, String path, String timestamp, boolean isRePeat,
            Integer projectId) {
        String tmpSavePath = "";
        String tmpfileName = "";
        String newFileName = "";
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            Iterator<FileItem> i = fileItems.iterator();
            while (i.hasNext()) {
                FileItem myfile = i.next();
                if (!myfile.isFormField()) {
                    // mkdir creates a single level, so path/file/<projectId>, then /Scene, then
                    // /<timestamp> are created one at a time, parents first.
                    tmpSavePath = "file/" + projectId;
                    makeFileDir(path, tmpSavePath);
                    tmpSavePath = tmpSavePath.concat("/Scene");
                    makeFileDir(path, tmpSavePath);
                    tmpSavePath = tmpSavePath.concat("/").concat(timestamp);
                    makeFileDir(path, tmpSavePath);
                    // The extension starts at the first dot, so "shot.final.png" with timestamp
                    // "T1" becomes "T1.final.png". A name without a dot makes substring(-1) throw,
                    // which sets flag false.
                    tmpfileName = timestamp + myfile.getName().substring(myfile.getName().indexOf("."));
                    newFileName = path.concat("/").concat(tmpSavePath).concat("/").concat(tmpfileName);
                    File newFile = new File(newFileName);
                    // A file that resolves outside the base directory is silently not written.
                    // fileSource is then not set for it, but flag stays true.
                    if (isInsideDir(new File(path), newFile)) {
                        // 写文件到硬盘
                        myfile.write(newFile);
                        returnJson.put("fileSource", tmpSavePath);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * 根据sceneId加载组件字段列表。
     */
    @Override
    public JSONObject loadParamByFkSceneId(JSONObject param) {
        // Lists every field of every component of the scene as "Case.field", used as both id and
        // label.
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("sceneId");
            JSONObject json = null;
            JSONArray jsonArr = new JSONArray();
            List<Allcase> comList = tcSceneDAO.getComIds(sceneId, projectId);
            Map<Integer, List<String[]>> comColumnMap = null;
            if (comList != null && comList.size() > 0) {
                comColumnMap = tcSceneDAO.getComField(comList, projectId);
                for (Allcase ac : comList) {
                    if (comColumnMap != null && comColumnMap.size() > 0) {
                        List<String[]> comColumnList = comColumnMap.get(ac.getFkComId());
                        for (String[] column : comColumnList) {
                            json = new JSONObject();
                            json.put("id", ac.getCaseName().concat(".").concat(column[0]));
                            json.put("label", ac.getCaseName().concat(".").concat(column[0]));
                            jsonArr.add(json);
                        }
                    }
                }
            }
            returnJson.put("columnList", jsonArr);
        }
        catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * 根据caseName加载数据。
     */
    @Override
    public JSONObject loadDataByColumName(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("sceneId");
            String caseName = param.getString("caseName");
            // Passes the case name straight to the DAO and returns its value list under dataList.
            List<String> dataList = tcSceneDAO.getAllCaseDataByColumnName(sceneId, projectId, caseName);
            returnJson.put("dataList", dataList);
        }
        catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * 从Excel导入自动用例数据。
     */
    @Override
    public JSONObject importAutoCaseDataFromExcel(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            int projectId = param.getInt("projectId");
            int sceneId = param.getInt("sceneId");
            String fileName = param.getString("fileName");
            String createUser = param.getString("userName");
            Integer row = param.getInt("row");

            // The group is created before the workbook is parsed, so it is created even when the
            // file yields no cases.
            Allcase acGroup = tcSceneDAO.generateCaseGroup(projectId, createUser, sceneId);
            List<Allcase> comList = tcSceneDAO.getComIds(sceneId, projectId);
            Map<Integer, List<String[]>> comDataMap = null;
            if (comList != null) {
                comDataMap = tcSceneDAO.getComField(comList, projectId);
            }
            // The parser returns one Argument list per case, in workbook order.
            List<List<Argument>> caseList = tcSceneFileExtend.importReqFromExcel(fileName, comList, comDataMap);
            int pkId = 0;
            int tableId = 0;
            int caseSize = 0;
            if (caseList.size() > 0) {
                pkId = syDao.increaseTranLenIndex("allcase", caseList.size(), projectId);
                tableId = syDao.increaseTranLenIndex("set_allcase", caseList.size(), projectId);
                caseSize = caseList.size();
                List<Allcase> newCaseList = new ArrayList<Allcase>();
                List<Argument> newargList = new ArrayList<Argument>();
                for (int i = 0; i < caseSize; i++) {
                    Allcase ac = new Allcase();
                    // The name is built by string concatenation. Group "G", row 3 and the first
                    // case give "G31", and the second case gives "G32".
                    ac.setName(acGroup.getName() + row + (i + 1));
                    ac.setPkId(pkId++);
                    ac.setTableName("Set" + (tableId++));
                    ac.setParentId(acGroup.getPkId());
                    ac.setLevel(1);
                    ac.setTier(acGroup.getTier().concat("000"));// 三位隔断
                    ac.setSceneId(sceneId);
                    newCaseList.add(ac);
                    List<Argument> argList = caseList.get(i);
                    for (Argument arg : argList) {
                        // Each argument is tied to its case table and moved into the combined
                        // list. Clearing the per-case list afterwards leaves those Argument
                        // objects in newargList.
                        arg.setSetName(ac.getTableName());
                        newargList.add(arg);
                    }
                    argList.removeAll(argList);
                }
                tcSceneDAO.createAutoCaseFromExcel(newCaseList, createUser, sceneId, projectId, newargList);
            }
        }
        catch (Exception e) {
            log.error(e.getMessage());
            returnJson.put("flag", false);
        }
        return returnJson;
    }

    /**
     * 文件上传 创建路径
     * 
     * @param path
     * @param tmpSavePath
     */
    private boolean isInsideDir(File baseDir, File target) throws IOException {
        // Both paths are canonicalized, and a separator is appended to the base so that
        // "/data/res" does not match "/data/res2/x". A target equal to the base itself is
        // rejected.
        String base = baseDir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Creates one directory level and ignores mkdir's result; an existing path is left untouched.
     */
    private void makeFileDir(String path, String tmpSavePath) {
        String savePath = path.concat("/").concat(tmpSavePath);
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    @Override
    public JSONObject saveMove(JSONObject param, int projectId) {
        // No try block: the DAO's boolean becomes flag directly, and exceptions reach the caller.
        JSONArray array = param.getJSONArray("data");
        JSONObject returnJSON = new JSONObject();
        returnJSON.put("flag", tcSceneDAO.saveMove(array, projectId));
        return returnJSON;
    }

    public static void main(String[] args) {
        String dd = "答案发发发";
    }

    /**
     * 复制场景。
     */
    @Override
    public boolean copyScene(int reqid, int projectId, List<Integer> sceneIdList, String createdUser, Boolean copyAllCase) {

        // Pure pass-through; copyAllCase is forwarded as a Boolean object.
        return tcSceneDAO.copyScene(reqid, projectId, sceneIdList, createdUser, copyAllCase);

    }

    /**
     * 查询当前需求下依赖用例信息。
     */
    @Override
    public JSONObject querySceneDependComData(JSONObject params) {
        JSONObject returnJson = new JSONObject();
        try {
            int projectId = params.getInt("projectId");
            int sceneId = params.getInt("fk_scene_Id");
            // The DAO's object becomes the response, and flag true is added to it.
            returnJson = tcSceneDAO.querySceneDependComData(projectId, sceneId);
            returnJson.put("flag", true);
        }
        catch (Exception e) {
            returnJson.put("flag", false);
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return returnJson;
    }

    /**
     * 根据场景集名称查询。
     */
    @Override
    public JSONObject querySceneIdBySceneName(JSONObject params) {
        JSONObject returnJson = new JSONObject();
        try {
            int projectId = params.getInt("projectId");
            String sceneName = params.getString("fk_scene_name");
            Integer reqId = params.getInt("reqId");
            // The DAO's object becomes the response, and flag true is added to it.
            returnJson = tcSceneDAO.querySceneIdBySceneName(projectId, sceneName, reqId);
            returnJson.put("flag", true);
        }
        catch (Exception e) {
            returnJson.put("flag", false);
            log.error(e.getMessage());
            e.printStackTrace();
        }
        return returnJson;
    }

    /**
     * 生成字段传值。
     */
    @Override
    public JSONObject generateTransferDataAuto(JSONObject param) {
        JSONObject returnObj = new JSONObject();
        returnObj.put("flag", true);

        // These values are read before the try block, so a missing key throws to the caller
        // instead of producing flag false.
        Integer sceneId = param.getInt("sceneId");
        Integer projectId = param.getInt("projectId");
        String caseName = param.getString("caseName");
        String field = param.getString("field");
        try {
            JSONArray dataArr = new JSONArray();
            // Fields arrive comma-joined. Each becomes a source field that can pass to later
            // components.
            String[] fieldArr = field.split(",");
            List<String> sourceDataList = new ArrayList<String>(fieldArr.length);
            for (String v : fieldArr) {
                sourceDataList.add(v);
            }
            boolean lock = false;
            List<String> tmpList = new ArrayList<String>();
            // LinkedMap keeps insertion order, and the walk below relies on that order. Each key
            // is a component case name and each value lists its field names.
            LinkedMap dataMap = tcSceneDAO.loadComDataList(sceneId, projectId);
            if (dataMap.size() > 0) {
                Iterator iter = dataMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<String>> entry = (Map.Entry<String, List<String>>) iter.next();
                    // Entries before caseName are skipped. For each later component, a current
                    // source field it also lists yields a link from the previous component to this
                    // one. The matched fields become the next sources, and this component becomes
                    // the next source. Example: fields "a,b" start at C1; C2 lists a and c, and C3
                    // lists a and b. That gives C1.a→C2.a and C2.a→C3.a, while b stops at C1.
                    if (lock) {
                        List<String> valueList = entry.getValue();
                        for (int j = 0; j < sourceDataList.size(); j++) {
                            String tmpV = sourceDataList.get(j);
                            for (int i = 0; i < valueList.size(); i++) {
                                String tmpV1 = valueList.get(i);
                                if (tmpV.equals(tmpV1)) {
                                    JSONObject json = new JSONObject();
                                    json.put("source", caseName.concat(".").concat(tmpV));
                                    json.put("target", entry.getKey().concat(".").concat(tmpV));
                                    dataArr.add(json);
                                    tmpList.add(tmpV);
                                    // break stops at the first match, so a field listed twice by
                                    // one component links once. A field repeated in the request
                                    // links once per occurrence.
                                    break;
                                }
                            }
                        }
                        sourceDataList.clear();
                        sourceDataList.addAll(tmpList);
                        tmpList.clear();
                        caseName = entry.getKey();
                    }
                    // Once caseName is found, lock stays true for the rest of the walk. If
                    // caseName is never found, dataList is empty.
                    if (caseName.equals(entry.getKey())) {
                        lock = true;
                    }

                }
                returnObj.put("dataList", dataArr);
            }
        }
        catch (Exception e) {
            returnObj.put("flag", false);
            returnObj.put("mes", "封装数据失败：");
            e.printStackTrace();
        }
        return returnObj;
    }

    /**
     * Loads the type-4 binding file for project, requirement and connection type. When the file is
     * absent, it first creates a binding with those ids, creates its directories and saves it, so
     * the object returned is always the one read back from the XML file.
     */
    private ScriptBandingInfo createScriptBandingInfo(TCDWorkspaceHelper helper, int pid, int rid, int conType) {
        ScriptBandingInfo sbi = null;
        File sbiFile = helper.getFileDirByType(4, pid, rid, conType);
        if (!sbiFile.exists()) {
            log.info("新的需求");
            sbi = new ScriptBandingInfo();
            sbi.setProjectId(pid);
            sbi.setRequirementId(rid);
            sbi.setConnect_type(conType);
            helper.createAndInitAllDir(sbi);
            ioFile.saveObjectToXML(sbiFile, sbi);
        }
        sbi = (ScriptBandingInfo) ioFile.loadObjectFromXML(sbiFile);
        return sbi;
    }

    @Override
    public JSONObject imagetPathTreeItemOpenAction(JSONObject params, TCDWorkspaceHelper helper) {
        JSONObject json = new JSONObject();
        java.util.List<TCDImagePathVo> result = new java.util.ArrayList<TCDImagePathVo>();
        // Builds a flat list for a tree. Each image bean adds one header row with its id and name,
        // followed by one row per image path, whose imageId points back to that header.
        ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"), params.getInt("reqId"), 1);

        java.util.List<TCDImageBean> imageBeanList = sbi.getAddTCDImageBeanList();
        for (TCDImageBean imageBean : imageBeanList) {
            java.util.List<TCDImagePath> imagePathList = imageBean.getAllTCDImagePathList();
            TCDImagePathVo ipv = new TCDImagePathVo();
            ipv.setTimeId(imageBean.getTimeId());
            ipv.setSceneName(imageBean.getImageName());
            result.add(ipv);
            for (TCDImagePath p : imagePathList) {
                ipv = new TCDImagePathVo();
                ipv.setCycle(p.isCycle());
                ipv.setSceneName(p.getSceneName());
                // Defaults show the path as not yet saved: RBT 0, not existing, and the localized
                // type name at index 3 of getUpdateTypeNames.
                ipv.setSceneRBTValue(0.0F);
                String sceneType = SceneBean.getUpdateTypeNames("zn")[3];
                ipv.setSceneType(TCLang.getString(sceneType, "zn"));
                ipv.setTimeId(p.getTimeId());
                ipv.setExist(false);
                ipv.setItemSequenceList(p.getItemSequenceList());
                ipv.setLineSequenceList(p.getLineSequenceList());
                ipv.setImageId(imageBean.getTimeId());

                String scenePath = helper.getSceneBeanPathByTCDImagePath(p, sbi);
                log.info("find scene = " + scenePath);
                SceneBean sbean = null;
                // When a saved scene file exists and loads, its name, type and current RBT replace
                // the defaults, and exist becomes true.
                if (Utils.isFileExist(scenePath)) {
                    sbean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
                    if (sbean != null) {
                        ipv.setExist(true);
                        ipv.setSceneType(sbean.getUpdateTypeName("zn"));
                        ipv.setSceneName(sbean.getName());
                        ipv.setSceneRBTValue(sbean.getCurrentRBT());
                    }
                }
                ipv.setFillFull(imageBean.isTCDImagePathBanded(p));
                // Each item not yet bound on this path is listed as "[type]text"; e.g. a type
                // string "Button" with text "OK" gives "[Button]OK".
                for (TCDImageItem item : imageBean.getAllunBandedTCDImageItem(p)) {
                    String info = "[" + item.getTypeToString("zn") + "]" + item.getText();
                    ipv.getNeedFileImageItemList().add(info);
                }

                result.add(ipv);
            }
        }
        json.put("list", result);
        return json;
    }

    /**
     * 加载场景中封装的约束封装
     */
    @Override
    public JSONObject initRestrictionDesingAction(JSONObject params, TCDWorkspaceHelper helper) {
        JSONObject json = new JSONObject();
        SceneBeanVo result = null;
        // Looks up the image bean and path by the request ids, with no null checks and no catch.
        // getSceneBean loads or builds the scene and saves it before the view object is returned.
        ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"), params.getInt("reqId"), 1);
        TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
        TCDImagePath imagePath = imageBean.getAllImagePathMap().get(params.get("imagePathId"));
        SceneBean sbean = getSceneBean(helper, sbi, imageBean, imagePath);
        result = this.getSceneBeanVoByScene(sbi, imageBean, sbean, imagePath);

        json.put("scene", result);
        return json;
    }

    /**
     * 封装SceneBeanVo对象
     * 
     * @param sbi
     * @param imageBean
     * @param sbean
     * @param imagePath
     * @return
     */
    private SceneBeanVo getSceneBeanVoByScene(ScriptBandingInfo sbi, TCDImageBean imageBean, SceneBean sbean,
            TCDImagePath imagePath) {
        // Copies the scene's id, name, image path and RBT, and adds the item rows from
        // getSceneimageItemVoList.
        SceneBeanVo result = new SceneBeanVo();
        result.setTimeId(sbean.getTimeId());
        result.setName(sbean.getName());
        result.setPngImagePath(sbean.getPngImagePath());
        result.setCurrentRBT(sbean.getCurrentRBT());
        result.setSceneImageItemVoList(getSceneimageItemVoList(sbi, imageBean, sbean, imagePath));

        return result;
    }

    /**
     * 封装SceneImageItemVoList对象
     * 
     * @param sbi
     * @param imageBean
     * @param sbean
     * @param imagePath
     * @return
     */
    private List<TCDSceneImageItemVo> getSceneimageItemVoList(ScriptBandingInfo sbi, TCDImageBean imageBean,
            SceneBean sbean, TCDImagePath imagePath) {
        // Rows follow the scene's item sequence with a 1-based index. Each description comes from
        // the path's description map keyed by the item's timeId.
        List<TCDSceneImageItemVo> result = new ArrayList<TCDSceneImageItemVo>();
        List<TCDImageItem> itemList = sbean.getItemListBySequence();
        TCDSceneImageItemVo si = null;
        int index = 1;
        for (TCDImageItem t : itemList) {
            si = new TCDSceneImageItemVo();
            si.setIndex(index++);
            si.setImageItemText(t.getText());
            si.setImageItemTimeId(t.getTimeId());
            si.setImageItemType(t.getTypeToString("zn"));
            si.setDescription((String) imagePath.getDescriptionMap().get(t.getTimeId()));
            si.setBeIncludeBySwinlaneNameList(imageBean.getAllSubSwinlaneNameList(t));
            result.add(si);
        }
        return result;
    }

    /**
     * 获取sceneBean对象值 注意，该值存在，并且是最新的情况下，表明该场景已经封装，不在这个地方进行封装
     * 
     * @param helper
     * @param currSBI
     * @param imageBean
     * @param path
     * @return
     */
    private SceneBean getSceneBean(TCDWorkspaceHelper helper, ScriptBandingInfo currSBI, TCDImageBean imageBean,
            TCDImagePath path) {
        // Loads the saved scene when its file exists and otherwise builds one from the image path.
        // Either way, database restrictions are merged in and the scene is written back, so an
        // existing file is rewritten on every call.
        SceneBean result = null;
        System.out.println("..............................getSceneBean:" + path);
        String sbeanPath = helper.getSceneBeanPathByTCDImagePath(path, currSBI);
        System.out.println("..............................sbeanPath:" + sbeanPath);
        if (Utils.isFileExist(sbeanPath)) {
            System.out.println("................................loadExistScean");
            result = (SceneBean) ioFile.loadObjectFromXML(sbeanPath);
        }
        else {
            System.out.println("................................createScean");
            result = createNewSceneBean(currSBI, imageBean, path);
        }
        // The boolean result is ignored. After an SQL error the scene is saved with whatever
        // restrictions were added before the failure.
        this.loadRestrictionByScene(result, currSBI.getProjectId());// 加载当前场景中的自定义约束条件
        this.saveSceneBean(helper, currSBI, result);
        return result;
    }

    /**
     * 保存SceneBean对象到XML文件
     * 
     * @param helper
     * @param sbi
     * @param sb
     * @return
     */
    public boolean saveSceneBean(TCDWorkspaceHelper helper, ScriptBandingInfo sbi, SceneBean sb) {
        // The file location is derived from the scene and binding, and the result is whatever
        // IOperateFile reports for the write.
        String savePath = helper.getSceneBeanPathBySceneBean(sb, sbi);
        return ioFile.saveObjectToXML(savePath, sb);
    }

    /**
     * 从数据库加载约束映射关系
     * 
     * @param sbean
     * @param projectId
     * @return
     */
    private boolean loadRestrictionByScene(SceneBean sbean, int projectId) {
        // Collects the scripts behind the scene's items and queries restrictions only for scripts
        // with a non-empty component id, passing the script's csv-bean sequence.
        List<String> itemList = sbean.getItemSequenceList();
        List<TCDScriptInfo> scrirptList = sbean.getAllTCDScriptInfoListByTCDImageItemIdList(itemList);
        for (TCDScriptInfo script : scrirptList) {
            List<String> udbList = script.getCsvBeanSequence();
            try {
                if (!"".equals(script.getComponentId())) {
                    List<TCDRestrictionBean> resList = TCDAOFactroy.getInstance().getRestrictionInfoByScript(projectId,
                        script.getComponentId(), udbList, "zh_CN");
                    for (TCDRestrictionBean re : resList) {
                        // contains relies on TCDRestrictionBean equality, so restrictions already
                        // on the scene are not added twice.
                        if (!sbean.getRestrictionList().contains(re)) {
                            sbean.getRestrictionList().add(re);
                        }
                    }
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
                // The first SQLException ends the loop. Restrictions merged for earlier scripts
                // stay on the scene.
                return false;
            }

        }
        return true;
    }

    /**
     * Builds a scene from an image path: ids, names, image, update type 2, the path's RBT, and the
     * project and requirement ids. The item, band and script maps are taken from the image bean,
     * and the restriction list starts empty.
     */
    private SceneBean createNewSceneBean(ScriptBandingInfo sbi, TCDImageBean bean, TCDImagePath path) {
        log.debug("新建SceneBean");
        System.out.println("############################:createNewSceneBean");
        SceneBean result = new SceneBean();
        result.setTimeId(path.getTimeId());
        result.setName(path.getSceneName());
        result.setTc_scene_name(path.getSceneName());
        result.setPngImagePath(path.getImagePath());
        result.setUpdateType(2);
        result.setCurrentRBT(path.getSceneRBTValue());
        result.setDisplayAutoLabel(false);
        result.setProjectID(sbi.getProjectId());
        result.setRequirementID(sbi.getRequirementId());

        result.setSceneVersion("tc_tcdp_created");// 表明该场景已经封装过

        // 场景内部对象赋值，暂时使用对象进行直接封装
        result.setItemSequenceList(path.getItemSequenceList());

        result.setAllTCDImageItemMap(bean.getAllImageItemMap());
        result.setBandRelationMap(bean.getBandRelationMap());
        result.setAllTCDScriptInfoMap(bean.getAllScriptInfoMap());
        result.setRestrictionList(new ArrayList<TCDRestrictionBean>());

        Map<String, UserDataBean> udbMap = new HashMap<String, UserDataBean>();
        Map<String, DataBean> dbMap = new HashMap<String, DataBean>();
        result.setAllUserDataBeanMap(udbMap);
        result.setAllDataBeanMap(dbMap);

        UserDataBean udb = null;
        DataBean db = null;
        // 处理新建的SceneBean对象里面的UserDataBean对象和DataBean对象
        List<TCDScriptInfo> allScriptInfo = bean.getallScriptInfoByTCDImagePath(path);
        // For each csv bean of each script on the path, one UserDataBean keyed by the csv bean's
        // timeId is linked to its item and script. Its data ids list the label value's DataBean
        // first, then one per default value. Example: label value "10" with defaults "20" and "30"
        // gives three DataBeans in that order.
        for (TCDScriptInfo script : allScriptInfo) {
            for (TCDCsvBean tcb : script.getAllTCDCsvBeanListBySequence()) {
                db = new DataBean();
                // DataBean ids come from RandomHelper.getLongID as strings, and they are the keys
                // of dbMap.
                db.setTimeId(RandomHelper.getLongID() + "");
                db.setUserDataBeanTimeId(tcb.getTimeId());
                db.setDataValueType(0);// 默认变量
                db.setDataValue(tcb.getLabelValue());
                dbMap.put(db.getTimeId(), db);

                udb = new UserDataBean();
                udb.setTimeId(tcb.getTimeId());
                udb.setItemTimeId(script.getImageItemId());
                udb.setScriptTimeId(script.getTimeId());
                udb.setName(tcb.getLabelName());
                udb.setDefaultValue(tcb.getLabelValue());
                udb.setDescribe(tcb.getDescription());
                udb.setMorS(false);
                udb.setInputParameter(false);
                udb.setDataTimeIdList(new ArrayList<String>());
                udb.setStepDescribe(tcb.getLabelName());
                udb.setExpectedValue("");
                udb.setFk_com_id(tcb.getFk_com_id());

                System.out.println("############################");
                System.out.println("tcb.getFk_com_id()：" + tcb.getFk_com_id());
                System.out.println("############################");
                udb.getDataTimeIdList().add(db.getTimeId());

                // 把用例中多个默认步骤的脚本数据也封装成DataBean对象
                for (String dv : tcb.getDefaultValue()) {
                    db = new DataBean();
                    db.setTimeId(RandomHelper.getLongID() + "");
                    db.setUserDataBeanTimeId(tcb.getTimeId());
                    db.setDataValueType(0);// 默认变量
                    db.setDataValue(dv);
                    dbMap.put(db.getTimeId(), db);
                    udb.getDataTimeIdList().add(db.getTimeId());
                }

                // A csv bean timeId that appears under two scripts keeps only the later
                // UserDataBean, while the DataBeans of both stay in dbMap.
                udbMap.put(udb.getTimeId(), udb);

            }
        }
        System.out.println("############################:createNewSceneBean:end");
        return result;
    }

    @Override
    public JSONObject imagePathTreeItemChangeAction(JSONObject params, TCDWorkspaceHelper helper) {
        JSONObject json = new JSONObject();
        ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"), params.getInt("reqId"), 1);
        java.util.List<TCDSceneImageItemVo> result = new java.util.ArrayList<TCDSceneImageItemVo>();
        TCDSceneImageItemVo sii = null;
        // Looks up the image bean by "imageId" and the path by "imagePathTimeId", with no null
        // checks and no catch.
        TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
        TCDImagePath imagePath = imageBean.getAllImagePathMap().get(params.get("imagePathTimeId"));
        // the chosen path's scene file is written here (once), for the designer's steps that read it
        getSceneBean(helper, sbi, imageBean, imagePath);
        // Item rows follow the image bean's sequence for this path. Each row also carries the
        // item's preceding line text and its own text joined by a space.
        java.util.List<TCDImageItem> imageItemList = imageBean.getTCDItemSequenceByTCDImagePath(imagePath);
        int index = 1;
        for (TCDImageItem item : imageItemList) {
            sii = new TCDSceneImageItemVo();
            sii.setIndex(index++);
            sii.setImageItemText(item.getText());
            sii.setImageItemTimeId(item.getTimeId());
            sii.setImageItemType(item.getTypeToString("zn"));
            sii.setDescription((String) imagePath.getDescriptionMap().get(item.getTimeId()));
            sii.setBeIncludeBySwinlaneNameList(imageBean.getAllSubSwinlaneNameList(item));
            sii.setPreLineText(item.getPreLineText() + " " + item.getText());
            result.add(sii);
        }
        json.put("list", result);
        // Returns the PNG path of the chosen path's scene together with the item rows.
        json.put("path", helper.getSceneBeanPngPathBySceneBean(imagePath, sbi));
        return json;
    }

    /**
     * 更新场景名称。
     */
    @Override
    public JSONObject updateSceneName(JSONObject params, TCDWorkspaceHelper helper) {
        JSONObject json = new JSONObject();
        try {
            String sceneName = params.getString("sceneName");
            String timeId = params.getString("timeId");
            ScriptBandingInfo sbi = createScriptBandingInfo(helper, params.getInt("projectId"), params.getInt("reqId"), 1);

            // Renames one image path's scene. The name must differ from every other path's scene
            // name across all image beans, with the path carrying timeId excluded so that keeping
            // the same name passes.
            Map<String, TCDImageBean> addTCDImageBeanMap = sbi.getAddTCDImageBeanMap();
            List<TCDImageBean> addTCDImageBeanList = sbi.getAddTCDImageBeanList();

            List<String> allImagePathList = null;
            Map<String, TCDImagePath> allImagePathMap = null;
            TCDImagePath tcdImagePath = null;
            for (TCDImageBean tcdImageBean : addTCDImageBeanList) {
                allImagePathList = tcdImageBean.getAllImagePathList();
                allImagePathMap = tcdImageBean.getAllImagePathMap();
                for (String tId : allImagePathList) {
                    if (!timeId.equals(tId)) {
                        // A listed id without an entry in the map throws here and ends in flag
                        // false.
                        tcdImagePath = allImagePathMap.get(tId);
                        if (tcdImagePath.getSceneName().equals(sceneName)) {
                            json.put("flag", false);
                            json.put("errorInfo", "场景名称已存在！");
                            return json;
                        }
                    }
                }
            }

            TCDImageBean imageBean = addTCDImageBeanMap.get(params.getString("imageId"));
            allImagePathMap = imageBean.getAllImagePathMap();

            tcdImagePath = allImagePathMap.get(timeId);
            // The rename is applied to the binding object, which is saved to its type-4 file
            // before the scene file is touched; flag reflects that save.
            tcdImagePath.setSceneName(sceneName);

            File savePath = helper.getFileDirByType(4, sbi);
            boolean saved = ioFile.saveObjectToXML(savePath, sbi);
            json.put("flag", saved);

            String scenePath = helper.getSceneBeanPathByTCDImagePath(tcdImagePath, sbi);

            SceneBean sbean = null;
            // Only when a scene file exists is it renamed and saved, and the database entry
            // updated from the client's oldName to the new name.
            if (Utils.isFileExist(scenePath)) {
                sbean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
                if (sbean != null) {
                    sbean.setName(sceneName);
                    ioFile.saveObjectToXML(scenePath, sbean);
                    tcSceneDAO.updateTCDSenceName(params.getInt("projectId"), params.getInt("reqId"), params
                        .getString("oldName"), sceneName);
                }
            }
            json.put("flag", saved);
        }
        catch (Exception e) {
            json.put("flag", false);
            e.printStackTrace();
        }
        return json;
    }

}

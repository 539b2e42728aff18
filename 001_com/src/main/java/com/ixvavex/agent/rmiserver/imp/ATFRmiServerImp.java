/*
 * Serves the ATFRmiServer calls over RMI: login with a project and component listing, queuing an
 * execution list, and syncing scripts from an upload folder into project components. In
 * synAddComs, the request names a folder already extracted under file/tmpFile in the web app's
 * real path. Each entry there either uploads matching files and adds a new component, or deletes
 * the stored files of an existing component before re-uploading them and updating its record.
 * Afterwards the temp folder and its zip are removed. All file paths are built from
 * SessionConfigListener.realPath, and data access goes through the two service objects held in
 * fields.
 */
package com.ixvavex.agent.rmiserver.imp;

import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ixvavex.agent.rmiserver.ATFRmiServer;
import com.lormeria.cbod.flex.Factory.BugDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.IAccountDAO;
import com.lormeria.cbod.flex.service.inter.TcComService;
import com.lormeria.cbod.servlet.SessionConfigListener;
import com.norvono.webteller.appbean.AppBeanFactory;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.io.FileUtils;

public class ATFRmiServerImp extends UnicastRemoteObject implements ATFRmiServer {

    private static final long serialVersionUID = 1L;
    /**
     * Both services are taken from their factories once, when each server instance is created.
     */
    private IAccountDAO userAccount = BugDAOFactory.getInstance().getAccountDAO();
    private TcComService tcComService = ServiceFactory.getInstance().getTcComService();

    public ATFRmiServerImp() throws RemoteException {
        // The UnicastRemoteObject no-argument constructor exports this object on an anonymous
        // port, so it can take remote calls as soon as it is constructed.
        super();
    }

    @Override
    public boolean insertExecList(String str) {
        // Delegates the raw string to the executor service and returns its result unchanged.
        return ServiceFactory.getInstance().getEXTExecutorServiceImpl().insertExecList(str);
    }

    @Override
    public String synGetProjectListbyUser(String json) throws RemoteException {
        JSONObject jsonobj = JSONObject.fromObject(json);
        JSONObject result = new JSONObject();

        UserTable userTable = userAccount.getUserByName(jsonobj.getString("username"), jsonobj.getString("password"));
        // Users with access level 7 get the same failure reply as an unknown name or a wrong
        // password: status "1" and a message.
        if (userTable != null && userTable.getAccessLevel() != 7) {
            List<ProjectTable> listAllProjects = AppBeanFactory.getInstance().getProject()
                    .queryProjectByUserId(userTable.getId());
            JSONArray jsonArr = new JSONArray();
            for (ProjectTable o : listAllProjects) {
                JSONObject comlistjson = new JSONObject();
                JSONObject projectTable = new JSONObject();
                projectTable.put("id", o.getId());
                projectTable.put("name", o.getName());
                comlistjson.put("projectId", o.getId());
                // Each project carries its component list as the JSON text from synGetAllComs,
                // looked up by that project's id.
                projectTable.put("comlist", synGetAllComs(comlistjson.toString()));
                jsonArr.add(projectTable);
            }
            result.put("PCtList", jsonArr);
            result.put("status", "0");
            return result.toString();
        } else {
            result.put("message", "账号不存在或密码错误");
            result.put("status", "1");
            return result.toString();
        }
    }

    /**
     * Expects JSON with projectId. It renames fields of each returnInfo entry from getComList:
     * pkId becomes pk_id and projectId becomes PROJECT_ID. parentId and tier are copied as
     * strings.
     */
    private String synGetAllComs(String json) {
        JSONObject jsonobj = JSONObject.fromObject(json);
        JSONObject json1 = tcComService.getComList(jsonobj);

        JSONArray jsonArrReturnInfo = json1.getJSONArray("returnInfo");
        JSONArray jsonArr = new JSONArray();
        for (int i = 0; i < jsonArrReturnInfo.size(); i++) {
            JSONObject comTable = new JSONObject();
            comTable.put("pk_id", jsonArrReturnInfo.getJSONObject(i).getInt("pkId"));
            comTable.put("PROJECT_ID", jsonArrReturnInfo.getJSONObject(i).getInt("projectId"));
            comTable.put("groupName", jsonArrReturnInfo.getJSONObject(i).getString("groupName"));
            comTable.put("parentId", jsonArrReturnInfo.getJSONObject(i).getString("parentId"));
            comTable.put("tier", jsonArrReturnInfo.getJSONObject(i).getString("tier"));
            jsonArr.add(comTable);
        }
        return jsonArr.toString();
    }

    @Override
    public String synAddComs(String jsonParam) throws RemoteException {
        System.out.println(jsonParam);
        JSONObject jsonObject = new JSONObject();
        JSONObject obj = JSONObject.fromObject(jsonParam);
        Integer projectId = obj.getInt("projectId");
        String dataName1 = obj.getString("dataName");

        // 解压后的zip文件目录
        String path1 = SessionConfigListener.realPath;
        // dataName names a folder under file/tmpFile, which must already hold the extracted
        // upload; its sibling dataName.zip is deleted at the end.
        File tmpDir = new File(path1 + File.separator + "file" + File.separator + "tmpFile");
        path1 = path1 + File.separator + "file" + File.separator + "tmpFile"
                + File.separator + dataName1;
        File f = new File(path1);

        // 生成项目目录
        String path2 = SessionConfigListener.realPath;
        path2 = path2 + File.separator + "file" + File.separator + projectId;
        File f1 = new File(path2);

        // The project folder is created before the request is validated, so it exists even when
        // the reply reports that the zip upload failed.
        if (!f1.exists()) {
            f1.mkdirs();
        }
        // isInsideDirectory accepts only a path that resolves strictly below tmpDir. For example,
        // "abc" passes, while "../x" resolves outside and "." resolves to tmpDir itself, and both
        // are rejected.
        if (!dataName1.equals("") && isInsideDirectory(tmpDir, f)) {
            // 开始和TC同步组件
            JSONArray jsonarr = obj.getJSONArray("returnjson");
            Iterator iterator = jsonarr.iterator();
            while (iterator.hasNext()) {
                JSONObject jsonobj = (JSONObject) iterator.next();
                // Entries directly under the root, with parentId 0, are skipped. Because message
                // is overwritten on each pass, the reply shows only the outcome of the last entry.
                if (jsonobj.getInt("parentId") == 0) {
                    jsonObject.put("message", "根节点不允许添加组件");
                } else {
                    JSONObject json = tcComService.getdataName(jsonobj, projectId);
                    // path starts again from the real path on every pass, so the suffixes appended
                    // below never pile up across entries.
                    String path = SessionConfigListener.realPath;
                    // A flag of "0" from getdataName is handled as a new component, and any other
                    // flag as an existing one whose dataName and id the service returns.
                    if (json.getString("flag").equals("0")) {
                        // A new component's storage name is the current time in milliseconds,
                        // written as a decimal string.
                        String dataName = String.valueOf(System.currentTimeMillis());
                        JSONObject param = new JSONObject();
                        param.put("projectId", projectId);
                        param.put("parentId", jsonobj.getInt("parentId"));
                        param.put("name", jsonobj.getString("scriptName"));
                        param.put("runId", jsonobj.getInt("runId"));
                        param.put("dataName", dataName);
                        param.put("version", "");
                        param.put("description", "");
                        param.put("extendsComId", 0);
                        param.put("userName", "");
                        param.put("scriptName", jsonobj.getString("scriptName"));
                        // getGroupName works out groupName and tier from the partly built param,
                        // so those keys are added only after the call.
                        JSONObject json1 = tcComService.getGroupName(param);
                        param.put("groupName", json1.getString("groupName"));
                        param.put("tier", json1.getString("tier"));
                        path = path + File.separator + "file" + File.separator + projectId
                                + File.separator + "components";
                        File file = new File(path);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        param.put("path", path);
                        Boolean isSynced = synAddComList(param.toString(), dataName1);
                        if (isSynced) {
                            jsonObject.put("message", "同步成功");

                        } else {
                            jsonObject.put("message", "脚本上传失败");
                        }
                    } else {
                        // The existing component's folder and its xml/<dataName>.xml under
                        // components are deleted before the files are uploaded again under the
                        // same dataName.
                        String dataName = json.getString("dataName");
                        String folderPath = SessionConfigListener.realPath;
                        folderPath = folderPath
                                + File.separator
                                + "file"
                                + File.separator
                                + projectId
                                + File.separator
                                + "components";
                        String filePath = folderPath + File.separator + dataName;
                        File myFilePath = new File(filePath);

                        // 删除组件
                        deleteDir(myFilePath);

                        // 删除xml
                        String xmlPath = folderPath + File.separator + "xml" + File.separator
                                + dataName + ".xml";
                        File xmlFilePath = new File(xmlPath);

                        if (xmlFilePath.exists()) {

                            xmlFilePath.delete();
                        }
                        JSONObject param = new JSONObject();
                        // pk_id comes from the id that getdataName returned, and it identifies the
                        // record that updateComponentByMr updates.
                        param.put("pk_id", json.getInt("id"));
                        param.put("projectId", projectId);
                        param.put("runId", jsonobj.getInt("runId"));
                        param.put("dataName", dataName);
                        param.put("userName", "");
                        param.put("scriptName", jsonobj.getString("scriptName"));
                        path = path + File.separator + "file" + File.separator + projectId
                                + File.separator + "components";
                        param.put("path", path);
                        Boolean isUpdated = updataScript(param.toString(), dataName1);
                        if (isUpdated) {
                            jsonObject.put("message", "同步成功");

                        } else {
                            jsonObject.put("message", "脚本上传失败");
                        }
                    }
                }
            }
            try {

                // Cleanup runs once after all entries, whatever their results. A failure to delete
                // the folder is only printed, and the zip is then left in place.
                FileUtils.deleteDirectory(f);
                File file1 = new File(path1 + ".zip");
                if (file1.exists()) {
                    file1.delete();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        } else {
            jsonObject.put("message", "zip文件上传失败");
            return jsonObject.toString();
        }
    }

    /**
     * Both paths are made canonical, so ".." parts and, where the platform resolves them, symbolic
     * links are resolved before the prefix test. Adding the separator keeps a sibling such as
     * tmpFileX from matching tmpFile. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, File target) {
        try {
            String base = baseDir.getCanonicalPath();
            String child = target.getCanonicalPath();
            return child.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 同步添加组件
     */
    private String synAddCom(String json) {
        JSONObject jsonobj = JSONObject.fromObject(json);
        String lang = "";

        JSONObject json1 = new JSONObject();

        // addLeaf is called with an empty language string. synAddComList ignores the returned
        // text, so the outcome of the add does not change the success it reports.
        json1 = tcComService.addLeaf(jsonobj, lang);
        return json1.toString();
    }

    /**
     * 同步上传脚本
     */
    private JSONObject synUploadScript(String json, String dataName1) {
        JSONObject json1 = JSONObject.fromObject(json);
        String dataName = json1.getString("dataName");
        String scriptName = json1.getString("scriptName");
        String path = json1.getString("path");
        String userName = json1.getString("userName");
        List<File> files = new ArrayList<File>();

        String filepath = SessionConfigListener.realPath;
        filepath = filepath + File.separator + "file" + File.separator + "tmpFile"
                + File.separator + dataName1;
        File file = new File(filepath);
        // 从文件夹中取出需要上传的文件
        File[] fileList = file.listFiles();
        for (File scriptfile : fileList) {
            String name = scriptfile.getName();
            // The name is compared without its last extension, and a name without a dot is
            // compared whole. For scriptName "login", login.bsh and loginImage.zip are picked,
            // while loginImageX.png and login.old.bsh are not.
            if (name.indexOf(".") != -1) {
                name = name.substring(0, name.lastIndexOf("."));
            }
            if (scriptName.equals(name)) {
                files.add(scriptfile);
            }
            if ((scriptName + "Image").equals(name)) {
                files.add(scriptfile);
            }

            if ((scriptName + "ImageCheck").equals(name)) {
                files.add(scriptfile);
            }
        }

        JSONObject obj = new JSONObject();
        boolean isRepeat = false;
        // The source passed is the temp folder plus scriptName, and path is the components folder
        // the caller built.
        obj = tcComService.uploadFile1(files, path, filepath + File.separator + scriptName, dataName, isRepeat, userName);
        return obj;
    }

    /**
     * 同步添加组件过程
     */
    private Boolean synAddComList(String json, String dataName1) {
        boolean isUploadSuccess = true;
        try {
            JSONObject object = synUploadScript(json, dataName1);
            if (object.getString("flag").equals("true")) {
                synAddCom(json);

            } else {
                isUploadSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isUploadSuccess = false;
        }
        return isUploadSuccess;
    }

    /**
     * 同步更新脚本过程
     */

    private Boolean updataScript(String json, String dataName1) {
        boolean isUploadSuccess = true;
        try {
            // 上传脚本
            JSONObject obj = synUploadScript(json, dataName1);
            // 上传文件成功
            if (obj.getString("flag").equals("true")) {
                // 更新数据库操作
                JSONObject jsonobj = JSONObject.fromObject(json);
                // The full param goes to updateComponentByMr, and the database is changed only
                // after the upload succeeded.
                tcComService.updateComponentByMr(jsonobj);

            } else {
                isUploadSuccess = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isUploadSuccess = false;
        }
        return isUploadSuccess;
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param dir 将要删除的文件目录
     * @return boolean Returns "true" if all deletions were successful. If a deletion fails, the method stops
     * attempting to delete and returns "false".
     */
    private static boolean deleteDir(File dir) {
        // Removes contents depth-first so each directory is empty before its own delete. A path
        // that does not exist is not a directory, and delete then returns false. synAddComs
        // ignores this result.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // 递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // 目录此时为空，可以删除
        return dir.delete();
    }

}

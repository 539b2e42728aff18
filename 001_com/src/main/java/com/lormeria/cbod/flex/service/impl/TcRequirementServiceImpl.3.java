package com.lormeria.cbod.flex.service.impl;
import com.hibernate.mapping.RequirementUsePoint;
import com.printer.biz.IPrinterBiz;
import com.printer.biz.impl.PrinterBizImpl;
import com.printer.io.IPrinterFile;
import com.printer.io.impl.PrinterFileImpl;
import com.printer.model.IShape;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IComponentDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSceneDAO;
import com.lormeria.cbod.flex.service.inter.IOperateFile;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.tcd.bean.DataBean;
import com.lormeria.cbod.flex.tcd.bean.DataBeanVo;
import com.lormeria.cbod.flex.tcd.bean.GroupConfigVo;
import com.lormeria.cbod.flex.tcd.bean.HandleTCDImageItemVo;
import com.lormeria.cbod.flex.tcd.bean.SceneBean;
import com.lormeria.cbod.flex.tcd.bean.ScriptBandingInfo;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImageItem;
import com.lormeria.cbod.flex.tcd.bean.TCDImageItemVo;
import com.lormeria.cbod.flex.tcd.bean.TCDImagePath;
import com.lormeria.cbod.flex.tcd.bean.TCDScriptInfo;
import com.lormeria.cbod.flex.tcd.bean.UserDataBean;
import com.lormeria.cbod.flex.tcd.bean.UserDataBeanVo;
import com.lormeria.cbod.flex.tcd.util.RandomHelper;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;
import com.lormeria.cbod.flex.tcd.util.Utils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class TcRequirementServiceImpl extends CommanServiceImpl implements
		TcRequirementService {
	
	private ITcSceneDAO sceneDao = FlexDAOFactory.getInstance().getTcSceneDAO();
	private IComponentDAO comDao = FlexDAOFactory.getInstance().getComponentDAO();
	private IOperateFile ioFile = FlexDAOFactory.getInstance().getOperateFile();
	private IPrinterBiz printerBiz = new PrinterBizImpl();
	private IPrinterFile printerFile = new PrinterFileImpl();
	
	Logger log = Logger.getLogger(TcRequirementServiceImpl.class);

	/*获得需求的VO描述文件*/
	@Override
	public List<TCDImageItemVo> loadTCDImageItemVoList(JSONObject paramObj,
			TCDWorkspaceHelper helper) {
		List<TCDImageItemVo> tcdImageItemVoLists = new ArrayList<TCDImageItemVo>();
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, paramObj
				.getInt("projectId"), paramObj.getInt("reqId"), 1);
		if (sbi != null) {
			TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(
					paramObj.get("imageBeanId"));
			List<TCDImageItem> imageItemList = sbi
					.getImageItemListByTCDImageOrderByTimeId(imageBean, true);
			TCDImageItemVo tiv = null;
			TCDScriptInfo sinfo = null;
			for (TCDImageItem ti : imageItemList) {
				tiv = new TCDImageItemVo();
				tiv.setImageBeanId(imageBean.getTimeId());
				tiv.setTimeId(ti.getTimeId());
				tiv.setType(ti.getType());
				tiv.setText(ti.getText());
				sinfo = imageBean.getTCDScriptInfoByImageItem(ti);
				tiv.setTCDScriptInfoName(sinfo == null ? "" : sinfo
						.getComponentName());
				tiv.setTCDScriptInfoTimeId(sinfo == null ? "" : sinfo
						.getTimeId());
				tiv.setBeIncludeBySwinlaneNameList(imageBean
						.getAllSubSwinlaneNameList(ti));
				tiv.set_isModule(ti.is_isModule());
				tcdImageItemVoLists.add(tiv);
			}
			return tcdImageItemVoLists;
		} else {
			return tcdImageItemVoLists;
		}
	}

	@Override
	public Object addVkdOrVsdToRequirement(File file, JSONObject params,
			TCDWorkspaceHelper helper) {

		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, params
				.getInt("projectId"), params.getInt("reqId"), 1);
		
		if( sbi == null ){
			return "需求TCD配置文件未初始化sbi!";
		}
		
		List<IShape> shapeList = printerBiz
				.getIShapeListByInitConnectRelation(file);
		String value = null;
		if (shapeList == null) {
			value = TCLang.getString("reqBiz.fileUnKnow", "zn");
			value = value.replace("{0}", file.getName());
			return value;
		}
		// text shapes (type 63) must not contain the ":,:" separator
		for (IShape s : shapeList) {
			if (s.getShape_type() == 63) {
				if (s.getText().indexOf(":,:") != -1) {
					return TCLang.getString("reqBiz.cannotCharmap", "zn");
				}
			}
		}
		if (!printerBiz.isNameAllow(shapeList)) {
			return TCLang.getString("reqBiz.duplicationName", "zn");
		}
		File imageDirFile = helper.getFileDirByType(2,sbi);	

		TCDImageBean tcdImageBean = printerBiz.getTCDImageBeanByIShaps(
				shapeList, file.getName(), imageDirFile,"zn");

		if (tcdImageBean == null) {
			return TCLang.getString("reqBiz.bindMapFails", "zn");
		}
		sbi.getAddTCDImageBeanMap().put(tcdImageBean.getTimeId(), tcdImageBean);
		sbi.getAddTCDImageBeanSequence().add(tcdImageBean.getTimeId());
		Map<String, RequirementUsePoint> reqUsePointMap = tcReqDao
				.loadUsePointMapByRqId(params);
		sbi.setAddTCDReqPointMap(reqUsePointMap);
		// 复制vkd/vsd文件并导出其图形
		File copy = helper.getFileDirByType(1,sbi);
		String copyPathString = copy.getAbsolutePath()
				+ File.separator.concat(tcdImageBean.getTimeId()); // 目标路径
		String vkdPath = file.getAbsolutePath();
		String newPath = copyPathString.concat("_").concat(file.getName());
		Utils.copyFiles(vkdPath, newPath);

		printerFile.exportVKDShapesToXML(new File(copyPathString), shapeList);
		
		boolean bool = ioFile.saveObjectToXML(
				helper.getFileDirByType(4,sbi), sbi);
		if (bool) {
			return tcdImageBean;
		} else {
			return TCLang.getString("reqBiz.saveFails", "zn");
		}
	}

	@Override
	public JSONObject addTCDImagePathToTCDImageBean(JSONObject params,
			TCDWorkspaceHelper helper) {
		JSONObject json = new JSONObject();
		json.put("flag", false);
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, params
				.getInt("projectId"), params.getInt("reqId"), 1);
		TCDImageBean tcdImageBean = sbi.getAddTCDImageBeanMap().get(
				params.get("timeId"));
		String timeId = RandomHelper.getLongID().toString();
		TCDImagePath copy = null;
		for(String key : tcdImageBean.getAllImagePathMap().keySet()){
			TCDImagePath t = tcdImageBean.getAllImagePathMap().get(key);
			if(t == null){
				continue;
			}
			copy = new TCDImagePath();
			copy.setBeginItem(t.getBeginItem());
			copy.setEndItem(t.getEndItem());
			copy.setTimeId(timeId);
			copy.setSceneName(timeId);
			copy.setImageBeanId(t.getImageBeanId());
			copy.setImagePath(t.getImagePath());
			copy.setLineSequenceList(t.getLineSequenceList());
			copy.setItemSequenceList(t.getItemSequenceList());
			tcdImageBean.getAllImagePathList().add(timeId);
			tcdImageBean.getAllImagePathMap().put(timeId, copy);
			boolean bool = ioFile.saveObjectToXML(
					helper.getFileDirByType(4,sbi), sbi);
			json.put("flag", bool);
			break;
		}
		return json;
	}
	
	

	@Override
	public JSONObject deleteTCDImagePathToTCDImageBean(JSONObject params,
			TCDWorkspaceHelper helper){
		JSONObject json = new JSONObject();
		json.put("flag", true);
		int projectId = params.getInt("projectId");
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, projectId, params.getInt("reqId"), 1);
		TCDImageBean tcdImageBean = sbi.getAddTCDImageBeanMap().get(params.get("imageId"));
		if(tcdImageBean.getAllImagePathList().size() > 1){
			TCDImagePath imagePath = tcdImageBean.getAllImagePathMap().get(params.get("timeId"));
			tcdImageBean.getAllImagePathMap().remove(params.get("timeId"));
			if(imagePath != null){
				tcdImageBean.getAllImagePathList().remove(imagePath.getTimeId());
				boolean bool = ioFile.saveObjectToXML(helper.getFileDirByType(4,sbi), sbi);
				json.put("flag", bool);
				json.put("msg", "删除成功");
				/***开始删除对应的场景文件***/
				Integer sceneId = sceneDao.getSceneId(params.getInt("projectId"), imagePath.getSceneName());
				if(sceneId > 0){
					int[] scIds = {sceneId};
					try {
						boolean flag = sceneDao.deleteScene(projectId,scIds );
						if(flag){
							String[] filename = params.getString("fileName").split(",");
							String path = params.getString("path");
							File file = null;
							if(filename != null){
								for (int i = 0; i < filename.length; i++) {
									String fName = filename[i].replace("/", "\\");
									if(!"".equals(fName)){
										file = new File(path + fName);
										File[] fileArr = file.listFiles();
										if(fileArr != null){
											for (File f : fileArr) {
												f.delete();
											}
										}
										file.delete();
									}
								}
							}
							json.put("flag", true);
						}
					} catch (SQLException e) {
						json.put("flag", false);
						json.put("msg", e.getMessage());
						e.printStackTrace();
					}
				}
			}
		} else {
			json.put("flag", false);
			json.put("msg", "活动图最后一个场景不能删除!");
		}
		return json;
	}
	
	

	/**
	 * 绑定服务器端已经存在的TCDScriptInfo文件到IImageItem上
	 */
	@Override
	public JSONObject bandServerComponentToItemAction(JSONObject params,
			TCDWorkspaceHelper helper) {
		JSONObject json = new JSONObject();
		json.put("success", true);
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, params
				.getInt("projectId"), params.getInt("reqId"), 1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(
				params.get("imageId"));
		TCDImageItem imageItem = imageBean.getAllImageItemMap().get(
				params.get("timeId"));
		TCDScriptInfo newScript = null;
		try {
			newScript = comDao.getTCDScriptInfoByTcComponentBeanId(params
					.getInt("projectId"), params.getInt("comId"), 1);
		} catch (SQLException e) {
			e.printStackTrace();
			json.put("msg", TCLang.getString("scriptBiz.getComponentInfoFails", "zn"));
			json.put("success", false);
			return json;
		}
		newScript.setTimeId(new StringBuilder().append(RandomHelper.getLongID())
				.toString());
		newScript.setRequirementId(new StringBuilder().append(
				sbi.getRequirementId()).toString());
		newScript.setImageItemId(imageItem.getTimeId());
		newScript.setImageBeanId(imageBean.getTimeId());
		this.updateAllTCDCSVListTimeId(newScript);
		
		
		TCDScriptInfo oldScript = imageBean
				.getTCDScriptInfoByImageItem(imageItem);
		if (oldScript != null) {
			newScript.setTimeId(oldScript.getTimeId()); // 在采用替换数据的时候不需要改变脚本信息的id
			newScript.setDerivativeType(1);
			try {
				oldScript.getCsvBeanSequence();
				this.rebandRelation(helper, sbi, imageBean, imageItem,
						newScript, oldScript, params.getInt("reqId"), params
								.getInt("comId"), params
								.getInt("projectId"), params.getInt("seq"));
			} catch (Exception e) {
				e.printStackTrace();
				json.put("msg", TCLang.getString("scriptBiz.cloneFails", "zn"));
				json.put("success", false);
				return json;
			}
		} else {
			bandServerComponentRelation(sbi, imageBean, imageItem,
					newScript);
		}

		ioFile.saveObjectToXML(helper.getFileDirByType(4,sbi), sbi);
		return json;
	}

/**
 * 删除用例关联文件
 */
@Override
public JSONObject deleteBindingUsecaseFile(JSONObject params,TCDWorkspaceHelper helper) {
	JSONObject json = new JSONObject();
	json.put("success", true);
	try{
		String timeId = params.getString("timeId");
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, params.getInt("projectId"),
				params.getInt("reqId"), 1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(timeId);
		sbi.getAddTCDImageBeanMap().remove(timeId);
		sbi.getAddTCDImageBeanSequence().remove(timeId);
		String imageDir = helper.getFileDirByType(2,sbi).getAbsolutePath() + File.separator;
		String vkdDir = helper.getFileDirByType(1,sbi).getAbsolutePath() + File.separator;
		List<String> delPath = new ArrayList<String>();
		delPath.add(vkdDir+imageBean.getImageName());
		delPath.add(vkdDir+imageBean.getTimeId());
		delPath.add(imageDir+imageBean.getImagePath());
		for(Map.Entry<String, TCDImagePath> entry : imageBean.getAllImagePathMap().entrySet()){
			delPath.add(imageDir+entry.getValue().getImagePath());
			delPath.add(helper.getSceneBeanPathByTCDImagePath(entry.getValue(), sbi));
		}
		for(String dp  : delPath){
			log.info("Delete:" + dp);
			new File(dp).delete();
		}
		ioFile.saveObjectToXML(helper.getFileDirByType(4,sbi), sbi);
		return json;
	} catch(Exception e){
		e.printStackTrace();
		json.put("success", false);
		return json;
	}
}

	
/**
 * 清单管理中改变回传的 按钮 操作
 */
@Override
public JSONObject clickSaveDataBeanVoChangedButtonAction(JSONObject params,
		TCDWorkspaceHelper helper) {
		JSONObject json = new JSONObject();
		json.put("success", true);
		
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, params
				.getInt("projectId"), params.getInt("reqId"), 1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(
				params.get("imageId"));
		TCDImagePath imagePath = imageBean.getAllImagePathMap().get(params.get("imagePathId"));
		String scenePath = helper.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if(Utils.isFileExist(scenePath)){
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		Map<String,Class> map = new HashMap<String, Class>();
		map.put("userDataBeanVoList", UserDataBeanVo.class);
		map.put("dataBeanVoList",DataBeanVo.class);
		JSONArray obj = params.getJSONArray("dataItem");
		System.out.println(obj.toString());
		List<HandleTCDImageItemVo> list = new ArrayList<HandleTCDImageItemVo>();
		HandleTCDImageItemVo item;
		for(int i=0; i<obj.size(); i++){
			System.out.println(obj.get(i));
			item = (HandleTCDImageItemVo) JSONObject.toBean(obj.getJSONObject(i), HandleTCDImageItemVo.class,map);
			System.out.println(item.getText());
			System.out.println(item.getTimeId());
			list.add(item);
		}
		this.saveDataValueToSceneBean(sceneBean, list);
		this.saveSceneBean(helper, sbi, sceneBean);
		return json;
	}


public boolean saveSceneBean(TCDWorkspaceHelper helper, ScriptBandingInfo sbi, SceneBean sb){
	String savePath = helper.getSceneBeanPathBySceneBean(sb ,sbi);
	boolean saved = ioFile.saveObjectToXML(savePath,sb);
	return saved;
}


private void saveDataValueToSceneBean(SceneBean sceneBean,
		List<HandleTCDImageItemVo> handleTCDImageItemVoList) {
	UserDataBean udb;
	DataBean db;
	sceneBean.getAllDataBeanMap().clear();
	for(HandleTCDImageItemVo itemVo : handleTCDImageItemVoList){
		for(UserDataBeanVo udbVo : itemVo.getUserDataBeanVoList()){
			udb = sceneBean.getAllUserDataBeanMap().get(udbVo.getTimeId());
			udb.setInputParameter(udbVo.isInputParameter());
			udb.setDataPoolColumnIndex(udbVo.getDataPoolColumnIndex());
			udb.setDataPoolColumnName(udbVo.getDataPoolColumnName());
			udb.setDataPoolId(udbVo.getDataPoolId());
			udb.setDataPoolName(udbVo.getDataPoolName());
			udb.setMorS(udbVo.isMorS());
			udb.getDataTimeIdList().clear();
			for(DataBeanVo dbVo : udbVo.getDataBeanVoList()){
				if(dbVo.getUserHandled() == false){
					continue;
				}
				db = new DataBean();
				db.setTimeId(dbVo.getTimeId());
				db.setDataValue(dbVo.getDataValue());
				db.setDataValueType(dbVo.getDataValueType());
				db.setUserDataBeanTimeId(dbVo.getUserDataBeanTimeId());
				sceneBean.getAllDataBeanMap().put(db.getTimeId(), db);
				udb.getDataTimeIdList().add(db.getTimeId());
			}
		}
	}
}

/**
 * 初始化活动编辑界面的操作
 */
@Override
public JSONObject initHandleTestCaseDesignCanvasAction(JSONObject params,
		TCDWorkspaceHelper helper) {
		JSONObject result = new JSONObject();
		ScriptBandingInfo sbi = this.createScriptBandingInfo(helper, params
				.getInt("projectId"), params.getInt("reqId"), 1);
		TCDImageBean imageBean = sbi.getAddTCDImageBeanMap().get(
				params.get("imageId"));
		TCDImagePath imagePath = imageBean.getAllImagePathMap().get(
				params.get("imagePathId"));
		String scenePath = helper
				.getSceneBeanPathByTCDImagePath(imagePath, sbi);
		SceneBean sceneBean = null;
		if (Utils.isFileExist(scenePath)) {
			sceneBean = (SceneBean) ioFile.loadObjectFromXML(scenePath);
		}
		long startTime = 0;
		long endTime = 0;

		startTime = System.currentTimeMillis();
		List<HandleTCDImageItemVo> handleTcdImageItemVoList = this
				.getHandleTcdImageItemVoList(sceneBean);
		result.put("handleTcdImageItemVoList", handleTcdImageItemVoList);
		endTime = System.currentTimeMillis() - startTime;
		log.info("handleTcdImageItemVoList 耗时:" + endTime + "ms");

		startTime = System.currentTimeMillis();
		List<GroupConfigVo> groupConfigVoList = this.getGroupConfigVoList(
				sceneBean, "-1", params, sbi);
		result.put("groupConfigVoList", groupConfigVoList);
		endTime = System.currentTimeMillis() - startTime;
		log.info("groupConfigVoList 耗时:" + endTime + "ms");

		startTime = System.currentTimeMillis();
		Map<String, String> combineConfigMap = sceneBean.getCombineConfigMap();
		result.put("combineConfigMap", combineConfigMap);
		endTime = System.currentTimeMillis() - startTime;
		log.info("combineConfigMap 耗时:" + endTime + "ms");

		startTime = System.currentTimeMillis();
		result.put("runRecordList", sceneBean.getHandleRecords());
		endTime = System.currentTimeMillis() - startTime;
		log.info("runRecordList 耗时:" + endTime + "ms");

		startTime = System.currentTimeMillis();

		return result;
	}

}

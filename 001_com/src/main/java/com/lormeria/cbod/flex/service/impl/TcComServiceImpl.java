/*
 * Manages a project-scoped tree of test components: group nodes and leaf components that own a
 * script folder on disk. Public methods read request JSON, build ComponentBean values, call the
 * component DAOs, and answer with a JSONObject whose "flag" key reports the outcome, plus
 * "errorInfo" or similar keys on failure. File work covers several tasks: uploaded archives are
 * unpacked into a data-name folder and validated, and script folders are zipped for download.
 * Spreadsheet imports are parsed block by block between START: and END rows; each parsed component
 * is saved and gets a generated BeanShell script and a rebuilt .xls file. The synchronized
 * mutators share the instance lock, so a name check and its insert in one of them cannot
 * interleave with another synchronized call on the same object.
 */
package com.lormeria.cbod.flex.service.impl;

import com.autorunner.keywordview.bean.ComponentFunction;
import com.autorunner.keywordview.tree.node.AbsViewNode;
import com.autorunner.keywordview.tree.node.ObjectProperty;
import com.hibernate.mapping.AttriButeValue;
import com.ralrivo.tc.gui.TCLang;
import com.ralrivo.tc.model.ConstraintsModel;
import com.ralrivo.tc.sysconf.Runner;
import com.ralrivo.tc.sysconf.TCConfig;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ComponentData;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.test.Parse;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IComponentDAO;
import com.lormeria.cbod.flex.dao.inter.IComponentSynchronizedDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.ComponentFileServiceImpl;
import com.lormeria.cbod.flex.service.bsh.BSHAnalyzerBean;
import com.lormeria.cbod.flex.service.inter.IOperateFile;
import com.lormeria.cbod.flex.service.inter.TcComService;
import com.lormeria.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import net.jalriro.ixvavex.NetServer;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * Most public methods catch their own exceptions and report them in the returned JSON rather than
 * throwing, so callers must inspect "flag" and not rely on exceptions.
 */
public class TcComServiceImpl extends CommanServiceImpl implements TcComService {

	
	/**
	 * Field initializers run after super() returns and before the assignment below, so the DAOs
	 * are already in place when moduleType is set.
	 */
	public TcComServiceImpl() {
		super();
		
		// The inherited moduleType is fixed to 3 here; the base class decides what that value
		// selects.
		super.moduleType=3;
	}

	/**
	 * Obtained once per instance from the factory singleton; it serves most reads, checks and
	 * plain saves in this class.
	 */
	private IComponentDAO comDao=FlexDAOFactory.getInstance().getComponentDAO(); 
	/**
	 * Package-private helper that supplies script parameter rows through getScriptData, renames
	 * script files after addLeaf and reads spreadsheets for checkParam(String).
	 */
	ComponentFileServiceImpl  comFileImpl=new ComponentFileServiceImpl();
	/**
	 * This DAO handles addGroup, addLeaf and the import save path; unlike comDao, its add methods
	 * return true when the insert was refused.
	 */
	private IComponentSynchronizedDAO comSynDao=FlexDAOFactory.getInstance().getComponentSynDAO();
	static Logger log=Logger.getLogger(TcComServiceImpl.class);

	@Override
	public JSONObject addGroup(JSONObject param, String lang) {
		JSONObject returnJson=new JSONObject();
		String value=null;
		returnJson.put("flag", true);
		try {
			Integer parentId=param.getInt("parentId");
			Integer projectId=param.getInt("projectId");
			String groupName=param.getString("name");
			String desc=param.getString("desc");
			String userName=param.getString("userName");
			String tier=param.getString("tier");
			
			ComponentBean bean=new ComponentBean();
			bean.setProjectId(projectId);
			bean.setParentId(parentId);
			bean.setGroupName(groupName);
			// Level 0, type 0, extendId 0 and runner -1 are the values every group row is created
			// with here; deleteComponentGroup later uses level 1, not these values, to pick the
			// rows whose script folders it removes.
			bean.setLevel(0);
			bean.setType(0);
			bean.setExtendId(0);
			bean.setRunnerId(-1);
			bean.setDescription(desc);
			bean.setRootName("rootName");
			bean.setCreateUser(userName);
			bean.setCreateDate(StringUtil.getNow1());
			bean.setTier(tier);
			
				boolean flag=comSynDao.addGroup(bean);
				// The boolean is inverted compared with most DAO calls in this class: true means
				// the row was not added.
				if(flag){
					returnJson.put("flag", false);
					value=TCLang.getString("tcComServiceImpl.saveGroupName", lang);
					returnJson.put("errorInfo",value);
				}else{
					returnJson.put("pkId", bean.getPkId());
					returnJson.put("tier", bean.getTier());
					log.debug("...pkId:"+bean.getPkId()+"....tier:"+bean.getTier());
				}
				
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			value=TCLang.getString("tcComServiceImpl.saveFails", lang);
			returnJson.put("errorInfo",value);
		}
		return returnJson;
	}

	@Override
	public JSONObject addLeaf(JSONObject param,String lang) {
		JSONObject returnJson=new JSONObject();
		String value=null;
		returnJson.put("flag", true);
		try {
			Integer parentId=param.getInt("parentId");
			Integer projectId=param.getInt("projectId");
			String groupName=param.getString("groupName");
			String desc=param.getString("description");
			String name=param.getString("name");
			String scriptName=param.getString("scriptName");
			Integer runnerId=param.getInt("runId");
			String userName=param.getString("userName");
			int extendId=param.getInt("extendsComId");
			String dataName=param.getString("dataName");
			String createDate=param.getString("dataName");
			String version=param.getString("version");
			String path=param.getString("path");
			String tier=param.getString("tier");
			
			ComponentBean bean=new ComponentBean();
			
			bean.setProjectId(projectId);
			bean.setParentId(parentId);
			bean.setGroupName(groupName);
			bean.setVersion(version);
			bean.setName(name);
			bean.setLevel(1);
			bean.setType(1);
			bean.setExtendId(extendId);
			bean.setScriptName(scriptName);
			bean.setRunnerId(runnerId);
			bean.setDataName(dataName);
			bean.setCreateDate(createDate);
			bean.setDescription(desc);
			bean.setRootName("rootName");
			bean.setCreateUser(userName);
			// The child's tier is the parent tier plus three characters: a request tier of
			// "001002" is stored as "001002000".
			bean.setTier(tier.concat("000"));
			
			// The rows are read before the insert, so any exception from reading the script leaves
			// the database untouched.
			Vector<String[]> vt=comFileImpl.getScriptData(path, scriptName,runnerId,dataName);
				boolean flag=comSynDao.addLeaf(bean,vt);
				if(flag){
					returnJson.put("flag", false);
					value=TCLang.getString("tcComServiceImpl.existGroupName", lang);
					returnJson.put("errorInfo",value);
				}else{
					// bean.getScriptName() is read after the DAO call, so the rename target is
					// whatever script name the bean holds at that point.
					if(bean.getScriptName()!=null&&!"".equals(bean.getScriptName())){
							comFileImpl.changeScriptFileName(path, scriptName,bean.getScriptName());
					}
					returnJson.put("pkId", bean.getPkId());
					log.debug("...pkId:"+bean.getPkId()+"....tier:"+bean.getTier());
				}
				
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	//解压压缩包
	@SuppressWarnings("unchecked")
	public static void decompressingFiles(String zipPath,String decompressDir)throws IOException,FileNotFoundException, ZipException{
		// Entry names are decoded with the GBK charset rather than the platform default; this
		// constructor comes from the Ant zip library, not java.util.zip.
		ZipFile zipFile = new ZipFile(zipPath, "GBK");
		try {
		BufferedInputStream bufferedIn = null;
		BufferedOutputStream bos = null;
		Enumeration entries = zipFile.getEntries();
		// The base is canonicalized once, so every entry's canonical target can be compared
		// against the same resolved prefix.
		File baseDir = new File(decompressDir).getCanonicalFile();
		while (entries.hasMoreElements()) {
			ZipEntry zipEntry = (ZipEntry) entries.nextElement();
			String entryName = zipEntry.getName();
			entryName = entryName.replaceAll("\\\\", "/");
			String path = decompressDir + "/" + entryName;
			if (!isInsideDir(baseDir, path)) {
				continue;
			}
			// Directory entries only create folders; a file entry also creates its parent folders,
			// because archives do not always list a directory before the files inside it.
			if (zipEntry.isDirectory()) {
				// 如果zip中的元素为一个包含子目录的目录,则直接在目标路径中生产此子目录
				File decompressDirFile = new File(path);
				if (!decompressDirFile.exists()) {
					decompressDirFile.mkdirs();
				}
			} else {
				// 如果是文件,则将其内容输出到目标路径的相应文件中
				String fileDir = path.substring(0, path.lastIndexOf("/"));
				File fileDirFile = new File(fileDir);
				if (!fileDirFile.exists()) {
					fileDirFile.mkdirs();
				}
				bos = new BufferedOutputStream(new FileOutputStream(path));
				try {
					bufferedIn = new BufferedInputStream(zipFile
							.getInputStream(zipEntry));
					byte[] readContent = new byte[1024];
					int readCount;
					while ((readCount = bufferedIn.read(readContent)) != -1) {
						bos.write(readContent, 0, readCount);
						bos.flush();
					}
				} finally {
					if (bufferedIn != null) {
						bufferedIn.close();
						bufferedIn = null;
					}
					bos.close();
				}
			}
		}
		} finally {
			// The archive handle is released whether the loop finishes or throws.
			zipFile.close();
		}
	}

	/**
	 * Returns true when the canonical form of path equals baseDir or lies beneath it. A separator
	 * is appended to the base before the prefix test, so "/data/ab" counts as inside "/data/ab"
	 * but "/data/abc" does not. baseDir must already be canonical for the comparison to hold.
	 */
	private static boolean isInsideDir(File baseDir, String path) throws IOException {
		String basePath = baseDir.getPath();
		String targetPath = new File(path).getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	@Override
	public JSONObject getChildrenByParentId(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		Integer parentId=param.getInt("parentId");
		Integer projectId=param.getInt("projectId");
		try {
			List<ComponentBean> list=comDao.getChildrenByParentId(parentId, projectId);
			JSONArray jsonArr=null;
			if(list!=null){
				jsonArr=new JSONArray();
				for(ComponentBean bean:list){
					JSONObject json=this.getJsonFromBean(bean);
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query fail");
		}
		return returnJson;
	}

	@Override
	public JSONObject getChildrenByTier(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try{
			List<ComponentBean> list=comDao.getChildrenByTier(param);
			JSONArray jsonArr=null;
			jsonArr=new JSONArray();
			for(ComponentBean bean:list){
				if(bean.getPkId()==-1){
					returnJson.put("total", bean.getLevel());
				}else{
					JSONObject json=this.getJsonFromBean(bean);
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "加载失败");
		}
		return returnJson;
	}
	
	@Override
	public JSONObject getComList(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		Integer projectId=param.getInt("projectId");
		try {
			List<ComponentBean> list=comDao.getComList(projectId);
			JSONArray jsonArr=null;
			if(list!=null){
				jsonArr=new JSONArray();
				for(ComponentBean bean:list){
					JSONObject json=this.getJsonFromBean1(bean);
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query fail");
		}
		return returnJson;
	}
	
	@Override
	public JSONObject getGroupName(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		Integer parentId=param.getInt("parentId");
		Integer projectId=param.getInt("projectId");
		JSONObject json=null;
		try {
			ComponentBean bean=comDao.getGroupName(parentId, projectId);
			if(bean!=null){
			json=this.getJsonFromBean1(bean);
			returnJson = json;
			}
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query fail");
		}
		return returnJson;
	}
	
	@Override
	public JSONObject getdataName(JSONObject param,Integer projectId) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", "");
		String scriptName=param.getString("scriptName");
		Integer parentId = param.getInt("parentId");
		try {
			ComponentBean bean=comDao.getdataName(scriptName, projectId, parentId);
			if(bean!=null){
			returnJson = this.getJsonFromBean2(bean);
			}else{
				returnJson.put("flag","0");
			}
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query fail");
		}
		return returnJson;
	}
	

	@Override
	public JSONObject getComponentInfo(JSONObject paramObj,String lang) {
		JSONObject obj=null;
		int type=paramObj.getInt("type");
		int comId=paramObj.getInt("comId");
		int projectId=paramObj.getInt("projectId");
		try {
			ComponentBean bean=comDao.getComponentById(comId,projectId);
			if(bean==null){
				obj=new JSONObject();
				obj.put("flag", false);
				return obj;
			}
			
			if(type==0){ //0：基本信息；1：脚本内容；2：参数维护；3：验证规则；4：步骤设置
				log.debug("..detail");
				obj=this.getComponentBaseInfo(bean);
			}else if(type==1){
				log.debug("..script");
				String path=paramObj.getString("path");
				obj=this.getComponentScript(bean,path);
			}else if(type==2){
				log.debug("..data");
				obj=this.getComponentData(bean,lang);
			}else if(type==3){
				log.debug("..rule");
				obj=this.getChecks(bean);
			}else if(type==4){
				log.debug("..step");
				obj=this.getComponentDesign(bean);
			}
			// flag is added only when the builder did not set one, so a builder's own flag false
			// is not overwritten with true.
			if(!obj.containsKey("flag"))
				obj.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			obj=new JSONObject();
			obj.put("flag", false);
		}
		return obj;
	}

	/**
	 * Wraps the getComponent view under "comInfo". When extendId is non-zero, the extended
	 * component is loaded and its name added as "extendComName"; if that component is missing, the
	 * resulting exception turns the whole answer into flag false.
	 */
	private JSONObject getComponentBaseInfo(ComponentBean bean) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try {
			JSONObject comJson=this.getComponent(bean);
			if(bean.getExtendId()!=0){
				ComponentBean extendBean=comDao.getComponentById(bean.getExtendId(),bean.getProjectId());
				comJson.put("extendComName", extendBean.getName());
			}
			returnJson.put("comInfo", comJson);
		} catch (Exception e) {
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * "script" is present only when the bean has a non-empty script name; getScriptSource comes
	 * from the base class. Any failure sets flag false, which getComponentInfo then keeps.
	 */
	private JSONObject getComponentScript(ComponentBean bean,String path) {
		JSONObject returnJson=new JSONObject();
		try {
			if(bean.getScriptName()!=null&&!"".equals(bean.getScriptName()))
				returnJson.put("script", getScriptSource(bean,path));
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	/**
	 * Returns the DAO's parameter rows as-is under "dataList"; SQLExceptions propagate to
	 * getComponentInfo.
	 */
	private JSONObject getComponentData(ComponentBean bean,String lang) throws SQLException {
		JSONObject returnJson=new JSONObject();
			List<String[]> dataList=comDao.getScriptData(bean.getPkId(),bean.getProjectId(),lang,0);
			returnJson.put("dataList", dataList);
		return returnJson;
	}

	/**
	 * Turns each constraint row into a JSON rule. Every row must have at least ten entries. Entry
	 * 3 (the condition) and entry 5 (the check) are each packed as three '|'-separated parts: a
	 * condition "amount|2|GT" becomes conditionField "amount", con_index "2", con_type "GT". An
	 * empty condition produces three empty strings instead.
	 */
	private JSONObject getChecks(ComponentBean bean) throws SQLException {
		JSONObject returnJson=new JSONObject();
		JSONArray checkList=new JSONArray();
		JSONObject json=null;
		List<String[]> list=comDao.getConstraintInfo(bean.getProjectId(),bean.getPkId());
		for(String[] array:list){
			json=new JSONObject();
			json.put("checkId", array[0]);
			json.put("componentId", array[1]);
			json.put("targetField", array[2]);
			if(StringUtil.checkIsNull(array[3])){
				json.put("conditionField", "");
				json.put("con_index", "");
				json.put("con_type", "");
			}else{
				// Pattern.quote is required because a bare "|" is an empty regex alternation, and
				// split would then cut the string between every character.
				String[] arr=array[3].split(Pattern.quote("|"));
				json.put("conditionField", arr[0]);
				json.put("con_index", arr[1]);
				json.put("con_type", arr[2]);
			}
			json.put("condValue", array[4]);
			// Unlike the condition, the check part is split without a null check, so it must
			// always hold three '|'-separated parts.
			String[] checkArr=array[5].split(Pattern.quote("|"));
			json.put("checkField", checkArr[0]);
			json.put("res_index", checkArr[1]);
			json.put("checkMode", checkArr[2]);
			json.put("checkValue", array[6]);
			json.put("con_value_index", array[7]);
			json.put("res_value_index", array[8]);
			json.put("hasCondition", array[9]);
			checkList.add(json);
		}
		returnJson.put("checkList", checkList);
		return returnJson;
	}

	/**
	 * Builds the base-info view. The runner name and type come from TCConfig; an id with no
	 * configured runner (for example -1, which groups are created with) yields "No RunEnviroment"
	 * and type "0". "runnertype" always carries the raw runner id. "scriptname" and
	 * "uploadScriptname" carry the same value.
	 */
	private JSONObject getComponent(ComponentBean bean) {
		JSONObject comJson=new JSONObject();
		comJson.put("name", bean.getName());
		comJson.put("version", bean.getVersion());
		comJson.put("desc", bean.getDescription());
		comJson.put("dataname", bean.getDataName());
		comJson.put("scriptname", bean.getScriptName());
		comJson.put("uploadScriptname", bean.getScriptName());
		comJson.put("extendComId", bean.getExtendId());
		Runner r=TCConfig.getRunner(bean.getRunnerId());
		if(r == null){
			comJson.put("runnerid", "No RunEnviroment");
			comJson.put("type","0");
		}else{
			comJson.put("runnerid", r.getName());
			comJson.put("type",r.getType());
		}
		comJson.put("runnertype", bean.getRunnerId());
		return comJson;
	}

	/**
	 * Numbers the design rows from 1 in list order, each with param, value and desc taken from
	 * positions 0–2. An empty or null list leaves "returnInfo" null. Only SQLException is caught
	 * here; other runtime errors reach the caller's catch.
	 */
	public JSONObject getComponentDesign(ComponentBean bean){
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try {
			List<String[]> list=comDao.getComponentDesignInfo(bean.getPkId(),bean.getProjectId());
			JSONArray jsonArr=null;
			if(list!=null&&list.size()>0){
				jsonArr=new JSONArray();
				int i=1;
				for (String[] tempValue : list) {
					JSONObject json=new JSONObject();
					json.put("index",i++);
					json.put("param", tempValue[0]);
					json.put("value", tempValue[1]);
					json.put("desc", tempValue[2]);
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (SQLException e) {
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject storeCheckInfo(JSONObject paramObj) {
		JSONObject obj=new JSONObject();
		obj.put("flag", true);
		try {
			int comId=paramObj.getInt("comId");
			int projectId=paramObj.getInt("projectId");
			ConstraintsModel cm=new ConstraintsModel();
			cm.setTargetField(paramObj.getString("targetField"));
			cm.setComsId(comId);
			cm.setConditionField(paramObj.getString("conditionField"));
			cm.setCon_Value(paramObj.getString("conValue"));
			cm.setCon_value_index(paramObj.getInt("conValueIndex"));
			cm.setCheckField(paramObj.getString("checkField"));
			cm.setCheck_value(paramObj.getString("checkValue"));
			cm.setRes_value_index(paramObj.getInt("resValueIndex"));
			cm.setHasCondition(paramObj.getInt("hasCondition"));
			
			if(comDao.isExistCheckName(paramObj.getInt("projectId"),comId,"",paramObj.getString("targetField"))){
				obj.put("errorInfo", "isExist");
				obj.put("flag", false);
			}else{
				boolean isStore=comDao.storeCheck(cm,projectId);
				if(!isStore){
					obj.put("flag", false);
					obj.put("errorInfo", "add_fail");
				}
			}
		} catch (Exception e) {
			obj.put("flag", false);
			obj.put("errorInfo", "add_fail");
		}
		return obj;
	}
	
	@Override
	public JSONObject updateCheckInfo(JSONObject paramObj) throws Exception{
		JSONObject obj=new JSONObject();
		obj.put("flag", true);
		try {
			int comId=paramObj.getInt("comId");
			int projectId=paramObj.getInt("projectId");
			ConstraintsModel cm=new ConstraintsModel();
			cm.setConsId(paramObj.getInt("conId"));
			cm.setTargetField(paramObj.getString("targetField"));
			cm.setComsId(comId);
			cm.setConditionField(paramObj.getString("conditionField"));
			cm.setCon_Value(paramObj.getString("conValue"));
			cm.setCon_value_index(paramObj.getInt("conValueIndex"));
			cm.setCheckField(paramObj.getString("checkField"));
			cm.setCheck_value(paramObj.getString("checkValue"));
			cm.setRes_value_index(paramObj.getInt("resValueIndex"));
			cm.setHasCondition(paramObj.getInt("hasCondition"));
			if(comDao.isExistCheckName(paramObj.getInt("projectId"),comId,paramObj.getString("oldTargetField"),paramObj.getString("targetField"))){
				obj.put("errorInfo", "isExist");
				obj.put("flag", false);
			}else{
				boolean isStore=comDao.updateCheckInfo(cm,projectId);
				if(!isStore){
					obj.put("flag", false);
					obj.put("errorInfo", "add_fail");
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			obj.put("flag", false);
			obj.put("errorInfo", "add_fail");
		}
		return obj;
	}
	
	
	@Override
	public JSONObject saveManualComponent(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		try{
			JSONArray details=(JSONArray)param.get("detail");
			JSONObject detailsobj=null;
			String detail[][]=new String[details.size()][3];
			for(int i=0;i<details.size();i++){
				detailsobj=details.getJSONObject(i);
				 detail[i][0]=detailsobj.getString("param").length()>100?detailsobj.getString("param").substring(0, 100):detailsobj.getString("param");
				 detail[i][1]=detailsobj.getString("pValue").length()>100?detailsobj.getString("pValue").substring(0, 100):detailsobj.getString("pValue");
				 detail[i][2]=detailsobj.getString("pDesc").length()>100?detailsobj.getString("pDesc").substring(0, 100):detailsobj.getString("pDesc");
			}
			int comId= param.getInt("comId");
			int projectId=param.getInt("projectId");
			comDao.saveManualComponent(comId,detail,projectId);
			returnJson.put("flag", true);
		}catch(Exception ex){
			log.error(ex.getMessage());
			returnJson.put("info", false);
		}
		return returnJson;
	}
	
	/**
	 * Variant of group creation that checks the name through comDao and saves with comDao.save,
	 * whose return value becomes pkId. No tier is set, unlike addGroup. The 0 passed to
	 * isGroupNameExist matches the new-row case; updateComponentGroup passes the row's own id
	 * there instead.
	 */
	public JSONObject addGroup1(JSONObject param, String lang) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		String value=null;
		boolean bool=false;
		try {
			Integer parentId=param.getInt("parentId");
			Integer projectId=param.getInt("projectId");
			String groupName=param.getString("name");
			String desc=param.getString("desc");
			String userName=param.getString("userName");
			
			bool=comDao.isGroupNameExist(groupName, parentId, projectId,0);
			if(!bool){
				ComponentBean bean=new ComponentBean();
				bean.setProjectId(projectId);
				bean.setParentId(parentId);
				bean.setGroupName(groupName);
				bean.setLevel(0);
				bean.setType(0);
				bean.setExtendId(0);
				bean.setRunnerId(-1);
				bean.setDescription(desc);
				bean.setRootName("rootName");
				bean.setCreateUser(userName);
				bean.setCreateDate(StringUtil.getNow1());
				
				Integer pkId=comDao.save(bean);
				returnJson.put("pkId", pkId);
			}else{
				returnJson.put("flag", false);
				value=TCLang.getString("tcComServiceImpl.saveGroupName", lang);
				returnJson.put("errorInfo",value);
			}
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			value=TCLang.getString("tcComServiceImpl.saveFails", lang);
			returnJson.put("errorInfo",value);
		}
		return returnJson;
	}
	
	private void setBaseInfo(){}

	@Override
	public JSONObject getComByLikeName(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		String name=param.getString("name");
		Integer projectId=param.getInt("projectId");
		try {
			List<ComponentBean> list=comDao.getComByLikeName(name, projectId);
			JSONArray jsonArr=null;
			if(list!=null){
				jsonArr=new JSONArray();
				for(ComponentBean bean:list){
					JSONObject json=this.getJsonFromBean(bean);
					if(bean.getExtendsBean()!=null){
						json.put("extendCom", this.getJsonFromBean(bean.getExtendsBean()));
					}
					jsonArr.add(json);
				}
			}
			returnJson.put("returnInfo", jsonArr);
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "query fail");
		}
		return returnJson;
	}
	
	/**
	 * Full tree-node shape. runId is reported as 5 whenever default1 is set, regardless of the
	 * stored runner id; default1 itself is also exposed as "comType". A null bean gives an empty
	 * object.
	 */
	private JSONObject getJsonFromBean(ComponentBean bean){
		JSONObject obj=new JSONObject();
		if(bean==null)
			return obj;
		obj.put("id", bean.getPkId());
		if(bean.getDefault1()!=null){
			obj.put("runId", 5);
		}else{
			obj.put("runId", bean.getRunnerId());
		}
		obj.put("desc", bean.getDescription());
		obj.put("groupName",bean.getGroupName());
		obj.put("name", bean.getName());
		obj.put("spcritName", bean.getScriptName());
		obj.put("dataName", bean.getDataName());
		obj.put("version", bean.getVersion());
		obj.put("createUser", bean.getCreateUser());
		obj.put("createDate", bean.getCreateDate());
		obj.put("extendsComId", bean.getExtendId());
		obj.put("level", bean.getLevel());
		obj.put("type", bean.getType());
		obj.put("tier", bean.getTier());
		obj.put("parentId", bean.getParentId());
		obj.put("comType", bean.getDefault1());
		return obj;
	}
	
	/**
	 * Short shape used for lists and for the group lookup: ids, group name, parent and tier.
	 */
	private JSONObject getJsonFromBean1(ComponentBean bean){
		JSONObject obj=new JSONObject();
		if(bean==null)
			return obj;
		obj.put("pkId", bean.getPkId());
		obj.put("projectId", bean.getProjectId());
		obj.put("groupName", bean.getGroupName());
		obj.put("parentId", bean.getParentId());
		obj.put("tier", bean.getTier());
		return obj;
	}
	
	/**
	 * Lookup shape for getdataName; it always carries flag "1", which marks a found row.
	 */
	private JSONObject getJsonFromBean2(ComponentBean bean){
		JSONObject obj=new JSONObject();
		if(bean==null)
			return obj;
		obj.put("dataName", bean.getDataName());
		obj.put("id", bean.getPkId());
		obj.put("flag","1");
		return obj;
	}
	
	 
	/**
	 * Deletes a single row by pkId without collecting children or removing any files;
	 * deleteComponentGroup is the path that does both. Ids are read before the try, so a missing
	 * key throws to the caller.
	 */
	public JSONObject deleteGroup(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		Integer pkId=param.getInt("pkId");
		Integer projectId=param.getInt("projectId");
		try {
			comDao.delete(pkId,projectId);
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete fail");
		}
		return returnJson;
	}
	

	/**
	 * Writes the request's groupName into the bean's name field together with the description;
	 * only pkId, projectId, name and description are set on the bean passed to update.
	 */
	public JSONObject updateGroup(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		Integer pkId=param.getInt("pkId");
		Integer projectId=param.getInt("projectId");
		String groupName=param.getString("groupName");
		String desc=param.getString("description");
		try {
			ComponentBean bean=new ComponentBean();
			bean.setName(groupName);
			bean.setDescription(desc);
			bean.setProjectId(projectId);
			bean.setPkId(pkId);
			
			comDao.update(bean);
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete fail");
		}
		return returnJson;
	}

	
	@Override
	public JSONObject addHandLeaf(JSONObject param, String lang) {
		JSONObject returnJson=new JSONObject();
		String value=null;
		returnJson.put("flag", true);
		try {
			Integer parentId=param.getInt("parentId");
			Integer projectId=param.getInt("projectId");
			String desc=param.getString("description");
			String version=param.getString("version");
			String name=param.getString("name");
			String userName=param.getString("userName");
			Integer type=param.getInt("type");
			
			boolean bool=comDao.isComNameExist(name, parentId, projectId, 0, 2);
			if(!bool){
				ComponentBean bean=new ComponentBean();
				bean.setProjectId(projectId);
				bean.setParentId(parentId);
				bean.setGroupName("");
				bean.setName(name);
				bean.setVersion(version);
				bean.setLevel(1);
				bean.setType(type);
				bean.setExtendId(0);
				bean.setRunnerId(-1);
				bean.setDataName("");
				bean.setDescription(desc);
				bean.setRootName("rootName");
				bean.setCreateUser(userName);
				bean.setCreateDate(StringUtil.getNow1());
				
				List<AttriButeValue> attributeList=getAttributeFromRequest(param);
				
				Integer pkId=comDao.saveLeaf(bean,attributeList);
				returnJson.put("pkId", pkId);
			}else{
				returnJson.put("flag", false);
				value=TCLang.getString("tcComServiceImpl.existName", lang);
				returnJson.put("errorInfo",value);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			returnJson.put("flag", false);
			value=TCLang.getString("tcComServiceImpl.addFails", lang);
			returnJson.put("errorInfo",value);
		}
		return returnJson;
	}
	
	@Override
	public synchronized JSONObject storeComponent(JSONObject param,String lang) {
		JSONObject returnJson=new JSONObject();
		String value=null;
		returnJson.put("flag", true);
		try {
			Integer parentId=param.getInt("parentId");
			Integer projectId=param.getInt("projectId");
			String groupName=param.getString("groupName");
			String desc=param.getString("description");
			String name=param.getString("name");
			String scriptName=param.getString("scriptName");
			Integer runnerId=param.getInt("runId");
			String userName=param.getString("userName");
			int extendId=param.getInt("extendsComId");
			String dataName=param.getString("dataName");
			String version=param.getString("version");
			String path=param.getString("path");
			
			boolean bool=comDao.isComNameExist(name, parentId, projectId, 0, 1);
			if(!bool){
				ComponentBean bean=new ComponentBean();
				
				bean.setProjectId(projectId);
				bean.setParentId(parentId);
				bean.setGroupName(groupName);
				bean.setVersion(version);
				bean.setName(name);
				bean.setLevel(1);
				bean.setType(1);
				bean.setExtendId(extendId);
				bean.setScriptName(scriptName);
				bean.setRunnerId(runnerId);
				bean.setDataName(dataName);
				bean.setDescription(desc);
				bean.setRootName("rootName");
				bean.setCreateUser(userName);
				bean.setCreateDate(StringUtil.getNow1());
				// Parameter rows are read from the script on disk before saveLeaf, so a failing
				// read aborts before anything is stored.
				Vector<String[]> vt=comFileImpl.getScriptData(path, scriptName,runnerId,dataName);
				Integer pkId=comDao.saveLeaf(bean,vt);
				returnJson.put("comId", pkId);
				returnJson.put("flag", true);
			}else{
				returnJson.put("flag", false);
				value=TCLang.getString("tcComServiceImpl.existName", lang);
				returnJson.put("errorInfo",value);
			}
				
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}


	@Override
	public JSONObject updateComponent(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try{
			String name=param.getString("name");
			Integer id=param.getInt("id");
			Integer projectId=param.getInt("projectId");
			Integer parentId=param.getInt("parentId");
			
			boolean flag=comDao.isComNameExist(name, parentId, projectId, id, 2);
			if(!flag){
				String desc=param.getString("description");
				String scriptName=param.getString("scriptName");
				// The value is discarded, but getString still throws when "deleteFile" is absent,
				// which fails the whole request.
				param.getString("deleteFile");
				Integer runnerId=param.getInt("runId");
				int extendId=param.getInt("extendsComId");
				String dataName=param.getString("dataName");
				String version=param.getString("version");
				String path=param.getString("path");
				String createDate=param.getString("createDate");
				
				ComponentBean bean=new ComponentBean();
				bean.setPkId(id);
				bean.setProjectId(projectId);
				bean.setVersion(version);
				bean.setName(name);
				bean.setLevel(1);
				bean.setType(1);
				bean.setExtendId(extendId);
				bean.setScriptName(scriptName);
				bean.setRunnerId(runnerId);
				bean.setDataName(dataName);
				bean.setDescription(desc);
				bean.setCreateDate(createDate);
				Vector<String[]> vt=null;
				if(scriptName!=null&&!"".equals(scriptName)){
					vt=comFileImpl.getScriptData(path, scriptName,runnerId,dataName);
				}
				if(vt!=null){
					comDao.updateleaf(bean,vt,projectId);
				}
				returnJson.put("pkId", bean.getPkId());
			}else{
				returnJson.put("errorInfo", "组件名已存在");
				returnJson.put("flag", false);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "failure");
		}
		return returnJson;
	}

	@Override
	public JSONObject updateComponentByMr(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try{
			Integer id=param.getInt("pk_id");
			Integer projectId=param.getInt("projectId");
			
				String scriptName=param.getString("scriptName");
				Integer runnerId=param.getInt("runId");
				String dataName=param.getString("dataName");
				String path=param.getString("path");
				
				ComponentBean bean=new ComponentBean();
				bean.setPkId(id);
				bean.setProjectId(projectId);
				Vector<String[]> vt=null;
				if(scriptName!=null&&!"".equals(scriptName)){
					vt=comFileImpl.getScriptData(path, scriptName,runnerId,dataName);
				}
				if(vt!=null){
					comDao.updateleafByMr(bean,vt,projectId);
				}
				
				returnJson.put("pkId", bean.getPkId());
		}catch(Exception ex){
			ex.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("info", "failure");
		}
		return returnJson;
	}
	

	@Override
	public JSONObject uploadFile(List<FileItem> fileItems,String path,String timestamp,String dataName,boolean isRepeat,String userName,int runType) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		File f;
		try {
			System.out.println("timestamp:" + timestamp + "...isReat:"+isRepeat);
			// Folders are created with mkdir, not mkdirs, so path itself must already exist.
			String savePath = path.concat("/").concat(dataName);
			f = new File(savePath);
			if (!f.exists()) {
				f.mkdir();
			}
			String xmlPath=path.concat("/xml");
			f = new File(xmlPath);
			if (!f.exists()) {
				f.mkdir();
			}
			String newFileName = "";
			String formatType = "";
			String tmpFileName = "";
			String itemFileName="";
			File file;
			for (FileItem item : fileItems) {
				if (!item.isFormField()) {
					 itemFileName = Ixvavex.formatFileName(item.getName());
					newFileName = savePath.concat("/").concat(itemFileName);
					f = new File(newFileName);
					if (f.exists()) {
						f.delete();
					}
					item.write(f);
					// tmpFileName is the uploaded name without its extension; later checks use it
					// as the required file-name prefix, for example "login" for "login.zip".
					tmpFileName = itemFileName.substring(0,
							itemFileName.lastIndexOf("."));
					formatType = itemFileName.substring(itemFileName
							.lastIndexOf(".") + 1);
					if ("zip".endsWith(formatType)) {
						decompressingFiles(path.concat("/").concat(
								dataName + "/").concat(tmpFileName
								+ ".zip"), path.concat("/").concat(dataName));
						// 删除压缩包
						File fis = new File(path.concat("/").concat(dataName));
						// Once the archive is unpacked, every .zip in the folder is deleted,
						// including the upload itself. With runType 2, subfolders are also removed
						// unless they start with the base name and end in ".img", so "login.img"
						// stays while "other" is deleted.
						for (File entryFile : fis.listFiles()) {
							System.out.println(entryFile.getName());
							if (entryFile.getName().endsWith(".zip")) {
								entryFile.delete();
							}else if(runType==2&&entryFile.isDirectory()){
								if(!((entryFile.getName().endsWith(".img")&&entryFile.getName().startsWith(tmpFileName))))
									Ixvavex.deleteDir(entryFile);
								else{
									//压缩包中包含与脚本文件名相同的.img文件夹
									
									System.out.println("AR对象图片");
								}
							}
						}
					}
				}
			}

			// A repeated upload clears the previous attempt's folder path/<timestamp> of every
			// file that does not start with the current base name.
			if (isRepeat) {
			// 删除上次上传过的文件
				file = new File(path.concat("/").concat(timestamp));
				File[] fileList = file.listFiles();
				for (File deleteFile : fileList) {
					if(!deleteFile.getName().startsWith(tmpFileName)){
						//否则，删除非当前文件压缩包文件
						deleteFile.delete();
					}
				}
			}
		
			int fileType = 0;
			File files = new File(path+"/"+ dataName);
			for (File item : files.listFiles()) {
				if (!item.isDirectory()) {
					// Any top-level file whose name lacks the current prefix rejects the upload,
					// so "login.zip" containing "logout.bsh" fails. Each file's base name then
					// becomes the prefix for later files, and also the name used for the xml copy
					// and for getScriptData.
					itemFileName = Ixvavex.formatFileName(item.getName());
					// 同名称文件检测
					if (!itemFileName.startsWith(tmpFileName)) {
						returnJson.put("flag", false);
						returnJson.put("errorInfo", "压缩包内文件名不匹配！");
						Ixvavex.deleteDir(files);
						return returnJson;
					}
					tmpFileName = itemFileName.substring(0,
							itemFileName.lastIndexOf("."));
					formatType = itemFileName.substring(itemFileName
							.lastIndexOf(".") + 1);
					if ("xml".endsWith(formatType)) {
						// The count records files, not distinct kinds, so two .xml files and one
						// .bsh also reach three.
						fileType++;
						FileUtils.copyFile(new File(path + "/" + dataName + "/"
								+ tmpFileName + ".xml"), new File(path + "/xml/"
								+ dataName + ".xml"));
					}
					if (itemFileName.endsWith(".bsh")) {
						fileType++;
						Thread.sleep(500);
						String content = "";
						List<String> scriptFiles = BSHAnalyzerBean.instance
								.analyzer(item);
						// The ".bsh" suffix is cut off, and analyzer entries naming this same
						// script (compared without case) are skipped. The rest are lowercased and
						// joined with "\r": for "Main.bsh" returning [main.bsh, util.bsh],
						// nodeInfo becomes "util.bsh". Each entry is assumed to end in a
						// four-character extension.
						String temp2 = itemFileName;
						temp2 = temp2.substring(0, temp2.length() - 4);
						for (String s : scriptFiles) {
							String temp1 = s.substring(0, s.length() - 4);
							if (temp1.equalsIgnoreCase(temp2)) {
								continue;
							}
							content = content.concat(s.toLowerCase() + "\r");
						}
						returnJson.put("nodeInfo", content.trim());
						returnJson.put("timestamp", dataName);

					}
					if (itemFileName.endsWith(".xls")) {
						fileType++;
						
					}
				}

			}
			// Fewer than three counted files deletes the unpacked folder and answers with an error
			// without reading parameters.
			if (fileType < 3) {
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "压缩包内文件格式不正确！");
				Ixvavex.deleteDir(files);
				return returnJson;
			}
			Integer runnerId=0;
			// formatType holds the extension of the last file scanned, which depends on listing
			// order. An xls maps to runner id 2 and a csv to runner id 1; the result of checkParam
			// is merged into the answer.
			if ("xls".equals(formatType)) {
				runnerId=2;
				Vector<String[]> vt = comFileImpl.getScriptData(path,tmpFileName,runnerId,dataName);
				returnJson.putAll(checkParam(vt));
			}
			if("csv".equals(formatType)){
				runnerId=1;
				Vector<String[]> vt=comFileImpl.getScriptData(path,tmpFileName,runnerId,dataName);
				returnJson.putAll(checkParam(vt));
			}

		} catch (Exception e) {
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "上传失败！");
		}
		return returnJson;
	}

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject uploadFile1(List<File> files, String path, String srcPath,
			String dataName, boolean isRepeat, String userName) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		File f;
		try {
			String savePath = path.concat(File.separator).concat(dataName);
			f = new File(savePath);
			if (!f.exists()) {
				f.mkdir();
			}
			String xmlPath = path.concat(File.separator).concat("xml");
			f = new File(xmlPath);
			if (!f.exists()) {
				f.mkdir();
			}
			String newFileName = "";
			String formatType = "";
			String tmpFileName = "";
			String xmlName = "";

			for (File item : files) {
				if (item.isDirectory()) {
					// 如果是图片 目前只复制 Image ImageCheck 文件夹
					 String name=item.getName();
					 // Pattern.quote is needed because on Windows the separator is a backslash,
					 // which split would read as a regex escape.
					 String[] s =srcPath.split(Pattern.quote(File.separator));
					 String FolderName=s[s.length-1];
					 System.out.println(FolderName);
					 if((FolderName+"Image").equals(name)){
					 FileUtil.copyFolder(srcPath+"Image", savePath);
					 }
					 if((FolderName+"ImageCheck").equals(name)){
					 FileUtil.copyFolder(srcPath+"ImageCheck", savePath);
					 }
					continue;
				}
				tmpFileName = item.getName().substring(0,
						item.getName().lastIndexOf("."));

				formatType = item.getName().substring(
						item.getName().lastIndexOf(".") + 1);
				// An xml is skipped entirely when dataName is empty. Otherwise it is stored twice:
				// as path/xml/<dataName>.xml and under its own name in the data folder, and any
				// existing copy is deleted before each write.
				if ("xml".endsWith(formatType)) {
					if ("".equals(dataName)) {
						continue;
					}
					newFileName = path.concat(File.separator).concat("xml").concat(File.separator).concat(dataName)
							.concat(".xml");
					f = new File(newFileName);
					if (f.exists()) {// 直接覆盖存在的文件
						f.delete();
					}
					FileUtils.copyFile(item, f);
					xmlName = savePath.concat(File.separator).concat(item.getName());
					f = new File(xmlName);
					if (f.exists()) {// 直接覆盖存在的文件
						f.delete();
					}
					FileUtils.copyFile(item, f);

				} else {
					newFileName = savePath.concat(File.separator).concat(item.getName());
					f = new File(newFileName);
					if (f.exists()) {// 直接覆盖存在的文件
						f.delete();
					}
					FileUtils.copyFile(item, f);

					 // The .bsh reference list is built exactly as in uploadFile, but from the
					 // copied file, so nodeInfo reflects the last .bsh processed.
					 if (f.getName().endsWith(".bsh")) {
						 Thread.sleep(500);
						 String content = "";
						 List<String> scriptFiles = BSHAnalyzerBean.instance
						 .analyzer(f);
						String temp2 = item.getName();
						temp2 = temp2.substring(0, temp2.length() - 4);
						for (String s : scriptFiles) {
							String temp1 = s.substring(0, s.length() - 4);
							if (temp1.equalsIgnoreCase(temp2)) {
								continue;
							}
							content = content.concat(s.toLowerCase() + "\r");
						}
						returnJson.put("nodeInfo", content.trim());
						returnJson.put("timestamp", dataName);
					 }
				}

				Integer runnerId = 0;
				if ("xls".equals(formatType)) {
					runnerId = 2;
					Vector<String[]> vt = comFileImpl.getScriptData(path,tmpFileName, runnerId, dataName);
					returnJson.putAll(checkParam(vt));
				}
				if ("csv".equals(formatType)) {
					runnerId = 1;
					Vector<String[]> vt = comFileImpl.getScriptData(path, tmpFileName,runnerId, dataName);
					returnJson.putAll(checkParam(vt));
				}

			}
			
		} catch (Exception e) {
			e.printStackTrace();
			returnJson.put("flag", false);
			returnJson.put("repeat", "upload file fail");
		}
		return returnJson;
	}
	
	/**
	 * Checks a spreadsheet for repeated names in its first column, using readReqExcel. The first
	 * repeat returns flag false with "arg_repeated". A missing file or a null result counts as no
	 * repeat and answers flag true.
	 */
	public JSONObject checkParam(String fileName)throws IOException{
		JSONObject obj=new JSONObject();
		File file=new File(fileName);
		BufferedReader reader=null;
		if(file.exists()){
			Vector<String[]> vc=comFileImpl.readReqExcel(fileName);
			if(vc!=null){
				Map<String,Integer> map=new HashMap<String, Integer>();
				for (String[] value : vc) {
					if(map.containsKey(value[0])){
						obj.put("flag", false);
						obj.put("repeat", "arg_repeated");
						return obj;
					}else{
						map.put(value[0], 0);
					}
				}
				map=null;
			}
		}
		obj.put("flag", true);
		return obj;
	}

	/**
	 * Returns flag false with an error message at the first parameter name (entry 0) seen twice;
	 * rows ["a",...], ["b",...], ["a",...] fail at the third row. An empty vector passes with flag
	 * true.
	 */
	public JSONObject checkParam(Vector<String[]> vt) {
		JSONObject obj=new JSONObject();
		Map<String, String> map=new HashMap<String, String>();
		for (String[] param : vt) {
			if(map.containsKey(param[0])){
				obj.put("flag", false);
				obj.put("errorInfo", "脚本参数重复");
				return obj;
			}else{
				map.put(param[0], param[2]);
			}
		}
		obj.put("flag", true);
		return obj;
	}
	

	/**
	 * Removes a component's files: the folder path/<timstamp> with all its contents, and the
	 * sibling descriptor path/xml/<timstamp>.xml. Callers pass the component's data name as
	 * timstamp.
	 */
	private void deleteFiles(String path,String timstamp,int type){
		File file=new File(path.concat("/").concat(timstamp));
	    if(file.exists()){
	    	deleteDir(file);
	    }
	    file=new File(path.concat("/xml/").concat(timstamp+".xml"));
	    if(file.exists()){
	    	file.delete();
	    }
	    file=null;
	}
	
	/**
	 * Deletes depth-first, emptying each directory before removing it. It stops at the first entry
	 * that cannot be removed and returns false, leaving the remaining entries in place. A plain
	 * file is deleted directly.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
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

	@Override
	public synchronized JSONObject storeComponentGroup(JSONObject param,String lang) {
		JSONObject returnJson=new JSONObject();
		String value=null;
		returnJson.put("flag", true);
		boolean bool=false;
		try {
			Integer parentId=param.getInt("parentId");
			Integer projectId=param.getInt("projectId");
			String groupName=param.getString("name");
			String desc=param.getString("desc");
			String userName=param.getString("userName");
			
			bool=comDao.isGroupNameExist(groupName, parentId, projectId,0);
			if(!bool){
				ComponentBean bean=new ComponentBean();
				bean.setProjectId(projectId);
				bean.setParentId(parentId);
				bean.setGroupName(groupName);
				bean.setLevel(0);
				bean.setType(0);
				bean.setExtendId(0);
				bean.setRunnerId(-1);
				bean.setDescription(desc);
				bean.setRootName("rootName");
				bean.setCreateUser(userName);
				bean.setCreateDate(StringUtil.getNow1());
				
				Integer pkId=comDao.save(bean);
				returnJson.put("pkId", pkId);
			}else{
				returnJson.put("flag", false);
				value=TCLang.getString("tcComServiceImpl.saveGroupName", lang);
				returnJson.put("errorInfo",value);
			}
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			value=TCLang.getString("tcComServiceImpl.saveFails", lang);
			returnJson.put("errorInfo",value);
		}
		return returnJson;
	}

	@Override
	public synchronized JSONObject updateComponentGroup(JSONObject param,String lang) {
		JSONObject returnJson=new JSONObject();
		String value=null;
		returnJson.put("flag", true);
		boolean bool=false;
		try {
			Integer parentId=param.getInt("parentId");
			Integer projectId=param.getInt("projectId");
			Integer id=param.getInt("id");
			String groupName=param.getString("name");
			String desc=param.getString("desc");
			
			bool=comDao.isGroupNameExist(groupName, parentId, projectId,id);
			if(!bool){
				ComponentBean bean=new ComponentBean();
				bean.setGroupName(groupName);
				bean.setDescription(desc);
				bean.setParentId(parentId);
				bean.setProjectId(projectId);
				bean.setPkId(id);
				
				comDao.update(bean);
			}else{
				returnJson.put("flag", false);
				value=TCLang.getString("tcComServiceImpl.existGroupName", lang);
				returnJson.put("errorInfo",value);
			}
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			value=TCLang.getString("tcComServiceImpl.existName", lang);
			returnJson.put("errorInfo",value);
		}
		return returnJson;
	}
	

	@Override
	public JSONObject updateImpComponentBaseInfo(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		try {
			Integer projectId = param.getInt("projectId");
			Integer id=param.getInt("id");
			String name = param.getString("comName");
			String desc=param.getString("description");

			ComponentBean bean=new ComponentBean();
			bean.setName(name);
			bean.setDescription(desc);
			bean.setProjectId(projectId);
			bean.setPkId(id);
			returnJson = comDao.updateImpComponentBaseInfo(bean);
		} catch (Exception ex) {
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "修改失败");
		}
		return returnJson;
	}
	

	@Override
	public synchronized JSONObject deleteComponentGroup(JSONObject param,String lang) {
		JSONObject returnJson=new JSONObject();
		String value=null;
		returnJson.put("flag", true);
		try {
			Integer projectId=param.getInt("projectId");
			Integer id=param.getInt("id");
			boolean checkIsBinded=param.getBoolean("checkIsBinded");
			String path=param.getString("path");
			
			
			List<ComponentBean> deleteList=null;
			Map<Integer,ComponentBean> map=comDao.getAllComponentByProjectId(projectId);
			ComponentBean deleteBean=map.get(id);
			if(deleteBean!=null){
				deleteList=new ArrayList<ComponentBean>();
				deleteList.add(deleteBean);
				this.getDeleteChildren(deleteBean,deleteList);
			}else{
				return returnJson;
			}
			if(checkIsBinded){
				boolean hasBindedCom=comDao.isComBinded(deleteList,projectId);
				if(hasBindedCom){
					returnJson.put("flag", false);
					returnJson.put("hasBindedCom",true);
					return returnJson;
				}
			}
			// Rows are removed before files, so a failing file delete cannot leave rows that point
			// at missing folders; files may remain, however, if a later step throws.
			comDao.deleteComponentList(deleteList,param.getString("userName"),projectId);
			for (ComponentBean bean : deleteList) {
				if(bean.getLevel()==1&&bean.getScriptName()!=null&&!"".equals(bean.getScriptName())){
					String folder =bean.getDataName();
					deleteFiles(path, folder, 0);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			value = TCLang.getString("tcComServiceImpl.deleteFails", lang);
			returnJson.put("errorInfo", value);
		}
		return returnJson;
	}
	
	
	//点击某节点删除时，必须获取所有子节点信息
	@SuppressWarnings("unchecked")
	private void getDeleteChildren(ComponentBean deleteBean,List<ComponentBean> deleteList){
		List<ComponentBean> children=deleteBean.getChildren();
		if(children!=null){
			for (ComponentBean value : children) {
				deleteList.add(value);
				this.getDeleteChildren(value, deleteList);
			}
		}
	}

	@Override
	public synchronized JSONObject deleteComponent(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		String path=param.getString("path");
		try {
			Integer projectId=param.getInt("projectId");
			if(param.containsKey("ids")){
				//批量删除
				JSONArray idarr=JSONArray.fromObject(param.get("ids"));
				List<ComponentBean> deleteLists=new ArrayList<ComponentBean>();
				ComponentBean b=null;
				for (Object element : idarr) {
					JSONObject entry=(JSONObject)element;
					b=new ComponentBean();
					b.setPkId(entry.getInt("id"));
					b.setProjectId(projectId);
					b.setLevel(1);
					b.setDataName(entry.getString("dataName"));
					deleteLists.add(b);
				}
				comDao.deleteComponentList(deleteLists, param.getString("userName"),projectId);
				for (ComponentBean bean : deleteLists) {
					if(bean.getLevel()==1&&bean.getDataName()!=null&&!"".equals(bean.getDataName())){
						String folder=bean.getDataName();
						deleteFiles(path, folder, 0);
					}
				}
			}else{
				Integer id=param.getInt("id");
				boolean checkIsBinded=param.getBoolean("checkIsBinded");
				ComponentBean bean=comDao.findBeanById(id,projectId);
				if(bean!=null){
					List<ComponentBean> deleteList=new ArrayList<ComponentBean>();
					deleteList.add(bean);
					if(checkIsBinded){
						boolean hasBindedCom=comDao.isComBinded(deleteList,projectId);
						if(hasBindedCom){
							returnJson.put("flag", false);
							returnJson.put("hasBindedCom",true);
							return returnJson;
						}
					}
					comDao.removeLeaf(bean,param.getString("userName"),projectId);
					if(bean.getScriptName()!=null&&!"".equals(bean.getScriptName())){
						String folder=bean.getDataName();
						deleteFiles(path, folder, 0);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.info(ex.getMessage());
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "delete group fail");
		}
		return returnJson;
	}

	@Override
	public JSONObject checkParam(JSONObject paramObj) {
		JSONObject obj=new JSONObject();
		File file=new File(paramObj.getString("directory").concat("/").concat(paramObj.getString("filename")+".csv"));
		BufferedReader reader=null;
		try {
			if(file.exists()){
				String tmpline=null,tmp[]=null;
				Map map=new HashMap();
				reader=new BufferedReader(new FileReader(file));
				while((tmpline=reader.readLine())!=null){
					tmp=tmpline.split(",");
					if(map.get(tmp[0])!=null){ //重复
						obj.put("info", true);
						return obj;
					}
					map.put(tmp[0],1);
				}
				map=null;
			}
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
		} catch (IOException e) {
			log.error(e.getMessage());
		}finally{
			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}
		obj.put("info", false);
		return obj;
	}

	@Override
	public JSONObject updateComponentData(JSONObject paramObj) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId=paramObj.getInt("projectId");
			List<ComponentData> dataList=new ArrayList<ComponentData>();
			
			JSONArray details=paramObj.getJSONArray("detail");
			String dataName=paramObj.getString("dataName");
			String scriptName=paramObj.getString("scriptName");
			String path=paramObj.getString("path");
			int runId=paramObj.getInt("runId");
			
			JSONObject detailObj=null;
			for(int i=0;i<details.size();i++){
				detailObj=details.getJSONObject(i);
				ComponentData cdata=new ComponentData();
				cdata.setPkId(detailObj.getInt("paramId"));
				cdata.setDescription(detailObj.getString("desc"));
				cdata.setReadType(detailObj.getInt("readValue"));
				cdata.setShowType(detailObj.getInt("showType"));
				dataList.add(cdata);
			}
			comDao.updateComponentData(dataList, projectId);
			//update dataScript
			this.updateDateSript(dataName, path,scriptName,dataList,runId);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	@Override
	public JSONObject updateScript(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try {
			String path=param.getString("path");
			String script=param.getString("script");
			String dataName=param.getString("dataName");
			String fileName=param.getString("fileName");
			String runId=param.getString("runId");
			Integer projectId=param.getInt("projectId");
			String createDate=param.getString("createDate");
			Integer id=param.getInt("id");
			
			updateSript(script,dataName,path,fileName,runId);
			comDao.updateComCreateDate(projectId,createDate,id);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject getExtendComponentList(JSONObject param) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try{
			String comName=param.getString("extendsComsName");
			Integer projectId=param.getInt("projectId");
			List<ComponentBean> list=comDao.getComponentList(comName,projectId);
			JSONArray consList=new JSONArray();
			for (Object object : list) {
				Object[] objArr=(Object[])object;
				JSONObject map=new JSONObject();
				map.put("extendComId", objArr[1]);
				map.put("comsName", objArr[2]);
				map.put("dataName", objArr[8]);
				map.put("runnerId", objArr[6]);
				consList.add(map);
			}
			returnJson.put("returnInfo", consList);
			}
		catch(Exception e){
			log.info(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject deleteCheckInfo(JSONObject paramObj) throws SQLException {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try {
			int projectId=paramObj.getInt("projectId");
			int comId=paramObj.getInt("comId");
			JSONArray conIdArr=paramObj.getJSONArray("conIds");
			List<Integer> conIdList=new ArrayList<Integer>(conIdArr.size());
			JSONObject json=null;
			for (int i = 0; i < conIdArr.size(); i++) {
				json=conIdArr.getJSONObject(i);
				conIdList.add(json.getInt("conId"));
			}
			comDao.deleteCheckInfo(conIdList,comId,projectId);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONArray getEachComponentInfo(JSONObject paramObj) {
		return new JSONArray();
	}

	@Override
	public void copyFile(JSONObject paramObj) {
		try{   
	        int bytesum = 0;      
	        int byteread = 0;      
	        File oldfile = new File(paramObj.getString("oldPath"));   
	        if (oldfile.exists()) {//文件存在时      
	            InputStream inStream = new FileInputStream(paramObj.getString("oldPath")); //读入原文件      
	            FileOutputStream fs = new FileOutputStream(paramObj.getString("newPath"));      
	            byte[] buffer = new byte[1024];     
	            while ( (byteread = inStream.read(buffer)) != -1) {      
	                bytesum += byteread; //字节数 文件大小      
	                fs.write(buffer, 0, byteread);      
	            }      
	            inStream.close();      
	            fs.close();
	        }      
	        }catch (Exception e) {      
	        	log.info("复制源文件路径："+paramObj.getString("oldPath"));
	    }
	}
	  
	public static void main(String[] args){
		System.out.println("");
		}

	@Override
	@SuppressWarnings("unchecked")
	public JSONObject getComScriptFile(JSONObject param) {
		JSONObject json = new JSONObject();
		ComponentBean bean=null;
		String path = param.getString("path").concat(File.separator);
		String tmepFile = param.getString("tempFile").concat(File.separator);
		String comId = param.getString("comId");
		String lang = param.getString("lang");
		Integer projectId=param.getInt("projectId");
		//temp/timestamp
		String name = tmepFile + System.nanoTime();
		File outPutDir = new File(name);
		File zipPath = new File(name.concat(".zip"));
		if (!outPutDir.exists()) {
			outPutDir.mkdirs();
		}
		File scriptFileDir = null;
		File inputf =null;
		File outputf =null;
		try {
			bean = comDao.getComponentById(Integer.parseInt(comId), projectId);
			if (bean==null) {
	            json.put("flag", false);
	            json.put("errorInfo", "组件下载失败！");
	            return json;
	        }
			// list() returns names only, so each one is joined back onto both the source and the
			// target folder before copying.
			scriptFileDir = new File(path.concat(bean.getDataName().concat(File.separator)));
			String[] scripts = scriptFileDir.list();
			for (String str : scripts) {
				String temp = outPutDir.getAbsolutePath().concat(File.separator);
				temp = temp.concat(str);
				outputf = new File(temp);
				temp = scriptFileDir.getAbsolutePath().concat(File.separator);
				temp = temp.concat(str);
				inputf = new File(temp);
				if (inputf.isDirectory()) {
					FileUtils.copyDirectory(inputf, outputf);
				} else {
					copyFileUtil(inputf,outputf);
				}
	        }
			inputf = new File(path.concat("xml").concat(File.separator).concat(bean.getDataName()).concat(".xml"));
			outputf = new File(outPutDir, bean.getScriptName().concat(".xml"));
			copyFileUtil(inputf,outputf);
			doZip(outPutDir, zipPath);
			json.put("flag", true);
			json.put("outDir", outPutDir.getAbsolutePath());
			json.put("zipPath", zipPath.getAbsolutePath());
			json.put("data", getBuffere(zipPath));
		} catch (Exception e) {
			json.put("flag", false);
            json.put("errorInfo", "组件下载失败！");
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject getAllComTypes() {
		JSONObject json = new JSONObject();
		try {
			List<ComponentBean> comTypes = this.comDao.getAllComs();
			json.put("flag", true);
			if(comTypes.size()==0){
				json.put("flag", false);
				json.put("errorInfo", "组件接口类型未作配置！");
			}
			json.put("comTypes", comTypes);
		} catch (Exception e) {
			json.put("flag", false);
			json.put("errorInfo", "获取组件接口类型失败！");
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject deleteComTypes(JSONObject param) {
		JSONObject json = new JSONObject();
		try {
			String idsstr = param.getString("ids");
			String[] ids = idsstr.split(",");
			this.comDao.deleteComTypes(ids);
			json.put("flag", true);
		} catch (Exception e) {
			json.put("flag", false);
			e.printStackTrace();
		} 
		return json;
	}

	@Override
	public JSONObject addOrUpdateComTypes(JSONObject param) {
		JSONObject json = new JSONObject();
		try {
			int flag = this.comDao.addOrUpdateComTypes(param);
			if(flag==0){
				json.put("flag", true);
			}else{
				json.put("flag", false);
				json.put("errorInfo","接口类型重复!");
			}
		} catch (Exception e) {
			json.put("flag", false);
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Creates the zip file and writes the folder's contents with an empty base, so the entries are
	 * relative to outPutDir. zipOut.close() finishes the archive and closes os as well; the later
	 * os.close() finds the stream already closed.
	 */
	private void doZip(File outPutDir, File zipPath) throws Exception{
		if (!zipPath.exists()) {
			zipPath.createNewFile();
		}
		OutputStream os = null;
		ZipOutputStream zipOut = null;
		
		os = new BufferedOutputStream(new FileOutputStream(zipPath));
		zipOut = new ZipOutputStream(os); 
		write(zipOut,outPutDir.getAbsolutePath(),"");
		os.flush();
		zipOut.flush();
		
		zipOut.close();
		os.close();
	}
	
	/**
	 * Adds entries recursively, naming each by its path relative to the first folder, joined with
	 * File.separator. For example, sub/a.txt is stored as "sub/a.txt", or as "sub\a.txt" on
	 * Windows. Folders themselves get no entry, so an empty folder does not appear in the archive.
	 */
	private void write(ZipOutputStream out , String path , String base) throws Exception{
		File file = new File(path);
        if (file.isDirectory()) {   
	        base = base.length() == 0 ? "" : base + File.separator;
	        File[] tempFiles = file.listFiles();
	        for (int i = 0 ; i < tempFiles.length ; i++) {
	            write(out, tempFiles[i].getPath(), base + tempFiles[i].getName());
	        } 	
        }else {
        	byte[] buff = new byte[2048];// 设置读取数据缓存大小
	        int bytesRead = -1;
	        
	        /* Create a new zip entry */
	        java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(base);
	        out.putNextEntry(entry);

	        InputStream in = new BufferedInputStream(new FileInputStream(file));
	        // Zip the file data
	        while(-1!=(bytesRead = in.read(buff,0,buff.length))){
	        	 out.write(buff, 0, bytesRead);
	        }
	        in.close();
	        out.flush();
        }
	}
	
	/**
	 * Reads the whole file into memory, sizing the buffer with available(), and returns it for the
	 * JSON answer.
	 */
	private byte[] getBuffere(File file)throws IOException{
		InputStream is = new BufferedInputStream(
				new FileInputStream(file));
		byte[] buff = new byte[is.available()];
		is.read(buff);
		is.close();
		return buff;
	}
	
	/**
	 * Copies a file by reading it completely into memory and writing the bytes out in one go; an
	 * existing output file is replaced.
	 */
	private void copyFileUtil(File inputf,File outputf)throws IOException{
		InputStream is = null;
		OutputStream os = null;
		is = new BufferedInputStream(
				new FileInputStream(inputf));
		byte[] buff = new byte[is.available()];
		is.read(buff);
		is.close();
		
		os = new BufferedOutputStream(new FileOutputStream(outputf));
		os.write(buff);
		os.flush();
		os.close();
	}
	
	/**
	 * 编辑脚本时，从组件中获取dataName和scriptName，并调用AR编辑脚本协议
	 */
	@Override
	public JSONObject toEditScriptByAr(JSONObject paramObj){
		Integer projectId=null;
		Integer pkId=null;
		ComponentBean bean=null;
		String path=null,dataName=null,scriptName=null,ip=null,result=null;
		JSONObject json = new JSONObject();
		NetServer server = NetServer.getInstance();
		projectId=paramObj.getInt("projectId");
		pkId=paramObj.getInt("pkId");
		bean = comDao.findBeanById(pkId, projectId);
		if(bean==null){
			json.put("flag",false);
			return json;
		}
		path=paramObj.getString("path");
		ip=paramObj.getString("clientIp");
		dataName=bean.getDataName();
		scriptName=bean.getScriptName();
		result = server.doEditArScript(path, dataName, scriptName, ip);
		json.put("resultStr", result);
		return json;
	}
	
	
	
	@Override
	public JSONObject impComponentuploadFile(List<FileItem> fileItems,JSONObject param) {
		JSONObject resultObj=new JSONObject();
		resultObj.put("flag","导入成功！");
		String path = param.getString("path");
		Integer projectId = param.getInt("projectId");
		Integer parentId = param.getInt("parentId");
		String groupName = param.getString("groupName");
		String userName = param.getString("userName");
		String tier = param.getString("tier");
		Integer comType = Integer.valueOf(param.getInt("comType"));
		
		String comName = "";
		if(param.containsKey("comName"))
			comName = param.getString("comName");
		
		String description="";
		int paramConfigType=0;
		// The "jiaoben" value is split on '>': part 0 is the map expression written into the
		// script, part 1 the script the generated file sources, and part 3, when present, an
		// integer passed to getScriptData. For "getData()>lib.bsh>x>2" that integer is 2.
		if(param.containsKey("jiaoben")){
			description = param.getString("jiaoben");
			String[] jiaoben=description.split(">");
			if(jiaoben.length>=4){
				paramConfigType=Integer.parseInt(jiaoben[3]);
			}
		}
		List<ComponentBean> result=new ArrayList<ComponentBean>();
		ComponentBean bean=null;
		//存储失败的原因
		String ERROR="";
		String WARNING="";
		String[] headerArray=new String[]{
				"栏位","默认值","栏位类型","栏位状态","描述"};
		Pattern pattern = Pattern.compile("[A-Z]+");
		
		// The project's existing names are loaded once and extended as new names are issued, so
		// components within one import also avoid each other's names.
		Set<String> comNameSet=comDao.getAllComponentNameByProjectId(projectId);
		
		File f;
		File fd = new File(path.concat("tmpFile"));
		if(!fd.exists()){
			fd.mkdirs();
		}
		
		for (FileItem item : fileItems) {
			if(item.isFormField())
				continue;
			// Each upload is first written to a timestamp-named file under tmpFile. Only .xls
			// items are written, so the exists check skips other uploads.
			f = new File(path.concat("tmpFile\\").concat(StringUtil.getTime().toString()).concat(".xls"));
			try {
				if(item.getName().endsWith(".xls"))
					item.write(f);
				if(!f.exists())
					continue;
				InputStream in = new FileInputStream(f);  
				HSSFWorkbook workbook = new HSSFWorkbook(in);  
				for (int k = 0; k < workbook.getNumberOfSheets(); k++) {  
					
					HSSFSheet shSetData = workbook.getSheetAt(k); 
					if(shSetData==null)
						continue;
					HSSFRow hssfHead = shSetData.getRow(0);
					if(hssfHead==null)
						continue;
					
					// All five header cells are compared with the expected titles; each mismatch
					// appends an error but reading continues, so every problem is reported
					// together.
					for (int i = 0; i < 5; i++) {
						HSSFCell cell=hssfHead.getCell(i);
						String value=this.getStringCellValue(cell).trim();
						if(!value.equals(headerArray[i])){
							ERROR = ERROR+"创建组件失败，原因："+headerArray[i]+"栏位异常。";
						}
					}
					
					HSSFRow hssfFirstSTART = shSetData.getRow(1);
					HSSFCell cellSTART = hssfFirstSTART.getCell(0);
					String valueSTART=this.getStringCellValue(cellSTART);
					if(!valueSTART.startsWith("START:")){
						ERROR = ERROR+"创建组件失败，原因：第二行缺少“START:XXX”字段。";
					}
					
					//从第二行开始，起始行为第二行
					Integer row=1;
					// row is the next row index to read: after this call it is 2, while hssfRow
					// holds index 1.
					HSSFRow hssfRow = shSetData.getRow(row++);
					
					while(hssfRow!=null){
						// 判断每行第一栏是否以START开头，为空则跳出，认为文件结束
						HSSFCell cell=hssfRow.getCell(0);
						
						if(cell==null)
							break;
						String value=this.getStringCellValue(cell);
						
						if(value.startsWith("START:")){
							// "START:" alone is six characters, so any value of that length or
							// less has no name after the colon.
							if(value.trim().length()<=6){
								ERROR = ERROR+"创建组件失败，原因：START:后不能为空。"+"错误行号："+(row+1);
								break;
							}
							String dataName=StringUtil.getTime().toString();
							// The name is the text after the first colon, so "START:Login" gives
							// "Login".
							String beanName=value.trim().substring(value.indexOf(":")+1, value.length());
							String tempName=beanName;
							int nameIndex=0;
							// Taken names get "-1", "-2" and so on: with "Login" and "Login-1"
							// already present, the new component is called "Login-2".
							while(comNameSet.contains(tempName)){
								tempName=beanName + "-" + ++nameIndex;
							}
							beanName = tempName;
							comNameSet.add(beanName);
							bean=new ComponentBean();
							bean.setName(beanName);
							bean.setScriptName(beanName);
							
							bean.setProjectId(projectId);
							bean.setParentId(parentId);
							bean.setGroupName(groupName);
							bean.setLevel(1);
							bean.setType(1);
							bean.setExtendId(0);
							bean.setRunnerId(2);
							bean.setDataName(dataName);
							bean.setDescription("");
							bean.setRootName("rootName");
							bean.setCreateUser(userName);
							bean.setCreateDate(StringUtil.getNow1());
							bean.setTier(tier.concat("000"));
							bean.setDefault1(comName);
							StringBuilder warningBuilder = new StringBuilder();
							// getScriptData starts at row, the row after START:, and returns a
							// single-entry map keyed by the row index after END; adopting that key
							// makes the outer loop resume past the block.
							Map<Integer,Vector<String[]>> map=getScriptData(shSetData, row,warningBuilder,paramConfigType);
							WARNING = WARNING+warningBuilder.toString();
							Vector<String[]> tempvc=new Vector<String[]>();
							
							for (Integer key : map.keySet()) {
								tempvc=map.get(key);
								bean.setVt(map.get(key));
								row=key;
							}
							result.add(bean);
						}
						hssfRow = shSetData.getRow(row++);
					}
					// Components are saved only when no error has been recorded, so a sheet with a
					// bad header writes nothing.
					if(ERROR.equals("")){
						for (int i1=0; i1<result.size(); i1++) {
							ComponentBean beanItem=result.get(i1);
							// comSynDao.addLeaf returns false on success, so the script, xml and
							// xls files are created only for rows actually inserted.
							boolean bool=comSynDao.addLeaf(beanItem,beanItem.getVt());
							if(!bool){
								createScriptFileSuper(beanItem, path,description);
							}
						}
					}
				}
				if(!WARNING.equals(""))
					resultObj.put("flag",new StringBuilder("导入成功！").append(WARNING).toString());
				if(!ERROR.equals(""))
					resultObj.put("flag",ERROR);
				
			} catch (Exception e) {
				resultObj.put("flag", "导入失败！");
				e.printStackTrace();
			}finally{
				// The temporary spreadsheet is deleted whatever happened, including when it failed
				// to parse.
				f.delete();
			}
		}
		return resultObj;
	}
	
	//获取脚本参数
	public Map<Integer,Vector<String[]>> getScriptData(HSSFSheet shSetData,Integer row,StringBuilder WARN,int comType) throws Exception{
		Map<Integer,Vector<String[]>> map=new HashMap<Integer, Vector<String[]>>();
		Vector<String[]> dataList=new Vector<String[]>();
		List<String> inDataList = new ArrayList<String>();
		HSSFRow hssfRow = shSetData.getRow(row++);
		int index=1;
		Pattern pattern = Pattern.compile("[A-Z]+");
		
		List<String> cValueList = new ArrayList<String>();
		List<String> oValueList = new ArrayList<String>();
		List<String> iValueList = new ArrayList<String>();
		StringBuilder inString = new StringBuilder();
		StringBuilder outString = new StringBuilder();
		
		// A missing row (the end of the sheet) also ends the block without END; a row with no
		// first cell throws and fails the whole file.
		while(hssfRow!=null){
			HSSFCell cell=hssfRow.getCell(0);
			if(cell==null)
				throw new Exception();
			String param=this.getStringCellValue(cell).trim();
			if(param.startsWith("END"))
				break;
			
			cell=hssfRow.getCell(1);
			String value = this.getStringCellValue(cell).trim();
			value = value == null ? "":value;
			
			cell=hssfRow.getCell(3);
			String hadeValue="0";
			if(cell!=null){
				String hade = this.getStringCellValue(cell);
				if("H".equals(hade)){
					hadeValue="2";
				}
			}
			
			String typeValue="0";
			cell=hssfRow.getCell(2);
			if(cell!=null){
				String type = this.getStringCellValue(cell);
				// Output names are deduplicated only among outputs and are also collected into
				// outString for the parameter list. A repeat is skipped with a warning and does
				// not use up an index number.
				if("O".equals(type)){
					typeValue="1";
					hadeValue="2";
					if(oValueList.contains(param)){
						WARN.append(row+"行"+param+"重复,");
						hssfRow = shSetData.getRow(row++);
						continue;
					}else{
						oValueList.add(param);
						outString.append(param).append(",");
					}
				}else if("C".equals(type)){
					// C rows are deduplicated among themselves but never join the parameter list;
					// the generated script also omits them.
					typeValue="2";
					hadeValue="2";
					if(cValueList.contains(param)){
						WARN.append(row+"行"+param+"重复,");
						hssfRow = shSetData.getRow(row++);
						continue;
					}else{
						cValueList.add(param);
					}
				}else if("I".equals(type)){
					if(iValueList.contains(param)||param.equals("allowerror")){
						WARN.append( row+"行"+param+"重复,");
						hssfRow = shSetData.getRow(row++);
						continue;
					}else{
						iValueList.add(param);
						inDataList.add(param);
						inString.append(param).append(",");
					}
				}else if(!iValueList.contains(param)){
					// A type cell with any other value is handled like an untyped input: kept when
					// the name is new and not "allowerror", otherwise warned and skipped.
					if(!param.equals("allowerror")){
						iValueList.add(param);
						inDataList.add(param);
					}else{
						WARN.append( row+"行"+param+"重复,");
						hssfRow = shSetData.getRow(row++);
						continue;
					}
				}else{
					WARN.append( row+"行"+param+"重复,");
					hssfRow = shSetData.getRow(row++);
					continue;
				}
			}else if(!iValueList.contains(param)){
				if(!param.equals("allowerror")){
					iValueList.add(param);
					inDataList.add(param);
				}else{
					WARN.append( row+"行"+param+"重复,");
					hssfRow = shSetData.getRow(row++);
					continue;
				}
			}else{
				WARN.append( row+"行"+param+"重复,");
				hssfRow = shSetData.getRow(row++);
				continue;
			}
			cell=hssfRow.getCell(4);
			String descValue = "";
			if(cell!=null){
				String desc = this.getStringCellValue(cell);
				desc = desc == null ? "" : desc;
				descValue = desc;
			}
			if(dataList==null){
				dataList=new Vector<String[]>();
			}
			// Index numbers are assigned to kept rows only, so with three kept rows the fixed rows
			// below get 4, 5 and, when added, 6.
			dataList.add(new String[]{param,value,descValue,String.valueOf(index++),hadeValue,typeValue});
			hssfRow = shSetData.getRow(row++);
		}
		// These rows are always appended: tc_allowerror with value 1 and tc_result typed as an
		// output.
		dataList.add(new String[]{"tc_allowerror",String.valueOf(1),"是否继续执行",String.valueOf(index++),"2","0"});
		dataList.add(new String[]{"tc_result","","第一结果集MSG",String.valueOf(index++),"2","1"});
		// Value 1 adds the inputs joined by commas; value 2 adds inputs, then ';', then outputs,
		// so inputs acct and amt with output AMT give "acct,amt;AMT". Other values add no list
		// row.
		switch (comType) {
		case 1:
			String in = inString.length()>0 ? inString.substring(0, inString.length()-1) : "";
			dataList.add(new String[]{"tc_paramList",in,"参数维护",String.valueOf(index++),"2","0"});
			break;
		case 2:
			String ins=inString.length()>0 ? inString.substring(0,inString.length()-1) : "";
			String out="";
			if(outString.length()>0){
				out=outString.substring(0,outString.length()-1);
			}
			dataList.add(new String[]{"tc_paramList",ins+";"+out,"参数维护",String.valueOf(index++),"2","0"});
			break;
		}
		// Outputs whose name matches an input when both are lowercased get "_out": with inputs
		// acct and amt, output "AMT" becomes "AMT_out". The parameter list above was built before
		// this step and still shows "AMT".
		for(int i=0;i<dataList.size();i++){
			String[] temp =dataList.get(i);
			//是否与输入重复
			if(temp[5].equals("1")){//是否为出参
				for(String s:inDataList){
					if(s.trim().toLowerCase().equals(temp[0].toLowerCase())){
						temp[0]=temp[0].trim();
						temp[0]=temp[0]+"_out";
						System.out.println("变化后的出参"+temp[0]);
					}
				}
			}
		}
		map.put(row, dataList);
		return map;
	}
	
	/**
	 * Writes a component's files under path + projectId + /components: an empty
	 * xml/<dataName>.xml, plus <scriptName>.bsh and <scriptName>.xls in the data folder. The
	 * script is built from the '>'-separated description: it sources part 1, starts dataMap from
	 * part 0, adds one put per non-C row, runs part 0 again, returns the map and throws when
	 * resultstate equals "1". The description must contain at least one '>', otherwise reading
	 * part 1 throws.
	 */
	public void createScriptFileSuper(ComponentBean beanItem,String path,String description) throws Exception {
		File f = new File(path.concat(beanItem.getProjectId().toString()).concat(File.separator).concat("components").concat(File.separator).concat(beanItem.getDataName()));
		File fxml = new File(path.concat(beanItem.getProjectId().toString()).concat(File.separator).concat("components").concat(File.separator).concat("xml"));
		if(!f.exists())
			f.mkdirs();
		if(!fxml.exists())
			fxml.mkdirs();
		File filexml = new File(fxml, beanItem.getDataName().concat(".xml"));//创建xml文件
		filexml.createNewFile();
		File file = new File(f,beanItem.getScriptName().concat(".bsh"));
		file.createNewFile();
		file.createNewFile();
		
		Vector<String[]> vt=beanItem.getVt();
		String[] jiaoben=description.split(">");
		
		String bsh=jiaoben[1];
		// Only the first backslash is doubled, for the quoted source() string: "C:\a\b.bsh"
		// becomes "C:\\a\b.bsh". The regex and its replacement each need their backslashes escaped
		// twice.
		bsh=bsh.replaceFirst("\\\\", "\\\\\\\\");
		bsh = "source(\"" + bsh + "\");";
		FileWriter writ = new FileWriter(file);
		writ.write(bsh);
		writ.write("\r\n");
		writ.write("java.util.Map dataMap = "+jiaoben[0]+";");
		writ.write("\r\n");
		for(int i = 0;i<vt.size();i++){
        	String[] str = vt.get(i);
        	// C rows (type "2") get no put line, so their values are never read from the parameter
        	// data.
        	if(!"2".equals(str[5])) {
        		String sb = "dataMap.put(\"" + str[0].trim() +"\",ar.parameterData.getFrom(\""+str[0].trim()+"\"));";
        		writ.write(sb);
                writ.write("\r\n");
        	}  	
        }
		writ.write(jiaoben[0]);
		writ.write("\r\n");
		writ.write("returnData(dataMap);");
		writ.write("\r\n");
		writ.write("if(dataMap.get(\"resultstate\").equals(\"1\")){");
		writ.write("throw new Exception(\"\") ;");
		writ.write("}");
		writ.flush();
		writ.close();
		
		File xlsfile = new File(f,beanItem.getScriptName().concat(".xls"));
		FileOutputStream out = new FileOutputStream(xlsfile);
		HSSFWorkbook workbook = new HSSFWorkbook(); 
		HSSFSheet sheet = workbook.createSheet();
		HSSFRow hrow = null;
		HSSFCell cell = null;
		// The header row is written only when there are rows, so an empty row list yields an empty
		// sheet.
		if(beanItem.getVt().size()>0){
	     	hrow = sheet.createRow(0);	
		    cell = hrow.createCell(0);
		    cell.setCellValue("栏位");
		    cell = hrow.createCell(1);
		    cell.setCellValue("默认值");
		    cell = hrow.createCell(2);
		    cell.setCellValue("栏位类型");
		    cell = hrow.createCell(3);
		    cell.setCellValue("栏位状态");
		    cell = hrow.createCell(4);
		    cell.setCellValue("描述");
		}
	    int row=1;
		for(int i = 0; i < beanItem.getVt().size(); i++) {
			String[] param = beanItem.getVt().get(i);
	    	hrow = sheet.createRow(row++);
	    	cell = hrow.createCell(0);
	    	cell.setCellValue(param[0]);
		    cell = hrow.createCell(1);
		    cell.setCellValue(param[1]);
		    cell = hrow.createCell(2);
		    String typevalue = "";
		    if("1".equals(param[5])){
		    	typevalue = "O";
		    	}else if ("2".equals(param[5])){
		    		typevalue = "C";
		    	}
		    cell.setCellValue(typevalue);
		    cell = hrow.createCell(3);
		    // O and C rows always get H. Other rows get H when their state is "2" and E when it is
		    // "0".
		    String state = "";
		    if("1".equals(param[5])||"2".equals(param[5])){
		    	state = "H";
		    	}else{
		    		if("2".equals(param[4])){
		    			state = "H";
		    		}else if("0".equals(param[4])){
		    			state = "E";
		    		}
		    	}
		    cell.setCellValue(state);
		    cell = hrow.createCell(4);
		    cell.setCellValue(param[2]);
		}
		workbook.write(out);
		out.close();
	}
	
	/**
	 * Same file layout as createScriptFileSuper, but with a fixed helper source and
	 * getWebServicesMap() as the map source, plus a fixed static call that receives dataMap; the
	 * folders are joined with File.separator. updateImpComponentBaseInfoAndFile selects it for
	 * comType -1.
	 */
	public void createScriptFile_1(ComponentBean beanItem,String path) throws Exception {
		File f = new File(path.concat(beanItem.getProjectId().toString()).concat(File.separator).concat("components").concat(File.separator).concat(beanItem.getDataName()));
		File fxml = new File(path.concat(beanItem.getProjectId().toString()).concat(File.separator).concat("components").concat(File.separator).concat("xml"));
		if(!f.exists())
			f.mkdirs();
		if(!fxml.exists())
			fxml.mkdirs();
		File filexml = new File(fxml, beanItem.getDataName().concat(".xml"));//创建xml文件
		filexml.createNewFile();
		File file = new File(f,beanItem.getScriptName().concat(".bsh"));
		file.createNewFile();
		
		Vector<String[]> vt=beanItem.getVt();
		
		FileWriter writ = new FileWriter(file);
		
		writ.write("source(\"D:\\\\publicFunction.bsh\");");
		writ.write("\r\n");
		writ.write("java.util.Map dataMap = getWebServicesMap();");
		writ.write("\r\n");
		for(int i = 0;i<vt.size();i++){
        	String[] str = vt.get(i);
        	if(!"2".equals(str[5])) {
        		String sb = "dataMap.put(\"" + str[0].trim() +"\",ar.parameterData.getFrom(\""+str[0].trim()+"\"));";
        		writ.write(sb);
                writ.write("\r\n");
        	}  	
        }
		writ.write("com.ixvavex.main.TestVp.sendMesg(dataMap);");
		writ.write("\r\n");
		writ.write("returnData(dataMap);");
		writ.write("\r\n");
		writ.write("if(dataMap.get(\"resultstate\").equals(1)){");
		writ.write("throw new Exception(\"\") ;");
		writ.write("}");
		writ.flush();
		writ.close();
		
		File xlsfile = new File(f,beanItem.getScriptName().concat(".xls"));
		FileOutputStream out = new FileOutputStream(xlsfile);
		HSSFWorkbook workbook = new HSSFWorkbook(); 
		HSSFSheet sheet = workbook.createSheet();
	
		
		HSSFRow hrow = null;
		HSSFCell cell = null;
		if(beanItem.getVt().size()>0){
			hrow = sheet.createRow(0);
			cell = hrow.createCell(0);
			cell.setCellValue("栏位");
			cell = hrow.createCell(1);
			cell.setCellValue("默认值");
			cell = hrow.createCell(2);
			cell.setCellValue("栏位类型");
			cell = hrow.createCell(3);
			cell.setCellValue("栏位状态");
			cell = hrow.createCell(4);
			cell.setCellValue("描述");
		}
	    int row=1;
		for(int i = 0; i < beanItem.getVt().size(); i++) {
			String[] param = beanItem.getVt().get(i);
	    	hrow = sheet.createRow(row++);
	    	cell = hrow.createCell(0);
	    	cell.setCellValue(param[0]);
		    cell = hrow.createCell(1);
		    cell.setCellValue(param[1]);
		    cell = hrow.createCell(2);
		    String typevalue = "";
		    if("1".equals(param[5])){
		    		typevalue = "O";
		    	}else if ("2".equals(param[5])){
		    			 typevalue = "C";
		    	     }
		    	cell.setCellValue(typevalue);
		    	cell = hrow.createCell(3);
		    	String state = "";
		    if("1".equals(param[5])||"2".equals(param[5])){
		    			state = "H";
		    	}else{
		    		if("2".equals(param[4])){
		    			state = "H";
		    		}else if("0".equals(param[4])){
		    			state = "E";
		    		}
		    	}
		    cell.setCellValue(state);
		    cell = hrow.createCell(4);
		    cell.setCellValue(param[2]);
		}
		workbook.write(out);
		out.close();
	}
	
	/**
	 * Builds the same three files but joins folders with literal backslashes, starts dataMap with
	 * getData() and calls a fixed business method. It is selected for comType 0.
	 */
	public void createScriptFile(ComponentBean beanItem,String path) throws Exception {
		File f = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\").concat(beanItem.getDataName()));
		File fxml = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\xml")); 
		if(!f.exists())
			f.mkdirs();
		if(!fxml.exists())
			fxml.mkdirs();
		File filexml = new File(fxml, beanItem.getDataName().concat(".xml"));//创建xml文件
		filexml.createNewFile();
		File file = new File(f,beanItem.getScriptName().concat(".bsh"));
		file.createNewFile();
		file.createNewFile();
		
		Vector<String[]> vt=beanItem.getVt();
		
		FileWriter writ = new FileWriter(file);
		writ.write("source(\"D:\\\\publicFunction.bsh\");");
		writ.write("\r\n");
		writ.write("java.util.Map dataMap = getData();");
		writ.write("\r\n");
		for(int i = 0;i<vt.size();i++){
        	String[] str = vt.get(i);
        	if(!"2".equals(str[5])) {
        		String sb = "dataMap.put(\"" + str[0].trim() +"\",ar.parameterData.getFrom(\""+str[0].trim()+"\"));";
        		writ.write(sb);
                writ.write("\r\n");
        	}  	
        }
		writ.write("com.ixvavex.kcbp.KCBPBusiness.getInstance().fundQueryBusiness(dataMap);");
		writ.write("\r\n");
		writ.write("returnData(dataMap);");
		writ.write("\r\n");
		writ.write("if(dataMap.get(\"resultstate\").equals(\"1\")){");
		writ.write("throw new Exception(\"\") ;");
		writ.write("}");
		writ.flush();
		writ.close();
		
		File xlsfile = new File(f,beanItem.getScriptName().concat(".xls"));
		FileOutputStream out = new FileOutputStream(xlsfile);
		HSSFWorkbook workbook = new HSSFWorkbook(); 
		HSSFSheet sheet = workbook.createSheet();
	
		
		HSSFRow hrow = null;
		HSSFCell cell = null;
		if(beanItem.getVt().size()>0){
			hrow = sheet.createRow(0);
			cell = hrow.createCell(0);
			cell.setCellValue("栏位");
			cell = hrow.createCell(1);
			cell.setCellValue("默认值");
			cell = hrow.createCell(2);
			cell.setCellValue("栏位类型");
			cell = hrow.createCell(3);
			cell.setCellValue("栏位状态");
			cell = hrow.createCell(4);
			cell.setCellValue("描述");
		}
	    int row=1;
		for(int i = 0; i < beanItem.getVt().size(); i++) {
			String[] param = beanItem.getVt().get(i);
	    	hrow = sheet.createRow(row++);
	    	cell = hrow.createCell(0);
	    	cell.setCellValue(param[0]);
		    cell = hrow.createCell(1);
		    cell.setCellValue(param[1]);
		    cell = hrow.createCell(2);
		    String typevalue = "";
		    if("1".equals(param[5])){
		    		typevalue = "O";
		    	}else if ("2".equals(param[5])){
		    			 typevalue = "C";
		    	     }
		    	cell.setCellValue(typevalue);
		    	cell = hrow.createCell(3);
		    	String state = "";
		    if("1".equals(param[5])||"2".equals(param[5])){
		    			state = "H";
		    	}else{
		    		if("2".equals(param[4])){
		    			state = "H";
		    		}else if("0".equals(param[4])){
		    			state = "E";
		    		}
		    	}
		    cell.setCellValue(state);
		    cell = hrow.createCell(4);
		    cell.setCellValue(param[2]);
		}
		workbook.write(out);
		out.close();
	}
	
	/**
	 * Variant for comType 1: the map starts from getCACLIData() and a different fixed backend call
	 * receives dataMap; the file layout and xls rules match createScriptFile.
	 */
	public void createScriptFile1(ComponentBean beanItem,String path) throws Exception  {
		File f = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\").concat(beanItem.getDataName()));
		File fxml = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\xml"));
		if(!f.exists())
			f.mkdirs();
		if(!fxml.exists())
			fxml.mkdirs();
		File filexml = new File(fxml, beanItem.getDataName().concat(".xml"));//创建xml文件
		filexml.createNewFile();
		File file = new File(f,beanItem.getScriptName().concat(".bsh"));
		file.createNewFile();
		
		Vector<String[]> vt=beanItem.getVt();
		
		FileWriter writ = new FileWriter(file);
		
		writ.write("source(\"D:\\\\publicFunction.bsh\");");
		writ.write("\r\n");
		writ.write("java.util.Map dataMap = getCACLIData();");
		writ.write("\r\n");
		for(int i = 0;i<vt.size();i++){
        	String[] str = vt.get(i);
        	if(!"2".equals(str[5])) {
        		String sb = "dataMap.put(\"" + str[0].trim() +"\",ar.parameterData.getFrom(\""+str[0].trim()+"\"));";
        		writ.write(sb);
                writ.write("\r\n");
        	}  	
        }
		writ.write("com.ixvavex.cacli.CACLIBusiness.getCACLIBusiness().cacliQueryBusiness(dataMap);");
		writ.write("\r\n");
		writ.write("returnData(dataMap);");
		writ.write("\r\n");
		writ.write("if(dataMap.get(\"resultstate\").equals(1)){");
		writ.write("throw new Exception(\"\") ;");
		writ.write("}");
		writ.flush();
		writ.close();
		
		File xlsfile = new File(f,beanItem.getScriptName().concat(".xls"));
		FileOutputStream out = new FileOutputStream(xlsfile);
		HSSFWorkbook workbook = new HSSFWorkbook(); 
		HSSFSheet sheet = workbook.createSheet();
	
		
		HSSFRow hrow = null;
		HSSFCell cell = null;
		if(beanItem.getVt().size()>0){
			hrow = sheet.createRow(0);
			cell = hrow.createCell(0);
			cell.setCellValue("栏位");
			cell = hrow.createCell(1);
			cell.setCellValue("默认值");
			cell = hrow.createCell(2);
			cell.setCellValue("栏位类型");
			cell = hrow.createCell(3);
			cell.setCellValue("栏位状态");
			cell = hrow.createCell(4);
			cell.setCellValue("描述");
		}
	    int row=1;
		for(int i = 0; i < beanItem.getVt().size(); i++) {
			String[] param = beanItem.getVt().get(i);
	    	hrow = sheet.createRow(row++);
	    	cell = hrow.createCell(0);
	    	cell.setCellValue(param[0]);
		    cell = hrow.createCell(1);
		    cell.setCellValue(param[1]);
		    cell = hrow.createCell(2);
		    String typevalue = "";
		    if("1".equals(param[5])){
		    		typevalue = "O";
		    	}else if ("2".equals(param[5])){
		    			 typevalue = "C";
		    	     }
		    	cell.setCellValue(typevalue);
		    	cell = hrow.createCell(3);
		    	String state = "";
		    if("1".equals(param[5])||"2".equals(param[5])){
		    			state = "H";
		    	}else{
		    		if("2".equals(param[4])){
		    			state = "H";
		    		}else if("0".equals(param[4])){
		    			state = "E";
		    		}
		    	}
		    cell.setCellValue(state);
		    cell = hrow.createCell(4);
		    cell.setCellValue(param[2]);
		}
		workbook.write(out);
		out.close();
	}
	
	/**
	 * Variant for comType 2, with getHSCOMData() as the map source and its own fixed backend call;
	 * everything else follows createScriptFile.
	 */
	public void createScriptFile2(ComponentBean beanItem,String path) throws Exception {
		File f = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\").concat(beanItem.getDataName()));
		File fxml = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\xml"));
		if(!f.exists())
			f.mkdirs();
		if(!fxml.exists())
			fxml.mkdirs();
		File filexml = new File(fxml, beanItem.getDataName().concat(".xml"));//创建xml文件
		filexml.createNewFile();
		File file = new File(f,beanItem.getScriptName().concat(".bsh"));
		file.createNewFile();
		
		Vector<String[]> vt=beanItem.getVt();
		
		FileWriter writ = new FileWriter(file);
		
		writ.write("source(\"D:\\\\publicFunction.bsh\");");
		writ.write("\r\n");
		writ.write("java.util.Map dataMap = getHSCOMData();");
		writ.write("\r\n");
		for(int i = 0;i<vt.size();i++){
        	String[] str = vt.get(i);
        	if(!"2".equals(str[5])) {
        		String sb = "dataMap.put(\"" + str[0].trim() +"\",ar.parameterData.getFrom(\""+str[0].trim()+"\"));";
        		writ.write(sb);
                writ.write("\r\n");
        	}  	
        }
		writ.write("com.ixvavex.hscom.HSCOMBussiness.getHSCOMBussiness().hscomQueryBusiness(dataMap);");
		writ.write("\r\n");
		writ.write("returnData(dataMap);");
		writ.write("\r\n");
		writ.write("if(dataMap.get(\"resultstate\").equals(1)){");
		writ.write("throw new Exception(\"\") ;");
		writ.write("}");
		writ.flush();
		writ.close();
		
		File xlsfile = new File(f,beanItem.getScriptName().concat(".xls"));
		FileOutputStream out = new FileOutputStream(xlsfile);
		HSSFWorkbook workbook = new HSSFWorkbook(); 
		HSSFSheet sheet = workbook.createSheet();
	
		
		HSSFRow hrow = null;
		HSSFCell cell = null;
		if(beanItem.getVt().size()>0){
			hrow = sheet.createRow(0);
			cell = hrow.createCell(0);
			cell.setCellValue("栏位");
			cell = hrow.createCell(1);
			cell.setCellValue("默认值");
			cell = hrow.createCell(2);
			cell.setCellValue("栏位类型");
			cell = hrow.createCell(3);
			cell.setCellValue("栏位状态");
			cell = hrow.createCell(4);
			cell.setCellValue("描述");
		}
	    int row=1;
		for(int i = 0; i < beanItem.getVt().size(); i++) {
			String[] param = beanItem.getVt().get(i);
	    	hrow = sheet.createRow(row++);
	    	cell = hrow.createCell(0);
	    	cell.setCellValue(param[0]);
		    cell = hrow.createCell(1);
		    cell.setCellValue(param[1]);
		    cell = hrow.createCell(2);
		    String typevalue = "";
		    if("1".equals(param[5])){
		    		typevalue = "O";
		    	}else if ("2".equals(param[5])){
		    			 typevalue = "C";
		    	     }
		    	cell.setCellValue(typevalue);
		    	cell = hrow.createCell(3);
		    	String state = "";
		    if("1".equals(param[5])||"2".equals(param[5])){
		    			state = "H";
		    	}else{
		    		if("2".equals(param[4])){
		    			state = "H";
		    		}else if("0".equals(param[4])){
		    			state = "E";
		    		}
		    	}
		    cell.setCellValue(state);
		    cell = hrow.createCell(4);
		    cell.setCellValue(param[2]);
		}
		workbook.write(out);
		out.close();
	}
	
	/**
	 * Variant for comType 3, with getGWData() as the map source and its own fixed client call.
	 */
	public void createScriptFile3(ComponentBean beanItem,String path) throws Exception {
		File f = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\").concat(beanItem.getDataName()));
		File fxml = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\xml"));
		if(!f.exists())
			f.mkdirs();
		if(!fxml.exists())
			fxml.mkdirs();
		File filexml = new File(fxml, beanItem.getDataName().concat(".xml"));//创建xml文件
		filexml.createNewFile();
		File file = new File(f,beanItem.getScriptName().concat(".bsh"));
		file.createNewFile();
		
		Vector<String[]> vt=beanItem.getVt();
		
		FileWriter writ = new FileWriter(file);
		
		//根网接口
		writ.write("source(\"D:\\\\publicFunction.bsh\");");
		writ.write("\r\n");
		writ.write("java.util.Map dataMap = getGWData();");
		writ.write("\r\n");
		for(int i = 0;i<vt.size();i++){
        	String[] str = vt.get(i);
        	if(!"2".equals(str[5])) {
        		String sb = "dataMap.put(\"" + str[0].trim() +"\",ar.parameterData.getFrom(\""+str[0].trim()+"\"));";
        		writ.write(sb);
                writ.write("\r\n");
        	}  	
        }
		writ.write("com.ixvavex.gw.GWClient.getInstance().gwQueryBusiness(dataMap);");
		writ.write("\r\n");
		writ.write("returnData(dataMap);");
		writ.write("\r\n");
		writ.write("if(dataMap.get(\"resultstate\").equals(1)){");
		writ.write("throw new Exception(\"\") ;");
		writ.write("}");
		writ.flush();
		writ.close();
		
		File xlsfile = new File(f,beanItem.getScriptName().concat(".xls"));
		FileOutputStream out = new FileOutputStream(xlsfile);
		HSSFWorkbook workbook = new HSSFWorkbook(); 
		HSSFSheet sheet = workbook.createSheet();
	
		
		HSSFRow hrow = null;
		HSSFCell cell = null;
		if(beanItem.getVt().size()>0){
			hrow = sheet.createRow(0);
			cell = hrow.createCell(0);
			cell.setCellValue("栏位");
			cell = hrow.createCell(1);
			cell.setCellValue("默认值");
			cell = hrow.createCell(2);
			cell.setCellValue("栏位类型");
			cell = hrow.createCell(3);
			cell.setCellValue("栏位状态");
			cell = hrow.createCell(4);
			cell.setCellValue("描述");
		}
	    int row=1;
		for(int i = 0; i < beanItem.getVt().size(); i++) {
			String[] param = beanItem.getVt().get(i);
	    	hrow = sheet.createRow(row++);
	    	cell = hrow.createCell(0);
	    	cell.setCellValue(param[0]);
		    cell = hrow.createCell(1);
		    cell.setCellValue(param[1]);
		    cell = hrow.createCell(2);
		    String typevalue = "";
		    if("1".equals(param[5])){
		    		typevalue = "O";
		    	}else if ("2".equals(param[5])){
		    			 typevalue = "C";
		    	     }
		    	cell.setCellValue(typevalue);
		    	cell = hrow.createCell(3);
		    	String state = "";
		    if("1".equals(param[5])||"2".equals(param[5])){
		    			state = "H";
		    	}else{
		    		if("2".equals(param[4])){
		    			state = "H";
		    		}else if("0".equals(param[4])){
		    			state = "E";
		    		}
		    	}
		    cell.setCellValue(state);
		    cell = hrow.createCell(4);
		    cell.setCellValue(param[2]);
		}
		workbook.write(out);
		out.close();
	}
	
	/**
	 * Variant for comType 4, with getXtTradeData() as the map source and its own fixed trade call.
	 */
	public void createScriptFile4(ComponentBean beanItem,String path) throws Exception {
		File f = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\").concat(beanItem.getDataName()));
		File fxml = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\xml"));
		if(!f.exists())
			f.mkdirs();
		if(!fxml.exists())
			fxml.mkdirs();
		File filexml = new File(fxml, beanItem.getDataName().concat(".xml"));//创建xml文件
		filexml.createNewFile();
		File file = new File(f,beanItem.getScriptName().concat(".bsh"));
		file.createNewFile();
		
		Vector<String[]> vt=beanItem.getVt();
		
		FileWriter writ = new FileWriter(file);
		
		//讯投接口
		writ.write("source(\"D:\\\\publicFunction.bsh\");");
		writ.write("\r\n");
		writ.write("java.util.Map dataMap = getXtTradeData();");
		writ.write("\r\n");
		for(int i = 0;i<vt.size();i++){
        	String[] str = vt.get(i);
        	if(!"2".equals(str[5])) {
        		String sb = "dataMap.put(\"" + str[0].trim() +"\",ar.parameterData.getFrom(\""+str[0].trim()+"\"));";
        		writ.write(sb);
                writ.write("\r\n");
        	}  	
        }
		writ.write("com.ixvavex.xti.XtTradeBusiness.getInstance().xtTradeQueryBusiness(dataMap);");
		writ.write("\r\n");
		writ.write("returnData(dataMap);");
		writ.write("\r\n");
		writ.write("if(dataMap.get(\"resultstate\").equals(1)){");
		writ.write("throw new Exception(\"\") ;");
		writ.write("}");
		writ.flush();
		writ.close();
		
		File xlsfile = new File(f,beanItem.getScriptName().concat(".xls"));
		FileOutputStream out = new FileOutputStream(xlsfile);
		HSSFWorkbook workbook = new HSSFWorkbook(); 
		HSSFSheet sheet = workbook.createSheet();
	
		
		HSSFRow hrow = null;
		HSSFCell cell = null;
		if(beanItem.getVt().size()>0){
			hrow = sheet.createRow(0);
			cell = hrow.createCell(0);
			cell.setCellValue("栏位");
			cell = hrow.createCell(1);
			cell.setCellValue("默认值");
			cell = hrow.createCell(2);
			cell.setCellValue("栏位类型");
			cell = hrow.createCell(3);
			cell.setCellValue("栏位状态");
			cell = hrow.createCell(4);
			cell.setCellValue("描述");
		}
	    int row=1;
		for(int i = 0; i < beanItem.getVt().size(); i++) {
			String[] param = beanItem.getVt().get(i);
	    	hrow = sheet.createRow(row++);
	    	cell = hrow.createCell(0);
	    	cell.setCellValue(param[0]);
		    cell = hrow.createCell(1);
		    cell.setCellValue(param[1]);
		    cell = hrow.createCell(2);
		    String typevalue = "";
		    if("1".equals(param[5])){
		    		typevalue = "O";
		    	}else if ("2".equals(param[5])){
		    			 typevalue = "C";
		    	     }
		    	cell.setCellValue(typevalue);
		    	cell = hrow.createCell(3);
		    	String state = "";
		    if("1".equals(param[5])||"2".equals(param[5])){
		    			state = "H";
		    	}else{
		    		if("2".equals(param[4])){
		    			state = "H";
		    		}else if("0".equals(param[4])){
		    			state = "E";
		    		}
		    	}
		    cell.setCellValue(state);
		    cell = hrow.createCell(4);
		    cell.setCellValue(param[2]);
		}
		workbook.write(out);
		out.close();
	}
	
	/**
	 * Variant for comType 5, with getGoldTradeData() as the map source and its own fixed trade
	 * call.
	 */
	public void createScriptFile5(ComponentBean beanItem,String path) throws Exception {
		File f = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\").concat(beanItem.getDataName()));
		File fxml = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\xml"));
		if(!f.exists())
			f.mkdirs();
		if(!fxml.exists())
			fxml.mkdirs();
		File filexml = new File(fxml, beanItem.getDataName().concat(".xml"));//创建xml文件
		filexml.createNewFile();
		File file = new File(f,beanItem.getScriptName().concat(".bsh"));
		file.createNewFile();
		
		Vector<String[]> vt=beanItem.getVt();
		
		FileWriter writ = new FileWriter(file);
		
		writ.write("source(\"D:\\\\publicFunction.bsh\");");
		writ.write("\r\n");
		writ.write("java.util.Map dataMap = getGoldTradeData();");
		writ.write("\r\n");
		for(int i = 0;i<vt.size();i++){
        	String[] str = vt.get(i);
        	if(!"2".equals(str[5])) {
        		String sb = "dataMap.put(\"" + str[0].trim() +"\",ar.parameterData.getFrom(\""+str[0].trim()+"\"));";
        		writ.write(sb);
                writ.write("\r\n");
        	}  	
        }
		writ.write("com.ixvavex.KSGoldTradeBusiness.getInstance().fundQueryBusiness(dataMap);");
		writ.write("\r\n");
		writ.write("returnData(dataMap);");
		writ.write("\r\n");
		writ.write("if(dataMap.get(\"resultstate\").equals(1)){");
		writ.write("throw new Exception(\"\") ;");
		writ.write("}");
		writ.flush();
		writ.close();
		
		File xlsfile = new File(f,beanItem.getScriptName().concat(".xls"));
		FileOutputStream out = new FileOutputStream(xlsfile);
		HSSFWorkbook workbook = new HSSFWorkbook(); 
		HSSFSheet sheet = workbook.createSheet();
	
		
		HSSFRow hrow = null;
		HSSFCell cell = null;
		if(beanItem.getVt().size()>0){
			hrow = sheet.createRow(0);
			cell = hrow.createCell(0);
			cell.setCellValue("栏位");
			cell = hrow.createCell(1);
			cell.setCellValue("默认值");
			cell = hrow.createCell(2);
			cell.setCellValue("栏位类型");
			cell = hrow.createCell(3);
			cell.setCellValue("栏位状态");
			cell = hrow.createCell(4);
			cell.setCellValue("描述");
		}
	    int row=1;
		for(int i = 0; i < beanItem.getVt().size(); i++) {
			String[] param = beanItem.getVt().get(i);
	    	hrow = sheet.createRow(row++);
	    	cell = hrow.createCell(0);
	    	cell.setCellValue(param[0]);
		    cell = hrow.createCell(1);
		    cell.setCellValue(param[1]);
		    cell = hrow.createCell(2);
		    String typevalue = "";
		    if("1".equals(param[5])){
		    		typevalue = "O";
		    	}else if ("2".equals(param[5])){
		    			 typevalue = "C";
		    	     }
		    	cell.setCellValue(typevalue);
		    	cell = hrow.createCell(3);
		    	String state = "";
		    if("1".equals(param[5])||"2".equals(param[5])){
		    			state = "H";
		    	}else{
		    		if("2".equals(param[4])){
		    			state = "H";
		    		}else if("0".equals(param[4])){
		    			state = "E";
		    		}
		    	}
		    cell.setCellValue(state);
		    cell = hrow.createCell(4);
		    cell.setCellValue(param[2]);
		}
		workbook.write(out);
		out.close();
	}
	
	/**
	 * Variant for comType 6, with getJSpxTradeData() as the map source and its own fixed trader
	 * call.
	 */
	public void createScriptFile6(ComponentBean beanItem,String path) throws Exception {
		File f = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\").concat(beanItem.getDataName()));
		File fxml = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\xml"));
		if(!f.exists())
			f.mkdirs();
		if(!fxml.exists())
			fxml.mkdirs();
		File filexml = new File(fxml, beanItem.getDataName().concat(".xml"));//创建xml文件
		filexml.createNewFile();
		File file = new File(f,beanItem.getScriptName().concat(".bsh"));
		file.createNewFile();
		
		Vector<String[]> vt=beanItem.getVt();
		
		FileWriter writ = new FileWriter(file);
		
		//JSpx接口
		writ.write("source(\"D:\\\\publicFunction.bsh\");");
		writ.write("\r\n");
		writ.write("java.util.Map dataMap = getJSpxTradeData();");
		writ.write("\r\n");
		for(int i = 0;i<vt.size();i++){
        	String[] str = vt.get(i);
        	if(!"2".equals(str[5])) {
        		String sb = "dataMap.put(\"" + str[0].trim() +"\",ar.parameterData.getFrom(\""+str[0].trim()+"\"));";
        		writ.write(sb);
                writ.write("\r\n");
        	}  	
        }
		writ.write("com.ixvavex.JSpxTrader.JSpxTraderBusiness.getInstance().fundJSpxTraderBusiness(dataMap);");
		writ.write("\r\n");
		writ.write("returnData(dataMap);");
		writ.write("\r\n");
		writ.write("if(dataMap.get(\"resultstate\").equals(1)){");
		writ.write("throw new Exception(\"\") ;");
		writ.write("}");
		writ.flush();
		writ.close();
		
		File xlsfile = new File(f,beanItem.getScriptName().concat(".xls"));
		FileOutputStream out = new FileOutputStream(xlsfile);
		HSSFWorkbook workbook = new HSSFWorkbook(); 
		HSSFSheet sheet = workbook.createSheet();
	
		
		HSSFRow hrow = null;
		HSSFCell cell = null;
		if(beanItem.getVt().size()>0){
			hrow = sheet.createRow(0);
			cell = hrow.createCell(0);
			cell.setCellValue("栏位");
			cell = hrow.createCell(1);
			cell.setCellValue("默认值");
			cell = hrow.createCell(2);
			cell.setCellValue("栏位类型");
			cell = hrow.createCell(3);
			cell.setCellValue("栏位状态");
			cell = hrow.createCell(4);
			cell.setCellValue("描述");
		}
	    int row=1;
		for(int i = 0; i < beanItem.getVt().size(); i++) {
			String[] param = beanItem.getVt().get(i);
	    	hrow = sheet.createRow(row++);
	    	cell = hrow.createCell(0);
	    	cell.setCellValue(param[0]);
		    cell = hrow.createCell(1);
		    cell.setCellValue(param[1]);
		    cell = hrow.createCell(2);
		    String typevalue = "";
		    if("1".equals(param[5])){
		    		typevalue = "O";
		    	}else if ("2".equals(param[5])){
		    			 typevalue = "C";
		    	     }
		    	cell.setCellValue(typevalue);
		    	cell = hrow.createCell(3);
		    	String state = "";
		    if("1".equals(param[5])||"2".equals(param[5])){
		    			state = "H";
		    	}else{
		    		if("2".equals(param[4])){
		    			state = "H";
		    		}else if("0".equals(param[4])){
		    			state = "E";
		    		}
		    	}
		    cell.setCellValue(state);
		    cell = hrow.createCell(4);
		    cell.setCellValue(param[2]);
		}
		workbook.write(out);
		out.close();
	}
	
	/**
	 * Variant for comType 7: it sources a different helper script, starts the map with getData()
	 * and calls a client class from another package.
	 */
	public void createScriptFile7(ComponentBean beanItem,String path) throws Exception {
		File f = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\").concat(beanItem.getDataName()));
		File fxml = new File(path.concat(beanItem.getProjectId().toString()).concat("\\components\\xml"));
		if(!f.exists())
			f.mkdirs();
		if(!fxml.exists())
			fxml.mkdirs();
		File filexml = new File(fxml, beanItem.getDataName().concat(".xml"));//创建xml文件
		filexml.createNewFile();
		File file = new File(f,beanItem.getScriptName().concat(".bsh"));
		file.createNewFile();
		
		Vector<String[]> vt=beanItem.getVt();
		
		FileWriter writ = new FileWriter(file);
		
		writ.write("source(\"D:\\\\kesbPublicFunction.bsh\");");
		writ.write("\r\n");
		writ.write("java.util.Map dataMap = getData();");
		writ.write("\r\n");
		for(int i = 0;i<vt.size();i++){
        	String[] str = vt.get(i);
        	if(!"2".equals(str[5])) {
        		String sb = "dataMap.put(\"" + str[0].trim() +"\",ar.parameterData.getFrom(\""+str[0].trim()+"\"));";
        		writ.write(sb);
                writ.write("\r\n");
        	}  	
        }
		writ.write("com.szkingdom.kesbcli.KESBClientBusiness.getInstance().KESBCliBusiness(dataMap);");
		writ.write("\r\n");
		writ.write("returnData(dataMap);");
		writ.write("\r\n");
		writ.write("if(dataMap.get(\"resultstate\").equals(1)){");
		writ.write("throw new Exception(\"\") ;");
		writ.write("}");
		writ.flush();
		writ.close();
		
		File xlsfile = new File(f,beanItem.getScriptName().concat(".xls"));
		FileOutputStream out = new FileOutputStream(xlsfile);
		HSSFWorkbook workbook = new HSSFWorkbook(); 
		HSSFSheet sheet = workbook.createSheet();
	
		
		HSSFRow hrow = null;
		HSSFCell cell = null;
		if(beanItem.getVt().size()>0){
			hrow = sheet.createRow(0);
			cell = hrow.createCell(0);
			cell.setCellValue("栏位");
			cell = hrow.createCell(1);
			cell.setCellValue("默认值");
			cell = hrow.createCell(2);
			cell.setCellValue("栏位类型");
			cell = hrow.createCell(3);
			cell.setCellValue("栏位状态");
			cell = hrow.createCell(4);
			cell.setCellValue("描述");
		}
	    int row=1;
		for(int i = 0; i < beanItem.getVt().size(); i++) {
			String[] param = beanItem.getVt().get(i);
	    	hrow = sheet.createRow(row++);
	    	cell = hrow.createCell(0);
	    	cell.setCellValue(param[0]);
		    cell = hrow.createCell(1);
		    cell.setCellValue(param[1]);
		    cell = hrow.createCell(2);
		    String typevalue = "";
		    if("1".equals(param[5])){
		    		typevalue = "O";
		    	}else if ("2".equals(param[5])){
		    			 typevalue = "C";
		    	     }
		    	cell.setCellValue(typevalue);
		    	cell = hrow.createCell(3);
		    	String state = "";
		    if("1".equals(param[5])||"2".equals(param[5])){
		    			state = "H";
		    	}else{
		    		if("2".equals(param[4])){
		    			state = "H";
		    		}else if("0".equals(param[4])){
		    			state = "E";
		    		}
		    	}
		    cell.setCellValue(state);
		    cell = hrow.createCell(4);
		    cell.setCellValue(param[2]);
		}
		workbook.write(out);
		out.close();
	}
	
	

	@Override
	public List<JSONObject> getAllScriptNameListByParentId(Integer parentId,int projectId) {
		List<JSONObject> returnList=new ArrayList<JSONObject>();
		getAllScriptNameListTreeByParenyId(returnList, parentId,projectId);
		return returnList;
	}
	
	/**
	 * Level-1 rows are collected and any other row is descended into by pk_id. For G1 containing
	 * L1 and G2, where G2 contains L2, the result is [L1, L2].
	 */
	private void getAllScriptNameListTreeByParenyId(List<JSONObject> returnList,Integer parentId,int projectId){
		List<JSONObject> tempList=comDao.getAllScriptNameListByParentId(parentId,projectId);
		for (JSONObject tempJson : tempList) {
			if(tempJson.getInt("level")==1){
				returnList.add(tempJson);
			}else{
				getAllScriptNameListTreeByParenyId(returnList, tempJson.getInt("pk_id"),projectId);
			}
		}
	}
	
	

	@Override
	public JSONObject addComponentData(JSONObject paramObj) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag",true);
		try {
			Integer projectId=paramObj.getInt("projectId");
			String dataName=paramObj.getString("dataName");
			String scriptName=paramObj.getString("scriptName");
			String path=paramObj.getString("path");
			int comId=paramObj.getInt("comId");
			ComponentData cdata=new ComponentData();
			cdata.setParam(paramObj.getString("paramName"));
			cdata.setValue(paramObj.getString("paramValue"));
			cdata.setDescription(paramObj.getString("desc"));
			cdata.setReadType(paramObj.getInt("readValue"));
			cdata.setShowType(paramObj.getInt("showType"));
			
			int result=comDao.addComponentData(cdata,projectId,comId);
			if(result>0){
				List<ComponentData> dataList=new ArrayList<ComponentData>();
				dataList.add(cdata);
				insertDateSript(dataName, path, scriptName, dataList,result,paramObj.getInt("runId"));
			}else{
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "参数名称已存在！");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}

	@Override
	public JSONObject deleteComponentData(JSONObject paramObj) {
		JSONObject returnJson=new JSONObject();
		returnJson.put("flag", true);
		try {
			Integer projectId=paramObj.getInt("projectId");
			List<ComponentData> dataList=new ArrayList<ComponentData>();
			List<ComponentData> dataListLast = new ArrayList<ComponentData>();
			JSONArray deleteItems=paramObj.getJSONArray("deleteItems");
			JSONArray lastItems=paramObj.getJSONArray("lastItems");
			String dataName=paramObj.getString("dataName");
			String scriptName=paramObj.getString("scriptName");
			String path=paramObj.getString("path");
			int comId=paramObj.getInt("comId");
			int runId=paramObj.getInt("runId");
			JSONObject detailObj=null;
			ComponentData cdata=null;
			for(int i=0;i<deleteItems.size();i++){
				detailObj=deleteItems.getJSONObject(i);
				
				cdata=new ComponentData();
				cdata.setPkId(detailObj.getInt("paramId"));
				dataList.add(cdata);
			}
			comDao.deleteComponentData(dataList, projectId,comId);
			
			for (int i = 0; i < lastItems.size(); i++) {
				detailObj = lastItems.getJSONObject(i);
				cdata = new ComponentData();
				cdata.setPkId(detailObj.getInt("paramId"));
				cdata.setParam(detailObj.getString("paramField"));
				cdata.setValue(detailObj.getString("paramValue"));
				cdata.setReadType(detailObj.getInt("readValue"));
				cdata.setShowType(detailObj.getInt("showType"));
				cdata.setDescription(detailObj.getString("desc"));
				dataListLast.add(cdata);
			}
			this.deleteDateSript(dataName, path, scriptName, dataListLast,runId);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			returnJson.put("flag", false);
		}
		return returnJson;
	}
	
	@Override
	public JSONObject getComAbsViewNodes(JSONObject params) {
		JSONObject json=new JSONObject();
		json.put("flag", true);
		try {
			String path = params.getString("path");
			String cfgPath=path.concat("/WEB-INF/classes");
			String scrPath=path.concat("/file/").concat(params.getString("projectId")).concat("/components/").concat(params.getString("dataName")).concat("/").concat(params.getString("scriptName"));
			String objPath=path.concat("/file/").concat(params.getString("projectId")).concat("/components/xml/").concat(params.getString("dataName")).concat(".xml");
			Parse.initKeyWord(objPath, cfgPath);
			AbsViewNode nodes = Parse.getNodeRoot(scrPath,cfgPath);
			JSONArray stepNodes = AbsViewNodeToJson(nodes,1,0,scrPath);
			json.put("stepNodes", stepNodes);
			AbsViewNode innerNodes = Parse.getArFunctionNode();
			JSONArray innerFunNodes = AbsViewNodeToJson(innerNodes,0,0,scrPath);
			json.put("innerNodes", innerFunNodes);
			AbsViewNode arNodes = Parse.getObjNode();
			JSONArray arFunNodes = AbsViewNodeToJson(arNodes,1,0,scrPath);
			json.put("arNodes", arFunNodes);
			AbsViewNode codeNodes = Parse.getCodeNode();
			JSONArray codes = AbsViewNodeToJson(codeNodes,0,0,scrPath);
			json.put("codeNodes", codes);
			AbsViewNode userNodes = Parse.getUserCode();
			JSONArray userCodes = AbsViewNodeToJson(userNodes,0,0,scrPath);
			json.put("userCodes", userCodes);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			json.put("flag", false);
		}
		return json;
	}
	
	/**
	 * Converts each child node into JSON, replacing null strings with "" and null arrays with
	 * empty arrays, and recurses into children. imageData is loaded from the node's image name
	 * relative to the script path, and properties are added only when the node has any.
	 */
	private JSONArray AbsViewNodeToJson(AbsViewNode nodes,int id,int pid,String path) {
		JSONArray children = new JSONArray();
		for(int i=0;i<nodes.getChildCount();i++){
			JSONObject obj = new JSONObject();
			AbsViewNode item = (AbsViewNode) nodes.getChildAt(i);
			obj.put("itemName",item.returnItemName()!=null?item.returnItemName():"");
			obj.put("itemNodeName", item.getItemName()!=null?item.getItemName():"");
			obj.put("nodeName",item.getNodeName()!=null?item.getNodeName():"");
			obj.put("controlName",item.getControlName()!=null?item.getControlName():"");
			obj.put("params",item.getParameter()!=null?item.getParameter():new String[0]);
			obj.put("type", item.getType());
			obj.put("values",item.getValues()!=null?item.getValues():new String[0]);
			obj.put("iconPath",item.getIconPath() !=null?item.getIconPath():"");
			obj.put("steroType",item.getSterotype()!=null?item.getSterotype():"");
			obj.put("condition",item.getCondition()!=null?item.getCondition():"");
			obj.put("notation",item.getNotation()!=null?item.getNotation():"");
			obj.put("loopType",item.getLoopType()!=null?item.getLoopType():"");
			obj.put("init",item.getInit()!=null?item.getInit():"");
			obj.put("increMent",item.getIncreMent()!=null?item.getIncreMent():"");
			obj.put("identifier",item.getIdentifier()!=null?item.getIdentifier():"");
			obj.put("imageName",item.getImageName()!=null?item.getImageName():"");
			obj.put("imageData", getImageByte(obj.getString("imageName"), path));
			obj.put("fullName", item.getFullName()!=null?item.getFullName():"");
			obj.put("functionName", item.returnFunctionName()!=null?item.returnFunctionName():"");
			if(item.getProperties()!=null&&item.getProperties().size()>0){
				obj.put("properties", this.getNodeProperty(item.getProperties()));
			}
			if(item.getChildCount()>0){
				JSONArray tmpArr = this.AbsViewNodeToJson(item, id+i+1,id+i,path);
				obj.put("children", tmpArr);
			}
			children.add(obj);
		}
		return children;
	}
	
	/**
	 * For a script path ".../login" and image "btn", the file read is ".../login.img\btn.jpg". An
	 * empty name returns null, which is what the imageData key receives.
	 */
	private byte[] getImageByte(String imageName,String path){
		if("".equals(imageName)){
			return null;
		}else{
			String imgPath = path.concat(".img\\").concat(imageName).concat(".jpg");
			IOperateFile ioFile = FlexDAOFactory.getInstance().getOperateFile();
			return ioFile.loadFile(new File(imgPath));
		}	
	}
	
	/**
	 * The key "class" is renamed "className". Each value becomes [value, weight > 0], so weight
	 * "3" gives true and "0" gives false; a non-numeric weight throws NumberFormatException.
	 */
	private JSONArray getNodeProperty(TreeSet<ObjectProperty> properties){
		JSONArray atts = new JSONArray();
		for(ObjectProperty pro : properties){
			JSONObject att = new JSONObject();
			att.put ((pro.getKey().equals("class")?pro.getKey()+"Name":pro.getKey()), new Object[]{pro.getValue(), (Integer.parseInt(pro.getWeight()) >0 ? true : false)});
			atts.add(att);
		}
		return atts;
	}
	
	@Override
	public boolean saveScriptionByViewNode(JSONObject params) {
		try {	
			String dataArr = params.getString("dataArr");
			JSONArray data = JSONArray.fromObject(dataArr);
			String objArr = params.getString("objArr");
			JSONArray objdataArr = JSONArray.fromObject(objArr);
			String script = Parse.viewToCode(data,0);
			System.out.println(script);
				String path = params.getString("path");
				String scrPath=path.concat("/file/").concat(params.getString("projectId")).concat("/components/").concat(params.getString("dataName")).concat("/").concat(params.getString("scriptName")).concat(".bsh");
				String objPath=path.concat("/file/").concat(params.getString("projectId")).concat("/components/xml/").concat(params.getString("dataName")).concat(".xml");
				Parse.saveText(script, scrPath);
				Parse.saveObject(objdataArr, objPath);
				return true;
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public JSONObject getObjNodeComponent(JSONObject params) {
		JSONObject json=new JSONObject();
		json.put("flag", true);
		try {
			Vector<ComponentFunction> vector = Parse.getComponentFunction();
			JSONArray componentFun = this.ComponentFunctionToJson(vector);
			json.put("componentFun", componentFun);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			json.put("flag", false);
		}
		return json;
	}
	
	/**
	 * comName is the function's toString(); identifier, parameters and default values are passed
	 * through unchanged.
	 */
	private JSONArray ComponentFunctionToJson(Vector<ComponentFunction> vector){
		JSONArray component = new JSONArray();
		for(int i = 0;i<vector.size();i++){
			JSONObject obj = new JSONObject();
			ComponentFunction com = vector.get(i);
			obj.put("comName", com.toString());
			obj.put("comIdentifier", com.getIdentifier());
			obj.put("comParameter", com.getParameter());
			obj.put("comValues", com.getDefaultValue());
			component.add(obj);
		}
		return component;
	}
	
	@Override
	public JSONObject saveXmlObjectNode(JSONObject params) {
		JSONObject returnObj=new JSONObject();
		returnObj.put("flag", true);
		try {
			String data = params.getString("data");
			JSONArray dataArr = JSONArray.fromObject(data);
			String path = params.getString("path");
			String xmlPath=path.concat("/file/").concat(params.getString("projectId")).concat("/components/xml/").concat(params.getString("dataName")).concat(".xml");
			Parse.saveObject(dataArr, xmlPath);
		} catch (Exception e) {
			returnObj.put("flag", false);
			e.printStackTrace();
			log.error(e.getMessage());
		}
		
		return returnObj;
	}

	@Override
	public JSONObject updateImpComponentBaseInfoAndFile(List<FileItem> fileItems, JSONObject param) {
		JSONObject resultObj=new JSONObject();
		resultObj.put("flag",true);
		int id = Integer.parseInt(param.getString("id"));
		Integer projectId = param.getInt("projectId");
		Integer parentId = param.getInt("parentId");
		String comName = param.getString("comName");
		
		try {
			boolean flag=comDao.isComNameExist(comName, parentId, projectId, id, 2);//判断组件名是否存在
			if(flag){
				resultObj.put("flag",false);
				resultObj.put("errorInfo", "组件名已存在!");
			}
		} catch (SQLException e1) {
			resultObj.put("flag",false);
			resultObj.put("errorInfo", "修改失败!");
			e1.printStackTrace();
		}
		// A taken name or a failed check stops here, before any file is written.
		if(!resultObj.getBoolean("flag")){
			return resultObj;
		}
		String path = param.getString("path");
		String dataName = param.getString("dataName");
		String groupName = param.getString("groupName");
		String userName = param.getString("userName");
		String tier = param.getString("tier");
		Integer comType = Integer.valueOf(param.getInt("comType"));
		String description = param.getString("description");
		List<ComponentBean> result=new ArrayList<ComponentBean>();
		ComponentBean bean=null;
		String ERROR="";
		String WARNING="";
		String[] headerArray=new String[]{
				"栏位","默认值","栏位类型","栏位状态","描述"};
		Pattern pattern = Pattern.compile("[A-Z]+");
		
		File f;
		File fd = new File(path.concat("tmpFile"));
		if(!fd.exists()){
			fd.mkdirs();
		}
		
		for (FileItem item : fileItems) {
			if(item.isFormField())
				continue;
			f = new File(path.concat("tmpFile\\").concat(StringUtil.getTime().toString()).concat(".xls"));
			try {
				if(item.getName().endsWith(".xls"))
					item.write(f);
				if(!f.exists())
					continue;
				InputStream in = new FileInputStream(f);  
				HSSFWorkbook workbook = new HSSFWorkbook(in);  
				for (int k = 0; k < workbook.getNumberOfSheets(); k++) {  
					HSSFSheet shSetData = workbook.getSheetAt(k);  
					if(shSetData==null)
						continue;
					HSSFRow hssfHead = shSetData.getRow(0);
					for (int i = 0; i < 5; i++) {
						HSSFCell cell=hssfHead.getCell(i);
						String value=this.getStringCellValue(cell).trim();
						if(!value.equals(headerArray[i])){
							ERROR = ERROR+"创建组件失败，原因："+headerArray[i]+"栏位异常。";
						}
					}
					HSSFRow hssfFirstSTART = shSetData.getRow(1);
					HSSFCell cellSTART = hssfFirstSTART.getCell(0);
					String valueSTART=this.getStringCellValue(cellSTART);
					if(!valueSTART.startsWith("START:")){
						ERROR = ERROR+"创建组件失败，原因：第二行缺少“START:XXX”字段。";
					}
					//从第二行开始，起始行为第二行
					Integer row=1;
					HSSFRow hssfRow = shSetData.getRow(row++);
					while(hssfRow!=null){
						// 判断每行第一栏是否以START开头，为空则跳出，认为文件结束
						HSSFCell cell=hssfRow.getCell(0);
						if(cell==null)
							break;
						String value=this.getStringCellValue(cell);
						if(value.startsWith("START:")){
							if(value.trim().length()<=6){
								ERROR = ERROR+"创建组件失败，原因：START:后不能为空。"+"错误行号："+(row+1);
								break;
							}
							String beanName=value.trim().substring(value.indexOf(":")+1, value.length());
							bean=new ComponentBean();
							bean.setPkId(id);
							bean.setName(comName);
							bean.setScriptName(beanName);
							
							bean.setProjectId(projectId);
							bean.setParentId(parentId);
							bean.setGroupName(groupName);
							bean.setLevel(1);
							bean.setType(1);
							bean.setExtendId(0);
							bean.setRunnerId(2);
							bean.setDataName(dataName);
							bean.setDescription(description);
							bean.setRootName("rootName");
							bean.setCreateDate(userName);
							bean.setCreateDate(StringUtil.getNow1());
							bean.setTier(tier.concat("000"));
							// Maps comType to the label stored in default1; any value not listed
							// gets the same label as case 2.
							switch (comType) {
							case 0:
								bean.setDefault1("快速交易");
								break;
							case 2:
								bean.setDefault1("恒生接口");
								break;
							case 3:
								bean.setDefault1("根网接口");
								break;
							case 4:
								bean.setDefault1("讯投接口");
								break;
							case 5:
								bean.setDefault1("贵金属交易");
								break;

							default:bean.setDefault1("恒生接口");
								break;
							}
							StringBuilder warningBuilder = new StringBuilder();
							// Unlike the import, comType itself is passed to getScriptData, so
							// only values 1 and 2 add a parameter-list row.
							Map<Integer,Vector<String[]>> map=getScriptData(shSetData, row,warningBuilder,comType);
							WARNING = WARNING+warningBuilder.toString();
							Vector<String[]> tempvc=new Vector<String[]>();
							
							for (Integer key : map.keySet()) {
								tempvc=map.get(key);
								bean.setVt(map.get(key));
								row=key;
							}
							result.add(bean);
						}
						hssfRow = shSetData.getRow(row++);
					}
					if(ERROR.equals("")){
						for (int i=0; i<result.size(); i++) {
							ComponentBean beanItem=result.get(i);
							comDao.updateleaf(beanItem,beanItem.getVt(),projectId);
							File delteFile = new File(path + File.separatorChar + projectId + File.separatorChar + "components"+File.separatorChar+dataName);
							File[] deleteFiles= delteFile.listFiles();
							// Every existing file in the data folder is removed before the new
							// files are written, so the folder afterwards holds only the files
							// generated for this update.
							for(File file :deleteFiles){ //删除就有的脚本
								file.delete();
							}
							// -1 selects createScriptFile_1, 0 createScriptFile and 1–7 the
							// numbered variants; any other value updates the row and clears the
							// old files but writes no new ones.
							switch (comType) {
							case -1:
								createScriptFile_1(beanItem, path);
								break;
							case 0:
								createScriptFile(beanItem, path);
								break;
							case 1:
								createScriptFile1(beanItem, path);
								break;
							case 2:
								createScriptFile2(beanItem, path);
								break;													
							case 3:
								createScriptFile3(beanItem, path);
								break;	
							case 4:
								createScriptFile4(beanItem, path);
								break;	
							case 5:
								createScriptFile5(beanItem, path);
								break;	
							case 6:
								createScriptFile6(beanItem, path);
								break;
							case 7:
								createScriptFile7(beanItem, path);
								break;	
							default:
								break;
							}
						}
					}
				}
				if(!WARNING.equals(""))
					resultObj.put("flag",new StringBuilder("修改成功!").append(WARNING).toString());
				if(!ERROR.equals(""))
					resultObj.put("flag",ERROR);
				
			} catch (Exception e) {
				resultObj.put("flag", "修改失败!");
				e.printStackTrace();
			}finally{
				f.delete();
			}
		}
		return resultObj;
	}


}

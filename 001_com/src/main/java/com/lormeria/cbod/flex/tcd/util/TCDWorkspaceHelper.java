/*
 * Maps a project id, requirement id and connection type onto a per-requirement workspace on disk,
 * and onto matching URL strings. initWorkspaceDir must run first, because it sets WORKSPACE_DIR,
 * TEMPFILE_DIR and the two context paths that every path and URL builder reads.
 * getRequirementWorkSpaceDir builds the base folder named connectType_pid_rid, and
 * getFileDirByType adds a subfolder or the XML file name chosen by a type constant. The
 * ScriptBandingInfo overloads unpack the ids and delegate, while the scene and image helpers join
 * a file name onto those folders.
 */
package com.lormeria.cbod.flex.tcd.util;

import com.lormeria.cbod.flex.tcd.bean.SceneBean;
import com.lormeria.cbod.flex.tcd.bean.ScriptBandingInfo;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBean;
import com.lormeria.cbod.flex.tcd.bean.TCDImagePath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * TCD 工作空间请参考： WORKSPACE_DIR目录下 ： 
 *           WORKSPACE_DIR
 *           	连接类型_项目ID_需求ID/
 *           		vkdDir/
 *           		imageDir/
 *           		sceneDir/
 *           		scriptBandInfo.xml
 * 
 *
 * 约定的类型值：
 * 	type_vkdDir  1 			vkdDir 文件夹
 * 	type_imageDir 2 		imageDir 文件夹
 * 	type_sceneDir 3			sceneDir 文件夹
 *  type_bandingInfo 4		scriptBandInfo.xml 文件
 *  
 *
 */
public class TCDWorkspaceHelper {
	/**
	 * Shared log4j logger; initWorkspaceDir logs the directories it creates and the context paths
	 * it sets.
	 */
	private final Logger log  = Logger.getLogger(TCDWorkspaceHelper.class);
	
	/**
	 * Set by initWorkspaceDir. SERVER_ROOT_DIR is joined to folder names with no separator, so it
	 * must already end in one.
	 */
	public String REAL_PATH;
	public String WORKSPACE_DIR ;  
	public String TEMPFILE_DIR ;
	public String SERVER_ROOT_DIR;
	
	/**
	 * Stay empty until initWorkspaceDir sets them; the URL builders read them directly.
	 */
	public String CONTEXTPATH="";
	public String CONTEXTPATHFILE="";

	/**
	 *  大的工作空间目录
	 *
	 */
	public final String workspace_Workspace = "tcd_workspace";
	public final String workspace_TempDir = "tcd_tempFile";
	
	public final String workspace_VKDDir = "vkdDir";  
	public final String workspace_ImageDir = "imageDir";	//PNG文件的保存路径
	public final String workspace_sceneDir = "sceneDir";
	public final String workspace_tempDir = "tempDir";	
	public final String workspace_BandingInfoPath = "scriptBandInfo.xml"; // 用户工作空间需求项与脚本之间的关系保存的文件
	
	/**
	 * Type codes for the switches below; any other value leaves the path at the requirement folder
	 * itself.
	 */
	public final int type_vkdDir = 1;
	public final int type_imageDir = 2;
	public final int type_sceneDir = 3;
	public final int type_bandingInfo = 4;
	
	
	
	/**
	 * Builds the two roots by plain concatenation, e.g. "/srv/app/" gives "/srv/app/tcd_workspace"
	 * and "/srv/app/tcd_tempFile", and creates each one only if it is missing.
	 */
	public void initWorkspaceDir(String REAL_PATH1,String CONTEXTPATH1){
		this.SERVER_ROOT_DIR = REAL_PATH1;
		this.WORKSPACE_DIR = SERVER_ROOT_DIR + workspace_Workspace;
		File WORKSPACE_FILE = new File(WORKSPACE_DIR);
		if(!WORKSPACE_FILE.exists()){
			WORKSPACE_FILE.mkdirs();
			log.info("WORKSPACE_DIR : "+WORKSPACE_DIR);
			}
		
		TEMPFILE_DIR = SERVER_ROOT_DIR + workspace_TempDir ;
		File TEMPFILE_FILE = new File(TEMPFILE_DIR);
		if(!TEMPFILE_FILE.exists()){
			TEMPFILE_FILE.mkdirs();
			log.info("TEMPFILE_DIR : "+TEMPFILE_DIR);
			}
		CONTEXTPATH = CONTEXTPATH1; //   /CBODTCD
		CONTEXTPATHFILE = CONTEXTPATH1+"File"; //   /CBODTCDFile
		log.info("CONTEXTPATH : "+CONTEXTPATH);
		log.info("CONTEXTPATHFILE : "+CONTEXTPATHFILE);
	}
	
	/**
	 * 创建用于保存对应ScriptBandingInfo相关的文件夹（此方法只适用于结合ScriptBandingInfo创建相关文件夹。）
	 * <br />要找到对应的文件夹请使用：getFileDirByType(int type,ScriptBandingInfo sbi)
	 * @param sbi 包含多个重要信息的对象
	 */
	public void createAndInitAllDir(ScriptBandingInfo sbi){
		// 创建和用户工作空间需求项相关的目录 
		File vkdDir = getFileDirByType(type_vkdDir, sbi);
		// mkdirs also creates the parent connectType_pid_rid folder, so no separate call is needed
		// for it.
		vkdDir.mkdirs();
		
		//创建 用户上传脚本中关联的PNG文件的保存路径
		vkdDir = getFileDirByType(type_imageDir, sbi);
		vkdDir.mkdirs();
		
		//创建TCD建模保存数据的文件夹
		vkdDir = getFileDirByType(type_sceneDir, sbi);
		vkdDir.mkdirs();
	}
	
	/**
	 * 获取该类型文件保存的文件夹对象
	 * @param type : 参见 本类的type_vkdDir，type_imageDir，type_sceneDir，type_bandingInfo
	 * @param pid
	 * @param rid
	 * @param connect_type
	 * @return
	 */
	public File getFileDirByType(int type, int pid, int rid, int connect_type) {
		
	
		// Reads WORKSPACE_DIR, so initWorkspaceDir must have run or the concat there throws a
		// NullPointerException.
		File REQ_WORKSPACE_DIR = getRequirementWorkSpaceDir(pid,rid,connect_type);
	
		// File drops the trailing separator that getRequirementWorkSpaceDir added, so one is
		// appended again before the subfolder name.
		String path = REQ_WORKSPACE_DIR.getAbsolutePath().concat(File.separator);
		// An unknown type falls through every case and returns the requirement folder.
		switch (type) {
		case type_vkdDir:
			path=path.concat(workspace_VKDDir).concat(File.separator);
			break;
		case type_imageDir:
			path=path.concat(workspace_ImageDir).concat(File.separator);
			break;
		case type_sceneDir:
			path=path.concat(workspace_sceneDir).concat(File.separator);
			break;
		// The only case that names a file, so no separator follows it.
		case type_bandingInfo:
			path=path.concat(workspace_BandingInfoPath);
			break;
		}
		return  new File(path);
		
	}

	
	/**
	 * <pre></pre>根据type类型获取对应的File对象
	 * 这里的参数更有业务意义
	 * @param type
	 * @param sbi
	 * @return
	 */
	public File getFileDirByType(int type, ScriptBandingInfo sbi) {

		// sbi must not be null; its three ids are passed on in pid, rid, connect type order.
		int pid = sbi.getProjectId();
		int rid = sbi.getRequirementId();
		int conType = sbi.getConnect_type();
		return getFileDirByType(type, pid, rid, conType);
	}

	/**
	 * Collects the .vks path for each image path whose scene file exists on disk, in list order;
	 * the result is empty when none exist.
	 */
	public List<String> getAllSceneBeanExistByTCDImageBean(TCDImageBean imageBean,ScriptBandingInfo sbi) {	
		List<String> tcdISMap = new ArrayList<String>();
		for(TCDImagePath imagePath:imageBean.getAllTCDImagePathList()){
			String path = getSceneBeanPathByTCDImagePath(imagePath,sbi);
			if(Utils.isFileExist(path)){
				tcdISMap.add(path);
			}
		}
		return tcdISMap;
	}
	

	/**
	 * <pre></pre>根据脚本文件对应的 PID、RID 和 CONNECT_TYPE 获取 连接类型_PID_RID 构成的工作空间目录
	 * @param pid
	 * @param rid
	 * @param conn_type
	 * @return
	 */
	public File getRequirementWorkSpaceDir(int pid,int rid,int conn_type) {
		// Example: WORKSPACE_DIR "/srv/app/tcd_workspace", conn_type 2, pid 10, rid 7 give
		// "/srv/app/tcd_workspace/2_10_7/" on a system using "/".
		String path1 = WORKSPACE_DIR.concat(File.separator);
		String path3 = path1.concat(conn_type+"").concat("_");
		String path4 = path3.concat(pid+"").concat("_");
		String path5 = path4.concat(rid+"").concat(File.separator);
		return new File(path5);
	}

	/**
	 * <pre></pre>获取临时文件夹的URL
	 * @param projectId
	 * @return
	 */
	public  String  getTempDirUrl(String projectId){
		  // Example: CONTEXTPATH "/CBODTCD" and projectId "5" give
		  // "/CBODTCD/file/5/tcd_tempFile/".
		  return CONTEXTPATH.concat("/file/").concat(projectId).concat("/")
		  .concat(workspace_TempDir).concat("/");
		}	
	
	public String getUserPath(String projectId){
		// The same segments as getTempDirUrl, but without the context path or a leading slash.
		return "file/".concat(projectId).concat("/").concat(workspace_TempDir).concat("/");
	}
	
	/**
	 * 根据 pid、rid 和 connect_type 来获取对应类型所在的url路径
	 * <br/>type_vkdDir vks文件夹；type_imageDir png相关；type_bandingInfo xml文件相关
	 * @param type：用来匹配对应的类型 
	 * @return 返回对应的url。如果类型无法匹配，则此路径为本次请求定位路径
	 * /CBODTCD/file/projectId/tcd_workspace/connecttype_pid_rid/"对应的文件夹名称"
	 */
	public String  getUrlByType( int type,int pid,int rid,int connect_type ){
		// pid fills both the project segment and the middle of the folder name; with pid 10,
		// connect_type 2, rid 7 and type_imageDir the result is
		// "/CBODTCD/file/10/tcd_workspace/2_10_7/imageDir/". URL segments always use "/", whatever
		// the OS.
		String REQ_WORKSPACE_DIR = "/file/"+pid+"/";
		String path1 = CONTEXTPATH.concat(REQ_WORKSPACE_DIR);
		String path2 = path1.concat(workspace_Workspace).concat("/");
		String path3 = path2.concat(connect_type+"").concat("_");
		String path4 = path3.concat(pid+"").concat("_");
		String path5 = path4.concat(rid+"").concat("/");
		String path = path5;
		switch (type) {
		case type_vkdDir:
			path=path.concat(workspace_VKDDir).concat("/");
			break;
		case type_imageDir:
			path=path.concat(workspace_ImageDir).concat("/");
			break;
		case type_sceneDir:
			path=path.concat(workspace_sceneDir).concat("/");
			break;
		case type_bandingInfo:
			path=path.concat(workspace_BandingInfoPath);
			break;
		}
		return  path;
	}
	/**
	 * 根据 pid、rid 和 connect_type 来获取对应类型所在的url路径
	 * <br/>type_vkdDir vks文件夹；type_imageDir png相关；type_bandingInfo xml文件相关
	 * @param type：用来匹配对应的类型 
	 * @return 返回对应的url。如果类型无法匹配，则此路径为本次请求定位路径
	 * /CBODTCDFile/projectId/tcd_workspace/connecttype_pid_rid/"对应的文件夹名称"
	 */
	public String  getUrlByTypefile( int type,int pid,int rid,int connect_type ){
		// The base segments here use File.separator while the subfolder suffix uses "/", so the
		// output equals getUrlByTypeFile's only where the separator is "/".
		String path1 = CONTEXTPATHFILE.concat(File.separator).concat(String.valueOf(pid)).concat(File.separator);
		String path2 = path1.concat(workspace_Workspace).concat(File.separator);
		String path3 = path2.concat(connect_type+"").concat("_");
		String path4 = path3.concat(pid+"").concat("_");
		String path5 = path4.concat(rid+"").concat(File.separator);
		String path = path5;
		switch (type) {
		case type_vkdDir:
			path=path.concat(workspace_VKDDir).concat("/");
			break;
		case type_imageDir:
			path=path.concat(workspace_ImageDir).concat("/");
			break;
		case type_sceneDir:
			path=path.concat(workspace_sceneDir).concat("/");
			break;
		case type_bandingInfo:
			path=path.concat(workspace_BandingInfoPath);
			break;
		}
		return  path;
	}
	/**
	 * 根据 pid、rid 和 connect_type 来获取对应类型所在的url路径
	 * <br/>type_vkdDir vks文件夹；type_imageDir png相关；type_bandingInfo xml文件相关
	 * @param type：用来匹配对应的类型 
	 * @return 返回对应的url。如果类型无法匹配，则此路径为本次请求定位路径
	 * /CBODTCDFile/projectId/tcd_workspace/connecttype_pid_rid/"对应的文件夹名称"
	 */
	public String  getUrlByTypeFile( int type,int pid,int rid,int connect_type ){
		// Example: pid 10, connect_type 2, rid 7 and type_sceneDir give
		// "/CBODTCDFile/10/tcd_workspace/2_10_7/sceneDir/" with CONTEXTPATHFILE "/CBODTCDFile".
		String REQ_WORKSPACE_DIR = "/"+pid+"/";
		String path1 = CONTEXTPATHFILE.concat(REQ_WORKSPACE_DIR);
		String path2 = path1.concat(workspace_Workspace).concat("/");
		String path3 = path2.concat(connect_type+"").concat("_");
		String path4 = path3.concat(pid+"").concat("_");
		String path5 = path4.concat(rid+"").concat("/");
		String path = path5;
		switch (type) {
		case type_vkdDir:
			path=path.concat(workspace_VKDDir).concat("/");
			break;
		case type_imageDir:
			path=path.concat(workspace_ImageDir).concat("/");
			break;
		case type_sceneDir:
			path=path.concat(workspace_sceneDir).concat("/");
			break;
		case type_bandingInfo:
			path=path.concat(workspace_BandingInfoPath);
			break;
		}
		return  path;
	}
	
	
	/**
	 * 通过对应的ScriptBandingInfo对象 来获取对应类型所在的类型的url路径
	 * <br/>type_vkdDir vks文件夹；type_imageDir png相关；type_bandingInfo xml文件相关
	 * @param type：用来匹配对应的类型 
	 * @param sbi：脚本文件在 本平台保存的所有相关信息
	 * @return 返回对应的url。如果类型无法匹配，则此路径为本次请求定位路径 /CBODTCD/file/projectId/tcd_workspace/connecttype_pid_rid/"对应的文件夹名称"
	 */
	public String getUrlByType(int type, ScriptBandingInfo sbi) {
		// The project id from sbi serves as pid, so it sets both the project segment and the
		// folder name.
		return getUrlByType(type,sbi.getProjectId(),sbi.getRequirementId(),sbi.getConnect_type() );
	}
	/**
	 * 通过对应的ScriptBandingInfo对象 来获取对应类型所在的类型的url路径
	 * <br/>type_vkdDir vks文件夹；type_imageDir png相关；type_bandingInfo xml文件相关
	 * @param type：用来匹配对应的类型 
	 * @param sbi：脚本文件在 本平台保存的所有相关信息
	 * @return 返回对应的url。如果类型无法匹配，则此路径为本次请求定位路径 /CBODTCDFile/projectId/tcd_workspace/connecttype_pid_rid/"对应的文件夹名称"
	 */
	public String getUrlByTypefile(int type, ScriptBandingInfo sbi) {
		return getUrlByTypefile(type,sbi.getProjectId(),sbi.getRequirementId(),sbi.getConnect_type() );
	}
	
	/**
	 * 通过对应的ScriptBandingInfo对象 来获取对应类型所在的类型的url路径
	 * <br/>type_vkdDir vks文件夹；type_imageDir png相关；type_bandingInfo xml文件相关
	 * @param type：用来匹配对应的类型 
	 * @param sbi：脚本文件在 本平台保存的所有相关信息
	 * @return 返回对应的url。如果类型无法匹配，则此路径为本次请求定位路径 /CBODTCDFile/projectId/tcd_workspace/connecttype_pid_rid/"对应的文件夹名称"
	 */
	public String getUrlByTypeFile(int type, ScriptBandingInfo sbi) {
		return getUrlByTypeFile(type,sbi.getProjectId(),sbi.getRequirementId(),sbi.getConnect_type() );
	}
	
	
	public String getSceneBeanPathByTCDImagePath(TCDImagePath tcdimagePath,ScriptBandingInfo sbi){
		// A File's string form has no trailing separator, so one is added before "<timeId>.vks"
		// inside sceneDir.
		return getFileDirByType(type_sceneDir, sbi)+File.separator+tcdimagePath.getTimeId()+".vks";
	}
	public String getSceneBeanPathBySceneBean(SceneBean sceneInfo,ScriptBandingInfo sbi) {
		return getFileDirByType(type_sceneDir, sbi)+File.separator+sceneInfo.getTimeId()+".vks";
	}

	public String getSceneBeanPathBySceneBean(String sceneBeanTimeId,ScriptBandingInfo sbi){
		return getFileDirByType(type_sceneDir, sbi)+File.separator+sceneBeanTimeId+".vks";
	}

	public String getSceneBeanPngPathBySceneBean(SceneBean sceneInfo,ScriptBandingInfo sbi) {
		// Appends the bean's stored PNG path as given, under imageDir of the same requirement
		// folder.
		return getFileDirByType(type_imageDir, sbi)+File.separator+sceneInfo.getPngImagePath();
	}

	public String getSceneBeanPngPathBySceneBean(TCDImagePath imagePath,ScriptBandingInfo sbi) {
		return getFileDirByType(type_imageDir, sbi)+File.separator+imagePath.getImagePath();
	}

	public String getImagePathByImage(ScriptBandingInfo sbi,TCDImageBean imageBean){
		// Unlike the scene helpers, no extension is added: the result is vkdDir joined with the
		// image bean's time id.
		String path = getFileDirByType(type_vkdDir, sbi).getAbsolutePath();
		path = path.concat(File.separator).concat(imageBean.getTimeId());
		return path;
	}
	
	
	
	
}

/*
 * Turns JSON requests into calls on a project-document DAO and wraps each DAO result in a
 * JSONObject under "list", "result" or "Id"; it also streams a stored document into an HTTP
 * response and mirrors a document tree into an SVN repository. Most methods read named keys from
 * the params object, fill a ProjectDocumentDto or AssignDocDto, and delegate. The only state
 * shared between calls is the DAO taken from FlexDAOFactory when the object is built. The SVN sync
 * parses the JSON tree with setAllchild, flattens it with getAllchild so that parents come before
 * children, creates the directories, then adds or modifies the files of each directory.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.testcenter.util.SVNClientUtils;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.AssignDocDto;
import com.lormeria.cbod.bean.ProjectDocumentDto;
import com.lormeria.cbod.bean.ResourceDto;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDocumentDao;
import com.lormeria.cbod.flex.service.inter.DocumentManagementService;
import com.lormeria.cbod.servlet.SessionConfigListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * The DAO field is fetched from the FlexDAOFactory singleton at construction and is the one
 * collaborator behind every data method below.
 */
public class DocumentManagementServiceImp implements DocumentManagementService {
	//定义项目文档的接口类
	private IProjectDocumentDao projectDocumentDao = FlexDAOFactory
			.getInstance()
			.getIProjectDocumentDao();

	@Override
	public JSONObject getProjectDocumentByProjectId(JSONObject params) {
		JSONObject json = new JSONObject();
		// In json-lib, getInt and getString throw when a key is absent, so a request missing
		// projectId, userId, flag or docFlag fails here instead of getting a default.
		int projectId = params.getInt("projectId");
		int userId = params.getInt("userId");
		String flag = params.getString("flag");
		String docFlag = params.getString("docFlag");
		List<ProjectDocumentDto> list = projectDocumentDao
				.getProjectDocumentByProjectId(projectId, flag, userId, docFlag);
		json.put("list", list);
		return json;
	}

	@Override
	public JSONObject insertProjectDoc(JSONObject json)  {
		JSONObject returnObj = new JSONObject();
		ProjectDocumentDto  projectDocumentDto=new ProjectDocumentDto ();
		try {
			// Each insert gets a fresh UUID as titleRand, and storeDir becomes privateUrl, the
			// local path that synchroDoc2Svn later reads the file bytes from.
			projectDocumentDto.setTitleRand(UUUid.getUUID());
			projectDocumentDto.setPrivateUrl(json.getString("storeDir"));
			projectDocumentDto.setTitle(json.getString("title"));
			projectDocumentDto.setProjectId(json.getInt("projectId"));
			projectDocumentDto.setAuthorId(json.getString("userId"));
			projectDocumentDto.setParentId(json.getString("parentId"));
			projectDocumentDto.setIsDeliverable(json.getString("isDeliverable"));
			projectDocumentDto.setIsTransfer(json.getString("isTransfer"));
			returnObj.put("result",projectDocumentDao.insertProjectDoc(projectDocumentDto));
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a missing key, is reported as result 0 instead of reaching
			// the caller.
			returnObj.put("result", 0);
		}
		return returnObj;
	}

	@Override
	public JSONObject getDocByParentId(JSONObject params) {
		JSONObject json = new JSONObject();
		List<ProjectDocumentDto> list = projectDocumentDao.getDocByParentId(params.getString("parentId"));
		json.put("list", list);
		return json;
	}

	@Override
	public JSONObject getDocSelfByParentId(JSONObject params) {
		JSONObject json = new JSONObject();
		List<ProjectDocumentDto> list = new ArrayList<ProjectDocumentDto>();
		try {
			// Unlike most methods here, a failure is wrapped in a RuntimeException and rethrown,
			// so the caller gets no JSON at all.
			list = projectDocumentDao.getDocSelfByParentId(
					params.getString("parentId"), params.getInt("userId"));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		json.put("list", list);
		return json;
	}

	@Override
	public JSONObject deleteProductDeliverables(JSONObject params) {
		JSONObject json = new JSONObject();
		json.put("result",
				projectDocumentDao.deleteProductDeliverables(params
						.getString("id")));
		return json;
	}

	@Override
	public JSONObject updateProductDeliverables(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		// result is preset to 0 so that a caught exception still leaves a result key; the DAO's
		// return value replaces it only when the update runs. Note the capitalised "Id" key.
		returnObj.put("result", 0);
		ProjectDocumentDto  projectDocumentDto= new ProjectDocumentDto();
		try {
		    projectDocumentDto.setPrivateUrl(param.getString("storeDir"));
		    projectDocumentDto.setTitle(param.getString("title"));
		    projectDocumentDto.setAuthorId(param.getString("userId"));
		    projectDocumentDto.setId(param.getString("Id"));
		    projectDocumentDto.setIsDeliverable(param.getString("isDeliverable"));
		    projectDocumentDto.setIsTransfer(param.getString("isTransfer"));
			returnObj.put("result",projectDocumentDao.updateProductDeliverables(projectDocumentDto));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	@Override
	public JSONObject updateProductDeliverablesNoFile(JSONObject param) {
		// Same pattern as the update above, but only the id and the two flags are sent; path,
		// title and author stay unset on the DTO.
		JSONObject returnObj = new JSONObject();
		returnObj.put("result", 0);
		ProjectDocumentDto projectDocumentDto= new ProjectDocumentDto();
		try {
			projectDocumentDto.setId(param.getString("Id"));
			projectDocumentDto.setIsDeliverable(param.getString("isDeliverable"));
			projectDocumentDto.setIsTransfer(param.getString("isTransfer"));
			returnObj.put("result",
					projectDocumentDao.updateProductDeliverablesNoFile(projectDocumentDto));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObj;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void downloadDocument(JSONObject params, HttpServletResponse response, String browserName) {
		InputStream is = null;
		ServletOutputStream out = null;
		try {
			// The requested path is decoded through Ixvavex.getUTFString before being turned into
			// a File.
			File file = new File(Ixvavex.getUTFString(params.getString("path")));
			String fileName = file.getName();
			// 只发送上传到 ContractDocument 目录下的文档
			String docRoot = new File(SessionConfigListener.realPath, "ContractDocument").getCanonicalPath() + File.separator;

			// getCanonicalPath resolves ".." and links, so ContractDocument/../x fails the prefix
			// test. The trailing separator on docRoot keeps a sibling such as
			// ContractDocument2/a.doc from matching. If the test fails, nothing is written and the
			// response body stays empty.
			if (file.exists() && file.getCanonicalPath().startsWith(docRoot)) {
				// For Firefox, the UTF-8 bytes are re-read as ISO-8859-1 so the header carries the
				// raw UTF-8 bytes. Other browsers get percent-encoding, e.g. "报告.doc" becomes
				// "%E6%8A%A5%E5%91%8A.doc".
				if (browserName.contains("Firefox")) {
					fileName = new String(fileName.getBytes("UTF-8"),
							"ISO-8859-1");
				} else {
					fileName = URLEncoder.encode(fileName, "UTF-8");
				}
				response.setContentType("application/x-msdownload");
				response.setHeader("Content-Disposition",
						"attachment;filename=" + fileName);

				byte[] byteArray = null;
				is = new FileInputStream(file);
				// The whole file goes into one array sized by available() and is sent with a
				// single write.
				int lenth = is.available();
				byteArray = new byte[lenth];
				is.read(byteArray);

				out = response.getOutputStream();
				out.write(byteArray);
				out.flush();
			}
		} catch (Exception ex) {
			// Errors are only printed; the caller of downloadDocument gets no signal.
			ex.printStackTrace();
		} finally {
			// Both streams are closed in finally, so they are released whether or not the copy
			// succeeded.
			try {
				if (is != null) {
					is.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
	}

	@Override
	public JSONObject isCurrentProjectComplete(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("result", projectDocumentDao.isCurrentProjectComplete(param.getString("Id")));
	      return returnObj;
	}

	@Override
	public JSONObject editProductDeliverables(JSONObject params) {
		JSONObject json = new JSONObject();
		json.put("result", projectDocumentDao.editProductDeliverables(
				params.getString("level"), params.getString("Id")));
		return json;
	}

	@Override
	public JSONObject addNode(JSONObject params) {
		JSONObject json = new JSONObject();
		try {
			ProjectDocumentDto item = new ProjectDocumentDto();
			item.setNodeName(params.getString("nodeName"));
			item.setProjectId(params.getInt("projectId"));
			item.setParentId(params.getString("parentId"));
			item.setClock(params.getString("clock"));
			item.setAuthor(params.getString("author"));
			item.setTypeFlag(params.getString("typeFlag"));
			// The DAO returns the id of the new node, and the response echoes the author back as
			// userId. On an exception the object comes back empty, without an Id.
			String Id = projectDocumentDao.addNode(item);
			json.put("Id", Id);
			json.put("userId", params.getString("author"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject changeNodeName(JSONObject params) {
		JSONObject json = new JSONObject();
		// As in the other node and assignment methods, a caught exception leaves json empty, so
		// callers must treat a missing result key as failure.
		try {
			json.put("result", projectDocumentDao.changeNodeName(
					params.getString("parentId"), params.getString("Id"),
					params.getString("nodeName")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject deleteNode(JSONObject params) {
		JSONObject json = new JSONObject();
		try {
			json.put("result", projectDocumentDao.deleteNode(params
					.getString("Id")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject clockProject(JSONObject params) {
		JSONObject json = new JSONObject();
		try {
			json.put("result",
					projectDocumentDao.clockProject(params.getInt("projectId")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject getAllassignByDocstructId(JSONObject params) {
		JSONObject json = new JSONObject();
		try {
			List<AssignDocDto> list = projectDocumentDao
					.getAllassignByDocstructId(params.getString("Id"));
			json.put("list", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject getSingleProject(JSONObject params) {
		JSONObject json = new JSONObject();
		json.put("result", projectDocumentDao.getSingleProject(params
				.getString("projectId")));
		return json;
	}

	@Override
	public JSONObject getResourceByTaskId(JSONObject params) {
		JSONObject json = new JSONObject();
		try {
			List<ResourceDto> list = projectDocumentDao
					.getResourceByTaskId(params.getString("taskId"));
			json.put("list", list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject getTaskDocById(JSONObject params) {
		JSONObject json = new JSONObject();
		List<AssignDocDto> list = projectDocumentDao.getTaskDocById(params
				.getString("Id"));
		json.put("list", list);
		return json;
	}

	@Override
	public JSONObject assignDoc(JSONObject params) {
		JSONObject json = new JSONObject();
		try {
			AssignDocDto assignDto = new AssignDocDto();
			// assignDoc sends structure_id, task_id and projectId, while cancelAssign below
			// identifies the row by task_id and structure_id only.
			assignDto.setStructure_id(params.getString("structure_id"));
			assignDto.setTask_id(params.getString("task_id"));
			assignDto.setProjectId(params.getString("projectId"));
			json.put("result", projectDocumentDao.assignDoc(assignDto));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public JSONObject cancelAssign(JSONObject params) {
		JSONObject json = new JSONObject();
		try {
			AssignDocDto assignDto = new AssignDocDto();
			assignDto.setTask_id(params.getString("task_id"));
			assignDto.setStructure_id(params.getString("structure_id"));
			json.put("result", projectDocumentDao.cancelAssign(assignDto));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * 根据项目ID同步文档到SVN
	 * 1:创建根目录失败  2:当前项目没有挂到SVN路径上;3:程序错误   4:文件同步错误;    5:创建项目目录失败
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	@Override
	public JSONObject synchroDoc2Svn(JSONObject params) {
		JSONObject json = new JSONObject();
		// Presetting "3" means any exception caught below leaves code 3; the early returns
		// overwrite it with 1, 2, 4 or 5.
		json.put("result", "3");
		// Locking on this instance makes concurrent syncs through the same service object run one
		// at a time against the repository.
		synchronized(this){
			SVNRepository repository = null;
			try {
				String parentPath = params.getString("parentPath");//项目父目录名称
				JSONObject tempVo = params.getJSONObject("tempVo");
				ProjectDocumentDto currentDto = new ProjectDocumentDto();
				currentDto.setId(tempVo.getString("Id"));
				// description fills both nodeName and description. description is later
				// overwritten with the node's full SVN path, while nodeName keeps the bare name
				// for building child paths.
				currentDto.setNodeName(tempVo.getString("description"));
				currentDto.setDescription(tempVo.getString("description"));
				currentDto.setTypeFlag(tempVo.getString("typeFlag"));
				
				// The children array is parsed only when the key is present and non-empty;
				// otherwise the node has no children and only its own directory is handled.
				if (tempVo.containsKey("children")) {
					JSONArray tmpArr =  tempVo.getJSONArray("children");
					 if(tmpArr != null && tmpArr.size()>0){
						 setAllchild(currentDto, tmpArr); 
					 }
				}
				
			    // The repository opened here is closed in finally on every path, including each
			    // early return.
			    repository = SVNClientUtils.createSVNRepository();
				// The common document root is created if absent; failure to create it returns code
				// 1.
				if (!SVNClientUtils.isURLExist(repository, SVNClientUtils.getPc_doc_path())) {
					if(!SVNClientUtils.addDir(repository, " add dir  by svnkit", SVNClientUtils.getPc_doc_path())){
						json.put("result", "1");//创建根目录出错
						return json;
					}
				}
				
				// Example: a root path of "docs", parentPath "P1" and description "Plan" give
				// "docs/P1/Plan".
				currentDto.setDescription(SVNClientUtils.getPc_doc_path()+"/"+parentPath+"/"+currentDto.getDescription());
				// A project node gets its own directory created (code 5 on failure). Any other
				// node requires its parent directory to exist already, otherwise code 2, and that
				// parent is never created here.
				if("project".equals(currentDto.getTypeFlag())){
					if (!SVNClientUtils.isURLExist(repository, currentDto.getDescription())) {
						if(!SVNClientUtils.addDir(repository, " add dir  by svnkit", currentDto.getDescription())){
							json.put("result", "5");//创建项目目录出错
							return json;
						}
					}
				}else{
					if (!SVNClientUtils.isURLExist(repository, SVNClientUtils.getPc_doc_path()+"/"+parentPath)) {
						json.put("result", "2");//当前项目没有挂到SVN路径上
						return json;
					}
				}
				
				// The project node is left out because its directory was just made. A non-project
				// node is added first, so its directory and files are handled along with its
				// descendants.
				List<ProjectDocumentDto> allList = new ArrayList<ProjectDocumentDto>();
				if(!"project".equals(currentDto.getTypeFlag())){
					allList.add(currentDto);
				}
				getAllchild(currentDto, allList);
				
				// The DAO returns documents grouped by parent; the map is keyed by node id and
				// looked up per node below.
				Map<String, List<ProjectDocumentDto>> map = projectDocumentDao.getDocsByParentId(allList);
				List<ProjectDocumentDto> fileList = new ArrayList<ProjectDocumentDto>();
				// All directories are created before any file, so every file's parent path exists.
				// The pre-order list puts ".../Plan" before ".../Plan/Draft", so nested
				// directories are added top-down.
				for (int i = 0; i < allList.size(); i++) {
					if (!SVNClientUtils.isURLExist(repository, allList.get(i).getDescription())) {
						if(!SVNClientUtils.addDir(repository, " add dir  by svnkit", allList.get(i).getDescription())){
							json.put("result", "4");//创建目录出错
							return json;
						}
					}
				}
				for (int i = 0; i < allList.size(); i++) {
					//当前的父目录
					if(map.containsKey(allList.get(i).getId())){
						List<ProjectDocumentDto> fileList1 = map.get(allList.get(i).getId());
						//当前目录存在的文件
						for(ProjectDocumentDto file : fileList1){
							// An existing file is modified with fresh content read from
							// privateUrl; a new one is added from that path. The first failing
							// file returns code 4, and files handled before it are not undone
							// here.
							if (SVNClientUtils.isURLExist(repository, allList.get(i).getDescription()+"/"+file.getTitle())){
								if(!SVNClientUtils.modifyFile(repository, "modify file by svnKit from pc",allList.get(i).getDescription()+"/"+file.getTitle(), new BufferedInputStream(new ByteArrayInputStream(new byte[1])), new BufferedInputStream(new FileInputStream(new File(file.getPrivateUrl()))))){
									json.put("result", "4");//创建文件出错
									return json;
								}
							}else{
								if(!SVNClientUtils.addFile(repository, "add file by svnKit from pc", allList.get(i).getDescription()+"/"+file.getTitle(), file.getPrivateUrl())){
									json.put("result", "4");//创建文件出错
									return json;
								}
							}
						}			
					}
				}
			} catch (SVNException e) {
				// Both SVN and other exceptions are only printed, so the result stays "3".
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				SVNClientUtils.close(repository);
			}
		}
		return json;
	}
	
	@SuppressWarnings("unchecked")
	public  void getAllchild(ProjectDocumentDto currentDto,List<ProjectDocumentDto> allList) throws SVNException {
		if (currentDto.getChildren() != null) {
			for (ProjectDocumentDto childrenDto : currentDto.getChildren()){
				childrenDto.setDescription(currentDto.getDescription()+"/"+childrenDto.getNodeName());
				allList.add(childrenDto);
				getAllchild(childrenDto, allList);
			}
		} else {
			return;
		}
	}
	
	/**
	 * Builds a DTO for each JSON child from Id, description (used as both name and description)
	 * and typeFlag. It recurses into that child's own children before passing it to
	 * currentDto.setChildren, so each subtree is complete when attached. Unlike the top level, an
	 * empty children array still recurses and simply adds nothing.
	 */
	public  void setAllchild(ProjectDocumentDto currentDto,JSONArray allList) throws SVNException {
		ProjectDocumentDto bean = null;
		JSONObject item = null;
		JSONArray arr = null;
		for (int i=0;i<allList.size();i++) {
			item = allList.getJSONObject(i);
			bean = new ProjectDocumentDto();
			bean.setId(item.getString("Id"));
			bean.setNodeName(item.getString("description"));
			bean.setDescription(item.getString("description"));
			bean.setTypeFlag(item.getString("typeFlag"));
			if (item.containsKey("children")) {
				arr = item.getJSONArray("children");
				if(arr != null ){ 
					setAllchild(bean, arr); 
				}
			}
			currentDto.setChildren(bean);
		}
	}

	@Override
	public JSONObject getdocStructureList() {
		JSONObject json = new JSONObject();
		// Takes no parameters, so the whole structure list the DAO returns is passed back under
		// "list".
		List<ProjectDocumentDto> list = projectDocumentDao.getdocStructureList();
		json.put("list", list);
		return json;
	}

	@Override
	public int isNodeHasChild(String nodeId) {
		// This and the two methods below return the DAO's value directly, with no JSON wrapper and
		// no exception handling.
		return projectDocumentDao.isNodeHasChild(nodeId);
	}

	@Override
	public List<ProjectDocumentDto> getDocUrlListByProjectId(
			String projectId) {
		return projectDocumentDao.getDocUrlListByProjectId(projectId);
	}

	@Override
	public List<ProjectDocumentDto> getMyDocByProjectId() {
		return projectDocumentDao.getMyDocByProjectId();
	}

}

/*
 * Bridges a Subversion repository and a database table of tree nodes. Directory listings come from
 * the repository and are enriched with the stored id, parent id and author. Create, add, modify
 * and delete each pair a repository operation with a database write. Those pairs run inside
 * `synchronized(this)`, so on a shared instance the two steps of one call never interleave with
 * another call's steps. Failures are logged and reported as `"result": false` rather than thrown.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.FileUtil;
import com.ixvavex.testcenter.util.SVNClientUtils;
import com.lormeria.cbod.bean.SvnTreeNodeDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.SvnManageDao;
import com.lormeria.cbod.flex.service.inter.SvnManageService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;

public class SvnManageServiceImpl implements SvnManageService{
	/**
	 * Single DAO shared by every method of this instance, obtained from the factory singleton when
	 * the object is constructed.
	 */
	private SvnManageDao SvnManageDao = DAOFactory.getInstance().getSvnManageDao();
	private static Log log = LogFactory.getLog(SvnManageServiceImpl.class);
	
	/**
	 * @Description:依据svn路径得到该路径下的节点
	 */
	@Override
	public JSONObject getTreeNodeChildren(JSONObject params) {
		
		JSONObject json = new JSONObject();
		SVNRepository repository = null;
		Collection entries = null;
		List<SvnTreeNodeDto> nodelist=null;
		// Keys of this map are full SVN paths, matched below as `nodeSvnPath` concatenated with
		// the entry name.
		Map<String, SvnTreeNodeDto> childrenMap = SvnManageDao.getRecords(params.getString("parentId"));//得到该节点下的所有子节点
		repository = SVNClientUtils.createSVNRepository();
		SimpleDateFormat sdf =  new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		nodelist = new ArrayList<SvnTreeNodeDto>();
		try {
			// Revision -1 asks SVNKit for HEAD, so the listing always reflects the latest commit.
			entries = repository.getDir(params.getString("nodeSvnPath"), -1, null, (Collection) null);
			Iterator iterator = entries.iterator();	
			while (iterator.hasNext()) {
				SVNDirEntry entry = (SVNDirEntry) iterator.next();
				SvnTreeNodeDto treeNode = new SvnTreeNodeDto();
				 treeNode.setNodeAuthor(entry.getAuthor());//作者
				treeNode.setNodeName(entry.getName());//名称
				treeNode.setNodeSize(entry.getSize());//大小
				treeNode.setNodeRevision(entry.getRevision());//版本号
				// The key is built by plain concatenation, so `nodeSvnPath` must end with "/". For
				// example, "trunk/" plus "a.txt" looks up "trunk/a.txt".
				if(childrenMap.containsKey(params.getString("nodeSvnPath").concat(treeNode.getNodeName()))){
					SvnTreeNodeDto tempNode = childrenMap.get(params.getString("nodeSvnPath").concat(treeNode.getNodeName()));
					// The stored author replaces the SVN commit author when a database record
					// exists, and the record also supplies id and parent id.
					treeNode.setNodeAuthor(tempNode.getNodeAuthor());
					treeNode.setId(tempNode.getId());
					treeNode.setParentId(tempNode.getParentId());
				}
				treeNode.setNodeUpdateDate(sdf.format(entry.getDate()));//时间
				if(entry.getKind() == SVNNodeKind.DIR){
					treeNode.setNodeType("dir");//目录字段
				}else{
					treeNode.setNodeType("file");//文件
				}
				nodelist.add(treeNode);
			}
			// On an exception the "list" key is never added, so callers receive an empty JSON
			// object.
			json.put("list", nodelist);//把nodelist中的对象封装进json中
		} catch (SVNException e) {		
			log.error(e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {		
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			SVNClientUtils.close(repository);
		}	
		return json;
	}
	

	
	/**   
	 * @Description:创建目录
	 */
	@Override
	public JSONObject createDir(JSONObject params) {
		JSONObject json = new JSONObject();
		synchronized(this){
			// The directory is committed to SVN before the database row is written; the database
			// write is attempted only after the commit succeeds.
			if(SVNClientUtils.addDir(params.getString("logMessage"),params.getString("nodeSvnPath"))){
				SvnTreeNodeDto bean = new SvnTreeNodeDto();
				bean.setNodeSvnPath(params.getString("nodeSvnPath"));
				bean.setNodeType(params.getString("nodeType"));
				bean.setNodeAuthor(params.getString("userId"));
				bean.setParentId(params.getString("parentId"));
				bean.setNodeName(params.getString("nodeSvnPath"));
				if(SvnManageDao.addRecord(bean)){//再添加到数据库中
					json.put("result", true);
				}else{
					// Rolls back through `deleteDirOrFile`, which first deletes the database
					// record by `Id` and removes the SVN path only when that delete returns zero
					// or more.
					deleteDirOrFile(params);
					json.put("result", false);
				}
			}else{
				json.put("result", false);
			}
		}
		return json;
	}
	
	@Override
	/**
	 * @Description:添加文件,包括版本控制
	 * @param:nodeSvnPath:svn路径;
	 */
	public JSONObject addFile(JSONObject params) {
		JSONObject json = new JSONObject();
		SvnTreeNodeDto node = null;
		try {
			// Holds the lock for the repository commit and the database insert, so the two stay
			// paired.
			synchronized(this){
				String svnFilePath = params.getString("nodeSvnPath");
				//添加文件/目录
				String file = params.getString("storeDir");
				if(SVNClientUtils.addFile(null, params.getString("logMessage"),svnFilePath, file)){
					//封装节点
					node =  new SvnTreeNodeDto();
					node.setNodeName(params.getString("nodeSvnPath"));
					node.setNodeAuthor(params.getString("userId"));
					node.setParentId(params.getString("parentId"));
					node.setNodeType(params.getString("nodeType"));
					node.setNodeSvnPath(params.getString("nodeSvnPath"));
					if(SvnManageDao.addRecord(node)){//再添加到数据库中
						json.put("result", true);
					}else{
						deleteDirOrFile(params);
						json.put("result", false);
					}
				}else{
					json.put("result", false);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			// A non-null `node` means the SVN add already succeeded, so only then is there
			// something to roll back.
			if(node != null){
				deleteDirOrFile(params);
			}
			json.put("result", false);
		}
		return json;
	}
	
	/**
	 * @Description:修改svn文件
	 */

	public JSONObject modifyFile(JSONObject params) {
		JSONObject json = new JSONObject();
		try {
			synchronized(this){
				String filePath = params.getString("nodeSvnPath");
				// Strips one trailing slash, turning "dir/a.txt/" into "dir/a.txt".
				if(filePath.endsWith("/")){
					filePath = filePath.substring(0,filePath.length()-1);
				}
				// A one-byte placeholder stream is passed as the previous content, and the new
				// content is read from the uploaded temp file at `storeDir`.
				InputStream oldData = new ByteArrayInputStream(new byte[1]);
				InputStream newData= new FileInputStream(new File(params.getString("storeDir")));
				long newReversion;
				try {
					newReversion = SVNClientUtils.modifyFile(params.getString("logMessage"),filePath,oldData,newData);
				} finally {
					newData.close();
				}
				//更新数据和库
				SvnTreeNodeDto node = new SvnTreeNodeDto();
				// Only revision, author and id are set, so the DAO update is driven by `Id` and
				// writes the new revision number.
				node.setNodeRevision(newReversion);
				node.setNodeAuthor(params.getString("userId"));
				node.setId(params.getString("Id"));
				json.put("result", SvnManageDao.modifyRecord(node));
			}
		} catch (SVNException e) {	
			log.error(e.getMessage());
			e.printStackTrace();
			json.put("result", false);
		}catch (Exception e) {	
			log.error(e.getMessage());
			e.printStackTrace();
			json.put("result", false);
		}finally{
			// The temp upload is deleted after success and after failure alike.
			if(params.getString("storeDir") != null)
			FileUtil.deleteFile(params.getString("storeDir"));//删除文件
		}
		return json;
	}

	/**
	 * @Description: 删除文件或者目录 
	 */
	@Override
	public JSONObject deleteDirOrFile(JSONObject params) {
		JSONObject json = new JSONObject();
		try {
			String path = params.getString("nodeSvnPath");
			synchronized(this){
				// The database record is removed first. A return of zero or any positive count
				// leads to the SVN delete, while -1 or any other negative value returns false and
				// leaves SVN untouched.
				int back = SvnManageDao.deleteRecord(params.getString("Id"));
				if(back == 0){
					json.put("result", SVNClientUtils.deleteDirOrFile(path));//删除当前的文件以及目录
				}else if(back == -1){
					json.put("result", false);
				}else if(back > 0){
					json.put("result",SVNClientUtils.deleteDirOrFile(path));
				}else{
					json.put("result", false);
				}
			}
		} catch (Exception e) {	
			log.error(e.getMessage());
			e.printStackTrace();
			json.put("result", false);
		}
		return json;
	}
	
	/**  
	 * @Description:下载 文件
	 */

	public byte[] downloadFile(JSONObject params) {
		try {
			synchronized(this){
				String filePath = params.getString("nodeSvnPath");
				// 1000 is only the starting capacity, and the buffer grows to hold the whole file
				// in memory.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1000);
				// Fetches the exact revision requested in `nodeRevision`, not HEAD.
				SVNClientUtils.getFile(filePath,outputStream,params.getLong("nodeRevision"));
				return outputStream.toByteArray();
			}
		} catch (SVNException e) {	
			log.error(e.getMessage());
			e.printStackTrace();
		}catch (Exception e) {	
			log.error(e.getMessage());
			e.printStackTrace();
		}
		// Any failure yields null instead of an empty array.
		return null;
	}

	public static void main(String[] args) {
		
	}
	
	
}

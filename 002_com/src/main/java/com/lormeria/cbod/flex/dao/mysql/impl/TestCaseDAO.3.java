package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.FileManage;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TestCaseDAO extends DbConnection implements ITestCaseDAO {
	private static Log log = LogFactory.getLog(TestCaseDAO.class);
	private static ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO();
	
	private void deleteCaseFile(JSONObject params, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<FileManage> files = null;
		int projectId = params.getInt("projectId");
		String caseId = params.getString("caseId");
		String path = params.getString("path");
		
		String sql = "SELECT fm.id,fm.File_name,fm.Save_path FROM file_manage fm LEFT JOIN scenecasefile sf ON fm.ProjectId = sf.ProjectId AND fm.Module_Id = sf.Module_Id WHERE fm.Module_type = 4 AND fm.ProjectId = ? AND fm.Module_Id = ? AND fm.id != sf.id";
	
		stmt = conn.prepareStatement(sql);
		stmt.setInt(1,projectId);
		stmt.setString(2, caseId);
		
		rs = stmt.executeQuery();
		
		FileManage fileItem = null;
		while(rs.next()) {
			if(files == null) {
				files = new ArrayList<FileManage>();
			}
			
			fileItem = new FileManage();
			fileItem.setId(rs.getInt(1));
			fileItem.setFileName(rs.getString(2));
			fileItem.setSavePath(rs.getString(3));
			files.add(fileItem);
		}
		
		sql = "delete from file_manage where Module_Id = ?";
		stmt = conn.prepareStatement(sql);
		stmt.setString(1, caseId);
		
		stmt.executeUpdate();
		
		if(files != null) {
			for(FileManage fileManage : files) {
				String filePath = new StringBuilder(String.valueOf(path)).append("/").append(fileManage.getSavePath()).toString();
				
				File tmpfile = new File(filePath);
				
				if(tmpfile.exists()) {
					
					File[] childrenFile = tmpfile.listFiles();
					
					if(childrenFile != null && childrenFile.length > 0){
						for(int i = 0; i < childrenFile.length;i ++){
							childrenFile[i].delete();
						}
					}
					tmpfile.delete();
					
				}
			}
		}
	}
	//#粘贴用例
	public JSONObject pasteCase(JSONObject param,Map<Integer,AttriButeProject> attributeMap) throws SQLException {
		JSONObject returnJson = new JSONObject();
		int type = param.getInt("type"); //1分组2用例
		switch (type) {
		case 1:
			returnJson = copyGroup(param);
			break;
		case 2:
			returnJson = copyCase(param,attributeMap);
			break;
		default:
			break;
		}
		return returnJson;
	}
	
	private JSONObject copyGroup(JSONObject param) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		CaseDataItems root = null;
		PreparedStatement pstmt = null;
		try {
			int projectId = param.getInt("projectId");
			String accessory = param.getString("accessory");
			String sourceName = param.getString("sourceName");
			Integer[] count = new Integer[] { 1, 0 };
			int tableid = 0; //set中名称的整数
			int pkid = 0; //PK_ID
			session = openSession();
			conn = session.connection();
			String targetGroup = param.getString("targetGroup");// 目标组名称
			int targetId = param.getInt("targetId"); //目标组的pk_id
			int sourceId = param.getInt("sourceId");//源分组id
			String tier = param.getString("tier");
			String targetTier = param.getString("targetTier");
			// 新建组名
			root = new CaseDataItems();
			root.setGroupName(targetGroup);
			root.setParentId(targetId);
			root.setPk_id(sourceId);
			root.setTier(tier);
			root.setTargetTier(targetTier);
			getCaseStructureByPKID(root, conn, projectId, count);
			//获得添加case的起始ID 
			closeSession(session);
			//添加new拷贝group,到tier 和所有用例到到 table_name的起始位置
			pkid = sysdao.increaseTranLenIndex("allcase", count[0],projectId); //开始PK
			tableid = sysdao.increaseTranLenIndex("set_allcase", count[1],projectId);//开始setId
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			Integer[] ids = new Integer[] { pkid, tableid }; //copy加到未尾的起始ID
			List<CaseDataItems> addCaseInfo = new ArrayList<CaseDataItems>();

			root.setCaseName(accessory.concat(new StringBuilder(
					String.valueOf(sourceName)).append("_").append(pkid).toString()));
			pasteCaseGroup(ids, root, addCaseInfo, projectId);
			copyCaseBath(addCaseInfo, projectId, conn);
			returnJson.put("pkId", pkid);
			returnJson.put("name", root.getCaseName());
			returnJson.put("tier", root.getTier());
			conn.commit();
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeSession(null, pstmt, conn, session);
		}
		return returnJson;
	}
	//用例复制
	private JSONObject copyCase(JSONObject param,Map<Integer,AttriButeProject> attributeMap) throws SQLException {
		JSONObject returnJson = new JSONObject();
		Session session = null;
		Connection conn = null;
		try {
			int projectId = param.getInt("projectId");
			String accessory = param.getString("accessory");
			String sourceName = param.getString("sourceName");
			String targetTier = param.getString("targetTier").concat("000");
			int tableid = 0;
			int pkid = 0;
			tableid = sysdao.increaseTranIndex("set_allcase", projectId);
			pkid = sysdao.increaseTranIndex("allcase", projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<CaseDataItems> addCaseInfo = new ArrayList<CaseDataItems>();
			String newTableName = new StringBuilder("Set").append(tableid).toString();
			String newName = new StringBuilder(String.valueOf(accessory)).append(sourceName).append("_").append(tableid).toString();
			CaseDataItems tmpNode = new CaseDataItems();
			String targetGroup = param.getString("targetGroup");// 目标组名称
			int targetId = param.getInt("targetId"); //目标组的pk_id
			String tableName = param.getString("tableName");
			tmpNode.setGroupName(targetGroup);
			tmpNode.setPk_id(pkid);
			tmpNode.setCaseName(newName);
			tmpNode.setToTableName(newTableName);
			tmpNode.setParentId(targetId);
			tmpNode.setTableName(tableName);
			tmpNode.setLevel(1);
			tmpNode.setTier(targetTier);
			tmpNode.setCreatedUser(param.getString("userName"));
			addCaseInfo.add(tmpNode);
			copyCaseBath(addCaseInfo, projectId, conn,param,attributeMap);
			conn.commit();
			returnJson.put("tableName", newTableName);
			returnJson.put("name", newName);
			returnJson.put("pkId", tmpNode.getPk_id());
			returnJson.put("tier", targetTier);
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnJson;
	}

	//分组用例copy
	private void copyCaseBath(List<CaseDataItems> addCaseInfo, int projectId,
			Connection conn,JSONObject param,Map<Integer,AttriButeProject> attributeMap) throws SQLException {
		
		PreparedStatement groupPstmt = null;
		PreparedStatement pstmt = null;
		PreparedStatement manualStmt = null;
		StringBuffer sqlSb = new StringBuffer();
		
		StringBuffer sqlSbmanual = new StringBuffer()
		.append("insert into ").append("manualcase ")
		.append(" (seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date,description) ")
		.append(" select m.seq,m.contant,m.project_id,?,m.expected_result,m.precondition,m.created_date,m.designer,m.auditor,m.audited_date,m.description from  ")
		.append("manualcase m where m.project_id  = ? and m.table_name = ?  ");
			
		try {
			String username = param.getString("userName");
			if (addCaseInfo.size() > 0) {
				int count = 0;
				//begin
				String insertGroup = "insert into allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level,tier) values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0,?)";
				
				groupPstmt = conn.prepareStatement(insertGroup);
			
				for(int k=0;k < addCaseInfo.size();k++){
		    		CaseDataItems caseinfo = addCaseInfo.get(k);
					if (caseinfo.getLevel() <= 0) {
						addCaseInfo.remove(k);
						k--;
				     	int i = 1;
							groupPstmt.setInt(i++, caseinfo.getPk_id());
							groupPstmt.setInt(i++,projectId);
							groupPstmt.setInt(i++,-1);
							groupPstmt.setString(i++, caseinfo.getGroupName());
							groupPstmt.setString(i++, caseinfo.getCaseName());
							groupPstmt.setString(i++,username);
							groupPstmt.setTimestamp(i++,StringUtil.getNow());
							groupPstmt.setInt(i++, caseinfo.getParentId());
							groupPstmt.setString(i++, caseinfo.getTier());			
						groupPstmt.addBatch();
						count ++;
						if(count % 100 == 0)groupPstmt.executeBatch();
					}		
		    	}
				groupPstmt.executeBatch();
	 									
				//end
								
					String f = "SELECT projectid,module_type,module_id,file_name,file_desc,save_path,file_type,size,createuser,createdate,last_modified,filesource,default1,default2,default3,default4,default5,remark FROM file_manage WHERE ProjectId = ? AND Module_type =? AND Module_Id =? ";
					groupPstmt = conn.prepareStatement(f);
					//源文件拷贝
					int i = 1;
					groupPstmt.setInt(i++, param.getInt("projectId"));
					groupPstmt.setInt(i++,4);
					groupPstmt.setInt(i++,param.getInt("sourceId"));
					ResultSet rs = groupPstmt.executeQuery();
					String fileStr = "INSERT INTO file_manage (projectid,module_type,module_id,file_name,file_desc,save_path,file_type,size,createuser,createdate,last_modified,filesource,default1,default2,default3,default4,default5,remark) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			
					pstmt = conn.prepareStatement(fileStr);
					count = 0;
					while(rs.next()){
						i = 1;
						pstmt.setInt(i++, rs.getInt("projectid"));
						pstmt.setInt(i++,4);
						pstmt.setInt(i++, addCaseInfo.get(0).getPk_id());
						pstmt.setString(i++, rs.getString("file_name"));
						pstmt.setString(i++, rs.getString("file_desc"));
						pstmt.setString(i++,rs.getString("save_path"));
						pstmt.setInt(i++,rs.getInt("file_type"));
						pstmt.setString(i++,rs.getString("size"));
						pstmt.setString(i++, username);
						SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						pstmt.setString(i++, rs.getString("createdate"));
						pstmt.setString(i++,rs.getString("last_modified"));
						pstmt.setString(i++,rs.getString("filesource"));
						pstmt.setString(i++,rs.getString("default1"));
						pstmt.setString(i++,rs.getString("default2"));
						pstmt.setString(i++,rs.getString("default3"));
						pstmt.setString(i++,rs.getString("default4"));
						pstmt.setString(i++,rs.getString("default5"));
						pstmt.setString(i++,rs.getString("remark"));
						pstmt.addBatch();
						count ++;
						if(count % 10 == 0)pstmt.executeBatch();
					}
					pstmt.executeBatch();		
		
			}
			//处理用例
			if (addCaseInfo.size() > 0) {
				int count = 0;
				
				
				String str = "";
				String strValue = "";
				if(attributeMap != null && !attributeMap.isEmpty()) {
					Iterator<Map.Entry<Integer, AttriButeProject>> iter = attributeMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, AttriButeProject> entry = iter.next();
						AttriButeProject ap = entry.getValue();
						
						str = new StringBuilder(String.valueOf(str)).append(",attribute_").append(entry.getKey()).toString();
					}
					
					iter = attributeMap.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, AttriButeProject> entry = iter.next();
						AttriButeProject ap = entry.getValue();
						
						strValue = new StringBuilder(String.valueOf(strValue)).append(",'").append(ap.getValue()).append("'").toString();
					}
				}
				
				sqlSb.append("insert into ").append("allcase(pk_id,fk_scene_id,project_Id,rqid,group_name,name,table_name,version,description,is_invalidation,created_user,created_date,parent_id,level,tier,precondition")
				.append(str).append(") select ?,?,project_Id,?,?,?,?,version,description,is_invalidation,?,?,?,level,?,precondition")
				.append(str).append(" from allcase s").append(" where s.project_Id = ? and s.table_name = ? ");
				
				
				pstmt = conn.prepareStatement(sqlSb.toString());
				manualStmt = conn.prepareStatement(sqlSbmanual.toString());
				
				for (CaseDataItems caseinfo : addCaseInfo){
							
							pstmt.setInt(1, caseinfo.getPk_id());
							pstmt.setInt(2, -1);
							pstmt.setInt(3, -1);
							pstmt.setString(4, caseinfo.getGroupName());
							pstmt.setString(5, caseinfo.getCaseName());
							pstmt.setString(6, caseinfo.getToTableName());
							pstmt.setString(7, username);
							pstmt.setDate(8,StringUtil.getNowDate());
							pstmt.setInt(9, caseinfo.getParentId());
							pstmt.setString(10, caseinfo.getTier());								
							pstmt.setInt(11, projectId);
							pstmt.setString(12, caseinfo.getTableName());											
							pstmt.addBatch();			
							
							manualStmt.setString(1, caseinfo.getToTableName());
							manualStmt.setInt(2, projectId);
							manualStmt.setString(3, caseinfo.getTableName());
											
							manualStmt.addBatch();
						
							count ++;
							if(count % 100 == 0){
								pstmt.executeBatch();
								manualStmt.executeBatch();
							}
				}
				pstmt.executeBatch();
				manualStmt.executeBatch();
			}
		} finally {
			closeSession(null,pstmt,null,null);
			closeSession(null,manualStmt,null,null);
			closeSession(null,groupPstmt,null,null);
		}
	}
	//分组用例copy
		private void copyCaseBath(List<CaseDataItems> addCaseInfo, int projectId,
				Connection conn) throws SQLException {
			PreparedStatement groupPstmt = null;
			
			PreparedStatement pstmt = null;
			PreparedStatement setPstmt = null;
			PreparedStatement manualStmt = null;
			PreparedStatement depStmt = null;

			StringBuffer sqlSb = new StringBuffer()
			.append("insert into ").append("allcase(pk_id,fk_scene_id,project_Id,rqid,group_name,name,table_name,version,description,is_invalidation,created_user,created_date,parent_id,level,tier,precondition)")
			.append(" select ?,?,project_Id,?,?,?,?,version,description,is_invalidation,created_user,?,?,level,?,precondition from ")
			.append("allcase s").append(" where s.project_Id = ? and s.table_name = ? ");
			log.info(sqlSb.toString());
				
			StringBuffer sqlSbSet = new StringBuffer()
			.append("insert into ")
			.append("allCase_set  (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,")
			.append(" wl_action,wl_case,version,description,case_state,set_name,flag,fk_com_id) ")
			.append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ")
			.append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,?,flag,fk_com_id ")
			.append(" from ")
			.append("allCase_set a  ")
			.append(" where a.project_id = ?")
			.append(" and a.set_Name = ? ");
			log.info(sqlSbSet.toString());
			
			StringBuffer sqlSbmanual = new StringBuffer()
			.append("insert into ").append("manualcase ")
			.append(" (seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date,description) ")
			.append(" select m.seq,m.contant,m.project_id,?,m.expected_result,m.precondition,m.created_date,m.designer,m.auditor,m.audited_date,m.description from  ")
			.append("manualcase m where m.project_id  = ? and m.table_name = ?  ");
			log.info(sqlSbmanual.toString());
			
			StringBuffer sqlDep = new StringBuffer()
			.append("insert into ").append("allcase_set_dep select project_id,case_name,depend,depend_state,? from ")
			.append("allcase_set_dep where project_id = ? and set_name = ?");
			log.info(sqlDep.toString());
			
			try {
				if (addCaseInfo.size() > 0) {
					int count = 0;
					//begin
					List<AttriButeProject> attributeList = getCaseAttributes(4, projectId);
					int attrSize = 0;
					if(attributeList != null) {
						attrSize = attributeList.size();
					}
					String insertGroup = "insert into allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level,tier) values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0,?)";
					
					groupPstmt = conn.prepareStatement(insertGroup);
				
					for(int k=0;k < addCaseInfo.size();k++){
			    		CaseDataItems caseinfo = addCaseInfo.get(k);
						if (caseinfo.getLevel() <= 0) {
							addCaseInfo.remove(k);
							k--;
					     	int i = 1;
								groupPstmt.setInt(i++, caseinfo.getPk_id());
								groupPstmt.setInt(i++,projectId);
								groupPstmt.setInt(i++,-1);
								groupPstmt.setString(i++, caseinfo.getGroupName());
								groupPstmt.setString(i++, caseinfo.getCaseName());
								groupPstmt.setString(i++,caseinfo.getCreatedUser());
								groupPstmt.setTimestamp(i++,StringUtil.getNow());
								groupPstmt.setInt(i++, caseinfo.getParentId());
								groupPstmt.setString(i++, caseinfo.getTier());			
							groupPstmt.addBatch();
							count ++;
							if(count % 100 == 0)groupPstmt.executeBatch();
						}		
			    	}
					groupPstmt.executeBatch();
		 									
					//end
									
					
				}
				//处理用例
				if (addCaseInfo.size() > 0) {
					int count = 0;
					//dep依赖关系表
					pstmt = conn.prepareStatement(sqlSb.toString());
					setPstmt = conn.prepareStatement(sqlSbSet.toString());
					manualStmt = conn.prepareStatement(sqlSbmanual.toString());
					depStmt = conn.prepareStatement(sqlDep.toString());
					for (CaseDataItems caseinfo : addCaseInfo){
								pstmt.setInt(1, caseinfo.getPk_id());
								pstmt.setInt(2, -1);
								pstmt.setInt(3, -1);
								pstmt.setString(4, caseinfo.getGroupName());
								pstmt.setString(5, caseinfo.getCaseName());
								pstmt.setString(6, caseinfo.getToTableName());
								pstmt.setTimestamp(7,StringUtil.getNow());
								pstmt.setInt(8, caseinfo.getParentId());
								pstmt.setString(9, caseinfo.getTier());								
								pstmt.setInt(10, projectId);
								pstmt.setString(11, caseinfo.getTableName());											
								pstmt.addBatch();			

								setPstmt.setString(1, caseinfo.getToTableName());
								setPstmt.setInt(2, projectId);
								setPstmt.setString(3, caseinfo.getTableName());
								setPstmt.addBatch();
								
								manualStmt.setString(1, caseinfo.getToTableName());
								manualStmt.setInt(2, projectId);
								manualStmt.setString(3, caseinfo.getTableName());
												
								manualStmt.addBatch();
								
								depStmt.setString(1, caseinfo.getToTableName());
								depStmt.setInt(2, projectId);
								depStmt.setString(3, caseinfo.getTableName());

								depStmt.addBatch();
							
								count ++;
								if(count % 100 == 0){
									pstmt.executeBatch();
									setPstmt.executeBatch();
									manualStmt.executeBatch();
									depStmt.executeBatch();
								}
					}
					pstmt.executeBatch();
					setPstmt.executeBatch();
					manualStmt.executeBatch();
					depStmt.executeBatch();
				}
			} finally {
				closeSession(null,groupPstmt,null,null);

				closeSession(null,pstmt,null,null);
				closeSession(null,setPstmt,null,null);
				closeSession(null,manualStmt,null,null);
				closeSession(null,depStmt,null,null);
			}
		}
	
	// 粘贴
	private void pasteCaseGroup(Integer[] ids, CaseDataItems root,
			List<CaseDataItems> addCaseInfo, int projectId) throws SQLException {
		Integer pk = ids[0]++;
		root.setPk_id(pk);
		root.setLevel(0);
		addCaseInfo.add(root);
		List<CaseDataItems> childList = root.getChildren();
		if (childList == null) {
			return;
		}
		for (CaseDataItems child : childList) {
			if (child.getLevel() == 0) {
				child.setParentId(root.getPk_id());
				pasteCaseGroup(ids, child, addCaseInfo, projectId);
			} else {
				String tableName = (new StringBuilder("Set")).append(ids[1]++)
						.toString();
				child.setPk_id(ids[0]++);
				child.setParentId(root.getPk_id());
				child.setToTableName(tableName);
				addCaseInfo.add(child);
			}
		}
	}

}

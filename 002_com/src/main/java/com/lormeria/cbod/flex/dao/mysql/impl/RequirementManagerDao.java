/*
 * Imports requirements from the shared table testcenter.cq_requirement_table into a per-project
 * schema named testcenter_<projectId>, reads those links back, and builds a default test plan for
 * a requirement. getReqTree feeds a selection tree, and saveReqTree stores the chosen parents and
 * children, records each pairing in cq_requirement_relation, copies their attachment folders
 * through copyFile and registers the files in file_manage. resultTC_TO_CQ and loadReqForProject
 * follow cq_requirement_relation in the other direction. createFrameWork runs one transaction on a
 * single connection and passes that connection to the helpers that follow it, which hand null as
 * the connection to closeSession.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.IRequirementManagerDao;
import com.lormeria.cbod.flex.dao.inter.ISetDAO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * CQ接入同步导入相关实现类
 *
 */
public class RequirementManagerDao extends DbConnection implements
		IRequirementManagerDao {

	private static Log log = LogFactory.getLog(RequirementManagerDao.class);
	protected ISetDAO setDao = DAOFactory.getInstance().getSetDAO();
	
	/**
	 * Returns one JSON object per import row whose parent_id equals the given id, keyed cqId,
	 * reqName, parent_id, reqCode and sysName. Only at the root level ("0") are rows already
	 * related to projectId left out, so requirements imported into that project no longer appear
	 * at the top; children are not filtered. On a SQL error the rows read so far are returned, so
	 * an empty array does not prove the level is empty.
	 */
	@Override
	public JSONArray getReqTree(String parent_id, Integer project_Id) {
		JSONArray arr = new JSONArray();
		JSONObject obj = null;
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer("select cqId,reqName,parent_id,reqCode,systemName from testcenter.cq_requirement_table where parent_id = ?");
		
		if("0".equals(parent_id)){
			// projectId is written into the text rather than bound, so the statement keeps a
			// single placeholder in both cases; a null projectId throws here only when parent_id
			// is "0".
			sql.append(" and cqId not in (select Cq_req_id from testcenter.cq_requirement_relation where project_id = ").append(project_Id.toString()).append(")");
		}
		
		try {
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, parent_id);
			rs = ps.executeQuery();
			while (rs.next()) {
				obj = new JSONObject();
				obj.put("cqId", rs.getString(1));
				obj.put("reqName", rs.getString(2));
				obj.put("parent_id", rs.getString(3));
				obj.put("reqCode", rs.getString(4));
				obj.put("sysName", rs.getString(5));
				arr.add(obj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			// Each call opens its own session and hands both the session and its connection to
			// closeSession.
			closeSession(rs,ps,conn,session);
		}
		return arr;
	}
	
	/**
	 * Expects an array of parents, each with a cqId and an optional "child" array of objects with
	 * a cqId; only that one level is read. The steps run in order: load the import rows, rebuild
	 * the parent list with children, find the attribute columns, assign ids and tiers, insert the
	 * requirements, then switch to a new session to insert relation rows, copy attachments and
	 * commit. Returns true after the commit and false after a rollback on any exception.
	 */
	@Override
	public boolean saveReqTree(JSONArray reqList,Integer projectId,String path) {
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		JSONObject obj = null;
		ReqBean req = null;
		
		// For example, projectId 7 gives "testcenter_7".
		String database = new StringBuilder("testcenter_").append(projectId).toString();
		
		Map<String,ReqBean> map = new HashMap<String,ReqBean>();
		List<ReqBean> list = new ArrayList<ReqBean>();
		
		
		//拼接所有需求（含子需求）的查询条件，cqId作为参数绑定
		StringBuffer bf = new StringBuffer();
		List<String> cqIds = new ArrayList<String>();
		// Builds "cqId = ? or cqId = ? ..." with cqIds in the same order. For example, parent A
		// with children B and C gives three placeholders bound to A, B, C. An empty reqList leaves
		// nothing after "where", so the query fails and the method returns false.
		for(int i = 0; i < reqList.size(); i++){
			obj = reqList.getJSONObject(i);
			
			if(bf.length()>0){
				bf.append(" or ");
			}
			bf.append("cqId = ?");
			cqIds.add(obj.getString("cqId"));
			
			//存在子需求
			if(obj.containsKey("child")){
				JSONArray arr = obj.getJSONArray("child");
				for(int x = 0; x < arr.size(); x++){
				// obj is reused for the child; the outer loop reads reqList again on its next
				// pass, so no parent is skipped.
				obj = arr.getJSONObject(x);
					if(bf.length()>0){
						bf.append(" or ");
					}
					bf.append("cqId = ?");
					cqIds.add(obj.getString("cqId"));
				}
			}
		}
		
		
		// The same bf text is reused in the relation query further down, where every binding
		// shifts one place to the right.
		String sql = "select cqId,reqName,createUser,testUser,description,remark,filePath,systemName,requestState from testcenter.cq_requirement_table where ".concat(bf.toString());
		System.out.println(sql);
		try {
			ps = conn.prepareStatement(sql);
			for(int i = 0; i < cqIds.size(); i++){
				ps.setString(i + 1, cqIds.get(i));
			}
			rs = ps.executeQuery();
			// The map is keyed by cqId, so an id listed twice yields one shared bean. Priority and
			// status are always 1. Ids with no row in the table are absent from the map.
			while (rs.next()) {
				req = new ReqBean();
				req.setReqCode(rs.getString(1));
				req.setName(rs.getString(2));
				req.setCreateUser(rs.getString(3));
				req.setPrincipal_User(rs.getString(4));
				req.setDescription(rs.getString(5));
				req.setRemark(rs.getString(6));
				req.setPath(rs.getString(7));
				req.setPriority(1);
				req.setStatus(1);
				req.setSystemName(rs.getString("systemName"));
				req.setRequestState(rs.getString("requestState"));
				map.put(rs.getString(1), req);
			}
			
			//装入数据。。。
			for(int i = 0; i < reqList.size(); i++){
				obj = reqList.getJSONObject(i);
				// A parent id with no import row gives a null item, and the resulting
				// NullPointerException ends in a rollback and false.
				ReqBean item = map.get(obj.get("cqId"));
				//存在子需求
				if(obj.containsKey("child")){
					JSONArray arr = obj.getJSONArray("child");
					List<ReqBean> child = new ArrayList<ReqBean>();
					item.addChildren(child);
					for(int x = 0; x < arr.size(); x++){
						obj = arr.getJSONObject(x);
						child.add(map.get(obj.getString("cqId")));
					}
				}
				list.add(item);
			}
			
			
			
			//验证是否存在属性”请求状态“、”所属系统"。
			JSONObject att = new JSONObject();
			// Finds the project's column numbers for the visible module-2 attributes named request
			// state and owning system. att maps each name found to its column_seq, for example
			// {"请求状态": 3}; missing names are simply not keys.
			String atsql = new StringBuilder("select ap.column_seq,atr.ab_name from ")
			.append(database)
			.append(".attributeproject as ap inner JOIN ")
			.append(database)
			.append(".attribute as atr on atr.id = ap.Fk_Attribute_Id where atr.Module_type = 2 and atr.VISIBLE_TYPE = 0 and ap.projectId = ? and (atr.Ab_Name='请求状态' or atr.Ab_Name = '所属系统')")
			.toString();
			ps = conn.prepareStatement(atsql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				att.put(rs.getString("ab_name"), rs.getInt("column_seq"));
			}
			
			//如果存在新增的属性列时，就将属性存入对应字段中。
			if(att.size() > 0){
				for(int j = 0; j < list.size(); j++){
					req = list.get(j);
					if(att.containsKey("请求状态")){
						req.setAttributeMap(att.getInt("请求状态"), req.getRequestState());
					}
					if(att.containsKey("所属系统")){
						req.setAttributeMap(att.getInt("所属系统"), req.getSystemName());
					}
					if(req.getChildren() != null && req.getChildren().size() > 0){
						for(ReqBean it : req.getChildren()){
							if(att.containsKey("请求状态")){
								it.setAttributeMap(att.getInt("请求状态"), it.getRequestState());
							}
							if(att.containsKey("所属系统")){
								it.setAttributeMap(att.getInt("所属系统"), it.getSystemName());
							}
						}
					}
				}
			}
			System.out.println("父需求个数:".concat(list.size()+""));
			// The requirements (with their children) get ids, tiers and order ids after the project's
			// top-level requirements and are stored in the project, each with its CQ author.
			List<ReqBean> insertList = new ArrayList<ReqBean>();
			// Top-level tiers are three-digit strings. If the highest is "004" with order 4, then
			// top = 4 and order = 4, and the first new parent gets tier "005" and order 5. An
			// empty project falls back to '000' and 0.
			ps = conn.prepareStatement("select ifnull(max(tier),'000'),ifnull(max(rq_order_id),0) from " + database + ".requirement where project_id = ? and parent_id = 0");
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			rs.next();
			int top = Integer.parseInt(rs.getString(1)), order = rs.getInt(2);
			// A requirement already related for this project keeps its stored id and tier and is not inserted again.
			java.util.Set<String> related = new java.util.HashSet<String>();
			// Finds ids from this import that are already linked to a requirement in this project.
			// Placeholder 1 is projectId, so the cqIds bind from 2. Each linked bean takes its
			// stored rqid and tier, so its new children hang under the existing row.
			ps = conn.prepareStatement("select r.Cq_req_id,q.rqid,q.tier from testcenter.cq_requirement_relation as r inner join " + database + ".requirement as q on q.rqid = r.reqId and q.project_id = r.project_id"
					+ " where r.project_id = ? and r.Cq_req_id in (select cqId from testcenter.cq_requirement_table where " + bf + ")");
			ps.setInt(1, projectId);
			for(int i = 0; i < cqIds.size(); i++){
				ps.setString(i + 2, cqIds.get(i));
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				ReqBean stored = map.get(rs.getString(1));
				stored.setReqid(rs.getInt(2));
				stored.setTier(rs.getString(3));
				related.add(rs.getString(1));
			}
			// Asks for map.size() ids and uses the returned value as the first one, incrementing
			// it once for each bean that is actually inserted.
			int pkId = DSDAOFactory.getInstance().getSystemDAO().increaseTranLenIndex("requirement", map.size(), projectId);
			for (ReqBean it : list) {
				if (!related.contains(it.getReqCode())) {
					// A new parent becomes level 1 under parent 0, with the next order id and the
					// next three-digit tier.
					it.setReqid(pkId++); it.setParentId(0); it.setLevel(1); it.setOrderId(++order); it.setTier(String.format("%03d", ++top));
					insertList.add(it);
				}
				for (int x = 0; it.getChildren() != null && x < it.getChildren().size(); x++) {
					ReqBean c = it.getChildren().get(x);
					if (related.contains(c.getReqCode())) {
						continue;
					}
					// A child's tier is its parent's tier plus its position: the second child of
					// "005" gets "005002". Positions count related children too, so a child keeps
					// its place even when earlier siblings are skipped.
					c.setReqid(pkId++); c.setParentId(it.getReqid()); c.setLevel(2); c.setOrderId(x + 1); c.setTier(it.getTier() + String.format("%03d", x + 1));
					insertList.add(c);
				}
				// Count is 0 when getChildren() returns null, and 1 otherwise.
				it.setCount(it.getChildren() == null ? 0 : 1);
			}
			List<String[]> dynTitleList = new ArrayList<String[]>();
			// Sorted distinct attribute column numbers, each wrapped in a one-element array. For
			// example, att values 5 and 3 give [["3"], ["5"]].
			for (Object seq : new java.util.TreeSet<Object>(att.values())) {
				dynTitleList.add(new String[] {seq.toString()});
			}
			for (ReqBean it : insertList) {
				// Each bean is sent alone so that its row records its own createUser from the
				// import table.
				FlexDAOFactory.getInstance().getTcRequirementExtendDAO().addReqFromExcel(java.util.Collections.singletonList(it), projectId, it.getCreateUser(), StringUtil.getNow(), dynTitleList);
			}
			System.out.println("哈哈导入成功了!");
			
			
			// From here on, every statement, the commit and any rollback in the catch use the new
			// connection. A failure before this point rolls back the first connection instead.
			closeSession(rs,ps,conn,session);
			session = openSession();
			conn = session.connection();
			
			StringBuffer str = new StringBuffer();
			// Builds "reqId = '12' or reqId = '13' ..." from the ids of every parent and child,
			// including beans that were already related.
			for(int i = 0; i < list.size(); i++){
				req = list.get(i);
				if(str.length() > 0){
					str.append(" or ");
				}
				str.append("reqId = '").append(req.getReqid()).append("'");
				
				//子需求的查询条件
				if(req.getChildren() != null && req.getChildren().size()>0){
					List<ReqBean>  arr = req.getChildren();
					for(int x = 0; x < arr.size(); x++){
						req = arr.get(x);
						if(str.length() > 0){
							str.append(" or ");
						}
						str.append("reqId = '").append(req.getReqid()).append("'");
					}
				}
			}
			
			//!!!!先查询关系表中是否已存在关联关系!!!
			Map<Integer,String> mp = new HashMap<Integer,String>();
			// mp holds the reqIds already linked in this project. Beans found there skip both the
			// relation insert and the attachment copy.
			String selectsql = "select reqId,Cq_req_id from testcenter.cq_requirement_relation where project_id = ? and (".concat(str.toString()).concat(")");
			ps = conn.prepareStatement(selectsql);
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				mp.put(rs.getInt(1), rs.getString(2));
			}
				
			String insertsql = "insert into testcenter.cq_requirement_relation(reqId,Cq_req_id,project_id) values (?,?,?)";
			ps = conn.prepareStatement(insertsql);
			for(int i = 0; i < list.size(); i++){
				req = list.get(i);
				// Adds a relation row only for reqIds not found in mp. The whole batch runs once
				// after the loop.
				if(!mp.containsKey(req.getReqid())){
					ps.setInt(1, req.getReqid());
					ps.setString(2, req.getReqCode());
					ps.setInt(3, projectId);
					ps.addBatch();
				}
				
				
				//导入子需求到关系表。
				if(req.getChildren() != null && req.getChildren().size()>0){
					List<ReqBean>  arr = req.getChildren();
					for(int x = 0; x < arr.size(); x++){
						req = arr.get(x);
						if(!mp.containsKey(req.getReqid())){
							ps.setInt(1, req.getReqid());
							ps.setString(2, req.getReqCode());
							ps.setInt(3, projectId);
							ps.addBatch();
						}
					}
				}
			}
			ps.executeBatch();
			System.out.println("需求关系插入成功!");
			
			
			//复制附件
			//从CQ接口源目录
			String CQPath = path.substring(0,path.lastIndexOf(File.separator));
			CQPath = CQPath.concat("/TestCenterRemoteFile/file/requirement/");
			//生成目标目录
			path = path.concat("/file/").concat(projectId.toString()).concat("/requirement/");
			System.out.println(path);
			
			//插入file_manage的sql
			String infileSql = new StringBuilder("insert testcenter")
			                               .append(".file_manage(projectId,Module_type,Module_Id,File_name,Save_path,File_type,size,createUser,createDate,last_modified) values (?,?,?,?,?,?,?,?,?,?)")
			                               .toString();
			// copyFile adds one batch row to this statement per copied file; the batch runs just
			// before the commit.
			ps = conn.prepareStatement(infileSql);
			for(int h = 0; h < list.size(); h++){//遍历父节点需求附件
				req = list.get(h);
				if(!mp.containsKey(req.getReqid())){
					copyFile(req, path, CQPath, ps,projectId);
				}
				//子需求附件
				if(req.getChildren() != null && req.getChildren().size()>0){
					List<ReqBean>  arr = req.getChildren();
					for(int b = 0; b < arr.size(); b++){
						req = arr.get(b);
						if(!mp.containsKey(req.getReqid())){
							copyFile(req, path, CQPath, ps,projectId);
						}
					}
				}
			}
			
			//执行插入file_manage
			ps.executeBatch();
			// Commits the relation rows and the file_manage rows together on the second
			// connection.
			conn.commit();
			
		} catch (Exception e) {
			// Files already written to disk by copyFile stay there after the rollback.
			log.error(e.getMessage());
			System.out.println("出异常啦啦啦啦!!!!!!");
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		} finally {
			closeSession(rs,ps,conn,session);
		}
		return true;
	}
	
	
/**
 * 复制附件
 * @param req
 * @param path 生成目标路径
 * @param CQPath 源目录
 * @throws Exception
 */
public void copyFile(ReqBean req,String path,String CQPath,PreparedStatement ps,Integer projectId) throws Exception{
	  // The source folder is CQPath plus the bean's stored path. If that folder is missing,
	  // nothing is copied, no row is added and the bean's path is left unchanged. Otherwise every
	  // entry is copied into a new folder named from StringUtil.getTime(), and each copy adds one
	  // file_manage row (module type 2, file type -1) to the caller's batch. Running the batch is
	  // left to the caller.
	  FileInputStream in = null;
	  FileOutputStream out = null;
	  File outFile = null;
	  FileChannel fc = null;
	  // This is the 1 KB copy buffer; the file length is kept in fileSize instead.
	  byte[] size = new byte[1024];
	  //遍历cq生成的requirement目录的下级文件夹
	  File file = new File(CQPath.concat(req.getPath()));
	  //判断下级文件夹是否存在
	  if(file.exists()){
		  //获取新的文件夹
		  String filePath = StringUtil.getTime().toString();
		  // The new folder name must be stored before Save_path is bound below, because that value
		  // is read back from req.
		  req.setPath(filePath);
		  outFile = new File(path.concat(filePath));
		  //判断文件夹是否存在
		  if(outFile.exists()==false){
			  outFile.mkdirs();
		  }
		  //获取要复制的文件数组
		   for(File f : file.listFiles()){
			   //通道读取文件
			   in = new FileInputStream(f);
			   try {
			   fc = in.getChannel();
			   // The size is read through the channel before copying and stored as text, for
			   // example "2048".
			   String fileSize = String.valueOf(fc.size());
			   System.out.println("文件大小:".concat(fileSize));
			   
			   //输出流生成复制文件的目标文件
			   out = new FileOutputStream(new File(path.concat(filePath).concat("/").concat(f.getName())));
			   //重复写入到文件、
			   int len;
			   while((len = in.read(size))!=-1){
				   out.write(size, 0, len);
			   }
			   //清理流
			   out.flush();
			   // The streams are closed here and again in finally; closing an already closed file
			   // stream has no effect.
			   in.close();
			   out.close();
			   //最后插入file_manage.
			   ps.setInt(1, projectId);
			   ps.setInt(2,2);
			   ps.setInt(3, req.getReqid());
			   ps.setString(4, f.getName());
			   ps.setString(5, "requirement/".concat(req.getPath()).concat("/"));
			   ps.setInt(6, -1);
			   ps.setString(7, fileSize);
			   ps.setString(8, req.getCreateUser());
			   ps.setDate(9, StringUtil.getNowDate());
			   ps.setDate(10, StringUtil.getNowDate());
			   ps.addBatch();
			   } finally {
				   if(out != null){
					   out.close();
				   }
				   in.close();
			   }
		   }
	  }
}
	
	
	/**
	 * Reads one project requirement through an inner join to its relation row, so a requirement
	 * with no relation returns null. The left join supplies the import row's parent_Id as "type",
	 * which is null when that row is absent. If the project has a visible module-2 attribute named
	 * test result, its stored value is added under that name. Returns null on a SQL error.
	 */
	@Override
	public JSONObject resultTC_TO_CQ(Integer id, Integer projectId) {
		JSONObject reqItem = null;
		
		Session session = openSession();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection conn = session.connection();
		String database = new StringBuilder("testcenter_").append(projectId).toString();
		String sql =new StringBuilder("select rq.NAME,rq.created_user,rq.RQ_remark, crq.Cq_req_id ,cr.parent_Id from ")
				.append(database)
				.append(".requirement as rq INNER JOIN testcenter.cq_requirement_relation as crq on rq.rqid = crq.reqid and rq.project_id = crq.project_id LEFT JOIN testcenter.cq_requirement_table as cr on crq.Cq_req_id = cr.cqId where rq.rqid = ? and rq.project_id = ?")
				.toString();
		
		String atsql = new StringBuilder("select column_seq from ").append(database).append(".attributeproject as ap inner JOIN ")
		.append(database).append(".attribute as atr on atr.id = ap.Fk_Attribute_Id where atr.Ab_Name=? and atr.Module_type = ? and atr.VISIBLE_TYPE = ? and ap.projectId = ?").toString();
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			if(rs.next()){
				reqItem = new JSONObject();
				reqItem.put("CQID", rs.getString("Cq_req_id"));
				reqItem.put("REQID", id);
				reqItem.put("user", rs.getString("created_user"));
				reqItem.put("remark", rs.getString("RQ_remark"));
				// The JDBC label lookup ignores case, so "parent_id" finds cr.parent_Id.
				reqItem.put("type", rs.getString("parent_id"));
			}
			//属性
			if(reqItem != null){
				// column stays 0 when the attribute is missing, so no value is read.
				int column = 0;
				ps = conn.prepareStatement(atsql);
				ps.setString(1, "测试结果");
				ps.setInt(2, 2);
				ps.setInt(3, 0);
				ps.setInt(4, projectId);
				rs = ps.executeQuery();
				if(rs.next()){
					column = rs.getInt(1);
				}
				if(column > 0){
					// The column number becomes part of the column name: column 4 selects value4.
					String valsql = new StringBuilder("select value").append(column).append(" from ").append(database).append(".requirement_attribute_value where RQID=?").toString();
					ps = conn.prepareStatement(valsql);
					ps.setInt(1, id);
					rs = ps.executeQuery();
					if(rs.next()){
						reqItem.put("测试结果", rs.getString(1));
					}
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return null;
		} finally {
			closeSession(rs,ps,conn,session);
		}
		return reqItem;
	}

	/**
	 * Lists the projects linked to one import id as {id, label} pairs. On a SQL error the array
	 * holds whatever was read before the error, possibly nothing.
	 */
	@Override
	public JSONArray loadReqForProject(String cqId) {
		Session session = openSession();
		Connection conn = session.connection();
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		JSONArray arr = new JSONArray();
		JSONObject obj = null;
		
		String sql = "select pt.id,name from testcenter.project_table as pt INNER JOIN testcenter.cq_requirement_relation as cr on cr.project_id = pt.id where cr.Cq_req_id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, cqId);
			rs = ps.executeQuery();
			while (rs.next()) {
				obj = new JSONObject();
				obj.put("id", rs.getInt(1));
				obj.put("label", rs.getString(2));
				arr.add(obj);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			closeSession(rs,ps,conn,session);
		}
		return arr;
	}

	
	///计划阶段
	@Override
	public Integer createFrameWork(Integer projectId,String userName,String plName,String type,Integer reqId){
		// One TestPlan object is shared across the steps. After the first step it holds the parent
		// plan "type_plName" (new or loaded). addPlan for the child reads that tier as its parent
		// and then overwrites pkId and tier with the child's own. As a result, the cycle "轮次1"
		// attaches to the child plan "type_测试".
		Session session = openSession();
		Connection conn = session.connection();
		
		TestPlan plan = new TestPlan();
		// addGroup logs SQL errors instead of throwing, so such a failure reaches commit rather
		// than the rollback below; addPlan, addPlanCycle and addVersionReq rethrow them. Returns 0 on
		// success and 1 when an exception is caught.
		try {
			// Turning auto-commit off keeps all the inserts in one transaction, committed just
			// before the method returns.
			conn.setAutoCommit(false);
			//知否存在同名的计划
			if(!isPlanExists(type.concat("_").concat(plName), 0, "", projectId, conn))
			{
				plan.setPlanName(type.concat("_".concat(plName)));
				plan.setEstiStartDate(StringUtil.getDbTimestamp("")); 
				plan.setEstiEndDate(StringUtil.getDbTimestamp(""));
				plan.setDesc(""); 
				plan.setCreatedUser(userName);
				plan.setCreatedDate(StringUtil.getNowDate()); 
				plan.setTier("");
				plan.setPlanType(1); // 1计划1，计划2
				plan.setMp("");
				plan.setCr("");
				plan.setHj(""); 
				addPlan(plan,projectId, conn);
				
				//添加计划版本需求
				addVersionReq(plan, reqId, plName, projectId, conn);
			}else{
				//获取同名计划的主键和层级
				getPlanExistsTier(type.concat("_").concat(plName), 0, "", projectId, conn,plan);
			}
			// The tier now belongs to the parent, for example "002", so "002___" matches only that
			// plan's direct children.
			if(!isPlanExists(type.concat("_").concat("测试"), 0, plan.getTier(), projectId, conn))
			{
				plan.setPlanName(type.concat("_").concat("测试"));
				plan.setPlanType(2); // 1计划1，计划2
				addPlan(plan,projectId, conn);
			}else{
				//获取同名计划的主键和层级
				getPlanExistsTier(type.concat("_").concat("测试"), 0, plan.getTier(), projectId, conn,plan);
			}
			
			
			// Type 1 leaves out the parentId filter; with pkId 0, any existing cycle of that name
			// on the plan counts.
			if(!isPlanCycleExists("轮次1", plan.getPkId(), 0, 0, 1, projectId, conn)){					
				TestPlanCycle plcycle = new TestPlanCycle();
				plcycle.setPlanId(plan.getPkId());
				plcycle.setName("轮次1");
				plcycle.setStartDate(StringUtil.getDbTimestamp("")); 	
				plcycle.setEndDate(StringUtil.getDbTimestamp(""));	
				plcycle.setDescription(""); 
				plcycle.setCycleState(0); // 0开启，1交付
				plcycle.setCycleType(1);
				plcycle.setParentId(0);
				plcycle.setCreatedUser(userName);
				plcycle.setCreatedDate(StringUtil.getNowDate()); 
				addPlanCycle(plcycle,projectId, conn);
			 }
			JSONObject setGroup = new JSONObject();
			setGroup.put("projectId", projectId);
			setGroup.put("group", type.concat("_").concat(plName));
			setGroup.put("groupDesc", "");
			setGroup.put("userName", userName);
			setGroup.put("parentId", 0);
			// Runs on every call with no check for an existing group, so each call adds another
			// allset row.
			addGroup(setGroup, conn);
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			try {
				conn.rollback();
			} catch (SQLException e1) {
				log.error(e1.getMessage());
				e1.printStackTrace();
			}
			e.printStackTrace();
			return 1;
		} finally {
			closeSession(null,null,conn,session);
		}
		return 0;
	}
	
	/**
	 * 添加计划
	 * @param plan
	 * @param projectId
	 * @param conn
	 */
	public void addPlan(TestPlan plan,Integer projectId,Connection conn){
		// A type-1 plan gets a top-level tier; any other type gets a tier under plan.getTier().
		// The tier comes from getPlanTier and is stored on the plan before the insert, and the
		// generated key becomes pkId. SQL errors are rethrown as RuntimeException so the caller
		// rolls back. The connection is passed to closeSession as null and stays open for the
		// caller.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String tier = "000";
		try{
			// 产生层级
			if(plan.getPlanType() == 1){
				tier = getPlanTier("TestPlan", "", conn,projectId);
			}else{
				tier = getPlanTier("TestPlan", plan.getTier(), conn,projectId);
			}
			plan.setTier(tier); 
			String sqlstr = "insert into testcenter.testplan (project_id,name,estimate_startDate,estimate_endDate,Description,created_User,created_Date,tier,planType,default1,default2,default3) values (?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, projectId);
			pstmt.setString(2, plan.getPlanName());
			pstmt.setTimestamp(3, plan.getEstiStartDate());
			pstmt.setTimestamp(4, plan.getEstiEndDate());
			pstmt.setString(5, plan.getDesc());
			pstmt.setString(6, plan.getCreatedUser());
			pstmt.setDate(7, plan.getCreatedDate());			
			pstmt.setString(8, tier);
			pstmt.setInt(9, plan.getPlanType());			 
			pstmt.setString(10, plan.getMp());
			pstmt.setString(11, plan.getCr());
			pstmt.setString(12, plan.getHj());
			pstmt.execute();
			rs = pstmt.getGeneratedKeys();
			// A single-row insert yields one key; if there were more, the last one would win.
			while (rs.next())
				plan.setPkId(rs.getInt(1));
		}catch(SQLException e){
			log.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			closeSession(rs, pstmt, null, null);	
		}
	}
	
	/**
	 * 添加轮次
	 * @param planCycle
	 * @param projectId
	 * @param conn
	 */
	public void addPlanCycle(TestPlanCycle planCycle,Integer projectId,Connection conn){
		// Inserts one cycle row on the caller's connection and rethrows SQL errors so the caller's
		// transaction rolls back.
		PreparedStatement pstmt = null;
		String sqlstr = "insert into testcenter.plan_cycle (plan_Id,name,startDate,endDate,description,cycle_type,cycle_state,created_user,created_date,parentId) values (?,?,?,?,?,?,?,?,?,?)";
		try {
			pstmt = conn.prepareStatement(sqlstr);
			pstmt.setInt(1, planCycle.getPlanId());
			pstmt.setString(2, planCycle.getName());
			pstmt.setTimestamp(3, planCycle.getStartDate());
			pstmt.setTimestamp(4, planCycle.getEndDate());
			pstmt.setString(5, planCycle.getDescription());
			pstmt.setInt(6, planCycle.getCycleType());
			pstmt.setInt(7, planCycle.getCycleState());
			pstmt.setString(8, planCycle.getCreatedUser());
			pstmt.setDate(9, planCycle.getCreatedDate());
			pstmt.setInt(10, planCycle.getParentId());
			pstmt.execute();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeSession(null, pstmt, null, null);	
		}
	}
	
	/**
	 * 添加关键字组
	 * @param param
	 * @param conn
	 */
	public void addGroup(JSONObject param,Connection conn){ 
		PreparedStatement pstmt = null;
		String sqlstr = null;
		Integer projectId = param.getInt("projectId");
		String database = "testcenter_".concat(projectId.toString());
		// Creates a group row in the project schema with an empty NAME, null table, data and
		// version fields, and level 0.
		sqlstr = new StringBuilder("insert into ").append(database).append(".allset(PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level) values (?,?,'',NULL,NULL,NULL,?,?,?,?,0)").toString();
		try{
			pstmt = conn.prepareStatement(sqlstr,Statement.RETURN_GENERATED_KEYS);
			pstmt.setInt(1, param.getInt("projectId"));
			pstmt.setString(2, param.getString("group"));
			pstmt.setString(3, param.getString("groupDesc"));
			pstmt.setString(4, param.getString("userName"));
			pstmt.setString(5, StringUtil.getNow1());
			pstmt.setInt(6, param.getInt("parentId"));
			pstmt.execute();
		}catch(SQLException e){
			log.error(e.getMessage());
			e.printStackTrace();
		}finally{
			closeSession(null, pstmt, null, null);	
		}
	}
	
	
	/**
	 * 是否存在计划
	 * @param planName
	 * @param pkId
	 * @param tier
	 * @param projectId
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public boolean isPlanExists(String planName, Integer pkId, String tier,Integer projectId,Connection conn) throws SQLException{
		// LIKE tier + "___" matches exactly three more characters: "" matches top-level plans, and
		// "005" matches "005001" but not "005001002". pkId 0 means any match counts; otherwise a
		// row counts only if it is not pkId itself. Integer and int are compared by value after
		// unboxing.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		boolean flag = false;
		String sqlstr = "select pk_Id from testcenter.testplan where project_Id =? and name = ? and tier like ?";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setInt(1, projectId);
		pstmt.setString(2, planName);
		pstmt.setString(3, tier.concat("___"));
		rset = pstmt.executeQuery();
		while (rset.next()) {
			if (pkId == 0 || pkId != rset.getInt(1))
				return true;
		}
		return flag;
	}
	
	public boolean isPlanCycleExists(String name,Integer planId,Integer pkId,Integer cycleId,Integer type,Integer projectId,Connection conn) throws SQLException {
		// Only the first row is checked. Type 2 also requires parentId to equal cycleId. The
		// result is true when that row's pk differs from pkId.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		StringBuffer sqlstr = new StringBuffer().append("SELECT pk_id FROM testcenter.plan_cycle where plan_id = ? and name = ? and cycle_type=?");
		if(type == 2){
			sqlstr.append(" and parentId=?");
		}
		pstmt = conn.prepareStatement(sqlstr.toString());
		pstmt.setInt(1, planId);
		pstmt.setString(2, name);
		pstmt.setInt(3, type);
		if(type == 2){
			pstmt.setInt(4, cycleId);
		}
		rset = pstmt.executeQuery();
		if(rset.next())
		{
			if (pkId != rset.getInt(1))
				return true;
		}
		return false;
	}
	
	public void getPlanExistsTier(String planName, Integer pkId, String tier,Integer projectId,Connection conn,TestPlan plan) throws SQLException{
		// Uses the same name and tier filter as isPlanExists and copies the pk and tier of the
		// last matching row into the plan. With no match, the plan is left unchanged.
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		String sqlstr = "select pk_id , tier from testcenter.testplan where project_Id =? and name = ? and tier like ?";
		pstmt = conn.prepareStatement(sqlstr);
		pstmt.setInt(1, projectId);
		pstmt.setString(2, planName);
		pstmt.setString(3, tier.concat("___"));
		rset = pstmt.executeQuery();
		while (rset.next()) 
		{
			plan.setPkId(rset.getInt(1));
			plan.setTier(rset.getString(2)); 
		}
	}
	
	/**
	 * 添加计划版本需求
	 * @param plan
	 * @param reqId
	 * @param reqName
	 * @param projectId
	 * @param conn
	 */
	public void addVersionReq(TestPlan plan,int reqId,String reqName,Integer projectId,Connection conn){
		// Writes one plan_version_req row for the given requirement and one for each direct child
		// (parent_id = reqId) in the project schema. Deeper levels are not read. plan.getPkId()
		// must already be set, which addPlan does, and it is stored as text in version_id. SQL
		// errors are rethrown.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		JSONArray versionReqArr = new JSONArray();
		JSONObject item = new JSONObject();
		item.put("reqId", reqId);
		item.put("reqName", reqName);
		versionReqArr.add(item);
		String database = "testcenter_".concat(projectId.toString());
		//加载子需求
		String req =  new StringBuilder("select rqid,name from ").append(database).append(".requirement where parent_id = ?").toString();
		try{
			pstmt = conn.prepareStatement(req);
			pstmt.setInt(1, reqId);
			rs = pstmt.executeQuery();
			while(rs.next()){
				item = new JSONObject();
				item.put("reqId", rs.getInt(1));
				item.put("reqName", rs.getString(2));
				versionReqArr.add(item);
			}
			
			String sql = new StringBuilder("insert into ").append(database).append(".plan_version_req (project_id,version_id,version_name,req_id,req_name,req_version_number) values(?,?,?,?,?,?)").toString();
			pstmt = conn.prepareStatement(sql);
			for(int i = 0; i < versionReqArr.size(); i++){
				item = versionReqArr.getJSONObject(i);
				pstmt.setInt(1, projectId);
				pstmt.setString(2, plan.getPkId().toString());
				pstmt.setString(3, plan.getPlanName());
				// getString on an int value yields its decimal text, so 12 is stored as "12".
				pstmt.setString(4, item.getString("reqId")); 
				pstmt.setString(5, item.getString("reqName"));
				pstmt.setString(6, "");
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}catch(SQLException e){
			log.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		}finally{
			closeSession(rs, pstmt, null, null);	
		}
	}
}

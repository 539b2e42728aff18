/*
 * Imports generated test cases and their supporting data into a per-project MySQL schema. The
 * public addCaseToDB splits cases into new and existing by pkId, then runs one transaction: new
 * cases get ids from getCaseId, then leaf attributes, manual steps and interface arguments;
 * existing cases have their steps and type-5 interface rows deleted and re-inserted. getreqSeneID
 * rewrites each case's reqId from a requirement/scene path to a scene pk_id, using getReqPath to
 * build the paths. addRequirementFile records attached files and copies them out of an unpacked
 * zip folder, which it then deletes. Connection helpers such as openSession, setDatabase and
 * closeSession come from UserInfoDAO.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.dao.ISystemDAO;
import com.ralrivo.tc.dao.UserInfoDAO;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.DSDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITestCaseConfigDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 自动化测试用例生成辅助dao实现
 *
 */
public class TestCaseConfigDAO extends UserInfoDAO implements ITestCaseConfigDAO{
	Logger log = Logger.getLogger(TestCaseConfigDAO.class);

	/**
	 * Source of the id blocks that getCaseId hands out to new cases.
	 */
	protected ISystemDAO syDao = DSDAOFactory.getInstance().getSystemDAO();//调用ISystemDAO的方法来自动生成用例主键
	/**
	 * 保存用例到数据库中
	 * @param caseList
	 * @param userName
	 * @param projectId
	 * @throws SQLException
	 */
	public void addCaseToDB(List<CaseBean> caseList, String userName, Integer projectId) throws SQLException{
		// Stays null when no case has a pkId, and the four-argument addCaseToDB accepts a null
		// update list.
		List<CaseBean> updateList = null;
		List<CaseBean> inList = new ArrayList<CaseBean>();
		for(int i=0; i<caseList.size(); i++){
			CaseBean bean = caseList.get(i);
			// A non-null pkId marks a case that already exists and will be updated rather than
			// inserted.
			if(bean.getPkId()!=null){
				if(updateList==null)
					updateList = new ArrayList<CaseBean>();
				updateList.add(bean);
			}else{
				inList.add(bean);
			}
		}
		addCaseToDB(inList,updateList,userName,projectId);
	}

	/**
	 * 查找用例对应的需求ID
	 * @param caseList
	 * @param projectId
	 */
	@SuppressWarnings("unchecked")
	public void getreqSeneID(List<CaseBean> caseList ,Integer projectId){
		// On entry each bean's reqId must hold a "requirement path/scene name" string; on exit it
		// holds the matching scene pk_id as text, or "-1" when no match is found or any step
		// fails.
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		session = openSession();
		conn = session.connection();
		String database=setDatabase(projectId);
		List<ReqBean> reqAll = new ArrayList<ReqBean>();

		String sql=new StringBuilder("select rqid,name,parent_id from ").append(database).append(".requirement").toString();

		ReqBean item = null;
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				item = new ReqBean();
				item.setReqid(rs.getInt(1));
				item.setName(rs.getString(2));
				item.setParentId(rs.getInt(3));
				reqAll.add(item);
			}

			// With no requirements there are no paths to match, so every case is marked "-1" and
			// the scene query is skipped.
			if(reqAll.size() <= 0){//需求数据为0,相应的场景无需去查找
				for(CaseBean bean : caseList){
					bean.setReqId("-1");//未知
				}
				return;
			}

			// Indexes requirements by id so that each one can be attached to its parent in a
			// single pass below.
			Map<Integer,ReqBean> reqmap = new HashMap<Integer,ReqBean>();
			for(ReqBean req : reqAll){
				reqmap.put(req.getReqid(), req);
			}

			List<Integer> reqIdList = new ArrayList<Integer>();
			for(ReqBean req : reqAll){
				// A requirement whose parent id is not among the loaded rows, and is not 0, is
				// reachable from no root and so never gets a path.
				if(reqmap.containsKey(req.getParentId())){
					reqmap.get(req.getParentId()).setChild(req);
				}
				if(req.getParentId()==0){//第一层根节点
					reqIdList.add(req.getReqid());
				}
			}
			// Only requirements with parent_id 0 become roots; getReqPath reaches all the others
			// through their children.
			List<ReqBean> list = new ArrayList<ReqBean>();
			for(Integer rid : reqIdList){
				list.add(reqmap.get(rid));
			}

			Map<Integer,String> pathMap = new HashMap<Integer,String>();
			// An empty root list leaves pathMap empty, and the else branch then marks every case
			// "-1".
			if(list.size() > 0){
				getReqPath(list,pathMap,"");
				System.out.println("需求个数:"+pathMap.size());
				for (Integer key : pathMap.keySet()){
					System.out.println(key);//各个需求ID
					System.out.println(pathMap.get(key));//需求对应的路径
					System.out.println("--------------------------");
				}
				StringBuffer buf = new StringBuffer();
				// Builds one fk_req_id='id' condition per known requirement and joins them with "
				// or ", so the scene query is limited to requirements that have a path.
				for (Integer key : pathMap.keySet()){
					if(buf.length() > 0)
						buf.append(" or ");
					buf.append(new StringBuilder(" fk_req_id='").append(key).append("'").toString());
				}

				Map<String, Integer> sceneIdMap = new HashMap<String, Integer>();
				StringBuffer scenesql = new StringBuffer(new StringBuilder("select pk_id,fk_req_id,scene_Name from ").append(database).append(".tc_req_scene where project_id=").append(projectId).append(" and (").toString());
				scenesql.append(buf);
				scenesql.append(")");
				try {
					// The requirement result set and statement are closed here because the
					// variables are reused for the scene query and only the last pair reaches
					// closeSession.
					rs.close();
					ps.close();
					ps = conn.prepareStatement(scenesql.toString());
					rs =  ps.executeQuery();
					while(rs.next()){
						// fk_req_id is read as text and parsed. A non-numeric value is not caught
						// by the inner handler; the outer one catches it and sets every bean's
						// reqId to "-1".
						if(pathMap.containsKey(Integer.parseInt(rs.getString(2)))){//判断场景的需求ID是否存在
							String path = pathMap.get(Integer.parseInt(rs.getString(2)));
							System.out.println(new StringBuilder("判断场景的需求ID是否存在").append(path).toString());
							// Keys are full path plus scene name, e.g. requirement A (id 1, parent
							// 0) with child B (id 2) and scene "Login" (pk_id 7) on B gives
							// "A/B/Login" → 7.
							sceneIdMap.put(path.concat("/").concat(rs.getString(3)), rs.getInt(1));
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				for(CaseBean bean : caseList){
					// A reqId that matches no path-plus-scene key, including a null reqId, becomes
					// "-1".
					if(sceneIdMap.get(bean.getReqId())!=null){
						bean.setReqId(sceneIdMap.get(bean.getReqId()).toString());
					}else{
						bean.setReqId("-1");
					}
				}
				return;
			}else{
				for(CaseBean bean : caseList){
					bean.setReqId("-1");
				}
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			for(CaseBean bean : caseList){
				bean.setReqId("-1");
			}
		} finally{
			closeSession(rs, ps, conn, session);
		}
	}
	/**
	 * 得到所有需求的路径
	 * @param list
	 * @param map
	 * @param path
	 */
	public void getReqPath(List<ReqBean> list,Map<Integer,String> map,String path){
		String reqPath = "";
		for(ReqBean req : list){
			// An empty path marks the root level, so no leading "/" is added.
			if("".equals(path)){
				reqPath = req.getName();
			}else{
				reqPath = path.concat("/").concat(req.getName());
			}
			map.put(req.getReqid(), reqPath);
			if(req.getChildren()!= null && req.getChildren().size() > 0){
				getReqPath(req.getChildren(),map,reqPath);
			}
		}
	}

	/**
	 * Inserts one file_manage row per attached file and copies that file from zipPath into
	 * caseFilePath, all in one transaction. Any failure is rethrown as SQLException, and the zip
	 * folder is emptied and removed whether or not the import succeeds.
	 */
	public void addRequirementFile(List<CaseBean> caseList, String userName, String zipPath,String caseFilePath,int projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		FileOutputStream ou = null;
		FileInputStream in = null;
		session = openSession();
		conn = session.connection();
		// Auto-commit is off so that the batched inserts are committed only after every file copy
		// has finished.
		conn.setAutoCommit(false);
		String sql = new StringBuilder("insert into ").append(DefaultSchema.getDatabase(projectId)).append(".file_manage(projectId,Module_type,Module_Id,File_name,Save_path,File_type,size,createUser,createDate,last_modified,default1) values(?,?,?,?,?,?,?,?,?,?,?)").toString();

		ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < caseList.size(); i++) {
				CaseBean caseItem = caseList.get(i);
				if(caseItem.getFile()!=null && caseItem.getFile().size()>0){
					for (int x = 0; x < caseItem.getFile().size(); x++) {
						// Each file's items are expected to be FileManage objects, and anything
						// else fails the cast.
						FileManage file = (FileManage) caseItem.getFile().get(x);
						File f = new File(caseFilePath.concat("/").concat(file.getSavePath()));
						// The target name is savePath joined directly to fileName, with no
						// separator between them.
						File target = new File(caseFilePath.concat("/").concat(file.getSavePath()).concat(file.getFileName()));
						File source = new File(zipPath.concat("/").concat(file.getFileName()));
						// Rejects any entry whose save path or file name resolves outside its base
						// folder, for example through "..". The entry is logged and skipped, gets
						// no row and is not copied.
						if(!isInside(new File(caseFilePath), f) || !isInside(new File(caseFilePath), target)
								|| !isInside(new File(zipPath), source)){
							log.warn(new StringBuilder("skip file outside target folder:").append(file.getSavePath()).append(file.getFileName()).toString());
							continue;
						}
						ps.setInt(1, projectId);
						ps.setInt(2, file.getModuleType());
						// Each file row is linked to its owning case through the case's pkId, so
						// the cases must already have ids.
						ps.setInt(3, caseItem.getPkId());
						ps.setString(4, file.getFileName());
						ps.setString(5, file.getSavePath());
						ps.setInt(6, file.getFileType());
						ps.setString(7, file.getSize());
						ps.setString(8, userName);
						ps.setDate(9, new Date(StringUtil.getNow().getTime()));
						ps.setDate(10, new Date(StringUtil.getNow().getTime()));
						ps.setString(11, caseItem.getTier());
						// Rows only accumulate here; they are sent by the single executeBatch
						// after the loop, so a copy failure midway means no row is written.
						ps.addBatch();

						if(!f.exists()){
							f.mkdirs();
						}
						in =new FileInputStream(source);
						ou = new FileOutputStream(target);
						int fileleng = 0;
						byte[] buff = new byte[1024];
						while((fileleng=in.read(buff))!=-1){
							ou.write(buff, 0, fileleng);
						}
						ou.flush();
						in.close();
						ou.close();
					}
				}
			}
			// Runs only after every copy has succeeded; the catch turns any exception into
			// SQLException after printing it.
			ps.executeBatch();
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		}finally{
			// Closes the streams of the last copy when an exception skipped the normal close
			// inside the loop.
			if(in!=null) try{ in.close(); }catch(IOException ex){ ex.printStackTrace(); }
			if(ou!=null) try{ ou.close(); }catch(IOException ex){ ex.printStackTrace(); }
			closeSession(null, ps, conn, session);
			// Clears out the zip folder even on failure, so a failed import cannot be retried from
			// the same unpacked files.
			File file = new File(zipPath);
			File[] filearr = file.listFiles();
			for (int i = 0; i < filearr.length; i++) {
				File fileItem = filearr[i];
				fileItem.delete();
			}
			file.delete();
		}
	}

	/**
	 * Canonical paths resolve "." and ".." and symbolic links before the comparison. The
	 * separator-terminated prefix stops "/data/case" from matching "/data/cases/x", while
	 * "/data/case/x" and "/data/case" itself both pass.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath.concat(File.separator);
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}

	/**
	 * 保存用例到数据库中
	 * @param caseNewList
	 * @param caseUpdateList
	 * @param userName
	 * @param projectId
	 */
	public void addCaseToDB(List<CaseBean> caseNewList, List<CaseBean> caseUpdateList, String userName, Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		try{
			getCaseId(caseNewList,projectId);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// For new cases the leaf attributes and steps go first and the interface arguments
			// after them, all on the shared connection within one commit.
			if(caseNewList.size()>0){
				log.info("导入系统不存在的用例");
				addCaseToDB(caseNewList, userName, projectId,conn);
				addHandIoArg(projectId, conn,caseNewList);
			}
			if(caseUpdateList!=null && caseUpdateList.size()>0){
				log.info("修改系统存在的用例");
				// Existing cases have their old steps and type-5 interface rows removed before the
				// new ones are inserted, so repeating an import does not duplicate them.
				updateCaseToDB(caseUpdateList,userName,projectId,conn);
				removeHandIOArg(caseUpdateList,projectId,conn);
				addHandIoArg(projectId, conn,caseUpdateList);
			}
			conn.commit();
		}catch(Exception ex){
			if(conn!=null) conn.rollback();
			ex.printStackTrace();
		}finally{
			closeSession(null, null, conn, session);
		}
	}

	/**
	 * 接口手工保存
	 * @param caseList
	 * @throws SQLException
	 */
	protected void addHandIoArg(int projectId, Connection conn, List<CaseBean> caseList) throws SQLException {
		PreparedStatement stmt = null;
		String sqlstr = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".allcase_set_io values (?,?,?,?,?,?,?,?,?)").toString();
		log.info(sqlstr);
		stmt = conn.prepareStatement(sqlstr);
		try{
			for(CaseBean caseItem : caseList){
				int seq = 1;
				for(Argument arg : caseItem.getCaseDate()){
					int i = 1;
					stmt.setInt(i++, projectId);
					stmt.setInt(i++, arg.getType());
					stmt.setString(i++,arg.getName());
					stmt.setString(i++,arg.getAssign());
					stmt.setObject(i++, arg.getValue());
					stmt.setString(i++,arg.getDesc());
					// A fixed 5 in the seventh position; removeHandIOArg deletes only rows with
					// type=5 for the given set names.
					stmt.setInt(i++, 5);
					stmt.setString(i++, caseItem.getTableName());
					stmt.setInt(i++,seq++);
					stmt.addBatch();
				}
			}
			// One batch covers all cases, and the caller's connection is left open.
			stmt.executeBatch();
		}finally{
			if (stmt!=null) stmt.close();
		}
	}

	/**
	 * 移除接口
	 * @param caseList
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	public void removeHandIOArg(List<CaseBean> caseList, int projectId,
			Connection conn) throws SQLException {
		PreparedStatement pstmt = null;
		try{
			String str="";
			for(CaseBean caseItem : caseList){
				// Builds one placeholder per case; for three cases the condition becomes
				// "(set_name=? or set_name=? or set_name=?)".
				if(str!=""){
					str= new StringBuilder(str).append(" or set_name=").toString();
				}
				str= new StringBuilder(str).append("?").toString();
			}
			String sql = new StringBuilder("delete from ").append(setDatabase(projectId)).append(".allcase_set_io").append(" where (set_name=").toString();
			sql = new StringBuilder(sql).append(str).append(") and project_id=").append(projectId).append(" and type=5").toString();
			log.info(new StringBuilder("sql:").append(sql.toString()).toString());
			pstmt = conn.prepareStatement(sql.toString());
			int idx = 1;
			for(CaseBean caseItem : caseList){
				pstmt.setString(idx++, caseItem.getTableName());
			}
			pstmt.execute();
		}finally{
			// Closes only the statement, because the connection belongs to the caller's
			// transaction.
			closeSession(null,pstmt,null,null);
		}

	}

	/**
	 * 保存用例到数据库中
	 * @param caseUpdateList
	 * @param userName
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	@SuppressWarnings("unused")
	public void addCaseToDB(List<CaseBean> caseUpdateList, String userName, Integer projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;

		//处理叶子节点属性
		TcCaseDeal.addLeafAttribute(caseUpdateList,userName,projectId,conn,setDatabase(projectId));

		//保存执行步骤
		String sql = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".manualcase (seq,contant,project_id,table_name,expected_result,description) values (?,?,?,?,?,?)").toString();
		pstmt = conn.prepareStatement(sql);
		try{
		int count = 0;
		for(CaseBean bean : caseUpdateList){
			if(bean.getSteps()!=null){
				int i=1;
				for(ManualCase mc : bean.getSteps()){
					pstmt.setInt(1, i++);
					pstmt.setString(2,mc.getStep());
					pstmt.setInt(3, projectId);
					pstmt.setString(4,bean.getTableName());
					pstmt.setString(5, mc.getExpectedResult());
					pstmt.setString(6, mc.getDescription());
					pstmt.addBatch();
					count++;

					// Sends the batch every 30 rows to keep it bounded. For 65 steps it flushes at
					// 30 and 60, and the final executeBatch sends the remaining 5.
					if(count%30 == 0){
						pstmt.executeBatch();
					}
				}
			}
		}
		pstmt.executeBatch();
		}finally{
			pstmt.close();
		}

	}

	/**
	 * 更新数据库中已存在的用例
	 * @param caseNewList
	 * @param userName
	 * @param projectId
	 * @param conn
	 * @throws SQLException
	 */
	@SuppressWarnings("unused")
	public void updateCaseToDB(List<CaseBean> caseNewList, String userName, Integer projectId,Connection conn) throws SQLException{
		PreparedStatement pstmt = null;
		try{
			//处理叶子节点属性
			TcCaseDeal.updateLeafAttribute(caseNewList, projectId, conn, setDatabase(projectId));

			//保存执行步骤
			int count=0;
			// This is the MySQL multi-table delete form: only rows of the alias tmp (manualcase)
			// are removed, matched to each case through its allcase row by table_name and
			// project_id.
			String sql = new StringBuilder("delete ").append(setDatabase(projectId)).append(".tmp from ").append(setDatabase(projectId)).append(".manualcase tmp, ").append(setDatabase(projectId)).append(".allcase ac where tmp.table_name = ac.table_name and tmp.project_id = ac.project_id and ac.project_id = ? and ac.pk_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			for(CaseBean bean : caseNewList){
				pstmt.setInt(1,projectId);
				pstmt.setInt(2, bean.getPkId());
				pstmt.addBatch();
				count++;
				if(count%30==0){
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
			// The delete batch ran over the same list already, so this check does not stop a null
			// list from failing first.
			if(caseNewList!=null && caseNewList.size()>0){
				count=0;
				sql = new StringBuilder("insert into ").append(setDatabase(projectId)).append(".manualcase (seq,contant,project_id,table_name,expected_result,description) values (?,?,?,?,?,?)").toString();
				// The delete statement is closed before the variable is reused, so that the
				// finally block closes only the insert statement.
				pstmt.close();
				pstmt=conn.prepareStatement(sql);
				for(CaseBean bean : caseNewList){
					if(bean.getSteps()!=null){
						int i=1;
						for(ManualCase mc : bean.getSteps()){
							pstmt.setInt(1, i++);
							pstmt.setString(2,mc.getStep());
							pstmt.setInt(3, projectId);
							pstmt.setString(4,bean.getTableName());
							pstmt.setString(5, mc.getExpectedResult());
							pstmt.setString(6, mc.getDescription());
							pstmt.addBatch();
							count++;
							if(count%30==0){
								pstmt.executeBatch();
							}
						}
					}
				}
				pstmt.executeBatch();
			}
		}finally{
			 pstmt.close();
		}
	}
	/*
	 * ID自动生成机制
	 * @param caseList
	 */
	private void getCaseId(List<CaseBean> caseList, Integer projectId) {
		int size = caseList.size();
		int pkId = syDao.increaseTranLenIndex("allcase", size ,projectId);
		int tableId =  syDao.increaseTranLenIndex("set_allcase", size,projectId);
		for(CaseBean bean : caseList){
			bean.setPkId(pkId++);
			bean.setTableName(new StringBuilder("Set").append(tableId++).toString());
		}
	}
	/**
	 * 根据导入数据项目范围，判断已经存在的用例
	 * @param existGroupId
	 * @param projectId
	 * @throws SQLException
	 */
	public Map<Integer,Map<String,Object[]>> getExistCase(List<Integer> existGroupId, Integer projectId) throws SQLException
	{
		Map<Integer,Map<String,Object[]>> caseGroupMap = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		try{
			session = openSession();
			conn = session.connection();
			String sql = new StringBuilder("select pk_id,name,table_name from ").append(setDatabase(projectId)).append(".allcase where project_id = ? and parent_id = ?").toString();
			pstmt = conn.prepareStatement(sql);
			Map<String,Object[]> caseMap = null;
			for(Integer pkId : existGroupId){
				pstmt.setInt(1, projectId);
				pstmt.setInt(2,pkId);
				rset = pstmt.executeQuery();
				caseMap = null;
				// The first row creates the map, so a group with no rows leaves caseMap null and
				// is skipped below.
				if(rset.next()){
					caseMap = new HashMap<String, Object[]>();	caseMap.put(rset.getString("name"),new Object[]{rset.getInt("pk_id"),rset.getString("table_name")});
				}
				while(rset.next()){
					// A name that appears twice within a group keeps the last row read.
					caseMap.put(rset.getString("name"),new Object[]{rset.getInt("pk_id"),rset.getString("table_name")});
				}
				if(caseMap!=null){
					if(caseGroupMap == null ) caseGroupMap = new HashMap<Integer,Map<String,Object[]>>();
					caseGroupMap.put(pkId, caseMap);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			closeSession(rset,pstmt,conn,session);
		}
		return caseGroupMap;
	}
	public int getCaseOrderIdByProject(int projectId) throws SQLException{
		int index = 0;

		return index;
	}
}

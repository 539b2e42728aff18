package com.lormeria.cbod.flex.dao.mysql.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ixvavex.testcenter.importer.model.ReqBean;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ISystemDAO;
import com.lormeria.cbod.flex.dao.inter.ITcRequirementDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class TcRequirementDAO extends CommanDAO implements ITcRequirementDAO {

	private static ISystemDAO sysdao = FlexDAOFactory.getInstance().getSystemDAO(); 
	static Log log = LogFactory.getLog(TcRequirementDAO.class);
	
	/**
	 * 功能：增加子接点
	 */
	@SuppressWarnings("unused")
	public synchronized void addReqAttribute(List<ReqBean> nodeList,Integer projectId,Map<Integer, AttriButeProject> apMap,int addType,StringBuilder existReqCountInfo) throws Exception {
		int maxRQID = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement updatePstmt = null;
		PreparedStatement psAttr = null;
		PreparedStatement ps = null;
		ResultSet rset = null;
		PreparedStatement psene = null;
		List<Integer> pkIdList = new ArrayList<Integer>(nodeList.size());
		try {
			// The value returned is used as the first of nodeList.size() consecutive ids. Every
			// node takes one in turn, even a node that matches an existing requirement and keeps
			// its old id. So some reserved ids may never be written.
			maxRQID = sysdao.increaseTranLenIndex("requirement",nodeList.size(),projectId.intValue());
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List<String> tierList = new ArrayList<String>(nodeList.size());
			// All nodes are treated as siblings under the first node's parent and tier. An empty
			// nodeList throws here, and the transaction is rolled back.
			int parentId = nodeList.get(0).getParentId();
			// Fills tierList with one free tier per node. It also returns the current children of
			// the parent tier, keyed by trimmed name. Name matches are updated rather than
			// inserted.
			Map<String, ReqBean> existReq = getReqTierList(tierList,nodeList.size(),"requirement",nodeList.get(0).getTier(),conn,projectId);
			// 是否是同级增加数据
			String sql = "";
			// addType 1 inserts each node right after its given order. Later siblings are shifted
			// by one, and the node takes orderId+1. Any other addType appends after the highest
			// sibling order.
			if(1==addType){
				int count = 0;
				sql = "update requirement set rq_order_id = rq_order_id+1 where rq_order_id>? and project_id=? and parent_Id=?";
				pstmt = conn.prepareStatement(sql);
				for(ReqBean node : nodeList) {
					pstmt.setInt(1, node.getOrderId());
					pstmt.setInt(2, node.getProjectId());
					pstmt.setInt(3, node.getParentId());
					pstmt.addBatch();
					if(++count%100==0){
						pstmt.executeBatch();
					}
					node.setOrderId(node.getOrderId()+1);
				}
				pstmt.executeBatch();
			}else{
				Integer orderIndex =1;
				sql="select max(rq_order_id) from  requirement  where project_id=? and parent_Id=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, parentId);
				rset=pstmt.executeQuery();
				if(rset.next()){
					// getInt returns 0 for the NULL max of a parent with no children, so numbering
					// starts at 1. If the max is 7, three nodes get 8, 9 and 10.
					orderIndex=rset.getInt(1)+1;
				}
				for(ReqBean node : nodeList) {
					node.setOrderId(orderIndex++);
				}
			}

			int index = 0;
			int addCount = 0;
			int tempCount = 0;
			// type and review are literal 0, which leaves 23 placeholders. 21 is default5 (the
			// requirement code), 22 is file_path and 23 is default6.
			sql = "insert into requirement (rqid,project_id,name,priority,type,review,parent_id,level,RQ_Remark,description,created_user,created_date,Rq_last_mender,rq_last_modifiedDate,rq_order_id,tier,rq_state,rq_child_no,req_rbt,RQ_LOCK_Type,RQ_LOCK_USER,principal_User,default5,file_path ,default6 ) values (?,?,?,?,0,0,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			updatePstmt = conn.prepareStatement("update requirement set priority=?,level=?,RQ_Remark=?,Description=?,Rq_last_mender=?,rq_last_modifiedDate=? where project_Id=? and rqid=?");
			psAttr =conn.prepareStatement("insert into requirement_attribute_value(RQID,project_id) values (?,?)");
			for(ReqBean node : nodeList) {
				pkIdList.add(maxRQID);
				node.setReqid(maxRQID++);
				// An existing name keeps its tier and rqid and is only updated. index still
				// advances, so the tier reserved at this position is skipped.
				if(existReq!=null&&existReq.containsKey(node.getName())){
					node.setTier(existReq.get(node.getName()).getTier());
					node.setReqid(existReq.get(node.getName()).getReqid());
					updatePstmt.setInt(1, node.getPriority());
					updatePstmt.setInt(2, node.getLevel());
					updatePstmt.setString(3, node.getRemark());
					updatePstmt.setString(4, node.getDescription());
					updatePstmt.setString(5, node.getCreateUser());
					updatePstmt.setTimestamp(6, StringUtil.getNow());
					updatePstmt.setInt(7, projectId);
					updatePstmt.setInt(8, node.getReqid());
					updatePstmt.addBatch();
					index++;
					if(existReqCountInfo!=null){
						tempCount++;
					}
					if(index%100==0)
						updatePstmt.executeBatch();
					continue;
				}
				if(apMap!=null&&!apMap.isEmpty()){
					psAttr.setInt(1, node.getReqid());
					psAttr.setInt(2, projectId);
					psAttr.addBatch();
				}
				if(!"".equals(node.getReqCode())&&node.getReqCode()!=null)
					pstmt.setString(21, node.getReqCode());
				else
					pstmt.setString(21, node.getProject_code()+"_"+(maxRQID-1));
				if("".equals(node.getReqTestType())||node.getReqTestType()==null)
					node.setReqTestType("1");
				addCount++;
				// index counts every node handled so far, updated or inserted. Each node therefore
				// takes the tier at its own position, and index never exceeds tierList.size()-1.
				node.setTier(tierList.get(index));
				node.setCreateDate(node.getCreateDate()==null?StringUtil.getNowDate():node.getCreateDate());
				pstmt.setInt(1, node.getReqid());
				pstmt.setInt(2, node.getProjectId());
				pstmt.setString(3, node.getName());
				pstmt.setInt(4, node.getPriority());
				pstmt.setInt(5, node.getParentId());
				pstmt.setInt(6, node.getLevel());
				pstmt.setString(7, node.getRemark());
				pstmt.setString(8, node.getDescription());
				pstmt.setString(9, node.getCreateUser());
				pstmt.setString(10, StringUtil.getFormatDate(new Date()));
				pstmt.setString(11, node.getRqLastMender());
				pstmt.setString(12, StringUtil.getFormatDate(new Date()));
				pstmt.setInt(13, node.getOrderId());
				pstmt.setString(14, node.getTier());
				pstmt.setInt(15, node.getStatus());
				pstmt.setInt(16, node.getRqChildNO());
				pstmt.setString(17, node.getRqChildNO().toString());
				pstmt.setInt(18, 1);
				pstmt.setString(19, node.getCreateUser());
				pstmt.setString(20, node.getCreateUser());
				pstmt.setString(22, node.getPath());
				node.setReqTestType("2");
				pstmt.setString(23, node.getReqTestType());
				pstmt.addBatch();
				// Attribute rows are flushed with their requirement rows every 100 processed
				// nodes.
				if(++index%100==0){
					psAttr.executeBatch();
					pstmt.executeBatch();
				}
			}
			// Pending inserts must be flushed before the loop below. The attribute updates target
			// the requirement_attribute_value rows inserted by psAttr.
			psAttr.executeBatch();
			pstmt.executeBatch();
			updatePstmt.executeBatch();
			int flag = 0;
			StringBuffer sqlUpdate = null;
			for(ReqBean nodeitem:nodeList){
				flag=0;
				sqlUpdate=new StringBuffer("update requirement_attribute_value ");
				if(nodeitem.getAttributeMap()!=null){
					List<String> values = new ArrayList<String>();
					// The columns come from apMap, not from the node's own map. A key the node
					// lacks, or one whose value is null, is written as an empty string.
					for (Integer key : apMap.keySet()) {
						String value = "";
						if(nodeitem.getAttributeMap().containsKey(key)){
							value = nodeitem.getAttributeMap().get(key)==null?"":(String)nodeitem.getAttributeMap().get(key);
						}
						if(flag == 0){
							sqlUpdate.append(" set value").append(key).append(" = ? ");
						}else{
							sqlUpdate.append(" ,value").append(key).append(" = ? ");
						}
						values.add(value);
						flag++;
					}
					sqlUpdate.append(" where RQID=").append(nodeitem.getReqid()).append(" and project_id=").append(projectId) ;
					psAttr = conn.prepareStatement(sqlUpdate.toString());
					if(flag>0){
						for (int i = 0; i < values.size(); i++) {
							psAttr.setString(i + 1, values.get(i));
						}
						psAttr.executeUpdate();
					}
				}
			}
			if(parentId>0 && addCount>0){
				int count = 0;
				if(existReq!=null){
					// The child count is the parent's existing children plus the rows inserted
					// here. existReq is never null, because getReqTierList always returns a map.
					count = existReq.size()+addCount;
				}else{
					count = addCount;
				}
				sql ="update requirement set rq_child_no = "+count+" where project_id=? and rqid = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, parentId);
				pstmt.execute();
			}
			
			for (ReqBean nodeitem : nodeList) {
				if (nodeitem.getTestXiang() != null
						&& nodeitem.getTestXiang().size() > 0) {
					// Use points are replaced: the old use points, test points and scenes for the
					// requirement are deleted first. Names longer than 100 characters are cut to
					// 100.
					ps = conn.prepareStatement("delete from REQUIREMENT_USEPOINT where rqid="
											+ nodeitem.getReqid()
											+" AND PROJECT_ID = "
											+ projectId);
					ps.execute();
					ps = conn.prepareStatement("delete from REQUIREMENT_TESTPOINT where rqid="
											+ nodeitem.getReqid());
					ps.execute();
					ps = conn.prepareStatement("delete from REQUIREMENT_TESTPOINT_SCENE where rqid="
											+ nodeitem.getReqid());
					ps.execute();
					ps = conn.prepareStatement("insert into REQUIREMENT_USEPOINT(usename,rqid , PROJECT_ID) values(?,?,?)");
					for (String obj : nodeitem.getTestXiang()) {
						ps.setString(1, obj.length()>100?obj.substring(0, 100):obj);
						ps.setInt(2, nodeitem.getReqid());
						ps.setInt(3, projectId);
						ps.addBatch();
					}
					ps.executeBatch();
				}
			}
			int len = 0;
			for (ReqBean nodeitem : nodeList) {
				// Counts every scene, including those skipped below as already stored. The id
				// block can therefore be larger than the number of rows inserted.
				len += (nodeitem.getTestScene() == null) ? 0 : nodeitem.getTestScene().size();
			}
			Map<Integer, List<String>> map = new HashMap<Integer, List<String>>();
			// Existing scene names for the whole project, grouped by requirement id. They are used
			// to skip names a requirement already has.
			sql = "select fk_req_id,scene_Name from tc_req_scene where project_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rset = pstmt.executeQuery();
			while (rset.next()) {
				if (map.containsKey(rset.getInt("fk_req_id"))) {
					List<String> list = map.get(rset.getInt("fk_req_id"));
					list.add(rset.getString("scene_Name"));
					map.put(rset.getInt("fk_req_id"), list);
				} else {
					List<String> list = new ArrayList<String>();
					list.add(rset.getString("scene_Name"));
					map.put(rset.getInt("fk_req_id"), list);
				}
			}
			Integer sceneId = sysdao.increaseTranLenIndex("tc_req_scene", len,projectId.intValue(),conn);
			for (ReqBean nodeitem : nodeList) {
				java.sql.Date date = StringUtil.getNowDate();
				StringBuffer sbSQL = new StringBuffer();
				sbSQL.append(" insert into tc_req_scene(pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_RBT, ");
				sbSQL.append(" scene_complexity,master,created_date,created_user,source_type,AUDITING_STATE)");
				sbSQL.append("values (?,?,?,?,?,?,?,?,?,?,?,?)");
				log.debug(sbSQL.toString());
				List seceneList = null;
				if (nodeitem.getTestScene() != null
						&& nodeitem.getTestScene().size() > 0) {
					if (map.containsKey(nodeitem.getReqid())) {
						seceneList = map.get(nodeitem.getReqid());
					}
					System.out.println(nodeitem.getName());
					psene = conn.prepareStatement(sbSQL.toString());
					for (String scene : nodeitem.getTestScene()) {
						// Only names already stored are skipped. A name repeated within the same
						// node's list is inserted each time.
						if (seceneList != null && seceneList.size() > 0
								&& seceneList.contains(scene)) {
							continue;
						}
						psene.setInt(1, sceneId++);
						psene.setInt(2, projectId);
						psene.setInt(3, Integer.valueOf(nodeitem.getReqid()));
						psene.setString(4, scene);
						psene.setString(5, "");
						psene.setString(6, String.valueOf(0.0));
						psene.setString(7, "30");
						psene.setString(8, "10");
						psene.setDate(9,date);
						psene.setString(10, nodeitem.getCreateUser());
						psene.setInt(11, 0);
						psene.setInt(12, 0);
						psene.addBatch();
					}
					int[] arg = psene.executeBatch();
					System.out.println(arg.length);
				}
			}
			conn.commit();
			existReq = null;
			if(existReqCountInfo!=null){
				// existReqCountInfo carries a decimal count in and out, and is updated only after
				// commit. If "3" comes in and 2 nodes were updated, "5" goes out. Text that is
				// empty or not a number throws here.
				tempCount +=Integer.parseInt(existReqCountInfo.toString());
				existReqCountInfo.delete(0, existReqCountInfo.length());
				existReqCountInfo.append(tempCount);
			}
		}  catch (Exception ex) {
			log.error(ex.getMessage());
			log.error(ex.getMessage());
			ex.printStackTrace();
			conn.rollback();
			throw ex;
		} finally {
			closeSession(rset,pstmt,conn,session);
			closeSession(null,updatePstmt,null,null);
			closeSession(null,ps,null,null);
			closeSession(null,psene,null,null);
		
		}
	}

	/**
	 * 功能：获取同级下所有层数，并且判断是否存在相同数据
	 * @param tierList
	 * @param len
	 * @param table
	 * @param parentTier
	 * @param conn
	 * @param projectId
	 * @throws SQLException
	 */
	public  Map<String, ReqBean> getReqTierList(List<String> tierList, int len, String table,String parentTier, Connection conn,Integer projectId) 
	throws SQLException {
		String tier = "";
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		Map<String, ReqBean> existReqList = new HashMap<String, ReqBean>();
		try{
			List<String> childrenTierList = null;
			// Tiers are the parent tier plus a three-digit segment. The "___" pattern matches
			// exactly three more characters, so only direct children are read.
			String sql ="select rqid,name,tier from ".concat(table).concat(" where tier like ? and project_id = ?");
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, parentTier.concat("___"));
			pstmt.setInt(2, projectId);
			rset = pstmt.executeQuery();
			while(rset.next()){
				if(childrenTierList == null){
					existReqList = new HashMap<String, ReqBean>();
					childrenTierList = new ArrayList<String>();
				}
				childrenTierList.add(rset.getString(3).trim());
				ReqBean req = new ReqBean();
				req.setReqid(rset.getInt(1));
				req.setName(rset.getString(2).trim());
				req.setTier(rset.getString(3).trim());
				// Names are trimmed. If two children share a name, the later row wins.
				existReqList.put(req.getName(), req);
			}
			// count is not reset between nodes, so each new search resumes past the codes already
			// taken. With children 001001 and 001002 under parent 001, the first new node gets
			// 001003.
			int count = 1;
			for(int i=1;i<=len;i++){
				if(childrenTierList!=null){
					tier = parentTier.concat("001");
					while(childrenTierList.contains(tier)){
						if(++count<10)
							tier = parentTier.concat("00")+count;
						else if(count<100)
							tier = parentTier.concat("0")+count;
						else if(count>=1000){
							// Past 999 no three-digit segment is left, and the tier becomes "-1".
							tier = "-1";
							break;
						}else
							tier = parentTier+count;
						
					}
					tierList.add(tier);
					childrenTierList.add(tier);
				}else{
					// With no existing children, tiers are simply 001, 002 and so on, in list
					// order.
					if(i<10)
						tier = parentTier.concat("00")+i;
					else if(i<100)
						tier = parentTier.concat("0")+i;
					else if(i<1000)
						tier = parentTier+i;
					else
						tier = "-1";
					tierList.add(tier);
				}
			}
			// The map is empty, never null, when the parent has no children.
			return existReqList;
		} finally{
			if(rset!=null) rset.close();
			if(pstmt!=null) pstmt.close();
		}
	}
	
	/**
	 * 功能：判断需求编号是否存在
	 * @param nodeList
	 * @param projectId
	 * @param apMap
	 * @param addType
	 * @param existReqCountInfo
	 * @return
	 * @throws SQLException 
	 */
	public JSONArray selReqCodeExist(List<ReqBean> nodeList,Integer projectId,Map<Integer, AttriButeProject> apMap,int addType,StringBuilder existReqCountInfo) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rset = null;
		session = openSession();
		conn = session.connection();
		conn.setAutoCommit(false);
		JSONArray jsonArr = new JSONArray();
		
		StringBuffer selectReqCode = new StringBuffer();
		// Builds "and ( default5 = ? or default5 = ? …)" with one placeholder per non-null code.
		// The closing parenthesis is added only when there is at least one code.
		selectReqCode.append("select name,default5 from requirement where project_id = ").append(projectId);
		String reqCode = "";
		int count = 0;
		Map map = new HashMap();
		List<String> codeList = new ArrayList<String>();
	    for(ReqBean node : nodeList) {
	        if(node.getReqCode()!=null){
	        	count++;
	        	if(reqCode.length()>0){
	        		reqCode = reqCode + " or default5 = ?";
	        	}else{
	        		reqCode = reqCode + " and ( default5 = ?";
	        	}
	        	codeList.add(node.getReqCode());
	        } 
	        // Nodes without a code are also mapped, under a null key.
	        map.put(node.getReqCode(), node.getName());
	    }
	    selectReqCode.append(reqCode);
	    if(count>0){
	    	selectReqCode.append(")");
	    	pstmt = conn.prepareStatement(selectReqCode.toString());
	    	for (int i = 0; i < codeList.size(); i++) {
	    		pstmt.setString(i + 1, codeList.get(i));
	    	}
	    	rset = pstmt.executeQuery();
	    	while(rset.next()){
	    		JSONObject json = new JSONObject();
		    	json.put("reqCode", rset.getString("default5"));
		    	json.put("reqName", rset.getString("name"));
		    	// A stored code is reported only when it was in the incoming list and its stored
		    	// name differs from the incoming name. A code reused for the same name is not a
		    	// conflict.
		    	if(map.containsKey(rset.getString("default5"))){
		    		if(!map.get(rset.getString("default5")).toString().equals(rset.getString("name"))){
				    	jsonArr.add(json);
		    		}
		    	}
	    	}
	    	
	    	return jsonArr;
	    }else   
	    	return jsonArr;
	}
	
	/**
	 * 功能：新增或更新需求的属性值
	 * @param apMap
	 * @param projectId
	 * @param reqList
	 * @param conn
	 * @throws SQLException
	 */
	private void insertReqAttribute(Map<Integer, AttriButeProject> apMap,
			int projectId, List<ReqBean> reqList, Connection conn)
			throws SQLException {
		PreparedStatement pstmt = null;
		PreparedStatement pstmtUpdate = null;
		StringBuffer columnSb = new StringBuffer().append("RQID,project_ID");
		StringBuffer valueSb = new StringBuffer().append("?,?");
		StringBuffer columnSbUpdate = new StringBuffer();
		int count = 0;
		int flag = 0;
		int addOrUpdate = 0;
		StringBuffer sqlUpdate = new StringBuffer("update requirement_attribute_value ");
		for (int i = 0; i < reqList.size(); i++) {
			ReqBean req = reqList.get(i);
			if (req.getAttributeMap() != null) {
				Iterator iter = req.getAttributeMap().keySet().iterator();
				while (iter.hasNext()) {
					Integer key = (Integer) iter.next();
					String value = (String) req.getAttributeMap().get(key);
					columnSb.append(",value").append(key);	
					valueSb.append(",?");
					if (flag == 0) {
						columnSbUpdate.append(" set value").append(key).append(" = ?");
					} else {
						columnSbUpdate.append(" ,value").append(key).append(" = ?");
					}
					flag++;
				}
			}
			sqlUpdate.append(columnSbUpdate).append(" where project_id = ? and rqid = ?");
			String sql = "insert into requirement_attribute_value (".concat(columnSb.toString()).concat(") values (").concat(valueSb.toString()).concat(")");
			pstmt = conn.prepareStatement(sql);
			pstmtUpdate = conn.prepareStatement(sqlUpdate.toString());
			Map<Integer, ReqBean> existReq = getReqAttributeValue(req,"requirement",conn,Integer.valueOf(projectId));
			if(existReq!=null&&existReq.containsKey(req.getReqid())){
				addOrUpdate = 1;
				int countAtt = 1;
				// Attribute values take the first flag placeholders, then project_id and rqid
				// follow at flag+1 and flag+2.
				pstmtUpdate.setInt(flag+1, projectId);
				pstmtUpdate.setInt(flag+2, req.getReqid());
				if (req.getAttributeMap() != null&&!req.getAttributeMap().isEmpty()) {
					for (Iterator it = req.getAttributeMap().keySet().iterator(); it.hasNext();) {
						Integer key = (Integer) it.next();
						String value = (String) req.getAttributeMap().get(key);
						if(value!=null&&!value.equals("")){
							pstmtUpdate.setString(countAtt++, value);
						}else{
							pstmtUpdate.setString(countAtt++, null);
						}
					}
				}
				pstmtUpdate.addBatch();
				count++;
			}else{
				addOrUpdate = 2;
				pstmt.setInt(1, req.getReqid());
				pstmt.setInt(2, projectId);
				int columnIndex = 3;
				if (req.getAttributeMap() != null&&!req.getAttributeMap().isEmpty()) {
					for (Iterator it = req.getAttributeMap().keySet().iterator(); it.hasNext();) {
						Integer key = (Integer) it.next();
						String value = (String) req.getAttributeMap().get(key);
						if(value!=null&&!value.equals("")){
							pstmt.setString(columnIndex++, value);
						}else{
							pstmt.setString(columnIndex++, null);
						}
					}
				}
				pstmt.addBatch();
				count++;
			}
			// The flush is chosen by whether the last row went to the insert or the update batch.
			// The remainder of both batches is executed after the loop.
			if (count % 100 == 0&&addOrUpdate==2) {
				pstmt.executeBatch();
			}else if (count % 100 == 0&&addOrUpdate==1) {
				pstmtUpdate.executeBatch();
			}
		}
		pstmt.executeBatch();
		pstmtUpdate.executeBatch();
	}
}

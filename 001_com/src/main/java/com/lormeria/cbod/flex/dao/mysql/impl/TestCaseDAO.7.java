package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.TCDAOFactroy;
import com.lormeria.cbod.flex.dao.inter.ITestCaseDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;
import com.lormeria.cbod.flex.tcd.bean.CaseBean;
import com.lormeria.cbod.flex.tcd.bean.CaseIoBean;
import com.lormeria.cbod.flex.tcd.bean.ComBean;
import com.lormeria.cbod.flex.tcd.bean.DataPoolRelationBean;
import com.lormeria.cbod.flex.tcd.bean.TCParameterRelation;
import com.lormeria.cbod.flex.tcd.util.TCUtil;

import java.sql.Connection;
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
 * Writes scenes, cases and their links into the per-project database named by setDatabase. The
 * write methods all run on the connection passed in. The two lookup methods open and close their
 * own session.
 */
public class TestCaseDAO extends TestDAO implements ITestCaseDAO
{
	Logger log = Logger.getLogger(TestCaseDAO.class);
	
	private TCDAOFactroy tcDaoFactory = TCDAOFactroy.getInstance();
	
	// 创建用例步骤
	private void createCaseSteps(Connection conn,List<List<String[]>> caseStepInfoList,List<CaseBean> caseBeanList,Map<String,String> map)
	throws Exception
	{
		// Integer.parseInt throws NumberFormatException when "projectId" is missing, because it
		// rejects null. The same holds for every numeric key read below.
		Integer projectId = Integer.parseInt(map.get("projectId"));

		List<ManualCase> stepList = TCUtil.getInstance().transManualCaseForTC(caseStepInfoList, caseBeanList);

		tcDaoFactory.addDataToManualCase(null, stepList, projectId, conn);
	}
	
	// 创建数据池对象
	private void createCaseDataPool(Connection conn,List<CaseBean> caseBeanList,List<DataPoolRelationBean> dpRelationList,int caesType,Map<String,String> map)
	throws Exception
	{
		PreparedStatement pstmt = null;
		
		Integer projectId = Integer.parseInt(map.get("projectId")); 
		String userName = map.get("userName");
		
        // PROJECT_ID, REQ_ID, BIND_DESC ,USER_NAME, BINDING_DATE, REQ_NAME,SCENE_NAME
        String date = StringUtil.getNow1();
        String sceneFullPath = map.get("sceneFullPath");
        
        // The database name is concatenated into the SQL text because a ? placeholder can bind
        // only values, not schema or table names.
        String database = this.setDatabase(projectId);
        
        StringBuffer sqlStr = new StringBuffer();
        
		try 
		{
    		sqlStr.append("insert into ").append(database)
    		.append(".tc_dp_req_relation(project_id,req_id,bind_desc,");
    		
    		sqlStr.append("user_name,binding_date,req_name,scene_name,para_name,cols_name,");
    		
    		sqlStr.append("check_mode,fk_dp_id,fk_id,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
    		
    		pstmt = conn.prepareStatement(sqlStr.toString());
		
			int index;
			int count = 0;
			
			// Writes one row per case and data-pool relation pair. For example, 2 cases and 3
			// relations give 6 rows.
			for( CaseBean caseBean : caseBeanList)
			{
				for( DataPoolRelationBean dpBean : dpRelationList)
				{
					index = 1;
					pstmt.setInt(index++, projectId);
					// Case-level rows carry req_id 0 and type 0. Scene-level rows in
					// insertSceneDatapool carry the request id and type 1.
					pstmt.setInt(index++, 0);
					pstmt.setString(index++, "");
					
					pstmt.setString(index++, userName);
					pstmt.setString(index++, date);
					pstmt.setString(index++, "");
					// Builds scene_name as the scene path plus "/" plus the case name, e.g. "a/b"
					// and "c1" give "a/b/c1".
					pstmt.setString(index++, sceneFullPath.concat("/").concat(caseBean.getName()));
					pstmt.setString(index++, dpBean.getParamName());
					pstmt.setString(index++, dpBean.getColsName());
					
					pstmt.setInt(index++, caesType );
					pstmt.setInt(index++, dpBean.getDpId() );
					// fk_id points at the case pk id, so parparePkIdObject must have assigned ids
					// before this runs.
					pstmt.setInt(index++, caseBean.getPkId());
					pstmt.setInt(index++, 0);
					
					pstmt.addBatch();
					
					count++;
					// Flushes every 30 rows so the batch does not grow without bound. The
					// executeBatch after the loop sends the remainder, or nothing when the lists
					// are empty.
					if(count%30==0){
						pstmt.executeBatch();
					}
				}
			}
	
	    	pstmt.executeBatch();
		}
		catch(Exception ex)
		{
			this.log.error("sql:"+sqlStr);
			this.log.error(ex.getMessage());
			throw ex;
		}
		
		if (pstmt!=null) { pstmt.close();}
	}
	// 所有用例出入参数
	private void createCaseIoDatas(Connection conn,List<List<CaseIoBean>> ioDatas,List<CaseBean> caseBeanList,Map<String,String> map)
	throws Exception
	{
		Integer projectId = Integer.parseInt(map.get("projectId"));

		List<Argument> argList = TCUtil.getInstance().transDataFromTC(ioDatas,caseBeanList,4);

		tcDaoFactory.addDataToAllcaseSetIo(argList, projectId, conn);
	}
	
	// 用例变量数据
	private void createCaseIoArg(Connection conn,List<TCParameterRelation> paramList,List<CaseBean> caseBeanList,Map<String,String> map)
	throws Exception
	{
		Integer projectId = Integer.parseInt(map.get("projectId"));

		List<Argument> argList = TCUtil.getInstance().transParamForTC(caseBeanList, paramList);

		tcDaoFactory.addDataToAllcaseSetIo(argList, projectId, conn);
	}
	
	// 用例分布所依赖的组件
	private void createCaseDependCom(Connection conn,List<ComBean> comList,List<CaseBean> caseBeanList,Map<String,String> map)
	throws Exception
	{
		Integer projectId = Integer.parseInt(map.get("projectId"));
		
		PreparedStatement stmt = null;
		int count = 0;
		int wlaction = 0;
		
		String database = this.setDatabase(projectId);
		// There is no column list, so the setter positions must follow the table's column order.
		// The literal 0s fill two columns that are not bound.
		String sqlstr = new StringBuilder("insert into ").append(database).append(".allcase_set values (?,?,?,?,?,?,?,?,?,?,?,0,?,0,?)").toString(); //采用元字符代替id
		try{
			stmt = conn.prepareStatement(sqlstr);
	    	for(CaseBean bean : caseBeanList){
				// Numbering restarts at 1 for each case, so every case gets the full component
				// list numbered 1..n in comList order.
				wlaction = 1;
				for(ComBean comBean : comList){
					stmt.setInt(1, projectId);
					stmt.setString(2, comBean.getCaseName());
					stmt.setString(3, comBean.getName());
					stmt.setInt(4, 2);
					stmt.setString(5, "");
					stmt.setString(6, "");
					stmt.setString(7, bean.getTableName());
					
					stmt.setInt(8, wlaction++);
					stmt.setString(9, "");
					stmt.setString(10, "");
					stmt.setString(11, "");
					
					stmt.setString(12, bean.getTableName());
					stmt.setInt(13, comBean.getPkId());
					stmt.addBatch();
					
					count++;
					// The counter runs across all cases, so a flush happens every 100 rows in
					// total rather than per case.
					if(count%100==0){
						stmt.executeBatch();
					}
					
				}
			}
	    	stmt.executeBatch();
	    }
	    catch(Exception ex){
	    	this.log.error("sql:"+sqlstr);
			this.log.error(ex.getMessage());
			throw ex;
	    }
	    
	    if(stmt!=null){
	    	stmt.close();
	    }

	}
	
	// 创建用例信息
	private void createCaseInfo(Connection conn,List<CaseBean> caseBeanList,Map<String,String> map)throws SQLException
	{
		List<Allcase> caseList = new ArrayList<Allcase>(caseBeanList.size());
		// Needs "sceneId", "caseGroupId" and "caseGroupTier", which parparePkIdObject puts into
		// the map.
		Integer sceneId = Integer.parseInt(map.get("sceneId"));
		Integer projectId = Integer.parseInt(map.get("projectId"));
		String userName = map.get("userName");
		Integer caseGroupId = Integer.parseInt(map.get("caseGroupId"));
		String tier = map.get("caseGroupTier");
		
		for(CaseBean bean : caseBeanList){
			Allcase acase = new Allcase();
			acase.setPkId(bean.getPkId());
			acase.setSceneId(sceneId);
			acase.setProjectId(projectId);
			acase.setName(bean.getName());
			acase.setTableName(bean.getTableName());
			acase.setIs_Invalidation(bean.getIs_Invalidation());
			acase.setRbt(bean.getRbt());
			acase.setParentId(caseGroupId);
			// A case's tier is its group's tier plus "000". isRename queries with the same suffix,
			// so both places must change together.
			acase.setTier(tier.concat("000"));
			caseList.add(acase);	
		}
		TcCaseDeal.addLeaf(caseList,userName,projectId,conn);
	}
	
	// 插入Scene的参数对象
	private void insertSceneParam(Connection conn,List<CaseIoBean> sceneParamData,Map<String,String> map)
	throws Exception
	{
		PreparedStatement pstmt = null;
		
		Integer projectId = Integer.parseInt(map.get("projectId")); 
		Integer sceneId = Integer.parseInt(map.get("sceneId")); 
		
		String database = this.setDatabase(projectId);
		String sqlstr = new StringBuilder("insert into ").append(database).append(".tc_scene_set_io values (?,?,?,?,?,?,?,?)").toString();
		
		this.log.info(sqlstr);
		try
		{
			// seq gives the parameters a 1-based order that follows the list order.
			int seq=1;
			pstmt = conn.prepareStatement(sqlstr);
			for (CaseIoBean value : sceneParamData) 
			{
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, sceneId);
				// Every scene parameter from this path is stored as type 5 with assign "-1".
				pstmt.setInt(3, 5);
				pstmt.setString(4, value.getHandName());
				pstmt.setString(5, "-1");
				pstmt.setString(6, value.getValue());
				pstmt.setString(7, "");
				pstmt.setInt(8,seq++);
				pstmt.addBatch();
			}
	    	pstmt.executeBatch();
		} 
		catch (Exception ex) 
		{
			this.log.error("sql:"+sqlstr);
			this.log.error(ex.getMessage());
			throw ex;
		}
		
		if (pstmt!=null) { pstmt.close();}
	}
		// 插入场景的步骤信息
	private void insertSceneStep(Connection conn,List<String[]> stepInformationList,Map<String,String> map)
	throws Exception
	{
		PreparedStatement pst = null;
		Integer projectId = Integer.parseInt(map.get("projectId"));
		Integer sceneId = Integer.parseInt(map.get("sceneId"));
		String userName = map.get("userName");
		
		String database = this.setDatabase(projectId);
		String sqla = new StringBuilder("insert into ").append(database).append(".manualscene values (?,?,?,?,?,?,?,?)").toString();
		
		try
		{
			pst = conn.prepareStatement(sqla);

			int count = 0;
			for (int i=0;i<stepInformationList.size();i++)
			{
				String[] step = stepInformationList.get(i);
				int index = 1;
				// The step number is the 1-based list position. Each step array must hold at least
				// two elements, or the index throws.
				pst.setInt(index++, i + 1);
				pst.setInt(index++, projectId);
				pst.setInt(index++, sceneId);
				pst.setString(index++, step[0]);
				pst.setString(index++, step[1]);
				pst.setString(index++, userName);
				pst.setString(index++, null);
				pst.setString(index++, null);
				
				pst.addBatch();
				
				count++;
				// Flushes every 100 steps. The final executeBatch sends the rest.
				if(count%100==0){
					pst.executeBatch();
				}
			}
			
			pst.executeBatch();
		}
		catch (Exception ex)
		{
			this.log.error("sql:"+sqla);
			this.log.error(ex.getMessage());
			throw ex;
		}
		pst.close();
	}
	
	// 创建场景数据池
	private void insertSceneDatapool(Connection conn,List<DataPoolRelationBean> dpRelationList,int checkMode,Map<String,String> map)
	throws Exception
	{
		Integer projectId = Integer.parseInt(map.get("projectId")); 
		
		PreparedStatement pstmt = null;
		
		// PROJECT_ID, REQ_ID, BIND_DESC ,USER_NAME, BINDING_DATE, REQ_NAME,SCENE_NAME
		
		String database = this.setDatabase(projectId);
		
		StringBuffer sqlStr = new StringBuffer();
		
		try 
		{
			sqlStr.append(new StringBuilder("insert into ").append(database).append(".tc_dp_req_relation(project_id,req_id,bind_desc,").toString())
			.append("user_name,binding_date,req_name,scene_name,para_name,cols_name,")
			.append("check_mode,fk_dp_id,fk_id,type) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
			
			pstmt = conn.prepareStatement(sqlStr.toString());
			int index;
			String date = StringUtil.getNow1();
			for( DataPoolRelationBean dpBean : dpRelationList)
			{
				index = 1;
				pstmt.setInt(index++, projectId);
				// Parses "reqId" and "sceneId" for every row, so a missing key fails on the first
				// relation.
				pstmt.setInt(index++, Integer.parseInt(map.get("reqId")));
				pstmt.setString(index++, "");
				
				pstmt.setString(index++, map.get("userName"));
				pstmt.setString(index++, date );
				pstmt.setString(index++, map.get("lastReqName"));
				pstmt.setString(index++, map.get("sceneFullPath"));
				pstmt.setString(index++, dpBean.getParamName());
				pstmt.setString(index++, dpBean.getColsName());
				
				pstmt.setInt(index++, checkMode );
				pstmt.setInt(index++, dpBean.getDpId() );
				pstmt.setInt(index++, Integer.parseInt(map.get("sceneId")));
				pstmt.setInt(index++, 1);
				
				pstmt.addBatch();
			}
			
	    	pstmt.executeBatch();
		} 
		catch (Exception ex) 
		{
			this.log.error("sql:"+sqlStr.toString());
			this.log.error(ex.getMessage());
			throw ex;
		}
		
		pstmt.close();
	}
	
	// 插入Scene的参数对象
	private void insertSceneIoArg(Connection conn,List<TCParameterRelation> paramList,Map<String,String> map)
	throws Exception
	{
		PreparedStatement pstmt = null;
		
		Integer projectId = Integer.parseInt(map.get("projectId")); 
		Integer sceneId = Integer.parseInt(map.get("sceneId")); 
		
		boolean isAuto = Boolean.parseBoolean(map.get("isAuto"));
		
		String database = this.setDatabase(projectId);
		int seq = 1;
		String sqlstr = new StringBuilder("insert into ").append(database).append(".tc_scene_set_io values (?,?,?,?,?,?,?,?)").toString();
		
		try
		{
			int numcount = 0;
			pstmt = conn.prepareStatement(sqlstr);
			for (TCParameterRelation value : paramList) 
			{
				int type = value.getType();
				// Manual scenes keep only type 4 entries, stored as type 5. All other entries are
				// skipped.
				if(!isAuto)
				{
					// 手动场景去掉断言信息
					if(type==4)
					{
						type = 5;
					}
					else
					{
						continue;
					}
				}
					
				pstmt.setInt(1, projectId);
				pstmt.setInt(2, sceneId);
				pstmt.setInt(3, type);
				pstmt.setString(4, value.getName());
				pstmt.setString(5, value.getAssign());
				pstmt.setString(6, value.getValue());
				pstmt.setString(7, value.getDesc());
				// seq advances only for rows that are kept, so stored rows are numbered 1..n with
				// no gaps.
				pstmt.setInt(8,seq++);
				pstmt.addBatch();
				
				numcount++;
				// The counter is reset after each flush, so a flush happens after every 60 kept
				// rows.
				if(numcount%60==0){
					pstmt.executeBatch();
					numcount = 0;
				}
			}
	    	pstmt.executeBatch();
		} 
		catch (Exception ex) 
		{
			this.log.error("sql:"+sqlstr);
			this.log.error(ex.getMessage());
			throw ex;
		}
		
		if (pstmt!=null) { pstmt.close();}
		
	}
	
	// 插入场景依赖组件
	private void insertSceneDependCom(Connection conn,List<ComBean> comList,Map<String,String> map)
	throws Exception
	{
		PreparedStatement pst = null;
    	int count = 0;
    	
    	Integer projectId = Integer.parseInt(map.get("projectId"));
    	Integer sceneId = Integer.parseInt(map.get("sceneId"));
    	String userName = map.get("userName");
    	
    	String database = this.setDatabase(projectId);
    	String sqlStr = null;
    	try
    	{
    		// This insert names its columns, so the setter positions follow the column list here,
    		// not the table layout.
    		sqlStr = new StringBuilder("insert into ").append(database).append(".tc_scene_set"
    					.concat(" (PROJECT_ID, FK_SCENE_ID, CASE_NAME, FK_COM_ID, CASE_TYPE,wL_action, CREATED_USER, CREATED_DATE)")
    					.concat(" values(?,?,?,?,?,?,?,?)")).toString();
    		
    		pst = conn.prepareStatement(sqlStr);
	    	int wction = 1;
	    	for(ComBean bean : comList)
	    	{
				pst.setInt(1, projectId);
				pst.setInt(2, sceneId);
				pst.setString(3, bean.getCaseName());
				pst.setInt(4, bean.getPkId());
				pst.setInt(5, 2);
				pst.setInt(6, wction++);
				pst.setString(7, userName);
				pst.setTimestamp(8, StringUtil.getNow());
				pst.addBatch();
				
				// count is incremented before the test, so the first flush happens at the 10th
				// component and then every 10.
				if(++count>1&&count%10==0){
					pst.executeBatch();
				}
			}
			pst.executeBatch();
    	}
    	catch(Exception ex){
    		this.log.error("sql:"+sqlStr);
			this.log.error(ex.getMessage());
			throw ex;
    	}
    	if(pst!=null){
    		pst.close();
    	}
	}
	// 插入场景信息
	private void insertSceneInfo(Connection conn,Map<String,String> map)throws Exception{
		
		Integer projectId = Integer.parseInt(map.get("projectId"));
		Integer sceneId = Integer.parseInt(map.get("sceneId"));
		String reqId = map.get("reqId");
		String sceneName = map.get("sceneName");
		String sceRBT = map.get("sceneRBT");
		String sceneComplexity = map.get("sceneComplexity");
		String userName = map.get("userName");
		
		// The value passes through a double before it is stored as text, e.g. "3" is stored as
		// "3.0". Non-numeric or null input throws here.
		double sceneRBT = Double.parseDouble(sceRBT);
		StringBuffer sbSQL = new StringBuffer();
		PreparedStatement pst = null;
		
		String database = this.setDatabase(projectId);
				
		try {
			sbSQL.append(new StringBuilder(" insert into ").append(database).append(".tc_req_scene(")
						.append("pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_RBT, ").toString());
			sbSQL.append(" scene_complexity,target_source,file_name,master,created_date,created_user,source_type) ");
			sbSQL.append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?)");
			
			pst = conn.prepareStatement(sbSQL.toString());
			// The scene row's pk_id is the sceneId that parparePkIdObject allocated or reused.
			pst.setInt(1, sceneId);
			pst.setInt(2, projectId);
			pst.setInt(3, Integer.valueOf(reqId));
			pst.setString(4, sceneName);
			pst.setString(5, "");
			pst.setString(6, String.valueOf(sceneRBT));
			pst.setString(7, sceneComplexity);
			pst.setString(8, "");
			pst.setString(9, "");
			pst.setString(10, "");
			
			pst.setTimestamp(11, StringUtil.getNow());
			pst.setString(12, userName);
			pst.setInt(13, 1);
			pst.execute();
		} catch (Exception ex) {
			this.log.error("sql:"+sbSQL.toString());
			this.log.error(ex.getMessage());
			throw ex;
		}
		finally{
			pst.close();
		}
	}
	
	// 准备使用id 
	private boolean parparePkIdObject(List<CaseBean> caseBeanList, Map<String, String> baseInfo,List<String> reqTreePath)
	throws Exception
	{
		Boolean.parseBoolean(baseInfo.get("isNew"));
		Integer projectId = Integer.parseInt(baseInfo.get("projectId"));
		// 判定场景 
		Map<String, String> scenInfoMap = this.isSceneExist(baseInfo);
		
		// An existing scene with the same request and name is reused and marked not new. Otherwise
		// a new scene id is allocated.
		if(Boolean.parseBoolean(scenInfoMap.get("exist"))){
			baseInfo.put("isNew", "false");
			baseInfo.put("sceneId", scenInfoMap.get("sceneId").toString());
		}else{
			Integer sceneId =tcDaoFactory.increaseTranIndex(tcDaoFactory.TC_REQ_SCENE(), projectId);
			baseInfo.put("sceneId", sceneId.toString());
		}
		
		
		String userName = baseInfo.get("createdUser");
		
		/*判断需求树是否存在*/
		Allcase caseGroup = TcCaseDeal.generateCaseGroup(reqTreePath, null, userName, projectId, null, null);
        baseInfo.put("caseGroupId", caseGroup.getPkId().toString());
        baseInfo.put("caseGroupTier", caseGroup.getTier());
        
        // This check runs before the case id ranges are taken, so a name clash returns false
        // without consuming them.
        boolean flag = this.isRename(baseInfo, caseBeanList);
        
        if(!flag){
        	return flag;
        }
        
        // Both ranges are reserved in one call each, sized to the number of cases.
        Integer casePkIds = tcDaoFactory.increaseTranLenIndex(tcDaoFactory.ALLCASE(),caseBeanList.size(), projectId);
		Integer tableIds = tcDaoFactory.increaseTranLenIndex(tcDaoFactory.SET_ALLCASE(),caseBeanList.size(), projectId);

		// Ids are handed out consecutively from the returned start values. For example, starts 100
		// and 7 with three cases give pk ids 100, 101, 102 and tables Set7, Set8, Set9.
		for(CaseBean bean : caseBeanList)
		{
			bean.setPkId(casePkIds++);
			bean.setTableName("Set"+(tableIds++));
		}
		
		return flag;
	}
	
	// 判断单个测试场景是否已经存在
	private Map<String,String> isSceneExist(Map<String, String> baseInfo) throws Exception
	{
		Map<String,String> sceneMap = new HashMap<String,String>();
		sceneMap.put("exist", "false");

		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Integer projectId = Integer.parseInt(baseInfo.get("projectId"));
		Integer reqId = Integer.parseInt(baseInfo.get("reqId"));
		
		String datebase = this.setDatabase(projectId);

		String sql = new StringBuilder("SELECT pk_id FROM ").append(datebase)
				.append(".tc_req_scene WHERE project_id=? AND fk_req_id=? and scene_Name=?").toString();

		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, reqId);
			ps.setString(3, baseInfo.get("sceneName"));
			
			rs = ps.executeQuery();
			// Only the first matching row is used. If no row matches, or if the query throws
			// SQLException, the map keeps "exist" as "false".
			if (rs.next()) {
				sceneMap.put("sceneId", rs.getString(1));
				sceneMap.put("exist", "true");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		
		return sceneMap;
	}

	// 检测用例组内的用例命名是否重复, 如果发现重复则返回false
	private boolean isRename(Map<String, String> baseInfo,List<CaseBean> caseBeanList)
	throws Exception
	{
		Session session = this.openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;

		Integer projectId = Integer.parseInt(baseInfo.get("projectId"));
		String caseGroupId = baseInfo.get("caseGroupId");
		String tier = baseInfo.get("caseGroupTier");
		
		String datebase = this.setDatabase(projectId);

		String sql = new StringBuilder("SELECT `NAME` FROM ").append(datebase)
				.append(".allcase WHERE PROJECT_ID=? AND parent_id=? AND tier=?").toString();

		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setString(2, caseGroupId);
			ps.setString(3, tier+"000");
			
			rs = ps.executeQuery();
			List<String> list = new ArrayList<String>();
			while (rs.next())
			{
				list.add(rs.getString(1));
			}
			
			// Returns false as soon as any new case name matches an existing one. Duplicates
			// inside caseBeanList itself are not compared with each other.
			for(int i=0;i<caseBeanList.size();i++){
				CaseBean bean = caseBeanList.get(i);
				if(list.contains(bean.getName())){
					return false;
				}
			}
		} catch (SQLException e) {
			// A SQLException is printed and the method falls through to return true.
			e.printStackTrace();
		} finally {
			this.closeSession(rs, ps, conn, session);
		}
		
		return true;
	}
	
}

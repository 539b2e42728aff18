/*
 * Backs manual execution of test sets inside test-plan cycles. It lists the cycles a set is linked
 * to, offers a tree of cycles it is not yet linked to, links it to a cycle, checks for existing
 * runs, and hands out the case to execute. Each public method reads its arguments from a JSON
 * object, calls DAOs obtained from FlexDAOFactory and McDAOFactory when the service is
 * constructed, and answers with JSON that usually carries a "flag" and, on failure, an
 * "errorInfo". Both getHandleTestCase overloads follow one order: find or start the run, find or
 * copy the run's cases, load steps, then set the case's owner.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.model.HandleTestCase;
import com.ralrivo.tc.model.HandlePlanModel;
import com.ralrivo.util.UUIDHexGenerator;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import org.hibernate.Session;
import java.sql.Connection;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITcPlanDAO;
import com.lormeria.cbod.flex.dao.inter.ITcSetRunDAO;
import com.lormeria.cbod.flex.service.inter.TcSetRunService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.McDAOFactory;
import com.lormeria.cbod.flex.mc.dao.inter.IRunListDAO;
import org.apache.log4j.Logger;

/**
 * 测试用例执行操作的Service实现类
 */
public class TcSetRunServiceImpl implements TcSetRunService {
    
    /**
     * Both DAOs are fetched once per service instance, when it is constructed, and are shared by
     * every call.
     */
    private ITcSetRunDAO setRunDao = FlexDAOFactory.getInstance().getTcSetRunDAO();
    private ITcPlanDAO tcPlanDao = FlexDAOFactory.getInstance().getTcPlanDAO(); 
    static Log log = LogFactory.getLog(TcSetRunServiceImpl.class);

    /**
     * Maps each set record of the given table to {label, id, cycleId, cycleState}, where id
     * carries the record's pkId and cycleId its cycle reference. Any exception, including a
     * missing parameter, gives flag false with a fixed errorInfo text.
     */
    @Override
    public JSONObject getCycleList(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            String tableName = param.getString("tableName");
            Integer projectId = param.getInt("projectId");
            JSONArray jsonArr=new JSONArray();
            List<TestPlanCycleSet> list = setRunDao.getCycleList(tableName, projectId);
            for(TestPlanCycleSet cycleSet:list){
                JSONObject json=new JSONObject();
                json.put("label",cycleSet.getCycleName());
                json.put("id", cycleSet.getPkId());
                json.put("cycleId", cycleSet.getCycleId());
                json.put("cycleState", cycleSet.getCycleState());
                jsonArr.add(json);
            }
            returnJson.put("returnInfo", jsonArr);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "query cycle fail");
        }
        return returnJson;
    }

    /**
     * Builds a three-level tree of version, then test plan, then cycle, holding the project's
     * cycles that the given set table is not yet linked to.
     */
    @Override
    public JSONObject queryOtherCycleList(JSONObject param) {
        JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            String tableName = param.getString("tableName");
            Integer projectId = param.getInt("projectId");
            List<TestPlanCycleSet> list = setRunDao.getCycleList(tableName, projectId);
            /*移除已在执行的执行周期*/
            List<TestPlanCycle> allCycleList = setRunDao.queryAllCycleList(projectId);
            // children and testPlanName live across the whole loop; they are reset each time
            // parentJSON is null, which happens at the start of every version.
            JSONObject versonJson=null;
            JSONObject parentJSON=null;
            JSONObject child=null;
            JSONArray children = new JSONArray();
            JSONArray jsonArr=new JSONArray();
            JSONArray planArr=null;
            String testPlanName = null;
            TestPlanCycle tmpCycle = null;
            boolean flag = false;// 删除标志
            if(allCycleList!=null&&allCycleList.size()>0){
                for (TestPlanCycle version :allCycleList) {//版本
                    versonJson= new JSONObject();
                    versonJson.put("name", version.getPlanName());
                    List<TestPlanCycle> planList = version.getChildren();
                    if(planList==null){//无执行周期，跳过该版本
                        jsonArr.add(versonJson);
                        continue;
                    }
                    parentJSON=null;
                    planArr = new JSONArray();
                    for (int i=0;i<planList.size(); i++) {
                        flag = false;
                        tmpCycle = planList.get(i);
                        // Cycles without a key or name are left out of the output but stay in
                        // planList.
                        if(tmpCycle.getPkId() == null || tmpCycle.getName() == null){
                            continue;
                        }
                        /*判断是否在已启动的执行周期中*/
                        for (int j = 0; j < list.size(); j++) {
                            TestPlanCycleSet cycle = list.get(j);
                            // A match means the set is already linked to this cycle, so the cycle
                            // is removed from the version's own children list. i is then
                            // decremented so the element that slides into slot i is not skipped. A
                            // null cycleId in the links would throw here and turn the whole answer
                            // into flag false.
                            if (tmpCycle.getPkId().intValue() == cycle.getCycleId().intValue()) {
                                planList.remove(i--);
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            continue;
                        }
                        /*构造tree的json对象，只需要一层即可*/
                        if(parentJSON==null){
                            parentJSON=new JSONObject();
                            parentJSON.put("name",  tmpCycle.getPlanName());
                            children = new JSONArray();
                            testPlanName = tmpCycle.getPlanName();
                        }else if(!testPlanName.equals(tmpCycle.getPlanName())){
                            parentJSON.put("children", children);
                            planArr.add(parentJSON);
                            parentJSON = new JSONObject();
                            children = new JSONArray();
                            parentJSON.put("name",  tmpCycle.getPlanName());
                            testPlanName = tmpCycle.getPlanName();
                        }
                        child = new JSONObject();
                        child.put("name", tmpCycle.getName());
                        child.put("id", tmpCycle.getPkId());
                        child.put("start", StringUtil.getFormatDate(tmpCycle.getStartDate()));
                        child.put("end", StringUtil.getFormatDate(tmpCycle.getEndDate()));
                        child.put("state", tmpCycle.getCycleState());
                        children.add(child);
                    }
                    // The last open plan node is closed here. When every cycle of a version was
                    // filtered out, the version is still appended with an empty children array.
                    if(parentJSON!=null){//有执行周才添加版本
                        parentJSON.put("children",children);
                        planArr.add(parentJSON);
                    }
                    versonJson.put("children", planArr);
                    jsonArr.add(versonJson);
                }
            }
            returnJson.put("returnInfo", jsonArr);
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "query cycle fail");
        }
        return returnJson;
    }

    /**
     * Links the set table to one cycle by sending a single-element list to addSetToCycle, and
     * returns the first generated key as pkId. An empty key list throws IndexOutOfBoundsException
     * and yields flag false.
     */
    @Override
    public JSONObject addNewCycle(JSONObject param) {
        JSONObject returnObj=new JSONObject();
        returnObj.put("flag", true);
        try {
            Integer cycleId=param.getInt("cycleId");
            String userName=param.getString("userName");
            String name=param.getString("name");
            String tableName = param.getString("tableName");
            Integer projectId=param.getInt("projectId"); 
			List<TestPlanCycleSet> list = new ArrayList<TestPlanCycleSet>();
            TestPlanCycleSet cycleSet=new TestPlanCycleSet();
            cycleSet.setCycleId(cycleId);
            cycleSet.setSet_Name(name);
            cycleSet.setTableName(tableName);
            list.add(cycleSet);
            /*构造参数返回对象*/
			List<Integer> idsList = tcPlanDao.addSetToCycle(list, userName, projectId);
            returnObj.put("pkId", idsList.get(0)); //返回添加的执行周期ID
            return returnObj;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            log.error(ex.getMessage());
            returnObj.put("flag", false);
            returnObj.put("errorInfo", "add plan fail");
        }
        return returnObj;
    }

    /**
     * relate is YES when at least one run record exists for setTableName in the project. No flag
     * key is set on success, and only SQLException is caught, so a missing parameter propagates to
     * the caller.
     */
    @Override
    public JSONObject checkCycleRelateSet(JSONObject param) {
        JSONObject returnObj=new JSONObject();
        try {
            List<McmRunBaseinfo> mrbList = setRunDao.getMcmRunBaseinfo(param.getString("setTableName"), param.getInt("projectId"));
            if(mrbList.size()==0){
                returnObj.put("relate", "NOT");
            }else{
                returnObj.put("relate", "YES");
            }
        } catch (SQLException e) {
            log.error(e.getMessage());
            log.error(e.getMessage());
            returnObj.put("flag", false);
            returnObj.put("errorInfo", e.getMessage());
            e.printStackTrace();
        }
        return returnObj;
    }

	/**
	 * Same mapping as getCycleList, but the rows come from getCycleInitiated in the DAO.
	 */
	@Override
	public JSONObject getCycleInitiated(JSONObject param) {
		JSONObject returnJson = new JSONObject();
        returnJson.put("flag", true);
        try {
            String tableName = param.getString("tableName");
            Integer projectId = param.getInt("projectId");
            JSONArray jsonArr=new JSONArray();
            List<TestPlanCycleSet> list = setRunDao.getCycleInitiated(tableName, projectId);
            for(TestPlanCycleSet cycleSet:list){
                JSONObject json=new JSONObject();
                json.put("label",cycleSet.getCycleName());
                json.put("id", cycleSet.getPkId());
                json.put("cycleId", cycleSet.getCycleId());
                json.put("cycleState", cycleSet.getCycleState());
                jsonArr.add(json);
            }
            returnJson.put("returnInfo", jsonArr);
            return returnJson;
        } catch (Exception ex) {
            log.error(ex.getMessage());
            returnJson.put("flag", false);
            returnJson.put("errorInfo", "query cycle fail");
        }
        return returnJson;
	}
	
	/** The run of the cycle's test set; the first execution starts it. */
	private String getRunIdOrStartRun(JSONObject param) throws SQLException {
		// Looks the run up by cycel_set_id and projectId. When none exists, a new hex UUID becomes
		// both the plan id of the inserted run and the value returned, so the next call finds that
		// run.
		String runId=setRunDao.getRunId(param.getInt("cycel_set_id"), param.getInt("projectId"));
		if(runId==null){
			//首次执行：启动该周期测试集的执行
			HandlePlanModel hpm=new HandlePlanModel();
			hpm.setPlanid(runId=UUIDHexGenerator.generate());
			hpm.setPlanCycleSetId(param.getInt("cycel_set_id"));
			hpm.setRunPlanName(param.getString("setName"));
			hpm.setUserName(param.getString("userName"));
			// The insert uses the session's JDBC connection and is committed explicitly. If
			// insertRunPlanDate throws, no commit happens, the session is still closed and the
			// SQLException goes to the caller.
			Session session=HibernateSessionFactory.getSession();
			try {
				Connection conn=session.connection();
				setRunDao.insertRunPlanDate(hpm, param.getInt("projectId"), conn);
				conn.commit();
			} finally {
				session.close();
			}
		}
		return runId;
	}

	/**
	 * Returns the run's current case with its steps, creating the run and copying the set's cases
	 * into it the first time. If the case is still missing after copying, errorInfo holds the
	 * untranslated message key, unlike the overload that takes a language.
	 */
	@Override
	public JSONObject getHandleTestCase(JSONObject param) {
		JSONObject returnObj=new JSONObject();
		JSONObject runCase =new JSONObject();
		//填充数据并返回
		try {
			String runId=getRunIdOrStartRun(param);
			// A null result means the run has no cases yet; copyCaseToHandRun then fills it from
			// caseTableName and the lookup is repeated once.
			Object runCaseObj = setRunDao.getMcmCaseBaseInfo(runId, param.getString("caseTableName"), param.getInt("projectId"));
			if(runCaseObj==null){
				//获取基础用例
				HandleTestCase handleTestCase=new HandleTestCase();
				handleTestCase.setPlanid(runId);
				handleTestCase.setTablename(param.getString("caseTableName"));
				handleTestCase.setSetname(param.getString("setName"));
				//初始化该测试集
				setRunDao.copyCaseToHandRun(handleTestCase, param.getInt("projectId"));
				runCase =(JSONObject)setRunDao.getMcmCaseBaseInfo(runId, param.getString("caseTableName"),param.getInt("projectId"));
			}else{
				runCase=(JSONObject)runCaseObj;
			}
			if(runCase==null){
				//说明原数据丢失
				returnObj.put("flag", false);
				String value="tcSetRunServiceImpl.caseSrouceIsnotExist";
				returnObj.put("errorInfo", value);
				return returnObj;
			}
			//填充Steps
			Object runCaseStepsArr=setRunDao.mcmCaseStepsBaseInfo(runCase.getString("caseId"), param.getInt("projectId"));
			List<McmCaseBaseinfo> caseInfoList = new ArrayList<McmCaseBaseinfo>();
			McmCaseBaseinfo caseInfo = new McmCaseBaseinfo();
			caseInfo.setCaseId(runCase.getString("caseId"));
			caseInfo.setCaseUserName(param.getString("userName"));
			caseInfoList.add(caseInfo);
			// The owner change is issued for the returned case whether or not it has steps, and
			// before the reply is built. A failure here aborts the call after the run and its
			// cases may already have been created.
			runListDAO.changeOwner(caseInfoList, 0, param.getInt("projectId"), runId);
			if(runCaseStepsArr==null){
				//老数据丢失，或者无步骤
				runCase.put("step", new JSONArray());
			}else{//有步骤信息
				runCase.put("step", (JSONArray)runCaseStepsArr);
			}
			returnObj.put("runCase", runCase);
			returnObj.put("flag", true);
			returnObj.put("info", "success");
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		return returnObj;
	}
	
	/**
	 * Fetches the neighbouring case in the run relative to caseId. A non-empty runner is replaced
	 * by userName before the lookup, while an empty runner is passed on unchanged.
	 */
	@Override
	public JSONObject getNextTestCaseInfo(JSONObject param) {
		JSONObject returnObj=new JSONObject();
		returnObj.put("flag", true);
		try {
			String runId=param.getString("runId");
			String caseId =param.getString("caseId");
			String type=param.getString("type");
			String runner=param.getString("runner");
			if(runner!=null && !"".equals(runner)){
				runner=param.getString("userName");
			}
			//获取上个或下个用例信息
			JSONObject caseJson=setRunDao.getNextMcmCaseBaseInfo(runId, caseId, type, runner, param.getInt("projectId"));
			// In both the no-neighbour case and the error case a fresh object replaces the reply.
			// It then holds only flag and type, or only errorInfo, and never runCase.
			if(caseJson==null){
				//说明已经没有下个用例或上个用例
				returnObj =new JSONObject();
				returnObj.put("flag", false);
				returnObj.put("type", type);
			}else{
				//有则返回
				returnObj.put("runCase", caseJson);
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			returnObj =new JSONObject();
			returnObj.put("errorInfo",e.getMessage());
		}
		return returnObj ;
	}

	/**
	 * Although declared after the methods, this field is initialised when the instance is
	 * constructed, before any method can use it.
	 */
	private IRunListDAO runListDAO = McDAOFactory.getInstance().getRunListDAO();

	/**
	 * Same flow as the single-argument getHandleTestCase. The difference is that a missing case is
	 * reported with text looked up through TCLang for lang, and each error is logged once.
	 */
	public JSONObject getHandleTestCase(JSONObject param,String lang) {
		JSONObject returnObj = new JSONObject();
		JSONObject runCase = new JSONObject();
		try {
			String runId = getRunIdOrStartRun(param);

			Object runCaseObj = setRunDao.getMcmCaseBaseInfo(runId, param
					.getString("caseTableName"), param.getInt("projectId"));
			if (runCaseObj == null) {
				HandleTestCase handleTestCase = new HandleTestCase();
				handleTestCase.setPlanid(runId);
				handleTestCase.setTablename(param.getString("caseTableName"));
				handleTestCase.setSetname(param.getString("setName"));
				setRunDao
						.copyCaseToHandRun(handleTestCase, param
								.getInt("projectId"));
				runCase = (JSONObject) setRunDao.getMcmCaseBaseInfo(runId,
						param.getString("caseTableName"), param
								.getInt("projectId"));
			} else {
				runCase = (JSONObject) runCaseObj;
			}
			if (runCase == null) {
				returnObj.put("flag", false);
				String value = TCLang.getString("tcSetRunServiceImpl.caseSrouceIsnotExist", lang);
				returnObj.put("errorInfo", value);
				return returnObj;
			}
			Object runCaseStepsArr = setRunDao.mcmCaseStepsBaseInfo(runCase
					.getString("caseId"), param.getInt("projectId"));
			List<McmCaseBaseinfo> caseInfoList = new ArrayList<McmCaseBaseinfo>();
			McmCaseBaseinfo caseInfo = new McmCaseBaseinfo();
			caseInfo.setCaseId(runCase.getString("caseId"));
			caseInfo.setCaseUserName(param.getString("userName"));
			caseInfoList.add(caseInfo);
			runListDAO.changeOwner(caseInfoList, 0, param.getInt("projectId"),
					runId);
			if (runCaseStepsArr == null) {
				runCase.put("step", new JSONArray());
			} else {
				runCase.put("step", (JSONArray) runCaseStepsArr);
			}
			returnObj.put("runCase", runCase);
			returnObj.put("flag", true);
			returnObj.put("info", "success");
		} catch (SQLException e) {
			log.error(e.getMessage());
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}

		return returnObj;
	}
}

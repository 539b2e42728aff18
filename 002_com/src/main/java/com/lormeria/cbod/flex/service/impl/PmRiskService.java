/*
 * Turns JSON requests from the client into risk and problem records, and works out cost figures
 * for risks. Each public method reads fields from a JSONObject, fills DTOs and passes them to the
 * risk DAO or the adjustment-budget DAO. Write methods answer with JSON flags or ids. The cost
 * queries rely on private helpers. getResourcePrice and getRolePrice split a task's date range
 * across dated price periods and use getDays for inclusive day counts. getRiskPrice weights the
 * cost of a risk's resources by a percentage probability. Results are formatted as strings with
 * DecimalFormat "0.00".
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.PmProblemDto;
import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.PmRiskDto;
import com.lormeria.cbod.bean.PmRiskResourceDto;
import com.lormeria.cbod.bean.PmRoleLimitDto;
import com.lormeria.cbod.bean.PmTaskDto;
import com.lormeria.cbod.bean.PmTaskOtherFeeDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAdjustmentBudgetDao;
import com.lormeria.cbod.flex.dao.inter.IPmRiskDao;
import com.lormeria.cbod.flex.service.inter.IPmRiskService;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PmRiskService implements IPmRiskService {
	/**
	 * Fetched from the DAOFactory singleton when the service is constructed. It handles risks,
	 * problems, tasks, task fees and risk resources.
	 */
	IPmRiskDao rDao = DAOFactory.getInstance().getIPmRiskDao();
	/**
	 * Supplies the resource and role price lists per task, and the dated price history per
	 * resource or role, that the cost calculations walk through.
	 */
	IAdjustmentBudgetDao aBudgetDao = DAOFactory.getInstance().getaAdjustmentBudgetDao();
	/**
	 * Used by the date helpers to log a ParseException before they return whatever total they had
	 * reached.
	 */
	private static Log log = LogFactory.getLog(PmRiskService.class);
	/* (non-Javadoc)
	 * 删除风险
	 * @see com.lormeria.cbod.flex.service.inter.IPmRiskService#deleteRisk(net.sf.json.JSONObject)
	 */
	@Override
	public JSONObject deleteRisk(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		String id = param.getString("id");
		// Any result of zero or more counts as success, including zero. Only a negative DAO result
		// gives returnInfo false.
		if (rDao.deleteRisk(id) >= 0) {
			returnJson.put("returnInfo", true);
		} else {
			returnJson.put("returnInfo", false);
		}
		return returnJson;
	}
	
	/* (non-Javadoc)
	 * 添加风险
	 * @see com.lormeria.cbod.flex.service.inter.IPmRiskService#addRisk(net.sf.json.JSONObject)
	 */
	@Override
	public JSONObject addRisk(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		// flag starts true and is only cleared on a failure path. A risk saved with change other
		// than 1 therefore comes back as just {flag: true}.
		returnJson.put("flag", true);
		PmRiskDto dto = new PmRiskDto();
		dto.setTitle(param.getString("title"));
		dto.setDetail(param.getString("detail"));
		dto.setInfluence(param.getString("influence"));
		dto.setPrecautions(param.getString("precautions"));
		// json-lib's getInt and getString throw JSONException when a key is absent, so every key
		// read here must be present in the request.
		dto.setLevel(param.getInt("level"));
		dto.setState(param.getInt("state"));
		dto.setProbability(param.getString("probability"));
		dto.setRiskValue(param.getString("riskValue"));
		// Only the integer 1 turns the risk into a problem. Any other value, such as 0 or 2,
		// leaves change false.
		dto.setChange(param.getInt("change")==1?true:false);
		dto.setStage(param.getString("stage"));
		dto.setSubmitterId(param.getInt("submitter"));
		dto.setProject_id(param.getString("projectId"));
		
		// The DAO result has three meanings. A positive value is the new risk id, and it is reused
		// below as the problem's risk_id. The value -2 means the title already exists in the
		// project. Any other value is a failure.
		int addPro = rDao.addRisk(dto, dto.getProject_id());
		if (addPro > 0 || addPro == -2) {
			if(addPro == -2){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "风险标题重复!");
			}else{
				// When change is set, setRiskToProblem seeds a problem from the risk. The title,
				// detail, precautions, state, level, handler and date are then overwritten from
				// the separate "problem*" request keys.
				if(dto.isChange()){
					PmProblemDto problem = dto.setRiskToProblem();
					problem.setTitle(param.getString("problemTitle"));
					problem.setDetail(param.getString("problemDetail"));
					problem.setPrecautions(param.getString("problemPrecautions"));
					problem.setState(param.getInt("problemState"));
					problem.setLevel(param.getInt("problemLevel"));
					problem.setHandlerId(param.getInt("handler"));
					problem.setHandleDate(param.getString("handleDate"));
					String[] taskIds = null;
					// A value such as "12,15" becomes {"12","15"}. A value without commas becomes
					// a one-element array.
					if (param.getString("task_id") != null&&param.getString("task_id").split(",").length>0) {
						taskIds = param.getString("task_id").split(",");
					}
					problem.setRisk_id(addPro);
					// addPro is reused here. From this point it holds the DAO result for the
					// problem, not the risk id.
					addPro = rDao.addProblem(problem, problem.getProject_id(), taskIds);
					if (addPro > 0) {
						returnJson.put("flag", true);
						returnJson.put("problemId", addPro);
					} else {
						returnJson.put("flag", false);
						returnJson.put("errorInfo", "添加问题失败!");
					}
				}
			}
			
		} else {
			// Reached for 0 and for every negative result except -2.
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "提交风险失败!");
		}
		return returnJson;
	}
	
	/* (non-Javadoc)
	 * 修改风险
	 * @see com.lormeria.cbod.flex.service.inter.IPmRiskService#updateRisk(net.sf.json.JSONObject)
	 */
	@Override
	public JSONObject updateRisk(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		returnJson.put("flag", true);
		PmRiskDto dto = new PmRiskDto();
		dto.setId(param.getString("id"));
		dto.setTitle(param.getString("title"));
		dto.setDetail(param.getString("detail"));
		dto.setInfluence(param.getString("influence"));
		dto.setPrecautions(param.getString("precautions"));
		dto.setLevel(param.getInt("level"));
		dto.setState(param.getInt("state"));
		dto.setProbability(param.getString("probability"));
		dto.setRiskValue(param.getString("riskValue"));
		dto.setChange(param.getInt("change")==1?true:false);
		dto.setStage(param.getString("stage"));
		dto.setProject_id(param.getString("projectId"));
		
		// updateRisk uses a different code for a duplicate title than addRisk does: 2 means
		// duplicate, any other positive value means saved, and zero or below means failure.
		int upPro = rDao.updateRisk(dto);
		if (upPro > 0) {
			if(upPro == 2){
				returnJson.put("flag", false);
				returnJson.put("errorInfo", "风险标题重复!");
			}else{
				if(dto.isChange()){
					PmProblemDto problem = dto.setRiskToProblem();
					problem.setTitle(param.getString("problemTitle"));
					problem.setDetail(param.getString("problemDetail"));
					problem.setPrecautions(param.getString("problemPrecautions"));
					problem.setState(param.getInt("problemState"));
					problem.setLevel(param.getInt("problemLevel"));
					problem.setHandlerId(param.getInt("handler"));
					problem.setHandleDate(param.getString("handleDate"));
					// The risk id arrives as a string and is parsed here. A non-numeric id throws
					// NumberFormatException before the problem is stored.
					problem.setRisk_id(Integer.parseInt(dto.getId()));
					// Unlike addRisk, which puts the submitter on the risk, the update path copies
					// the submitter onto the derived problem.
					problem.setSubmitterId(param.getInt("submitter"));
					String[] taskIds = null;
					if (param.getString("task_id") != null&&param.getString("task_id").split(",").length>0) {
						taskIds = param.getString("task_id").split(",");
					}
					// The problem goes through rDao.addProblem, the same call addRisk uses. upPro
					// then holds the DAO's answer for the problem.
					upPro = rDao.addProblem(problem, problem.getProject_id(), taskIds);
					if (upPro > 0) {
						returnJson.put("flag", true);
						returnJson.put("problemId", upPro);
					} else {
						returnJson.put("flag", false);
						returnJson.put("errorInfo", "添加问题失败!");
					}
				}
			}
			
		} else {
			returnJson.put("flag", false);
			returnJson.put("errorInfo", "修改风险失败!");
		}
		return returnJson;
	}

	/**
	 * 检查问题标题是否重复
	 * @param param
	 * @return
	 */
	public JSONObject checkProblemTitle(JSONObject param){
		JSONObject returnJson = new JSONObject();
		PmProblemDto dto = new PmProblemDto();
		// The riskId key is placed in the problem's id field. The DAO decides how that id, the
		// title and the project id are compared.
		dto.setId(param.getInt("riskId")); 
		dto.setTitle(param.getString("title"));
		dto.setProject_id(param.getInt("projectId"));
		// Whatever the DAO returns is passed straight back as flag.
		returnJson.put("flag", rDao.checkProblemTitle(dto));
		return returnJson;
	}
	
	/**
	 * 查询项目下对应的所有风险
	 * @param param
	 * @return
	 */
	@Override
	public PmRiskDto queryAllPmRiskDto (JSONObject param){
		// rDto only carries the wbs_id filter into the DAO query. The object actually returned is
		// the separate riskDto built at the end.
		PmRiskDto rDto = new PmRiskDto();
		rDto.setWbs_id(param.getString("wbs_id"));
		DecimalFormat df = new DecimalFormat("0.00"); 
		// Keyed by risk id, this holds each risk's resources and feeds the probability-weighted
		// risk value.
		Map<String,List<PmRiskResourceDto>> riskBudgetMap = new HashMap<String, List<PmRiskResourceDto>>();
		// Keyed by the risk's wbs_id, this holds the task each risk belongs to. Several risks on
		// one task share a single entry.
		Map<String,PmTaskDto> taskMap = new HashMap<String, PmTaskDto>();	
		// The next five maps work as follows. taskBudgetResource and taskBudgetRole map a task id
		// to its resources or roles. taskBudgetResourcePrice and rolePrice_Map map a resource id
		// or role id to its dated price history. taskOtherBudget maps a task id to its other fees.
		Map<String,List<PmResQuantityPriceDto>> taskBudgetResource = new HashMap<String, List<PmResQuantityPriceDto>>();
		Map<String,List<PmResQuantityPriceDto>> taskBudgetResourcePrice = new HashMap<String, List<PmResQuantityPriceDto>>();
		Map<String,List<PmRoleLimitDto>> taskBudgetRole = new HashMap<String, List<PmRoleLimitDto>>();
		Map<String,List<PmRoleLimitDto>> rolePrice_Map = new HashMap<String, List<PmRoleLimitDto>>();
		Map<String,List<PmTaskOtherFeeDto>> taskOtherBudget = new HashMap<String,List<PmTaskOtherFeeDto>>();
		List<PmRiskDto> riskList = rDao.queryAllPmRiskDto(rDto,param.getString("projectId"));
		PmTaskDto taskDto = null;
		if(riskList!=null&&riskList.size()>0){
			for(PmRiskDto pmRiskDto : riskList){
				taskDto = new PmTaskDto();
				taskDto = rDao.queryTaskByRisk(pmRiskDto.getWbs_id());
				riskBudgetMap.put(pmRiskDto.getId(), rDao.queryResourceByRisk(pmRiskDto.getId()));
				if(taskDto!=null){
					// Risks whose task cannot be found add no entry, so they get no current value
					// later.
					taskMap.put(pmRiskDto.getWbs_id(), taskDto);
				}
			}
		}
		List<PmResQuantityPriceDto> taskPriceList = null;
		List<PmRoleLimitDto> taskRoleList = null;
		List<PmTaskOtherFeeDto> taskOtherList = null;
		// Later loops look tasks up in taskMap by the task's own id. This relies on that id
		// matching the wbs_id used as the key here.
		for(Entry<String, PmTaskDto> entry : taskMap.entrySet()){
			taskPriceList = new ArrayList<PmResQuantityPriceDto>();
			taskRoleList = new ArrayList<PmRoleLimitDto>();
			//任务下的人和物
			taskPriceList = aBudgetDao.queryResourcePrice(entry.getValue().getId());
			if(taskPriceList != null && taskPriceList.size() > 0){
				taskBudgetResource.put(entry.getValue().getId(), taskPriceList);
			}
			//任务下得角色
			taskRoleList = aBudgetDao.queryRolePrice(entry.getValue().getId());
			if(taskRoleList != null && taskRoleList.size() > 0){
				taskBudgetRole.put(entry.getValue().getId(), taskRoleList);
			}
			
			//任务下的其他费用
			taskOtherList = rDao.queryTaskFeeById(entry.getValue().getId());
			if(taskOtherList != null && taskOtherList.size() > 0){
				taskOtherBudget.put(entry.getValue().getId(), taskOtherList);
			}
		}
		
		
		//资源下对应的价格
		for(Entry<String,List<PmResQuantityPriceDto>> resourceEntry : taskBudgetResource.entrySet()){
			if(resourceEntry.getValue() != null&&resourceEntry.getValue().size() > 0){
				for(int i=0;i<resourceEntry.getValue().size();i++){
					// Prices are keyed by resource id alone. A resource used by several tasks
					// keeps the price list from the last query made for it.
					taskBudgetResourcePrice.put(resourceEntry.getValue().get(i).getResource_id(), aBudgetDao.queryResourcePriceByResourceId(resourceEntry.getValue().get(i)));
				}
			}
		}
		
		//角色下的价格
		for(Entry<String,List<PmRoleLimitDto>> resourceEntry : taskBudgetRole.entrySet()){
			if(resourceEntry.getValue() != null&&resourceEntry.getValue().size() > 0){
				for(int i=0;i<resourceEntry.getValue().size();i++){
					// Role prices are keyed by role id in the same way, so a role shared by tasks
					// keeps one price list.
					rolePrice_Map.put(resourceEntry.getValue().get(i).getRole_id(), aBudgetDao.queryRolePriceByRoleId(resourceEntry.getValue().get(i)));
				}
			}
		}
		
		Map<String,BigDecimal> riskPriceMap = new HashMap<String, BigDecimal>();
		//计算风险下现在金额
		for(Entry<String, List<PmRiskResourceDto>> entry : riskBudgetMap.entrySet()){
			if(entry.getValue()!=null&&entry.getValue().size()>0){
				// A risk whose resource list is null or empty gets no entry here. Its value is
				// then built only from the other-fee term in the final loop.
				riskPriceMap.put(entry.getKey(), getRiskPrice(entry.getValue()));
			}
		}
		Map<String,BigDecimal> rolePriceMap = new HashMap<String, BigDecimal>();
		
		//计算角色 日期变化后的金额
		for(Entry<String,List<PmRoleLimitDto>> entry : taskBudgetRole.entrySet()){
			// Role costs are only computed for tasks that have no resource price rows. Tasks with
			// resources are costed from their resources instead.
			if(!taskBudgetResource.containsKey(entry.getKey())){
				for(PmRoleLimitDto roleDto : entry.getValue()){
					if(rolePriceMap.containsKey(entry.getKey())){
						// Each role's cost over the task's budget dates is added onto the task's
						// running total.
						rolePriceMap.put(entry.getKey(), rolePriceMap.get(entry.getKey()).add(getRolePrice(rolePrice_Map.get(roleDto.getRole_id()),taskMap.get(entry.getKey()))));
					}else{
						rolePriceMap.put(entry.getKey(), getRolePrice(rolePrice_Map.get(roleDto.getRole_id()),taskMap.get(entry.getKey())));
					}
				}
			}
		}
		Map<String,BigDecimal> resourcePriceMap = new HashMap<String, BigDecimal>();
		BigDecimal num = new BigDecimal("0");
		// Only role totals above zero are carried into resourcePriceMap, which becomes the
		// per-task current value.
		for(Entry<String,BigDecimal> entry : rolePriceMap.entrySet()){
			if(entry.getValue().compareTo(num)>0){
				resourcePriceMap.put(entry.getKey(), entry.getValue());
			}
		}
		
		//计算人和物变化后的金额 
		for(Entry<String,PmTaskDto> entry : taskMap.entrySet()){
			// For each task with resources, each resource that has a non-empty price history adds
			// its budget-date cost (flag true) to the task total.
			if(taskBudgetResource.containsKey(entry.getKey())&&taskBudgetResource.get(entry.getKey())!=null&&taskBudgetResource.get(entry.getKey()).size()>0){
				for(int i=0;i<taskBudgetResource.get(entry.getKey()).size();i++){
					if(taskBudgetResourcePrice.containsKey(taskBudgetResource.get(entry.getKey()).get(i).getResource_id())&&taskBudgetResourcePrice.get(taskBudgetResource.get(entry.getKey()).get(i).getResource_id())!=null&&taskBudgetResourcePrice.get(taskBudgetResource.get(entry.getKey()).get(i).getResource_id()).size()>0){
						if(resourcePriceMap.containsKey(entry.getKey())){
							resourcePriceMap.put(entry.getKey(), resourcePriceMap.get(entry.getKey()).add(getResourcePrice(taskBudgetResourcePrice.get(taskBudgetResource.get(entry.getKey()).get(i).getResource_id()),entry.getValue(), taskBudgetResource.get(entry.getKey()).get(i),true)));
						}else{
							resourcePriceMap.put(entry.getKey(), getResourcePrice(taskBudgetResourcePrice.get(taskBudgetResource.get(entry.getKey()).get(i).getResource_id()),entry.getValue(), taskBudgetResource.get(entry.getKey()).get(i),true));
						}
					}
				}
			}
		}
		
		//计算其他费用的变化
		for(Entry<String,List<PmTaskOtherFeeDto>> entry:taskOtherBudget.entrySet()){
			if(entry.getValue()!=null&&entry.getValue().size()>0){
				for(PmTaskOtherFeeDto pmTaskOtherFeeDto:entry.getValue()){
					// Other fees are keyed by the fee's own taskId and add price times budgetNum.
					// For example, price 50 and budgetNum 3 add 150.
					if(resourcePriceMap.containsKey(pmTaskOtherFeeDto.getTaskId())){
						resourcePriceMap.put(pmTaskOtherFeeDto.getTaskId(), resourcePriceMap.get(pmTaskOtherFeeDto.getTaskId()).add(pmTaskOtherFeeDto.getPrice().multiply(pmTaskOtherFeeDto.getBudgetNum())));
					}else{
						resourcePriceMap.put(pmTaskOtherFeeDto.getTaskId(), (pmTaskOtherFeeDto.getPrice().multiply(pmTaskOtherFeeDto.getBudgetNum())));
					}
				}
			}
			
		}
		
		
		if(riskList!=null&&riskList.size()>0){
			for(PmRiskDto pmRiskDto:riskList){
				// The current value shown on a risk is its task's total. When the task has no
				// total it shows "0.00".
				if(resourcePriceMap.containsKey(pmRiskDto.getWbs_id())){
					pmRiskDto.setNowValue(df.format(resourcePriceMap.get(pmRiskDto.getWbs_id())));
				}else{
					pmRiskDto.setNowValue("0.00");
				}
				
				if(riskPriceMap.containsKey(pmRiskDto.getId())){
					// The risk value is the resource part plus effect_other_fee times
					// probability/100. For example, a fee of 2000 at probability 30 adds 600.
					// Dividing by 100 always terminates, so the BigDecimal division cannot throw.
					// probability must parse as a plain number.
					riskPriceMap.put(pmRiskDto.getId(), riskPriceMap.get(pmRiskDto.getId()).add((new BigDecimal(pmRiskDto.getEffect_other_fee()).multiply(new BigDecimal(pmRiskDto.getProbability()).divide(new BigDecimal("100"))))));
				}else{
					riskPriceMap.put(pmRiskDto.getId(), ((new BigDecimal(pmRiskDto.getEffect_other_fee()).multiply(new BigDecimal(pmRiskDto.getProbability()).divide(new BigDecimal("100"))))));
				}
				// The stored riskValue on each risk is replaced by the computed figure, formatted
				// to two places.
				pmRiskDto.setRiskValue(df.format(riskPriceMap.get(pmRiskDto.getId())));
			}
		}
		
		// Adds up every risk's value to give the project-wide countPrice. Formatting happens after
		// the sum, so there is no rounding per risk.
		BigDecimal countPriceByRisk = new BigDecimal("0");
		for(Entry<String,BigDecimal> entry:riskPriceMap.entrySet()){
			countPriceByRisk = countPriceByRisk.add(entry.getValue());
		}
		PmRiskDto riskDto = new PmRiskDto();
		riskDto.setCountPrice(df.format(countPriceByRisk));
		riskDto.setRiskArray(riskList);
		return riskDto;
	}

	
	/**
	 * 计算人工费、非人工费和材料费用的变化
	 * @param resourcePrice 资源单价数组
	 * @param taskDto  任务信息
	 * @param priceDto  资源基础信息
	 * @param flag  true按预算日期计算，false按实际日期计算
	 * @return
	 */
	private BigDecimal getResourcePrice(List<PmResQuantityPriceDto> resourcePrice,PmTaskDto taskDto,PmResQuantityPriceDto priceDto,boolean flag){
		BigDecimal countPrice = new BigDecimal("0");
		BigDecimal num = new BigDecimal("0");
		String days = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date startBudgetDate = null;	//预算开始日期
	    Date completeBudgetDate = null;	//预算结束日期	
	    Date startActualDate = null;	//实际开始日期
	      
	    Date completeActualDate = null;	//实际结束日期
	    try{
	    	// The expected start and end dates must parse as yyyy-MM-dd. A parse error anywhere
	    	// jumps to the catch block, which returns whatever countPrice had reached, possibly
	    	// part of a total.
	    	startBudgetDate = df.parse(taskDto.getExpect_start_date());
		    completeBudgetDate = df.parse(taskDto.getExpect_complete_date());
		    if(taskDto.getActual_start_date()!=null&&!"".equals(taskDto.getActual_start_date())){
		    	startActualDate = df.parse(taskDto.getActual_start_date());
		    }
		    if(taskDto.getActual_complete_date()!=null&&!"".equals(taskDto.getActual_complete_date())){
		    	completeActualDate = df.parse(taskDto.getActual_complete_date());
		    }else{
		    	if(taskDto.getActual_start_date()!=null&&!"".equals(taskDto.getActual_start_date())){
		    		completeActualDate = df.parse(df.format(new Date()));
		    	}
		    }
		    if(resourcePrice!=null&&resourcePrice.size()>0){
				for(int i=0;i<resourcePrice.size();i++){
					days = "";
					// For a bounded period, the overlap cases are: the task covers the whole
					// period, starts inside it, lies fully inside it, matches both ends, ends
					// inside it, starts on its first day, or ends on its first day. Example: with
					// a period from day 1 to day 10 and a task from day 4 to day 20, the second
					// case gives getDays(day 4, day 10) = 7.
					if(i+1<resourcePrice.size()){
						if(flag){		
							if(startBudgetDate.before(df.parse(resourcePrice.get(i).getEffective_date())) && completeBudgetDate.after(df.parse(resourcePrice.get(i+1).getEffective_date()))){
								days = String.valueOf(getDays(resourcePrice.get(i).getEffective_date(), resourcePrice.get(i+1).getEffective_date()));
							}else if(startBudgetDate.after(df.parse(resourcePrice.get(i).getEffective_date())) && completeBudgetDate.after(df.parse(resourcePrice.get(i+1).getEffective_date())) && startBudgetDate.before(df.parse(resourcePrice.get(i+1).getEffective_date()))){
								days = String.valueOf(getDays(df.format(startBudgetDate), resourcePrice.get(i+1).getEffective_date()));
							}else if(startBudgetDate.after(df.parse(resourcePrice.get(i).getEffective_date())) && completeBudgetDate.before(df.parse(resourcePrice.get(i+1).getEffective_date()))){
								days = String.valueOf(getDays(df.format(startBudgetDate), df.format(completeBudgetDate)));
							}else if(df.format(startBudgetDate).equals(df.format(df.parse(resourcePrice.get(i).getEffective_date()))) && df.format(completeBudgetDate).equals(df.format(df.parse(resourcePrice.get(i+1).getEffective_date())))){
								days = String.valueOf(getDays(df.format(startBudgetDate), df.format(completeBudgetDate)));
							}else if(startBudgetDate.before(df.parse(resourcePrice.get(i).getEffective_date())) && completeBudgetDate.before(df.parse(resourcePrice.get(i+1).getEffective_date())) && completeBudgetDate.after(df.parse(resourcePrice.get(i).getEffective_date()))){
								days = String.valueOf(getDays(resourcePrice.get(i).getEffective_date(), df.format(completeBudgetDate)));
							}else if(df.format(startBudgetDate).equals(df.format(df.parse(resourcePrice.get(i).getEffective_date()))) && completeBudgetDate.after(df.parse(resourcePrice.get(i+1).getEffective_date()))){
								days = String.valueOf(getDays(resourcePrice.get(i).getEffective_date(), resourcePrice.get(i+1).getEffective_date()));
							}else if(df.format(startBudgetDate).equals(df.format(df.parse(resourcePrice.get(i).getEffective_date()))) && completeBudgetDate.before(df.parse(resourcePrice.get(i+1).getEffective_date()))){
								days = String.valueOf(getDays(resourcePrice.get(i).getEffective_date(), df.format(completeBudgetDate)));
							}else if(df.format(completeBudgetDate).equals(df.format(df.parse(resourcePrice.get(i).getEffective_date())))){
								days = "1";
							}
						}else{
							// The actual-date branch only runs when an actual end exists or was
							// defaulted to today, which means the task has an actual start.
							if(completeActualDate!=null){
								if(startActualDate.before(df.parse(resourcePrice.get(i).getEffective_date())) && completeActualDate.after(df.parse(resourcePrice.get(i+1).getEffective_date()))){
									days = String.valueOf(getDays(resourcePrice.get(i).getEffective_date(), resourcePrice.get(i+1).getEffective_date()));
								}else if(startActualDate.after(df.parse(resourcePrice.get(i).getEffective_date())) && completeActualDate.after(df.parse(resourcePrice.get(i+1).getEffective_date())) && startActualDate.before(df.parse(resourcePrice.get(i+1).getEffective_date()))){
									days = String.valueOf(getDays(df.format(startActualDate), resourcePrice.get(i+1).getEffective_date()));
								}else if(startActualDate.after(df.parse(resourcePrice.get(i).getEffective_date())) && completeActualDate.before(df.parse(resourcePrice.get(i+1).getEffective_date()))){
									days = String.valueOf(getDays(df.format(startActualDate), df.format(completeActualDate)));
								}else if(df.format(startActualDate).equals(df.format(df.parse(resourcePrice.get(i).getEffective_date()))) && df.format(completeActualDate).equals(df.format(df.parse(resourcePrice.get(i+1).getEffective_date())))){
									days = String.valueOf(getDays(df.format(startActualDate), df.format(completeActualDate)));
								}else if(startActualDate.before(df.parse(resourcePrice.get(i).getEffective_date())) && completeActualDate.before(df.parse(resourcePrice.get(i+1).getEffective_date())) && completeActualDate.after(df.parse(resourcePrice.get(i).getEffective_date()))){
									days = String.valueOf(getDays(resourcePrice.get(i).getEffective_date(), df.format(completeActualDate)));
								}else if(df.format(startActualDate).equals(df.format(df.parse(resourcePrice.get(i).getEffective_date()))) && completeActualDate.after(df.parse(resourcePrice.get(i+1).getEffective_date()))){
									days = String.valueOf(getDays(resourcePrice.get(i).getEffective_date(), resourcePrice.get(i+1).getEffective_date()));
								}else if(df.format(startActualDate).equals(df.format(df.parse(resourcePrice.get(i).getEffective_date()))) && completeActualDate.before(df.parse(resourcePrice.get(i+1).getEffective_date()))){
									days = String.valueOf(getDays(resourcePrice.get(i).getEffective_date(), df.format(completeActualDate)));
								}else if(df.format(completeActualDate).equals(df.format(df.parse(resourcePrice.get(i).getEffective_date())))){
									days = "1";
								}
							}
						}
					}else{
						// The last price has no end, so the overlap runs from whichever is later,
						// its effective date or the task start, up to the task end.
						if(flag){
							if(startBudgetDate.before(df.parse(resourcePrice.get(i).getEffective_date())) && completeBudgetDate.after(df.parse(resourcePrice.get(i).getEffective_date()))){
								days = String.valueOf(getDays(resourcePrice.get(i).getEffective_date(), df.format(completeBudgetDate)));
							}else if(startBudgetDate.after(df.parse(resourcePrice.get(i).getEffective_date()))){
								days = String.valueOf(getDays(df.format(startBudgetDate), df.format(completeBudgetDate)));
							}else if(df.format(df.parse(resourcePrice.get(i).getEffective_date())).equals(df.format(startBudgetDate))){
								days = String.valueOf(getDays(df.format(startBudgetDate), df.format(completeBudgetDate)));
							}
						}else{
							if(completeActualDate!=null){
								if(startActualDate.before(df.parse(resourcePrice.get(i).getEffective_date())) && completeActualDate.after(df.parse(resourcePrice.get(i).getEffective_date()))){
									days = String.valueOf(getDays(resourcePrice.get(i).getEffective_date(), df.format(completeActualDate)));
								}else if(startActualDate.after(df.parse(resourcePrice.get(i).getEffective_date()))){
									days = String.valueOf(getDays(df.format(startActualDate), df.format(completeActualDate)));
								}else if(df.format(df.parse(resourcePrice.get(i).getEffective_date())).equals(df.format(startActualDate))){
									days = String.valueOf(getDays(df.format(startActualDate), df.format(completeActualDate)));
								}
							}
						}
					}
					// An empty days value means this period does not overlap the task, so it adds
					// nothing.
					if(!"".equals(days)){
						if(flag){
							// On the budget path, both the budget quantity and the unit price must
							// be above zero, otherwise the period adds nothing.
							if(new BigDecimal(priceDto.getBudget_number()).compareTo(num)>0&&new BigDecimal(resourcePrice.get(i).getPrice_unit()).compareTo(num)>0){
								// MATERIAL cost ignores days: each overlapping period adds
								// quantity times price. Other types multiply by days. For example,
								// 10 days at price 200 with quantity 2 gives 4000.
								if(priceDto.getResourceType().equals("MATERIAL")){
									countPrice = countPrice.add(new BigDecimal(priceDto.getBudget_number()).multiply(new BigDecimal(resourcePrice.get(i).getPrice_unit())));
								}else{
									countPrice = countPrice.add(new BigDecimal(days).multiply(new BigDecimal(resourcePrice.get(i).getPrice_unit()).multiply(new BigDecimal(priceDto.getBudget_number()))));
								}
							}
						}else{
							// On the actual path, PERSON cost is days times price without a
							// quantity. MATERIAL and other types need an actual quantity above
							// zero.
							if(new BigDecimal(resourcePrice.get(i).getPrice_unit()).compareTo(num)>0){
								if(priceDto.getResourceType().equals("MATERIAL")&&new BigDecimal(priceDto.getActual_number()).compareTo(num)>0){
									countPrice = countPrice.add(new BigDecimal(priceDto.getActual_number()).multiply(new BigDecimal(resourcePrice.get(i).getPrice_unit())));
								}else if(priceDto.getResourceType().equals("PERSON")){
									countPrice = countPrice.add(new BigDecimal(days).multiply(new BigDecimal(resourcePrice.get(i).getPrice_unit())));
								}else if(new BigDecimal(priceDto.getActual_number()).compareTo(num)>0){
									countPrice = countPrice.add(new BigDecimal(days).multiply(new BigDecimal(resourcePrice.get(i).getPrice_unit()).multiply(new BigDecimal(priceDto.getActual_number()))));
								}
							}
						}
					}
				}
				return countPrice;
			}
	    }catch (ParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		// Reached when the price list is null or empty, which returns zero, or after a
		// ParseException.
		return countPrice;
	}
	
	
	/**
	 * 角色的价格变化
	 * @param rolePrice
	 * @param taskDto
	 * @return
	 */
	private BigDecimal getRolePrice(List<PmRoleLimitDto> rolePrice,PmTaskDto taskDto){
		BigDecimal countPrice = new BigDecimal(0);
		String days = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try{
			// Only the task's expected dates are used here. Actual dates play no part in role
			// costs.
			Date startBudgetDate = df.parse(taskDto.getExpect_start_date());
		    Date completeBudgetDate = df.parse(taskDto.getExpect_complete_date());
		    if(rolePrice!=null&&rolePrice.size()>0){
				for(int i=0;i<rolePrice.size();i++){
					days = "";
					if(i+1<rolePrice.size()){
							if(startBudgetDate.before(df.parse(rolePrice.get(i).getEffective_ate())) && completeBudgetDate.after(df.parse(rolePrice.get(i+1).getEffective_ate()))){
								days = String.valueOf(getDays(rolePrice.get(i).getEffective_ate(), rolePrice.get(i+1).getEffective_ate()));
							}else if(startBudgetDate.after(df.parse(rolePrice.get(i).getEffective_ate())) && completeBudgetDate.after(df.parse(rolePrice.get(i+1).getEffective_ate())) && startBudgetDate.before(df.parse(rolePrice.get(i+1).getEffective_ate()))){
								days = String.valueOf(getDays(df.format(startBudgetDate), rolePrice.get(i+1).getEffective_ate()));
							}else if(startBudgetDate.after(df.parse(rolePrice.get(i).getEffective_ate())) && completeBudgetDate.before(df.parse(rolePrice.get(i+1).getEffective_ate()))){
								days = String.valueOf(getDays(df.format(startBudgetDate), df.format(completeBudgetDate)));
							}else if(df.format(startBudgetDate).equals(df.format(df.parse(rolePrice.get(i).getEffective_ate()))) && df.format(completeBudgetDate).equals(df.format(df.parse(rolePrice.get(i+1).getEffective_ate())))){
								days = String.valueOf(getDays(df.format(startBudgetDate), df.format(completeBudgetDate)));
							}else if(startBudgetDate.before(df.parse(rolePrice.get(i).getEffective_ate())) && completeBudgetDate.before(df.parse(rolePrice.get(i+1).getEffective_ate())) && completeBudgetDate.after(df.parse(rolePrice.get(i).getEffective_ate()))){
								days = String.valueOf(getDays(rolePrice.get(i).getEffective_ate(), df.format(completeBudgetDate)));
							}else if(df.format(startBudgetDate).equals(df.format(df.parse(rolePrice.get(i).getEffective_ate()))) && completeBudgetDate.after(df.parse(rolePrice.get(i+1).getEffective_ate()))){
								days = String.valueOf(getDays(rolePrice.get(i).getEffective_ate(), rolePrice.get(i+1).getEffective_ate()));
							}else if(df.format(startBudgetDate).equals(df.format(df.parse(rolePrice.get(i).getEffective_ate()))) && completeBudgetDate.before(df.parse(rolePrice.get(i+1).getEffective_ate()))){
								days = String.valueOf(getDays(rolePrice.get(i).getEffective_ate(), df.format(completeBudgetDate)));
							}else if(df.format(completeBudgetDate).equals(df.format(df.parse(rolePrice.get(i).getEffective_ate())))){
								days = "1";
							}
						
					}else{
							if(startBudgetDate.before(df.parse(rolePrice.get(i).getEffective_ate())) && completeBudgetDate.after(df.parse(rolePrice.get(i).getEffective_ate()))){
								days = String.valueOf(getDays(rolePrice.get(i).getEffective_ate(), df.format(completeBudgetDate)));
							}else if(startBudgetDate.after(df.parse(rolePrice.get(i).getEffective_ate()))){
								days = String.valueOf(getDays(df.format(startBudgetDate), df.format(completeBudgetDate)));
							}else if(df.format(df.parse(rolePrice.get(i).getEffective_ate())).equals(df.format(startBudgetDate))){
								days = String.valueOf(getDays(df.format(startBudgetDate), df.format(completeBudgetDate)));
							}
					}
					if(!"".equals(days)){
							countPrice = countPrice.add(new BigDecimal(days).multiply(new BigDecimal(rolePrice.get(i).getPrice_unit())));
					}
				}
				// A null or empty role price list skips the loop and falls through to return zero.
				return countPrice;
			}
		}catch (ParseException e1) {
			log.error(e1.getMessage());
			e1.printStackTrace();
		}
		return countPrice;
	}
	

	/**
	 * 获取两个日期之间的天数
	 * 
	 * @return
	 */
	private long getDays(String startDay, String endDay) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		long days = 0;
		try{
			if(startDay!=null&&endDay!=null&&!"".equals(startDay)&&!"".equals(endDay)){
				Date start = df.parse(startDay);
				Date end = df.parse(endDay);
				long diff = end.getTime() - start.getTime();
				// The millisecond difference is divided by 86,400,000, one day, using whole-number
				// division before the inclusive +1.
				days = diff / (1000 * 60 * 60 * 24) + 1;
			}
		}catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}

		return days;
	}
	
	/**
	 * Sums a probability-weighted cost over a risk's resources. Rows count only when price,
	 * probability and riskUseNum are all above zero. MATERIAL uses price × use × probability/100.
	 * NOTPERSON and PERSON also multiply by workHour. For example, price 80, workHour 8, use 2 and
	 * probability 50 give 640. Rows of any other type are ignored, and a null or empty list gives
	 * zero.
	 */
	public BigDecimal getRiskPrice(List<PmRiskResourceDto> list){
		BigDecimal countPrice = new BigDecimal("0");
		BigDecimal num = new BigDecimal("0");
		if(list!=null&&list.size()>0){
			for(PmRiskResourceDto resourceDto : list){
				if(resourceDto.getPrice().compareTo(num)>0&&resourceDto.getProbability().compareTo(num)>0&&resourceDto.getRiskUseNum().compareTo(num)>0){
					if("MATERIAL".equals(resourceDto.getResourceType())){
						countPrice = countPrice.add(resourceDto.getPrice().multiply(resourceDto.getRiskUseNum()).multiply(resourceDto.getProbability().divide(new BigDecimal("100"))));
					}else if("NOTPERSON".equals(resourceDto.getResourceType())){
						countPrice = countPrice.add(resourceDto.getPrice().multiply(resourceDto.getWorkHour()).multiply(resourceDto.getRiskUseNum()).multiply(resourceDto.getProbability().divide(new BigDecimal("100"))));
					}else if("PERSON".equals(resourceDto.getResourceType())){
						countPrice = countPrice.add(resourceDto.getPrice().multiply(resourceDto.getWorkHour()).multiply(resourceDto.getRiskUseNum()).multiply(resourceDto.getProbability().divide(new BigDecimal("100"))));
					}
				}
			}
			return countPrice;
		}else{
			return countPrice;
		}
		
	}
	
	
	/**
	 * 按名称查询任务
	 * @param param
	 * @return
	 */
	public List<PmTaskDto> queryPmTaskDto(JSONObject param){
		// Hands the request's name straight to the DAO lookup.
		return rDao.queryPmTaskDto(param.getString("name"));
	}
	
	/**
	 * Builds an SQL condition fragment for the DAO to append. With no DTO, or an empty name, the
	 * DAO receives an empty string.
	 */
	public List<PmTaskDto> queryPmTask(PmTaskDto ptDto){
		StringBuffer sql = new StringBuffer();
    	if(ptDto!=null){
    		if(ptDto.getName()!=null&&!"".equals(ptDto.getName())){
    			// The name is escaped before it is placed between the % wildcards. Any % or _
    			// inside the name still acts as a LIKE pattern character.
    			sql.append(" and `name` like '%"+escapeSql(ptDto.getName())+"%'");
    		}
    	}
    	return rDao.queryPmTask(sql.toString());
	}
	
	/**
	 * 转义SQL字符串字面量中的反斜杠和单引号
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value){
		// Doubles each backslash and each single quote. For example, O'Neil becomes O''Neil and
		// a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * 查询风险明细
	 * @param param
	 * @return
	 */
	public List<PmRiskDto> queryPmRiskById(JSONObject param){
		PmRiskDto dto = new PmRiskDto();
		dto.setId(param.getString("id"));
		dto.setWbs_id(param.getString("wbs_id"));
		dto.setEffect_probability(param.getString("effect_probability"));
		dto.setEffect_other_fee(param.getString("effect_other_fee"));
		DecimalFormat df = new DecimalFormat("0.00");
		Map<String,List<PmResQuantityPriceDto>> priceMap = new HashMap<String, List<PmResQuantityPriceDto>>();
		List<PmResQuantityPriceDto>  list = new ArrayList<PmResQuantityPriceDto>();
		List<PmRiskResourceDto> resourcelist = new ArrayList<PmRiskResourceDto>();
		List<PmResQuantityPriceDto>  listPerson = new ArrayList<PmResQuantityPriceDto>();
		List<PmRiskResourceDto> risklistPerson = new ArrayList<PmRiskResourceDto>();
		List<PmResQuantityPriceDto>  listNotPerson = new ArrayList<PmResQuantityPriceDto>();
		List<PmRiskResourceDto> risklistNotPerson = new ArrayList<PmRiskResourceDto>();
		List<PmResQuantityPriceDto>  listMateral = new ArrayList<PmResQuantityPriceDto>();
		List<PmRiskResourceDto> risklistMateral = new ArrayList<PmRiskResourceDto>();
		List<PmRiskDto> listRisk = new ArrayList<PmRiskDto>();
		PmTaskDto vo = new PmTaskDto();
		// The task supplies the budget dates that getResourcePrice uses for every resource below.
		vo = rDao.queryTaskById(dto.getWbs_id());
		list = aBudgetDao.queryResourcePrice(dto.getWbs_id());
		
		
		List<PmTaskOtherFeeDto> otherFeeList = new ArrayList<PmTaskOtherFeeDto>();
		otherFeeList = rDao.queryTaskFeeById(dto.getWbs_id());
		PmRiskDto riskDto = null;
		if(list!=null&&list.size()>0){
			for(PmResQuantityPriceDto pmDto:list){
				// Each of the task's resources gets its own dated price history, keyed by resource
				// id.
				priceMap.put(pmDto.getResource_id(), aBudgetDao.queryResourcePriceByResourceId(pmDto));
			}
		}
		BigDecimal personBudget = new BigDecimal("0");
		BigDecimal notPersonBudget = new BigDecimal("0");
		BigDecimal materalBudget = new BigDecimal("0");
		if(list!=null&&list.size()>0){
			for(PmResQuantityPriceDto pmDto:list){
				// Resources with no price history are left out of the current budget totals.
				if(priceMap.containsKey(pmDto.getResource_id())&&priceMap.get(pmDto.getResource_id())!=null&&priceMap.get(pmDto.getResource_id()).size()>0){
					if("MATERIAL".equals(pmDto.getResourceType())){
						materalBudget = materalBudget.add(getResourcePrice(priceMap.get(pmDto.getResource_id()),vo, pmDto,true));
					}else if("NOTPERSON".equals(pmDto.getResourceType())){
						notPersonBudget = notPersonBudget.add(getResourcePrice(priceMap.get(pmDto.getResource_id()),vo, pmDto,true));
					}else if("PERSON".equals(pmDto.getResourceType())){
						personBudget = personBudget.add(getResourcePrice(priceMap.get(pmDto.getResource_id()),vo, pmDto,true));
					}
				}
			}
		}
		if(list!=null&&list.size()>0){
			for(PmResQuantityPriceDto pmDto:list){
				if("MATERIAL".equals(pmDto.getResourceType())){
					listMateral.add(pmDto);
				}else if("NOTPERSON".equals(pmDto.getResourceType())){
					listNotPerson.add(pmDto);
				}else if("PERSON".equals(pmDto.getResourceType())){
					listPerson.add(pmDto);
				}
			}
		}
		// The risk's own resources are split by type so that getRiskPrice can weight each cost
		// class separately.
		resourcelist = rDao.queryResourceByRisk(dto.getId());
		if(resourcelist!=null&&resourcelist.size()>0){
			for(PmRiskResourceDto pmDto:resourcelist){
				if("MATERIAL".equals(pmDto.getResourceType())){
					risklistMateral.add(pmDto);
				}else if("NOTPERSON".equals(pmDto.getResourceType())){
					risklistNotPerson.add(pmDto);
				}else if("PERSON".equals(pmDto.getResourceType())){
					risklistPerson.add(pmDto);
				}
			}
		}
		BigDecimal otherFee = new BigDecimal("0");
		if(otherFeeList!=null&&otherFeeList.size()>0){
			for(PmTaskOtherFeeDto pmTaskOtherFeeDto : otherFeeList){
				// Other fees add price times budgetNum with no date factor.
				otherFee = otherFee.add(pmTaskOtherFeeDto.getPrice().multiply(pmTaskOtherFeeDto.getBudgetNum()));
			}
		}
		BigDecimal countTaskPrice = new BigDecimal("0");
		BigDecimal countRiskPrice = new BigDecimal("0");
		riskDto = new PmRiskDto();
		riskDto.setEffect_probability(dto.getEffect_probability());
		riskDto.setNowPersonPrice(df.format(personBudget));
		riskDto.setImpactPersonPrice(df.format(getRiskPrice(risklistPerson)));
		// The totals re-parse the formatted strings, so the total row is the sum of the already
		// rounded rows. DecimalFormat rounds HALF_EVEN by default.
		countTaskPrice = countTaskPrice.add(new BigDecimal(riskDto.getNowPersonPrice()));
		countRiskPrice = countRiskPrice.add(new BigDecimal(riskDto.getImpactPersonPrice()));
		// Every row stores its figures in nowPersonPrice and impactPersonPrice. costType is what
		// tells the rows apart.
		riskDto.setCostType("人工费用");
		listRisk.add(riskDto);
		riskDto = new PmRiskDto();
		riskDto.setEffect_probability(dto.getEffect_probability());
		riskDto.setNowPersonPrice(df.format(notPersonBudget));
		riskDto.setImpactPersonPrice(df.format(getRiskPrice(risklistNotPerson)));
		countTaskPrice = countTaskPrice.add(new BigDecimal(riskDto.getNowPersonPrice()));
		countRiskPrice = countRiskPrice.add(new BigDecimal(riskDto.getImpactPersonPrice()));
		riskDto.setCostType("非人工费用");
		listRisk.add(riskDto);
		riskDto = new PmRiskDto();
		riskDto.setEffect_probability(dto.getEffect_probability());
		riskDto.setNowPersonPrice(df.format(materalBudget));
		riskDto.setImpactPersonPrice(df.format(getRiskPrice(risklistMateral)));
		countTaskPrice = countTaskPrice.add(new BigDecimal(riskDto.getNowPersonPrice()));
		countRiskPrice = countRiskPrice.add(new BigDecimal(riskDto.getImpactPersonPrice()));
		riskDto.setCostType("材料费用");
		listRisk.add(riskDto);
		riskDto = new PmRiskDto();
		riskDto.setEffect_probability(dto.getEffect_probability());
		riskDto.setNowPersonPrice(df.format(otherFee));
		// A "%" sign is stripped from effect_probability before use. For example, "30%" with a fee
		// of 1000 gives 300.00.
		riskDto.setImpactPersonPrice(df.format(new BigDecimal(dto.getEffect_other_fee()).multiply(new BigDecimal(dto.getEffect_probability().replace("%", "")).divide(new BigDecimal("100")))));
		countTaskPrice = countTaskPrice.add(new BigDecimal(riskDto.getNowPersonPrice()));
		countRiskPrice = countRiskPrice.add(new BigDecimal(riskDto.getImpactPersonPrice()));
		riskDto.setCostType("其他费用");
		listRisk.add(riskDto);
		riskDto = new PmRiskDto();
		riskDto.setEffect_probability(dto.getEffect_probability());
		riskDto.setNowPersonPrice(df.format(countTaskPrice));
		riskDto.setImpactPersonPrice(df.format(countRiskPrice));
		riskDto.setCostType("总费用");
		listRisk.add(riskDto);
		return listRisk;
	}
	
	/**
	 * 已选中的浮动风险查询
	 * @param param
	 * @return
	 */
	public PmRiskDto queryPmRiskByTaskFloat(JSONObject param){
		return rDao.queryPmRiskByTaskFloat(param.getString("id"));
	}
	
	/**
	 * Works out a project's total risk value. It adds getRiskPrice for every risk's resources to
	 * each risk's effect_other_fee times probability/100, then sets that sum on the project-level
	 * DTO loaded from the DAO.
	 */
	public PmRiskDto queryPmRishByProject(JSONObject param){
		Map<String,List<PmRiskResourceDto>> riskBudgetMap = new HashMap<String, List<PmRiskResourceDto>>();
		DecimalFormat df = new DecimalFormat("0.00"); 
		List<PmRiskDto> list = new ArrayList<PmRiskDto>();
		BigDecimal riskPrice = new BigDecimal("0");
		// This overload of queryAllPmRiskDto takes only the project id and has no wbs filter.
		list = rDao.queryAllPmRiskDto(param.getString("projectId"));
		if(list!=null&&list.size()>0){
			for(PmRiskDto pmRiskDto : list){
				riskBudgetMap.put(pmRiskDto.getId(), rDao.queryResourceByRisk(pmRiskDto.getId()));
			}
		}
		for(Entry<String, List<PmRiskResourceDto>> entry : riskBudgetMap.entrySet()){
			if(entry.getValue()!=null&&entry.getValue().size()>0){
				riskPrice = riskPrice.add(getRiskPrice(entry.getValue()));
			}
		}
		if(list!=null&&list.size()>0){
			for(PmRiskDto pmRiskDto : list){
				riskPrice = riskPrice.add((new BigDecimal(pmRiskDto.getEffect_other_fee()).multiply(new BigDecimal(pmRiskDto.getProbability()).divide(new BigDecimal("100")))));
			}
		}
		PmRiskDto dto = new PmRiskDto();
		// The DTO created on the line above is replaced by the DAO result, which receives the
		// formatted total.
		dto = rDao.queryPmRishByProject(param.getString("projectId"));
		dto.setCountPrice(df.format(riskPrice));
		return dto;
	}
	
	/**
	 * 查询项目下的所有风险评价明细
	 * @param param
	 * @return
	 */
	public JSONObject queryPmRiskByProjectId(JSONObject param){
		JSONObject json = new JSONObject();
		// The DAO's list is returned under the "result" key.
		json.put("result", rDao.queryPmRiskByProjectId(param.getInt("projectId")));
		return json;
	}
	
	/**
	 * 查询资源
	 * @param param
	 * @return
	 */
	public List<PmResourceDto> queryResource(JSONObject param){
		StringBuffer sql = new StringBuffer();
		// The name filter is only added when a "name" key exists and is not empty.
		if(param.containsKey("name")&&!"".equals(param.getString("name"))){
			sql.append(" and `name` like '%"+escapeSql(param.getString("name"))+"%'");
		}
		String riskId = param.getString("riskId");
		List<PmResourceDto> ResList = new ArrayList<PmResourceDto>();
		List<PmResourceDto> list = new ArrayList<PmResourceDto>();
		// The first query finds the resources that can be chosen for the risk. Their ids then
		// drive the second query.
		ResList = rDao.querChooseResource(sql.toString(), riskId);
		if(ResList!=null&&ResList.size()>0){
			String reId = "";
			String resourceId = "";
			for(PmResourceDto pmResourceDto:ResList){
				// The " or " separator goes before every id except the first, using an empty reId
				// as the first-item test. For ids 3 and 7, reId becomes " re.id = '3' or  re.id =
				// '7'", and resourceId follows the same pattern with resource_id.
				if(!reId.equals("")){
					reId = reId+" or ";
					resourceId = resourceId+" or ";
				}
				resourceId = resourceId +" resource_id = '"+pmResourceDto.getId()+"'";
				reId = reId+" re.id = '"+pmResourceDto.getId()+"'";
			}
			list = rDao.queryResource(reId, resourceId);
			return list;
		}else{
			return list;
		}
		
	}
	
	
	/**
	 * 查询风险成本影响评价
	 * @param param 
	 * @return
	 */
	public PmRiskDto queryOnePmRisk(JSONObject param){
		PmRiskDto dto = new PmRiskDto();
		dto.setId(param.getString("id"));
		dto.setWbs_id(param.getString("wbs_id"));
		dto.setEffect_hours(param.getString("effect_hours"));
		dto.setEffect_other_fee(param.getString("effect_other_fee"));
		dto.setProbability(param.getString("probability"));
		DecimalFormat df = new DecimalFormat("0.00"); 
		List<PmResourceDto> resList = new ArrayList<PmResourceDto>();
		List<PmTaskOtherFeeDto> taskOther = new ArrayList<PmTaskOtherFeeDto>();
		List<PmRiskResourceDto> riskPriceList = new ArrayList<PmRiskResourceDto>();
		// The task's other fees, its resource quantities and the risk's priced resources are
		// loaded from the DAO.
		taskOther = rDao.queryOtherFeeBytask(dto.getWbs_id());
		resList = rDao.queryResourceNumberByTask(dto.getWbs_id());
		riskPriceList = rDao.queryRiskPriceByRisk(dto.getId());
		BigDecimal personNumber = new BigDecimal("0");
		BigDecimal workHour = new BigDecimal("0");
		BigDecimal notPersonNumber = new BigDecimal("0");
		BigDecimal materialNumber = new BigDecimal("0");
		BigDecimal personPrice = new BigDecimal("0");
		BigDecimal notPersonPrice = new BigDecimal("0");
		BigDecimal materialPrice = new BigDecimal("0");
		BigDecimal otherPrice = new BigDecimal("0");
		
		BigDecimal materialNum = new BigDecimal("0");
		BigDecimal notPersonNum = new BigDecimal("0");
		BigDecimal otherNumber = new BigDecimal("0");
		boolean flag = true;
		if(resList!=null&&resList.size()>0){
			for(PmResourceDto resourceDto : resList){
				if("PERSON".equals(resourceDto.getResource_type())){
					personNumber = personNumber.add(resourceDto.getBudgetNumber());
				}else if("NOTPERSON".equals(resourceDto.getResource_type())){
					notPersonNumber = notPersonNumber.add(resourceDto.getBudgetNumber());
				}else if("MATERIAL".equals(resourceDto.getResource_type())){
					materialNumber = materialNumber.add(resourceDto.getBudgetNumber());
				}
				// workHour is taken from the first resource in the list only. The flag stops every
				// later row from adding to it.
				if(flag){
					workHour = workHour.add(resourceDto.getWorkHour());
					flag = false;
				}
				
			}
		}
		if(taskOther!=null&&taskOther.size()>0){
			for(PmTaskOtherFeeDto feeDto : taskOther){
				otherNumber = otherNumber.add(feeDto.getPrice().multiply(feeDto.getBudgetNum()));
			}
		}
		BigDecimal num = new BigDecimal("0");
		if(riskPriceList!=null&&riskPriceList.size()>0){
			for(PmRiskResourceDto priceDto : riskPriceList){
				// Risk resources with zero use or zero price are skipped.
				if(priceDto.getRiskUseNum().compareTo(num)>0&&priceDto.getPrice().compareTo(num)>0){
					if("NOTPERSON".equals(priceDto.getResourceType())){
						// NOTPERSON and PERSON costs are price × use × effect_hours ×
						// probability/100. For example, price 100, use 2, hours 5 and probability
						// 40 give 400. Quantities are counted only for NOTPERSON and MATERIAL.
						notPersonPrice = notPersonPrice.add(priceDto.getPrice().multiply(priceDto.getRiskUseNum().multiply(new BigDecimal(dto.getEffect_hours())).multiply(new BigDecimal(dto.getProbability()).divide(new BigDecimal("100")))));
						notPersonNum = notPersonNum.add(priceDto.getRiskUseNum());
					}else if("PERSON".equals(priceDto.getResourceType())){
						personPrice = personPrice.add(priceDto.getPrice().multiply(priceDto.getRiskUseNum().multiply(new BigDecimal(dto.getEffect_hours())).multiply(new BigDecimal(dto.getProbability()).divide(new BigDecimal("100")))));
					}else if("MATERIAL".equals(priceDto.getResourceType())){
						// MATERIAL cost leaves out hours: use × price × probability/100.
						materialPrice = materialPrice.add(priceDto.getRiskUseNum().multiply(priceDto.getPrice().multiply(new BigDecimal(dto.getProbability()).divide(new BigDecimal("100")))));
						materialNum = materialNum.add(priceDto.getRiskUseNum());
					}
					
				}
			}
		}
		// The weighted other cost is effect_other_fee × probability/100. For example, 500 at 20
		// gives 100.
		otherPrice = otherPrice.add((new BigDecimal(dto.getEffect_other_fee()).multiply(new BigDecimal(dto.getProbability()).divide(new BigDecimal("100")))));
		PmRiskDto riskDto = new PmRiskDto();
		riskDto.setWorkHour(df.format(workHour));
		// The "now" fields for non-person and material receive the summed budget quantities from
		// resList. The other field receives the fee total.
		riskDto.setNowNotPersonPrice(df.format(notPersonNumber));
		riskDto.setNowMaterialPrice(df.format(materialNumber));
		riskDto.setNowOtherPrice(df.format(otherNumber));
		riskDto.setEffect_hours(df.format(new BigDecimal(dto.getEffect_hours())));
		riskDto.setImpactNotPersonNumber(df.format(notPersonNum));
		riskDto.setImpactMaterialNumber(df.format(materialNum));
		// impactOtherPrice shows the raw fee from the request, while impactCountOtherPrice below
		// shows the probability-weighted amount.
		riskDto.setImpactOtherPrice(df.format(new BigDecimal(dto.getEffect_other_fee())));
		riskDto.setImpactPersonPrice(df.format(personPrice));
		riskDto.setImpactNotPersonPrice(df.format(notPersonPrice));
		riskDto.setImpactMaterialPrice(df.format(materialPrice));
		riskDto.setImpactCountOtherPrice(df.format(otherPrice));
		return riskDto;
	}
	
	/**
	 * 通过风险id查询资源
	 * @return
	 */
	public List<PmResourceDto> queryResourcePriceByRisk(JSONObject param){
		// Passes the risk id from the request straight to the DAO.
		return rDao.queryResourcePriceByRisk(param.getString("id"));
	}
	
	/**
	 * 添加或删除资源
	 * @param param
	 * @return
	 */
	public boolean addOrDeleteResource(JSONObject param){
		PmRiskDto riskDto = new PmRiskDto();
		riskDto.setId(param.getString("id"));
		riskDto.setDescription(param.getString("description"));
		riskDto.setEffect_hours(param.getString("effect_hours"));
		riskDto.setEffect_other_fee(param.getString("effect_other_fee"));
		riskDto.setProbability(param.getString("probability"));
		// Both keys must hold JSON array text, which is parsed here. An empty array "[]" gives no
		// entries.
		JSONArray resourceArray = JSONArray.fromObject(param.getString("resourceArray"));
		JSONArray deleteResourceArray = JSONArray.fromObject(param.getString("deleteResourceArray"));
		List<PmResourceDto> list = new ArrayList<PmResourceDto>();
		List<PmResourceDto> deleteList = new ArrayList<PmResourceDto>();
		
		for(int i=0;i<resourceArray.size();i++){
			PmResourceDto pmDto = new PmResourceDto();
			pmDto.setId(resourceArray.getJSONObject(i).getString("id"));
			pmDto.setRiskUseNum(resourceArray.getJSONObject(i).getString("riskUseNum"));
			pmDto.setPrice_unit(resourceArray.getJSONObject(i).getString("price_unit"));
			// riskResId is passed along with each kept resource, and the DAO decides how to use
			// it.
			pmDto.setRiskResId(resourceArray.getJSONObject(i).getString("riskResId"));
			list.add(pmDto);
		}
		
		for(int i=0;i<deleteResourceArray.size();i++){
			PmResourceDto pmDto = new PmResourceDto();
			// Each removal only needs its riskResId.
			pmDto.setRiskResId(deleteResourceArray.getJSONObject(i).getString("riskResId"));
			deleteList.add(pmDto);
		}
		
		return rDao.addOrDeleteResource(list,deleteList,riskDto);
	}
	
	/**
	 * 根据项目id查询该项目下的所有的任务
	 * @param param
	 * @return
	 */
	public List<EpsForPortDto> queryTaskNameByProjectId(JSONObject param) {
		EpsForPortDto dto = new EpsForPortDto();
		dto = rDao.queryTaskNameByProject(param.getString("projectId"));
		List<EpsForPortDto> taskList =  new ArrayList<EpsForPortDto>();
		List<EpsForPortDto> list = new ArrayList<EpsForPortDto>();
		taskList = rDao.queryAllTaskByProject(param.getString("projectId"));		
		if(dto!=null&&taskList!=null&&taskList.size()>0){
			dto.setChildren(taskList);
			list.add(dto);
		}else{
			if(dto!=null){
				list.add(dto);
			}
		}
		return list;
	}
	
	
	/**
	 * 添加问题
	 * @param param
	 * @return
	 */
	public JSONObject addProblem(JSONObject param){
		JSONObject returnJson = new JSONObject();
		PmProblemDto dto = new PmProblemDto();
		dto.setProject_id(param.getInt("projectId"));
		dto.setTitle(param.getString("title"));
		dto.setDetail(param.getString("detail"));
		dto.setPrecautions(param.getString("precautions"));
		dto.setLevel(param.getInt("level"));
		dto.setSubmitterId(param.getInt("submitter"));
		dto.setHandlerId(param.getInt("handler"));
		dto.setHandleDate(param.getString("handleDate"));
		dto.setState(param.getInt("state"));
		// isProcess is copied from the request as an integer.
		dto.setIsProcess(param.getInt("isProcess"));
		String[] taskIds = null;
		// The comma-separated task_id value becomes the task ids that the DAO links to the
		// problem.
		if (param.getString("task_id") != null&&param.getString("task_id").split(",").length>0) {
			taskIds = param.getString("task_id").split(",");
		}
		int addProblem = rDao.addProblem(dto, dto.getProject_id(), taskIds);
		// A positive DAO result is treated as the new problem id and returned as problemId.
		if (addProblem > 0) {
			returnJson.put("returnInfo", true);
			returnJson.put("problemId", addProblem);
		} else {
			returnJson.put("returnInfo", false);
		}
		return returnJson;
	}
	
	
	/**
	 * 修改问题
	 * @param param
	 * @return
	 */
	public JSONObject updateProblem(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		PmProblemDto dto = new PmProblemDto();
		dto.setId(param.getInt("id"));
		dto.setProject_id(param.getInt("projectId"));
		dto.setTitle(param.getString("title"));
		dto.setDetail(param.getString("detail"));
		dto.setPrecautions(param.getString("precautions"));
		dto.setLevel(param.getInt("level"));
		dto.setHandlerId(param.getInt("handler"));
		dto.setHandleDate(param.getString("handleDate"));
		dto.setState(param.getInt("state"));
		dto.setIsProcess(param.getInt("isProcess"));		
		String[] taskIds = null;
		if (param.getString("task_id") != null&&param.getString("task_id").split(",").length>0) {
			taskIds = param.getString("task_id").split(",");
		}
		// As in deleteRisk, any result of zero or more counts as success.
		if (rDao.updateProblem(dto,taskIds) >= 0) {
			returnJson.put("returnInfo", true);
		} else {
			returnJson.put("returnInfo", false);
		}
		return returnJson;
	}
	
	/**
	 * 查询项目下面对应的问题
	 * @param param
	 * @return
	 */
	public JSONObject queryPmProblemByProjectId(JSONObject param){
		JSONObject json = new JSONObject();
		// The DAO's list is wrapped under "result", the same shape queryPmRiskByProjectId uses.
		json.put("result", rDao.queryPmProblemByProjectId(param.getInt("projectId")));
		return json;
	}
	
	/**
	 * 删除问题
	 * @param param
	 * @return
	 */
	public JSONObject deleteProblem(JSONObject param){
		JSONObject returnJson = new JSONObject();
		// The problem id is read as an integer here, unlike deleteRisk, which passes its id as a
		// string.
		int id = param.getInt("id");
		if (rDao.deleteProblem(id) >= 0) {
			returnJson.put("returnInfo", true);
		} else {
			returnJson.put("returnInfo", false);
		}
		return returnJson;
	}

	
	public JSONObject updateProblemState(JSONObject param){
		JSONObject returnJson = new JSONObject();
		// The DAO result is not checked, so flag is true whenever the call returns without
		// throwing. The fourth argument is an empty string.
		rDao.updateProblemState(param.getInt("problemId"), param.getInt("projectId"), param.getInt("state"), "");
		returnJson.put("flag", true);
		return returnJson;
	}
}

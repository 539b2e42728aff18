/*
 * Computes project cost figures. Incoming fee JSON is turned into DTOs for saving, and budget,
 * actual and risk amounts are built from tasks, resource quantities, dated unit-price lists, role
 * prices and other fees read through three DAOs from DAOFactory. The pricing core is
 * getResourcePrice, getResourcePriceTASK and getRolePrice. Each splits a task's date window over
 * consecutive effective-dated price periods, counts the overlapping days with getDays, and
 * multiplies by unit price and, where used, quantity. The query methods first gather lookups into
 * maps keyed by task or resource id, then sum through these helpers and format results with two
 * decimals. queryAllEps also builds task and EPS trees from flat lists by matching parent ids.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.PmEpsOtherFeeDto;
import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmRiskDto;
import com.lormeria.cbod.bean.PmRiskResourceDto;
import com.lormeria.cbod.bean.PmRoleLimitDto;
import com.lormeria.cbod.bean.PmTaskDto;
import com.lormeria.cbod.bean.PmTaskOtherFeeDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IAdjustmentBudgetDao;
import com.lormeria.cbod.flex.dao.inter.IPmProjectCostDao;
import com.lormeria.cbod.flex.dao.inter.IPmRiskDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.IPmProjectCostService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Inherits openSession and closeSession from DbConnection. Only queryAllEps uses them, to borrow a
 * JDBC connection; every other method here works only through the DAO fields.
 */
public class PmProjectCostService extends DbConnection implements IPmProjectCostService {

	/**
	 * Each service object takes its DAOs once from the DAOFactory singleton. As used here, pDao
	 * stores and reads fees, EPS nodes and tasks. aDao supplies task resource and role rows and
	 * their effective-dated price lists. rDao supplies the tasks linked to risks, risk resources
	 * and task other fees.
	 */
	private IPmProjectCostDao pDao = DAOFactory.getInstance().getIPmProjectCostDao();
	private IAdjustmentBudgetDao aDao = DAOFactory.getInstance().getIAdjustmentBudgetDao();
	private IPmRiskDao rDao = DAOFactory.getInstance().getIPmRiskDao();
	/**
	 * Every catch block here logs only the exception message and then prints the stack trace.
	 */
	private static Log log = LogFactory.getLog(PmProjectCostService.class);

	/**
	 * 新增或删除其他费用
	 * 
	 * @param params
	 * @return
	 */
	public JSONObject addEpsFeeOrDelete(JSONObject params) {
		// Builds two DTO lists, one to add and one to delete, and hands both to a single
		// pDao.addEpsFeeOrDelete call whose Boolean result becomes flag. Nothing is caught here. A
		// non-numeric amount string makes new BigDecimal throw, so the whole request fails before
		// anything reaches the DAO.
		JSONObject returnJson = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		PmEpsOtherFeeDto dto = new PmEpsOtherFeeDto();
		List<PmEpsOtherFeeDto> addList = new ArrayList<PmEpsOtherFeeDto>();
		List<PmEpsOtherFeeDto> deleteList = new ArrayList<PmEpsOtherFeeDto>();
		// A JSON null in feeArray is treated as an empty list, so a request can carry deletions
		// only.
		if (params.get("feeArray") instanceof JSONNull) {
			jsonArray = new JSONArray();
		} else {
			jsonArray = JSONArray.fromObject(params.getJSONArray("feeArray"));
		}

		for (int i = 0; i < jsonArray.size(); i++) {
			// Each element must be a JSON object. All five amounts are parsed from their string
			// form with BigDecimal, so a value such as 12.50 keeps its scale exactly.
			json = (JSONObject) jsonArray.get(i);
			dto = new PmEpsOtherFeeDto();
			dto.setId(json.getString("id"));
			dto.setEps_id(json.getString("eps_id"));
			dto.setDescription(json.getString("description"));
			dto.setBudget_num(new BigDecimal(json.getString("budget_num")));
			dto.setBudget_expense(new BigDecimal(json.getString("budget_expense")));
			dto.setActual_expense(new BigDecimal(json.getString("actual_expense")));
			dto.setActual_num(new BigDecimal(json.getString("actual_num")));
			dto.setPrice(new BigDecimal(json.getString("price")));
			dto.setExpense_account_id(json.getString("expense_account_id"));
			dto.setExpense_type(json.getString("expense_type"));
			addList.add(dto);
		}
		// The same empty-on-null rule applies to deleteFeeArray. Delete entries are parsed field
		// for field like the add list, so they too need numeric amount strings.
		if (params.get("deleteFeeArray") instanceof JSONNull) {
			jsonArray = new JSONArray();
		} else {
			jsonArray = JSONArray.fromObject(params.getJSONArray("deleteFeeArray"));
		}
		for (int i = 0; i < jsonArray.size(); i++) {
			json = (JSONObject) jsonArray.get(i);
			dto = new PmEpsOtherFeeDto();
			dto.setId(json.getString("id"));
			dto.setEps_id(json.getString("eps_id"));
			dto.setDescription(json.getString("description"));
			dto.setBudget_num(new BigDecimal(json.getString("budget_num")));
			dto.setBudget_expense(new BigDecimal(json.getString("budget_expense")));
			dto.setActual_expense(new BigDecimal(json.getString("actual_expense")));
			dto.setActual_num(new BigDecimal(json.getString("actual_num")));
			dto.setPrice(new BigDecimal(json.getString("price")));
			dto.setExpense_account_id(json.getString("expense_account_id"));
			dto.setExpense_type(json.getString("expense_type"));
			deleteList.add(dto);
		}

		returnJson.put("flag", pDao.addEpsFeeOrDelete(addList, deleteList));
		return returnJson;
	}

	/**
	 * 查询其他费用
	 * 
	 * @param params
	 * @return
	 */
	public JSONObject queryEpsFee(JSONObject params) {
		// Returns the EPS's own other-fee rows plus three totals, each as a two-decimal string.
		// resourcePrice is the planned resource cost of every task under the EPS. otherPrice is
		// the sum of price times budget_num over the EPS's other fees. countPrice is the sum of
		// the two. Any exception turns into flag false with no obj.
		JSONObject returnJson = new JSONObject();
		StringBuffer sql = new StringBuffer();
		try {
			String eps_id = params.getString("eps_id");
			DecimalFormat df = new DecimalFormat("0.00");
			if (eps_id != null) {
				// The id is escaped so that a quote in it stays inside the literal. This where
				// clause only filters the child rows from pDao.queryEpsFee; the task and fee
				// lookups below take the id directly.
				sql.append(" where f.eps_id='").append(escapeSqlLiteral(eps_id)).append("'");
			}
			List<PmTaskDto> taskList = new ArrayList<PmTaskDto>();
			List<PmEpsOtherFeeDto> otherFeeList = new ArrayList<PmEpsOtherFeeDto>();
			taskList = aDao.queryTaskByEps(eps_id);
			otherFeeList = aDao.queryEpsFeeById(eps_id);
			// resourcePriceMap maps each task id to that task's resource quantity rows.
			// taskResourcePriceMap maps each resource id to that resource's dated price list.
			Map<String, List<PmResQuantityPriceDto>> resourcePriceMap = new HashMap<String, List<PmResQuantityPriceDto>>();
			Map<String, List<PmResQuantityPriceDto>> taskResourcePriceMap = new HashMap<String, List<PmResQuantityPriceDto>>();
			if (taskList != null && taskList.size() > 0) {
				for (PmTaskDto taskDto : taskList) {
					resourcePriceMap.put(taskDto.getId(), aDao.queryResourcePrice(taskDto.getId()));
				}
			}

			BigDecimal resourcePrice = new BigDecimal("0");
			BigDecimal otherPrice = new BigDecimal("0");
			// Price lists are keyed by resource id alone. A resource used by several tasks is
			// fetched once per use, and only the list fetched last for that id is kept.
			for (Map.Entry<String, List<PmResQuantityPriceDto>> entry : resourcePriceMap.entrySet()) {
				if (entry.getValue() != null) {
					for (int i = 0; i < entry.getValue().size(); i++) {
						taskResourcePriceMap.put(entry.getValue().get(i).getResource_id(),
								aDao.queryResourcePriceByResourceId(entry.getValue().get(i)));
					}
				}
			}

			// For each task, every resource with a non-empty price list adds its planned cost
			// (flag true) from getResourcePrice. Resources whose list is missing or empty add
			// nothing.
			if (taskList != null && taskList.size() > 0) {
				for (PmTaskDto taskDto : taskList) {
					if (resourcePriceMap.containsKey(taskDto.getId())
							&& resourcePriceMap.get(taskDto.getId()) != null
							&& resourcePriceMap.get(taskDto.getId()).size() > 0) {
						for (int i = 0; i < resourcePriceMap.get(taskDto.getId()).size(); i++) {
							if (taskResourcePriceMap.containsKey(resourcePriceMap
									.get(taskDto.getId()).get(i).getResource_id())
									&& taskResourcePriceMap.get(
											resourcePriceMap.get(taskDto.getId()).get(i).getResource_id()) != null
									&& taskResourcePriceMap.get(resourcePriceMap.get(taskDto.getId())
											.get(i).getResource_id()).size() > 0) {
								resourcePrice = resourcePrice.add(getResourcePrice(
										taskResourcePriceMap.get(resourcePriceMap.get(taskDto.getId()).get(i)
												.getResource_id()),
										taskDto, resourcePriceMap.get(taskDto.getId()).get(i), true));
							}
						}
					}
				}
			}
			// EPS other fees count at price times planned quantity, so price 15 with budget_num 4
			// adds 60.
			if (otherFeeList != null && otherFeeList.size() > 0) {
				for (PmEpsOtherFeeDto otherFeeDto : otherFeeList) {
					otherPrice = otherPrice
							.add(otherFeeDto.getPrice().multiply(otherFeeDto.getBudget_num()));
				}
			}

			// The returned root is a fresh wrapper DTO. Only its children and the three totals are
			// set before it is serialized.
			PmEpsOtherFeeDto dto = new PmEpsOtherFeeDto();
			dto.setChildren(pDao.queryEpsFee(sql.toString()));
			// DecimalFormat with pattern 0.00 always shows two decimals, so a zero total is sent
			// as 0.00.
			dto.setResourcePrice(df.format(resourcePrice));
			dto.setOtherPrice(df.format(otherPrice));
			dto.setCountPrice(df.format(otherPrice.add(resourcePrice)));
			returnJson.put("obj", dtoToJsonStr(dto));
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * Copies a fee DTO into a JSONObject field by field and recurses into its children, so nested
	 * fee rows keep their depth. children is always written, as an empty array for a leaf. A null
	 * dto yields an empty object.
	 */
	private JSONObject dtoToJsonStr(PmEpsOtherFeeDto dto) {
		JSONObject obj = new JSONObject();
		if (dto != null) {
			obj.put("id", dto.getId());
			obj.put("name", dto.getName());
			obj.put("eps_id", dto.getEps_id());
			obj.put("expense_account_id", dto.getExpense_account_id());
			obj.put("expense_type", dto.getExpense_type());
			obj.put("category_name", dto.getCategory_name());
			obj.put("description", dto.getDescription());
			obj.put("budget_num", dto.getBudget_num());
			obj.put("budget_expense", dto.getBudget_expense());
			obj.put("actual_expense", dto.getActual_expense());
			obj.put("actual_num", dto.getActual_num());
			obj.put("price", dto.getPrice());
			obj.put("resourcePrice", dto.getResourcePrice());
			obj.put("otherPrice", dto.getOtherPrice());
			obj.put("countPrice", dto.getCountPrice());
			JSONArray arr = new JSONArray();
			if (dto.getChildren() != null && dto.getChildren().size() > 0) {
				List<PmEpsOtherFeeDto> list = dto.getChildren();
				for (int i = 0; i < list.size(); i++) {
					arr.add(dtoToJsonStr(list.get(i)));
				}
			}
			obj.put("children", arr);
		}
		return obj;
	}

	/**
	 * 风险评估
	 * 
	 * @param params
	 * @return
	 */
	public JSONObject queryRiskByEpsId(JSONObject params) {
		// For each risk of an EPS, sets nowValue to the current planned cost of the task the risk
		// points at, and riskValue to the risk's expected extra cost. The risk list is then
		// returned under list. Work runs in stages: collect tasks and risk resources; fetch each
		// task's resource, role and other-fee rows; fetch their price lists; compute per-task and
		// per-risk sums; write the formatted values back onto the risk DTOs.
		JSONObject returnJson = new JSONObject();
		String id = params.get("id") + "";
		DecimalFormat df = new DecimalFormat("0.00");
		Map<String, List<PmRiskResourceDto>> riskBudgetMap = new HashMap<String, List<PmRiskResourceDto>>(); // 风险资源
		Map<String, PmTaskDto> taskMap = new HashMap<String, PmTaskDto>(); // 工作任务
		Map<String, List<PmResQuantityPriceDto>> taskBudgetResource = new HashMap<String, List<PmResQuantityPriceDto>>(); // 工作任务资源
		Map<String, List<PmResQuantityPriceDto>> priceMap = new HashMap<String, List<PmResQuantityPriceDto>>(); // 资源价格上限
		Map<String, List<PmRoleLimitDto>> taskBudgetRole = new HashMap<String, List<PmRoleLimitDto>>(); // 工作任务角色
		Map<String, List<PmRoleLimitDto>> taskBudgetRolePrice = new HashMap<String, List<PmRoleLimitDto>>(); // 角色价格上限
		Map<String, List<PmTaskOtherFeeDto>> taskOtherBudget = new HashMap<String, List<PmTaskOtherFeeDto>>(); // 工作任务其他费用
		try {
			List<PmRiskDto> riskList = pDao.queryAllPmRiskByEps(id);
			if (riskList != null && riskList.size() > 0) {
				PmTaskDto taskDto = null;
				for (PmRiskDto pmRiskDto : riskList) {
					taskDto = new PmTaskDto();
					// The task is found through the risk's wbs_id and stored under that wbs_id.
					// Later maps are keyed by task.getId() and looked up against taskMap, and the
					// reverse, so the code relies on the two ids being equal.
					taskDto = rDao.queryTaskByRisk(pmRiskDto.getWbs_id());
					// Risk resources are gathered per risk id, even when no task is found for the
					// risk.
					riskBudgetMap.put(pmRiskDto.getId(), rDao.queryResourceByRisk(pmRiskDto.getId()));
					if (taskDto != null) {
						taskMap.put(pmRiskDto.getWbs_id(), taskDto);
					}
				}
			}
			PmTaskDto task = null;
			List<PmResQuantityPriceDto> taskPriceList = null;
			List<PmRoleLimitDto> taskRoleList = null;
			List<PmTaskOtherFeeDto> taskOtherList = null;
			// Each task's resource rows, role rows and other fees are stored only when non-empty,
			// so a key being present in these maps means there is something to price.
			for (Map.Entry<String, PmTaskDto> entry : taskMap.entrySet()) {
				task = entry.getValue();
				taskPriceList = new ArrayList<PmResQuantityPriceDto>();
				taskRoleList = new ArrayList<PmRoleLimitDto>();
				taskPriceList = aDao.queryResourcePrice(task.getId());
				if (taskPriceList != null && taskPriceList.size() > 0) {
					taskBudgetResource.put(task.getId(), taskPriceList);
				}
				taskRoleList = aDao.queryRolePrice(task.getId());
				if (taskRoleList != null && taskRoleList.size() > 0) {
					taskBudgetRole.put(task.getId(), taskRoleList);
				}
				taskOtherList = rDao.queryTaskFeeById(task.getId());
				if (taskOtherList != null && taskOtherList.size() > 0) {
					taskOtherBudget.put(task.getId(), taskOtherList);
				}

			}

			// Role price lists are fetched per role row and keyed by that row's id. They are used
			// only by the role pricing loop below.
			for (Map.Entry<String, List<PmRoleLimitDto>> riskEntry : taskBudgetRole.entrySet()) {
				if (riskEntry.getValue() != null && riskEntry.getValue().size() > 0) {
					for (PmRoleLimitDto riskDto : riskEntry.getValue()) {
						taskBudgetRolePrice.put(riskDto.getId(), aDao.queryRolePriceByRoleId(riskDto));
					}
				}
			}

			// riskPriceMap starts with the expected resource cost of each risk, from getRiskPrice.
			// Risks with no resources get their entry later, from the other-fee term alone.
			Map<String, BigDecimal> riskPriceMap = new HashMap<String, BigDecimal>();
			for (Map.Entry<String, List<PmRiskResourceDto>> entry : riskBudgetMap.entrySet()) {
				if (entry.getValue() != null && entry.getValue().size() > 0) {
					riskPriceMap.put(entry.getKey(), getRiskPrice(entry.getValue()));
				}
			}

			Map<String, BigDecimal> rolePriceMap = new HashMap<String, BigDecimal>(); // 角色
																						// 价格
			for (Map.Entry<String, List<PmRoleLimitDto>> entry : taskBudgetRole.entrySet()) {
				// Roles are priced only for tasks that have no resource rows, so a task is costed
				// either by its resources or by its roles, never both. getRolePrice uses the
				// task's planned dates.
				if (entry.getValue() != null && entry.getValue().size() > 0 && !taskBudgetResource.containsKey(entry.getKey())) {
					for (int i = 0; i < entry.getValue().size(); i++) {
						BigDecimal rolePrice = getRolePrice(taskBudgetRolePrice.get(entry.getValue().get(i).getId()), taskMap.get(entry.getKey())); // 角色的价格
						// merge sums the prices of all roles on the same task into one total.
						rolePriceMap.merge(entry.getKey(), rolePrice, BigDecimal::add);
					}
				}
			}

			Map<String, BigDecimal> resourcePriceMap = new HashMap<String, BigDecimal>(); // 资源价格
			for (Map.Entry<String, List<PmResQuantityPriceDto>> entry : taskBudgetResource.entrySet()) {
				if (entry.getValue() != null && entry.getValue().size() > 0) {
					for (int i = 0; i < entry.getValue().size(); i++) {
						// Fetches a dated price list for every resource row of every task, keyed
						// by resource id, so the list fetched last for a shared resource is the
						// one kept.
						priceMap.put(entry.getValue().get(i).getResource_id(), aDao.queryResourcePriceByResourceId(entry.getValue().get(i)));
					}
				}
			}

			// Computes the planned resource cost per task, summed over resources whose price list
			// is non-empty. flag true selects the planned dates and budget quantities.
			if (taskMap != null && taskMap.size() > 0) {
				for (Map.Entry<String, PmTaskDto> entry : taskMap.entrySet()) {
					if (taskBudgetResource.containsKey(entry.getKey())
							&& taskBudgetResource.get(entry.getKey()) != null && taskBudgetResource.get(entry.getKey()).size() > 0) {
						for (int i = 0; i < taskBudgetResource.get(entry.getKey()).size(); i++) {
							if (priceMap.containsKey(taskBudgetResource.get(entry.getKey()).get(i)
									.getResource_id())
									&& priceMap.get(
											taskBudgetResource.get(entry.getKey()).get(i).getResource_id()) != null
									&& priceMap.get(taskBudgetResource.get(entry.getKey()).get(i)
											.getResource_id()).size() > 0) {
								BigDecimal resPrice = getResourcePrice(priceMap.get(
										taskBudgetResource.get(entry.getKey()).get(i).getResource_id()),
										entry.getValue(), taskBudgetResource.get(entry.getKey()).get(i), true);
								resourcePriceMap.merge(entry.getKey(), resPrice, BigDecimal::add);
							}
						}
					}
				}

			}
			BigDecimal num = new BigDecimal("0");
			// Only role totals above zero are written in. Role totals exist only for tasks without
			// resource rows, so under the id rule above this put never overwrites a resource
			// total.
			for (Map.Entry<String, BigDecimal> entry : rolePriceMap.entrySet()) {
				if (entry.getValue().compareTo(num) > 0) {
					resourcePriceMap.put(entry.getKey(), entry.getValue());
				}
			}
			List<PmTaskOtherFeeDto> otherList = null;
			// Each other fee adds price times budgetNum to the total of the fee's own taskId. It
			// creates the entry for a task that had no resource or role cost.
			for (Map.Entry<String, List<PmTaskOtherFeeDto>> entry : taskOtherBudget.entrySet()) {
				if (entry.getValue() != null && entry.getValue().size() > 0) {
					otherList = entry.getValue();
					for (PmTaskOtherFeeDto pmTaskOtherFeeDto : otherList) {
						if (resourcePriceMap.containsKey(pmTaskOtherFeeDto.getTaskId())) {
							resourcePriceMap.put(pmTaskOtherFeeDto.getTaskId(),
									resourcePriceMap.get(pmTaskOtherFeeDto.getTaskId())
											.add(pmTaskOtherFeeDto.getPrice()
													.multiply(pmTaskOtherFeeDto.getBudgetNum())));
						} else {
							resourcePriceMap.put(pmTaskOtherFeeDto.getTaskId(), pmTaskOtherFeeDto.getPrice()
									.multiply(pmTaskOtherFeeDto.getBudgetNum()));
						}
					}
				}
			}

			// nowValue is the formatted task total, or 0.00 when the risk's task has no cost
			// entry. riskValue adds effect_other_fee times the probability percent: fee 2000 at
			// probability 25 adds 500, so with a resource risk of 120 the value is 620.00.
			// Dividing by 100 always terminates, so the plain BigDecimal divide cannot throw here.
			if (riskList != null && riskList.size() > 0) {
				for (PmRiskDto pmRiskDto : riskList) {
					if (resourcePriceMap.containsKey(pmRiskDto.getWbs_id())) {
						pmRiskDto.setNowValue(df.format(resourcePriceMap.get(pmRiskDto.getWbs_id())));
					} else {
						pmRiskDto.setNowValue("0.00");
					}
					if (riskPriceMap.containsKey(pmRiskDto.getId())) {
						riskPriceMap.put(pmRiskDto.getId(), riskPriceMap.get(pmRiskDto.getId())
								.add(new BigDecimal(pmRiskDto.getEffect_other_fee())
										.multiply(new BigDecimal(pmRiskDto.getProbability())
												.divide(new BigDecimal("100")))));
					} else {
						riskPriceMap.put(pmRiskDto.getId(), new BigDecimal(pmRiskDto.getEffect_other_fee())
								.multiply(new BigDecimal(pmRiskDto.getProbability()).divide(new BigDecimal("100"))));
					}
					pmRiskDto.setRiskValue(df.format(riskPriceMap.get(pmRiskDto.getId())));
				}
			}
			// Reached only if every stage succeeded; any exception above gives flag false and no
			// list.
			returnJson.put("list", riskList);
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			returnJson.put("flag", false);
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * 查询EPS树及其工作任务费用
	 * 
	 * @param dto
	 * @return List<EpsForPortDto>
	 */
	public List<EpsForPortDto> queryAllEps(EpsForPortDto dto) {
		// Loads all EPS nodes through one borrowed connection and prices the tasks of each PROJECT
		// node. It returns the EPS forest: each root EPS node with project nodes nested under it,
		// and task trees hung under their project. On an exception it logs and returns what
		// parentList holds, which stays empty unless the failure came during the final root loop.
		Session session = null;
		Connection conn = null;
		List<EpsForPortDto> parentList = new ArrayList<EpsForPortDto>();
		Map<String,BigDecimal> countBudgetTaskPrice = new HashMap<String,BigDecimal>();
		Map<String,BigDecimal> countActualTaskPrice = new HashMap<String,BigDecimal>();
		DecimalFormat df = new DecimalFormat("0.00");
		StringBuffer sql = new StringBuffer();
		List<EpsForPortDto> epsList = new ArrayList<EpsForPortDto>();
		Map<String, List<EpsForPortDto>> taskMap = new HashMap<String, List<EpsForPortDto>>();
		Map<String, List<PmResQuantityPriceDto>> resourceMap = new HashMap<String, List<PmResQuantityPriceDto>>();
		Map<String, List<PmResQuantityPriceDto>> priceMap = new HashMap<String, List<PmResQuantityPriceDto>>();
		EpsForPortDto root = new EpsForPortDto();
		List<EpsForPortDto> taskList = new ArrayList<EpsForPortDto>();
		try {
			// The session's JDBC connection is passed into the pDao calls that accept one; the
			// aDao price lookups below do not take it.
			session = openSession();
			conn = session.connection();
			// sql is never appended to, so the DAO receives an empty filter string.
			epsList = pDao.queryAllEps(conn, sql.toString());
			if (epsList != null && epsList.size() > 0) {
				for (EpsForPortDto epsDto : epsList) {
					// Only PROJECT nodes get task lists. They are keyed by the project's id, and
					// the node's status is passed along to the query.
					if ("PROJECT".equals(epsDto.getEps_type())) {
						taskMap.put(epsDto.getId(), pDao.queryTaskByEps(conn,epsDto.getId(),epsDto.getStatus()));
					}
				}
			}

			for (Map.Entry<String, List<EpsForPortDto>> entry : taskMap.entrySet()) {
				if (entry.getValue() != null && entry.getValue().size() > 0) {
					for (EpsForPortDto pmDto : entry.getValue()) {
						// Resource quantity rows are fetched per task id, across all projects.
						resourceMap.put(pmDto.getId(), aDao.queryResourcePrice(pmDto.getId() ));
					}
				}
			}
			
			for (Map.Entry<String, List<PmResQuantityPriceDto>> entry : resourceMap.entrySet()) {//关于资源表达式的获取
				if (entry.getValue() != null && entry.getValue().size() > 0) {
					for (PmResQuantityPriceDto resource : entry.getValue()) {
						// Unlike queryEpsFee, each resource id's price list is fetched only once;
						// later rows for the same resource reuse it.
						if(!priceMap.containsKey(resource.getResource_id())){
							priceMap.put(resource.getResource_id(), aDao.queryResourcePriceByResourceId(resource));
						}
					}
				}
			}
			
			for (Map.Entry<String, List<EpsForPortDto>> entry : taskMap.entrySet()) {//project下的task
				if (entry.getValue() != null && entry.getValue().size() > 0) {
					for (EpsForPortDto pmDto : entry.getValue()) {
						if(resourceMap.get(pmDto.getId()) != null && resourceMap.get(pmDto.getId()).size() > 0){
							// Each resource row adds both a planned cost (flag true) and an actual
							// cost (flag false) to its task. A resource with no price list adds 0,
							// because getResourcePriceTASK checks the list for null.
							for(PmResQuantityPriceDto resDto:resourceMap.get(pmDto.getId())){
								if(countBudgetTaskPrice.containsKey(pmDto.getId())){
									countBudgetTaskPrice.put(pmDto.getId(), countBudgetTaskPrice.get(pmDto.getId()).add(getResourcePriceTASK(priceMap.get(resDto.getResource_id()), pmDto, resDto, true)));
								}else{
									countBudgetTaskPrice.put(pmDto.getId(), getResourcePriceTASK(priceMap.get(resDto.getResource_id()), pmDto, resDto, true));
								}
								if(countActualTaskPrice.containsKey(pmDto.getId())){
									countActualTaskPrice.put(pmDto.getId(), countActualTaskPrice.get(pmDto.getId()).add(getResourcePriceTASK(priceMap.get(resDto.getResource_id()), pmDto, resDto, false)));
								}else{
									countActualTaskPrice.put(pmDto.getId(), getResourcePriceTASK(priceMap.get(resDto.getResource_id()), pmDto, resDto, false));
								}
							}
						}
					}
				}
			}
			
			for (Map.Entry<String, List<EpsForPortDto>> entry : taskMap.entrySet()) {//project下的task
				if (entry.getValue() != null && entry.getValue().size() > 0) {
					for (EpsForPortDto pmDto : entry.getValue()) {
						// Costs are written only for tasks that had resource rows. A total of zero
						// or less is stored as an empty string rather than 0.00.
						if(countBudgetTaskPrice.containsKey(pmDto.getId())){
							if(countBudgetTaskPrice.get(pmDto.getId()).compareTo(new BigDecimal("0")) > 0){
								pmDto.setBudgetCost(df.format(countBudgetTaskPrice.get(pmDto.getId())));
							}else{
								pmDto.setBudgetCost("");
							}
						}
						if(countActualTaskPrice.containsKey(pmDto.getId())){
							if(countActualTaskPrice.get(pmDto.getId()).compareTo(new BigDecimal("0")) > 0){
								pmDto.setActualCost(df.format(countActualTaskPrice.get(pmDto.getId())));
							}else{
								pmDto.setActualCost("");
							}
						}
					}
				}
			}

			// Tasks with no parent become roots of their project's task tree. Each gets a new
			// children list, and initEpsTree then hangs its descendants under it by parent id.
			for (Map.Entry<String, List<EpsForPortDto>> entry : taskMap.entrySet()) {
				if (entry.getValue() != null && entry.getValue().size() > 0) {
					for (EpsForPortDto pmDto : entry.getValue()) {
						if (pmDto.getParentId() == null) {
							root = pmDto;
							root.setChildren(new ArrayList<EpsForPortDto>());
							initEpsTree(root, entry.getValue());

							taskList.add(root);
						}
					}
				}
			}
			
			// 工作的父node是项目的节点
			if (epsList != null && epsList.size() > 0) {
				// Each task root is added to the children of the EPS node whose id equals the
				// task's epsId. This needs every EPS node from the DAO to carry a non-null
				// children list; otherwise the NullPointerException ends the build through the
				// catch.
				for (EpsForPortDto epsDto : epsList) {
					if (taskList != null && taskList.size() > 0) {
						for (EpsForPortDto taskDto : taskList) {
							if (epsDto.getId().equals(taskDto.getEpsId())) {
								epsDto.getChildren().add(taskDto);
							}
						}
					}
				}
			}

			/*
			 * 构造项目自己的复杂树型结构
			 */
			for (EpsForPortDto pdDto : epsList) {
				// EPS nodes with no parent become roots. initEpsTreeOther nests only project nodes
				// beneath them; the task trees already hang off the projects from the previous
				// step.
				if (pdDto.getParentId() == null) {
					root = pdDto;
					initEpsTreeOther(root, epsList);
					parentList.add(root);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				log.error(e.getMessage());
				e.printStackTrace();
			}
			closeSession(session);
		}

		return parentList;
	}

	/**
	 * Works depth-first. For each list entry whose parentId equals root's id, it appends the entry
	 * and recurses into it, giving every node a children list on the way. Parent ids must form a
	 * tree; a cycle would recurse until the stack overflows. Each call scans the whole list, so
	 * building n nodes takes about n squared comparisons.
	 */
	private void initEpsTree(EpsForPortDto root, List<EpsForPortDto> allList) {
		if (root.getChildren() == null) {
			root.setChildren(new ArrayList<EpsForPortDto>());
		}
		for (EpsForPortDto tempDto : allList) {
			if (tempDto.getParentId() != null && tempDto.getParentId().equals(root.getId())) {
				root.getChildren().add(tempDto);
				initEpsTree(tempDto, allList);
			}
		}
	}

	/**
	 * Works like initEpsTree, but a node is attached only when its id is in the list from
	 * pDao.queryProjectId, so other EPS nodes and their subtrees are left out. The id list is
	 * queried again on every recursive call: one DAO round trip for the root plus one per attached
	 * node.
	 */
	private void initEpsTreeOther(EpsForPortDto root, List<EpsForPortDto> allList) {
		if (root.getChildren() == null) {
			root.setChildren(new ArrayList<EpsForPortDto>());
		}
		List<String> projectIdList = new ArrayList<String>();
		projectIdList = pDao.queryProjectId();
		for (EpsForPortDto tempDto : allList) {
			for (int i = 0; i < projectIdList.size(); i++) {
				if (tempDto.getId().equals(projectIdList.get(i))) {
					if (tempDto.getParentId() != null && tempDto.getParentId().equals(root.getId())) {
						root.getChildren().add(tempDto);
						initEpsTreeOther(tempDto, allList);
					}
				}
			}

		}
	}

	/**
	 * 查询工作任务的其他费用
	 * 
	 * @param feeDto
	 * @return List<PmTaskOtherFeeDto>
	 */
	public List<PmTaskOtherFeeDto> queryFee(PmTaskOtherFeeDto feeDto) {
		// Filters fee rows by task id when one is given. A null dto or a null task id passes an
		// empty condition to pDao.queryFee.
		StringBuffer sql = new StringBuffer();
		if (feeDto != null && feeDto.getTaskId() != null) {
			sql.append(" where f.task_id='").append(escapeSqlLiteral(feeDto.getTaskId())).append("'");
		}
		return pDao.queryFee(sql.toString());
	}

	/**
	 * Doubles backslashes and then single quotes so the value can sit inside a quoted SQL literal:
	 * it's becomes it''s, and a\b becomes a\\b. A null value throws, so callers check for null
	 * first.
	 */
	private static String escapeSqlLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Counts calendar days from startDay to endDay inclusive, both in yyyy-MM-dd form. Equal dates
	 * give 1, and an end three days after the start gives 4. Null or blank input and unparsable
	 * text all give 0, and so does an end one day before the start.
	 */
	private long getDays(String startDay, String endDay) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		long days = 0;
		try {
			if(startDay != null && endDay != null && !"".equals(startDay) && !"".equals(endDay)){
				Date start = df.parse(startDay);
				Date end = df.parse(endDay);
				long diff = end.getTime() - start.getTime();
				// Integer division drops any remainder of the millisecond difference before the
				// inclusive +1 is added.
				days = diff / (1000 * 60 * 60 * 24) + 1;
			} 
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return days;
	}

	
	/**
	 * Passes the task fee data, with the lists of fees to save and to delete, to the DAO unchanged
	 * and returns its result.
	 */
	public Boolean updateTask(PmTaskOtherFeeDto dto, List<PmTaskOtherFeeDto> taskList,List<PmTaskOtherFeeDto> deleteTaskList) {
		return pDao.updateTask(dto, taskList, deleteTaskList);
	}

	/**
	 * Pure delegation to pDao.queryTask.
	 */
	public List<EpsForPortDto> queryTask(EpsForPortDto tDto) {
		return pDao.queryTask(tDto);
	}

	
	/**
	 * Pure delegation to pDao.queryDate.
	 */
	public List<EpsForPortDto> queryDate(EpsForPortDto tDto) {
		return pDao.queryDate(tDto);
	}

	/**
	 * 工作任务中的资源价格
	 * 
	 * @param resourcePrice
	 * @param taskDto
	 * @param priceDto
	 * @param flag true 获取计划价格 false 获取实际价格
	 * @return
	 */
	private BigDecimal getResourcePrice(List<PmResQuantityPriceDto> resourcePrice,
			PmTaskDto taskDto, PmResQuantityPriceDto priceDto, boolean flag) {
		// Sums one resource's cost on one task across its dated price periods. Entry i of
		// resourcePrice runs from its effective date up to entry i+1's effective date, and the
		// last entry has no end, so the list must be in ascending date order. For each entry, the
		// branches below count the days where the task window overlaps that period and then price
		// them. Planned cost (flag true) uses the planned dates and budget_number; actual cost
		// uses the actual dates and actual_number.
		BigDecimal countPrice = new BigDecimal("0");
		BigDecimal num = new BigDecimal("0");
		String days = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date startBudgetDate = null;
		Date completeBudgetDate = null;
		Date startActualDate = null;
		Date completeActualDate = null;
		try {
			// A malformed planned date is caught below as ParseException, and the method then
			// returns 0.
			startBudgetDate = df.parse(taskDto.getExpect_start_date());
			completeBudgetDate = df.parse(taskDto.getExpect_complete_date());
			if (taskDto.getActual_start_date() != null && !"".equals(taskDto.getActual_start_date())) {
				startActualDate = df.parse(taskDto.getActual_start_date());
			}
			// A task that started but has no actual finish is priced up to today; formatting and
			// re-parsing today drops the time of day. A task with no actual start keeps
			// completeActualDate null, and the actual branches then add nothing.
			if (taskDto.getActual_complete_date() != null && !"".equals(taskDto.getActual_complete_date())) {
				completeActualDate = df.parse(taskDto.getActual_complete_date());
			} else {
				if (taskDto.getActual_start_date() != null && !"".equals(taskDto.getActual_start_date())) {
					completeActualDate = df.parse(df.format(new Date()));
				}
			}
			if (resourcePrice != null && resourcePrice.size() > 0) {
				
				for (int i = 0; i < resourcePrice.size(); i++) {
					days = "";
					// Bounded case: the period for entry i is closed by entry i+1's effective
					// date.
					if (i + 1 < resourcePrice.size()) {// 可以日期跨2个
						if (flag) {// 这里获取预算的价格计算
							// Every test uses strict before/after, and equal dates are handled by
							// the formatted-string comparisons. A combination no branch matches
							// leaves days empty, and the entry adds nothing. In this first branch
							// the task spans the whole period, so every day from this effective
							// date to the next counts.
							if ((startBudgetDate.before(df.parse(resourcePrice.get(i)
									.getEffective_date())))
									&& (completeBudgetDate.after(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))) {
								days = String.valueOf(getDays(
										resourcePrice.get(i).getEffective_date(), resourcePrice.get(i + 1)
												.getEffective_date()));
							} else if ((startBudgetDate.after(df.parse(resourcePrice.get(i)
									.getEffective_date())))
									&& (completeBudgetDate.after(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))
									&& (startBudgetDate.before(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))) {
								// The task starts inside the period and ends after it, so days
								// count from the planned start to the next effective date.
								days = String.valueOf(getDays(df.format(startBudgetDate), resourcePrice
										.get(i + 1).getEffective_date()));
							} else if ((startBudgetDate.after(df.parse(resourcePrice.get(i)
									.getEffective_date())))
									&& (completeBudgetDate.before(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))) {
								// The task lies wholly inside the period, so its own planned days
								// count.
								days = String.valueOf(getDays(df.format(startBudgetDate),
										df.format(completeBudgetDate)));
							} else if ((df.format(startBudgetDate).equals(df.format(df.parse(resourcePrice
									.get(i).getEffective_date()))))
									&& (df.format(completeBudgetDate).equals(df.format(df
											.parse(resourcePrice.get(i + 1).getEffective_date()))))) {
								days = String.valueOf(getDays(df.format(startBudgetDate),
										df.format(completeBudgetDate)));
							} else if ((startBudgetDate.before(df.parse(resourcePrice.get(i)
									.getEffective_date())))
									&& (completeBudgetDate.before(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))
									&& (completeBudgetDate.after(df.parse(resourcePrice.get(i)
											.getEffective_date())))) {
								// The task starts before the period and ends inside it, so days
								// count from the effective date to the planned finish.
								days = String.valueOf(getDays(
										resourcePrice.get(i).getEffective_date(),
										df.format(completeBudgetDate)));
							} else if ((df.format(startBudgetDate).equals(df.format(df.parse(resourcePrice
									.get(i).getEffective_date()))))
									&& (completeBudgetDate.after(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))) {
								days = String.valueOf(getDays(
										resourcePrice.get(i).getEffective_date(), resourcePrice.get(i + 1)
												.getEffective_date()));
							} else if ((df.format(startBudgetDate).equals(df.format(df.parse(resourcePrice
									.get(i).getEffective_date()))))
									&& (completeBudgetDate.before(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))) {
								days = String.valueOf(getDays(
										resourcePrice.get(i).getEffective_date(),
										df.format(completeBudgetDate)));
							} else if ((df.format(completeBudgetDate).equals(df.format(df.parse(resourcePrice
									.get(i).getEffective_date()))))) {
								// The planned finish falls exactly on the period's first day, so
								// only that day counts.
								days = "1";
							}
						} else {
							// Actual cost repeats the planned tests with the actual start and
							// finish, and is skipped entirely while completeActualDate is null.
							if (completeActualDate != null) {
								if ((startActualDate.before(df.parse(resourcePrice.get(i).getEffective_date())))
										&& (completeActualDate.after(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))) {
									days = String.valueOf(getDays(resourcePrice.get(i)
											.getEffective_date(), resourcePrice.get(i + 1)
											.getEffective_date()));
								} else if ((startActualDate.after(df.parse(resourcePrice.get(i)
										.getEffective_date())))
										&& (completeActualDate.after(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))
										&& (startActualDate.before(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))) {
									days = String.valueOf(getDays(df.format(startActualDate), resourcePrice
											.get(i + 1).getEffective_date()));
								} else if ((startActualDate.after(df.parse(resourcePrice.get(i)
										.getEffective_date())))
										&& (completeActualDate.before(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))) {
									days = String.valueOf(getDays(df.format(startActualDate),
											df.format(completeActualDate)));
								} else if ((df.format(startActualDate).equals(df.format(df.parse(resourcePrice
										.get(i).getEffective_date()))))
										&& (df.format(completeActualDate).equals(df.format(df
												.parse(resourcePrice.get(i + 1).getEffective_date()))))) {
									days = String.valueOf(getDays(df.format(startActualDate),
											df.format(completeActualDate)));
								} else if ((startActualDate.before(df.parse(resourcePrice.get(i)
										.getEffective_date())))
										&& (completeActualDate.before(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))
										&& (completeActualDate.after(df.parse(resourcePrice.get(i)
												.getEffective_date())))) {
									days = String.valueOf(getDays(resourcePrice.get(i)
											.getEffective_date(), df.format(completeActualDate)));
								} else if ((df.format(startActualDate).equals(df.format(df
										.parse(resourcePrice.get(i).getEffective_date()))))
										&& (completeActualDate.after(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))) {
									days = String.valueOf(getDays(resourcePrice.get(i)
											.getEffective_date(), resourcePrice.get(i + 1)
											.getEffective_date()));
								} else if ((df.format(startActualDate).equals(df.format(df
										.parse(resourcePrice.get(i).getEffective_date()))))
										&& (completeActualDate.before(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))) {
									days = String.valueOf(getDays(resourcePrice.get(i)
											.getEffective_date(), df.format(completeActualDate)));
								} else if ((df.format(completeActualDate).equals(df.format(df.parse(resourcePrice
										.get(i).getEffective_date()))))) {
									days = "1";
								}
							}
						}
					} else {
						// The last entry has no end, so it covers everything from its effective
						// date on. A task starting before it counts from the effective date to the
						// finish; a task starting on or after it counts its whole window. For
						// example, a task starting after the last effective date with a ten-day
						// planned window gets days 10.
						if (flag) {
							if ((startBudgetDate.before(df.parse(resourcePrice.get(i)
									.getEffective_date())))
									&& (completeBudgetDate.after(df.parse(resourcePrice.get(i)
											.getEffective_date())))) {
								days = String.valueOf(getDays(
										resourcePrice.get(i).getEffective_date(),
										df.format(completeBudgetDate)));
							} else if (startBudgetDate.after(df.parse(resourcePrice.get(i)
									.getEffective_date()))) {
								days = String.valueOf(getDays(df.format(startBudgetDate),
										df.format(completeBudgetDate)));
							} else if (df.format(df.parse(resourcePrice.get(i).getEffective_date())).equals(
									df.format(startBudgetDate))) {
								days = String.valueOf(getDays(df.format(startBudgetDate),
										df.format(completeBudgetDate)));
							}
						} else {
							if (completeActualDate != null) {
								if ((startActualDate.before(df.parse(resourcePrice.get(i).getEffective_date())))
										&& (completeActualDate.after(df.parse(resourcePrice.get(i)
												.getEffective_date())))) {
									days = String.valueOf(getDays(resourcePrice.get(i)
											.getEffective_date(), df.format(completeActualDate)));
								} else if (startActualDate.after(df.parse(resourcePrice.get(i)
										.getEffective_date()))) {
									days = String.valueOf(getDays(df.format(startActualDate),
											df.format(completeActualDate)));
								} else if (df.format(df.parse(resourcePrice.get(i).getEffective_date())).equals(
										df.format(startActualDate))) {
									days = String.valueOf(getDays(df.format(startActualDate),
											df.format(completeActualDate)));
								}
							}
						}
					}

					// Planned cost needs budget_number and price_unit above zero. MATERIAL is
					// quantity times unit price for each overlapped period, ignoring days, so
					// budget_number 3 at price 20 adds 60. Other types add days times price times
					// quantity, so 10 days at 20 with 3 units adds 600.
					if (!"".equals(days)) {
						if (flag) {
							if ((new BigDecimal(priceDto.getBudget_number()).compareTo(num) > 0)
									&& (new BigDecimal(resourcePrice.get(i).getPrice_unit()).compareTo(num) > 0)) {
								if (priceDto.getResourceType().equals("MATERIAL")) {
									countPrice = countPrice.add(new BigDecimal(priceDto.getBudget_number())
											.multiply(new BigDecimal(resourcePrice.get(i).getPrice_unit())));
								} else {
									countPrice = countPrice.add(new BigDecimal(days)
											.multiply((new BigDecimal(resourcePrice.get(i).getPrice_unit())
													.multiply(new BigDecimal(priceDto.getBudget_number())))));
								}
							}
						} else {
							// Actual cost: MATERIAL with a positive actual_number adds quantity
							// times price. PERSON adds days times price with no quantity factor.
							// Other types add days times price times actual_number when it is
							// positive. A MATERIAL row with actual_number 0 falls through to the
							// last branch, which also skips it.
							if (new BigDecimal(resourcePrice.get(i).getPrice_unit()).compareTo(num) > 0) {
								if (priceDto.getResourceType().equals("MATERIAL") && (new BigDecimal(priceDto.getActual_number()).compareTo(num) > 0)) {
									countPrice = countPrice.add(new BigDecimal(priceDto.getActual_number())
											.multiply(new BigDecimal(resourcePrice.get(i).getPrice_unit())));
								} else if (priceDto.getResourceType().equals("PERSON")) {
									countPrice = countPrice.add(new BigDecimal(days)
											.multiply(new BigDecimal(resourcePrice.get(i).getPrice_unit())));
								} else {
									if (new BigDecimal(priceDto.getActual_number()).compareTo(num) > 0) {
										countPrice = countPrice.add(new BigDecimal(days)
												.multiply((new BigDecimal(resourcePrice.get(i).getPrice_unit())
														.multiply(new BigDecimal(priceDto.getActual_number())))));
									}
								}
							}
						}
					}
				}
			}

		} catch (ParseException e) {
			// Only ParseException is caught here; any other exception, such as one from
			// BigDecimal, reaches the caller.
			log.error(e.getMessage());
			e.printStackTrace();
		}

		return countPrice;
	}


	/**
	 * Uses the same period-overlap counting as getResourcePrice, but over a role's dated price
	 * entries and the task's planned dates only. There is no quantity factor: each matched period
	 * adds days times price_unit, so 5 days at 80 adds 400. A null or empty list gives 0. A
	 * malformed date is logged and the total reached so far is returned.
	 */
	private BigDecimal getRolePrice(List<PmRoleLimitDto> rolePrice, PmTaskDto taskDto) {
		BigDecimal countPrice = new BigDecimal(0);
		String days = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date startBudgetDate = df.parse(taskDto.getExpect_start_date());
			Date completeBudgetDate = df.parse(taskDto.getExpect_complete_date());
			if (rolePrice != null && rolePrice.size() > 0) {
				for (int i = 0; i < rolePrice.size(); i++) {
					days = "";
					// Uses the same bounded and open-ended case chain as the planned branch of
					// getResourcePrice.
					if (i + 1 < rolePrice.size()) {
						if ((startBudgetDate.before(df.parse(rolePrice.get(i).getEffective_ate()))) && (completeBudgetDate.after(df.parse(rolePrice.get(i + 1).getEffective_ate())))) {
							days = String.valueOf(getDays(rolePrice.get(i).getEffective_ate(), rolePrice.get(i + 1).getEffective_ate()));
						} else if ((startBudgetDate.after(df.parse(rolePrice.get(i).getEffective_ate()))) && (completeBudgetDate.after(df.parse(rolePrice.get(i + 1).getEffective_ate()))) && (startBudgetDate.before(df.parse(rolePrice.get(i + 1).getEffective_ate())))) {
							days = String.valueOf(getDays(df.format(startBudgetDate), rolePrice.get(i + 1).getEffective_ate()));
						} else if ((startBudgetDate.after(df.parse(rolePrice.get(i).getEffective_ate()))) && (completeBudgetDate.before(df.parse(rolePrice.get(i + 1).getEffective_ate())))) {
							days = String.valueOf(getDays(df.format(startBudgetDate), df.format(completeBudgetDate)));
						} else if ((df.format(startBudgetDate).equals(df.format(df.parse(rolePrice.get(i).getEffective_ate())))) && (df.format(completeBudgetDate).equals(df.format(df.parse(rolePrice.get(i + 1).getEffective_ate()))))) {
							days = String.valueOf(getDays(df.format(startBudgetDate), df.format(completeBudgetDate)));
						} else if ((startBudgetDate.before(df.parse(rolePrice.get(i).getEffective_ate()))) && (completeBudgetDate.before(df.parse(rolePrice.get(i + 1).getEffective_ate()))) && (completeBudgetDate.after(df.parse(rolePrice.get(i).getEffective_ate())))) {
							days = String.valueOf(getDays(rolePrice.get(i).getEffective_ate(), df.format(completeBudgetDate)));
						} else if ((df.format(startBudgetDate).equals(df.format(df.parse(rolePrice.get(i).getEffective_ate())))) && (completeBudgetDate.after(df.parse(rolePrice.get(i + 1).getEffective_ate())))) {
							days = String.valueOf(getDays(rolePrice.get(i).getEffective_ate(), rolePrice.get(i + 1).getEffective_ate()));
						} else if ((df.format(startBudgetDate).equals(df.format(df.parse(rolePrice.get(i).getEffective_ate())))) && (completeBudgetDate.before(df.parse(rolePrice.get(i + 1).getEffective_ate())))) {
							days = String.valueOf(getDays(rolePrice.get(i).getEffective_ate(), df.format(completeBudgetDate)));
						} else if ((df.format(completeBudgetDate).equals(df.format(df.parse(rolePrice.get(i).getEffective_ate()))))) {
							days = "1";
						}
					} else {
						if ((startBudgetDate.before(df.parse(rolePrice.get(i).getEffective_ate()))) && (completeBudgetDate.after(df.parse(rolePrice.get(i).getEffective_ate())))) {
							days = String.valueOf(getDays(rolePrice.get(i).getEffective_ate(), df.format(completeBudgetDate)));
						} else if (startBudgetDate.after(df.parse(rolePrice.get(i).getEffective_ate()))) {
							days = String.valueOf(getDays(df.format(startBudgetDate), df.format(completeBudgetDate)));
						} else if (df.format(df.parse(rolePrice.get(i).getEffective_ate())).equals(df.format(startBudgetDate))) {
							days = String.valueOf(getDays(df.format(startBudgetDate), df.format(completeBudgetDate)));
						}
					}
					if (!"".equals(days)) {
						countPrice = countPrice.add((new BigDecimal(days).multiply(new BigDecimal(rolePrice.get(i).getPrice_unit()))));
					}
				}
			}
		} catch (ParseException e1) {
			log.error(e1.getMessage());
			e1.printStackTrace();
		}
		return countPrice;
	}

	/**
	 * Computes the expected cost of a risk's resources. Only rows whose price, probability and
	 * riskUseNum are all above zero count, and probability is read as a percent. MATERIAL adds
	 * price times riskUseNum times probability/100. NOTPERSON and PERSON also multiply by
	 * workHour, so price 50, workHour 8, riskUseNum 2 and probability 30 adds 240. Other resource
	 * types add nothing.
	 */
	public BigDecimal getRiskPrice(List<PmRiskResourceDto> priceDto) {
		BigDecimal countPrice = new BigDecimal("0");
		BigDecimal num = new BigDecimal("0");
		for (PmRiskResourceDto resourceDto : priceDto) {
			if (resourceDto.getPrice().compareTo(num) > 0 && resourceDto.getProbability().compareTo(num) > 0 && resourceDto.getRiskUseNum().compareTo(num) > 0) {
				if ("MATERIAL".equals(resourceDto.getResourceType())) {
					countPrice = countPrice.add(resourceDto.getPrice().multiply(resourceDto.getRiskUseNum()).multiply(resourceDto.getProbability().divide(new BigDecimal("100"))));
				} else if ("NOTPERSON".equals(resourceDto.getResourceType())) {
					countPrice = countPrice.add(
						resourceDto.getPrice().multiply(resourceDto.getWorkHour()).multiply(resourceDto.getRiskUseNum()).multiply(resourceDto.getProbability().divide(new BigDecimal("100")))
					);
				} else if ("PERSON".equals(resourceDto.getResourceType())) {
					countPrice = countPrice.add(
							resourceDto.getPrice().multiply(resourceDto.getWorkHour()).multiply(resourceDto.getRiskUseNum()).multiply(resourceDto.getProbability().divide(new BigDecimal("100")))
					);
				}
			}
		}
		return countPrice;
	}

	/**
	 * Builds a five-row cost breakdown for one task id: labour (PERSON), non-labour (NOTPERSON),
	 * material, other fees, then the total. Each row holds budget and actual cost as two-decimal
	 * strings. Resource rows of any other type are left out of every row. Nothing is caught here,
	 * so DAO or pricing exceptions reach the caller.
	 */
	public List<EpsForPortDto> queryTaskCost(String id) {
		EpsForPortDto dto = null;
		DecimalFormat df = new DecimalFormat("0.00");
		List<EpsForPortDto> list = new ArrayList<EpsForPortDto>();
		List<PmResQuantityPriceDto> resourceList = new ArrayList<PmResQuantityPriceDto>();
		Map<String, List<PmResQuantityPriceDto>> priceMap = new HashMap<String, List<PmResQuantityPriceDto>>();
		// The same id is the task lookup key and the key for the resource and fee queries. The
		// task's dates drive every getResourcePrice call below.
		PmTaskDto vo = pDao.queryTaskByEps(id);
		resourceList = aDao.queryResourcePrice(id);
		List<PmTaskOtherFeeDto> otherFeeList = new ArrayList<PmTaskOtherFeeDto>();
		otherFeeList = rDao.queryTaskFeeById(id);
		
		// 资源价格上限
		if(resourceList != null && resourceList.size()>0){
			for(PmResQuantityPriceDto pmDto :resourceList){
				// Price lists are keyed by resource id, so a resource listed twice keeps the list
				// fetched last.
				priceMap.put(pmDto.getResource_id(), aDao.queryResourcePriceByResourceId(pmDto));
			}
		}
		
		// 资源价格
		BigDecimal personBudget = new BigDecimal("0");
		BigDecimal personActual = new BigDecimal("0");
		BigDecimal notPersonBudget = new BigDecimal("0");
		BigDecimal notPersonActual = new BigDecimal("0");
		BigDecimal materalBudget = new BigDecimal("0");
		BigDecimal materalActual = new BigDecimal("0");
		if(resourceList != null && resourceList.size()>0){
			for(PmResQuantityPriceDto pmDto : resourceList){
				// Resources without a non-empty price list are skipped. Each priced resource adds
				// both its planned and its actual cost to the bucket for its type.
				if(priceMap.containsKey(pmDto.getResource_id()) && priceMap.get(pmDto.getResource_id()) != null && priceMap.get(pmDto.getResource_id()).size()>0){
					if("MATERIAL".equals(pmDto.getResourceType())){
						materalBudget = materalBudget.add(getResourcePrice(priceMap.get(pmDto.getResource_id()), vo, pmDto, true));
						materalActual = materalActual.add(getResourcePrice(priceMap.get(pmDto.getResource_id()), vo, pmDto, false));
					}else if("NOTPERSON".equals(pmDto.getResourceType())){
						notPersonBudget = notPersonBudget.add(getResourcePrice(priceMap.get(pmDto.getResource_id()), vo, pmDto, true));
						notPersonActual = notPersonActual.add(getResourcePrice(priceMap.get(pmDto.getResource_id()), vo, pmDto, false));
					}else if("PERSON".equals(pmDto.getResourceType())){
						personBudget = personBudget.add(getResourcePrice(priceMap.get(pmDto.getResource_id()), vo, pmDto, true));
						personActual = personActual.add(getResourcePrice(priceMap.get(pmDto.getResource_id()), vo, pmDto, false));
					}
				}	
			}
		}
		
		// 其他费用
		BigDecimal otherBudgetFee = new BigDecimal("0");
		BigDecimal otherActualFee = new BigDecimal("0");
		BigDecimal countBudgetTaskPrice = new BigDecimal("0"); 
		BigDecimal countActualTaskPrice = new BigDecimal("0"); 
		// Other fees use the same price for both columns: planned is price times budgetNum, and
		// actual is price times actualNum.
		if(otherFeeList != null && otherFeeList.size()>0){
			for(PmTaskOtherFeeDto pmTaskOtherFeeDto : otherFeeList){
				otherBudgetFee = otherBudgetFee.add(pmTaskOtherFeeDto.getPrice().multiply(pmTaskOtherFeeDto.getBudgetNum()));
				otherActualFee = otherActualFee.add(pmTaskOtherFeeDto.getPrice().multiply(pmTaskOtherFeeDto.getActualNum()));
			}
		}

		dto = new EpsForPortDto();
		// The labels written to eps_type are the Chinese names for labour cost, non-labour cost,
		// material cost, other fees and total cost, in that fixed row order.
		dto.setEps_type("人工费");
		dto.setBudgetCost(df.format(personBudget)); // 预算
		dto.setActualCost(df.format(personActual)); // 实际
		// Totals add the re-parsed two-decimal strings, so the total row equals the sum of the
		// displayed rows rather than of the unrounded amounts.
		countBudgetTaskPrice = countBudgetTaskPrice.add(new BigDecimal(dto.getBudgetCost()));
		countActualTaskPrice = countActualTaskPrice.add(new BigDecimal(dto.getActualCost()));
		list.add(dto);
		
		dto = new EpsForPortDto();
		dto.setEps_type("非人工费");
		dto.setBudgetCost(df.format(notPersonBudget)); // 预算
		dto.setActualCost(df.format(notPersonActual)); // 实际
		countBudgetTaskPrice = countBudgetTaskPrice.add(new BigDecimal(dto.getBudgetCost()));
		countActualTaskPrice = countActualTaskPrice.add(new BigDecimal(dto.getActualCost()));
		list.add(dto);
		
		dto = new EpsForPortDto();
		dto.setEps_type("材料费");
		dto.setBudgetCost(df.format(materalBudget)); // 预算
		dto.setActualCost(df.format(materalActual)); // 实际
		countBudgetTaskPrice = countBudgetTaskPrice.add(new BigDecimal(dto.getBudgetCost()));
		countActualTaskPrice = countActualTaskPrice.add(new BigDecimal(dto.getActualCost()));
		list.add(dto);
		
		dto = new EpsForPortDto();
		dto.setEps_type("其他费用");
		dto.setBudgetCost(df.format(otherBudgetFee)); // 预算
		dto.setActualCost(df.format(otherActualFee)); // 实际
		countBudgetTaskPrice = countBudgetTaskPrice.add(new BigDecimal(dto.getBudgetCost()));
		countActualTaskPrice = countActualTaskPrice.add(new BigDecimal(dto.getActualCost()));
		list.add(dto);
				
		dto = new EpsForPortDto();
		// The total row has no figures of its own; its values are the running sums built from the
		// four rows above.
		dto.setEps_type("总费用");
		dto.setBudgetCost(df.format(countBudgetTaskPrice)); // 预算
		dto.setActualCost(df.format(countActualTaskPrice)); // 实际
		list.add(dto);
		
		return list;
	}

	/**
	 * Pure delegation to pDao.queryProjectName.
	 */
	public String queryProjectName(String taskId) {
		return pDao.queryProjectName(taskId);
	}

	/**
	 * 工作任务的资源费用
	 * 
	 * @param resourcePrice
	 * @param taskDto
	 * @param priceDto
	 * @param flag true 获取计划价格 false 获取实际价格
	 * @return
	 */
	private BigDecimal getResourcePriceTASK(List<PmResQuantityPriceDto> resourcePrice,
			EpsForPortDto taskDto, PmResQuantityPriceDto priceDto, boolean flag) {
		// Variant of getResourcePrice for the task rows of queryAllEps. Task dates arrive as Date
		// values on EpsForPortDto, so only the price entries' dates are parsed, and the
		// period-overlap branches are the same. The one difference is in planned non-material
		// pricing: when the resource has a single price entry, the task's original duration
		// replaces the counted days.
		BigDecimal countPrice = new BigDecimal("0");
		BigDecimal num = new BigDecimal("0");
		String days = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date startBudgetDate = null;
		Date completeBudgetDate = null;
		Date startActualDate = null;
		Date completeActualDate = null;
		// Read before the try block, so a null original duration throws out of the method and,
		// from queryAllEps, ends the whole tree build with an empty result.
		String day = taskDto.getOriginalDuration().toString();
		try {
			startBudgetDate = taskDto.getStartDate();
			completeBudgetDate = taskDto.getFinishDate();
			// An actual start counts as present whenever it is non-null, because a Date never
			// equals the empty string. Without one, completeActualDate stays null and the actual
			// cost is 0.
			if (taskDto.getActualStartDate() != null && !"".equals(taskDto.getActualStartDate())) {
				startActualDate = taskDto.getActualStartDate();
			}
			if (taskDto.getActualFinishDate() != null && !"".equals(taskDto.getActualFinishDate())) {
				completeActualDate = taskDto.getActualFinishDate();
			} else {
				if (taskDto.getActualStartDate() != null && !"".equals(taskDto.getActualStartDate())) {
					completeActualDate = df.parse(df.format(new Date()));
				}
			}
			
			
			if (resourcePrice != null && resourcePrice.size() > 0) {
				
				for (int i = 0; i < resourcePrice.size(); i++) {
					days = "";
					// Uses the same case chain as getResourcePrice; only the planned pricing step
					// below differs.
					if (i + 1 < resourcePrice.size()) {// 可以日期跨2个
						if (flag) {// 这里获取预算的价格计算
							if ((startBudgetDate.before(df.parse(resourcePrice.get(i)
									.getEffective_date())))
									&& (completeBudgetDate.after(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))) {
								days = String.valueOf(getDays(
										resourcePrice.get(i).getEffective_date(), resourcePrice.get(i + 1)
												.getEffective_date()));
							} else if ((startBudgetDate.after(df.parse(resourcePrice.get(i)
									.getEffective_date())))
									&& (completeBudgetDate.after(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))
									&& (startBudgetDate.before(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))) {
								days = String.valueOf(getDays(df.format(startBudgetDate), resourcePrice
										.get(i + 1).getEffective_date()));
							} else if ((startBudgetDate.after(df.parse(resourcePrice.get(i)
									.getEffective_date())))
									&& (completeBudgetDate.before(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))) {
								days = String.valueOf(getDays(df.format(startBudgetDate),
										df.format(completeBudgetDate)));
							} else if ((df.format(startBudgetDate).equals(df.format(df.parse(resourcePrice
									.get(i).getEffective_date()))))
									&& (df.format(completeBudgetDate).equals(df.format(df
											.parse(resourcePrice.get(i + 1).getEffective_date()))))) {
								days = String.valueOf(getDays(df.format(startBudgetDate),
										df.format(completeBudgetDate)));
							} else if ((startBudgetDate.before(df.parse(resourcePrice.get(i)
									.getEffective_date())))
									&& (completeBudgetDate.before(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))
									&& (completeBudgetDate.after(df.parse(resourcePrice.get(i)
											.getEffective_date())))) {
								days = String.valueOf(getDays(
										resourcePrice.get(i).getEffective_date(),
										df.format(completeBudgetDate)));
							} else if ((df.format(startBudgetDate).equals(df.format(df.parse(resourcePrice
									.get(i).getEffective_date()))))
									&& (completeBudgetDate.after(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))) {
								days = String.valueOf(getDays(
										resourcePrice.get(i).getEffective_date(), resourcePrice.get(i + 1)
												.getEffective_date()));
							} else if ((df.format(startBudgetDate).equals(df.format(df.parse(resourcePrice
									.get(i).getEffective_date()))))
									&& (completeBudgetDate.before(df.parse(resourcePrice.get(i + 1)
											.getEffective_date())))) {
								days = String.valueOf(getDays(
										resourcePrice.get(i).getEffective_date(),
										df.format(completeBudgetDate)));
							} else if ((df.format(completeBudgetDate).equals(df.format(df.parse(resourcePrice
									.get(i).getEffective_date()))))) {
								days = "1";
							}
						} else {
							if (completeActualDate != null) {
								if ((startActualDate.before(df.parse(resourcePrice.get(i).getEffective_date())))
										&& (completeActualDate.after(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))) {
									days = String.valueOf(getDays(resourcePrice.get(i)
											.getEffective_date(), resourcePrice.get(i + 1)
											.getEffective_date()));
								} else if ((startActualDate.after(df.parse(resourcePrice.get(i)
										.getEffective_date())))
										&& (completeActualDate.after(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))
										&& (startActualDate.before(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))) {
									days = String.valueOf(getDays(df.format(startActualDate), resourcePrice
											.get(i + 1).getEffective_date()));
								} else if ((startActualDate.after(df.parse(resourcePrice.get(i)
										.getEffective_date())))
										&& (completeActualDate.before(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))) {
									days = String.valueOf(getDays(df.format(startActualDate),
											df.format(completeActualDate)));
								} else if ((df.format(startActualDate).equals(df.format(df.parse(resourcePrice
										.get(i).getEffective_date()))))
										&& (df.format(completeActualDate).equals(df.format(df
												.parse(resourcePrice.get(i + 1).getEffective_date()))))) {
									days = String.valueOf(getDays(df.format(startActualDate),
											df.format(completeActualDate)));
								} else if ((startActualDate.before(df.parse(resourcePrice.get(i)
										.getEffective_date())))
										&& (completeActualDate.before(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))
										&& (completeActualDate.after(df.parse(resourcePrice.get(i)
												.getEffective_date())))) {
									days = String.valueOf(getDays(resourcePrice.get(i)
											.getEffective_date(), df.format(completeActualDate)));
								} else if ((df.format(startActualDate).equals(df.format(df
										.parse(resourcePrice.get(i).getEffective_date()))))
										&& (completeActualDate.after(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))) {
									days = String.valueOf(getDays(resourcePrice.get(i)
											.getEffective_date(), resourcePrice.get(i + 1)
											.getEffective_date()));
								} else if ((df.format(startActualDate).equals(df.format(df
										.parse(resourcePrice.get(i).getEffective_date()))))
										&& (completeActualDate.before(df.parse(resourcePrice.get(i + 1)
												.getEffective_date())))) {
									days = String.valueOf(getDays(resourcePrice.get(i)
											.getEffective_date(), df.format(completeActualDate)));
								} else if ((df.format(completeActualDate).equals(df.format(df.parse(resourcePrice
										.get(i).getEffective_date()))))) {
									days = "1";
								}
							}
						}
					} else {
						if (flag) {
							if ((startBudgetDate.before(df.parse(resourcePrice.get(i)
									.getEffective_date())))
									&& (completeBudgetDate.after(df.parse(resourcePrice.get(i)
											.getEffective_date())))) {
								days = String.valueOf(getDays(
										resourcePrice.get(i).getEffective_date(),
										df.format(completeBudgetDate)));
							} else if (startBudgetDate.after(df.parse(resourcePrice.get(i)
									.getEffective_date()))) {
								days = String.valueOf(getDays(df.format(startBudgetDate),
										df.format(completeBudgetDate)));
							} else if (df.format(df.parse(resourcePrice.get(i).getEffective_date())).equals(
									df.format(startBudgetDate))) {
								days = String.valueOf(getDays(df.format(startBudgetDate),
										df.format(completeBudgetDate)));
							}
						} else {
							// With no actual finish date and no actual start, completeActualDate
							// is null and this open-ended entry adds no actual cost.
							if (completeActualDate != null) {
								if ((startActualDate.before(df.parse(resourcePrice.get(i).getEffective_date())))
										&& (completeActualDate.after(df.parse(resourcePrice.get(i)
												.getEffective_date())))) {
									days = String.valueOf(getDays(resourcePrice.get(i)
											.getEffective_date(), df.format(completeActualDate)));
								} else if (startActualDate.after(df.parse(resourcePrice.get(i)
										.getEffective_date()))) {
									days = String.valueOf(getDays(df.format(startActualDate),
											df.format(completeActualDate)));
								} else if (df.format(df.parse(resourcePrice.get(i).getEffective_date())).equals(
										df.format(startActualDate))) {
									days = String.valueOf(getDays(df.format(startActualDate),
											df.format(completeActualDate)));
								}
							}
						}
					}

					if (!"".equals(days)) {
						if (flag) {
							if ((new BigDecimal(priceDto.getBudget_number()).compareTo(num) > 0)
									&& (new BigDecimal(resourcePrice.get(i).getPrice_unit()).compareTo(num) > 0)) {
								if (priceDto.getResourceType().equals("MATERIAL")) {
									countPrice = countPrice.add(new BigDecimal(priceDto.getBudget_number())
											.multiply(new BigDecimal(resourcePrice.get(i).getPrice_unit())));
								} else {
									// With one price entry, days is still computed but only
									// decides whether anything is added; the original duration is
									// multiplied instead. Duration 5, price 100 and budget_number
									// 2 give 1000. With two or more entries, the overlapped days
									// are used as in getResourcePrice.
									countPrice = countPrice.add(new BigDecimal(resourcePrice.size() > 1 ? days : day)
											.multiply((new BigDecimal(resourcePrice.get(i).getPrice_unit())
													.multiply(new BigDecimal(priceDto.getBudget_number())))));
								}
							}
						} else {
							if (new BigDecimal(resourcePrice.get(i).getPrice_unit()).compareTo(num) > 0) {
								if (priceDto.getResourceType().equals("MATERIAL") && (new BigDecimal(priceDto.getActual_number()).compareTo(num) > 0)) {
									countPrice = countPrice.add(new BigDecimal(priceDto.getActual_number())
											.multiply(new BigDecimal(resourcePrice.get(i).getPrice_unit())));
								} else if (priceDto.getResourceType().equals("PERSON")) {
									// As in getResourcePrice, actual PERSON cost is days times
									// price without a quantity factor.
									countPrice = countPrice.add(new BigDecimal(days)
											.multiply(new BigDecimal(resourcePrice.get(i).getPrice_unit())));
								} else {
									if (new BigDecimal(priceDto.getActual_number()).compareTo(num) > 0) {
										countPrice = countPrice.add(new BigDecimal(days)
												.multiply((new BigDecimal(resourcePrice.get(i).getPrice_unit())
														.multiply(new BigDecimal(priceDto.getActual_number())))));
									}
								}
							}
						}
					}
				}
			}

		} catch (ParseException e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}

		return countPrice;
	}
}

/*
 * Builds a cost report that compares budget against actual cost for every node of the user's
 * project tree, and returns it as JSON. queryAllProjectMoney does all the work in one Hibernate
 * session. It flattens the tree, then loads week calendars, exception days, rate plans and daily
 * time reports for every node id. Planned resource cost comes from getPrice and updateDuration,
 * and actual cost from getPriceActualEveryday and getPriceActual. getEpsId adds each amount to its
 * node and every ancestor. initBugetStructure then rebuilds the tree with the totals, and
 * updateTaskExpectByFieled is a separate date and duration helper that is not called here.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.AdjustmentBudgetDto;
import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.DurationDto;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.PmEpsOtherFeeDto;
import com.lormeria.cbod.bean.ResTaskDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.EarnedValueAnalysisDao;
import com.lormeria.cbod.flex.dao.inter.IAdjustmentBudgetDao;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.IAdjustmentBudgetService;
import com.lormeria.cbod.flex.service.inter.ProjectManageService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class AdjustmentBudgetService extends DbConnection implements IAdjustmentBudgetService {
	/**
	 * The DAO and service handles are set once per instance from their factories, and no method
	 * reassigns them, so per-request data lives only in local maps.
	 */
	private IAdjustmentBudgetDao aBudgetDao = DAOFactory.getInstance().getIAdjustmentBudgetDao();
	private MainDAO mainDao = DAOFactory.getInstance().getMainDAO();
	private ProjectManageService service = ServiceFactory.getInstance().getProjectManageService();
	private static Log log = LogFactory.getLog(AdjustmentBudgetService.class);
	private EarnedValueAnalysisDao earnedDao = FlexDAOFactory.getInstance().getEarnedValueAnalysisDao();

	/**
	 * Each map below is keyed by node id and holds a running sum that already includes every
	 * descendant's contribution, because amounts are added along the whole ancestor chain.
	 */
	public JSONObject queryAllProjectMoney(JSONObject params) {
		JSONObject returnJson = new JSONObject();
		List<AdjustmentBudgetDto> returnList = new ArrayList<AdjustmentBudgetDto>();
		Session session = null;
		Connection conn = null;
		// On any exception the flag is false but "list" is still put, holding whatever
		// initBugetStructure had added before the failure, usually nothing.
		try {
			// 根据epsID 设置预算金额
			Map<String, BigDecimal> epsResourceBugetMoneyMap = new HashMap<String, BigDecimal>();

			// 根据eps设置实际金额
			Map<String, BigDecimal> epsResourceActMoneyMap = new HashMap<String, BigDecimal>();
			// The two non-resource maps are never filled in this method, so the risk columns they
			// feed into initBugetStructure end up zero.
			Map<String, BigDecimal> epsNonResourceBugetMoneyMap = new HashMap<String, BigDecimal>();
			Map<String, BigDecimal> epsNonResourceActMoneyMap = new HashMap<String, BigDecimal>();
			Map<String, BigDecimal> epsOtherBugetMoneyMap = new HashMap<String, BigDecimal>();
			Map<String, BigDecimal> epsOtherActMoneyMap = new HashMap<String, BigDecimal>();// 计算实际的其他金额
			// 获取所有项目
			String[] flagArray = new String[] { "1", "2", "3", "4", "5" };
			List<String> proFlagList = Arrays.asList(flagArray);
			// The flag values are passed through unchanged as the filter for which projects the
			// service returns.
			List<EpsForPortDto> projectList = service.getSomeEpsByUserId(proFlagList, null, params);
			session = openSession();
			conn = session.connection();
			// Maps every node id, at any depth, to its node, so getEpsId can climb from a node to
			// the root by parentId lookups.
			Map<String, EpsForPortDto> myNodeMap = new HashMap<>();// 存储
																	// id,node
			getAllNode(projectList, myNodeMap);// 存储所有的节点对象
			// 获取所有节点的Id
			List<String> actProIdlist = new ArrayList<>();
			// Every node id, not only leaf projects, is sent to the DAO queries below.
			for (String id : myNodeMap.keySet()) {
				actProIdlist.add(id);
			}
			// 获取项目的日历信息
			HashMap<String, List<CalendarWeekDto>> calendarWeekMap = mainDao.getCalendarWeekDtoList(actProIdlist, conn);
			// 获取例外信息
			HashMap<String, HashMap<Date, Float>> exceptWorkMap = mainDao.getExceptMap(actProIdlist, conn);

			// 获取所有的 资源任务计划

			Date today = new Date();

			// The same map also serves as actualMap, so actual cost is priced with the rate
			// calendars of the planned resource tasks.
			Map<String, ResTaskDto> expectMap = earnedDao.getResTaskDtoListByProjectIdMap(actProIdlist, today, true,
					conn);
			// Every resource key found in actualReportalDateMap must also be a key here, because
			// the actual loop dereferences the looked-up task without a null check.
			Map<String, ResTaskDto> actualMap = expectMap;
			// 所有的实际日期，资源只区分任务
			Map<String, Map<String, Map<Date, BigDecimal>>> actualReportalDateMap = mainDao
					.getTaskReportDateList(actProIdlist, conn);

			// currentEps stays null for the whole method, so every getEpsId call starts from the
			// id it is given.
			List<String> epsIdList = null;
			// 遍历所有的 预算
			Set<String> keySet = null;
			ResTaskDto resTaskDto = null;
			EpsForPortDto currentEps = null;
			Map<Date, BigDecimal> effectiveMap = null;
			BigDecimal tempPrice = new BigDecimal(0);
			// 计算计划资源费用
			keySet = expectMap.keySet();
			// Planned cost of one resource task is its rate-weighted working days between expected
			// start and finish, times the budget quantity. For example, 960 times 2 gives 1920,
			// which is added to the project and each of its ancestors.
			for (String resId : keySet) {
				resTaskDto = expectMap.get(resId);
				// A task is skipped when its project has no week calendar or an empty one, because
				// updateDuration indexes that list by weekday.
				if (resTaskDto != null) {
					// 如果没有日历信息，这些项目不能计算费用
					if (calendarWeekMap.containsKey(resTaskDto.getProjectId())
							&& calendarWeekMap.get(resTaskDto.getProjectId()).size() > 0) {
						effectiveMap = resTaskDto.getEffectiveMap();
						// 开始计算资源预算费用
						tempPrice = this.getPrice(resTaskDto.getExpectStartDate(), resTaskDto.getExpectCompleteDate(),
								effectiveMap, calendarWeekMap.get(resTaskDto.getProjectId()),
								exceptWorkMap.get(resTaskDto.getProjectId()));

						// 资源预算费用 = 预算费用总额 * 预算工日
						tempPrice = tempPrice.multiply(resTaskDto.getResourceBugetNum());
						// 提示开始向上层累加
						epsIdList = new ArrayList<>();
						// 获取所有父节点的ID
						this.getEpsId(currentEps, myNodeMap, resTaskDto.getProjectId(), epsIdList);
						// epsIdList starts with the project itself and then lists its ancestors up
						// to the root, so the sum lands on every level of the tree.
						for (String epsId : epsIdList) {
							// 根据epsMap 往上面累加
							if (epsResourceBugetMoneyMap.containsKey(epsId)) {
								epsResourceBugetMoneyMap.put(epsId, epsResourceBugetMoneyMap.get(epsId).add(tempPrice));
							} else {
								epsResourceBugetMoneyMap.put(epsId, tempPrice);
							}
						}
					}
				}
			}
			// 计算实际的资源费用
			// 累计到天
			List<CalendarWeekDto> weekList = null;
			HashMap<Date, Float> exceptMap = null;
			// 计算每个日期的资源费用，累加
			for (String proId : actProIdlist) {
				// The actual total is reset for each node and still rolled up when it is zero,
				// which ensures that every node and its ancestors get an entry in
				// epsResourceActMoneyMap.
				tempPrice = new BigDecimal(0);// 本项目实际费用
				// 获取当前项目的周日历，和异常日历
				weekList = calendarWeekMap.get(proId);
				exceptMap = exceptWorkMap.get(proId);
				// weekList may be null here; getPriceActualEveryday then counts only exception
				// days, and any other reported day contributes zero.
				if (actualReportalDateMap.containsKey(proId)) {// 如果有此项目信息，循环其所有资源
					for (Map.Entry<String, Map<Date, BigDecimal>> resourceEntry : actualReportalDateMap.get(proId)
							.entrySet()) {
						// 获取此资源的每天信息
						resTaskDto = actualMap.get(resourceEntry.getKey());// 获取资源信息
						effectiveMap = resTaskDto.getEffectiveMap();// 获取工时费日历
						// Each reported date is priced separately: the rate in force on that day
						// times the reported hours divided by that day's hours.
						for (Map.Entry<Date, BigDecimal> dateEntry : resourceEntry.getValue().entrySet()) {
							tempPrice = tempPrice.add(this.getPriceActualEveryday(dateEntry.getKey(),
									dateEntry.getValue(), effectiveMap, weekList, exceptMap));
						}
					}
				}
				// 需要向上面累加

				epsIdList = new ArrayList<>();
				// 获取所有父节点的ID
				this.getEpsId(currentEps, myNodeMap, proId, epsIdList);
				for (String epsId : epsIdList) {
					// 根据epsMap 往上面累加
					if (epsResourceActMoneyMap.containsKey(epsId)) {
						epsResourceActMoneyMap.put(epsId, epsResourceActMoneyMap.get(epsId).add(tempPrice));
					} else {
						epsResourceActMoneyMap.put(epsId, tempPrice);
					}
				}

			}

			// Other fees are keyed by node id. Each node's own budget and actual fee are added to
			// itself and to every ancestor; for example, a fee of 50 on C under B under A adds 50
			// to A, B and C.
			Map<String, PmEpsOtherFeeDto> allEpsOtherFeeMap = aBudgetDao.queryEpsOtherFeeMap(conn);
			// 计算非资源费用
			keySet = myNodeMap.keySet();
			BigDecimal bugetOtherFee = new BigDecimal(0);
			BigDecimal ActOtherFee = new BigDecimal(0);
			for (String myEpsId : keySet) {
				epsIdList = new ArrayList<>();
				this.getEpsId(currentEps, myNodeMap, myEpsId, epsIdList);
				for (String needAddEpsId : epsIdList) {
					// A node with no fee entry adds nothing, but its ancestors may still collect
					// fees from other nodes.
					if (allEpsOtherFeeMap.get(myEpsId) != null) {
						// 非资源预算金额
						bugetOtherFee = allEpsOtherFeeMap.get(myEpsId).getBudget_expense();
						ActOtherFee = allEpsOtherFeeMap.get(myEpsId).getActual_expense();

						if (epsOtherBugetMoneyMap.containsKey(needAddEpsId)) {

							epsOtherBugetMoneyMap.put(needAddEpsId,
									epsOtherBugetMoneyMap.get(needAddEpsId).add(bugetOtherFee));
						} else {
							epsOtherBugetMoneyMap.put(needAddEpsId, bugetOtherFee);
						}

						if (epsOtherActMoneyMap.containsKey(needAddEpsId)) {
							epsOtherActMoneyMap.put(needAddEpsId, epsOtherActMoneyMap.get(needAddEpsId).add(ActOtherFee));
						} else {
							epsOtherActMoneyMap.put(needAddEpsId, ActOtherFee);
						}
					}
				}
			}

			// Passing a null root makes the top-level projects go straight into returnList, and
			// deeper nodes go into their parent's children.
			AdjustmentBudgetDto epsFeeDto = null;
			// 根据 项目的树结构初始化每个节点的预算、实际
			initBugetStructure(epsFeeDto, returnList, epsResourceBugetMoneyMap, epsResourceActMoneyMap,
					epsOtherBugetMoneyMap, epsOtherActMoneyMap, epsNonResourceBugetMoneyMap, epsNonResourceActMoneyMap,
					projectList);
			// The flag is true only when every step above finished without throwing.
			returnJson.put("flag", true);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			returnJson.put("flag", false);
		} finally {
			// The session is closed on both the success and the failure path; conn is taken from
			// it and is not closed separately.
			closeSession(session);
		}
		returnJson.put("list", returnList);
		return returnJson;
	}

	/**
	 * Walks the project tree depth-first and builds one DTO per node. A missing entry in any of
	 * the six maps becomes zero, so every total is defined.
	 */
	private void initBugetStructure(AdjustmentBudgetDto root, List<AdjustmentBudgetDto> bugetFeeList,
			Map<String, BigDecimal> epsResourceBugetMoneyMap, Map<String, BigDecimal> epsResourceActMoneyMap,
			Map<String, BigDecimal> epsOtherBugetMoneyMap, Map<String, BigDecimal> epsOtherActMoneyMap,
			Map<String, BigDecimal> epsRiskBugetMoneyMap, Map<String, BigDecimal> epsRiskActMoneyMap,
			List<EpsForPortDto> projectList) {
		// A null child list ends the recursion for that branch, while an empty list simply runs no
		// iterations.
		if (projectList != null) {
			for (EpsForPortDto project : projectList) {

				AdjustmentBudgetDto epsFeeDto = new AdjustmentBudgetDto();
				epsFeeDto.setId(project.getId());
				epsFeeDto.setParentId(project.getParentId());
				epsFeeDto.setProjectName(project.getEpsName());
				epsFeeDto.setEps_type(project.getEps_type());

				// 资源预算金额
				if (epsResourceBugetMoneyMap.get(project.getId()) != null) {
					epsFeeDto.setResourceBudgetFee(epsResourceBugetMoneyMap.get(project.getId()));
				} else {
					epsFeeDto.setResourceBudgetFee(new BigDecimal(0));
				}
				// 资源实际金额
				if (epsResourceActMoneyMap.get(project.getId()) != null) {
					epsFeeDto.setResourceRealityFee(epsResourceActMoneyMap.get(project.getId()));
				} else {
					epsFeeDto.setResourceRealityFee(new BigDecimal(0));
				}

				// 其他预算金额
				if (epsOtherBugetMoneyMap.get(project.getId()) != null) {
					epsFeeDto.setOtherBudgetFee(epsOtherBugetMoneyMap.get(project.getId()));
				} else {
					epsFeeDto.setOtherBudgetFee(new BigDecimal(0));
				}
				// 其他实际金额
				if (epsOtherActMoneyMap.get(project.getId()) != null) {
					epsFeeDto.setOtherRealityFee(epsOtherActMoneyMap.get(project.getId()));
				} else {
					epsFeeDto.setOtherRealityFee(new BigDecimal(0));
				}
				// 风险预算金额
				if (epsRiskBugetMoneyMap.get(project.getId()) != null) {
					epsFeeDto.setRiskBudgetFee(epsRiskBugetMoneyMap.get(project.getId()));
				} else {
					epsFeeDto.setRiskBudgetFee(new BigDecimal(0));
				}
				// 风险实际金额
				if (epsRiskActMoneyMap.get(project.getId()) != null) {
					epsFeeDto.setRiskRealityFee(epsRiskActMoneyMap.get(project.getId()));
				} else {
					epsFeeDto.setRiskRealityFee(new BigDecimal(0));
				}
				// 设置预算费用
				epsFeeDto.setBudgetFee(
						epsFeeDto.getResourceBudgetFee().add(epsFeeDto.getOtherBudgetFee()).add(epsFeeDto.getRiskBudgetFee()));

				// Both totals are the sum of the resource, other and risk amounts, and each part
				// has already been rolled up from the node's descendants.
				epsFeeDto.setRealityFee(epsFeeDto.getResourceRealityFee().add(epsFeeDto.getOtherRealityFee())
						.add(epsFeeDto.getRiskRealityFee()));
				// The first child of a node creates its children list, and later siblings are
				// appended in projectList order.
				if (root != null) {

					if (root.getChildren() == null) {
						root.setChildren(new ArrayList<>());
					}

					root.getChildren().add(epsFeeDto);
				} else {
					bugetFeeList.add(epsFeeDto);
				}
				initBugetStructure(epsFeeDto, bugetFeeList, epsResourceBugetMoneyMap, epsResourceActMoneyMap,
						epsOtherBugetMoneyMap, epsOtherActMoneyMap, epsRiskBugetMoneyMap, epsRiskActMoneyMap,
						project.getChildren());
			}
		}
	}

	/**
	 * 获取所有的子节点,使用的平铺是深度遍历的算法
	 * 
	 * @param tree
	 * @param allNodeMap
	 */
	public void getAllNode(List<EpsForPortDto> tree, Map<String, EpsForPortDto> allNodeMap) {
		// Each node is put into the map, and a child that has its own children is put again by the
		// recursive call. Because the key is the same id, the map ends with one entry per id.
		// Every node must have a non-null children list.
		for (EpsForPortDto node : tree) {
			allNodeMap.put(node.getId(), node);
			for (EpsForPortDto temp : node.getChildren()) {
				allNodeMap.put(temp.getId(), temp);
				if (temp.getChildren().size() > 0) {
					getAllNode(temp.getChildren(), allNodeMap);
				}
			}
		}
	}

	/**
	 * 根据项目ID 获取所有的父级项目
	 */
	private void getEpsId(EpsForPortDto currentEps, Map<String, EpsForPortDto> allEpsMap, String projectId,
			List<String> eps) {
		// Adds the starting node and then each ancestor through recursion, with currentEps already
		// set, stopping when parentId is null or not in the map. The starting id must be in
		// allEpsMap, or currentEps stays null at the add.
		if (currentEps == null) {// 没有传入当前节点时，使用项目id获取信息
			if (allEpsMap.containsKey(projectId)) {
				currentEps = allEpsMap.get(projectId);
			}
		}
		eps.add(currentEps.getId());
		if (currentEps.getParentId() != null) {
			if (allEpsMap.containsKey(currentEps.getParentId())) {
				currentEps = allEpsMap.get(currentEps.getParentId());
				this.getEpsId(currentEps, allEpsMap, null, eps);
			}
		}
	}

	// 计算费用的核心方法
	private BigDecimal getPrice(Date startDate, Date endDate, Map<Date, BigDecimal> effectiveMap,
			List<CalendarWeekDto> calendarWeekList, HashMap<Date, Float> exceptWorkMap) {
		BigDecimal price = new BigDecimal(0);
		Set<Date> keySet = effectiveMap.keySet();
		// 寻找开始日期与最近的工日
		Date beforeStart = null;
		List<Date> betweenDate = new ArrayList<>();
		// beforeStart becomes the latest rate date strictly before startDate, which is the rate
		// already in force when the task starts. Rate dates inside the range, with both ends
		// inclusive, are collected into betweenDate.
		for (Date tempDate : keySet) {
			if (tempDate.before(startDate)) {
				if (beforeStart == null) {
					beforeStart = tempDate;
					continue;
				} else {
					if (tempDate.after(beforeStart)) {
						beforeStart = tempDate;
					}
					continue;
				}
			}
			if (!(tempDate.before(startDate)) && !(tempDate.after(endDate))) {
				betweenDate.add(tempDate);

			}
		}

		// Sorts the dates ascending. The comparator never returns 0, which is harmless here
		// because the keys of the map are distinct.
		Collections.sort(betweenDate, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				Date begin = (Date) o1;
				Date end = (Date) o2;
				if (begin.after(end)) {
					return 1;
				} else {
					return -1;
				}

			}

		});
		// 范围内有工日
		if (beforeStart != null && betweenDate.size() > 0) {
			// 先计算到下一个工日的时间
			// 区分工作日还是 例外日期
			price = price
					.add(effectiveMap.get(beforeStart)
							.multiply(this
									.updateDuration(startDate, betweenDate.get(0), null, calendarWeekList, exceptWorkMap)
									.getDuration()));
			// Each rate date is priced up to the next rate date, and the last one is priced up to
			// endDate.
			for (int i = 0; i < betweenDate.size(); i++) {
				if ((i + 1) < betweenDate.size()) {
					price = price.add(effectiveMap.get(betweenDate.get(i))
							.multiply(this.updateDuration(betweenDate.get(i), betweenDate.get(i + 1), null,
									calendarWeekList, exceptWorkMap).getDuration()));

				} else {
					price = price.add(effectiveMap.get(betweenDate.get(i)).multiply(this
							.updateDuration(betweenDate.get(i), endDate, null, calendarWeekList, exceptWorkMap)
							.getDuration()));

				}
			}
			return price;
		} else if (betweenDate.size() > 0) {
			for (int i = 0; i < betweenDate.size(); i++) {
				if ((i + 1) < betweenDate.size()) {
					// 累加
					price = price.add(effectiveMap.get(betweenDate.get(i))
							.multiply(this.updateDuration(betweenDate.get(i), betweenDate.get(i + 1), null,
									calendarWeekList, exceptWorkMap).getDuration()));

				} else {
					price = price.add(effectiveMap.get(betweenDate.get(i)).multiply(this
							.updateDuration(betweenDate.get(i), endDate, null, calendarWeekList, exceptWorkMap)
							.getDuration()));

				}

			}
			return price;
		} else if (beforeStart != null) {
			// 如果只有before Start
			if (beforeStart != null) {
				price = price.add(effectiveMap.get(beforeStart).multiply(this
						.updateDuration(startDate, endDate, null, calendarWeekList, exceptWorkMap).getDuration()));

			}
		} else {
			// With no rate date before or inside the range, the planned cost is zero.
			price = new BigDecimal(0);
		}
		return price;
	}

	/**
	 * 处理实际费用的方法，当天实际花费时间 * 当天日期有效的时间
	 */
	private BigDecimal getPriceActualEveryday(Date currentDate, BigDecimal reportHour,
			Map<Date, BigDecimal> effectiveMap, List<CalendarWeekDto> calendarWeekList,
			HashMap<Date, Float> exceptWorkMap) {
		// The rate is the one in force on currentDate, with the effective date allowed to equal
		// the report date.
		BigDecimal dayPrice = this.getPriceActual(currentDate, effectiveMap);

		BigDecimal workTime = new BigDecimal(0);
		// 计算工时
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		int weekNum = calendar.get(Calendar.DAY_OF_WEEK);
		// An exception entry for the exact Date key takes priority over the week calendar. A zero
		// in the divisor, whether exception hours or calendar hours, makes divide throw
		// ArithmeticException, which the caller turns into flag false.
		if (exceptWorkMap != null && exceptWorkMap.containsKey(currentDate)) {
			// The 2 is a rounding mode (ceiling), not a scale. The quotient keeps reportHour's
			// scale and rounds up, so 6 hours over 8 gives 1 when reportHour has scale 0, and 0.75
			// when it has scale 2.
			workTime = reportHour.divide(new BigDecimal(exceptWorkMap.get(currentDate).floatValue()), 2);
		} else if (calendarWeekList != null && calendarWeekList.get(weekNum - 1).getIsWork().equals("YES")) {
			workTime = reportHour.divide(new BigDecimal(calendarWeekList.get(weekNum - 1).getDaoHours().floatValue()), 2);
		}
		dayPrice = dayPrice.multiply(workTime);
		return dayPrice;
	}

	/**
	 * 计算实际费用，实际日期从前向后
	 */
	private BigDecimal getPriceActual(Date currentDate, Map<Date, BigDecimal> effectiveMap) {
		// 如果实际数据中没有工时费信息，说明没有工时费
		if (effectiveMap.keySet().size() == 0) {
			return new BigDecimal(0);
		}
		Date beforeStart = null;
		List<Date> effectDateList = new ArrayList<>(effectiveMap.keySet());
		for (int i = 0; i < effectDateList.size(); i++) {
			if (!effectDateList.get(i).after(currentDate)) {
				if (beforeStart == null) {
					beforeStart = effectDateList.get(i);
				} else if (effectDateList.get(i).after(beforeStart)) {
					beforeStart = effectDateList.get(i);
				}
			}
		}
		if (beforeStart != null) {
			return effectiveMap.get(beforeStart);
		} else {
			return new BigDecimal(0);
		}

	}

	/**
	 * 计算工时的方法
	 */
	public DurationDto updateDuration(Date expectStartDate, Date expectCompleteDate, BigDecimal duration,
			List<CalendarWeekDto> calendarWeekList, HashMap<Date, Float> exceptWorkMap) {
		// Counts working days from expectStartDate to expectCompleteDate with both ends included.
		// For example, a Monday to Friday span on a five-day week gives 5. The duration argument
		// is not read.
		DurationDto durationDto = new DurationDto();
		durationDto.setStartDate(expectStartDate);
		durationDto.setFinistDate(expectCompleteDate);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(expectStartDate);
		int tempdayOfWeek = 0;
		int tempduration = 0;

		// Every day before the end moves the calendar one day forward. A working weekday counts
		// unless its exception hours are 0 or less, and a non-working day counts only when its
		// exception hours are positive. Exception lookups match only Date keys with the same time
		// of day.
		while (calendar.getTime().before(expectCompleteDate)) {
			tempdayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);// 1代表星期天，2代表星期一
			if (calendarWeekList.get(tempdayOfWeek - 1).getIsWork().equals("YES")) {
				if (exceptWorkMap != null && exceptWorkMap.get(calendar.getTime()) != null
						&& exceptWorkMap.containsKey(calendar.getTime())) {
					if (exceptWorkMap.get(calendar.getTime()).floatValue() <= 0) {
						calendar.add(Calendar.DAY_OF_YEAR, 1);
						continue;
					}
				}
				tempduration++;
			} else {
				// 日历为非工作日，但例外日期设置了工时，时间+1
				if (exceptWorkMap != null && exceptWorkMap.get(calendar.getTime()) != null
						&& exceptWorkMap.containsKey(calendar.getTime())) {

					if (exceptWorkMap.get(calendar.getTime()).floatValue() > 0) {
						tempduration++;
					}

				}
			}
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		// After the loop the calendar sits on the end date, or one day past it if the time of day
		// differs. That day goes through the same working-day test, which is why the end is
		// included.
		tempdayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);// 1代表星期天，2代表星期一
		if (calendarWeekList.get(tempdayOfWeek - 1).getIsWork().equals("YES")) {
			tempduration++;
			if (exceptWorkMap != null && exceptWorkMap.get(calendar.getTime()) != null
					&& exceptWorkMap.containsKey(calendar.getTime())) {
				if (exceptWorkMap.get(calendar.getTime()).floatValue() <= 0) {
					tempduration--;
				}

			}
		} else {
			if (exceptWorkMap != null && exceptWorkMap.get(calendar.getTime()) != null
					&& exceptWorkMap.containsKey(calendar.getTime())) {
				if (exceptWorkMap.get(calendar.getTime()).floatValue() > 0) {
					tempduration++;
				}

			}
		}

		durationDto.setDuration(new BigDecimal(tempduration));
		return durationDto;
	}

	/**
	 * 计算资源工时，参数：任务开始日期 任务结束日期 预计持续时间 周日历
	 * 
	 * @param expectStartDate
	 * @param expectCompleteDate
	 * @param duration
	 * @param calendarWeekList
	 * @return
	 */
	public DurationDto updateTaskExpectByFieled(Date expectStartDate, Date expectCompleteDate, BigDecimal duration,
			List<CalendarWeekDto> calendarWeekList, String field, HashMap<Date, Float> exceptWorkMap) {
		DurationDto durationDto = new DurationDto();
		if (field.equals("originalDuration") || field.equals("expectStart")) {
			// 根据预计开始日期和持续时间，计算预计完成日期
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(expectStartDate);
			durationDto.setDuration(duration);
			durationDto.setStartDate(expectStartDate);
			int tempdayOfWeek = 0;
			// Non-working days decrement j so that the same step repeats, which means only working
			// days use up the duration. The duration is cut to an integer, so 2.5 is treated as 2.
			for (int j = 0; j < duration.intValue(); j++) {

				tempdayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);// 1代表星期天，2代表星期一

				// The list is indexed by DAY_OF_WEEK minus 1, with Sunday first. There must be a
				// working day ahead, otherwise the loop never finishes.
				if (calendarWeekList.get(tempdayOfWeek - 1).getIsWork().equals("YES")) {
					if (exceptWorkMap.get(calendar.getTime()) != null
							&& exceptWorkMap.containsKey(calendar.getTime())) {

						if (exceptWorkMap.get(calendar.getTime()).floatValue() <= 0) {
							j--;
						}
					}
				} else {
					if (exceptWorkMap.get(calendar.getTime()) != null
							&& exceptWorkMap.containsKey(calendar.getTime())) {

						if (!(exceptWorkMap.get(calendar.getTime()).floatValue() > 0)) {
							j--;
						}
					} else {

						j--;
					}
				}
				// The calendar does not move after the last counted day, so the finish is the last
				// working day. For example, 3 days from a Friday on a Monday to Friday week gives
				// Friday, Monday and Tuesday, with Tuesday as the finish. A duration of 0 leaves
				// the finish equal to the start.
				if ((j + 1) < duration.intValue()) {
					calendar.add(Calendar.DAY_OF_YEAR, 1);
				}
			}
			durationDto.setFinistDate(calendar.getTime());
			return durationDto;
		} else if (field.equals("expectFinish")) {
			durationDto.setStartDate(expectStartDate);
			durationDto.setFinistDate(expectCompleteDate);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(expectStartDate);
			int tempdayOfWeek = 0;
			int tempduration = 0;

			// This counts the same way as updateDuration, but here a missing exception entry on a
			// working weekday counts through an explicit else branch.
			while (calendar.getTime().before(expectCompleteDate)) {
				tempdayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);// 1代表星期天，2代表星期一
				if (calendarWeekList.get(tempdayOfWeek - 1).getIsWork().equals("YES")) {
					if (exceptWorkMap.get(calendar.getTime()) != null
							&& exceptWorkMap.containsKey(calendar.getTime())) {
						if (!(exceptWorkMap.get(calendar.getTime()).floatValue() <= 0)) {
							tempduration++;
						}
					} else {
						tempduration++;
					}
				} else {
					// 日历为非工作日，但例外日期设置了工时，时间+1
					if (exceptWorkMap.get(calendar.getTime()) != null
							&& exceptWorkMap.containsKey(calendar.getTime())) {

						if (exceptWorkMap.get(calendar.getTime()).floatValue() > 0) {
							tempduration++;
						}

					}
				}

				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}

			// The end day is counted here, so both ends are included.
			tempdayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);// 1代表星期天，2代表星期一
			if (calendarWeekList.get(tempdayOfWeek - 1).getIsWork().equals("YES")) {
				if (exceptWorkMap.get(calendar.getTime()) != null
						&& exceptWorkMap.containsKey(calendar.getTime())) {
					if (!(exceptWorkMap.get(calendar.getTime()).floatValue() <= 0)) {
						tempduration++;
					}
				} else {
					tempduration++;
				}
			} else {
				// 日历为非工作日，但例外日期设置了工时，时间+1
				if (exceptWorkMap.get(calendar.getTime()) != null
						&& exceptWorkMap.containsKey(calendar.getTime())) {

					if (exceptWorkMap.get(calendar.getTime()).floatValue() > 0) {
						tempduration++;
					}

				}
			}

			durationDto.setDuration(new BigDecimal(tempduration));
			// The finish is overwritten with the calendar's final position, which can be one day
			// past expectCompleteDate when the two times of day differ.
			durationDto.setFinistDate(calendar.getTime());
			return durationDto;
		} else {
			// An unknown field only prints a message, and the returned DTO has no dates and no
			// duration.
			System.out.println("字段错误。。。");
			return durationDto;
		}

	}

}

/*
 * Computes earned-value figures (BCWS, BCWP, ACWP, CV, SV, CPI, SPI) for each EPS node from the
 * resource plans of the projects under it. getEarnedValueDtoList collects the child project ids,
 * opens a Hibernate session and hands its JDBC connection to the DAO calls, then walks each
 * project's resources. For each resource it prices the planned period with getPrice and each
 * report date with getPriceActual. Through getEpsId it adds the results into maps keyed by EPS id,
 * and finally builds one DTO per EPS. The session is closed in a finally block, and any failure is
 * logged and rethrown as a RuntimeException.
 */
package com.lormeria.cbod.flex.service.impl;

import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.EarnedValueDto;
import com.lormeria.cbod.bean.EpsMapDto;
import com.lormeria.cbod.bean.ResTaskDto;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.EarnedValueAnalysisDao;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.dao.mysql.impl.MainDAOImpl;
import com.lormeria.cbod.flex.service.inter.EarnedValueAnalysisService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
* 挣值分析服务类实现
*/
public class EarnedValueAnalysisServiceImpl extends DbConnection implements EarnedValueAnalysisService {
	/**
	 * One DAO per service instance, taken from the factory singleton when the object is
	 * constructed.
	 */
	private EarnedValueAnalysisDao dao = FlexDAOFactory.getInstance().getEarnedValueAnalysisDao();
	private static Log log = LogFactory.getLog(EarnedValueAnalysisServiceImpl.class);

	/**查询impl
	 * @param epsMapDtoList eps的list
	 */
	public List<EarnedValueDto> getEarnedValueDtoList(List<EpsMapDto> epsMapDtoList){
		// Project ids are gathered from every EPS's child list; a project under several EPS nodes
		// appears more than once.
		List<String> projectIdList = new ArrayList<String>();
		for(EpsMapDto epsMapDto : epsMapDtoList){
			for(String epsId : epsMapDto.getChildrenProjectIdList()) {
				projectIdList.add(epsId);
			}
		}
		// A single timestamp is taken once so every DAO call in this run uses the same cutoff.
		Date today = new Date();
		Session session = this.openSession();
		// The connection belongs to the session and is released together with it in the finally
		// block.
		Connection conn = session.connection();
		List<EarnedValueDto> returnList = new ArrayList<EarnedValueDto>();
		try {
			MainDAO mainDao = new MainDAOImpl();
			MainServiceImpl maiserviceImpl = new MainServiceImpl();
			//定义变量
			//i1. 获取所有的日历对象（用来计算资源计划功能度、资源计划成本、资源计划金额）。
			HashMap<String, List<CalendarWeekDto>> calendarWeekMap = mainDao.getCalendarWeekDtoList(projectIdList, conn); 
			//i2. 本项目的例外功效系数map
			HashMap<String, HashMap<Date, Float>> exceptWorkMap = mainDao.getExceptMap(projectIdList, conn);
			
			Map<String, Map<String, ResTaskDto>> projectResLimitTodayMap = null; //获取本项目笔资源 < 今天的 map<String -->projectId,Map<String --> resId,ResTaskDto>>
			//2.1 笔项目下 本资源的完工百分比（结果未使用）
			dao.getProjectCompletePercent(projectIdList, today, conn);
			//2.3 获取所有的任务的完工数量map。 Map<String, Map<String, Set<Date>>>
			Map<String, Map<String, Set<Date>>> projectResReportMap = null; //Map<String --> projectId,Map<String --> resId,Set<Date>:实际进度完工日期
			//临时
			Map<String, ResTaskDto> resourceMap = null;
			Map<String, Set<Date>> actualReportalDateMap = null; //Map<String --> resId,Set<Date>:实际进度完工日期 
	
			//依照项目的维度求所有的参数
			Map<String, BigDecimal> epsExpectPriceMap = new HashMap<String, BigDecimal>();//本项目下所有的任务的预算费用BCWS
			Map<String, BigDecimal> bcwpMap = new HashMap<String, BigDecimal>();//本项目下所有的任务的已完成工作的预算费用BCWP	
			Map<String, BigDecimal> acwpMap = new HashMap<String, BigDecimal>();//本项目下所有的任务的已完成工作的实际成本ACWP
			List<String> epsIdList = null;
			Set<String> keySet = null;
			ResTaskDto resTaskDto = null;
			Map<Date, BigDecimal> effectiveMap = null;
			BigDecimal tempExpPrice = new BigDecimal(0);//Bcws
			BigDecimal tempEARNPrice = new BigDecimal(0);//Bcwp
			BigDecimal tempActPrice = new BigDecimal(0);//Acwp
			keySet = projectResLimitTodayMap.keySet();
			for(String projectId : keySet){
				resourceMap = projectResLimitTodayMap.get(projectId);
				//循环遍历资源。
				for(Map.Entry<String, ResTaskDto> entry : resourceMap.entrySet()){
					resTaskDto = entry.getValue();
					// Null resource entries are skipped and add nothing to any total.
					if(resTaskDto == null){
						continue;
					}
					// effectiveMap maps the date a price takes effect to the price per unit of
					// duration; getPrice and getPriceActual both read it.
					effectiveMap = resTaskDto.getEffectiveMap();
					//预算费用BCWS
					tempExpPrice = getPrice(resTaskDto.getExpectStartDate(),
							resTaskDto.getExpectCompleteDate(),
							effectiveMap,
							calendarWeekMap.get(resTaskDto.getProjectId()),
							exceptWorkMap.get(resTaskDto.getProjectId()),
							maiserviceImpl);
					actualReportalDateMap = projectResReportMap.get(projectId);
					//已经完成的任务预算费用BCWP
					tempEARNPrice = new BigDecimal(0);
					// Report dates are looked up by the resource id (the entry key) within this
					// project; with none, BCWP for the resource stays zero.
					Set<Date> reportDates = actualReportalDateMap == null ? null : actualReportalDateMap.get(entry.getKey());
					if(reportDates != null){
						for(Date reportDate : reportDates){
							// Each report date adds the price in force on that date, e.g. prices
							// {Jan 1: 10, Mar 1: 12} with reports on Feb 10 and Mar 5 give 10 + 12
							// = 22.
							tempEARNPrice = tempEARNPrice.add(getPriceActual(reportDate, effectiveMap));
						}
					}
					//已经完成的成本实际费用ACWP
					tempActPrice = tempEARNPrice.add(new BigDecimal(0));
					// A project listed under several EPS nodes adds its values to each of them.
					epsIdList = getEpsId(epsMapDtoList, resTaskDto.getProjectId());
					for(String epsId : epsIdList){
						// The first value is stored as is and later ones are added; BigDecimal is
						// immutable, so add never changes an instance already held in a map.
						if(epsExpectPriceMap.containsKey(epsId)){
							epsExpectPriceMap.put(epsId, epsExpectPriceMap.get(epsId).add(tempExpPrice));
						} else {
							epsExpectPriceMap.put(epsId, tempExpPrice);
						}
						if(bcwpMap.containsKey(epsId)){
							bcwpMap.put(epsId, bcwpMap.get(epsId).add(tempEARNPrice));
						} else {
							bcwpMap.put(epsId, tempEARNPrice);
						}
						if(acwpMap.containsKey(epsId)){
							acwpMap.put(epsId, acwpMap.get(epsId).add(tempActPrice));
						} else {
							acwpMap.put(epsId, tempActPrice);
						}
					}
				}
			}
			//组装返回对象
			EarnedValueDto earnedValueDto = null;
			BigDecimal bcws = null;
			BigDecimal acwp = null;
			BigDecimal bcwp = null;
			BigDecimal cv = null;
			BigDecimal sv = null;
			BigDecimal cpi = null;
			BigDecimal spi = null;
			// One DTO is produced per input EPS, in input order, with zeros where no resource
			// contributed.
			for(EpsMapDto epsMapDto : epsMapDtoList){
				earnedValueDto = new EarnedValueDto();
				//parameters init
				if(epsExpectPriceMap.containsKey(epsMapDto.getId())){
					bcws = epsExpectPriceMap.get(epsMapDto.getId());
				} else {
					bcws = new BigDecimal(0);
				}
				if(bcwpMap.containsKey(epsMapDto.getId())){
					bcwp = bcwpMap.get(epsMapDto.getId());
				} else {
					bcwp = new BigDecimal(0);
				}
				if(acwpMap.containsKey(epsMapDto.getId())){
					acwp = acwpMap.get(epsMapDto.getId());
				} else {
					acwp = new BigDecimal(0);
				}
				// CV = BCWP − ACWP and SV = BCWP − BCWS, e.g. BCWP 80, ACWP 100, BCWS 90 give CV
				// −20 and SV −10.
				cv = bcwp.subtract(acwp);
				sv = bcwp.subtract(bcws);
				// A zero denominator yields an index of 0 instead of letting divide throw;
				// otherwise 80 / 100 gives 0.8000 at four places, shown later as 0.80.
				if(acwp.signum() == 0){
					cpi = new BigDecimal(0);
				} else {
					//cpi = bcwp / acwp
					cpi = bcwp.divide(acwp, 4, BigDecimal.ROUND_HALF_DOWN);
				}
				if(bcws.signum() == 0){
					spi = new BigDecimal(0);
				} else {
					//spi = bcwp / bcws
					spi = bcwp.divide(bcws, 4, BigDecimal.ROUND_HALF_DOWN);
				}
				// Every output value is rounded to two places half-up, after the ratios were first
				// computed to four places half-down.
				earnedValueDto.setAcwp(acwp.setScale(2, BigDecimal.ROUND_HALF_UP));
				earnedValueDto.setBcwp(bcwp.setScale(2, BigDecimal.ROUND_HALF_UP));
				earnedValueDto.setBcws(bcws.setScale(2, BigDecimal.ROUND_HALF_UP));
				earnedValueDto.setCpi(cpi.setScale(2, BigDecimal.ROUND_HALF_UP));
				earnedValueDto.setCv(cv.setScale(2, BigDecimal.ROUND_HALF_UP));
				earnedValueDto.setProjectName(epsMapDto.getEpsName());
				earnedValueDto.setSpi(spi.setScale(2, BigDecimal.ROUND_HALF_UP));
				earnedValueDto.setSv(sv.setScale(2, BigDecimal.ROUND_HALF_UP));
				returnList.add(earnedValueDto);
			}
			return returnList;
		} catch (Exception e) {
			// The error is logged, then rethrown so the caller sees the failure.
			log.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			// This runs on both success and failure, so the connection and session are released
			// either way.
			this.closeSession(null, null, conn, session);
		}
	}
	/**
	 * 根据资源计划时间计算资源计划价格
	 * @param startDate 资源计划开始时间
	 * @param endDate 资源计划结束时间
	 * @param effectiveMap 功效Map<Date,功效价格>
	 * @param calendarWeekList 日历集合
	 * @param exceptWorkMap 例外功效集合
	 * @param mainService 用于计算工期的服务
	 * @return
	 */
	private BigDecimal getPrice(Date startDate,Date endDate,Map<Date,BigDecimal> effectiveMap,List<CalendarWeekDto> calendarWeekList,HashMap<Date, Float> exceptWorkMap, MainServiceImpl mainService){
		// The planned cost is the sum, over each price segment, of that segment's price times the
		// calendar-aware duration returned by updateTaskExpectByFieled in "moveDuration" mode,
		// using the project calendar and exception coefficients.
		BigDecimal price = new BigDecimal(0);
		Set<Date> keySet = effectiveMap.keySet();
		Date beforeStart = null;
		List<Date> betweenDate = new ArrayList<Date>();
		// Dates strictly before the start keep only the latest one, which is the price in force at
		// the start; dates in [start, end] inclusive are collected; later dates are ignored.
		for(Date tempDate : keySet){
			if(tempDate.before(startDate)){
				if(beforeStart == null){
						beforeStart = tempDate;
				}else{
					if(tempDate.after(beforeStart)){
						beforeStart = tempDate;
					}
				}
			}else if(!tempDate.before(startDate) && !tempDate.after(endDate)){
				betweenDate.add(tempDate);
			}
		}
		//排序betweenDate
		Collections.sort(betweenDate, new Comparator(){
			// Orders the collected change dates ascending.
			public int compare(Object o1, Object o2) {
				Date begin = (Date)o1;
				Date end = (Date)o2;
				if(begin.after(end)){
					return 1;
				}else{
					return -1;
				}
			}
		});
		// With a price in force before the start, it covers start up to the first change date,
		// then each change date's price runs to the next change or to endDate. E.g. start Jan 1,
		// end Jan 31, prices {Dec 1: 10, Jan 15: 12} give 10 × dur(Jan 1–Jan 15) + 12 × dur(Jan
		// 15–Jan 31).
		if(beforeStart != null && betweenDate.size() > 0){
			price = price.add(effectiveMap.get(beforeStart).multiply(mainService.updateTaskExpectByFieled(startDate, betweenDate.get(0), null, calendarWeekList, "moveDuration", exceptWorkMap).getDuration())) ;
			for(int i = 0;i<betweenDate.size();i++){
				if((i+1) < betweenDate.size()){
					price = price.add(effectiveMap.get(betweenDate.get(i)).multiply(mainService.updateTaskExpectByFieled(betweenDate.get(i), betweenDate.get(i+1),null, calendarWeekList, "moveDuration", exceptWorkMap).getDuration())) ;
				}else{
					price = price.add(effectiveMap.get(betweenDate.get(i)).multiply(mainService.updateTaskExpectByFieled(betweenDate.get(i), endDate, null, calendarWeekList, "moveDuration", exceptWorkMap).getDuration())) ;
				}
			}
		}else if(betweenDate.size() > 0){
			// With no price before the start, the span from startDate to the first change date
			// contributes nothing.
			for(int i = 0;i<betweenDate.size();i++){
				if((i+1) < betweenDate.size()){
					price = price.add(effectiveMap.get(betweenDate.get(i)).multiply(mainService.updateTaskExpectByFieled(betweenDate.get(i), betweenDate.get(i+1), null, calendarWeekList, "moveDuration", exceptWorkMap).getDuration())) ;
				}else{
					price = price.add(effectiveMap.get(betweenDate.get(i)).multiply(mainService.updateTaskExpectByFieled(betweenDate.get(i), endDate, null, calendarWeekList, "moveDuration", exceptWorkMap).getDuration())) ;
				}
			}
		}else if(beforeStart != null){
			// Only a price from before the start exists, so it covers the whole planned period.
			price = beforeStart != null ?effectiveMap.get(beforeStart).multiply(mainService.updateTaskExpectByFieled(startDate, endDate, null,  calendarWeekList, "moveDuration", exceptWorkMap).getDuration()):new BigDecimal(0);
		}else{
			// No effective date falls on or before endDate, so the plan is priced at zero.
			price = new BigDecimal(0);
		}
		return price;
	}
	/**
	 * 根据上报日期取当时生效的功效价格
	 * @param currentDate 上报日期
	 * @param effectiveMap 功效Map<Date,功效价格>
	 * @return
	 */
	private BigDecimal getPriceActual(Date currentDate,Map<Date,BigDecimal> effectiveMap){
		// With no prices at all, the report is worth zero.
		if(effectiveMap.keySet().size() == 0){
			return new BigDecimal(0);
		}
		Date beforeStart = null;
		List<Date> effectDateList = new ArrayList<Date>(effectiveMap.keySet());
		for(int i =0;i<effectDateList.size();i++){
			// Unlike getPrice, a date equal to the report date counts, so a price taking effect on
			// the report day applies to it.
			if(!effectDateList.get(i).after(currentDate)){
				if(beforeStart == null){
					beforeStart = effectDateList.get(i);
				}else{
					if(effectDateList.get(i).after(beforeStart)){
						beforeStart = effectDateList.get(i);
					}
				}
			}
		}
		if(beforeStart != null){
			return effectiveMap.get(beforeStart);
		}
		// Every price takes effect after the report date, so nothing is earned for it.
		return new BigDecimal(0);
	}

	/**
	 * Returns the id of each EPS whose child list contains projectId, once per EPS because of the
	 * break, or an empty list when none does; projectId must be non-null.
	 */
	private List<String> getEpsId(List<EpsMapDto> epsMapDtoList, String projectId) {
		List<String> eps = new ArrayList<String>();
		for(EpsMapDto epsMapDto : epsMapDtoList) {
			for(String epsId : epsMapDto.getChildrenProjectIdList()) {
				if(projectId.equals(epsId)) {
					eps.add(epsMapDto.getId());
					break;
				}
			}
		}
		return eps;
	}

}

/*
 * Serves two queries over project data loaded through the DAOs. getAllEpsDto attaches child EpsDto
 * records under their roots by parent id to form a tree. getCurveList turns a year or a month into
 * a date range and loads four things over one session connection: per-weekday calendar values,
 * per-date exceptions, planned date spans and timesheet totals. It then walks the range one day at
 * a time, summing planned values and attaching timesheet values, and emits one entry per day or
 * one per month. The session it opens is closed in its finally block on success or failure.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.EpsDto;
import com.lormeria.cbod.bean.ResourceDateDto;
import com.lormeria.cbod.bean.ResourceDurationDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.inter.ProjectRescourceCurveDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.ProjectRescourceCurveService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 项目资源曲线
 */
public class ProjectRescourceCurveServiceImpl extends DbConnection implements ProjectRescourceCurveService{
	private  static Log log = LogFactory.getLog(ProjectRescourceCurveServiceImpl.class);
	/**
	 * Both DAOs are fetched once per instance from their factories. getCurveList passes them the
	 * connection it opens, so all four loads share it.
	 */
	private ProjectRescourceCurveDao dao=FlexDAOFactory.getInstance().getProjectRescourceCurveDao();
	private MainDAO mainDao=DAOFactory.getInstance().getMainDAO();


	public List<EpsDto> getAllEpsDto(){
		// The flag selects root records (true) or all other records (false). Each root gets its
		// subtree attached in place, so the returned roots carry the whole tree.
		List<EpsDto>  rootList=dao.getAllEpsDto(true);
		List<EpsDto>  childrenList=dao.getAllEpsDto(false);
		EpsDto rootObj=null;
		for(int i=0;i<rootList.size();i++){
			rootObj=rootList.get(i);
			initEpsTree(rootObj,childrenList);
		}
		return rootList;
	}


	/**
	 * Works depth-first: it scans the full child list for entries whose parent id equals root's id
	 * and recurses into each match, so n children cost about n squared comparisons.
	 */
	private void initEpsTree(EpsDto  root,List<EpsDto> childrenList){
		List<EpsDto>  children=new ArrayList<EpsDto>();
		EpsDto tempObj=null;
		for(int i=0;i<childrenList.size();i++){
			tempObj=childrenList.get(i);
			if(tempObj.getParentId().equals(root.getId())){
				children.add(tempObj);
				initEpsTree(tempObj,childrenList);
			}
		}
		// A leaf is left untouched, so a node with no children keeps whatever children value it
		// already had instead of an empty list.
		if(children.size()>0){
			root.setChildren(children);
		}
	}

	/**
	 * 根据项目得到曲线数据
	 * @param projectIdList 项目Id列表
	 * @param params  type: 1 按年(按月汇总), 其他按月; date: 时间
	 * @return  得到曲线数据
	 */
	public List<ResourceDurationDto> getCurveList(List<String> projectIdList,JSONObject params){
		List<ResourceDurationDto> returnList=new ArrayList<ResourceDurationDto>();
		Session session=null;
		Connection conn=null;
		try {
			session=this.openSession();
			conn = session.connection();
			int type=params.getInt("type");
			String dateYear=params.getString("date");
			String dateYearS="";
			String dateYearE="";
			// Type 1 keeps the first four characters as the year, so "2021-05" gives 2021-01-01 to
			// 2021-12-31. Any other type reads the string as year-month.
			if(type==1){ // type==1 按年
				dateYear=dateYear.substring(0, 4);
				dateYearS=dateYear+"-01-01";
				dateYearE=dateYear+"-12-31";
			}else{//按月
				String[] c=dateYear.split("-");
			    Calendar cal = Calendar.getInstance();
			    // Calendar months are zero-based, hence the minus one. getActualMaximum then gives
			    // the month's length, so "2020-02" ends at 2020-02-29.
			    cal.set(Integer.parseInt(c[0]), Integer.parseInt(c[1])-1, 1);
				dateYearS=c[0]+"-"+c[1]+"-01";
				dateYearE=c[0]+"-"+c[1]+"-"+cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			// calendarMap is keyed by project id and then by weekday number as Date.getDay returns
			// it (0 for Sunday). allExpWorkMap is keyed by project id and then by exact Date, and
			// timeSheetsMap by exact Date. The loops look these up with calendar.getTime(), so
			// Date keys must match to the millisecond.
			Map<String,Map<Integer,Double>>  calendarMap=dao.getCalendarByProjectIdList(projectIdList,conn);
			HashMap<String,HashMap<Date,Float>> allExpWorkMap=mainDao.getExceptMap(projectIdList,conn);
			List<ResourceDateDto> resourceDateList=dao.getResourceDateDtoListByProjectIdList(projectIdList,conn);
			Map<Date,BigDecimal> timeSheetsMap=dao.getTimeSheetsByProjectIdList(projectIdList,conn,dateYearS,dateYearE);
			Date  maxDateTemp=null;
			Date  minDateTemp=null;

			// With no planned spans nothing is computed and an empty list is returned, even when
			// timesheets exist.
			if(resourceDateList.size()>0){
				//得到的最大日期  依据日期  或者月份
				maxDateTemp=StringUtil.getFormatShortDate(dateYearE);
				//最小日期
				minDateTemp=StringUtil.getFormatShortDate(dateYearS);
				Calendar calendar=Calendar.getInstance();

				calendar.setTime(minDateTemp);
				ResourceDurationDto  duration=null;
				Double addTemp1=0D,addTemp2=0D;
				// Only type 0 yields one entry per day. Type 1 and every other value go to the
				// monthly branch, so any type other than 0 or 1 gives a single entry for the
				// month.
				if(type==0){ //按日计算
					while(calendar.getTime().compareTo(maxDateTemp)<=0){
						duration=new ResourceDurationDto();
						duration.setDate(calendar.getTime());
						addTemp1=0D;//原始
						addTemp2=0D;//实际
						for(ResourceDateDto temp:resourceDateList){
							// compareTo(...)<1 together with >-1 means the span includes the day
							// at both ends.
							if(	temp.getExpectStart().compareTo(calendar.getTime())<1 //预期开始时间小于等于数据日期
									   && temp.getExpectEnd().compareTo(calendar.getTime())>-1 ){ //预期完成大于等于数据日期
								//实际&&预期资源
								if(calendarMap.get(temp.getProjectId()).get(calendar.getTime().getDay())>0D){
									// On a weekday with a positive calendar value, that value is
									// added unless the project has an exception for this date
									// valued zero or less. If a project has no entry in
									// calendarMap, the lookup throws and the loop ends in the
									// catch.
									if(allExpWorkMap.containsKey(temp.getProjectId())){			//workmap 首先包含
										if(allExpWorkMap.get(temp.getProjectId()).get(calendar.getTime())!=null){				//如果有异常日期
											if(!(allExpWorkMap.get(temp.getProjectId()).get(calendar.getTime()) <=0F)){		//异常日期大于0
												addTemp1+=calendarMap.get(temp.getProjectId()).get(calendar.getTime().getDay()); //那么计算原始
											}
										}else{
											addTemp1+=calendarMap.get(temp.getProjectId()).get(calendar.getTime().getDay());
										}
									}else{
										addTemp1+=calendarMap.get(temp.getProjectId()).get(calendar.getTime().getDay());  //如果无异常日期那么直接计算原始
									}
								}else{// 默认工作日资源
									if(allExpWorkMap.containsKey(temp.getProjectId())){ //如果包含异常日期
										// The two null checks reduce to one test: an exception
										// exists for this date and is above zero. Only then is a
										// day with a non-positive weekday value counted.
										if(allExpWorkMap.get(temp.getProjectId()).get(calendar.getTime())!=null
												 && (allExpWorkMap.get(temp.getProjectId()).get(calendar.getTime())==null
														 || !(allExpWorkMap.get(temp.getProjectId()).get(calendar.getTime()) <=0F))){//如果是异常日期 并且异常天数大于0 那么计算原始天工
											addTemp1+=calendarMap.get(temp.getProjectId()).get(calendar.getTime().getDay());
										}
									}//否则pass	
								}							
							}//日期判断结束
						}//遍历resoucedateList结束
						duration.setOriginalDuration(addTemp1);//得到计算后的预计天工
						// In daily mode addTemp2 is never added to, so a day without a timesheet
						// gets 0.
						if(timeSheetsMap.containsKey(calendar.getTime())){
							duration.setActialDuration(timeSheetsMap.get(calendar.getTime()).doubleValue());
						}else{
							duration.setActialDuration(addTemp2);
						}
						returnList.add(duration);
						calendar.add(Calendar.DAY_OF_MONTH,1);
					}
				}else{//按月汇总计算
					while(calendar.getTime().compareTo(maxDateTemp)<=0){
						// Sums build up in addTemp1 and addTemp2 across days. Only the DTO created
						// on the emitting day is kept, so each entry is dated the month's last day
						// or the range end. A year therefore yields 12 entries dated Jan 31, Feb
						// 28 or 29, and so on through Dec 31.
						int maxday=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
						duration=new ResourceDurationDto();
						duration.setDate(calendar.getTime());
						for(ResourceDateDto temp:resourceDateList){
							if(	temp.getExpectStart().compareTo(calendar.getTime())<1 //预期开始时间小于等于数据日期
									   && temp.getExpectEnd().compareTo(calendar.getTime())>-1 ){ //预期完成大于等于数据日期
								//实际&&预期资源
								if(calendarMap.get(temp.getProjectId()).get(calendar.getTime().getDay())>0D){
									if(allExpWorkMap.containsKey(temp.getProjectId())){			//workmap 首先包含
										if(allExpWorkMap.get(temp.getProjectId()).get(calendar.getTime())==null
										 ||	!(allExpWorkMap.get(temp.getProjectId()).get(calendar.getTime()) <=0F)){		//无异常日期或异常日期大于0 计算原始
											addTemp1+=calendarMap.get(temp.getProjectId()).get(calendar.getTime().getDay());
										}
									}else{
										addTemp1+=calendarMap.get(temp.getProjectId()).get(calendar.getTime().getDay());
									}
								}else{// 默认工作日资源
									if(allExpWorkMap.containsKey(temp.getProjectId())){ //如果包含异常日期
										if(allExpWorkMap.get(temp.getProjectId()).get(calendar.getTime())!=null
											&&	!(allExpWorkMap.get(temp.getProjectId()).get(calendar.getTime()) <=0F)){//如果是异常日期 并且异常天数大于0 计算原始
											addTemp1+=calendarMap.get(temp.getProjectId()).get(calendar.getTime().getDay());
										}
									}//否则pass
								}							
							}//日期判断结束
						}//遍历resoucedateList结束
						if(timeSheetsMap.containsKey(calendar.getTime())){
							addTemp2+=timeSheetsMap.get(calendar.getTime()).doubleValue();
						}
						//当月的最后一日或结束日期时输出当月汇总
						if(calendar.getTime().getDate()==maxday || calendar.getTime().compareTo(maxDateTemp)==0){
							// The totals reset after each emit so the next month starts from zero.
							duration.setOriginalDuration(addTemp1);
							duration.setActialDuration(addTemp2);
							addTemp1=0D;
							addTemp2=0D;
							returnList.add(duration);
						}
						calendar.add(Calendar.DAY_OF_MONTH,1);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged, and the rows built so far are returned instead of the
			// exception being rethrown.
			log.error(e.getMessage());
			e.printStackTrace();
			org.jfree.util.Log.error(e.getMessage());
		}finally {
			// Runs on success or failure, releasing the connection and the session opened at the
			// start.
			closeSession(null, null, conn, session);
		}
		return returnList;
	}
	

	
	/**
	 * Reduces the spans to one DTO holding the earliest expected start, latest expected end,
	 * earliest actual start and latest actual end. An empty list gives a DTO with all four values
	 * null.
	 */
	private ResourceDateDto  getMaxDateFromList(List<ResourceDateDto>  resourceDateList){
		ResourceDateDto  returnDto=new ResourceDateDto();
		Date minExpertStart=null;
		Date maxExpertEnd=null;
		Date minActualStart=null;
		Date maxActualEnd=null;
		for(ResourceDateDto temp:resourceDateList){
			if(minExpertStart==null){
				minExpertStart=temp.getExpectStart();
			}else{
				if(minExpertStart.after(temp.getExpectStart())){
					minExpertStart=temp.getExpectStart();
				}
			}
			
			if(maxExpertEnd==null){
				maxExpertEnd=temp.getExpectEnd();
			}else{
				if(maxExpertEnd.before(temp.getExpectEnd())){
					maxExpertEnd=temp.getExpectEnd();
				}
			}
			
			//actual
			if(minActualStart==null){
				// A null actual start leaves the minimum null, so the next record's value becomes
				// the first candidate. Later nulls are skipped by the check below.
				minActualStart=temp.getActualStart();
			}else{
				//最小时间
				if(temp.getActualStart()!=null && minActualStart.after(temp.getActualStart())){
					minActualStart=temp.getActualStart();
				}
			}
			if(maxActualEnd==null){
				maxActualEnd=temp.getActualEnd();
			}else{
				//最大时间
				if( temp.getActualEnd()!=null && maxActualEnd.before(temp.getActualEnd())){
					maxActualEnd=temp.getActualEnd();
				}
			}
		}
		returnDto.setExpectStart(minExpertStart);
		returnDto.setExpectEnd(maxExpertEnd);
		returnDto.setActualStart(minActualStart);
		returnDto.setActualEnd(maxActualEnd);
		return returnDto;
	}

}

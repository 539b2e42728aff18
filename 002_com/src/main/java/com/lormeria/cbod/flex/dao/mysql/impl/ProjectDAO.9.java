package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.bean.AllprojectDto;
import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.dao.inter.IProjectDAO;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProjectDAO extends DbConnection implements IProjectDAO {
	
	private static Log log = LogFactory.getLog(ProjectDAO.class);
	private MainDAO mainDao=DAOFactory.getInstance().getMainDAO();

	@Override
	public void getProjectByEpsId(String epsIds, List<AllprojectDto> list,
			Map<String, String> projectIdsMap,Connection conn) {
		ResultSet rs = null;
		PreparedStatement pre=null;
		String sql="SELECT pe.id,pe.`name`,pe.eps_type,su.user_name,ppi.timereportway,pe.responsible_user from pm_eps pe "
				+" LEFT JOIN pm_project_info ppi on pe.id=ppi.project_id "
				+" LEFT JOIN sys_user su on su.id = pe.responsible_user where pe.isDelete = 0 ";
		
		String condition="";
		String epsIdsChildren="";
		try {
		String[] epsArray=epsIds.split(",");
		for(String  epsId:epsArray){
			if(!condition.equals("")){
				condition=condition+" or ";
			}
			condition=condition+" parent_id = ?";
		}
		  // find project under eps 
		sql+=" and ("+condition+")";
		
		pre=conn.prepareStatement(sql);
		// One placeholder per comma-separated id, bound in the same order; an empty epsIds still
		// binds one empty-string id.
		for(int i=0;i<epsArray.length;i++){
			pre.setString(i+1, epsArray[i]);
		}
		rs=pre.executeQuery();
		
		while(rs.next()){
			
			// EPS rows are containers, not projects: their ids are collected for the next level
			// and never added to the list.
			if(rs.getString("eps_type").equals("EPS")){
				// collect child EPS ids for the recursive lookup
				if(!epsIdsChildren.equals("")){
				    epsIdsChildren+=",";
				}
				epsIdsChildren+=rs.getString("id");
				continue;
			}
			AllprojectDto alldto=new AllprojectDto();
			alldto.setProjectId(rs.getString("id"));
			alldto.setProjectName(rs.getString("name"));
			alldto.setUserName(rs.getString("user_name"));
			alldto.setEps_type(rs.getString("eps_type"));
			alldto.setTaskReportWay(rs.getInt("timereportway"));
			alldto.setResponsibleUser(rs.getString("responsible_user"));
			// Projects whose id is already a key in projectIdsMap are skipped.
			if(!projectIdsMap.containsKey(rs.getString("id"))){
			list.add(alldto);
			}
			
		}
		if(!epsIdsChildren.equals("")){
			// Recurses one level deeper per call and stops once a level returns no EPS rows; this
			// call's statement stays open until the deeper calls return.
			getProjectByEpsId(epsIdsChildren,list,projectIdsMap,conn);
		}
		
		} catch (SQLException e) {
			// SQL errors are logged and swallowed, so the caller keeps whatever was added to the
			// list so far.
			log.error(e.getMessage());
			log.info(sql);
			e.printStackTrace();
		}  finally {
			this.closeSession(rs, pre,null,null);
		}
	}

	@Override
	public Float loadDayHours(JSONObject param,Connection conn) throws Exception {
		float dayHours=0f;
		String projectId=param.getString("projectId");
		String reportDay=param.getString("reportDay");
		List<CalendarWeekDto> calendarWeekList=mainDao.getCalendarWeekDtoList(projectId, conn);
		HashMap<Date, Float> expWorkMap=mainDao.getExceptMap(projectId, conn);
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		// Parsing only the date gives midnight, so only exception-map keys at midnight of that day
		// can match.
		Date day=sdf.parse(reportDay);
		 Calendar calendar = Calendar.getInstance();  
		 // DAY_OF_WEEK minus one is the list index, so calendarWeekList needs seven entries
		 // starting at Sunday, e.g. Wednesday 4 gives index 3.
		 calendar.setTime(day);
		 // 周日1 周六7
		if(calendarWeekList.get(calendar.get(Calendar.DAY_OF_WEEK)-1).getIsWork().equals("YES")){
			// 当天是工作日
			// 查看是否有异常的休息,有异常的休息时间使用异常休息时间
			if(expWorkMap!=null&&expWorkMap.containsKey(calendar.getTime())){
				dayHours=expWorkMap.get(calendar.getTime()).floatValue();
			}else dayHours=calendarWeekList.get(calendar.get(Calendar.DAY_OF_WEEK)-1).getDaoHours();
		} else{// 当天不是工作日
			// 查看是否有异常的加班,有异常加班使用异常加班时间
			if(expWorkMap!=null&&expWorkMap.containsKey(calendar.getTime())){
				dayHours=expWorkMap.get(calendar.getTime()).floatValue();
			}
		}

		// A non-working day with no exception entry returns 0.
		return dayHours;
	}

	
}

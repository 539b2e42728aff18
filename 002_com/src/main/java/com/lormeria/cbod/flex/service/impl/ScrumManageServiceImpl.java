/*
 * Updates a task's actual duration, start and finish inside one JDBC transaction taken from a
 * Hibernate session. updateTaskActualByField builds a TaskDto from the request JSON. When both
 * actual dates are present, it asks the main service to recompute the three values against the
 * project's working-week calendar and the per-day exception hours, both read through the main DAO
 * on the same connection. The scrum DAO then writes the result for the edited field. The reply
 * carries "result" true on commit, or false after rollback.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.CalendarWeekDto;
import com.lormeria.cbod.bean.DurationDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.flex.Factory.DAOFactory;
import com.lormeria.cbod.flex.Factory.ServiceFactory;
import com.lormeria.cbod.flex.dao.inter.MainDAO;
import com.lormeria.cbod.flex.dao.inter.ScrumManageDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.MainService;
import com.lormeria.cbod.flex.service.inter.ScrumManageService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class ScrumManageServiceImpl extends DbConnection implements
ScrumManageService{

    private static Log log = LogFactory.getLog(ScrumManageServiceImpl.class);
    
	/**
	 * Factory-supplied collaborators, fetched once per instance at construction.
	 */
	private ScrumManageDao scrumManageDao = DAOFactory.getInstance()
	.getScrumManageDao();
	
    private MainService mainService = ServiceFactory.getInstance()
	.getMainService();
    
    private MainDAO mainDao = DAOFactory.getInstance().getMainDAO();
	
	public JSONObject updateTaskActualByField(JSONObject params){
	    JSONObject json = new JSONObject();
		Session session = null;
		Connection conn = null;
		try{
			session = openSession();
			conn = session.connection();
			// Auto-commit is turned off so the calendar reads and the update share one transaction
			// that the catch can roll back.
			conn.setAutoCommit(false);
			String field = params.getString("field");
			String projectId = params.getString("projectId");
			TaskDto dto = new TaskDto();
			// A non-numeric duration or percent throws here, so the whole call answers false.
			dto.setActualDuration(new BigDecimal(params.getString("actualDuration")));
			dto.setProcessPercentCompleteNum(params.getInt("processPercentCompleteNum"));
			if(params.containsKey("actualStart")){
				dto.setActualStart(StringUtil.getFormatShortDate(params.getString("actualStart")));
			}
			if(params.containsKey("actualFinish")){
				dto.setActualFinish(StringUtil.getFormatShortDate(params.getString("actualFinish")));
			}
			dto.setuID(params.getString("uID"));
			
			DurationDto duration = null;
			//得到日历列表.
			List<CalendarWeekDto> calendarWeekList = mainDao.getCalendarWeekDtoList(projectId,conn);
			//得到日例外工作时间.
			HashMap<Date, Float> expWorkMap = mainDao.getExceptMap(projectId, conn);
			
			// Recalculation needs both dates; otherwise the values are stored as received. The
			// edited field selects the mode: "actualDuration" recomputes with "originalDuration",
			// "actualStart" uses "expectStart", and any other field, such as "actualFinish", uses
			// "moveDuration".
			if(dto.getActualStart() != null && dto.getActualFinish() != null){
				duration = new DurationDto();
				if("actualDuration".equals(field)){
					duration = mainService.updateTaskExpectByFieled(dto.getActualStart(),dto.getActualFinish(),
							dto.getActualDuration(),calendarWeekList,"originalDuration",expWorkMap);
				}else if("actualStart".equals(field)){
					duration = mainService.updateTaskExpectByFieled(dto.getActualStart(),dto.getActualFinish(),
							dto.getActualDuration(),calendarWeekList,"expectStart",expWorkMap);
				}else{
					duration = mainService.updateTaskExpectByFieled(dto.getActualStart(),dto.getActualFinish(),
							dto.getActualDuration(),calendarWeekList,"moveDuration",expWorkMap);
				}
			}
			// The service result replaces all three values, so the stored duration, start and
			// finish stay consistent with the calendar.
			if(duration != null){
				dto.setActualDuration(duration.getDuration());
				dto.setActualStart(duration.getStartDate());
				dto.setActualFinish(duration.getFinistDate());
			}
			scrumManageDao.updateTaskActualByField(dto,field,conn);
			conn.commit();
			json.put("result", true);
		}catch (Exception e) {
			log.error(e.getMessage());
			connRollBack(conn);
			json.put("result", false);
		}finally {
			// Runs on success and failure alike, handing over the connection and session.
			closeSession(null, null,conn, session);
		}
		return json;
	}

}

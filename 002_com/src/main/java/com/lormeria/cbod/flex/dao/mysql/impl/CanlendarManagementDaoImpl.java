/*
 * Data access for two separate calendar features, run as JDBC over connections borrowed from
 * Hibernate sessions. The first is project work calendars: a pm_calendar header, seven
 * pm_calendar_week rows (week_day 0 to 6), one pm_calendar_day hours row per week row, and dated
 * exceptions in pm_except_work. The second is a personal schedule: pm_calendar_new entries,
 * invitee copies of meetings linked by parent_id, and share windows in pm_calendar_share. Most
 * methods open a session, run prepared SQL and close everything in finally. The overloads that
 * take a Connection use the caller's connection and neither commit nor close it. Failures are
 * logged and mapped to -1, 0, null or false instead of being thrown, and list queries return null
 * rather than an empty list when nothing matches.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.ixvavex.testcenter.util.UUUid;
import com.lormeria.cbod.bean.CalendarDto;
import com.lormeria.cbod.bean.CalendarUserDto;
import com.lormeria.cbod.bean.CanlendarExpectWorkDto;
import com.lormeria.cbod.bean.EpsForPortDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.bean.UserSharedCalendarDto;
import com.lormeria.cbod.flex.dao.inter.CanlendarManagementDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class CanlendarManagementDaoImpl extends DbConnection implements CanlendarManagementDao {
	private Log log = LogFactory.getLog(CanlendarManagementDaoImpl.class);
    /**
     * Lists tenant-1 calendars of the given type, leaving out the calendar whose id is passed. The
     * list stays null when no row matches or when the query fails, so callers must check for null
     * before iterating.
     */
    @Override
    public List<CalendarDto> searchCalendarByType(String calendarType, String id) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
		ResultSet res=null;
		List<CalendarDto> list = null;
    	String sql = "select id,calendar_type,name,is_default,Inherit_calendar from pm_calendar where calendar_type=? and tenant_id=1 and id<>?";
    	try {
    		session=this.openSession();
    		conn = session.connection();
    		pre = conn.prepareStatement(sql);
    		pre.setString(1, calendarType);
    		pre.setString(2, id);
    		res = pre.executeQuery();
    		while (res.next()) {
    			if(list==null)
    				list = new ArrayList<CalendarDto>();
    			CalendarDto dto = new CalendarDto();
    			dto.setId(res.getString("id"));
    			dto.setCalendarType(res.getString("calendar_type"));
    			dto.setCalendarName(res.getString("name"));
    			dto.setIsDefault(res.getString("is_default"));
    			dto.setInheritCalendar(res.getString("Inherit_calendar"));
    			// selected is true only when is_default is exactly "YES"; "NO", any other text or
    			// a null column gives false.
    			if ("YES".equals(dto.getIsDefault())) {
					dto.setSelected(true);
				}else {
					dto.setSelected(false);
				}
    			list.add(dto);
			}
    	} catch (SQLException e) {
    		log.error(e.getMessage());
        	e.printStackTrace();
		}finally{
        	closeSession(res,pre,conn,session);
        }
    	return list;
    }

    /**
     * Retypes one calendar as GLOBALCALENDAR. Returns the driver's row count, which is 0 for an
     * unknown id, or -1 when the update throws.
     */
    @Override
    public int changeCalendarTypeToGlobal(String calendarId) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
    	String sql = "update  pm_calendar set calendar_type='GLOBALCALENDAR' where id=?";
    	int bak=0;
    	try {
    		session=this.openSession();
    		conn = session.connection();
    		// Autocommit is on, so the single update is persisted without an explicit commit.
    		conn.setAutoCommit(true);
    		pre = conn.prepareStatement(sql);
    		pre.setString(1, calendarId);
    		bak = pre.executeUpdate();
    	} catch (SQLException e) {
    		log.error(e.getMessage());
    		bak = -1;
        	e.printStackTrace();
		}finally{
        	closeSession(null,pre,conn,session);
        }
    	return bak;
    }

    /**
     * Copies a calendar. It inserts a new header with a fresh id, the dto's type, name and inherit
     * value, and is_default "NO". It then inserts seven week rows and seven day rows whose hours
     * come from the calendar identified by calendar.getId(). Returns 1 after commit and writes the
     * new id back into the dto. Returns -1 after a rollback on SQLException, and 0 when the header
     * insert reports no rows or a batch count is not seven; in those cases nothing is committed
     * here.
     */
    @Override
    public int addCanlendar(CalendarDto calendar) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
		PreparedStatement pre2=null;
		PreparedStatement pre3=null;
		ResultSet rs = null;
		String sql_define = "insert into pm_calendar(id,calendar_type,name,is_default,Inherit_calendar,tenant_id) values(?,?,?,?,?,1)";
		String sql_week = "insert into pm_calendar_week(id,calendar_id,week_day) values(?,?,?)";
		String sql_day = "insert into pm_calendar_day(id,week_id,hours) values(?,?,?)";
		String sql_oldDay = "select hours from pm_calendar_day pcd left join "
				+ " pm_calendar_week pcw on pcd.week_id=pcw.id where pcw.calendar_id=? "
				+ " order by pcw.week_day ASC ";
    	int bak = 0;
    	int bak2 = 0;
    	try {
    		session=this.openSession();
    		conn = session.connection();
    		// Autocommit is off so that the header, week and day inserts commit or roll back as
    		// one unit.
    		conn.setAutoCommit(false);
    		pre = conn.prepareStatement(sql_define);
    		// The id is generated before the header insert because every week row must carry it as
    		// calendar_id.
    		String newId = UUUid.getUUID();
    		pre.setString(1, newId);
    		pre.setString(2, calendar.getCalendarType());
    		pre.setString(3, calendar.getCalendarName());
    		pre.setString(4, "NO");
    		pre.setString(5, calendar.getInheritCalendar());
    		bak = pre.executeUpdate();
    		if (bak >0) {
				pre.close();
				pre=conn.prepareStatement(sql_week);
				conn.setAutoCommit(false);
				//新建每周的具体日期
				String[] weekIdArry = new String[7];
				// i is the week_day value, and weekIdArry[i] keeps that row's id, so day row j is
				// later linked to week_day j.
				for (int i = 0; i < 7; i++) {
					String id = UUUid.getUUID();
					pre.setString(1, id);
					pre.setString(2, newId);
					pre.setInt(3, i);
					pre.addBatch();
					weekIdArry[i] = id;
				}
				int k=0;
				// Hours are copied by position in week_day order. For example, a source with
				// 8,8,8,8,8,0,0 gives week_day 0 to 4 eight hours and days 5 and 6 zero. A source
				// with fewer than seven day rows leaves the remaining slots at 0.0.
				float[] dayHoursArry = new float[7];
				pre2 = conn.prepareStatement(sql_oldDay);
				pre2.setString(1, calendar.getId());
				rs = pre2.executeQuery();
				while (rs.next()) {
					dayHoursArry[k] = rs.getFloat("hours");
					k++;
				}
				pre3 = conn.prepareStatement(sql_day);
				for (int j = 0; j < weekIdArry.length; j++) {
    				pre3.setString(1,UUUid.getUUID());
    				pre3.setString(2, weekIdArry[j]);
    				pre3.setFloat(3, dayHoursArry[j]);
    				pre3.addBatch();
    			}
				// Week rows are sent before the day rows that refer to them. Both batches must
				// report seven entries before the transaction is committed.
				int[] a = pre.executeBatch();
				int[] b = pre3.executeBatch();
				if (a.length==7 && b.length==7) {
					conn.commit();
					bak2=1;
					// The caller reads the new calendar's id from the dto it passed in; on any
					// other outcome the dto id is left unchanged.
					calendar.setId(newId);
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
    		connRollBack(conn);
    		bak2 = -1;
        	e.printStackTrace();
		}finally{
			// The two extra statements are closed on their own, and the shared connection and
			// session are closed once, by the last call.
			closeSession(null,pre2,null,null);
			closeSession(null,pre3,null,null);
			closeSession(rs,pre,conn,session);
        }
    	return bak2;
    }
    
    //添加数据方法 重载
    @Override
	public String addCanlendar(CalendarDto calendar,Connection conn) {
    	PreparedStatement pre=null;
    	PreparedStatement pre2=null;
		PreparedStatement pre3=null;
		PreparedStatement pre4=null;
		ResultSet rs = null;
		String sql_define = "insert into pm_calendar(id,calendar_type,name,is_default,Inherit_calendar,tenant_id) values(?,?,?,?,?,1)";
		String sql_week = "insert into pm_calendar_week(id,calendar_id,week_day) values(?,?,?)";
		String sql_day = "insert into pm_calendar_day(id,week_id,hours) values(?,?,?)";
		String sql_oldDay = "select hours from pm_calendar_day pcd left join "
				+ " pm_calendar_week pcw on pcd.week_id=pcw.id where pcw.calendar_id=? "
				+ " order by pcw.week_day ASC ";
		// Reads every exception row of the fixed calendar, with no date range, so all of them are
		// carried over to the new calendar.
		String sql_oldExceptDay="SELECT work_day,hours FROM pm_except_work WHERE calendar_id = '536bdea61c9b4bf9829c955d9cfb1cc7'";
    	int bak = 0;
    		// The id is created outside the try so it can be returned, and each failure path
    		// resets it to null.
    		String newId = UUUid.getUUID();
    	try {
    		pre = conn.prepareStatement(sql_define);
    		pre.setString(1, newId);
    		pre.setString(2, "PROJECTCALENDAR");
    		pre.setString(3, calendar.getCalendarName());
    		pre.setString(4, "NO");
    		pre.setString(5, calendar.getInheritCalendar());
    		bak = pre.executeUpdate();
    		if (bak >0) {
				pre.close();
				pre=conn.prepareStatement(sql_week);
				conn.setAutoCommit(false);
				//新建每周的具体日期
				String[] weekIdArry = new String[7];
				for (int i = 0; i < 7; i++) {
					String id = UUUid.getUUID();
					pre.setString(1, id);
					pre.setString(2, newId);
					pre.setInt(3, i);
					pre.addBatch();
					weekIdArry[i] = id;
				}
				int k=0;
				float[] dayHoursArry = new float[7];
				pre2 = conn.prepareStatement(sql_oldDay);
				pre2.setString(1, "536bdea61c9b4bf9829c955d9cfb1cc7");
				rs = pre2.executeQuery();
				while (rs.next()) {
					dayHoursArry[k] = rs.getFloat("hours");
					k++;
				}
				pre3 = conn.prepareStatement(sql_day);
				for (int j = 0; j < weekIdArry.length; j++) {
    				pre3.setString(1,UUUid.getUUID());
    				pre3.setString(2, weekIdArry[j]);
    				pre3.setFloat(3, dayHoursArry[j]);
    				pre3.addBatch();
    			}
				// The batch counts are not checked here. Only a thrown exception or a negative
				// result from setExpectWorkDay turns the return value into null.
				pre.executeBatch();
				pre3.executeBatch();
				//获取除外日历
				List<CanlendarExpectWorkDto> expectDtos=new ArrayList<CanlendarExpectWorkDto>();
				CanlendarExpectWorkDto dto = null;
				pre4=conn.prepareStatement(sql_oldExceptDay);
				rs=pre4.executeQuery();
				while (rs.next()) {
					dto=new CanlendarExpectWorkDto();
					dto.setCanlendarId(newId);
					// work_day is read as text and parsed into a Date by StringUtil. A value it
					// cannot parse raises ParseException, and the method then returns null.
					dto.setWorkDay(StringUtil.getFormatDate(rs.getString(1)));
					dto.setHours(rs.getFloat(2));
					expectDtos.add(dto);
				}
				if (setExpectWorkDay(expectDtos,conn)<0) {
					newId = null;
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
		    e.printStackTrace();
		    newId = null;
		} catch (ParseException e) {
			log.error(e.getMessage());
		    e.printStackTrace();
		    newId = null;
		} finally {
			closeSession(null,pre,null,null);
			closeSession(null,pre2,null,null);
			closeSession(null,pre3,null,null);
			// rs by now holds the exception query's result set, so it is closed together with
			// pre4.
			closeSession(rs,pre4,null,null);
		}
    	return newId;
    }
    
    /**
     * Batch-inserts exception days on the caller's connection, giving each row a fresh id and
     * writing the work day through StringUtil.getFormatDate. Returns 1 whenever executeBatch does
     * not throw, whatever the per-row counts, and -1 on SQLException. Commit is left to the
     * caller.
     */
    private int setExpectWorkDay(List<CanlendarExpectWorkDto> expectDtos,Connection conn) {
    	PreparedStatement pre=null;
    	String sql="insert into pm_except_work(id,calendar_id,work_day,hours) values(?,?,?,?)";
    	int bak=-1;
    	try {
			pre=conn.prepareStatement(sql);
			for (CanlendarExpectWorkDto expectDto : expectDtos) {
				pre.setString(1, UUUid.getUUID());
				pre.setString(2, expectDto.getCanlendarId());
				pre.setString(3, StringUtil.getFormatDate(expectDto.getWorkDay()));
				pre.setFloat(4, expectDto.getHours());
				pre.addBatch();
			}
			pre.executeBatch();
			bak=1;
		} catch (SQLException e) {
			log.error(e.getMessage());
			bak=-1;
            e.printStackTrace();
		} finally {
			closeSession(null,pre,null,null);
		}
    	return bak;
    }

    /**
     * Deletes only the pm_calendar header row by id. Returns the affected row count, which is 0
     * for an unknown id, or -1 on failure.
     */
    @Override
    public int deleteCalendarById(String calendarId) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
    	String sql = "delete from pm_calendar where id=?";
    	int bak=0;
    	try {
    		session=this.openSession();
    		conn = session.connection();
    		conn.setAutoCommit(true);
    		pre = conn.prepareStatement(sql);
    		pre.setString(1, calendarId);
    		bak = pre.executeUpdate();
    	} catch (SQLException e) {
    		log.error(e.getMessage());
    		bak = -1;
        	e.printStackTrace();
		}finally{
        	closeSession(null,pre,conn,session);
        }
    	return bak;
    }

    /**
     * Returns 1 when at least one pm_project_info row references the calendar, otherwise 0. A
     * query failure also yields 0, so 0 does not prove the calendar is unused.
     */
    @Override
    public int isCalendarBeUsed(String id) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
		ResultSet rs=null;
    	String sql = "select id from pm_project_info where calendar_id=?";
    	int bak=0;
    	try {
    		session=this.openSession();
    		conn = session.connection();
    		pre = conn.prepareStatement(sql);
    		pre.setString(1, id);
    		rs = pre.executeQuery();
    		// The loop only sets a flag, so the number of referencing projects does not matter.
    		while (rs.next()) {
    			bak=1;
			}
		} catch (SQLException e) {
        	log.error(e.getMessage());
            e.printStackTrace();
		}finally{
        	closeSession(rs,pre,conn,session);
        }
    	return bak;
    }

    /**
     * Repoints every project from oldId to newId. Returns 1 even when no project matched, and -1
     * only when the update throws.
     */
    @Override
    public int replaceCalendar(String oldId, String newId) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
		ResultSet rs=null;
    	String sql1 = "update pm_project_info set calendar_id=? where calendar_id=?";
    	int bak=0;
    	try {
    		session=this.openSession();
    		conn = session.connection();
    		conn.setAutoCommit(true);
    		pre = conn.prepareStatement(sql1);
    		pre.setString(1, newId);
    		pre.setString(2, oldId);
    		pre.executeUpdate();
		    bak = 1;
		} catch (SQLException e) {
        	log.error(e.getMessage());
            e.printStackTrace();
            bak = -1;
		}finally{
        	closeSession(rs,pre,conn,session);
        }
    	return bak;
    }

    /**
     * Renames a calendar and, when the dto is selected, makes it the only default of its type. The
     * selected path first clears is_default on all tenant-1 calendars of that type, then sets this
     * one to "YES" and renames it, matching both id and type. The unselected path only renames and
     * leaves is_default unchanged. Returns the row count of the last update, or -1 on error.
     */
    @Override
    public int updateCalendar(CalendarDto calendar) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
		String sql = "update pm_calendar set is_default=?,name=?  where id=? and calendar_type=?";
		String sql_clearDefault = "update pm_calendar set is_default='NO' where calendar_type=? and tenant_id=1";
		String sql_name = "update pm_calendar set name=? where id=?";
    	int bak=0;
    	int bak2=0;
    	try {
    		session=this.openSession();
    		conn = session.connection();
    		// Autocommit is on, so the clearing step and the later set step commit separately.
    		conn.setAutoCommit(true);
    		//判断是否需要将其他日历的is_default 变为NO
    			if (calendar.isSelected()) {
    				pre = conn.prepareStatement(sql_clearDefault);
        			pre.setString(1, calendar.getCalendarType());
        			bak = pre.executeUpdate();
        			// The set step runs only when the clearing step reports at least one row. For
        			// example, with A default and B not, both of type X, selecting B clears both
        			// and then sets B to "YES", returning 1. If no calendar of that type exists, 0
        			// is returned.
        			if (bak>0) {
        				pre.close();
        				pre = conn.prepareStatement(sql);
    	    			pre.setString(1, "YES");
    	    			pre.setString(2, calendar.getCalendarName());
    	        		pre.setString(3, calendar.getId());
    	        		pre.setString(4, calendar.getCalendarType());
    	        		bak2 = pre.executeUpdate();
					}
				}else {
					pre = conn.prepareStatement(sql_name);
	    			pre.setString(1, calendar.getCalendarName());
	        		pre.setString(2, calendar.getId());
	        		bak2 = pre.executeUpdate();
				}
    	} catch (SQLException e) {
    		log.error(e.getMessage());
    		bak2 = -1;
        	e.printStackTrace();
		}finally{
        	closeSession(null,pre,conn,session);
        }
    	return bak2;
    }

    /**
     * Lists the name and code of projects that use the calendar. Because pe.isDelete is tested in
     * the WHERE clause, projects with no matching pm_eps row or a deleted one are dropped. Returns
     * null when nothing matches.
     */
    @Override
    public List<CalendarUserDto> searchCalendarUser(String id) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
		ResultSet rs=null;
		List<CalendarUserDto> list=null;
    	String sql="select name,code from pm_project_info ppi left join pm_eps pe on ppi.project_id=pe.id where ppi.calendar_id=? "
    			+ "and pe.isDelete=0";
    	try {
    		session=this.openSession();
    		conn = session.connection();
    		pre = conn.prepareStatement(sql);
    		pre.setString(1, id);
    		rs = pre.executeQuery();
    		while (rs.next()) {
    			if (list==null) {
					list = new ArrayList<CalendarUserDto>();
				}
    			CalendarUserDto dto = new CalendarUserDto();
    			dto.setProjectName(rs.getString(1));
    			dto.setProjectCode(rs.getString(2));
    			list.add(dto);
			}
		} catch (SQLException e) {
        	log.error(e.getMessage());
            e.printStackTrace();
		}finally{
			closeSession(rs,pre,conn,session);
        }
    	return list;
    }

    /**
     * Returns the calendar's seven daily hours in week_day order. The result is never null:
     * missing rows, or a failure before all rows are read, leave the remaining slots at 0.0.
     */
    @Override
    public float[] selectWeekWorkTime(String id) {
    	String sql_oldDay = "select pcd.hours from pm_calendar_day pcd left join "
				+ " pm_calendar_week pcw on pcd.week_id=pcw.id where pcw.calendar_id=?"
				+ " order by pcw.week_day ";
    	Session session=null;
    	Connection conn=null;
    	PreparedStatement pre=null;
    	ResultSet rs = null;
		float[] dayHoursArry = new float[7];
		try {
			session=this.openSession();
    		conn = session.connection();
			pre = conn.prepareStatement(sql_oldDay);
			pre.setString(1, id);
			rs = pre.executeQuery();
			int k=0;
			while (rs.next()) {
				dayHoursArry[k] = rs.getFloat("hours");
				k++;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
            e.printStackTrace();
		}finally {
			closeSession(rs,pre,conn,session);
		}
    	return dayHoursArry;
    }
    
    //一周工作时间重载  设置为手工设置默认值
    @Override
	public float[] selectWeekWorkTime(Connection conn) {
    	String sql_oldDay = "select pcd.hours from pm_calendar_day pcd left join "
				+ " pm_calendar_week pcw on pcd.week_id=pcw.id where pcw.calendar_id=?"
				+ " order by pcw.week_day ";
    	PreparedStatement pre=null;
    	ResultSet rs = null;
		float[] dayHoursArry = new float[7];
		try {
			pre = conn.prepareStatement(sql_oldDay);
			pre.setString(1, "536bdea61c9b4bf9829c955d9cfb1cc7");
			rs = pre.executeQuery();
			int k=0;
			while (rs.next()) {
				dayHoursArry[k] = rs.getFloat("hours");
				k++;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
            e.printStackTrace();
		}finally {
			closeSession(rs,pre,null,null);
		}
    	return dayHoursArry;
    }

    @Override
    public int updateWeekWorkTime(String id, float[] array) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
		ResultSet rs = null;
		String sql="select id from pm_calendar_week where calendar_id=? order by week_day";
		String sql_update="update pm_calendar_day set hours=? where week_id=?";
		int bak=0;
		String[] idArray = new String[7];
		try {
			session=this.openSession();
    		conn = session.connection();
    		conn.setAutoCommit(true);
			pre = conn.prepareStatement(sql);
			pre.setString(1, id);
			rs = pre.executeQuery();
			int j=0;
			while (rs.next()) {
				// With fewer than seven week rows, the trailing idArray slots stay null and those
				// updates match no row.
				idArray[j] = rs.getString(1);
				j++;
			}
			// The select statement is closed before pre is reused for the update, and rs stays
			// open until the finally block.
			pre.close();
			pre=conn.prepareStatement(sql_update);
			for (int k = 0; k < 7; k++) {
				pre.setFloat(1, array[k]);
				pre.setString(2, idArray[k]);
				pre.addBatch();
			}
			int[] a=pre.executeBatch();
			if (a.length-7==0) {
				bak=1;
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			bak = -1;
            e.printStackTrace();
		}finally {
			closeSession(rs,pre,conn,session);
		}
    	return bak;
    }

    @Override
    public List<CanlendarExpectWorkDto> getExpectWorkDays(String canlendarId,
			Date monthBegin, Date monthEnd) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
		ResultSet rs=null;
		String sql="select id,calendar_id,work_day,hours from pm_except_work where calendar_id=? "
				+ "and ?<=work_day and work_day<=?  "
				+ "order by work_day";
		List<CanlendarExpectWorkDto> list=null;
		try {
			session=this.openSession();
    		conn = session.connection();
			pre=conn.prepareStatement(sql);
			pre.setString(1, canlendarId);
			pre.setDate(2,new java.sql.Date(monthBegin.getTime()));
			pre.setDate(3,new java.sql.Date(monthEnd.getTime()));
			rs=pre.executeQuery();
			while (rs.next()) {
				if (list==null) {
					list=new ArrayList<CanlendarExpectWorkDto>();
				}
				CanlendarExpectWorkDto expectDto=new CanlendarExpectWorkDto();
				expectDto.setId(rs.getString(1));
				expectDto.setCanlendarId(rs.getString(2));
				expectDto.setWorkDay(rs.getDate(3));
				expectDto.setHours(rs.getFloat(4));
				list.add(expectDto);
			}
		} catch (SQLException e) {
        	log.error(e.getMessage());
            e.printStackTrace();
		}finally{
			closeSession(rs,pre,conn,session);
        }
    	return list;
	}
    
    //除外日历重载
    @Override
    public List<CanlendarExpectWorkDto> getExpectWorkDays(Connection conn,Date monthBegin,Date monthEnd){
    	PreparedStatement pre=null;
		ResultSet rs=null;
		String sql="select id,calendar_id,work_day,hours from pm_except_work where calendar_id=? "
				+ "and ?<=work_day and work_day<=?  "
				+ "order by work_day";
		List<CanlendarExpectWorkDto> list=null;
		try {
			pre=conn.prepareStatement(sql);
			pre.setString(1, "536bdea61c9b4bf9829c955d9cfb1cc7");
			pre.setDate(2,new java.sql.Date(monthBegin.getTime()));
			pre.setDate(3,new java.sql.Date(monthEnd.getTime()));
			rs=pre.executeQuery();
			while (rs.next()) {
				if (list==null) {
					list=new ArrayList<CanlendarExpectWorkDto>();
				}
				CanlendarExpectWorkDto expectDto=new CanlendarExpectWorkDto();
				expectDto.setId(rs.getString(1));
				expectDto.setCanlendarId(rs.getString(2));
				expectDto.setWorkDay(rs.getDate(3));
				expectDto.setHours(rs.getFloat(4));
				list.add(expectDto);
			}
		} catch (SQLException e) {
        	log.error(e.getMessage());
            e.printStackTrace();
		}finally{
			closeSession(rs,pre,null,null);
        }
    	return list;
    }

    @Override
    public int setExpectWorkDay(CanlendarExpectWorkDto expectDto) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
		String sql="insert into pm_except_work(id,calendar_id,work_day,hours) values(?,?,?,?)";
		int bak=-1;
		try {
			session=this.openSession();
    		conn = session.connection();
    		conn.setAutoCommit(true);
			pre=conn.prepareStatement(sql);
			pre.setString(1, UUUid.getUUID());
			pre.setString(2, expectDto.getCanlendarId());
			pre.setString(3, StringUtil.getFormatDate(expectDto.getWorkDay()));
			pre.setFloat(4, expectDto.getHours());
			bak=pre.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
    		bak = -1;
        	e.printStackTrace();
		}finally{
			closeSession(null,pre,conn,session);
        }
    	return bak;
    }

    @Override
    public int updateExpectDayHours(CanlendarExpectWorkDto expectDto) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
		String sql="update pm_except_work set hours=? " + " where id=?";
		int bak=-1;
		try {
			session=this.openSession();
    		conn = session.connection();
    		conn.setAutoCommit(true);
			pre=conn.prepareStatement(sql);
			pre.setFloat(1, expectDto.getHours());
			pre.setString(2, expectDto.getId());
			bak=pre.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
    		bak = -1;
        	e.printStackTrace();
		}finally{
			closeSession(null,pre,conn,session);
        }
    	return bak;
    }

    @Override
    public int deleteExpectDayHours(String id) {
    	Session session=null;
    	Connection conn=null;
		PreparedStatement pre=null;
		String sql="delete from  pm_except_work " + " where id=?";
		int bak=-1;
		try {
			session=this.openSession();
    		conn = session.connection();
    		conn.setAutoCommit(true);
			pre=conn.prepareStatement(sql);
			pre.setString(1, id);
			bak=pre.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
    		bak = -1;
        	e.printStackTrace();
		}finally{
			closeSession(null,pre,conn,session);
        }
    	return bak;
    }
    
    /**
	 * 日程安排模块的增删改查
	 * */
	@Override
	public List<CalendarDto> selectCalendarInfo(String userId, String startTime, String endTime) {
		Connection conn=null;
		Session session=null;
		PreparedStatement stmt=null;
		ResultSet rs=null;
		List<CalendarDto> list=null;
		CalendarDto calendarDtoItem=null;
		try {
			session=this.openSession();
			conn= session.connection();
			String sql="select * from pm_calendar_new where user_id=?";
			// The window is applied whenever startTime is given, even when endTime is null. A null
			// bound makes the comparison match no row.
			if(startTime!=null&&!startTime.equals("")){
				sql+=" and startDateTime>=? and endDateTime<=?";
			}
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, userId);
			if(startTime!=null&&!startTime.equals("")){
				stmt.setString(2, startTime);
				stmt.setString(3, endTime);
			}
			rs=stmt.executeQuery();
			while(rs.next()){
				if(list==null) list=new ArrayList<CalendarDto>();
				calendarDtoItem = new CalendarDto();
				calendarDtoItem.setCid(rs.getInt("cid"));
				calendarDtoItem.setContent(rs.getString("content"));
				calendarDtoItem.setStartDateTime(rs.getTimestamp("startDateTime"));
				calendarDtoItem.setEndDateTime(rs.getTimestamp("endDateTime"));
				calendarDtoItem.setTheme(rs.getString("theme"));
				calendarDtoItem.setType(rs.getString("type"));
				calendarDtoItem.setUser_id(rs.getString("user_id"));
				calendarDtoItem.setColor(rs.getInt("color"));
				calendarDtoItem.setMeetUserList(rs.getString("meet_userlist"));
				calendarDtoItem.setMeetUserIdList(rs.getString("meet_useridlist"));
				calendarDtoItem.setCouldEdit(rs.getInt("could_edit"));
				calendarDtoItem.setParentId(rs.getInt("parent_id"));
				list.add(calendarDtoItem);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			log.error(e.getMessage());
			e.printStackTrace();
		} finally{
			closeSession(rs,stmt,conn,session);
        }
		return list;
	}
	
	@Override
	public boolean delShare(String userId) {
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		String sqlDel=" delete from pm_calendar_share where user_id = ?";
		try {
			session=this.openSession();
			conn= session.connection();
			conn.setAutoCommit(true);
			ps=conn.prepareStatement(sqlDel);
			ps.setString(1, userId); 
			ps.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null,ps,conn,session);
		}
		return true;
	}

	@Override
	public long insertCalendarInfo(CalendarDto caDto) {
		long ret_id=0L;
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		String sql="insert into pm_calendar_new(theme,type,startDateTime,endDateTime,content,user_id," +
				"color,meet_userlist,could_edit,meet_useridlist,parent_id) VALUES(?,?,?,?,?,?,?,?,?,?,?);";
		try {
			session=this.openSession();
			conn= session.connection();
			conn.setAutoCommit(false);
			// Generated keys are requested because the auto-assigned cid becomes parent_id of the
			// invitee copies.
			ps=conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, caDto.getTheme());
			ps.setString(2, caDto.getType());
			ps.setString(3, StringUtil.getFormatDate(caDto.getStartDateTime()));
			ps.setString(4, StringUtil.getFormatDate(caDto.getEndDateTime()));
			ps.setString(5, caDto.getContent());
			ps.setString(6, caDto.getUser_id());
			ps.setInt(7, caDto.getColor()); 
			ps.setString(8, caDto.getMeetUserList());
			ps.setInt(9, 0);
			ps.setString(10, caDto.getMeetUserIdList());
			ps.setInt(11, 0);
			ps.executeUpdate();
			rs =ps.getGeneratedKeys();  
	        if(rs.next()){  
	            ret_id = rs.getLong(1);  
	        }  
	        //为每个受邀用户增加一条会议记录，parent_id指向此会议
	        if(caDto.getType().equals("会议")&&caDto.getMeetUserIdList().length()>0){
	        	ps.close();
	        	ps=conn.prepareStatement(sql);
				// The id list is comma-separated. For example, "u2,u3" yields two copies, owned by
				// u2 and u3, each with could_edit 1 and parent_id set to the new cid.
				String[] idList=caDto.getMeetUserIdList().split(",");
				for(int i=0;i<idList.length;i++){
					ps.setString(1, caDto.getTheme());
					ps.setString(2, caDto.getType());
					ps.setString(3, StringUtil.getFormatDate(caDto.getStartDateTime()));
					ps.setString(4, StringUtil.getFormatDate(caDto.getEndDateTime()));
					ps.setString(5, caDto.getContent());
					ps.setString(6, idList[i]);
					ps.setInt(7, caDto.getColor()); 
					ps.setString(8, caDto.getMeetUserList());
					ps.setInt(9, 1);
					ps.setString(10, caDto.getMeetUserIdList());
					// The cid is narrowed to int to fit the parent_id parameter.
					ps.setInt(11, (int)ret_id);
					ps.addBatch();
				}
				ps.executeBatch();
	        }
			// One commit covers the owner row and all copies; a failure rolls both back.
			conn.commit();
		} catch (SQLException e) {
			log.error(e.getMessage());
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(rs,ps,conn,session);
		}
		return ret_id;
	}

	@Override
	public String[] getShare(String userId) {
		PreparedStatement stmt=null;
		ResultSet rs=null;
		Connection conn=null;
		Session session=null;
		String sql="select start_time,end_time from pm_calendar_share where user_id=?";
		String[] returnDate=new String[2];
		try {
			session=this.openSession();
			conn= session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, userId);
			rs=stmt.executeQuery();
			while (rs.next()) {
				returnDate[0]=rs.getString(1);
				returnDate[1]=rs.getString(2);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rs,stmt,conn,session);
		}
		return returnDate;
	}

	@Override
	public boolean addShare(String userId, String startDate, String endDate) {

		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		String sqlDel=" delete from pm_calendar_share where user_id = ?";
		// The INSERT ... SET form is MySQL syntax.
		String sql=" insert into pm_calendar_share set user_id=?,start_time=?,end_time=?";
		try {
			session=this.openSession();
			conn= session.connection();
			conn.setAutoCommit(true);
			ps=conn.prepareStatement(sqlDel);
			ps.setString(1, userId); 
			ps.executeUpdate();
			ps.close();
			ps=conn.prepareStatement(sql);
			ps.setString(1, userId); 
			ps.setString(2, startDate); 
			ps.setString(3, endDate); 
			ps.executeUpdate();
		} catch (SQLException e) {
			log.error(e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			closeSession(null,ps,conn,session);
		}
		return true;
	}

	@Override
	public List<UserSharedCalendarDto> getCalendarUserList(String userId) {
		Connection conn=null;
		Session session=null;
		PreparedStatement stmt=null;
		ResultSet rs=null;
		List<UserSharedCalendarDto> list=null;
		UserSharedCalendarDto temp=null;
		String sql="SELECT a.user_id,a.start_time,a.end_time,b.login_id,b.user_name FROM pm_calendar_share a " +
				"left join sys_user b on a.user_id = b.id where a.user_id !=?" + " and b.tenant_id=1";
		try {
			session=this.openSession();
			conn= session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, userId);
			rs=stmt.executeQuery();
			while (rs.next()) {
				if (list==null)list=new ArrayList<UserSharedCalendarDto>();
				temp=new UserSharedCalendarDto();
				temp.setId(rs.getString(1));
				temp.setStartTime(rs.getDate(2));
				temp.setEndTime(rs.getDate(3));
				temp.setLoginId(rs.getString(4)+"【"+rs.getString(5)+"】");
				list.add(temp);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rs,stmt,conn,session);
		}
		return list;
	}

	@Override
	public int updateCalendarInfo(CalendarDto caDto) {
		int count=-1;
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		String sqlDel="delete from  pm_calendar_new where parent_id=?";
		String sqlInsert="insert into pm_calendar_new(theme,type,startDateTime,endDateTime,content,user_id," +
				"color,meet_userlist,could_edit,meet_useridlist,parent_id) VALUES(?,?,?,?,?,?,?,?,?,?,?);";
		String sql="UPDATE pm_calendar_new SET theme=?,startDateTime=?,endDateTime=?,content=?,meet_userlist=?,meet_useridlist=? where cid=? and user_id=?";
		try {
			//修改Calendar时，如果数据类型为“会议”，要先删除原来的parent_id为此条id的所有数据再重新插入，但不用删自己
			session=this.openSession();
			conn= session.connection();
			conn.setAutoCommit(false);
			if(caDto.getType().equals("会议")){
				ps=conn.prepareStatement(sqlDel);
				ps.setInt(1, caDto.getCid());
				ps.executeUpdate();
				ps.close();
				// A meeting whose invitee list is now empty loses all its copies and gains none.
				if(caDto.getMeetUserIdList().length()>0){
					ps=conn.prepareStatement(sqlInsert);
					String[] idList=caDto.getMeetUserIdList().split(",");
					for(int i=0;i<idList.length;i++){
						ps.setString(1, caDto.getTheme());
						ps.setString(2, caDto.getType());
						ps.setString(3, StringUtil.getFormatDate(caDto.getStartDateTime()));
						ps.setString(4, StringUtil.getFormatDate(caDto.getEndDateTime()));
						ps.setString(5, caDto.getContent());
						ps.setString(6, idList[i]);
						ps.setInt(7, caDto.getColor()); 
						ps.setString(8, caDto.getMeetUserList());
						ps.setInt(9, 1);
						ps.setString(10, caDto.getMeetUserIdList());
						ps.setInt(11, caDto.getCid());
						ps.addBatch();
					}
					count=ps.executeBatch().length;
					ps.close();
				}
			}
			// The owner-row update changes theme, times, content and invitee fields only; type and
			// color keep their stored values.
			ps=conn.prepareStatement(sql);
			ps.setString(1, caDto.getTheme());
			ps.setString(2, StringUtil.getFormatDate(caDto.getStartDateTime()));
			ps.setString(3, StringUtil.getFormatDate(caDto.getEndDateTime()));
			ps.setString(4, caDto.getContent());
			ps.setString(5, caDto.getMeetUserList());
			ps.setString(6, caDto.getMeetUserIdList());
			ps.setInt(7, caDto.getCid());
			ps.setString(8, caDto.getUser_id());
			// The returned count is always the row count of this final update; the earlier batch
			// count is overwritten. Another user's entry updates no row, and the meeting's rebuilt
			// invitee rows are rolled back with it. Returns -1 after rollback on error.
			count=ps.executeUpdate();
			if(count>0) conn.commit(); else connRollBack(conn);
		} catch (SQLException e) {
			log.error(e.getMessage());
			count = -1;
			connRollBack(conn);
			e.printStackTrace();
		} finally {
			closeSession(null,ps,conn,session);
		}
		return count;
	}

	@Override
	public int deleteCalendarInfo(String id, String userId) {
		int count=0;
		Session session=null;
		Connection conn=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		String sqlCheck="SELECT parent_id,type FROM pm_calendar_new WHERE cid =? AND user_id=?";
		String sqlDel="delete from  pm_calendar_new where cid=?";
		try {
			//删除的时候，看一下是否为parent_id为0，如果不为0，那么删除不操作；否则再删除此数据同时再删除所有parent_id为此数据的数据
			session=this.openSession();
			conn= session.connection();
			conn.setAutoCommit(true);
			ps=conn.prepareStatement(sqlCheck);
			ps.setString(1, id);
			ps.setString(2, userId);
			rs =ps.executeQuery();
			if(rs.next()){
				int parentId= rs.getInt(1);  
				String type= rs.getString(2);
				// Only top-level entries (parent_id 0) can be deleted here. An invitee's copy
				// returns -999, and an unknown id or another user's entry returns 0. Deleting a
				// meeting also removes every row whose parent_id points at it.
				if(parentId==0){
					boolean isMeeting=type.equals("会议");
					if(isMeeting){
						// For a meeting, the one statement also matches the copies. For example, a
						// meeting cid 42 with two invitees deletes three rows and returns 3.
						sqlDel+=" or parent_id=?";
					}
					ps.close();
					ps=conn.prepareStatement(sqlDel);
					ps.setString(1, id);
					if(isMeeting){
						ps.setString(2, id);
					}
					count=ps.executeUpdate();
				}else{
					count=-999;
				}
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			count = -1;
			e.printStackTrace();
		} finally {
			closeSession(rs,ps,conn,session);
		}
		return count;
	}

	@Override
	public List<SysUserDto> getUserListByProject(String projectId,String userId) {
		List<SysUserDto> list=null;
		PreparedStatement stmt=null;
		ResultSet rs=null;
		Connection conn=null;
		Session session=null;
		String sql="SELECT su.id,su.login_id,su.user_name from sys_user su INNER JOIN sys_user_role sur on sur.user_id=su.id where sur.project_id=? and sur.user_id != ? GROUP BY su.id";
		SysUserDto temp=null;
		try {
			session=this.openSession();
			conn= session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, userId);
			rs=stmt.executeQuery();
			while (rs.next()) {
				if (list==null)list=new ArrayList<SysUserDto>();
				temp=new SysUserDto();
				temp.setId(rs.getString(1));
				temp.setLoginId(rs.getString(2)+"【"+rs.getString(3)+"】");
				list.add(temp);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rs,stmt,conn,session);
		}
		return list;
	}

	@Override
	public List<EpsForPortDto> getProjectByUserId(String userId) {
		List<EpsForPortDto> list=null;
		PreparedStatement stmt=null;
		ResultSet rs=null;
		Connection conn=null;
		Session session=null;
		String sql="SELECT distinct pe.id,pe.`name` FROM pm_eps pe LEFT JOIN sys_user_role sur ON pe.id = sur.project_id WHERE sur.user_id = ? AND pe.isDelete = 0 AND pe.eps_type = 'PROJECT'";
		EpsForPortDto temp=null;
		try {
			session=this.openSession();
			conn= session.connection();
			stmt=conn.prepareStatement(sql);
			stmt.setString(1, userId);
			rs=stmt.executeQuery();
			while (rs.next()) {
				if (list==null)list=new ArrayList<EpsForPortDto>();
				temp=new EpsForPortDto();
				temp.setId(rs.getString(1));
				temp.setEpsName(rs.getString(2));
				list.add(temp);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}finally {
			closeSession(rs,stmt,conn,session);
		}
		return list;
	}
}

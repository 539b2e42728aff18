/*
 * Declares report data access: methods that set default, daily, weekly or given date ranges, a
 * getData loader for one project and range, and getters for reporter, date, open, close and count
 * arrays. The range methods and getData return nothing, so what they produce can reach callers
 * only through the getters or through side effects.
 */
package com.lormeria.cbod.flex.dao.inter;
import net.sf.json.JSONObject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import com.ralrivo.tc.dao.IUserInfoDAO;

/**
 * 报表数据接口
 *
 */
public interface IRptDataDAO {

    /**
     * 初始化周报表默认起止日期
     */
    void getDefaultDate(String startDateString, String endDateString);

    /**
     * 初始化日报表默认起止日期
     */
    void getDayDate(String startDateString, String endDateString);

    /**
     * 根据项目id查找项目创建日期
     */
    String getProjectCreateDate(int projectId);

    /**
     * 初始化周报表指定起止日期
     */
    void getWeekDate(String startDateString, String endDateString);

    /**
     * 查询源数据，时间区间，按周分组
     */
    void getData(int projectId, String startDateString, String endDateString) throws SQLException;

    void setDateindex(int dateindex);

    HashMap<Integer, Object[]> getAllstatusMap();

    HashMap<Integer, Object[]> getAllServirityMap();

    int getTypenum();

    String[] getBug_reporter();

    String[] getBug_reporterId();

    int[] getBug_rep_num();

    String[] getBug_date();

    int[] getBug_date_data();

    int[] getAllcount();

    int[] getDayclose();

    int[] getDayopen();

    boolean getFlag();

    String getMinBugDateSubmit(Integer projectId);

    List<String[]> getBugChart(String startDate, String endDate, String projectId, String bugfield);

    int showDayDistance(String beginDate, String endDate);
	/**
	 * Unlike the getters above, this returns its result directly as a JSONObject and declares
	 * SQLException.
	 */
	public JSONObject getQSData(int projectId) throws SQLException;

}

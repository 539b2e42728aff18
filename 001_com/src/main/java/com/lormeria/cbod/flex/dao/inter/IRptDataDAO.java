/*
 * Declares a stateful report-data source. getData, setDateindex and the getDefaultDate, getDayDate
 * and getWeekDate methods return void, so their work can only show up as state held by the
 * implementation. The array, map, count and flag getters take no arguments, so what they return
 * comes from that state rather than from any query parameter.
 */
package com.lormeria.cbod.flex.dao.inter;

import com.ralrivo.tc.dao.IUserInfoDAO;

import java.sql.SQLException;
import java.util.HashMap;

public interface IRptDataDAO extends IUserInfoDAO {
    /**
     * get 生成图表所需数据
     * @param project_id       Id
     * @param start_date start_date
     * @param end_date end_date
     */
    void getData(int project_id, String start_date, String end_date) throws SQLException;

    String getMinBugDateSubmit(Integer project_id);

    void setDateindex(int dateindex);

    HashMap<Integer, Object[]> getAllstatusMap();
    void getDefaultDate(String start_date, String end_date);

    void getDayDate(String start_date, String end_date);

    void getWeekDate(String start_date, String end_date);

    String getProjectCreateDate(int project_id);

    int showDayDistance(String beginDate, String endDate);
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
}

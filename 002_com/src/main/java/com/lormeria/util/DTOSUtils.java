/*
 * Converts project-management records between four forms: HTTP request parameters, json-lib
 * JSONObject and JSONArray values, JDBC ResultSet rows, and the DTO beans. Every method is static
 * and stateless, and the only shared member is the logger. The array and list converters loop over
 * their input and hand each element to the matching single-object converter, so they keep input
 * order. The request readers use isNotNULL to skip absent or empty parameters, and the calendar
 * reader parses its dates with strToDate. The ResultSet readers walk the cursor to its end and add
 * a key only when its column is non-null; the task reader also derives a schedule status for each
 * row.
 */
package com.lormeria.util;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.bean.CalendarDto;
import com.lormeria.cbod.bean.PmCategoryDto;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.ProjectUserRoleDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.SysUserDto;
import com.lormeria.cbod.bean.TaskCodeDto;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DTOSUtils {
    /**
     * Shared by strToDate and taskDtoToJson, which log the exception message before rethrowing.
     */
    private static Log log = LogFactory.getLog(DTOSUtils.class);

    //PmCategoryDto   TO   JSONObject
    public static JSONObject categoryToJson(PmCategoryDto dto) {
        // Writes nine keys, including id, sequence and tenant_id, which requestGetCateGory never
        // reads; jsonToCategory reads these same nine keys back.
        JSONObject dtoJson = new JSONObject();
        dtoJson.put("id", dto.getId());
        dtoJson.put("code", dto.getCode());
        dtoJson.put("name", dto.getName());
        dtoJson.put("description", dto.getDescription());
        dtoJson.put("sequence", dto.getSequence());
        dtoJson.put("type_id", dto.getType_id());
        dtoJson.put("can_delete", dto.getCan_delete());
        dtoJson.put("category_detail", dto.getCategory_detail());
        dtoJson.put("tenant_id", dto.getTenant_id());

        return dtoJson;
    }

    //多个PmCategoryDto   TO   JSONArray
    public static JSONArray categorysToArray(List<PmCategoryDto> dtos) {
        // A null list throws NullPointerException at the for-each; an empty list gives an empty
        // array.
        JSONArray dtosArr = new JSONArray();
        for (PmCategoryDto dto : dtos) {
            dtosArr.add(categoryToJson(dto));
        }
        return dtosArr;
    }

    //request to PmCategoryDto(code,name,description,type_id,can_delete,category_detail)
    public static PmCategoryDto requestGetCateGory(HttpServletRequest request) {
        // Only six parameters are read, so id, sequence and tenant_id stay at whatever the
        // PmCategoryDto constructor leaves. A parameter sent as an empty string is treated the
        // same as a missing one, and its setter is not called.
        PmCategoryDto dto = new PmCategoryDto();

        String code = request.getParameter("code");
        if (isNotNULL(code)) {
            dto.setCode(code);
        }
        String name = request.getParameter("name");
        if (isNotNULL(name)) {
            dto.setName(name);
        }
        String description = request.getParameter("description");
        if (isNotNULL(description)) {
            dto.setDescription(description);
        }
        String typeId = request.getParameter("type_id");
        if (isNotNULL(typeId)) {
            dto.setType_id(typeId);
        }

        String canDelete = request.getParameter("can_delete");
        if (isNotNULL(canDelete)) {
            dto.setCan_delete(canDelete);
        }
        String categoryDetail = request.getParameter("category_detail");
        if (isNotNULL(categoryDetail)) {
            dto.setCategory_detail(categoryDetail);
        }
        return dto;
    }

    /**
     * Only null and the exact empty string count as empty, so a value of one space passes the
     * check and is stored.
     */
    public static boolean isNotNULL(String str) {
        if (str == null || str.equals(""))
            return false;
        return true;
    }

    public static PmCategoryDto jsonToCategory(JSONObject dtoJson) {
        // Unlike the request readers, this method reads every key with no emptiness check, so the
        // object must carry all nine keys, including the numeric sequence.
        String id = dtoJson.getString("id");
        String code = dtoJson.getString("code");
        String name = dtoJson.getString("name");
        String description = dtoJson.getString("description");
        // The sequence is read with getInt because the constructor takes it as an int, while the
        // other eight values are strings.
        int sequence = dtoJson.getInt("sequence");
        String typeId = dtoJson.getString("type_id");
        String canDelete = dtoJson.getString("can_delete");
        String categoryDetail = dtoJson.getString("category_detail");
        String tenantId = dtoJson.getString("tenant_id");
        return new PmCategoryDto(id, code, name, description, sequence, typeId,
                canDelete, categoryDetail, tenantId);
    }

    //CalenderDto---->JSONObject
    public static JSONObject calendarDtoToJson(CalendarDto dto) {
        // Output keys mix styles (cid, startDateTime, meet_userlist, could_edit), and callers
        // depend on these exact spellings. The start and end values are Date objects as stored,
        // not formatted strings.
        JSONObject json = new JSONObject();
        json.put("cid", dto.getCid());
        json.put("theme", dto.getTheme());
        json.put("type", dto.getType());
        json.put("startDateTime", dto.getStartDateTime());
        json.put("endDateTime", dto.getEndDateTime());
        json.put("content", dto.getContent());
        json.put("user_id", dto.getUser_id());
        json.put("color", dto.getColor());
        json.put("meet_userlist", dto.getMeetUserList());
        json.put("could_edit", dto.getCouldEdit());
        json.put("meet_useridlist", dto.getMeetUserIdList());
        json.put("parent_id", dto.getParentId());
        return json;
    }

    //List<CalendarDto>---->JSONArray
    public static JSONArray dtosToArr(List<CalendarDto> dtos) {
        // Elements keep list order; a null list throws at the for-each.
        JSONArray arr = new JSONArray();
        for (CalendarDto dto : dtos) {
            arr.add(calendarDtoToJson(dto));
        }
        return arr;
    }

    //request to Calender
    public static CalendarDto requestToCalendar(HttpServletRequest request) {
        CalendarDto dto = new CalendarDto();

        String cidString = request.getParameter("cid");
        // When cid is absent it defaults to 0, while color, could_edit and parent_id default to -1
        // below. A non-numeric value makes Integer.parseInt throw NumberFormatException out of
        // this method, and no partial DTO is returned.
        int cid = 0;
        if (isNotNULL(cidString)) {
            cid = Integer.parseInt(cidString);
        }
        dto.setCid(cid);
        String theme = request.getParameter("theme");
        if (isNotNULL(theme)) {
            dto.setTheme(theme);
        }
        String type = request.getParameter("type");
        if (isNotNULL(type)) {
            dto.setType(type);
        }
        String startDateTimeStr = request.getParameter("startDateTime");
        if (isNotNULL(startDateTimeStr)) {
            // strToDate throws IllegalArgumentException on text it cannot parse, which aborts the
            // whole conversion.
            dto.setStartDateTime(strToDate(startDateTimeStr));
        }
        String endDateTime = request.getParameter("endDateTime");
        if (isNotNULL(endDateTime)) {
            dto.setEndDateTime(strToDate(endDateTime));
        }
        String content = request.getParameter("content");
        if (isNotNULL(content)) {
            dto.setContent(content);
        }
        String userId = request.getParameter("user_id");
        if (isNotNULL(userId)) {
            dto.setUser_id(userId);
        }
        String colorStr = request.getParameter("color");
        // -1 marks a color that was not sent, so the setter is always called, even when the
        // parameter is absent.
        int color = -1;
        if (isNotNULL(colorStr)) {
            color = Integer.parseInt(colorStr);
        }
        dto.setColor(color);
        String meetUserList = request.getParameter("meet_userlist");
        if (isNotNULL(meetUserList)) {
            dto.setMeetUserList(meetUserList);
        }
        String couldEditStr = request.getParameter("could_edit");
        // As with color, -1 stands in for a missing could_edit, so the DTO never holds an unset
        // value for this field.
        int couldEdit = -1;
        if (isNotNULL(couldEditStr)) {
            couldEdit = Integer.parseInt(couldEditStr);
        }
        dto.setCouldEdit(couldEdit);
        String meet_useridlist = request.getParameter("meet_useridlist");
        if (isNotNULL(meet_useridlist)) {
            dto.setMeetUserIdList(meet_useridlist);
        }
        String parent_id = request.getParameter("parent_id");
        // A missing parent_id becomes -1 here, although calendarDtoToJson writes whatever
        // getParentId returns.
        int parentId = -1;
        if (isNotNULL(parent_id)) {
            parentId = Integer.parseInt(parent_id);
        }
        dto.setParentId(parentId);
        return dto;
    }

    /**
     * The pattern is lenient and the parse does not need to use the whole text. Any time part
     * after the date is ignored, giving midnight, and month 13 rolls over into January of the next
     * year. If parsing fails, the error is logged and an IllegalArgumentException is thrown, so
     * the result is never null.
     */
    public static Date strToDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // This initial value is never returned: the parse either replaces it or throws.
        Date utilDate = new Date();
        try {
            utilDate = sdf.parse(date);
        } catch (ParseException e) {
            log.error(e.getMessage());
            e.printStackTrace();
            // The ParseException is kept as the cause, so callers see the original parse position
            // and text in the stack trace.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return utilDate;
    }

    //PmDepartmentDto---->JSONObject
    public static JSONObject departmentToJson(PmDepartmentDto dto) {
        // The children value is put as returned by getChildren, with no recursive call to
        // departmentToJson, so its JSON form depends on json-lib's bean conversion.
        JSONObject json = new JSONObject();
        json.put("id", dto.getId());
        json.put("code", dto.getCode());
        json.put("departName", dto.getDepartName());
        json.put("parentId", dto.getParentId());
        json.put("fax", dto.getFax());
        json.put("address", dto.getAddress());
        json.put("workPhone", dto.getWorkPhone());
        json.put("comment", dto.getComment());
        json.put("children", dto.getChildren());
        return json;
    }

    //List<PmDepartmentDto>---->JSONArray
    public static JSONArray departmentsToArr(List<PmDepartmentDto> list) {
        JSONArray arr = new JSONArray();
        for (PmDepartmentDto dto : list) {
            arr.add(departmentToJson(dto));
        }
        return arr;
    }

    //request---->PmDepartmentDto
    public static PmDepartmentDto requestToDepartment(HttpServletRequest request) {
        // The id parameter is read here, unlike in the category reader. resourceName is also read,
        // although departmentToJson writes no such key.
        PmDepartmentDto dto = new PmDepartmentDto();
        String id = request.getParameter("id");
        if (isNotNULL(id)) {
            dto.setId(id);
        }
        String code = request.getParameter("code");
        if (isNotNULL(code)) {
            dto.setCode(code);
        }
        // departName, workPhone, comment and resourceName go through Ixvavex.getUTFString before
        // the emptiness check. The other parameters are used as received.
        String departName = Ixvavex.getUTFString(request.getParameter("departName"));
        if (isNotNULL(departName)) {
            dto.setDepartName(departName);
        }
        String parentId = request.getParameter("parentId");
        if (isNotNULL(parentId)) {
            dto.setParentId(parentId);
        }
        String fax = request.getParameter("fax");
        if (isNotNULL(fax)) {
            dto.setFax(fax);
        }
        String address = request.getParameter("address");
        if (isNotNULL(address)) {
            dto.setAddress(address);
        }
        String workPhone = Ixvavex.getUTFString(request.getParameter("workPhone"));
        if (isNotNULL(workPhone)) {
            dto.setWorkPhone(workPhone);
        }
        String comment = Ixvavex.getUTFString(request.getParameter("comment"));
        if (isNotNULL(comment)) {
            dto.setComment(comment);
        }
        String resourceName = Ixvavex.getUTFString(request.getParameter("resourceName"));
        if (isNotNULL(resourceName)) {
            dto.setResourceName(resourceName);
        }
        return dto;
    }

    //PmResourceDto--->JSONObject
    public static JSONObject resourceToJson(PmResourceDto dto) {
        // The output is a mix of snake_case keys and the camel-style cateName, which callers read
        // by these exact names.
        JSONObject json = new JSONObject();
        json.put("id", dto.getId());
        json.put("code", dto.getCode());
        json.put("name", dto.getName());
        json.put("is_active", dto.getIs_active());
        json.put("description", dto.getDescription());
        json.put("parent_id", dto.getParent_id());
        json.put("resource_type", dto.getResource_type());
        // The resource_unit key takes the value of getUnit_Id, and cateName takes the value of
        // getResource_unit.
        json.put("resource_unit", dto.getUnit_Id());
        json.put("cateName", dto.getResource_unit());
        json.put("user_id", dto.getUser_id());
        json.put("tenant_id", dto.getTenant_id());
        json.put("create_time", dto.getCreate_time());

        // These four keys are written even when the DTO values were never set, so their content
        // depends on the DTO's defaults.
        json.put("user_name",dto.getUserName());
        json.put("login_id",dto.getLoginId());
        json.put("price_unit",dto.getPrice_unit());
        json.put("effective_date",dto.getEffective_date());

        return json;
    }

    public static JSONArray resourcesToArr(List<PmResourceDto> dtos){
        // Works like categorysToArray: one resourceToJson call per element, in list order.
        JSONArray arr=new JSONArray();
        for (PmResourceDto dto:dtos){
            arr.add(resourceToJson(dto));
        }
        return arr;
    }

    //JSONObject[]--->List<PmResourceDto>
    public static List<PmResourceDto>jsonArrToPmResourceDtoList(JSONArray jsonArr){
        // Each DTO gets only user_id and the camel-case key userName. These differ from the
        // user_name key that resourceToJson writes, so resourcesToArr output does not supply
        // userName here.
        List<PmResourceDto> list=new ArrayList<PmResourceDto>();
        for (int i=0;i<jsonArr.size();i++){
            PmResourceDto dto=new PmResourceDto();
            JSONObject json=jsonArr.getJSONObject(i);
            dto.setUser_id(json.getString("user_id"));
            dto.setUserName(json.getString("userName"));
            list.add(dto);
        }
        return list;
    }

    //JSONObject[]--->List<SysRoleDto>
    public static List<SysRoleDto>jsonArrToSysRoleDtoList(JSONArray arr){
        List<SysRoleDto> list=new ArrayList<SysRoleDto>();
        for(int i=0;i<arr.size();i++){
            SysRoleDto dto=new SysRoleDto();

            // Each element must be a JSON object, because getJSONObject is used for every index.
            JSONObject json=arr.getJSONObject(i);
            String id=json.getString("id");
            if(isNotNULL(id)){
                // The value is fetched again with getString instead of reusing id; both calls read
                // the same key, so the stored value is the same.
                dto.setId(json.getString("id"));
            }
            String name=json.getString("name");
            if(isNotNULL(name)){
                dto.setName(json.getString("name"));
            }
            list.add(dto);
        }
        return list;
    }

    //JSONObject[]--->List<ProjectUserRoleDto>
    public static List<ProjectUserRoleDto>jsonArrToProjectUserRoleDtoList(JSONArray jsonArr){
        List<ProjectUserRoleDto> list=new ArrayList<ProjectUserRoleDto>();
        for(int i=0;i<jsonArr.size();i++){
            ProjectUserRoleDto dto = new ProjectUserRoleDto();
            JSONObject json=jsonArr.getJSONObject(i);
            // Each of the three keys is read and must be present, but an empty value leaves that
            // field unset instead of storing an empty string.
            String id=json.getString("id");
            if(isNotNULL(id)){
                dto.setId(id);
            }
            String userId=json.getString("userId");
            if (isNotNULL(userId)){
                dto.setUserId(userId);
            }
            String projectId=json.getString("projectId");
            if (isNotNULL(projectId)){
                dto.setProjectId(projectId);
            }
            list.add(dto);
        }
        return list;
    }

    //List<SysUserDto>--->JSONObject[]
    public static JSONArray jsonArrToSysUserDtoList(List<SysUserDto> list){
        // Despite the method name, this turns a list of DTOs into a JSONArray of four-key objects.
        JSONArray jsonArr=new JSONArray();
        JSONObject json=null;
        for(int i=0;i<list.size();i++){
            SysUserDto dto=list.get(i);
            // A new JSONObject is made on each pass, so the array entries are separate objects
            // even though one variable holds them.
            json=new JSONObject();
            json.put("id",dto.getId());
            json.put("loginId",dto.getLoginId());
            json.put("userName",dto.getUsername());
            json.put("userEmail",dto.getUserEmail());
            jsonArr.add(json);
        }
        return jsonArr;
    }

    //ResultSet--->JSONObject[] 查询结果集装换成任务
    public static JSONArray taskDtoToJson(ResultSet rs) throws SQLException {
        // A null ResultSet gives an empty array. The cursor is moved past the last row and not
        // closed, so the caller still owns and must close it.
        JSONArray arr = new JSONArray();
        try {
            while (rs != null && rs.next()) {
                JSONObject json = new JSONObject();
                // Columns that are SQL NULL are left out of the object instead of being written as
                // null, so consumers must handle missing keys.
                if (rs.getString("id") != null) {
                    json.put("uID", rs.getString("id"));
                }
                if (rs.getString("name") != null) {
                    json.put("name", rs.getString("name"));
                }
                // getObject is checked first because getBigDecimal and getInt cannot tell NULL
                // apart from a real value for numeric columns. With this check, a NULL column is
                // simply absent.
                if (rs.getObject("original_duration") != null) {
                    json.put("originalDuration", rs.getBigDecimal("original_duration"));
                }
                if (rs.getObject("actual_duration") != null) {
                    json.put("actualDuration", rs.getBigDecimal("actual_duration"));
                }

                if (rs.getString("parent_id") != null) {
                    json.put("parentId", rs.getString("parent_id"));
                }
                Date actualStart = rs.getDate("actual_start_date");
                if (actualStart != null) {
                    // Copying the millisecond value stores a plain java.util.Date in the JSON
                    // instead of the driver's java.sql.Date subclass. The same local values are
                    // also used for the status logic below.
                    json.put("actualStart", new Date(actualStart.getTime()));
                }
                Date actualFinish = rs.getDate("actual_complete_date");
                if (actualFinish != null) {
                    json.put("actualFinish", new Date(actualFinish.getTime()));
                }
                Date expectStart = rs.getDate("expect_start_date");
                if (expectStart != null) {
                    json.put("expectStart", new Date(expectStart.getTime()));
                }
                Date expectFinish = rs.getDate("expect_complete_date");
                if (expectFinish != null) {
                    json.put("expectFinish", new Date(expectFinish.getTime()));
                }
                if (rs.getObject("percent_complete_num") != null) {
                    json.put("percentComplete", rs.getInt("percent_complete_num"));
                }
                if (rs.getObject("duration_percent") != null) {
                    json.put("durationPercent", rs.getBigDecimal("duration_percent"));
                }
                if (rs.getObject("sequence") != null) {
                    json.put("sequence", rs.getInt("sequence"));
                }
                if (rs.getString("project_id") != null) {
                    json.put("projectId", rs.getString("project_id"));
                }
                if (rs.getString("complete_status") != null) {
                    json.put("completeStatus", rs.getString("complete_status"));
                }
                if (rs.getString("task_type") != null) {
                    json.put("ganttType", rs.getString("task_type"));

                }
                // getInt returns 0 for SQL NULL, so a task with no process percentage takes the
                // not-finished branch below, even though the key itself is omitted.
                int processPercentCompleteNum = rs.getInt("process_percent_complete_num");
                if (rs.getObject("process_percent_complete_num") != null) {
                    json.put("processPercentCompleteNum", processPercentCompleteNum);
                }
                if (rs.getObject("responsible_user") != null) {
                    json.put("responsible_user", rs.getString("responsible_user"));
                }
                if (rs.getObject("tenant_id") != null) {
                    json.put("tenant_id", rs.getString("tenant_id"));
                }
                /*
                 状态分8种:
                 1.noStart:尚未开始（在计划之内）
                 2.noStartExtended：尚未开始（超期）
                 3.startEarly:提前开始
                 4.start:按时开始
                 5.startExtended:延期开始
                 6.finishEarly:提前完成
                 7.finish:按时完成
                 8.delay:延期完成
                 */
                String status = "noStart";
                // Example: at 100 with actualFinish two days after expectFinish, compareTo is
                // positive and the status is delay; the same day gives finish, and earlier gives
                // finishEarly.
                if (processPercentCompleteNum >= 100) {  //100%   按时结束,提前完成,完成超期
                    // If either finish date is missing, the status stays noStart even when
                    // progress is 100 or more.
                    if (actualFinish!=null&&expectFinish!=null) {
                        int equalResult = actualFinish.compareTo(expectFinish);
                        if (equalResult == 0) {   //按时完成
                            status = "finish";
                        } else if (equalResult > 0) {  //延期完成
                            status = "delay";
                        } else {  //提前完成
                            status = "finishEarly";
                        }
                    }
                } else {  //进度没到100%  没开始(2种)，按时开始,延期开始,提前开始
                    if (actualStart != null) {
                        // With no expected start, an actual start counts as on time (start).
                        // Otherwise a later actual start gives startExtended, and an earlier one
                        // gives startEarly.
                        int equalResult = expectStart == null ? 0 : actualStart.compareTo(expectStart); //actual_start_date 在 expect_start_date前==》-1，之后==》 1
                        if (equalResult == 0) { //按时开始
                            status = "start";
                        } else if (equalResult > 0) { //延期开始
                            status = "startExtended";
                        } else { //提前开始
                            status = "startEarly";
                        }
                    } else {  //没有开始,还在计划之内 还是超期
                        // With no expected start, an unstarted task is noStart. If the current
                        // time equals or passes the expected start, compareTo is 0 or more and the
                        // task becomes noStartExtended; only a time strictly before it keeps
                        // noStart.
                        int equalResult = expectStart == null ? -1 : new Date().compareTo(expectStart);  //当前时间在预计开始时间    之前==》-1，之后==》 1
                        if (equalResult < 0) { //还在计划之内,尚未开始,不算超期
                            status = "noStart";
                        } else {
                            status = "noStartExtended";
                        }
                    }
                }
                json.put("status", status);
                // critical is written as 0 for every row, whatever the data says.
                json.put("critical", 0);  //false
                arr.add(json);
            }
        } catch (SQLException e) {
            // The rows collected so far are dropped, and the same SQLException is rethrown to the
            // caller after logging.
            log.error(e.getMessage());
            e.printStackTrace();
            throw e;
        }
        return arr;
    }


    //ResultSet--->JSONObject[] 查询结果集装换成任务关联
    public static JSONArray linkDtoToJson(ResultSet rs) throws Exception {
        JSONArray array=new JSONArray();
        // Same pattern as taskDtoToJson: a null ResultSet gives an empty array, the cursor is left
        // unclosed, and any exception propagates without being logged here.
        while (rs!=null&&rs.next()){
            JSONObject json=new JSONObject();
            if (rs.getString("uId")!=null){
                json.put("id",rs.getString("uId"));
            }
            if (rs.getString("name")!=null){
                json.put("taskName",rs.getString("name"));
            }
            if (rs.getString("logic_type")!=null){
                // The logic_type code is sent through reflectPreTaskType, so the JSON holds an int
                // and not the two-letter string.
                json.put("preTaskType",reflectPreTaskType(rs.getString("logic_type")));
            }
            if (rs.getObject("delay")!=null){
                json.put("linkLag",rs.getInt("delay"));
            }
            if (rs.getDate("startDate")!=null){
                // getDate is called twice on the same column; the second call supplies the
                // millisecond value for a plain java.util.Date.
                json.put("expectStart",new Date(rs.getDate("startDate").getTime()));
            }
            if (rs.getDate("completeDate")!=null){
                json.put("expectFinish",new Date(rs.getDate("completeDate").getTime()));
            }
            if (rs.getObject("sequence")!=null){
                json.put("sequence",rs.getInt("sequence"));
            }
            if (rs.getString("preId")!=null){
                // The key is spelled preTaksId, and consumers must read it with that spelling.
                json.put("preTaksId",rs.getString("preId"));
            }
            if (rs.getString("curId")!=null){
                json.put("currentTaskId",rs.getString("curId"));
            }
            if (rs.getObject("oriDura")!=null){
                json.put("originalDuration",rs.getBigDecimal("oriDura"));
            }
            array.add(json);
        }
        return array;
    }

    //任务逻辑关系类型映射
    public static int reflectPreTaskType(String status){
        // The codes map to numbers as FS to 1, SS to 3, FF to 0 and SF to 2. The match is exact
        // and case-sensitive, so fs gives -1. A null argument throws NullPointerException, but
        // linkDtoToJson only calls this for non-null values.
        if (status.equals("FS")){
            return 1;
        }else if (status.equals("SS")){
            return 3;
        }else if (status.equals("FF")){
            return 0;
        }else if (status.equals("SF")){
            return 2;
        }else{
            // Any unknown code returns -1 and is written into the JSON like a real type.
            return -1;
        }
    }

//ResultSet--->JSONObject[] 任务编码分配
public static JSONArray taskCodeDtoToJson(ResultSet rs)throws Exception{
    // Each row becomes one object whose keys are renamed from the query's column aliases (for
    // example, assignId becomes id); NULL columns are left out.
    JSONArray array=new JSONArray();
    while (rs!=null&&rs.next()){
        JSONObject json=new JSONObject();
        if (rs.getString("assignId")!=null){
            json.put("id",rs.getString("assignId"));
        }
        if (rs.getString("codeId")!=null){
            json.put("taskCodeId",rs.getString("codeId"));
        }
        if (rs.getString("code")!=null){
            json.put("code",rs.getString("code"));
        }
        if (rs.getString("task_id")!=null){
            json.put("taskId",rs.getString("task_id"));
        }
        if (rs.getString("description")!=null){
            json.put("description",rs.getString("description"));
        }
        array.add(json);
    }
    return array;
}
    //TaskCodeDto--->JSONObject
    public static JSONObject taskCodeDtoToJsonobject(TaskCodeDto tc,JSONObject returnJson) {
        // Writes into the caller's object and returns that same instance, overwriting these eight
        // keys and keeping any others. A null returnJson throws NullPointerException.
        returnJson.put("id",tc.getId());
        returnJson.put("taskCodeId",tc.getTaskCodeId());
        returnJson.put("code",tc.getCode());
        returnJson.put("description",tc.getDescription());
        returnJson.put("defineId",tc.getDefineId());
        returnJson.put("taskId",tc.getTaskId());
        returnJson.put("projectId",tc.getProjectId());
        returnJson.put("tenantId",tc.getTenantId());
        return returnJson;
    }
}

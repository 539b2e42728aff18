/*
 * Turns JSON text, json-lib JSONObject and JSONArray values, and servlet request parameters into
 * the cbod DTO beans. It also hands out shared JsonConfig instances that format dates during
 * serialisation. Each list method walks its array and passes every element to the matching
 * single-object method, often by turning the element back into text and parsing it again. Object
 * readers fetch each field through haveKey and cast the raw value to the setter's type, parsing
 * some string fields into numbers. Resource and task readers recurse through nested list, children
 * and link arrays, so the result has the same shape as the input tree.
 */
package com.ixvavex.testcenter.util;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.bean.AssignDocDto;
import com.lormeria.cbod.bean.LinkDto;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.bean.PmResQuantityPriceDto;
import com.lormeria.cbod.bean.PmResourceDto;
import com.lormeria.cbod.bean.ResourceDto;
import com.lormeria.cbod.bean.SupplierDto;
import com.lormeria.cbod.bean.SupplierRemarksDto;
import com.lormeria.cbod.bean.SysRoleDto;
import com.lormeria.cbod.bean.TaskCodeDto;
import com.lormeria.cbod.bean.TaskDto;
import com.lormeria.cbod.temp.bean.PmResourceNotesDto;
import com.lormeria.util.JsonDateValueProcessor;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;

public class JsonToObjectUtils {

	/**
	 * Each element is turned back into JSON text and parsed again by strToPmResourceDto, so an
	 * empty array gives an empty list and nested elements come out as fully built DTOs.
	 */
	public static List<PmResourceDto> arrToPmResourceDtos(JSONArray arr) {
		List<PmResourceDto>	resourceDtos=new ArrayList<PmResourceDto>();
		for (Object object : arr) {
			resourceDtos.add(strToPmResourceDto(object.toString()));
		}
		return resourceDtos;
		
	}
	/**
	 * Parses one resource object from JSON text; any key that is absent or JSON null leaves its
	 * field null, except total, which defaults to 0.
	 */
	public static PmResourceDto strToPmResourceDto(String s) {
		JSONObject o=JSONObject.fromObject(s);
		PmResourceDto dto=new PmResourceDto();
		// actualNumber, budgetNumber and workHour are converted from any parsed JSON number to
		// BigDecimal; the other fields are read as strings.
		dto.setActualNumber(toBigDecimal(haveKey(o, "actualNumber")));
		// The String casts expect these values to arrive as JSON strings; a key such as
		// allow_overtime sent as a bare number or boolean does not fit the cast.
		dto.setAllow_overtime((String) haveKey(o, "allow_overtime"));
		dto.setAuto_calculation_num((String) haveKey(o, "auto_calculation_num"));
		dto.setBudgetNumber(toBigDecimal(haveKey(o, "budgetNumber")));
		dto.setCalculation_fee_from_num((String) haveKey(o, "calculation_fee_from_num"));
		dto.setCode((String) haveKey(o, "code"));
		dto.setCurrency_id((String) haveKey(o, "currency_id"));
		dto.setDefault_unit_time_num((String) haveKey(o, "default_unit_time_num"));
		dto.setDepartId((String) haveKey(o, "departId"));
		dto.setDescription((String) haveKey(o, "description"));
		dto.setEffective_date((String) haveKey(o, "effective_date"));
		dto.setEmploye_code((String) haveKey(o, "employe_code"));
		dto.setEmployee_mail((String) haveKey(o, "employee_mail"));
		dto.setEmployee_post((String) haveKey(o, "employee_post"));
		dto.setEmployee_tel((String) haveKey(o, "employee_tel"));
		dto.setFrequency_define_id((String) haveKey(o, "frequency_define_id"));
		dto.setId((String) haveKey(o, "id"));
		dto.setIs_active((String) haveKey(o, "is_active"));
		dto.setIs_plan((String) haveKey(o, "is_plan"));
		// A nested list must be a JSON array; it is converted by arrToPmResourceDtos, which calls
		// back into this method, so child resources of any depth are built recursively.
		Object list= haveKey(o, "list");
		if (list==null) {
			dto.setList(null);
		}else{
			dto.setList(arrToPmResourceDtos((JSONArray) list));
		}
		dto.setLoginId((String) haveKey(o, "loginId"));
		dto.setMax_unit_time_num((String) haveKey(o, "max_unit_time_num"));
		dto.setMilestone_parent_id((String) haveKey(o, "milestone_parent_id"));
		dto.setName((String) haveKey(o, "name"));
		dto.setOriginal_id((String) haveKey(o, "original_id"));
		dto.setOvertime_factor((String) haveKey(o, "overtime_factor"));
		dto.setParent_id((String) haveKey(o, "parent_id"));
		dto.setPrice_unit((String) haveKey(o, "price_unit"));
		dto.setResource_calendar((String) haveKey(o, "resource_calendar"));
		dto.setResource_type((String) haveKey(o, "resource_type"));
		dto.setResource_unit((String) haveKey(o, "resource_unit"));
		dto.setRiskId((String) haveKey(o, "riskId"));
		dto.setRiskResId((String) haveKey(o, "riskResId"));
		dto.setRiskUseNum((String) haveKey(o, "riskUseNum"));
		dto.setRoleId((String) haveKey(o, "roleId"));
		dto.setRoleName((String) haveKey(o, "roleName"));
		dto.setTaskId((String) haveKey(o, "taskId"));
		dto.setTenant_id((String) haveKey(o, "tenant_id"));
		// total must be a string of digits: {"total":"12"} gives 12, while a missing or null total
		// gives 0 instead of leaving the field unset.
		dto.setTotal((haveKey(o, "total")==null)?0:Integer.parseInt( (String) haveKey(o, "total")));
		dto.setUnit_Id((String) haveKey(o, "unit_Id"));
		dto.setUser_id((String) haveKey(o, "user_id"));
		dto.setUserName((String) haveKey(o, "userName"));
		dto.setWorkHour(toBigDecimal(haveKey(o, "workHour")));
		return dto;
	}
	
	/**
	 *	解析request中的departmentDto对象
	 * @param request
	 * @return PmDepartmentDto 返回解析的departmentDto对象
	 */
	public static PmDepartmentDto requestToDepartment(HttpServletRequest request){
		// Each field is set only when its parameter is present and non-empty, so absent or blank
		// parameters keep whatever default PmDepartmentDto has.
		PmDepartmentDto dto=new PmDepartmentDto();
		String id= request.getParameter("id");
		if (isNotNULL(id)) {
			dto.setId(id);	
		}
		String code= request.getParameter("code");
		if (isNotNULL(code)) {
			dto.setCode(code);
		}
		// Free-text fields pass through Ixvavex.getUTFString before the emptiness check; id, code,
		// parentId and fax are used as received.
		String departName=Ixvavex.getUTFString(request.getParameter("departName"));
		if (isNotNULL(departName)) {
			dto.setDepartName(departName);
		}
		String parentId= request.getParameter("parentId");
		if (isNotNULL(parentId)) {
			dto.setParentId(parentId);
		}
		String fax= request.getParameter("fax");
		if (isNotNULL(fax)) {
			dto.setFax(fax);
		}
		String address=Ixvavex.getUTFString(request.getParameter("address"));
		if (isNotNULL(address)) {
			dto.setAddress(address);
		}
		String workPhone=Ixvavex.getUTFString(request.getParameter("workPhone"));
		if (isNotNULL(workPhone)) {
			dto.setWorkPhone(workPhone);
		}
		String comment=Ixvavex.getUTFString(request.getParameter("comment"));
		if (isNotNULL(comment)) {
			dto.setComment(comment);
		}
		String resourceName=Ixvavex.getUTFString(request.getParameter("resourceName"));
		if (isNotNULL(resourceName)) {
			dto.setResourceName(resourceName);
		}
		return dto;
	}
	/**
	 * 解析JSONArray中的List<SysRoleDto>
	 * @param jsonArr
	 * @return
	 */
	public static List<SysRoleDto> jsonArrToSysRoleDtoList(JSONArray jsonArr){
		List<SysRoleDto> list=new ArrayList<SysRoleDto>();
		// Every element becomes one SysRoleDto, even when both id and name are blank, so the
		// output list has the same length as the input array.
		for (int i = 0; i < jsonArr.size(); i++) {
			SysRoleDto dto=new SysRoleDto();
			JSONObject json=jsonArr.getJSONObject(i);
			// Uses optString rather than haveKey, and empty or missing values are skipped, so id
			// and name stay unset when blank.
			String id=json.optString("id");
			if (isNotNULL(id)) {
				// getString reads the same value that optString already checked, so it only runs
				// once the key is known to hold non-empty text.
				dto.setId(json.getString("id"));
			}
			String name=json.optString("name");
			if (isNotNULL(name)) {
				dto.setName(json.getString("name"));
			}
			list.add(dto);
		}
		return list;
	}

	public static PmResQuantityPriceDto strToPmResQuantityPriceDto(String s) {
		JSONObject o=JSONObject.fromObject(s);
		PmResQuantityPriceDto dto=new PmResQuantityPriceDto();
		// Most keys here are camelCase while the setters use underscores; actual_number is the
		// exception and must be sent with that exact spelling.
		dto.setActual_complete_date((String)haveKey(o, "actualCompleteDate"));
		dto.setActual_number((String)haveKey(o, "actual_number"));
		dto.setActual_start_date((String)haveKey(o, "actualStartDate"));
		dto.setBudget_number((String)haveKey(o, "budgetNumber"));
		dto.setEffective_date((String)haveKey(o, "effectiveDate"));
		dto.setExpect_complete_date((String)haveKey(o, "expectCompleteDate"));
		dto.setExpect_start_date((String)haveKey(o, "expectStartDate"));
		dto.setFrequency_info_id((String)haveKey(o, "frequencyInfoId"));
		dto.setId((String)haveKey(o, "id"));
		dto.setIs_plan((String)haveKey(o, "isPlan"));
		dto.setMax_unit_time_num((String)haveKey(o, "maxUnitTimeNum"));
		dto.setName((String)haveKey(o, "name"));
		dto.setOriginal_id((String)haveKey(o, "originalId"));
		dto.setPrice_unit((String)haveKey(o, "priceUnit"));
		dto.setResource_id((String)haveKey(o, "resourceId"));
		dto.setResourceType((String)haveKey(o, "resourceType"));
		// riskUseNum goes through toBigDecimal, so it may arrive as either a JSON number or a
		// numeric string; every other field must be a string.
		dto.setRiskUseNum(toBigDecimal(haveKey(o, "riskUseNum")));
		dto.setTaskId((String)haveKey(o, "taskId"));
		dto.setTenant_id((String)haveKey(o, "tenantId"));
		return dto;
	}

	public static List<PmResQuantityPriceDto> strToPmResQuantityPriceDtos(String s) {
		// The whole text must be a JSON array; each element is serialised again and passed to
		// strToPmResQuantityPriceDto.
		JSONArray arr=JSONArray.fromObject(s);
		List<PmResQuantityPriceDto> dtos=new ArrayList<PmResQuantityPriceDto>();
		for (Object object : arr) {
			dtos.add(strToPmResQuantityPriceDto(object.toString()));
		}
		return dtos;
		
	}
	public static PmResourceNotesDto strToPmResourceNotesDto(String s) throws ParseException {
		JSONObject o=JSONObject.fromObject(s);
		PmResourceNotesDto dto=new PmResourceNotesDto();
		dto.setDescription((String)haveKey(o, "description"));
		dto.setId((String)haveKey(o, "id"));
		dto.setResId((String)haveKey(o, "resId"));
		// A missing or null resTime is passed to getFormatShortDate as the empty string; the
		// java.util.Date it returns becomes a java.sql.Date through its epoch milliseconds.
		dto.setResTime(new java.sql.Date(StringUtil.getFormatShortDate((String)
				((haveKey(o, "resTime")==null)?"":haveKey(o, "resTime"))).getTime()) );
		return dto;
	}
	public static List<PmResourceNotesDto> strToPmResourceNotesDtos(String s) throws ParseException {
		JSONArray arr=JSONArray.fromObject(s);
		List<PmResourceNotesDto> dtos=new ArrayList<PmResourceNotesDto>();
		for (Object object : arr) {
			dtos.add(strToPmResourceNotesDto(object.toString()));
		}
		return dtos;
		
	}
	public static SupplierDto strToSupplierDto(String s) throws ParseException {
		JSONObject o=JSONObject.fromObject(s);
		SupplierDto dto=new SupplierDto();
		dto.setId((String)haveKey(o, "id"));
		dto.setSupName((String)haveKey(o, "supName"));
		dto.setProjectId((String)haveKey(o, "projectId"));
		dto.setSupAgreement((String)haveKey(o, "supAgreement"));
		dto.setSupBodyCode((String)haveKey(o, "supBodyCode"));
		dto.setSupConPerFax((String)haveKey(o, "supConPerFax"));
		dto.setSupConPerGrade((String)haveKey(o, "supConPerGrade"));
		dto.setSupConPerTel((String)haveKey(o, "supConPerTel"));
		dto.setSupContactPersonName((String)haveKey(o, "supContactPersonName"));
		dto.setSupTariff((String)haveKey(o, "supTariff"));
		// supRemarks is cast to String, so it must hold the remarks as JSON text, which
		// strToSupplierRemarksDtos then parses as an array; when it is absent, supRemarks is not
		// set at all.
		Object supRemarks=haveKey(o, "supRemarks");
		if (supRemarks!=null) {
			dto.setSupRemarks(strToSupplierRemarksDtos((String)supRemarks));
		}
		return dto;
	}
	public static List<SupplierDto> strSupplierDtos(String s) throws ParseException{
		JSONArray arr=JSONArray.fromObject(s);
		List<SupplierDto> dtos=new ArrayList<SupplierDto>();
		for (Object object : arr) {
			dtos.add(strToSupplierDto(object.toString()));
		}
		return dtos;
	}
	public static SupplierRemarksDto strToSupplierRemarksDto(String s) throws ParseException {
		SupplierRemarksDto dto=new SupplierRemarksDto();
		JSONObject o=JSONObject.fromObject(s);
		dto.setContents((String)haveKey(o, "contents"));
		dto.setId((String)haveKey(o, "id"));
		dto.setRecordDate((String)haveKey(o, "recordDate"));
		dto.setSummary((String)haveKey(o, "summary"));
		dto.setSupplierId((String)haveKey(o, "supplierId"));
		return dto;
	}
	public static List<SupplierRemarksDto> strToSupplierRemarksDtos(String s) throws ParseException{
		List<SupplierRemarksDto> dtos=new ArrayList<SupplierRemarksDto>();
		// The text must parse as a JSON array; each element is serialised back to text and read by
		// strToSupplierRemarksDto.
		JSONArray arr=JSONArray.fromObject(s);
		for (Object object : arr) {
			dtos.add(strToSupplierRemarksDto(object.toString()));
		}
		return dtos;
	}
	/**
	 * Builds one task node and, through strToTreeTaskDtos, all of its descendants; a
	 * ParseException from any date in the subtree ends the whole conversion.
	 */
	public static TaskDto strToTreeTaskDto(String s) throws ParseException {
		JSONObject o=JSONObject.fromObject(s);
		TaskDto dto=new TaskDto();
		// The key is uID with a capital D, unlike the uId key read for ResourceDto further down.
		dto.setuID((String)haveKey(o, "uID"));
		dto.setName((String)haveKey(o, "name"));
		dto.setExpectStart(StringUtil.getFormatShortDate((String)haveKey(o, "expectStart")));
		dto.setExpectFinish(StringUtil.getFormatShortDate((String)haveKey(o, "expectFinish")));
		dto.setParentId((String)haveKey(o, "parentId"));
		dto.setPercentComplete((haveKey(o, "percentComplete")==null)?0:
          Integer.parseInt((String)haveKey(o, "percentComplete")));
		// originalDuration has no null default, unlike percentComplete, so every task node in the
		// tree must carry it as a numeric string.
		dto.setOriginalDuration(new BigDecimal((String)haveKey(o, "originalDuration")));
		Object children=haveKey(o, "children");
		if (children!=null) {
			// children must already be a JSON array; each child goes through strToTreeTaskDtos,
			// which calls this method again, so the recursion ends at nodes that have no children
			// key.
			dto.setChildren(strToTreeTaskDtos((JSONArray)children));
		}
		//数组需要先转化为JsonArray 再传过去解析
		Object predecessorLinks=haveKey(o, "predecessorLinks");
		if (predecessorLinks!=null) {
			// JSONArray.fromObject accepts the value whether it is already a JSON array or array
			// text, so links work in either form.
			dto.setPredecessorLinks(strToLinkDtos(JSONArray.fromObject(predecessorLinks)));
		}
		Object postLinks=haveKey(o, "postLinks");
		if (postLinks!=null) {
			dto.setPostLinks(strToLinkDtos(JSONArray.fromObject(postLinks)));
		}
		return dto;
	}
	public static List<TaskDto> strToTreeTaskDtos(JSONArray arr) throws ParseException{
		List<TaskDto> dtos=new ArrayList<TaskDto>();
		for (Object o : arr) {
			// Each element must be a JSONObject; it is serialised and parsed again by
			// strToTreeTaskDto, which keeps the recursion working on text.
			dtos.add(strToTreeTaskDto(((JSONObject)o).toString()));
		}
		return dtos;
	}
	/**
	 * Unlike the str* readers above, this one takes a parsed JSONObject directly and does no
	 * parsing of its own.
	 */
	public static TaskCodeDto strToTaskCodeDto(JSONObject o){
		TaskCodeDto dto=new TaskCodeDto();
		dto.setCode((String) haveKey(o, "code"));
		dto.setDefineId((String) haveKey(o, "defineId"));
		dto.setDescription((String) haveKey(o, "description"));
		dto.setId((String) haveKey(o, "id"));
		dto.setNewTaskCodeId((String) haveKey(o, "newTaskCodeId"));
		dto.setProjectId((String) haveKey(o, "projectId"));
		dto.setTaskCodeId((String) haveKey(o, "taskCodeId"));
		dto.setTaskId((String) haveKey(o, "taskId"));
		dto.setTenantId((String) haveKey(o, "tenantId"));
		return dto;
	}
	public static List<LinkDto> strToLinkDtos(JSONArray arr) throws ParseException{
		List<LinkDto> dtos=new ArrayList<LinkDto>();
		for (Object object : arr) {
			// Each array element must be a JSONObject; a bare string or number in the array does
			// not fit the cast.
			JSONObject o=(JSONObject)object;
			dtos.add(jsonToLinkDto(o));
		}
		return dtos;
	}
	public static LinkDto jsonToLinkDto(JSONObject o) throws ParseException {
		LinkDto dto=new LinkDto();
		dto.setId((String) haveKey(o, "id"));
		dto.setCurrentTaskId((String) haveKey(o, "currentTaskId"));
		dto.setProjectId((String) haveKey(o, "projectId"));
		dto.setTenantId((String) haveKey(o, "tenantId"));
		// Link dates go through getFormatDate, whereas task dates above go through
		// getFormatShortDate, so the two must be sent in the formats those helpers expect.
		dto.setExpectFinish(StringUtil.getFormatDate((String)haveKey(o, "expectFinish")));
		dto.setExpectStart(StringUtil.getFormatDate((String)haveKey(o, "expectStart")));
		dto.setTenantId((String) haveKey(o, "tenantId"));
		dto.setTaskName((String) haveKey(o, "taskName"));
		// linkLag, preTaskType and sequence each default to 0 when missing or null; otherwise they
		// must be digit strings, so {"sequence":"3"} gives 3.
		dto.setLinkLag((haveKey(o, "linkLag")==null)?0:Integer.parseInt((String)haveKey(o, "linkLag")));
		dto.setPostTaskId((String) haveKey(o, "postTaskId"));
		dto.setPreTaksId((String) haveKey(o, "preTaksId"));
		dto.setPreTaskType((haveKey(o, "preTaskType")==null)?0:Integer.parseInt((String)haveKey(o, "preTaskType")));
		dto.setSequence((haveKey(o, "sequence")==null)?0:Integer.parseInt((String)haveKey(o, "sequence")));
		return dto;
	}
	public static List<AssignDocDto> strToAssignDocDtos(JSONArray arr){
		List<AssignDocDto> dtos=new ArrayList<AssignDocDto>();
		for (Object object : arr) {
			JSONObject o=(JSONObject)object;
			dtos.add(strToAssignDocDto(o));
		}
		return dtos;
	}
	/**
	 * Field keys are camelCase; structureId and taskId map onto the underscore setters
	 * setStructure_id and setTask_id.
	 */
	public static AssignDocDto strToAssignDocDto(JSONObject o){
		AssignDocDto dto=new AssignDocDto();
		dto.setId((String) haveKey(o, "id"));
		dto.setStructAuthor((String) haveKey(o, "structAuthor"));
		dto.setProjectId((String) haveKey(o, "projectId"));
		dto.setTenantId((String) haveKey(o, "tenantId"));
		dto.setStructName((String) haveKey(o, "structName"));
		dto.setStructure_id((String) haveKey(o, "structureId"));
		dto.setTenantId((String) haveKey(o, "tenantId"));
		dto.setTask_id( (String) haveKey(o, "taskId"));
		return dto;
	}
	
	public static List<ResourceDto> strToResourceDtos(JSONArray arr){
		List<ResourceDto> dtos=new ArrayList<ResourceDto>();
		for (Object object : arr) {
			JSONObject o=(JSONObject)object;
			ResourceDto dto=new ResourceDto();
			// actNum, bugetNum and maxUnits are parsed from strings as doubles and default to 0
			// when missing or null; for example "2.5" gives 2.5.
			dto.setActNum((haveKey(o, "actNum")==null)?0:Double.parseDouble((String)haveKey(o, "actNum")));
			dto.setBugetNum((haveKey(o, "bugetNum")==null)?0:Double.parseDouble((String) haveKey(o, "bugetNum")));
			dto.setiD((String) haveKey(o, "id"));
			dto.setName((String) haveKey(o, "name"));
			dto.setProjectId((String) haveKey(o, "projectId"));
			dto.setTenantId((String) haveKey(o, "tenantId"));
			// mainResource must be a JSON true or false; a missing or null key passes null to the
			// setter.
			dto.setMainResource((Boolean) haveKey(o, "mainResource"));
			dto.setMaxUnits((haveKey(o, "maxUnits")==null)?0:Double.parseDouble((String)haveKey(o, "maxUnits")));
			dto.setParentId((String) haveKey(o, "parentId"));
			dto.setTaskId((String) haveKey(o, "taskId"));
			dto.setTenantId((String) haveKey(o, "tenantId"));
			dto.setType((String) haveKey(o, "type"));
			// The key read here is uId with a lowercase d.
			dto.setuID((String) haveKey(o, "uId"));
			dtos.add(dto);
		}
		return dtos;
	}
	
	/**
	 * Gives the raw value stored under key, which may be a String, Number, Boolean, JSONArray or
	 * JSONObject. It folds both a missing key and a JSON null into Java null, so callers can test
	 * for null only once.
	 */
	public static Object haveKey(JSONObject o,String key){
		if (o.containsKey(key)) {
			Object v=o.get(key);
			return (v instanceof JSONNull)?null:v;
		}else{
			return null;
		}
	}

	private static BigDecimal toBigDecimal(Object v){
		// Goes through toString, so a parsed Integer 5 becomes 5, a Double 1.5 becomes 1.5 and a
		// numeric string is used as is; null stays null.
		return (v==null)?null:new BigDecimal(v.toString());
	}
	
	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return
	 */
	public static boolean isNotNULL(String str){
		// Only null and the empty string count as empty; a value of a single space passes as
		// present.
		if (str==null||str.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * A single static instance shared by every caller of proDate; it is created on first use and
	 * then reused.
	 */
	public static JsonConfig config=null;
	/**
	 * Each call registers the processors again on the same shared config and returns that
	 * instance, so all users see one common mapping.
	 */
	public static JsonConfig proDate(){
		if(config==null){  
	          config=new JsonConfig();  
	      }
		// java.util.Date values are formatted with the pattern yyyy-MM-dd HH:mm:ss when this
		// config is used for serialisation.
		config.registerJsonValueProcessor(java.util.Date.class, new JsonDateValueProcessor("yyyy-MM-dd HH:mm:ss"));
		 // Float values get a JsonDateValueProcessor built with its no-argument constructor.
		 config.registerJsonValueProcessor(Float.class, new JsonDateValueProcessor());
		return config;
	}
	public static JsonConfig configSql=null;
	/**
	 * Works like proDate but keeps its own static JsonConfig for java.sql.Date, the Date imported
	 * by this class.
	 */
	public static JsonConfig proSqlDate(){
		if(configSql==null){  
	          configSql=new JsonConfig();  
	      }
		// Only java.sql.Date is registered here, not java.util.Date, so the two configs format
		// different date classes.
		configSql.registerJsonValueProcessor(Date.class, new JsonDateValueProcessor("yyyy-MM-dd HH:mm:ss"));
		
		return configSql;
	}
	
}

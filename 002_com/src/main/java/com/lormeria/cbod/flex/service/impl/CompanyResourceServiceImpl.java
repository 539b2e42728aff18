package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.bean.CompanyResDto;
import com.lormeria.cbod.bean.DepartResDto;
import com.lormeria.cbod.bean.DepartmentInfoDto;
import com.lormeria.cbod.bean.PmDepartmentDto;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.CompanyResourceDao;
import com.lormeria.cbod.flex.dao.mysql.impl.DbConnection;
import com.lormeria.cbod.flex.service.inter.CompanyResourceService;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.Session;

/**
 * 公司资源统计: reported hours (project_task_report) summed by department or company.
 * type 1 covers the year of the given date, one column per month (yyyy-MM); any other type covers
 * the month of the given date, one column per day (yyyy-MM-dd). durationObj holds the hours per
 * column key (department or company id in the per-period rows, period key in the per-company rows)
 * as a JSON object.
 */
public class CompanyResourceServiceImpl extends DbConnection implements CompanyResourceService {
	private static Log log = LogFactory.getLog(CompanyResourceServiceImpl.class);
	private CompanyResourceDao dao = FlexDAOFactory.getInstance().getCompanyResourceDao();

	public List<PmDepartmentDto> getAllDepartment() {
		List<PmDepartmentDto> rootList = dao.getAllDepartment(true);
		List<PmDepartmentDto> childrenList = dao.getAllDepartment(false);
		for (PmDepartmentDto root : rootList) {
			initDepartTree(root, childrenList);
		}
		return rootList;
	}

	private void initDepartTree(PmDepartmentDto root, List<PmDepartmentDto> childrenList) {
		ArrayList<PmDepartmentDto> children = new ArrayList<PmDepartmentDto>();
		for (PmDepartmentDto temp : childrenList) {
			if (root.getId().equals(temp.getParentId())) {
				children.add(temp);
				initDepartTree(temp, childrenList);
			}
		}
		if (children.size() > 0) {
			root.setChildren(children);
		}
	}

	public List<DepartResDto> getDepartResList(List<String> departIds, JSONObject json) {
		List<DepartResDto> returnList = new ArrayList<DepartResDto>();
		Session session = null;
		Connection conn = null;
		try {
			int type = json.getInt("type");
			Date[] range = getRange(StringUtil.parse(json.getString("date")), type);
			session = this.openSession();
			conn = session.connection();
			Map<Date, List<DepartmentInfoDto>> resMap = dao.getDepartResList(departIds, conn,
					StringUtil.getFormatShortDate(range[0]), StringUtil.getFormatShortDate(range[1]));
			Map<String, JSONObject> periods = new LinkedHashMap<String, JSONObject>();
			for (String key : getPeriodKeys(range, type)) {
				periods.put(key, new JSONObject());
			}
			for (Map.Entry<Date, List<DepartmentInfoDto>> entry : resMap.entrySet()) {
				JSONObject obj = periods.get(getPeriodKey(entry.getKey(), type));
				if (obj == null) {
					continue;
				}
				for (DepartmentInfoDto info : entry.getValue()) {
					addHours(obj, info.getId(), info.getDuration());
				}
			}
			for (Map.Entry<String, JSONObject> entry : periods.entrySet()) {
				DepartResDto dto = new DepartResDto();
				dto.setDate(StringUtil.parse(entry.getKey(), type == 1 ? "yyyy-MM" : "yyyy-MM-dd"));
				dto.setDurationObj(entry.getValue().toString());
				returnList.add(dto);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			closeSession(null, null, conn, session);
		}
		return returnList;
	}

	public List<CompanyResDto> getCompanyRes(Date date, List<String> departIds, int type) {
		Date[] range = getRange(date, type);
		Map<Date, List<CompanyResDto>> resMap = dao.getCompanyRes(range[0], range[1], departIds);
		Map<String, CompanyResDto> periods = new LinkedHashMap<String, CompanyResDto>();
		Map<String, JSONObject> objs = new LinkedHashMap<String, JSONObject>();
		for (String key : getPeriodKeys(range, type)) {
			CompanyResDto dto = new CompanyResDto();
			dto.setDate(StringUtil.parse(key, type == 1 ? "yyyy-MM" : "yyyy-MM-dd"));
			dto.setDurationSum(BigDecimal.ZERO);
			periods.put(key, dto);
			objs.put(key, new JSONObject());
		}
		for (Map.Entry<Date, List<CompanyResDto>> entry : resMap.entrySet()) {
			String key = getPeriodKey(entry.getKey(), type);
			CompanyResDto dto = periods.get(key);
			if (dto == null) {
				continue;
			}
			for (CompanyResDto res : entry.getValue()) {
				addHours(objs.get(key), res.getCompanyId(), res.getDurationSum());
				if (res.getDurationSum() != null) {
					dto.setDurationSum(dto.getDurationSum().add(res.getDurationSum()));
				}
			}
		}
		for (Map.Entry<String, CompanyResDto> entry : periods.entrySet()) {
			entry.getValue().setDurationObj(objs.get(entry.getKey()).toString());
		}
		return new ArrayList<CompanyResDto>(periods.values());
	}

	public List<CompanyResDto> getCompanyResList(Date date, List<String> departIds, int type,
			Map<String, String> params) {
		Date[] range = getRange(date, type);
		List<CompanyResDto> rows = dao.getCompanyResList(range[0], range[1], departIds);
		Map<String, CompanyResDto> companies = new LinkedHashMap<String, CompanyResDto>();
		Map<String, JSONObject> objs = new LinkedHashMap<String, JSONObject>();
		for (String companyId : departIds) {
			companies.put(companyId, newNode(companyId, params.get(companyId), null));
			objs.put(companyId, new JSONObject());
		}
		for (CompanyResDto row : rows) {
			CompanyResDto company = companies.get(row.getCompanyId());
			if (company == null) {
				continue;
			}
			String key = getPeriodKey(row.getDate(), type);
			CompanyResDto res = null;
			for (CompanyResDto child : company.getChildren()) {
				if (child.getResId() != null && child.getResId().equals(row.getResId())) {
					res = child;
					break;
				}
			}
			if (res == null) {
				res = newNode(row.getCompanyId(), row.getCompanyOrResName(), row.getResId());
				company.getChildren().add(res);
				objs.put(row.getCompanyId() + "_" + row.getResId(), new JSONObject());
			}
			addHours(objs.get(row.getCompanyId() + "_" + row.getResId()), key, row.getDurationSum());
			addHours(objs.get(row.getCompanyId()), key, row.getDurationSum());
			if (row.getDurationSum() != null) {
				res.setDurationSum(res.getDurationSum().add(row.getDurationSum()));
				company.setDurationSum(company.getDurationSum().add(row.getDurationSum()));
			}
		}
		for (CompanyResDto company : companies.values()) {
			company.setDurationObj(objs.get(company.getCompanyId()).toString());
			for (CompanyResDto res : company.getChildren()) {
				res.setDurationObj(objs.get(res.getCompanyId() + "_" + res.getResId()).toString());
			}
		}
		return new ArrayList<CompanyResDto>(companies.values());
	}

	public byte[] exportCompanyResExcel(Date date, List<String> departIds, int type,
			Map<String, String> params) {
		List<CompanyResDto> companies = getCompanyResList(date, departIds, type, params);
		List<String> keys = getPeriodKeys(getRange(date, type), type);
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		HSSFRow row = sheet.createRow(0);
		row.createCell(0).setCellValue("");
		for (int i = 0; i < keys.size(); i++) {
			row.createCell(i + 1).setCellValue(keys.get(i));
		}
		row.createCell(keys.size() + 1).setCellValue("Total");
		int rowIndex = 1;
		for (CompanyResDto company : companies) {
			writeRow(sheet.createRow(rowIndex++), company, keys);
			for (CompanyResDto res : company.getChildren()) {
				writeRow(sheet.createRow(rowIndex++), res, keys);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			workbook.write(out);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	private void writeRow(HSSFRow row, CompanyResDto dto, List<String> keys) {
		JSONObject obj = JSONObject.fromObject(dto.getDurationObj());
		row.createCell(0).setCellValue(dto.getCompanyOrResName() == null ? "" : dto.getCompanyOrResName());
		for (int i = 0; i < keys.size(); i++) {
			row.createCell(i + 1).setCellValue(obj.has(keys.get(i)) ? obj.getDouble(keys.get(i)) : 0D);
		}
		row.createCell(keys.size() + 1).setCellValue(dto.getDurationSum().doubleValue());
	}

	private CompanyResDto newNode(String companyId, String name, String resId) {
		CompanyResDto dto = new CompanyResDto();
		dto.setCompanyId(companyId);
		dto.setCompanyName(name);
		dto.setCompanyOrResName(name);
		dto.setResId(resId);
		dto.setDurationSum(BigDecimal.ZERO);
		dto.setChildren(new ArrayList<CompanyResDto>());
		return dto;
	}

	private void addHours(JSONObject obj, String key, BigDecimal hours) {
		if (key == null || hours == null) {
			return;
		}
		double old = obj.has(key) ? obj.getDouble(key) : 0D;
		obj.put(key, new BigDecimal(String.valueOf(old)).add(hours).doubleValue());
	}

	/** first and last day of the year (type 1) or of the month (other types) of date */
	private Date[] getRange(Date date, int type) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (type == 1) {
			cal.set(Calendar.DAY_OF_YEAR, 1);
		} else {
			cal.set(Calendar.DAY_OF_MONTH, 1);
		}
		Date start = cal.getTime();
		if (type == 1) {
			cal.set(Calendar.MONTH, Calendar.DECEMBER);
			cal.set(Calendar.DAY_OF_MONTH, 31);
		} else {
			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		return new Date[] { start, cal.getTime() };
	}

	private List<String> getPeriodKeys(Date[] range, int type) {
		List<String> keys = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();
		cal.setTime(range[0]);
		while (cal.getTime().compareTo(range[1]) <= 0) {
			String key = getPeriodKey(cal.getTime(), type);
			if (!keys.contains(key)) {
				keys.add(key);
			}
			cal.add(type == 1 ? Calendar.MONTH : Calendar.DAY_OF_MONTH, 1);
		}
		return keys;
	}

	private String getPeriodKey(Date date, int type) {
		String day = StringUtil.getFormatShortDate(date);
		return type == 1 ? day.substring(0, 7) : day;
	}
}

/*
 * Reads manually written test cases out of spreadsheet rows into CaseBean objects and writes case
 * data back out as an .xls workbook. getCaseInfoBySetFormHead reads a case's header block relative
 * to a start row, skips headRowNum rows, then calls getCaseSteps to gather step rows until a
 * marker rule ends the case, returning the row index where reading stopped so the next case can
 * start there. getCaseContentStep is a second step reader that treats a non-empty name cell as the
 * start of the next case. Configuration column lists are Object[] entries whose first element is a
 * numeric field id and whose row and column positions are 1-based, so every sheet access subtracts
 * one. exportCaseDataToExcel does the reverse, giving each case a block of rows for its steps and
 * extra test names.
 */
package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.FileManage;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.importer.model.CaseDataItems;
import com.ixvavex.testcenter.util.StringUtil;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.dao.inter.ITestCaseConfigDAO;
import com.lormeria.cbod.flex.synchornized.TcCaseDeal;
import com.lormeria.cbod.rptdata.CaseConfigBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class TestCaseServiceImplExtend extends ReadExcelCommanServiceImpl {
	/**
	 * Maps numeric field ids, as strings, to CaseBean property names, using the ids of the switch
	 * statements below; ids 6, 10 and 11 map to an empty string, and 4 and 8 both map to
	 * "description".
	 */
	public final static Map<String, String> ATT_PROPERTISE = new HashMap<String, String>();
	static {
		ATT_PROPERTISE.put("1", 		"group_Name");
		ATT_PROPERTISE.put("2", 		"caseName");
		ATT_PROPERTISE.put("3", 		"version");
		ATT_PROPERTISE.put("4", 		"description");
		ATT_PROPERTISE.put("5", 		"precondition");
		ATT_PROPERTISE.put("6", 		"");
		ATT_PROPERTISE.put("7", 		"steps");
		ATT_PROPERTISE.put("8", 		"description");
		ATT_PROPERTISE.put("9", 		"expect_result");
		ATT_PROPERTISE.put("10", 		"");
		ATT_PROPERTISE.put("11", 		"");
	}
	
	protected ITestCaseConfigDAO configDAO =  FlexDAOFactory.getInstance().getTestCaseConfigDAO();

	/**
	 * 生成文件夹路径
	 * @param groupPath
	 * @param splitFlag
	 * @param userName
	 * @param projectId
	 * @param parentTier
	 * @param parentId
	 * @throws Exception
	 */
	private void setCasePath(String groupPath, String splitFlag,
			String userName, Integer projectId, String parentTier,
			Integer parentId, Map<String, Object[]> pathMap) throws Exception {
		// String.split treats splitFlag as a regular expression, so a flag made of regex
		// metacharacters splits differently from its literal text.
		String[] groupList = groupPath.split(splitFlag);
		
		if(groupList==null || groupList.length<=0){
			return ;
		}

		List<String> groupL = new ArrayList<String>(groupList.length);
		for(int i=0;i<groupList.length;i++){
			groupL.add(groupList[i]);
		}
		TcCaseDeal.generateCaseGroup(groupL, null, userName, projectId, splitFlag, pathMap);
	}

	private int getCaseInfoBySetFormHead(CaseConfigBean configBean, Sheet shSetData,int i, CaseBean child) throws Exception {
		// Both offsets are 1-based and relative to the case's start row i; with i=10 and
		// caseRowIndex=1, the path is read from sheet row 10.
		String casePath = this.getCellStringValue(shSetData, i + configBean.getCaseRowIndex() - 1,configBean.getCaseColumnIndex() - 1);
		if(configBean.getSupportPath() == 1){
			if(casePath==null || "".equals(casePath)) {
				throw new Exception("case_name_is_null");
			}
			// Backslashes are turned into forward slashes before the split, so a path written with
			// either separator is read the same way when splitFlag is "/".
			casePath = casePath.replaceAll("\\\\", "/");
			// The text after the last splitFlag is the case name and everything before it is the
			// group; "A/B/login" with "/" gives group "A/B" and case "login".
			int index = casePath.lastIndexOf(configBean.getSplitFlag());
			child.setCaseName(casePath.substring(index+configBean.getSplitFlag().length()));
			child.setGroup_Name(casePath.substring(0,index));
			if(child.getGroup_Name()== null || "".equals(child.getGroup_Name())){
				throw new Exception("group_name_is_null");
			}
		}else{
			child.setCaseName(casePath); 
		}
		System.out.println(".........caseName:"+child.getCaseName()+".........groupName:"+
				child.getGroup_Name()+"........行号："+i);
		String value="";
		if (configBean.getCaseColumList() != null) {
			for (Object[] ob : configBean.getCaseColumList()) {
				// ob[3] equal to 0 marks a base field read from cell (row ob[1], column ob[2]);
				// any other value stores the cell under id ob[0] in the case's attribute map.
				if(Integer.parseInt(ob[3].toString())==0){
					// Only ids 3, 4 and 5 are base fields here; other base ids are read nowhere in
					// this loop and are ignored.
					switch (Integer.parseInt(ob[0].toString())) {
						case 5:
						case 4:
						case 3:
							value = this.getCellStringValue(shSetData, i + Integer.parseInt(ob[1].toString()) - 1, Integer.parseInt(ob[2].toString())- 1);
							if (Integer.parseInt(ob[0].toString()) == 5) {
								child.setPrecondition(value);
							} else if (Integer.parseInt(ob[0].toString()) == 4) {
								child.setDescription(value);
							} else {
								child.setVersion(value);
							}
							break;
						default:
							break;
					}
				}else{
					child.setAttributeMap(Integer.parseInt(ob[0].toString()),this.getCellStringValue(shSetData, i + Integer.parseInt(ob[1].toString())- 1, Integer.parseInt(ob[2].toString())- 1));
				}				
			}
		}

		// Steps begin headRowNum rows after the case's start row, and the index returned by
		// getCaseSteps is passed straight back.
		i = i+configBean.getHeadRowNum();
		i = getCaseSteps(configBean, shSetData, i, child);
		return i;
	}
	
	private int getCaseSteps(CaseConfigBean configBean, Sheet shSetData, int i,
			CaseBean caseBean) {
		if(i>30){
			System.out.println("..............30行");
		}
		Row hssfRow = null;
		// 取步骤
		int count = 0;
		// Without content columns no steps are read and the start index is returned unchanged.
		if (configBean.getContentColumnList() != null) {
			boolean isFinish = false;
			hssfRow = shSetData.getRow(i);
			ManualCase mcase = null;
			while (hssfRow !=null) {
				// Column 0 of each row is the marker that decides whether a row begins a step or
				// ends the case.
				String statFlag = this.getCellStringValue(shSetData, i,0);
				if(!StringUtil.isEmpty(statFlag)){
					// Mode 1 starts a step on a first cell beginning with startStr, mode 2 on a
					// numeric first cell, and in both any other non-empty first cell ends the
					// case; mode 3 ends the case on any non-empty first cell.
					switch (configBean.getCaseContinue()) {
					case 1:
						if(statFlag.startsWith(configBean.getStartStr())){
							count = 0;
							mcase = new ManualCase();
						}else if(statFlag!=null && statFlag!=""){
							isFinish = true;
						}else{
							count += 1;
						}
						break;
					case 2:
						if(StringUtil.isNumber(statFlag)){
							count = 0;
							mcase = new ManualCase();
						}else if(statFlag!=null && statFlag!=""){
							isFinish = true;
						}else{
							count += 1;
						}
						break;
					case 3:
						isFinish = true;
						break;
					default:
						break;
					}
				}else{
					// count grows on rows with an empty first cell and resets only when a new step
					// starts, so more than 20 such rows since the last step marker end the case.
					count +=1;
				}
				if(count>20){
					isFinish = true;
				}
				if(isFinish){
					// The returned index is the row that ended the case, so that row is not
					// consumed here.
					return i;
				}

				if(mcase==null){
					// getRow(i++) fetches the row just examined and only then advances i, so the
					// loop's null test looks at that row rather than the new i.
					hssfRow = shSetData.getRow(i++);
					continue;
				}

				// ob[1] is the 1-based column of the field; id 7 is the step text, 8 its
				// description and 9 its expected result.
				for (Object[] ob : configBean.getContentColumnList()) {
					switch (Integer.parseInt(ob[0].toString())) {
					case 9:
						mcase.setExpectedResult(this.getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())- 1));
						break;
					case 8:
						mcase.setDescription(this.getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())- 1));
						break;
					case 7:
						mcase.setStep(this.getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())- 1));
						break;
					}
				}
				// A step is stored once its step text is non-null; clearing mcase means the next
				// row needs its own marker to start another step.
				if(mcase.getStep()!=null){
					caseBean.addChildStep(mcase);
					mcase = null;
				}
				hssfRow = shSetData.getRow(i++);
			}
			return i;
		}else{
			return i;
		}
	}

	/**
	 * 文件类型
	 * @param fileName
	 * @return
	 */
	private Integer getFileType(String fileName){
		int type=0;
		// Only the text after the last dot, lowercased, is compared, so "Plan.DOCX" gives 1; a
		// name without a dot is compared whole, and any unlisted extension gives 8.
		String formatType = fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase();
		if("doc".equals(formatType)||"docx".equals(formatType)){
			type=1;
		}else if("xls".equals(formatType)||"xlsx".equals(formatType)){
			type=2;
		}else if("rar".equals(formatType)){
			type=3;
		}else if("gif".equals(formatType)||"jpg".equals(formatType)){
			type=4;
		}else if("ppt".equals(formatType)){
			type=5;
		}else if("txt".equals(formatType)){
			type=6;
		}else if("bmp".equals(formatType)||"png".equals(formatType)){
			type=7;
		}else{
			type=8;
		}
		return type;
	}

	private int getCaseContentStep(CaseConfigBean configBean, Sheet shSetData, int i, 
			CaseBean caseBean, int nameColumnIndex){
		Row hssfRow = null;
		boolean isFierst = true;
		// 逐行读取步骤，遇到下一个用例名时结束
		if (configBean.getContentColumnList() != null) {
			hssfRow = shSetData.getRow(i);
			String value;
			ManualCase mcase = null;
			while (hssfRow !=null) {
				value = this.getCellStringValue(shSetData, i, nameColumnIndex);
				// The first row holds the current case's own name, so only a non-empty name cell
				// on a later row ends the case, and its index is returned for the next case.
				if(value!=null && !value.equals("") && !isFierst){
					return i;
				}

				// A new step object is made for every row, so each row read becomes at most one
				// step.
				mcase = new ManualCase();
				isFierst = false;

				if(mcase==null){
					i++;
					hssfRow = shSetData.getRow(i);
					continue;
				}

				for (Object[] ob : configBean.getContentColumnList()) {
					switch (Integer.parseInt(ob[0].toString())) {
					case 9:
						mcase.setExpectedResult(this.getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())- 1));
						break;
					case 8:
						mcase.setDescription(this.getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())- 1));
						break;
					case 7:
						mcase.setStep(this.getCellStringValue(shSetData, i, Integer.parseInt(ob[1].toString())- 1));
						break;
					}
				}
				if(mcase.getStep()!=null){
					caseBean.addChildStep(mcase);
					mcase = null;
				}
				i++;
				hssfRow = shSetData.getRow(i);
			}
			return i;
		}else{
			// With no content columns only the case's name row is consumed.
			i ++;
			return i;
		}
	}

	/**
	 * 导出用例数据
	 * @param fileName
	 * @param path
	 * @param list
	 * @param projectId
	 * @param dynTitle
	 * @throws IOException 
	 */
	private void exportCaseDataToExcel(String fileName, String path,
			List<CaseDataItems> list, Integer projectId, List<String> dynTitle, 
			List<String> basePropertise, List<Integer> baseIdList, List<Integer> dynamicIdList) throws IOException{
		HSSFWorkbook workbook = new HSSFWorkbook();		
		HSSFSheet shReqData = workbook.createSheet();
		for(int k = 0;k<11;k++){
			// POI column widths are in 1/256 of a character, so 5000 is about 19 characters; only
			// the first 11 columns get it.
			shReqData.setColumnWidth(k, 5000);
		}
		HSSFRow rTitleRow = null;
		int colindex_1 = 0;
		// Row 0 holds the base titles followed by the dynamic titles, in list order.
		rTitleRow = shReqData.createRow(0);
		Iterator<String> colum = basePropertise.iterator();
		String str;
		while (colum.hasNext()) {

			str = colum.next();
			createCell(str, colindex_1++, rTitleRow);

		}
		colum = dynTitle.iterator();
		while (colum.hasNext()) {

			str = colum.next();
			createCell(str, colindex_1++, rTitleRow);

		}

		int rowCount = 1;
		String value="";
		HSSFRow tmpRtitleRow;
		int tmpIndex;
		int tmpRowCount;
		boolean boo = false;
		for (CaseDataItems item : list) {
			tmpRowCount = rowCount;
			rTitleRow = shReqData.createRow(rowCount++);
			int index = 0;
			for (int c=0; c<baseIdList.size(); c++) {
				int id = baseIdList.get(c);
				// Ids 0, 7, 8 and 9 are step fields, written later as a four-column group, so they
				// take no column here.
				if(id == 0 || id == 7 || id == 8 || id == 9)continue;
				value = "";
				switch(id){
				case 1:
					value = item.getGroupName(); 
					break;
				case 2:
					value = item.getCaseName();	
					break;
				case 3:
					value = item.getVersion();
					break;
				case 4:
					value = item.getDescription();
					break;
				case 5:
					value = item.getPrecondition();
					break;
				case 6:
					value = item.getPk_id() + "";
					break;
				case 10:
					value = item.getCreatedUser();
					break;
				case 11:
					value = item.getCreatedDate();
					break;
				case 15:
					value = String.valueOf(item.getTestName()!=null && item.getTestName().size()>0 ? item.getTestName().get(0) : "");
					// boo is declared outside the item loop, so once any item writes id 15 the
					// extra-test-name block also runs for every later item.
					boo = true;
					break;
				case 16:
					value = item.getSceneName();
					break;
				case 18:
					// Arguments are joined as name=value pairs separated by semicolons, e.g. [a=1,
					// b=2] gives "a=1;b=2".
					List<Argument> argArr = item.getCaseDate();
					StringBuffer argSb = new StringBuffer();
					for(Argument arg : argArr){
						if(argSb.length()>0){
							argSb.append(";");
						}
						argSb.append(arg.getName()).append("=").append(arg.getValue());
					}
					value = argSb.toString();
					break;
				}
				// An id with no case still writes an empty cell, which keeps later columns aligned
				// with the header.
				createCell(value, index++, rTitleRow);
			}

			boolean isCreateNew;
			if(boo){
				int indexx = -1;
				int skip = 0;
				List<String> itm = item.getTestName();
				if(item.getTestName()!=null){
					// The test-name column is the position of id 15 minus the step ids before it;
					// for baseIdList [1, 7, 15] that is 2-1=1.
					for(int i=0; i<baseIdList.size();i++){
						int bid = baseIdList.get(i);
						if(bid == 0 || bid == 7 || bid == 8 || bid == 9)skip++;
						if(bid==15){
							indexx = i - skip;
						}
					}
					int count =  itm.size();
					for(int j = 0;j<count-1;j++){
						// Each test name after the first goes into a new row under the case's main
						// row, in the same column.
						createCell(itm.get(j+1), indexx, shReqData.createRow(rowCount++));
					}
				}
			}

			// Only the first step id in baseIdList triggers the step group, and the break stops
			// after it; without one no step columns are written.
			for (int c=0; c<baseIdList.size(); c++) {
				int id = baseIdList.get(c);
				if(id == 0 || id == 7 || id == 8 || id == 9){
					isCreateNew = false;
				}else{
					continue;
				}
				if(item.getSteps()!=null && item.getSteps().size()>0){
					tmpRtitleRow = rTitleRow;
					tmpIndex = index;
					for(int k=0;k<item.getSteps().size();k++){
						tmpIndex = index;
						ManualCase mcase = (ManualCase) item.getSteps().get(k);
						// The first step shares the case's main row; later steps use the following
						// rows, reusing any already created for extra test names.
						if(isCreateNew){
							tmpRtitleRow  = shReqData.getRow(tmpRowCount);
							if(tmpRtitleRow == null){
								tmpRtitleRow  = shReqData.createRow(tmpRowCount);
							}
						}else{
							isCreateNew = true;
						}	
						// Each step fills four adjacent cells: its 1-based number, step text,
						// description and expected result.
						createCell(String.valueOf(k+1), tmpIndex++, tmpRtitleRow);	
						createCell(mcase.getStep(), tmpIndex++, tmpRtitleRow);
						createCell(mcase.getDescription(), tmpIndex++, tmpRtitleRow);
						createCell(mcase.getExpectedResult(), tmpIndex++, tmpRtitleRow);
						tmpRowCount++;
					}
					index = tmpIndex;
				}
				break;
			}
			if(dynamicIdList != null){
				for (int c=0; c<dynamicIdList.size(); c++) {
					int id = dynamicIdList.get(c);
					// Dynamic attributes follow the step columns on the main row, looked up by id
					// in the item's attribute map.
					createCell((String) item.getAttribute().get(id), index++, rTitleRow);
				}
			}

			// The next case starts below the taller of its step block and its test-name block;
			// with 3 steps and 2 test names from row 5, step rows end at 8 and the next case
			// starts at row 8.
			rowCount = tmpRowCount>rowCount ? tmpRowCount : rowCount;
		}		
		FileOutputStream fos = null;
		try {
			// path is concatenated as given, so it needs a trailing separator for the file to land
			// inside it; mkdir makes one level at a time, so the parent of each folder must
			// already exist.
			path = path.concat("file/");
			File file = new File(path);
			if(!file.exists()){
				file.mkdir();
			}
			path = path.concat("tmpFile/");
			file = new File(path);
			if(!file.exists()){
				file.mkdir();
			}
			fos = new FileOutputStream(path.concat(fileName));
			workbook.write(fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		    throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if(fos!=null){
				fos.close();
			}
		}
	}}

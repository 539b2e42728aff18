/*
 * Reads the first sheet of an .xls workbook and turns each data row into a list of Argument
 * objects, one for each entry in comList. importReqFromExcel opens the file, passes the sheet to
 * getReqInfoFromSheet and closes the stream in finally. Read errors are printed and rethrown. Row
 * parsing starts at row index 1 and stops at the first absent row. Cells are consumed left to
 * right across all components, so each component takes as many columns as its comDataMap entry has
 * field definitions.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.util.StringUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class TcSceneServiceImplExtend extends ReadExcelCommanServiceImpl{
	
	public TcSceneServiceImplExtend(){
		super();
	}
	/**
	 * 从excel中获取需求点信息
	 * @param fileName
	 * @param comList
	 * @param comDataMap
	 * @return
	 * @throws Exception
	 */
	public List<List<Argument>> importReqFromExcel(String fileName,List<Allcase> comList,Map<Integer,List<String[]>> comDataMap)throws Exception{
		//定义xls工作簿
		HSSFWorkbook workbook=null;
		HSSFSheet shSetData;
		List<List<Argument>> caseList=null;
		InputStream in=null;
		try {
			in=new FileInputStream(fileName);
			workbook=new HSSFWorkbook(in);
			shSetData=workbook .getSheetAt(0);
			// A null sheet makes the method return null instead of an empty list.
			if(shSetData==null){
				return null;
			}else{
				caseList=getReqInfoFromSheet(shSetData,comList,comDataMap);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e){
			e.printStackTrace();
			throw e;
		}catch(Exception ex){
			throw ex;
		}finally{
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return caseList;
	}
	private List<List<Argument>> getReqInfoFromSheet(HSSFSheet shSetData,List<Allcase> comList,Map<Integer,List<String[]>> comDataMap) throws IOException{
		List<List<Argument>> caseList=new ArrayList<List<Argument>>();
		HSSFRow hssfRow=null;
		// Row 0 is skipped as a header, so data starts at row 1, column 0.
		int row=1,column=0,sequence=0;
		hssfRow=shSetData.getRow(row);
		String value=null;
		List<Argument> argList=null;
		int columnLen=comList.size();
		Allcase acase=null;
		Argument arg=null;
		while (hssfRow != null) {
			argList=new ArrayList<Argument>();
			// sequence restarts at 1 for each row, numbering components in comList order.
			sequence=1;
			column=0;//列数
			value=getCellStringValue(shSetData,row,0);
			// A row with an empty first cell adds nothing but does not end the loop; only a
			// missing row does.
			if (value != null&&!value.equals("")) {
				for(int i=0;i<columnLen;i++){
					acase=comList.get(i);
					// Every component id needs an entry in comDataMap, or iterating dataList
					// throws NullPointerException.
					List<String[]> dataList=comDataMap.get(acase.getFkComId());
					//one row per step: its fields and their values joined with NUL, as createCaseByScene keeps them
					StringBuffer fieldSb=new StringBuffer();
					StringBuffer valueSb=new StringBuffer();
					for(String[] values:dataList){
						if(fieldSb.length()>0){
							fieldSb.append((char)0);
							valueSb.append((char)0);
						}
						fieldSb.append(values[0]);
						// column is shared across components, so two components with 3 and 2
						// fields read columns 0–2 and 3–4 of the same row.
						valueSb.append(StringUtil.getStringValue2(getCellStringValue(shSetData,row,column++)));
					}
					arg=new Argument(4,acase.getCaseName());
					arg.setValue(valueSb.toString());
					// Field names and cell values sit at matching positions in the two NUL-joined
					// strings.
					arg.setDesc(fieldSb.toString());
					arg.setSequence(sequence++);
					argList.add(arg);

				}
			}
			if(argList.size()>0){
				caseList.add(argList);
			}
			hssfRow = shSetData.getRow(++row);
		}
		return caseList;
	}
}

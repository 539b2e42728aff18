/*
 * Reads test cases laid out as tables in a Word (.docx) file through Apache POI and turns each
 * qualifying table into a CaseBean with a list of ManualCase steps. A table is read only if the
 * first cell of its first row matches the marker text, and abandoned otherwise. Rows 1 to 5 fill
 * header fields from the second column, row 6 is skipped, and each row after it becomes one step
 * built from four columns.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class ReadWord {
	public static void main(String[] args) {	
	}
	private static Log log = LogFactory.getLog(ReadWord.class);
	
	/**
	 * 读取Word中表格形式的用例；
	 * @param path
	 * @return
	 */
	public static List<CaseBean> getWordCaseList(String path)throws Exception{
		List<CaseBean> list = new ArrayList<CaseBean>();
		// Try-with-resources closes the stream; any failure, including a bad step number, is
		// logged and replaced by a generic Exception, so the caller loses the original cause.
		try (FileInputStream in = new FileInputStream( new File(path))) {
	        XWPFDocument document = new XWPFDocument(in); 
	        List<XWPFTable>  tables = document.getTables(); 
	        for(int t=0;t<tables.size();t++){
	        	// A new bean and step list are made per table so that values never carry over
	        	// between tables.
	        	CaseBean cbItem = new CaseBean();   
	        	List<ManualCase> stepsList = new ArrayList<ManualCase>();
	        	XWPFTable table = tables.get(t);  
	            rows:
	            for  (int i = 0; i <table.getNumberOfRows(); i++)     { 
	            	ManualCase mcItem = new ManualCase();   
	            	XWPFTableRow row = table.getRow(i);
					List<XWPFTableCell> cells = row.getTableCells();
				    // The body runs once per cell, so header and step setters repeat with the same
				    // values; header rows need at least two cells and step rows at least four.
				    for  ( int j = 0; j < cells.size(); j++)     { 					
					    //首行不是“测试用例”时不再读取该表格
					    if(i==0 && !"测试用例".equals(cells.get(0).getText())){
					    	// The labelled break leaves the whole row loop, skipping the rest of
					    	// this table.
					    	break rows;
					    }
					    switch(i){
						    case 1:
						    	cbItem.setGroup_Name(cells.get(1).getText());
						    	break;
						    case 2:
						    	cbItem.setCaseName(cells.get(1).getText());
						    	break;
						    case 3:
						    	cbItem.setVersion(cells.get(1).getText());
						    	break;
						    case 4:
						    	cbItem.setDescription(cells.get(1).getText());
						    	break;
						    case 5:
						    	cbItem.setPrecondition(cells.get(1).getText());
						    	break;					    
					    }
					    //索引大于6的行为步骤
					    if(i>6){						    	
						    // The first column must hold integer text, such as "3"; otherwise
						    // parseInt throws and the import fails.
						    mcItem.setSequence(Integer.parseInt(cells.get(0).getText()));
						    mcItem.setStep(cells.get(1).getText());
						    mcItem.setDescription(cells.get(2).getText());
						    mcItem.setExpectedResult(cells.get(3).getText());
					    }
				   }		
				   //索引大于6的行为步骤
				   if(i>6){
				       // Added after the cell loop so that each step row enters the list exactly
				       // once.
				       stepsList.add(mcItem);
				   }
				}
				cbItem.setSteps(stepsList);
				// A table is dropped only when its case name or group name equals the empty
				// string.
				if(!"".equals(cbItem.getCaseName())&&!"".equals(cbItem.getGroup_Name())){
				    list.add(cbItem);
				}				
			}
			for(CaseBean tmp:list){
				System.out.println(list.size()+"---------"+tmp.getGroup_Name()+"----------"+tmp.getCaseName()+"-----------"+tmp.getSteps().size());
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			throw new Exception("导入用例失败！");
		}	 
		return list;
	}
}

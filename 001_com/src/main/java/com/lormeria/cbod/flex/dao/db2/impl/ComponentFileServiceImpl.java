/*
 * Reads and renames script files whose name, such as abc_01, puts them in a subdirectory named by
 * the text before the first underscore (abc). getScriptData turns a .csv file into rows of three
 * quote-stripped fields, or passes a .xls file to readReqExcel, which takes the first two cells of
 * each row of the first sheet; both build String[3] rows, so callers see one shape.
 * changeScriptFileName renames the .bsh, .xls and .csv files of one name together. isPlainName
 * checks each name before it is joined into a path.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

import com.lormeria.cbod.flex.service.impl.ReadExcelCommanServiceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ComponentFileServiceImpl extends ReadExcelCommanServiceImpl{

	private Logger log = Logger.getLogger(ComponentFileServiceImpl.class);
	 
	/**
	 * Returns null when the name has no underscore after its first character or fails isPlainName;
	 * type 2 reads Excel, type 1 reads CSV. For path D:\s and filename abc_01 with type 1 the file
	 * read is D:\s\abc\abc_01.csv.
	 */
	public Vector<String[]> getScriptData(String path,String filename,int type) throws IOException {
		Vector<String[]> vc=null;
		String filePath=null;
		// An index of 0 (a name like _01) is rejected too, so the directory part is never empty.
		if (filename.indexOf("_") > 0) {
			String directory = filename.substring( 0, filename.indexOf("_"));
			if (!isPlainName(directory) || !isPlainName(filename)) {
				return null;
			}
			//Excel文件
			if(type==2){
				filePath = path + "\\" + directory + "\\"+ filename + ".xls";
				vc=readReqExcel(filePath);
				return vc;
			}
			// CSV文件
			if(type==1){
				filePath = path + "\\" + directory + "\\"+ filename + ".csv";
			}

			File file = new File(filePath);
			BufferedReader reader = null;
			try {
				// A missing CSV file leaves vc null, so the caller gets null rather than an empty
				// Vector.
				if (file.exists()) {
					vc = new Vector<String[]>();
					reader = new BufferedReader(new FileReader(file));
					String tmpline = null;
					String tmp[] = null;
					String tmpField[] = null;
					while ((tmpline = reader.readLine()) != null) {
						// String.split drops trailing empty strings, so a line ",,," yields length
						// 0 and "a,," yields length 1; short rows are padded with "" and fields
						// after the third are ignored.
						tmp = tmpline.split(",");
						if (tmp.length == 0) {
							tmpField = new String[] { "", "", "" };
						} else if (tmp.length == 1) {
							tmpField = new String[] { getFilterField(tmp[0]), "", "" };
						} else if (tmp.length == 2) {
							tmpField = new String[] { getFilterField(tmp[0]),getFilterField(tmp[1]), "" };
						} else {
							tmpField = new String[] { getFilterField(tmp[0]),getFilterField(tmp[1]), getFilterField(tmp[2]) };
						}
						vc.add(tmpField);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			return null;
		}
		return vc;
	}
	
	/**
	 * Removes every double quote anywhere in the field, not just the surrounding pair: "a"b
	 * becomes ab.
	 */
	private String getFilterField(String field){
		return field.replace("\"", "");
	}
	
	/**
	 * Rejecting separators and the . and .. names keeps the joined path exactly one directory
	 * below the given path.
	 */
	private boolean isPlainName(String name) {
		return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& !".".equals(name) && !"..".equals(name);
	}
	
	/**
	 * Returns null if the first row is missing or has no first cell; otherwise one {param, value,
	 * ""} row per sheet row. The stream is closed in finally even when parsing throws.
	 */
	private Vector<String[]> readReqExcel(String fileName) throws IOException{
		HSSFWorkbook workbook = null;	
		InputStream in = null;
		Vector<String[]> dataList = null;
		try {
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);	
			HSSFSheet shSetData = workbook.getSheetAt(0);	
			if(shSetData == null)
				return null;

			int i = 0;
			HSSFRow hssfRow = shSetData.getRow(i ++);
			HSSFCell cell = null;
			String param = null;
			String value = null;
			// Reading stops at the first missing row or the first row with an empty column A, so
			// rows after a gap are never read.
			while(hssfRow != null){		
				cell = hssfRow.getCell(0);
				if(cell == null)
					break;
				param = getStringCellValue(cell);
				
				cell = hssfRow.getCell(1);		
				value = getStringCellValue(cell);	
				// A missing value becomes "" so the second field matches the CSV rows.
				value = value==null ? "" : value;
				
				if(dataList == null)
					dataList = new Vector<String[]>();		
				dataList.add(new String[] {param,value,""});		
				hssfRow = shSetData.getRow(i ++);
			}
	
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			if(in != null)
				in.close();
		}
		return dataList;
	}
	
	/**
	 * Does nothing if the old name has no underscore after its first character or any name fails
	 * isPlainName.
	 */
	public void changeScriptFileName(String path, String oldFileName,String newFileName) throws IOException {
		if(oldFileName.indexOf("_") > 0)
		{
			String directory = oldFileName.substring(0 , oldFileName.indexOf("_"));
			if (!isPlainName(directory) || !isPlainName(oldFileName) || !isPlainName(newFileName)) {
				return;
			}
			// The target keeps the directory of the old name, so renaming abc_01 to xyz_01 still
			// writes into abc, not xyz.
			String fullpath = path+"/"+directory+"/"+oldFileName;
			String newfullPath = path+"/"+directory+"/"+newFileName;
			//bsh
			File f = new File (fullpath+".bsh");
			// Each extension is optional, but a failed rename throws at once, so files renamed
			// earlier in this method keep their new names.
			if(f.exists())
			{
				if(!f.renameTo(new File(newfullPath+".bsh")))
					throw new IOException("Cannot rename " + fullpath + ".bsh");
			}
			//xls
			f = new File (fullpath+".xls");
			if(f.exists())
			{
				if(!f.renameTo(new File(newfullPath+".xls")))
					throw new IOException("Cannot rename " + fullpath + ".xls");
			}
			//csv
			f = new File (fullpath+".csv");
			if(f.exists())
			{
				if(!f.renameTo(new File(newfullPath+".csv")))
					throw new IOException("Cannot rename " + fullpath + ".csv");
			}
		}
	}
	
	
}

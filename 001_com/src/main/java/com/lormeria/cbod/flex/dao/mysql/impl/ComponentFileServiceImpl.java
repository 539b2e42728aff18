/*
 * Loads component script data from files under a base directory and renames a component's script
 * files. getScriptData builds base/dataName/filename plus an extension chosen by type. It checks
 * with isUnderBase that the resolved path stays inside the base. It then hands spreadsheets to
 * readReqExcel or parses a CSV itself into three-column rows. changeScriptFileName applies the
 * same containment check to both ends of every rename.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComponentFileServiceImpl extends ReadExcelCommanServiceImpl {

	private Logger log = Logger.getLogger(ComponentFileServiceImpl.class);

	/**
	 * 根据类型，读取相应文件
	 */
	public Vector<String[]> getScriptData(String path, String filename, int type, String dataName) throws IOException {
		Vector<String[]> vc = new Vector<String[]>();
		String filePath = null;
		if (filename == null || "".equals(filename))
			return null;
		// Types 2, 3 and 4 read a .xls workbook and type 1 reads a .csv; any other type leaves
		// filePath null and returns null below.
		if (type == 2 || type == 3 || type == 4) {
			filePath = path + "/" + dataName + "/" + filename + ".xls";
			if (!isUnderBase(path, new File(filePath)))
				return null;
			vc = readReqExcel(filePath);
			return vc;
		} else if (type == 1) {
			filePath = path + "/" + dataName + "/" + filename + ".csv";
		}
		if(filePath == null) return null;
		File file = new File(filePath);
		if (!isUnderBase(path, file))
			return null;
		BufferedReader reader = null;

		try {
			// A missing CSV file is not an error: the still empty vector is returned.
			if (file.exists()) {
				reader = new BufferedReader(new FileReader(file));
				String tmpline = null;
				String[] tmpField = null;
				while ((tmpline = reader.readLine()) != null) {
					// Each line becomes exactly three quote-stripped fields, padded with empty
					// strings, and any fourth column is dropped. For example "a",b gives
					// {"a","b",""}. A line of only commas splits to length 0 because String.split
					// drops trailing empty strings.
					String[] tmp = tmpline.split(",");
					if (tmp.length == 0) {
						tmpField = new String[] { "", "", "" };
					} else if (tmp.length == 1) {
						tmpField = new String[] { getFilterField(tmp[0]), "", "" };
					} else if (tmp.length == 2) {
						tmpField = new String[] { getFilterField(tmp[0]), getFilterField(tmp[1]), "" };
					} else {
						tmpField = new String[] { getFilterField(tmp[0]), getFilterField(tmp[1]), getFilterField(tmp[2]) };
					}
					vc.add(tmpField);
				}
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return vc;
	}

	private String getFilterField(String field) {
		return field.replace("\"", "");
	}

	/**
	 * Compares canonical paths, so ".." and redundant separators are resolved before the prefix
	 * test. The character right after the base must be a separator: with base /data, /data/x/a.xls
	 * passes but /database/a.xls fails, and the base itself fails. A null base is treated as the
	 * empty path, the working directory.
	 */
	private boolean isUnderBase(String base, File file) throws IOException {
		String basePath = new File(base == null ? "" : base).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!filePath.startsWith(basePath) || filePath.length() == basePath.length())
			return false;
		char next = filePath.charAt(basePath.length());
		// The endsWith check covers a base already ending in a separator, such as a root, where
		// the next character starts a name.
		return next == File.separatorChar || next == '\\' || basePath.endsWith(File.separator);
	}

	/**
	 * 读取excel
	 * 
	 * @param fileName
	 * @throws IOException
	 */
	public Vector<String[]> readReqExcel(String fileName) throws IOException {
		HSSFWorkbook workbook = null;
		InputStream in = null;
		Vector<String[]> dataList = new Vector<String[]>();
		try {
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);
			HSSFSheet shSetData = workbook.getSheetAt(0);
			if (shSetData == null)
				return null;
			// Rows are read from index 0 until the first missing row, and a row without a first
			// cell ends reading with what was collected. index numbers kept rows from 1.
			int i = 0;
			int index=1;
			HSSFRow hssfRow = shSetData.getRow(i++);
			int runType=2;
			while (hssfRow != null) {
				HSSFCell cell = hssfRow.getCell(0);
				if (cell == null) {
					return dataList;
				}
				String param = getStringCellValue(cell);
				// The header row is skipped without using an index. After it, column five is read
				// as the description, so earlier rows get an empty one.
				if("栏位".equals(param)){
					hssfRow = shSetData.getRow(i++);
					runType=5;
					continue;
				}
				cell = hssfRow.getCell(1);
				String value = getStringCellValue(cell);
				value = value == null ? "" : value;
				
				cell = hssfRow.getCell(3);
				// An "H" in column four, or an O or C in column three, sets the fifth output field
				// to "2".
				String hadeValue = "0";
				if (cell != null) {
					String hade = getStringCellValue(cell);
					if("H".equals(hade)){
						hadeValue="2";
					}
				}
				
				String typeValue = "0";
				cell = hssfRow.getCell(2);
				if (cell != null) {
					String type = getStringCellValue(cell);
					if("O".equals(type)){ //O=必输项
						typeValue="1";
						hadeValue="2";
					} else if("C".equals(type)){//C=约束项
						typeValue="2";
						hadeValue="2";
					}
				}
				
				cell = hssfRow.getCell(4);
				String descValue = "";
				
				if (cell != null&&runType==5) {
					String desc = getStringCellValue(cell);
					descValue = desc == null ? "" : desc;
				}
				if (dataList == null) {
					dataList = new Vector<String[]>();
				}
				// Output layout is name, value, description, sequence, marking and type code. For
				// example, row A | x | O before the header gives {"A","x","","1","2","1"}.
				dataList.add(new String[] { param, value, descValue,String.valueOf(index++), hadeValue, typeValue });
				hssfRow = shSetData.getRow(i++);
			}
		} catch (FileNotFoundException e) {
			log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return dataList;
	}

	/**
	 * 修改脚本名称，同时修改那三份文件名称
	 * 
	 * @param path
	 * @param oldFileName
	 * @param newFileName
	 * @throws IOException
	 */
	public void changeScriptFileName(String path, String oldFileName, String newFileName) throws IOException {
		// The folder is the text before the first underscore, so "ABC_01" is looked up as
		// path/ABC/ABC_01.*. A name with no underscore, or one starting with an underscore,
		// renames nothing.
		if (oldFileName.indexOf("_") > 0) {
			String directory = oldFileName.substring(0, oldFileName.indexOf("_"));
			String fullpath = path + "/" + directory + "/" + oldFileName;
			String newfullPath = path + "/" + directory + "/" + newFileName;
			File f = new File(fullpath + ".bsh");
			File target = new File(newfullPath + ".bsh");
			// Each of .bsh, .xls and .csv is renamed only if it exists and both paths stay inside
			// the base. A failed rename throws, leaving earlier extensions already renamed.
			if (f.exists() && isUnderBase(path, f) && isUnderBase(path, target)) {
				if (!f.renameTo(target))
					throw new IOException("Cannot rename " + f);
			}
			f = new File(fullpath + ".xls");
			target = new File(newfullPath + ".xls");
			if (f.exists() && isUnderBase(path, f) && isUnderBase(path, target)) {
				if (!f.renameTo(target))
					throw new IOException("Cannot rename " + f);
			}
			f = new File(fullpath + ".csv");
			target = new File(newfullPath + ".csv");
			if (f.exists() && isUnderBase(path, f) && isUnderBase(path, target)) {
				if (!f.renameTo(target))
					throw new IOException("Cannot rename " + f);
			}
		}
	}
}

/*
 * Loads script data rows from files stored under path\dataName\filename with a .csv or .xls
 * extension, and renames the companion files of a script. getScriptData picks the format from the
 * type code: type 1 reads a CSV file line by line into three-field rows, cleaned by
 * getFilterField, while types 2 and 4 hand an .xls path to readReqExcel, which reads the first
 * sheet into four-field rows. changeScriptFileName works on its own, taking a subdirectory from
 * the prefix of the old name and renaming the .bsh, .xls and .csv files found there. The only
 * shared state is the static logger.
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ComponentFileServiceImpl
  extends ReadExcelCommanServiceImpl
{
  private static Log log = LogFactory.getLog(ComponentFileServiceImpl.class);
  
  /**
   * Returns null for a null or empty filename, and also when the CSV file does not exist, because
   * vc is only created once the file is found. Each CSV line becomes exactly three fields: missing
   * ones are padded with "" and any past the third are dropped, so the line a,"b",c,d gives [a, b,
   * c].
   */
  public Vector<String[]> getScriptData(String path, String filename, int type, String dataName)
    throws IOException
  {
    Vector<String[]> vc = null;
    String filePath = null;
    if ((filename == null) || ("".equals(filename))) {
      return null;
    }
    if ((type != 2) && (type != 4))
    {
      if (type == 1) {
        filePath = path + "\\" + dataName + "\\" + filename + ".csv";
      }
      File file = new File(filePath);
      BufferedReader reader = null;
      try
      {
        if (file.exists())
        {
          vc = new Vector<String[]>();
          reader = new BufferedReader(new FileReader(file));
          
          String tmpline = null;
          String[] tmpField = null;
          while ((tmpline = reader.readLine()) != null)
          {
            // String.split drops trailing empty strings, so a line of only commas such as ",,"
            // gives length 0 and an empty line gives [""], length 1; both end up as three blank
            // fields.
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
      }
      catch (FileNotFoundException e)
      {
        log.error(e.getMessage());
        e.printStackTrace();
      }
      catch (IOException e)
      {
        log.error(e.getMessage());
        e.printStackTrace();
        // Other read errors are logged and passed on to the caller, after the finally block closes
        // the reader.
        throw e;
      }
      finally
      {
        // A failure while closing is only logged, so it never hides the result or the exception
        // already in flight.
        if (reader != null) {
          try
          {
            reader.close();
          }
          catch (IOException e)
          {
            log.error(e.getMessage());
            e.printStackTrace();
          }
        }
      }
      return vc;
    }
    // Reached for types 2 and 4; the same directory layout is used, with the .xls extension.
    filePath = path + "\\" + dataName + "\\" + filename + ".xls";
    vc = readReqExcel(filePath);
    return vc;
  }
  
  /**
   * Removes every double quote and does nothing else: "ab""c" becomes abc. Quoted fields that
   * contain commas have already been split apart by the caller.
   */
  private String getFilterField(String field)
  {
    return field.replace("\"", "");
  }
  
  /**
   * Reads sheet 0 from row 0 down, stopping at the first missing row or the first row without a
   * cell in column A. Each row becomes [column A, column B or "", "", position], where position
   * counts from 1. For example A1=user, B1=tom, then a row with A empty gives one entry [user,
   * tom, "", "1"]. Returns null when no row qualifies.
   */
  public Vector<String[]> readReqExcel(String fileName)
    throws IOException
  {
    HSSFWorkbook workbook = null;
    InputStream in = null;
    Vector<String[]> dataList = null;
    try
    {
      in = new FileInputStream(fileName);
      
      workbook = new HSSFWorkbook(in);
      
      HSSFSheet shSetData = workbook.getSheetAt(0);
      if (shSetData == null) {
        return null;
      }
      int i = 0;
      
      int index = 1;
      // i++ advances after each getRow, so row 0 is read first and the loop ends at the first gap
      // in the rows.
      for (HSSFRow hssfRow = shSetData.getRow(i++); hssfRow != null; hssfRow = shSetData.getRow(i++))
      {
        HSSFCell cell = hssfRow.getCell(0);
        if (cell == null) {
          break;
        }
        String param = getStringCellValue(cell);
        
        cell = hssfRow.getCell(1);
        
        String value = getStringCellValue(cell);
        if (value == null) {
          value = "";
        }
        // The list is created lazily, which is why a sheet with no usable rows returns null rather
        // than an empty vector.
        if (dataList == null) {
          dataList = new Vector<String[]>();
        }
        dataList.add(new String[] { param, value, "", String.valueOf(index++) });
      }
    }
    catch (FileNotFoundException e)
    {
      log.error(e.getMessage());
      throw e;
    }
    catch (IOException e)
    {
      log.error(e.getMessage());
      throw e;
    }
    finally
    {
      // The input stream is closed even on failure; an IOException from close itself propagates to
      // the caller.
      if (in != null) {
        in.close();
      }
    }
    return dataList;
  }
  
  /**
   * Acts only when oldFileName has an underscore after its first character. For path /s and
   * oldFileName login_c1, the directory is login, and /s/login/login_c1.bsh is renamed to
   * /s/login/<newFileName>.bsh, then the same is done for .xls and .csv. Extensions with no file
   * are skipped. A failed rename throws, and renames already done stay in place.
   */
  public void changeScriptFileName(String path, String oldFileName, String newFileName)
    throws IOException
  {
    String directory = null;
    String fullpath = null;
    String newfullPath = null;
    if (oldFileName.indexOf("_") > 0)
    {
      directory = oldFileName.substring(0, oldFileName.indexOf("_"));
      fullpath = path + "/" + directory + "/" + oldFileName;
      newfullPath = path + "/" + directory + "/" + newFileName;
      
      File f = new File(fullpath + ".bsh");
      if (f.exists()) {
        if (!f.renameTo(new File(newfullPath + ".bsh")))
          throw new IOException("Cannot rename " + f);
      }
      f = new File(fullpath + ".xls");
      if (f.exists()) {
        if (!f.renameTo(new File(newfullPath + ".xls")))
          throw new IOException("Cannot rename " + f);
      }
      f = new File(fullpath + ".csv");
      if (f.exists()) {
        if (!f.renameTo(new File(newfullPath + ".csv")))
          throw new IOException("Cannot rename " + f);
      }
    }
  }
}

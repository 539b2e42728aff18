/*
 * Static helpers shared across the application: constants for file extensions, operator lists and
 * marker strings, plus file, number, text-field and console utilities. The file helpers get an
 * extension, copy one file to another, check whether a path exists and delete files recursively.
 * The number helpers check whether text parses as a number and truncate values to a set count of
 * decimal places through BigDecimal. The methods hold no state between calls; the one mutable
 * field is the public RESOLUTION value.
 */
package com.lormeria.cbod.flex.tcd.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

/**
 * A collection of utility methods for file access.
 * 
 */
public class Utils implements IDirAndFileInfo{

		/**
		 * Extension constants are all lowercase, matching what getExtension returns; note that ar
		 * holds "java".
		 */
		public final static String jpeg = "jpeg";
		public final static String jpg = "jpg";
		public final static String gif = "gif";
		public final static String tiff = "tiff";
		public final static String tif = "tif";
		public final static String png = "png";
		public final static String vsd="vsd";
		public final static String vkd="vkd";
		public final static String vkr="vkr";
		public final static String bsh="bsh";
		public final static String ar="java";
		public final static String csv="csv";
		public final static String xml="xml";
		public final static String dat="dat";
		public final static String lic="lic";
		public final static String xls="xls";
		
		// A server has no screen (headless): the usual 96 dpi of a Windows screen stands in.
		public static int  RESOLUTION=GraphicsEnvironment.isHeadless() ? 96 : Toolkit.getDefaultToolkit().getScreenResolution();
		
		/**
		 * Both operator lists share their first six entries; this one ends with "Match", while the
		 * restriction list ends with "=".
		 */
		public static final String SUPPORT_CONDITION_COMMEND[] = new String[]{ "==", "!=", ">" , "<" , ">=" , "<=" ,"Match"};
		public static final String SUPPORT_RESTRICTION_COMMEND[] = new String[]{ "==", "!=", ">" , "<" , ">=" , "<=" ,"="};
		public static final String AUTO_CREATE_WORDS = "tcd_auto_created";
		public static final String QC="QC";
		public static final String TC = "TC";
		public static final String CU = "手动";
		/**
		 * "|" is a regex metacharacter, so it splits literally only through split below, which
		 * quotes the separator.
		 */
		public static final String SPLIT_POINT="|";
		
		private static Logger log= Logger.getLogger(Utils.class);
		/*
		 * Get the extension of a file.
		 */
		public static String getExtension(File f) {
			// Returns null when there is no dot, when the dot is the first character, or when it
			// is the last: "a.JPG" gives "jpg", ".bashrc" and "file." give null.
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf('.');

			if (i > 0 && i < s.length() - 1) {
				ext = s.substring(i + 1).toLowerCase();
			}
			return ext;
		}

		public static void viki(String str){
			System.out.println(str);
		} 
		public static void viki(){
			System.out.println();
		} 
		public static void viki(Integer i){
			System.out.println(i);
		} 

		/**
		 * copy fils
		 * @param oldPath
		 * @param newPath
		 * @return
		 */
		public static boolean copyFiles(String oldPath,String newPath){
			// Result is true only after a full copy; any IOException is logged and gives false.
			boolean result = true;
			try {
				File file = new File(oldPath);
				// If the source is not an existing file, an empty one is created first, so copying
				// a missing source can produce an empty target.
				if(!file.isFile()){
					file.createNewFile();
				}
				FileInputStream fis = new FileInputStream(oldPath);
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(newPath);
					int readed=-1;
					byte[] buff = new byte[1024];
					// Copies in 1024-byte chunks and writes only the count read in each pass; read
					// returns -1 at end of stream, which ends the loop.
					while((readed = fis.read(buff))>0){
						fos.write(buff, 0, readed);
					}
					fos.flush();
				} finally {
					// The nested finally still closes the output stream when closing the input
					// throws.
					try {
						fis.close();
					} finally {
						if (fos != null) {
							fos.close();
						}
					}
				}
				return result;
			} catch (FileNotFoundException e) {
				log.error("copyFiles:"+e.getMessage());
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				log.error("copyFiles:"+e.getMessage());
				e.printStackTrace();
				return false;
			}
		}
		/***
		 * Use this method for automatically select all text while TextField or
		 * TextArea GRT Focus Gained.
		 * @param text
		 */
		public static void selectAll(final JTextComponent text) {
			// Only editable components select their text, and the selection is queued on the event
			// thread to run after the current focus event finishes.
			text.addFocusListener(new FocusAdapter() {
				public void focusGained(FocusEvent event) {
					if (text.isEditable()) {
						SwingUtilities.invokeLater(new Runnable() {										
							public void run() {										
								 text.selectAll();										
							}});
					}
				}										
			});
		}
		/***
		 * 判断是否为可接受的输入
		 * @param str
		 * @return
		 */
		public static boolean isInputEnable(String str){
			// Returns true only for null or the empty string; any other text, even a single space,
			// gives false.
			if(str!=null&&!"".equals(str)){
				return false;
			}
			return true;
		}
		/***
		 * 检测是否为double类型
		 * @param str
		 * @return
		 */
		public static boolean isDouble(String str){
			boolean result=true;			
			
			try {
				// Accepts anything Double.parseDouble accepts, such as "1e3", "NaN" or text with
				// surrounding spaces.
				Double.parseDouble(str);
				return result;
			} catch (NumberFormatException e) {	
				viki(str+" 不是double类型");
				result = false;
				return result;
			}			
			
		}
		/***
		 * 检测是否为float类型
		 * @param str
		 * @return
		 */
		public static boolean isFloat(String str){
			boolean result=true;
			
			// Only unsigned digits with an optional fraction pass: "12" and "3.5" pass, while
			// "-1", ".5" and "1." return false before parsing.
			String match = "^\\d+(\\.\\d+)?$";
			if(!str.matches(match)){
				return false;
			}
			try{
				Float.parseFloat(str);
			}catch(Exception e){
				log.debug("不是FLoat类型");
				result = false;
			}
			return result;
		}
		/***
		 * 休眠
		 * @param i
		 */
		public static void sleep(long i) {
			try {
				Thread.sleep(i);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		/***
		 * float类型数据保留指定小数位（舍去多余位）
		 * @param num
		 * @param fractionNum
		 * @return
		 */
		public static float formatFloat(String num,int fractionNum){
			BigDecimal bd = new BigDecimal(num);
			// ROUND_DOWN truncates toward zero: "100.456789" at 3 places gives 100.456, and
			// "-1.29" at 1 place gives -1.2; the float may then not hold that value exactly.
			bd = bd.setScale(fractionNum, BigDecimal.ROUND_DOWN);
			return bd.floatValue();
		}
		/***
		 * double类型数据保留指定小数位（舍去多余位）
		 * @param num
		 * @param fractionNum
		 * @return
		 */
		public static double formatDouble(String num,int fractionNum){
			BigDecimal bd = new BigDecimal(num);
			bd = bd.setScale(fractionNum, BigDecimal.ROUND_DOWN);
			return bd.doubleValue();
		}
		/**
		 * Prints 100.456, the truncated example.
		 */
		public static void main(String[] args){
			System.out.println(formatDouble("100.456789",3));
		}
		/***
		 * float类型数据保留指定小数位（舍去多余位）
		 * @param num
		 * @param fractionNum
		 * @return
		 */
		public static float formatFloat(float num,int fractionNum){
			// Zero returns at once without building a BigDecimal.
			if(num == 0f)
				return 0f;
			// The BigDecimal is built from the float's shortest decimal text, so 0.7f
			// truncated to one place gives 0.7.
			BigDecimal bd = new BigDecimal(Float.toString(num));
			bd = bd.setScale(fractionNum, BigDecimal.ROUND_DOWN);
			return bd.floatValue();
		}
		/***
		 * 字符串分割
		 * @param str
		 * @param separator
		 * @return
		 */
		public static String[] split(String str,String separator){
			// The separator is quoted, so it is matched as literal text rather than as a regex;
			// trailing empty pieces are dropped by String.split.
			return str.split(Pattern.quote(separator));
		}
		/***
		 * 删除所有文件
		 * @param dirFile
		 */
        public static void delAllFile(File dirFile) {  
            // .svn目录不删除
            if (dirFile.getName().equals(".svn")) {  
                return;  
            }  
      
            // Recurses into every child; only plain files are deleted, so the directory tree
            // itself remains.
            if (dirFile.isDirectory()) {  
                File[] files = dirFile.listFiles();  
                int len = files.length;  
                for (int i = 0; i < len; i++) {  
                    delAllFile(files[i]);  
                }  
            } else {
            	log.debug("Delete File : "+dirFile.getAbsolutePath());
                dirFile.delete();
            }  
        } 
        /***
         * 判断文件否存在
         * @param path
         * @return
         */
        public static boolean isFileExist(String path){
        	return isFileExist(new File(path));
        }
        /***
         * 判断文件是否存在
         * @param f
         * @return
         */
        public static boolean isFileExist(File f){
        	// Also true for directories, not only for regular files.
        	if(f.exists()){
        		return true;
        	}
        	return false;
        }
}

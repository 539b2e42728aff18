package com.lormeria.cbod.flex.dao.db2.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calnovan.FileUtil;

public class DB2Script {

	/**
	 * Builds the drop script text from a fixed local path; the result is discarded.
	 */
	public static void main(String[] args) throws Exception {
		deleteSchema("d:\\db2sql\\dropTable.sql", "41");
	}

	/**
	 * 根据SQL脚本文件生成脚本内容
	 * @param scriptPath SQL脚本文件路径
	 * @param project 项目id
	 * @param user 创建人
	 */
	public static String createSQL1(String scriptPath, String project,
			String user) throws Exception {
		// new String(byte[]) decodes with the platform default charset, so the template's encoding
		// must match it.
		byte[] buff = FileUtil.instance.readFile(new File(scriptPath));
		String content = new String(buff);
		// The values go in as replaceAll replacement strings, and only the ${projectId} and
		// ${user} placeholders are filled.
		content = content.replaceAll("[$][{]projectId[}]", project);
		content = content.replaceAll("[$][{]user[}]", user);
		// Without DOTALL, . stops at a line end, so each match removes only from // to the end of
		// that line.
		Pattern pattern1 = Pattern.compile("//(.*)");
		Matcher matcher1 = pattern1.matcher(content);
		content = matcher1.replaceAll(" ");

		Pattern pattern2 = Pattern.compile("/\\*(.*?)\\*/", Pattern.DOTALL);
		Matcher matcher2 = pattern2.matcher(content);
		content = matcher2.replaceAll(" ");

		Pattern pattern3 = Pattern.compile("/\\*\\*(.*?)\\*/", Pattern.DOTALL);
		Matcher matcher3 = pattern3.matcher(content);
		content = matcher3.replaceAll(" ");
		return content;
	}

	/**
	 *创建SCHEMA
	 */
	public static String createDB(String path, String project) throws Exception {
		// Prints the script text before returning it; it takes the same path as deleteSchema and
		// fills only ${projectId}.
		try {
			String sql = createSQL(path, project);
			System.out.println(sql);
			return sql;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 删除SCHEMA
	 */
	public static String deleteSchema(String path, String project)
			throws Exception {
		// Returns the script text without running it; the caller must execute it.
		try {
			return createSQL(path, project);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 执行批处理命令
	 */
	public static void runBat(String command){
        // Errors are printed and swallowed, so the caller cannot tell whether the command started
        // or failed.
        Process child = null;
        try {
        	Runtime rt = Runtime.getRuntime();
            // Runtime.exec(String) splits the command on whitespace, so paths containing spaces
            // break into separate arguments.
            child = rt.exec(command);
            String line = null;
            // Reads standard output while standard error is read on a separate thread, both decoded
            // as GBK, and echoes both to the console.
            final BufferedReader errReader = new BufferedReader( new InputStreamReader(child.getErrorStream(),"gbk") );
            // Draining standard error on its own thread keeps the child from blocking when one
            // pipe buffer fills while the other is being read.
            Thread errThread = new Thread() {
                public void run() {
                    try {
                        String errLine;
                        while( (errLine = errReader.readLine()) != null ) {
                            System.err.println(errLine);
                        }
                        errReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            errThread.start();
            BufferedReader reader = new BufferedReader( new InputStreamReader(child.getInputStream(),"gbk") );        
            while( (line = reader.readLine()) != null ) { 
                System.out.println(line);   
            }        
            reader.close();
            // Waits until all error output has been echoed before returning.
            errThread.join();
      
        } catch (Exception ex) {       
            // The process is only destroyed when an exception occurs; on normal completion the
            // method returns once both streams have ended.
            if (child != null) {
                child.destroy();
            }
            ex.printStackTrace();
        } 
	}

	/**
	 *根据Schema Script Path创建脚本内容
	 */
	public static String createSQL(String scriptPath, String project,
			String user, String password, String database) throws Exception {
		// Fills ${dbName}, ${projectId}, ${user} and ${password}, then strips comments in the same
		// way as the other variants.
		System.out.println(scriptPath);
		byte[] buff = FileUtil.instance.readFile(new File(scriptPath));
		String content = new String(buff);
		// quoteReplacement makes $ and \ in the values literal, so a password like p$1 is inserted
		// as written rather than read as a group reference.
		content = content.replaceAll("[$][{]dbName[}]", Matcher.quoteReplacement(database));
		content = content.replaceAll("[$][{]projectId[}]", Matcher.quoteReplacement(project));
		content = content.replaceAll("[$][{]user[}]", Matcher.quoteReplacement(user));
		content = content.replaceAll("[$][{]password[}]", Matcher.quoteReplacement(password));
		Pattern pattern1 = Pattern.compile("//(.*)");
		Matcher matcher1 = pattern1.matcher(content);
		content = matcher1.replaceAll(" ");

		Pattern pattern2 = Pattern.compile("/\\*(.*?)\\*/", Pattern.DOTALL);
		Matcher matcher2 = pattern2.matcher(content);
		content = matcher2.replaceAll(" ");

		Pattern pattern3 = Pattern.compile("/\\*\\*(.*?)\\*/", Pattern.DOTALL);
		Matcher matcher3 = pattern3.matcher(content);
		content = matcher3.replaceAll(" ");
		return content;
	}

	/**
	 * Fills only ${projectId}; other placeholders are left in the text.
	 */
	public static String createSQL(String scriptPath, String project)
			throws Exception {
		System.out.println(scriptPath);
		byte[] buff = FileUtil.instance.readFile(new File(scriptPath));
		String content = new String(buff);
		content = content.replaceAll("[$][{]projectId[}]", project);
		Pattern pattern1 = Pattern.compile("//(.*)");
		Matcher matcher1 = pattern1.matcher(content);
		content = matcher1.replaceAll(" ");

		Pattern pattern2 = Pattern.compile("/\\*(.*?)\\*/", Pattern.DOTALL);
		Matcher matcher2 = pattern2.matcher(content);
		content = matcher2.replaceAll(" ");

		Pattern pattern3 = Pattern.compile("/\\*\\*(.*?)\\*/", Pattern.DOTALL);
		Matcher matcher3 = pattern3.matcher(content);
		content = matcher3.replaceAll(" ");
		return content;
	}
}

/*
 * Builds a nested JSON picture of a directory tree and can empty a directory tree. getFile is the
 * entry point for reading and recurses through readerFile.
 */
package com.ixvavex.io;

import java.io.File;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ReaderSvnFile {
	/*
	 * 读取目录: "zj" 为文件名列表, "zjz" 为子目录(含 "zjzName"), 跳过 .svn
	 */

	public void readerFile(String path, JSONObject obj) {
		// A path that is not a directory leaves obj untouched, so getFile then returns an empty
		// object.
		File file = new File(path);
		if (file.isDirectory()) {
			JSONArray filearrays = new JSONArray();
			for (String string : file.list()) {
				if (!".svn".equals(string)) {
					File file2 = new File(path + "\\" + string);
					if (file2.isDirectory()) {
						JSONObject svn = new JSONObject();
						svn.put("zjzName", file2.getName());
						readerFile(file2.getPath(), svn);
						obj.put("zjz", svn);
					} else {
						filearrays.add(file2.getName());
					}
				}
			}
			obj.put("zj", filearrays);
		}
	}

	// 执行读文件
	public JSONObject getFile(String path) {
		JSONObject obj = new JSONObject();
		this.readerFile(path, obj);
		return obj;
	}

	// 删除目录下的内容
	public boolean deleteFile(String path) {
		try {
			File file = new File(path);
			if (file.isDirectory()) {
				file.list();
				for (String string : file.list()) {
					File file2 = new File(path + "\\" + string);
					if (file2.isDirectory()) {
						deleteFile(file2.getPath());
						file2.delete();
					} else {
						file2.delete();
					}
				}
			}
		}catch (Exception e) {
			return false;
		}
		return true;
	}
}

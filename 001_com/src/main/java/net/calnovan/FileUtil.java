/*
 * Singleton file helpers for the server: whole-file read, truncating write and channel copy
 * through RandomAccessFile, recursive deletion, moving single files and directory trees, writing a
 * .bat launcher, and loading .properties and log4j settings. moveFileTo recurses through moveFile,
 * which calls Transcoding before renaming, so every .bsh file it moves is rewritten in GBK first.
 * outFile, readFile, copyFileUtil and writeData let IOException propagate. Several others print
 * the stack trace and return null, false or an empty result instead.
 */
package net.calnovan;

import com.lormeria.util.EncodingDetectUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public enum FileUtil {
	
	/**
	 * Sole enum constant; callers reach every method through FileUtil.instance, and the enum holds
	 * no fields.
	 */
	instance;
	
	/**
	 * 写数据
	 * @param f
	 * @param buff
	 */
	public void outFile(File f, byte[] buff) throws IOException {
		FileChannel outChannel = null;
		RandomAccessFile rf = null;
		ByteBuffer src = null;
		
		// Mode rws writes content and metadata synchronously, and the file is created if it is
		// absent; setLength(0) truncates an existing file so a shorter buffer leaves no old tail
		// bytes.
		rf = new RandomAccessFile(f, "rws");
		try {
			rf.setLength(0);
			outChannel = rf.getChannel();
			src = ByteBuffer.wrap(buff);
			outChannel.write(src);
		} finally {
			rf.close();
		}
	}
	
	
	/**
	 * 读文件
	 * @param f
	 * @return
	 */
	public byte[] readFile(File f) throws IOException {
		FileChannel inChannel = null;
		ByteBuffer src = null;
		RandomAccessFile rf = null;
		
		rf = new RandomAccessFile(f, "r");
		
		try {
			inChannel = rf.getChannel();
			// The buffer is sized from the channel size at open time, cast to int, so an empty
			// file yields a zero-length array.
			src = ByteBuffer.allocate((int)inChannel.size());
			inChannel.read(src);
		} finally {
			rf.close();
		}
		
		// array() returns the whole backing array regardless of the buffer position after the
		// read.
		return src.array();
	}
	
	/**
	 * 复制文件
	 * @param inputf
	 * @param outputf
	 */
	public void copyFileUtil(File inputf, File outputf) throws IOException {
		RandomAccessFile inFile = null;
		RandomAccessFile outFile = null;
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		// The input is opened first and outside the try, so a missing source throws before the
		// destination is created or truncated.
		inFile = new RandomAccessFile(inputf, "r");
		try {
			outFile = new RandomAccessFile(outputf, "rws");
			outFile.setLength(0);
			inChannel = inFile.getChannel();
			outChannel = outFile.getChannel();
			// Transfers the full source length into the truncated output, starting at offset 0.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		} finally {
			// The nested finally closes the input even if closing the output throws.
			try {
				if(outFile != null) outFile.close();
			} finally {
				inFile.close();
			}
		}
	}
	
	
	/**
	 * 删除文件,包括文件夹
	 * @param path
	 */
	public void deleteFile(String path) {
		File f = new File(path);
		
		if(!f.exists()) return;
		
		// Children are deleted first by recursing on path + separator + name, so a directory is
		// empty when its own delete runs; if list() returns null the directory itself stays. A
		// missing path is a no-op.
		if(f.isDirectory()) {
			String[] list = f.list();
			if(list == null) return;
			for(String str : list) {
				deleteFile(path.concat(File.separator).concat(str));
			}
		}
		System.gc();
		// The delete result is only printed, never returned, so callers cannot see a failed
		// deletion.
		System.out.println("文件删除：" + f.getName() + " 删除结果： " + f.delete());
	}
	
	/**
	 * 创建执行命令相关的bat文件
	 * @param exePath 调用的exe文件路径
	 * @param cmd 命令参数
	 * @param dataDir 数据文件夹的路径
	 * @param bshPath 脚本文件的绝对路径
	 * @return bat文件路径
	 */
	public String createBatAndRunBat(String exePath, String cmd, String dataDir, String... bshPath) {
		// Splits on backslashes. For D:\tools\bin\run.exe the parts are D:, tools, bin and
		// run.exe, which give the lines D:, cd\, cd "tools", cd "bin" and then run.exe <cmd>
		// "<dataDir>", followed by each script path unquoted.
		String[] cmds = exePath.split("\\\\");
		String content = "";
		String line = System.getProperty("line.separator");
		// The bat name is the nanoTime value plus .bat, relative to the working directory;
		// getAbsolutePath resolves it there on return.
		String batPath = new StringBuilder(String.valueOf(System.nanoTime())).append(".bat").toString();
		File batFile = new File(batPath);
		
		if(cmds == null) return null;
		if(cmds.length == 0) return null;
		
		content = cmds[0].concat(line);//写盘符
		content = content.concat("cd\\").concat(line);//根目录
		for(int i = 1; i < cmds.length - 1; i++) {//逐层进入目录
			content = content.concat("cd \"");
			content = content.concat(cmds[i]).concat("\"").concat(line);
		}
		
		content = content.concat(cmds[cmds.length - 1]);//exe文件
		content = content.concat(" ");
		content = content.concat(cmd);
		content = content.concat(" ");
		content = content.concat(new StringBuilder("\"").append(dataDir).append("\"").toString());
		for(String str : bshPath) {//脚本文件
			content = content.concat(" ").concat(str);
		}

		System.out.println(content);
		// This only writes the file and does not execute it; a write failure returns null.
		try {
			//创建文件
			outFile(batFile, content.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		System.out.println(new StringBuilder("执行命令：\n").append(content).toString());
		
		return batFile.getAbsolutePath();//返回bat文件路径，后面删除
	}


	public void writeData(byte[] buff, String path) throws IOException {
		outFile(new File(path), buff);
	}
	
	/**
	 * 文件转码
	 * @param filepath
	 * @param charset
	 */
	public void Transcoding(String filepath, String charset) {
		// Precondition: filepath contains .bsh, because the temp name is cut at its last
		// occurrence; run.bsh becomes runtmp.bsh in the same directory, and without .bsh the
		// substring call throws.
		String sourceCharset = EncodingDetectUtil.getJavaEncode(filepath);
		File file = new File(filepath);
		File tmpFile = new File(filepath.substring(0, filepath.lastIndexOf(".bsh")) + "tmp.bsh");
		
		// When the encodings are equal nothing is rewritten, but the success message still prints.
		if(!sourceCharset.equals(charset)) {
			InputStreamReader isr = null;
			OutputStreamWriter isw = null;
			try {
				isr = new InputStreamReader(new FileInputStream(filepath), sourceCharset);
				tmpFile.createNewFile();
				isw = new OutputStreamWriter(new FileOutputStream(tmpFile), charset);
				int len = 0;
				// Copies one decoded character at a time into the writer in the target charset;
				// the temp file then replaces the original via a move with REPLACE_EXISTING.
				while((len = isr.read()) != -1) {
					isw.write(len);
				}
				isw.close();
				isr.close();
				
				Files.move(tmpFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				isr.close();
			} catch (IOException e) {
				// On failure the original file keeps its content, and the temp file may remain.
				e.printStackTrace();
				System.out.println("转码失败");
				return;
			} finally {
				try { if(isw != null) isw.close(); } catch (IOException e) { e.printStackTrace(); }
				try { if(isr != null) isr.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		System.out.println(new StringBuilder("转码成功:").append(sourceCharset).append(" to ").append(charset).toString());
	}

	/**
	 * 移动文件
	 * @param srcFileName
	 * @param destDirName
	 * @return
	 */
	public boolean moveFile(String srcFileName, String destDirName) {
		System.out.println(new StringBuilder(srcFileName).append(" to ").append(destDirName).toString());
		File srcFile = new File(srcFileName);
		if(!srcFile.exists() || !srcFile.isFile())
			return false;
		// .bsh sources are converted to GBK in place before the move.
		if(srcFileName.endsWith(".bsh"))
			Transcoding(srcFileName, "GBK");
		File destDir = new File(destDirName);
		if (!destDir.exists())
			destDir.mkdirs();
		File destFile = new File(new StringBuilder(destDirName).append(File.separator).append(srcFile.getName()).toString());
		// An existing destination file is deleted first so renameTo can take its place; the rename
		// result is the return value.
		if(destFile.exists())
			destFile.delete();
		return srcFile.renameTo(destFile);
	}
	
	/**
	 * 移动目录
	 * @param srcDirName
	 * @param destDirName
	 * @return
	 */
	public boolean moveFileTo(String srcDirName, String destDirName) {
		File srcDir = new File(srcDirName);
		if(!srcDir.exists() || !srcDir.isDirectory())
			return false;
		File destDir = new File(destDirName);
		if (!destDir.exists())
			destDir.mkdirs();
		// Files go through moveFile and subdirectories recurse into a same-named destination
		// folder; child results are ignored. The final srcDir.delete() succeeds only once the
		// source is empty.
		File[] sourceFiles = srcDir.listFiles();
		for(File sourceFile : sourceFiles){
			if(sourceFile.isFile())
				moveFile(sourceFile.getAbsolutePath(),
						destDir.getAbsolutePath());
			else if(sourceFile.isDirectory())
				moveFileTo(sourceFile.getAbsolutePath(),
						new StringBuilder(destDir.getAbsolutePath()).append(File.separator).append(sourceFile.getName())
								.toString());
		}
		return srcDir.delete();
	   }


	/**
	 * 根据文件路径获取properties对象
	 * @param filePath
	 * @return
	 */
	public Properties getProperties(String filePath){
		Properties pros = new Properties();
		InputStream in = null;
		try {
			in = new BufferedInputStream (new FileInputStream(new File(filePath)));
			// A missing or unreadable file yields an empty Properties object instead of an
			// exception.
			pros.load(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return pros;
	}

	public void createLog4jProperties(String logFileName){
		Properties props = new java.util.Properties();
		try {
			String path = System.getProperty("user.dir");
			// Base settings come from log4j.properties in the working directory, and only appender
			// D's file is overridden; for example, logFileName agent gives
			// <user.dir>/logs/agent_<yyyy-MM-dd>.log, dated by the day of the call. If the base
			// file is missing, nothing is configured.
			FileInputStream istream = new FileInputStream(path + File.separator + "log4j.properties");
			try {
				props.load(istream);
			} finally {
				istream.close();
			}
			Date date=new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			System.out.println(sdf.format(date));
			StringBuffer sb = new StringBuffer(path);
			sb.append("/logs/")
					.append(logFileName)
					.append("_")
					.append(sdf.format(date))
					.append(".log");
			props.setProperty("log4j.appender.D.File",sb.toString());

			PropertyConfigurator.configure(props);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recursively deletes every file in the tree whose suffix matches bshFile's suffix, whatever
	 * its base name; directories are kept.
	 */
	public void delete(File file,String bshFile){
		for(File f:file.listFiles()){
			if(f.isFile()&&getFileSuffix(f.getName()).equals(getFileSuffix(bshFile))){
				f.delete();
			}
			if(f.isDirectory()){
				delete(f,bshFile);
			}
		}
	}

	/**
	 * Returns the text after the last dot, so a.tar.gz gives gz; a name without a dot is returned
	 * whole, because lastIndexOf gives -1 and substring starts at 0.
	 */
	public String getFileSuffix(String fileName){
		return fileName.substring(fileName.lastIndexOf(".") + 1);
	}
}

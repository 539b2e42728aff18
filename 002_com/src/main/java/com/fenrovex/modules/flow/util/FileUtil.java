/*
 * Sends stored files to an HTTP response as downloads, either one file copied whole or several
 * packed into a zip built in memory. Both methods log each failure and rethrow it as
 * FlowException, closing the open input stream in finally. downLoadManyFile joins each entry's
 * path to a base directory and uses isWithinBase to skip any entry whose canonical path lies
 * outside that directory.
 */
package com.fenrovex.modules.flow.util;

import com.fenrovex.modules.flow.entity.FlowFile;
import com.fenrovex.modules.flow.exception.FlowException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * @ClassName: FileUtil
 * @Description: 文件下载工具类
 *
 */
public class FileUtil{
	public static final Logger log = LoggerFactory.getLogger(FileUtil.class);

	/**
	 * 
	 * description: 下载文件
	 * @param path,response,fileName
	 */	
	public static void downLoadSingleFile(String path,HttpServletResponse response,String fileName) throws Exception {
		InputStream is =  null;
		try {
			File file =new File(path);
		    if(!file.exists()){
		    	log.error("下载文件不存在");
		    	throw  new FlowException("下载文件不存在！error:"+path);
		    }
			is = new FileInputStream(file);			
			// Reads the name's GBK bytes back as ISO-8859-1, so the header carries those GBK bytes
			// one for one.
			String encodeFileName = new String(fileName.getBytes("gbk"), "iso-8859-1");
			response.setContentType("application/x-msdownload");
			response.setHeader("Content-Disposition","attachment;filename=\"" + encodeFileName + "\"");
			// The buffer is sized from available() and filled by a single read, then the whole
			// array is written to the response.
			int  lenth = is.available();
			byte[] byteArray = new  byte[lenth];
			is.read(byteArray);
			is.close();  
			ServletOutputStream out = response.getOutputStream();  
			out.write(byteArray); // 输出文件  
			out.flush();  
			out.close();  
		}catch(FileNotFoundException e){
			e.printStackTrace();
			log.error("下载文件不存在"+e.toString());
			throw new FlowException("下载文件不存在！error:"+e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			log.error("文件下载出错" + e.toString());
			throw new FlowException("文件下载出错！error:"+e.getMessage());
		} finally {
			// On success the stream was already closed above; this close covers exits that happen
			// before that point.
			if (is != null)
				is.close();
		}
		return;
	}
	/**
	 * 
	 * description: 打包下载
	 * @param path,response,listFlowFile
	 */	
	public static void downLoadManyFile(String path,HttpServletResponse response,List<FlowFile> listFlowFile) throws Exception{
		InputStream is =  null;
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(outputStream);
			for(FlowFile flowFile : listFlowFile){ 
				// The base and the entry path are joined as plain strings: "/data/files/" plus
				// "a/b.pdf" gives "/data/files/a/b.pdf", so one of them must supply the separator.
				File file =new File(path+flowFile.getPath());
				// A file that is missing or lies outside the base gets no zip entry and is left
				// out without an error.
				if (isWithinBase(path, file) && file.exists()) {
					is = new FileInputStream(file);
					zip.putNextEntry(new ZipEntry(flowFile.getFileName()));
					int temp = 0;
					// Copies one byte per read and write call.
					while ((temp = is.read()) != -1) {
						zip.write(temp);
					}
					is.close();
				}
				zip.closeEntry();
			}
			// Closing the zip writes its central directory into the byte buffer; reading the bytes
			// before this would give an incomplete archive.
			IOUtils.closeQuietly(zip);
			byte[] data = outputStream.toByteArray();
			// Clears any headers and buffered output set earlier, so only the zip headers below
			// apply.
			response.reset();
			response.setHeader("Content-Disposition","attachment; filename=\"flowFile.zip\"");
			// Length is the exact size of the zip already held in memory.
			response.addHeader("Content-Length", "" + data.length);
			response.setContentType("application/octet-stream; charset=UTF-8");
			IOUtils.write(data, response.getOutputStream());
			return;
		}catch(FileNotFoundException e){
			e.printStackTrace();
			log.error("下载文件不存在"+e.toString());
			throw new FlowException("下载文件不存在！error:"+e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			log.error("文件下载出错" + e.toString());
			throw new FlowException("文件下载出错! error:"+e.getMessage());
		    } finally {
			if (is != null)
				is.close();
		}	
	}

	/**
	 * A null or empty base accepts every file. Otherwise both paths are made canonical, which
	 * resolves "..": with base "/data/files", "/data/files/../etc/x" becomes "/data/etc/x" and
	 * fails. The separator added to the prefix makes "/data/files2/x" fail as well.
	 */
	private static boolean isWithinBase(String basePath, File file) throws IOException {
		if (basePath == null || basePath.isEmpty()) {
			return true;
		}
		String base = new File(basePath).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
}

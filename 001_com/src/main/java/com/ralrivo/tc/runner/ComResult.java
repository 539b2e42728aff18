/*
 * Holds what one component node produced in a run: log and error messages, byte arrays for images,
 * files, videos and logs with their name lists, an image path and an AutoType value. Each Vector
 * setter ignores null or empty input and keeps the earlier value, so a getter returns null until a
 * non-empty vector is set. The setters store the caller's vector reference.
 */
package com.ralrivo.tc.runner;

import com.lormeria.component.ComponentTreeNode;

import java.util.Vector;

/**
 * 用例运行结果
 *
 */
public class ComResult {
	
	/**
	 * Set only by the constructor and exposed through getCom.
	 */
	private ComponentTreeNode ctn;
	private Vector<String> logmsgs;
	private Vector<String> errmsgs;
	private Vector<byte[]> images;//字节数组存储的图片
	private Vector<byte[]> files;//文件类型
	private Vector<byte[]> videos;//视频类型
	/**
	 * Name lists are stored apart from the byte vectors; nothing here checks that their sizes
	 * match.
	 */
	private Vector<String> imgnames;
	private Vector<byte[]> logs;
	private Vector<String> lognames;
	private String imgpath;
	private int AutoType;

	public int getAutoType() {
		return AutoType;
	}

	public void setAutoType(int autoType) {
		AutoType = autoType;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public ComResult(ComponentTreeNode ctn){
		this.ctn = ctn;
	}
	
	public ComponentTreeNode getCom(){
		return ctn;
	}

	public Vector<String> getErrmsgs() {
		return errmsgs;
	}

	public Vector<byte[]> getFiles() {
		return files;
	}

	public void setFiles(Vector<byte[]> files) {
		// Passing an empty vector does not clear files that were set earlier.
		if(files==null||files.size() == 0) return;
		this.files = files;
	}

	public Vector<byte[]> getVideos() {
		return videos;
	}

	public void setVideos(Vector<byte[]> videos) {
		if(videos==null||videos.size() == 0) return;
		this.videos = videos;
	}

	public void setErrmsgs(Vector<String> errmsgs) {
		if(errmsgs==null||errmsgs.size() == 0) return;
		this.errmsgs = errmsgs;
	}

	public Vector<byte[]> getLogs() {
		return logs;
	}

	public void setLogs(Vector<byte[]> logs) {
		if(logs==null||logs.size() == 0) return;
		this.logs = logs;
	}

	public Vector<byte[]> getImages() {
		return images;
	}

	public void setImages(Vector<byte[]> images) {
		if(images==null||images.size() == 0) return;
		this.images = images;
	}

	public Vector<String> getLognames() {
		return lognames;
	}

	public void setLognames(Vector<String> lognames) {
		if(lognames==null||lognames.size() == 0) return;
		this.lognames = lognames;
	}

	public Vector<String> getImgnames() {
		return imgnames;
	}

	public void setImgnames(Vector<String> imgnames) {
		if(imgnames==null||imgnames.size() == 0) return;
		this.imgnames = imgnames;
	}

	public Vector<String> getLogmsgs() {
		return logmsgs;
	}

	public void setLogmsgs(Vector<String> logmsgs) {
		if(logmsgs==null||logmsgs.size() == 0) return;
		this.logmsgs = logmsgs;
	}
}

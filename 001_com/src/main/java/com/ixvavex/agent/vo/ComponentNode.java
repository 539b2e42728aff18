/*
 * Serializable holder for one test component's definition and its run output: identity fields
 * (work line type, name, class, script, project id, relative file path, device id), a data-item
 * map, a performance map, and lists of messages and binary attachments. Each list has two setters.
 * The Vector overload replaces the whole list, while the single-item overload creates the list on
 * first use and appends to it, so repeated calls add up. Getters return null for any list that
 * nothing has been added to yet. clear() returns the object to that empty state so it can be
 * refilled for another run.
 */
package com.ixvavex.agent.vo;

import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

public class ComponentNode implements Serializable{
    private static final long serialVersionUID = 1165423446471730789L;
	private Integer wlType;
    public Integer getWlType() {
        return wlType;
    }
    public void setWlType(Integer wlType) {
        this.wlType = wlType;
    }
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getClazz() {
        return clazz;
    }
    public void setClazz(String clazz) {
        this.clazz = clazz;
    }
    public String getScriptName() {
        return scriptName;
    }
    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }
    public Integer getProjectId() {
        return projectId;
    }
    public void setProjectId(Integer projectId) {
        this.projectId = projectId;
    }
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public Map getDataItem() {
        return dataItem;
    }
    public void setDataItem(Map dataItem) {
        this.dataItem = dataItem;
    }
    public Vector<String> getLogmsg() {
        return logmsg;
    }
    /**
     * Despite its name, this appends one message rather than replacing the list. For example,
     * setLogmsg("a") followed by setLogmsg("b") leaves getLogmsg() as [a, b].
     */
    public void setLogmsg(String logmsgs) {
        if(logmsg==null)
            logmsg=new Vector<String>();
        this.logmsg.add(logmsgs);
    }
    public Vector<String> getErrmsg() {
        return errmsg;
    }
    /**
     * Appends to the error list the same way setLogmsg does, creating the list on the first call.
     */
    public void setErrmsg(String errmsgs) {
        if(errmsg==null)
            errmsg=new Vector<String>();
        this.errmsg.add(errmsgs);
    }
    
    public Vector<byte[]> getImgs() {
        return imgs;
    }
    public Vector<byte[]> getLogs() {
        return logs;
    }
    public void setImgs(Vector<byte[]> imgs) {
        this.imgs = imgs;
    }
    public void setLogs(Vector<byte[]> logs) {
        this.logs = logs;
    }
    /**
     * Single-item overload that appends img, creating the list when it is null. The Vector
     * overload above swaps in a whole list instead, and that list is then the one later appends go
     * into.
     */
    public void setImgs(byte[] img) {
        if(imgs==null)
            imgs=new Vector<byte[]>();
        this.imgs.add(img);
    }
    public void setLogs(byte[] log) {
        if(logs==null)
            logs=new Vector<byte[]>();
        this.logs.add(log);
    }
    
    public Vector<byte[]> getFiles() {
        return files;
    }
    public void setFiles(Vector<byte[]> files) {
        this.files = files;
    }
    public void setFiles(byte[] file) {
        if(files==null)
            files=new Vector<byte[]>();
        this.files.add(file);
    }
    public Vector<byte[]> getVideos() {
		return videos;
	}

	public void setVideos(Vector<byte[]> videos) {
		this.videos = videos;
	}
	/**
	 * Appends one video. Mixing this with setVideos(Vector) means appends land in whichever list
	 * was last set.
	 */
	public void setVideos(byte[] video) {
        if(videos==null)
        	videos=new Vector<byte[]>();
        this.videos.add(video);
    }

	public Vector<String> getImgnames()
    {
        return imgnames;
    }
	public Vector<String> getLognames()
    {
        return lognames;
    }
    public void setImgnames(Vector<String> imgnames)
    {
        this.imgnames = imgnames;
    }
    public void setLognames(Vector<String> lognames)
    {
        this.lognames = lognames;
    }
    /**
     * Appends one screenshot name. Nothing here ties names to entries in imgs by index, so callers
     * must keep the two lists in step themselves.
     */
    public void setImgnames(String imgname)
    {
        if(imgnames==null)
            imgnames=new Vector<String>();
        this.imgnames.add(imgname);
    }
    public void setLognames(String logname)
    {
        if(lognames==null)
            lognames=new Vector<String>();
        this.lognames.add(logname);
    }
    public String getDevicesId() {
		return devicesId;
	}

	public void setDevicesId(String devicesId) {
		this.devicesId = devicesId;
	}

	/**
	 * This is 0 before any run and after clear(); the field note reads 0 as not run and 1 as
	 * running.
	 */
	public int getRunState() {
        return runState;
    }
    public void setRunState(int runState) {
        this.runState = runState;
    }
    
    /**
     * Returned as a raw Map, so key and value types are whatever the caller stored.
     */
    public Map getPerformance() {
        return performance;
    }
    public void setPerformance(Map performance) {
        this.performance = performance;
    }
    
    /**用例的数据项**/
    private Map dataItem;
    // 性能测试结果集
    private Map performance;
    /**设备ID**/
    private String devicesId;
    /**日志**/
    private Vector<String> logmsg;
    /**异常日志**/
    private Vector<String> errmsg;
    /**截图**/
    private Vector<byte[]> imgs;
    /**其它日志截图**/
    private Vector<byte[]> logs;
    /**文件**/
    private Vector<byte[]> files;
    /**视频**/
    private Vector<byte[]> videos;
    /**截图文件名称集合**/
    private Vector<String> imgnames;
    /**日志文件名称集合**/
    private Vector<String> lognames;
    private int runState;//0未执行，1执行中
    private String name;
    /**任务系统中的ID**/
    private Integer projectId;
    private String scriptName;
    private String clazz;
    private String filePath;//文件的相对路径
    
    /**
     * Sets every reference field to null and runState to 0. Because the single-item setters
     * recreate a null list, a cleared node can be reused and its lists start again from empty.
     */
    public void clear(){
    	this.wlType = null;
		this.name = null;
		this.clazz = null;
		this.scriptName = null;
		this.projectId =null;
		this.filePath = null;
		this.runState =0 ;//0未执行，1执行中
		this.dataItem = null;
		this.performance = null;
		this.logmsg = null;
		this.errmsg = null;
		this.imgs = null;
		this.logs = null;
		this.files = null;
		this.videos = null;
		this.imgnames = null;
		this.lognames = null;
    }
}

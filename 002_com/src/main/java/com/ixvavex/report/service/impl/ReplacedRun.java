package com.ixvavex.report.service.impl;

import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * Records one XWPFRun touched by a placeholder and which part of it is replaced. An index of -1
 * means this flag does not use it.
 */
public class ReplacedRun {
	
	/**
	 * 替换处第一个文本框标志
	 */
	public static final int REPLACE_FLAG_FIST = 0;
	
	/**
	 * 替换处最后一个文本框标志
	 */
	public static final int REPLACE_FLAG_LAST = 1;
	
	/**
	 * 替换处中间的文本框标志，整个Run的文本被清除
	 */
	public static final int REPLACE_FLAG_INCLUDED = 2;
	
	/**
	 * 替换处框里仅内含部分字符，此标志会使替换从XWPFRunUtil.replace(int startIndex,int endIndex,String target)进行
	 */
	public static final int REPLACE_FLAG_INSIDE = 3;
	
	/**
	 * 被替换Run
	 */
	private XWPFRun replacedRun=null;
	
	/**
	 * 在被替换Run起始指针
	 */
	private int startIndex=-1;
	
	/**
	 * 在被替换Run结束指针
	 */
	private int endIndex=-1;

	/**
	 * 替换点标志，由REPLACE_FLAG_*指定，默认为REPLACE_FLAG_INCLUDED
	 */
	private int replaceFlag = REPLACE_FLAG_INCLUDED;
	
	/**
	 * 构造一个被替换Unit节点
	 * @param run 指定被替换Run
	 * @param startIndex 指定Run起始位置指针
	 * @param endIndex 指定Run结束位置指针
	 * @param replaceFlag 指定替换点标志，由REPLACE_FLAG_*指定
	 */
	private ReplacedRun(XWPFRun run,int startIndex,int endIndex,int replaceFlag){
		// The constructor is private, so only the factories below create instances, and each one
		// fixes which indices are set.
		this.replacedRun=run;
		this.startIndex=startIndex;
		this.endIndex=endIndex;
		this.replaceFlag=replaceFlag;
	}
	
	/**
	 * 生成替换点为第一个文本选择框节点
	 * @param run 指定被替换Run
	 * @param startIndex 指定在被替换Run起始指针
	 * @return
	 */
	public static ReplacedRun getFistReplacedRun(XWPFRun run,int startIndex){
		// endIndex stays -1. ReplacedUnit reads only startIndex for this flag.
		return new ReplacedRun(run,startIndex,-1,REPLACE_FLAG_FIST);
	}
	
	/**
	 * 生成替换点为最后一个文本选择框节点
	 * @param run 指定被替换Run
	 * @param endIndex 指定在被替换Run结束指针
	 * @return
	 */
	public static ReplacedRun getLastReplacedRun(XWPFRun run,int endIndex){
		// startIndex stays -1. ReplacedUnit passes endIndex + 1 on, so the text from that position
		// onward is what it works on.
		return new ReplacedRun(run,-1,endIndex,REPLACE_FLAG_LAST);
	}
	
	/**
	 * 生成替换点在中间的文本选择框节点，无须指定起始和结束指针
	 * @param run 指定被替换Run
	 * @return
	 */
	public static ReplacedRun getIncludedReplacedRun(XWPFRun run){
		return new ReplacedRun(run,-1,-1,REPLACE_FLAG_INCLUDED);
	}
	
	/**
	 * The only flag that uses both indices, for a placeholder lying wholly inside one run.
	 */
	public static ReplacedRun getInsideReplacedRun(XWPFRun run,int startIndex,int endIndex){
		return new ReplacedRun(run,startIndex,endIndex,REPLACE_FLAG_INSIDE);
	}
	
	/**
	 * 取得被替换Run
	 * @return
	 */
	public XWPFRun getReplacedRun(){
		return replacedRun;
	}
	
	/**
	 * 取得被替换Run起始字符指针
	 * @return
	 */
	public int getStartIndex(){
		return startIndex;
	}
	
	/**
	 * 取得被替换Run结束字符指针
	 * @return
	 */
	public int getEndIndex(){
		return endIndex;
	}
	
	/**
	 * 取得替换点标志，由REPLACE_FLAG_*指定
	 * @return
	 */
	public int getReplaceFlag(){
		return replaceFlag;
	}
}

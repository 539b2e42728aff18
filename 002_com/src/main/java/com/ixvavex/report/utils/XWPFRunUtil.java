package com.ixvavex.report.utils;

import org.apache.poi.xwpf.usermodel.XWPFRun;

/**
 * Every method reads and removes only the run's first text element, then writes the result back.
 */
public class XWPFRunUtil {

	/**
	 * run截取，起始位置为指定位
	 * @param run 目标组件
	 * @param beginIndex 起始位置
	 * @return
	 */
	public static XWPFRun substring(XWPFRun run,int beginIndex){
		String runText = run.getCTR().getTArray(0).getStringValue();
		runText = runText.substring(beginIndex);
		run.getCTR().removeT(0);
		splitAndWrite(run, runText);
		return run;
	}
	
	
	/**
	 * run中的内容截取
	 * run.getCTR().getTArray(0).getStringValue()--该run的有效文本
	 * 
	 * @param run 字符组件
	 * @param beginIndex 起始位置
	 * @param endIndex 结束位置
	 * @return
	 */
	public static XWPFRun substring(XWPFRun run,int beginIndex,int endIndex){
		String runText = run.getCTR().getTArray(0).getStringValue();
		runText = runText.substring(beginIndex, endIndex);
		run.getCTR().removeT(0);
		splitAndWrite(run, runText);
		return run;
	}
	
	/**
	 * run中的内容替换
	 * @param run 目标组件
	 * @param beginIndex 替换开始位置
	 * @param endIndex 替换结束位置
	 * @param text 替换内容
	 * @return
	 */
	public static XWPFRun replace(XWPFRun run,int beginIndex,int endIndex,String text){
		// endIndex is inclusive. Example: "abcdef" with 1, 3, "X" gives "aXef". If endIndex is at
		// or past the last character, nothing follows the replacement.
		String runText = run.getCTR().getTArray(0).getStringValue();
		StringBuilder newRunText = new StringBuilder();
		newRunText.append(runText.substring(0, beginIndex)).append(text);
		if(endIndex < runText.length()-1){
			newRunText.append(runText.substring(endIndex+1));
		}
		run.getCTR().removeT(0);
		splitAndWrite(run, newRunText.toString());
		return run;
	}
	
	/**
	 * run中的内容替换
	 * @param run
	 * @param beginIndex
	 * @param text
	 * @return
	 */
	public static XWPFRun replace(XWPFRun run,int beginIndex,String text){
		// Everything from beginIndex onward is dropped and replaced by text.
		String runText = run.getCTR().getTArray(0).getStringValue();
		StringBuilder newRunText = new StringBuilder();
		newRunText.append(runText.substring(0, beginIndex)).append(text);
		run.getCTR().removeT(0);
		splitAndWrite(run, newRunText.toString());
		return run;
	}
	
	/**
	 * run中的内容置空
	 * @param run
	 * @return
	 */
	public static XWPFRun clearText(XWPFRun run){
		run.getCTR().removeT(0);
		return run;
	}
	
	/**
	 * 针对一个Run中包含多行文字的情况逐行设置.
	 * @param run
	 * @param str
	 */
	private static void splitAndWrite(XWPFRun run,String str){
		// A null string still leaves an empty text element in the run.
		if(str == null){
			run.getCTR().addNewT().setStringValue("");
		}else{
			// Each part after the first is written after a carriage return. Trailing "\r"
			// characters produce no extra parts, because split drops trailing empty strings.
			String[] parts = str.split("[\r]");
			if(parts.length <= 1){
				run.setText(str);
			}else{
				run.setText(parts[0]); 
				for (int i = 1; i < parts.length; i++) {
					run.addCarriageReturn();
					run.setText(parts[i]); 
				}
			}
		}
	}
	
}

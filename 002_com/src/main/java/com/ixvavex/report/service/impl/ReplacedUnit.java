/*
 * Replaces one placeholder that may span several runs of a Word document with content. replace
 * visits each ReplacedRun and, by its flag, rewrites, trims or clears that run's text. Only Text
 * content supplies replacement text; other kinds remove the placeholder. At a first or inside run,
 * SelectString content then adds one paragraph per option before the run's paragraph. CheckItem
 * content instead fills the "□" boxes across the whole cell.
 */
package com.ixvavex.report.service.impl;

import com.ixvavex.report.service.impl.content.CheckItem;
import com.ixvavex.report.service.impl.content.IContent;
import com.ixvavex.report.service.impl.content.SelectString;
import com.ixvavex.report.service.impl.content.Text;
import com.ixvavex.report.utils.XWPFRunUtil;

import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.xmlbeans.XmlCursor;

public class ReplacedUnit {
	private List<ReplacedRun> replacedRuns = null;
	/**
	 * May be null; CheckItem content is then ignored because there is no cell to scan.
	 */
	private XWPFTableCell currentCell = null;

	/**
	 * 构造一个替换单元
	 * 
	 * @param currentCell
	 *            替换单元所在的表格单元格
	 * @param replacedRuns
	 *            被替换Run列表
	 */
	public ReplacedUnit(XWPFTableCell currentCell,List<ReplacedRun> replacedRuns) {
		this.currentCell = currentCell;
		this.replacedRuns = replacedRuns;
	}

	/**
	 * 替换被替换单元
	 * 
	 * @param content
	 *            被替换的项
	 */
	public void replace(IContent content) {
		for (ReplacedRun replacedRun : replacedRuns) {
			XWPFRun run = replacedRun.getReplacedRun();
			// Stays empty for non-Text content, so the placeholder characters are removed and
			// nothing is written in their place.
			String replaceText="";
			if(content instanceof Text){
				replaceText+=content;
			}
			
			int startIndex=replacedRun.getStartIndex();
			int endIndex=replacedRun.getEndIndex();
			int replacedFlag=replacedRun.getReplaceFlag();
			
			switch(replacedFlag){
			case ReplacedRun.REPLACE_FLAG_FIST:
				XWPFRunUtil.replace(run,startIndex,replaceText);
				break;
			case ReplacedRun.REPLACE_FLAG_LAST:
				// The last run of a spanning placeholder receives the index just past the
				// placeholder's end; the rest of the placeholder is handled in the other runs.
				XWPFRunUtil.substring(run, endIndex + 1);
				break;
			case ReplacedRun.REPLACE_FLAG_INCLUDED:
				XWPFRunUtil.clearText(run);
				break;
			case ReplacedRun.REPLACE_FLAG_INSIDE:
				XWPFRunUtil.replace(run, startIndex, endIndex, replaceText);
				break;
			}
			
			// Extra content is added only at the run where the placeholder starts, so it is
			// inserted once per unit.
			if(replacedFlag==ReplacedRun.REPLACE_FLAG_FIST||replacedFlag==ReplacedRun.REPLACE_FLAG_INSIDE){
				if(content instanceof SelectString){
					replaceWithSelectString((SelectString)content,run);
				}else if(content instanceof CheckItem){
					replaceWithCheckItem((CheckItem)content);
				}
			}
		}
	}
	
	private void replaceWithSelectString(SelectString selections,XWPFRun currentRun){
		int optionCount=selections.getOptionCount();
		for(int i=0;i<optionCount;i++){
			SelectString.Option option=selections.getOption(i);
			
			XmlCursor cursor = currentRun.getParagraph().getCTP().newCursor();
			// The cursor sits at the start of the run's paragraph, so each new paragraph lands
			// just before it and after the ones already added, keeping option order.
			XWPFParagraph newParagraph = currentRun.getParagraph().getBody().insertNewParagraph(cursor);
			XWPFRun newRun = newParagraph.createRun();
			if(option.isSelected()){
				newRun.setText("■", 0);
			}else{
				newRun.setText("□", 0);
			}
			// The box mark is text slot 0 and the option label is slot 1 of the same run.
			newRun.setText(" "+option.getStringValue(), 1);
		}
	}
	
	private void replaceWithCheckItem(CheckItem checkItem){
		if(currentCell!=null){
			List<XWPFParagraph> l_AllParagraphs = currentCell.getParagraphs();
			// The count carries across paragraphs: if paragraph one holds two boxes (indexes 0 and
			// 1), the first box of paragraph two is checked against index 2.
			int replaceCount=0;
			for( XWPFParagraph paragraph : l_AllParagraphs ){
				replaceCount+=replaceRunCheckItemInParagraph(paragraph,checkItem,replaceCount);
			}
		}
	}

	/**
	 * 替换文本段中的所有多选框
	 * 
	 * @param paragraph
	 *            文本段
	 */
	private int replaceRunCheckItemInParagraph( XWPFParagraph paragraph ,CheckItem checkItem,int currentCheckItemIndex){  
		int beginIndex = -1;
		int replaceCount=0;

		List<XWPFRun> l_AllRuns = paragraph.getRuns();
		for( XWPFRun run : l_AllRuns ){
			int fromIndex = 0;

			boolean replaced = false;

			// Only the run's first text element is searched; runs without text are skipped.
			if(run.getCTR().sizeOfTArray()==0){
				continue;
			}

			String runText=run.getCTR().getTArray(0).getStringValue();
			
			while (true) {
				beginIndex = runText.indexOf("□", fromIndex);
				if (beginIndex < 0){
					// The run's text is written back only if at least one box was found in it.
					if(replaced){
						run.getCTR().getTArray(0).setStringValue(runText);
					}
					break; //如果没有找到"□"就放行
				}
				// Unchecked boxes also advance the index, so item i always maps to the i-th box in
				// the cell.
				if(checkItem.isItemChecked(currentCheckItemIndex+replaceCount)){
					StringBuilder newRunText=new StringBuilder();
					newRunText.append(runText.substring(0,beginIndex));
					newRunText.append("■");
					
					if(beginIndex+1<runText.length()){
						newRunText.append(runText.substring(beginIndex+1));
					}
					
					runText=newRunText.toString();
				}
				// "■" replaces "□" one character for one, so earlier indexes remain valid.
				fromIndex=beginIndex+1; //下一次起始指针总是在本次起始指针之后
				replaceCount++;
				replaced=true;
			}
		}
		return replaceCount;
	} 
}

/*
 * Utilities for a report engine that find @-prefixed variables and ${...} template keys in text,
 * then turn them into SQL parameters or reference strings. Variables found by
 * getArgumentsInExpression are typed and valued by analysisVaribes, then setParameterToSql swaps
 * their names for ? and fills the parameter list in sorted order. generateReferenceStr builds a
 * ${code,@var:value} key that analysisQueryKey parses back into a QueryStructureBean. The two
 * static compiled patterns are the only shared state.
 */
package com.ixvavex.report.utils;

import com.ixvavex.report.DataType;
import com.ixvavex.report.VariableType;
import com.ixvavex.report.entities.QueryStructureBean;
import com.ixvavex.report.entities.VariableBean;
import com.ixvavex.report.exception.ResolveException;
import com.ixvavex.report.variable.VariableProcessor;
import com.ixvavex.testcenter.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;

public class ReportUtil {
	private static Logger log = Logger.getLogger(ReportUtil.class);
	// 正则匹配@xxx
	private static Pattern p = Pattern.compile("\\@\\w*\\b");

	//模板正则匹配${code}
	private static Pattern p_template = Pattern.compile("\\$\\{(.*?)\\}");
	
	public static Pattern getCodeRegPattern() {
		return p;
	}

	


	/**
	 * Concatenates the string form of every run in every body paragraph; a run that throws is
	 * logged and left out, so the result can be partial.
	 */
	public static String checkParagraphs(XWPFDocument document){
		
		
		List<XWPFRun> listRun=null;
		StringBuffer text=new StringBuffer();
		List<XWPFParagraph> listParagraphs = document.getParagraphs();
		for (int sa=0;sa<listParagraphs.size();sa++){
			 listRun=listParagraphs.get(sa).getRuns();
			
			for (int p=0;p<listRun.size();p++){
				try{
					text.append(listParagraphs.get(sa).getRuns().get(p).toString());
					
				}catch(Exception e){
					log.error(e.getMessage(),e);
				}
				
			}
			
		}
		return text.toString();
	}
	
	public static void main(String[] args){
		Pattern ppp = Pattern.compile("\\@\\w*\\b");

		// Prints "@test".
		Matcher m = ppp.matcher("sadas@test }}}323432");
		while (m.find()) {
			System.out.println(m.group());
		}
	}
	
	/**
	 * 获取表达式中的参数
	 * 
	 * @param expression
	 * @return
	 * 
	 */
	public static List<VariableBean> getArgumentsInExpression(String expression) {
		
		List<VariableBean> arguments = new ArrayList<VariableBean>();
		Matcher m = p.matcher(expression);
		// Sequence is zero-based in match order, and repeated names are kept: "@a+@a" gives two
		// beans, sequences 0 and 1.
		int sequence = 0;
		while (m.find()) {
			VariableBean vb = new VariableBean();
			vb.setName(m.group());
			vb.setSequence(sequence);
			arguments.add(vb);
			sequence++;
		}
		
		return arguments;
	}
	/**
	 * 获取某一行中的参数
	 * @param expression
	 * @return
	 */
	public static List<String> getStrArgumentsInExpForTemplate(String expression) {
		List<String> arguments = new ArrayList<String>();
		Matcher m = p_template.matcher(expression);
		while (m.find()) {
			// The whole match is stored, so "${x}" is returned rather than "x".
			arguments.add(m.group());
		}
		return arguments;
	}
	
	/**
	 * 将字符参数转换类型后放入javabean参数列表中
	 * @param variable
	 * @param param
	 * @throws Exception
	 */
	public static void setDateToParameterList(VariableBean variable,
			List<Object> param) throws Exception {
		DataType dataType = DataType.getDataType(variable.getDataType());
		try {
			// Value 1 parses to Integer, 2 to Float, 3 to a date via StringUtil; any other type
			// passes the raw string.
			switch (dataType.getValue()) {
			case 1:
				param.add(Integer.parseInt(variable.getValue()));
				break;
			case 2:
				param.add(Float.parseFloat(variable.getValue()));
				break;
			case 3:
				param.add(StringUtil.getFormatDate(variable.getValue()));
				break;
			default:
				param.add(variable.getValue());
				break;//数据类型默认为string
		}
		} catch (Exception e) {
			// Any conversion failure, such as "abc" under type 1, is reported as this single
			// message.
			throw new Exception("数据类型填充错误");
		}
	
	}
	/**
	 * 判断参数属性VariableBean的类型 type
	 * @param variables
	 * @param request
	 */
	public static void analysisVaribes(List<VariableBean> variables,HttpServletRequest request){
		for (VariableBean  variable : variables) {
			
			// Inner names are checked first, so a name that is both inner and user-defined is
			// treated as inner.
			if (VariableProcessor.isInnerVariable(variable.getName())) {

				variable.setType(VariableType.INNER.getValue());
				try {
					VariableBean va = VariableProcessor.getVariableProcessor(
							variable.getName()).getVariable(variable.getName(),request);
					variable.setValue(va.getValue());
				} catch (Exception e) {
					// A failed lookup leaves the value null instead of stopping the remaining
					// variables.
					variable.setValue(null);
				}

			} else if (VariableProcessor.isUserDefineVariable(variable.getName())) {

				variable.setType(VariableType.USERDEFINE.getValue());
				try {
					VariableBean va = VariableProcessor.getVariableProcessor(
							variable.getName()).getVariable(variable.getName(), request);
					variable.setValue(va.getValue());
				} catch (Exception e) {
					variable.setValue(null);
				}
			} else {
				// Outer variables keep whatever value they already carry.
				variable.setType(VariableType.OUTTER.getValue());
			}
		}
	
	}
	
	public static String setParameterToSql(QueryStructureBean queryStructure, String sql,
			List<Object> param) throws Exception {
		//排序很关键，根据正则获取到的具体值@param按在sql文中出现的顺序排序
		Collections.sort(queryStructure.getVariables());
		for (int i = 0; i < queryStructure.getVariables().size(); i++) {
			VariableBean variable = queryStructure.getVariables().get(i);
			
			if (variable != null) {
				//将sql文中的变量名替换为占位符?，变量值按顺序放入参数列表
				sql = sql.replaceAll(Pattern.quote(variable.getName()) + "\\b", "?");
				setDateToParameterList(variable, param);
			}
		
		}
		return sql;
	}
	public static String generateReferenceStr(String code, List<VariableBean> variables) {
		
		
		StringBuffer referenceStr = new StringBuffer("${"+code);
		
		//拼接$code
		int count=1;
		// With code "sales", @a valued 5 and @b without a value, the result is
		// "${sales,@a:5,@b:参数2}"; an empty list gives "${sales}".
		if(ValidationUtil.isNotEmpty(variables)){
			for(VariableBean variable:variables){
				if(ValidationUtil.isNotEmpty(variable)){
					if(count==1){
						referenceStr.append(",");
					}
				referenceStr.append(variable.getName());
				referenceStr.append(":");
				if(ValidationUtil.isNotEmpty(variable.getValue())){
					referenceStr.append(variable.getValue());
				}else{
					referenceStr.append("参数"+count);
				}
				// count is compared with the full list size, which also counts entries skipped as
				// empty.
				if(count<variables.size()){
					referenceStr.append(",");
				}
				count=count+1;
				}
			}
		}
		referenceStr.append("}");
		
		return referenceStr.toString();
	}
	
	public static QueryStructureBean analysisQueryKey(String key) throws Exception{
		QueryStructureBean structure = new QueryStructureBean();
		structure.setTemplateQueryKey(key);
		
		//父级code
		key=key.replace("${", "");
		key=key.replace("}", "");
		List<String> variableMasks=new ArrayList<String>();//存变量mask
		try {
			String[] keyArray=key.split(",");//分割
			for(int i=0;i<keyArray.length;i++){
				String[] variable=keyArray[i].split(":");//后续数字参考value
				String mask = keyArray[i];
				for (int j=0;j<variable.length;j++) {
					if(j==0 && !variable[0].startsWith("@")){//父级参数
						structure.setCode(variable[0].toString());
						structure.setCodeMask(mask);
						try {
							// A segment without ":" has no variable[1], and the
							// index-out-of-bounds exception sets the default "1".
							structure.setTemplateIndex(variable[1].toString());//模板序号，缺省为1
						} catch (Exception e) {
							structure.setTemplateIndex("1");
						}
					}
					else if (j==0 && variable[0].startsWith("@")) {
						// The whole segment, such as "@a:5", is stored as the mask, not just the
						// name.
						variableMasks.add(mask);
					}
				}
			
			}

		} catch (Exception e) {
			// The message carries the key after braces were stripped.
			throw new ResolveException("参数["+key+"]配置异常");
		}
		structure.setValueMasks(variableMasks);
		return structure;
	}
	
}

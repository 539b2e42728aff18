/*
 * Converts this tool's case data into the list types used on the TC side: parameter and
 * input/output Argument lists, Allcase entries and ManualCase steps. Each conversion builds and
 * returns a new list, which is empty when the main input list is null. Every produced item is tied
 * to its case through the case's table name. Sequence numbers restart at 1 for each case. The
 * lazily created singleton holds no fields, so calls share no state.
 */
package com.lormeria.cbod.flex.tcd.util;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.tcd.bean.CaseBean;
import com.lormeria.cbod.flex.tcd.bean.CaseIoBean;
import com.lormeria.cbod.flex.tcd.bean.TCParameterRelation;

import java.util.ArrayList;
import java.util.List;

public class TCUtil {
	
	/**
	 * Filled on the first getInstance call and reused after that.
	 */
	public static TCUtil instance = null;
	
	public static TCUtil getInstance(){
		if(instance == null){
			instance = new TCUtil();
		}
		return instance;
	} 
	/***
	 * 转换参数为TC可识别的格式
	 * @param caseBeanList
	 * @param paramList
	 * @return
	 */
	public List<Argument> transParamForTC(List<CaseBean> caseBeanList,List<TCParameterRelation> paramList){
		// Every parameter is copied once per case: 2 cases and 3 parameters give 6 Arguments with
		// sequences 1,2,3,1,2,3.
		List<Argument> argList = new ArrayList<Argument>();
		int seq = 1;
		if(paramList != null){ 
			// Only paramList is null-checked, so caseBeanList must not be null when parameters are
			// given.
			for(CaseBean bean:caseBeanList){
				// Restarting at 1 numbers each case's copy of the parameters on its own.
				seq = 1;
				Argument arg;
				for(TCParameterRelation paramArg:paramList){
					arg = new Argument(paramArg.getType(), paramArg.getName(), paramArg.getValue());
					arg.setAssign(paramArg.getAssign());
					arg.setDesc(paramArg.getDesc());
					arg.setSetName(bean.getTableName());
					arg.setSequence(seq++);
					argList.add(arg);
				}
			}
			return argList;
		}else{
			return argList;
		}
	}

	/**
	 * 转换未TC可识别的输入输出参数
	 * @param ioDatas
	 * @param caseBeanList
	 * @param type
	 * @return
	 */
	public List<Argument> transDataFromTC(List<List<CaseIoBean>> ioDatas,List<CaseBean> caseBeanList, int type) {
		List<Argument> argList = new ArrayList<Argument>();
		if( ioDatas != null){
			Integer seq = 1;
			System.out.println("#################\ntransDataFromTC\n################");
			// ioDatas and caseBeanList are paired by index, so caseBeanList must hold at least as
			// many entries as ioDatas.
			for(int j=0;j<ioDatas.size();j++){
				seq = 1;
				CaseBean bean = caseBeanList.get(j);
				List<CaseIoBean> ioList = ioDatas.get(j);
				Argument arg;
				for(CaseIoBean ioBean :ioList){
					// The caller's type is given to every Argument, and the I/O bean supplies only
					// the name and value.
					arg = new Argument(type,ioBean.getName(), ioBean.getValue());
					System.out.println("..name:"+arg.getName()+". value:"+arg.getValue()+"......bean:"+bean.getTableName());
					// 类型5的参数固定赋值为-1
					if(type == 5){
						arg.setAssign("-1");						
					}else{
						arg.setAssign(ioBean.getAssign());
					}
					arg.setDesc("");
					arg.setSetName(bean.getTableName());
					arg.setSequence(seq++);
					argList.add(arg);
				}
			}
			return argList;
		}else{
			return argList;
		}
	}

	/***
	 * *转换用例列表为TC可识别的格式
	 * @param caseBeanList
	 * @return
	 */
	public List<Allcase> transAllcaseForTC(List<CaseBean> caseBeanList) {
		Allcase acase;
		List<Allcase> caseList = new ArrayList<Allcase>();
		
		// One Allcase per bean, carrying only its name and table name.
		if(caseBeanList!=null){
			for(CaseBean caseBean:caseBeanList){
				acase = new Allcase();
				acase.setName(caseBean.getName());
				acase.setTableName(caseBean.getTableName());
				caseList.add(acase);
			}
			return caseList;
		}else{
			return caseList;
		}
	}

	/***
	 * 转换与用例相关的手动步骤为TC可识别的格式
	 * @param caseStepInfoList
	 * @param caseBeanList
	 * @return
	 */
	public List<ManualCase> transManualCaseForTC(
			List<List<String[]>> caseStepInfoList, List<CaseBean> caseBeanList) {
		List<ManualCase> stepList = new ArrayList<ManualCase>();
		
		if(caseStepInfoList!=null){
			ManualCase mcase;
			// Loops over caseBeanList, so caseStepInfoList needs at least as many step lists as
			// there are cases.
			for(int k=0;k<caseBeanList.size();k++){
				List<String[]> caseStep = caseStepInfoList.get(k);
				for(int i=0;i<caseStep.size();i++){
					mcase = new ManualCase();
					// Each step array needs at least two entries: index 0 is the step text and
					// index 1 the expected result.
					String[] step = caseStep.get(i);
					mcase.setStep(step[0]);
					mcase.setDescription("");
					mcase.setExpectedResult(step[1]);
					mcase.setDescription("");
					// Steps of each case are numbered 1, 2, 3 in list order.
					mcase.setSequence(i+1);
					mcase.setTableName(caseBeanList.get(k).getTableName());
					stepList.add(mcase);
				}
			}
			return stepList;
		}else{
			return stepList;
		}
	}
		
}

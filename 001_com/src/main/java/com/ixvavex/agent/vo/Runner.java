/*
 * Describes one runner read from an XML element. The element's attributes fill the fields, and
 * each child element becomes a Node in nodeList, in document order. Two separate states exist
 * here: the STATE attribute text, returned by getState(), and an int progress value, set by
 * setState() and shown by getStateName().
 */
package com.ixvavex.agent.vo;

import java.util.ArrayList;

import org.dom4j.Element;

public class Runner {
	private Integer PORT; 
	private String NAME;
	private String SCRIPTTYPE;
	private String INISCRIPT;
	private String DESC;
	private Integer COUNT;
	private String STATE;
	private ArrayList<Node> nodeList;
	
	// 0 未执行， 1 执行中 2 执行完成
	private int state = 0;
	
	/**
	 * PORT and COUNT stay null when their attribute is absent. A non-numeric value makes
	 * Integer.valueOf throw NumberFormatException out of the constructor.
	 */
	public Runner(Element node){
		if(node.attributeValue("PORT") != null){
			PORT = Integer.valueOf(node.attributeValue("PORT"));
		}
		NAME = node.attributeValue("NAME");
		SCRIPTTYPE = node.attributeValue("SCRIPTTYPE");
		INISCRIPT = node.attributeValue("INISCRIPT");
		DESC = node.attributeValue("DESC");
		STATE = node.attributeValue("STATE");
		if(node.attributeValue("COUNT") != null){
			COUNT = Integer.valueOf(node.attributeValue("COUNT"));
		}
		nodeList = new ArrayList<Node>();
		
		if(node.elements() != null){
			for ( Object obj : node.elements() ) {
				Element element = (Element) obj;
				Node tmpNode = new Node();
				// A child without an ID attribute keeps Node's default of 0.
				if(element.attributeValue("ID") != null){
					tmpNode.setID(Integer.valueOf(element.attributeValue("ID")));
				}
				tmpNode.setSCRIPT(element.attributeValue("RUNSCRIPT"));
				nodeList.add(tmpNode);
			}
		}
	}
	
	
	public ArrayList<Node> getNodeList() {
		return nodeList;
	}


	public void setNodeList(ArrayList<Node> nodeList) {
		this.nodeList = nodeList;
	}

	public Integer getPORT() {
		return PORT;
	}
	public void setPORT(Integer pORT) {
		PORT = pORT;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public String getSCRIPTTYPE() {
		return SCRIPTTYPE;
	}
	public void setSCRIPTTYPE(String sCRIPTTYPE) {
		SCRIPTTYPE = sCRIPTTYPE;
	}
	public String getINISCRIPT() {
		return INISCRIPT;
	}
	public void setINISCRIPT(String iNISCRIPT) {
		INISCRIPT = iNISCRIPT;
	}
	public String getDESC() {
		return DESC;
	}
	public void setDESC(String dESC) {
		DESC = dESC;
	}
	public Integer getCOUNT() {
		return COUNT;
	}
	public void setCOUNT(Integer cOUNT) {
		COUNT = cOUNT;
	}	
	
	public String getState() {
		return STATE;
	}
	
	/**
	 * Reads the int state, not STATE. For example, 2 gives 执行完成, and any value outside 0 to 2,
	 * such as 5, falls back to 未执行.
	 */
	public String getStateName() {
		switch (state) {
		case 0:
			return "未执行";
		case 1:
			return "执行中";
		case 2:
			return "执行完成";
		default:
			return "未执行";
		}
	}
	/**
	 * Changes only the int used by getStateName(); getState() still returns the attribute text.
	 */
	public void setState(int state) {
		this.state = state;
	}

}

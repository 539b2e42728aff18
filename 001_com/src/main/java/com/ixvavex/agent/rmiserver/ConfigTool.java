/*
 * Reads and edits the runner configuration file tc_runner.xml, resolved against the working
 * directory, using dom4j. The root's first child element holds jar path entries and its second
 * holds one RUNNER element per runner. The read methods turn those children into lists, and the
 * write methods load the whole file, change the second section in memory, then pretty-print the
 * entire document back over the file. Runner rows are addressed by their child index within that
 * second section, so a caller's row number must match the order returned by getRunnerList.
 */
package com.ixvavex.agent.rmiserver;

import com.ixvavex.agent.vo.Runner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 读取配置XML文件
 * 
 * 
 */
public class ConfigTool {

	// 取得jarPath路径
	public static ArrayList<String> getJarPaths() {
		ArrayList<String> jarPaths = new ArrayList<String>();
		File file = new File("tc_runner.xml");
		FileReader freader = null;
		try {
			freader = new FileReader(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			// A missing file gives an empty list rather than an exception.
			return jarPaths;
		}
		BufferedReader reader = new BufferedReader(freader);
		StringBuffer configXML = new StringBuffer();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Lines are joined without separators, so a value that spans several lines loses
				// its line breaks before parsing.
				configXML.append(line);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			Document document = DocumentHelper.parseText(configXML.toString());
			Element root = document.getRootElement();

			// Requires the root to have at least one child element; each child of that first
			// section contributes its full text as one path.
			Element element = (Element) root.elements().get(0);
			for (int i = 0; i < element.elements().size(); i++) {
				Element e = (Element) element.elements().get(i);
				jarPaths.add(e.getStringValue());
			}

			return jarPaths;
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return jarPaths;
	}

	// tc_runner.xml中的配置信息
	public static ArrayList<Runner> getRunnerList() {
		ArrayList<Runner> runnerList = new ArrayList<Runner>();
		File file = new File("tc_runner.xml");
		FileReader freader = null;
		try {
			freader = new FileReader(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return runnerList;
		}
		BufferedReader reader = new BufferedReader(freader);
		StringBuffer configXML = new StringBuffer();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				configXML.append(line);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			Document document = DocumentHelper.parseText(configXML.toString());
			Element root = document.getRootElement();

			// The second child of the root is the runner section, so the root needs at least two
			// child elements.
			Element element = (Element) root.elements().get(1);
			for (int i = 0; i < element.elements().size(); i++) {

				Element e = (Element) element.elements().get(i);
				// Each RUNNER element is handed whole to Runner, which reads its own attributes.
				runnerList.add(new Runner(e));
			}
			return runnerList;
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return runnerList;
	}

	/**
	 * 在tc_runner.xml中添加或删除一个Runner
	 * 
	 */
	public static void changeRunner(String action,int row) {
		File file = new File("tc_runner.xml");
		SAXReader reader = new SAXReader();
		Document doc = null;
		try {
			doc = reader.read(file);
		} catch (DocumentException e1) {
			e1.printStackTrace();
			return;
		}

		Element rootElement = doc.getRootElement();

		Element element = (Element) rootElement.elements().get(1);
		if (action.equals("add")){
			element.addElement("RUNNER");
			// The new RUNNER is appended last, so it is fetched again by taking the final index of
			// the section's child list.
			Element toAdd = (Element) element.elements().get(element.elements().size()-1);
			toAdd.addAttribute("PORT","1025");
			toAdd.addAttribute("NAME", "menu");
			toAdd.addAttribute("SCRIPTTYPE", "bsh");
			toAdd.addAttribute("INISCRIPT", "");
			toAdd.addAttribute("DESC", "");
			toAdd.addAttribute("COUNT", "1");
			toAdd.addAttribute("STATE", "0");
			// The default node pairs RUNSCRIPT mr_c with ID 3, the same pairing updateRunnerInfo
			// applies.
			toAdd.addElement("node");
			((Element)toAdd.elements().get(0)).addAttribute("ID", "3");
			((Element)toAdd.elements().get(0)).addAttribute("RUNSCRIPT", "mr_c");
			
		}
		else if(action.equals("delete")){
			// dom4j's elements() list is backed by the parent, so removing index row deletes that
			// RUNNER from the document.
			element.elements().remove(row);
		}
		
		// Any other action string still rewrites the file, only reformatted.
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		try {
			XMLWriter writer = new XMLWriter(new FileWriter(file), format);
			writer.write(doc);
			writer.close();
		} catch (IOException ee) {
			ee.printStackTrace();
		}
	}
	
	/**
	 * The value "remain" in port, runnerType or state leaves that setting unchanged; the RUNNER at
	 * index row must already have PORT and STATE attributes.
	 */
	public static void updateRunnerInfo(String port,String runnerType,String state,int row){
		File file = new File("tc_runner.xml");
		SAXReader reader = new SAXReader();
		Document doc = null;
		try {
			doc = reader.read(file);
		} catch (DocumentException e1) {
			e1.printStackTrace();
			return;
		}

		Element rootElement = doc.getRootElement();

		Element element = (Element) rootElement.elements().get(1);
		Element e = (Element) element.elements().get(row);
		
		Attribute attrPort = e.attribute("PORT");
		if (!port.equals("remain"))
			attrPort.setValue(port);
		
		Attribute attrState = e.attribute("STATE");
		if (!state.equals("remain"))
			attrState.setValue(state);
		
		// just for one node .
		Element node = (Element) e.elements().get(0);
		
		
		// Only the runner's first node child is updated.
		Attribute attrrunner = node.attribute("RUNSCRIPT");
		if (!runnerType.equals("remain")){
			attrrunner.setValue(runnerType);
			Attribute id = node.attribute("ID");
			// ID follows the script type: for example, "webar_c" sets ID 2, "mr_c_ios" sets 3, and
			// any unlisted type such as "bsh" falls to 1.
			if (runnerType.equals("mr_c") || runnerType.equals("mr_c_ios"))
				id.setValue("3");
			else if (runnerType.equals("webar_c"))
				id.setValue("2");
			else id.setValue("1");
			
		}
		
		
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding("UTF-8");
		try {
			XMLWriter writer = new XMLWriter(new FileWriter(file), format);
			writer.write(doc);
			writer.close();
		} catch (IOException ee) {
			ee.printStackTrace();
		}
	}

	public static void main(String[] args) {

	}
}

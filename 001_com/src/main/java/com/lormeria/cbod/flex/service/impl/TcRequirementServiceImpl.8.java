package com.lormeria.cbod.flex.service.impl;

import com.hibernate.mapping.RequirementUsePoint;
import com.hibernate.mapping.UserTable;
import com.printer.biz.IPrinterBiz;
import com.printer.biz.impl.PrinterBizImpl;
import com.printer.io.IPrinterFile;
import com.printer.io.impl.PrinterFileImpl;
import com.printer.model.IShape;
import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.flex.Factory.FlexDAOFactory;
import com.lormeria.cbod.flex.service.inter.IOperateFile;
import com.lormeria.cbod.flex.service.inter.TcRequirementService;
import com.lormeria.cbod.flex.tcd.bean.ScriptBandingInfo;
import com.lormeria.cbod.flex.tcd.bean.TCDImageBean;
import com.lormeria.cbod.flex.tcd.util.TCDWorkspaceHelper;
import com.lormeria.cbod.flex.tcd.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class TcRequirementServiceImpl extends CommanServiceImpl implements TcRequirementService {

	private IOperateFile ioFile = FlexDAOFactory.getInstance().getOperateFile();

	private IPrinterBiz printerBiz = new PrinterBizImpl();
	private IPrinterFile printerFile = new PrinterFileImpl();

	public JSONObject cancelRelateRTPoint(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag",tcReqDao.cancelRelateRTPoint(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}
	public JSONObject addRelateRTPoint(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		try {
			returnJson.put("flag",tcReqDao.addRelateRTPoint(param));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}
	public JSONObject queryUserOfProject(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		List<UserTable> userList;
		try {
			userList = tcReqDao.queryUserInCurrentProject(param.getInt("projectId"));
			returnJson.put("existUser",getUserInfo(userList));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return returnJson;
	}
	private JSONArray getUserInfo(List<UserTable> list){
		JSONArray jsonArr = new JSONArray();
		if(list!=null){
			for(int i = 0 ; i < list.size() ; i ++){
				UserTable user = list.get(i);
				JSONObject json = new JSONObject();
				json.put("userName",user.getUsername());
				json.put("realName",user.getRealname());
				json.put("email", user.getEmail());
				json.put("role",user.getAccessLevel());
				json.put("projectRole",user.getProjectRole());
				json.put("id", user.getId());
				json.put("isBookMail", user.getIsBookMail());
				json.put("accessValue", user.getAccessLevelValue());
				json.put("defaultPM", user.getDefaultPM());
				jsonArr.add(json);
			}
		}else{
			return jsonArr;
		}
		return jsonArr;
	}
	@Override
	public JSONObject loadPriotryAndState(JSONObject param) {
		JSONObject returnObj = new JSONObject();
		returnObj.put("priList",tcReqDao.loadReqPriotry("req_priority", param.getInt("projectId")));
		
		returnObj.put("stateList",tcReqDao.loadReqState("req_state", param.getInt("projectId")));
		return returnObj;
	}
	public File createActivityFlow(JSONObject params,String filePath) throws IOException {
		JSONObject json = new JSONObject();
		SAXReader reader = new SAXReader();
		// 创建一个xml文档
		Document doc = DocumentHelper.createDocument();
		// 根据名字获取activityflow文件
		File templeteFile = new File(params.getString("fileName"));
		//定义一个XMLWriter,用于格式化输出
		XMLWriter formatWriter = null;
		OutputStream out = null;
		File f = new File(filePath);
		try{
			//创建根节点
			Element shapeXMLData = doc.addElement("IShapeXMLData");
			shapeXMLData.addAttribute("version", "3.2.3.7");
			shapeXMLData.addAttribute("resolution", "96");
			
			String strshape = params.getString("shape");
			JSONObject jsonshape = JSONObject.fromObject(strshape);
			JSONArray shapes = jsonshape.getJSONArray("shape");
			for(Integer i = 0;i<shapes.size();i++){
				JSONObject shape = shapes.getJSONObject(i);
				Element eleShape = shapeXMLData.addElement("IShape");
				eleShape.addAttribute("type", shape.get("type").toString());
				eleShape.addAttribute("name", shape.get("name").toString());
				
				Element shapeId = eleShape.addElement("shape_id");
				shapeId.setText(shape.get("shapeId").toString());
				
				Element shapeText = eleShape.addElement("shape_text");
				
				Element shapePreLine = eleShape.addElement("shape_PreLine");
				
				Element mainShape = eleShape.addElement("mainShape");
				if(shape.get("type").toString().contentEquals("10")||shape.get("type").toString().contentEquals("12")
						||shape.get("type").toString().contentEquals("2")){
					shapeText.setText(shape.get("text").toString());
					shapePreLine.setText(shape.get("preLine").toString());
					
					Element mainShapeX = mainShape.addElement("mainShape_x");
					mainShapeX.setText(shape.get("mainshapeX").toString());
					
					Element mainShapeY = mainShape.addElement("mainShape_y");
					mainShapeY.setText(shape.get("mainshapeY").toString());
					
					Element mainShapeWidth = mainShape.addElement("mainShape_width");
					mainShapeWidth.setText(shape.get("mainshapeWidth").toString());
					
					Element mainShapeHeight = mainShape.addElement("mainShape_height");
					mainShapeHeight.setText(shape.get("mainshapeHeight").toString());
				}else{			
					Element mainLine = mainShape.addElement("mline");
					mainLine.addAttribute("from", shape.getString("from"));
					mainLine.addAttribute("to", shape.getString("to"));
					mainLine.addAttribute("text", shape.getString("text"));
					shapeText.setText("连线");
					
					mainLine.addAttribute("line_x1", shape.get("line_x1").toString());
					mainLine.addAttribute("line_x2", shape.get("line_x2").toString());
					mainLine.addAttribute("line_y1", shape.get("line_y1").toString());
					mainLine.addAttribute("line_y2", shape.get("line_y2").toString());
				}
			}
			
			if(!f.exists()){
				f.mkdir();
			} 
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			String fileName = filePath +  File.separator + "活动图_"+df.format(new Date()) + ".vkd";
			if("1".equals(params.getString("isEdit"))){
				f = new File(templeteFile.getPath());
			}else{
				f = new File(fileName);
			}
			//创建对应的文档，若存在则替换
			if (f.exists() ){
				f.delete();
			}		
			out = new FileOutputStream(f);
			//设置输出的格式
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			//生成xmlWriter
			formatWriter = new XMLWriter(out, format);
			//写入生成的文档
			formatWriter.write(doc);
			formatWriter.flush();
			return f;
		}catch (Exception e) {
			e.printStackTrace();
			return f;
		} finally {
			if(out != null){
				out.close();
			}
			if (formatWriter != null) {
				formatWriter.close();
			}
			
		}
	}
	public Object addVkdOrVsdToRequirementRecatangle(File file, JSONObject params, TCDWorkspaceHelper helper){
		//先创建一个与之对应的ScriptBandingInfo实例
		ScriptBandingInfo sbi = createScriptBandingInfo(helper, 
				params.getInt("projectId"), params.getInt("reqId"), 1);
		if(sbi==null){
			return "需求TCD配置文件未初始化sbi!";
		}
		//读出shape,判断类型并绑定
		List<IShape> shapeList = printerBiz.getIShapeListByInitConnectRelationRecatangle(file);
		if(shapeList == null){
			String value = TCLang.getString("reqBiz.fileUnKnow", "zn");
			value = value.replace("{0}", file.getName());
			return value;
		}else{
			for (IShape iShape : shapeList) {
				if(iShape.getShape_type() == 63 && iShape.getText().indexOf(":,:") != -1){
					return TCLang.getString("reqBiz.cannotCharmap", "zn");
				}
			}
		}
		//判断shape.name重复性
		if (!printerBiz.isNameAllow(shapeList)) {
			return TCLang.getString("reqBiz.duplicationName", "zn");
		}
		File imageDirFile = helper.getFileDirByType(2, sbi);
		//拿到image
		TCDImageBean tcdImageBean = printerBiz.getTCDImageBeanByIShaps(shapeList, file.getName(),imageDirFile,"zn");
		// 文件绑定
		//可以开始绑定
		if(tcdImageBean == null){
			return TCLang.getString("reqBiz.bindMapFails", "zn");
		}
		sbi.getAddTCDImageBeanMap().put(tcdImageBean.getTimeId(), tcdImageBean);
		sbi.getAddTCDImageBeanSequence().add(tcdImageBean.getTimeId());
		//数据库
		Map<String, RequirementUsePoint> reqUsePointMap = tcReqDao.loadUsePointMapByRqId(params);
		sbi.setAddTCDReqPointMap(reqUsePointMap);
		//拷贝配置文件
		String copyPathString = helper.getFileDirByType(1,sbi)
				.getAbsolutePath() + File.separator.concat(tcdImageBean.getTimeId());
		String vkdPath = file.getAbsolutePath();
		String newPath = copyPathString.concat("_").concat(file.getName());
		Utils.copyFiles(vkdPath, newPath);
		//保存一次XML
		printerFile.exportVKDShapesToXMLRectangle(new File(copyPathString), shapeList);
		//绑定过程结束，保存sbi
		boolean bool = ioFile
				.saveObjectToXML(
						helper
								.getFileDirByType(4,
										sbi), sbi);
		if (!bool) {
			return TCLang.getString("reqBiz.saveFails", "zn");
		}
		
		return tcdImageBean;
	}
	@Override
	public boolean isReqExist(int reqId,int projectId) {
		try {
			return tcReqDao.isReqExist(reqId,projectId);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 获取活动图内容
	 */
	@Override
	public JSONObject getActivityFlow(JSONObject param) {
		JSONObject returnJson = new JSONObject();
		SAXReader saxReader = new SAXReader();
		File templeteFile = new File(param.getString("fileName"));
		JSONObject json = new JSONObject();
		Document document = null;
		try{
		// 禁止DOCTYPE，防止外部实体注入
		saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		document = saxReader.read(templeteFile);
		//3、通过document对象获取根节点
        Element root = document.getRootElement();
        //4、获取根节点下的所有子元素
        List<Element> listElement = root.elements();
        // 生成states
        JSONObject jsonStates = new JSONObject();
        JSONObject jsonPaths = new JSONObject();
        JSONObject jsonProps = new JSONObject();
		for(Element shape:listElement){
			String strRect = shape.attributeValue("name");
			
			JSONObject jsonRect = new JSONObject();
			if("10".equals(shape.attribute("type").getValue())||
					"2".equals(shape.attribute("type").getValue())||
					"12".equals(shape.attribute("type").getValue())){
				JSONObject jsonText = new JSONObject();
				JSONObject jsonAttr = new JSONObject();
				JSONObject jsonProps2 = new JSONObject();
				JSONObject jsonProps3 = new JSONObject();
				
				Element shapeText = shape.element("shape_text");
				Element shapeMainShape = shape.element("mainShape");
				Element shapeMainShapeX = shapeMainShape.element("mainShape_x");
				Element shapeMainShapeY = shapeMainShape.element("mainShape_y");
				Element shapeMainShapeWidth = shapeMainShape.element("mainShape_width");
				Element shapeMainShapeHeight = shapeMainShape.element("mainShape_height");
				
				//先插入rect的值
				if("10".equals(shape.attribute("type").getValue())){
					jsonRect.put("type", "start");
				}else if("2".equals(shape.attribute("type").getValue())){
					jsonRect.put("type", "state");
				}else if("12".equals(shape.attribute("type").getValue())){
					jsonRect.put("type", "end");
				}
				
				jsonText.put("text", shapeText.getText());			
				jsonRect.put("text", jsonText);
				
				// 接着插入attr的值
				jsonAttr.put("x", Double.valueOf(shapeMainShapeX.getText()));
				jsonAttr.put("y", Double.valueOf(shapeMainShapeY.getText()));
				jsonAttr.put("width", Double.valueOf(shapeMainShapeWidth.getText()));
				jsonAttr.put("height", Double.valueOf(shapeMainShapeHeight.getText()));
				jsonRect.put("attr", jsonAttr);
				
				// 插入props的值
				jsonProps3.put("value", shapeText.getText());
				jsonProps2.put("text", jsonProps3);
				jsonRect.put("props", jsonProps2);
				
				// 插入rect其一的值
				jsonStates.put(strRect, jsonRect);
								
			}else if("4".equals(shape.attribute("type").getValue())){
				JSONObject jsonPath = new JSONObject();
				JSONArray jsonArrDots = new JSONArray();
				JSONObject jsonText = new JSONObject();
				JSONObject jsonText2 = new JSONObject();
				JSONObject jsonText3 = new JSONObject();
				JSONObject jsonTextPos = new JSONObject();
				// 开始 path 的插入
				Element shapeMainShape = shape.element("mainShape");
				Element shapeMainShapeLine = shapeMainShape.element("mline");
				jsonPath.put("x1", Double.valueOf(shapeMainShapeLine.attribute("line_x1").getValue()));
				jsonPath.put("y1", Double.valueOf(shapeMainShapeLine.attribute("line_y1").getValue()));
				jsonPath.put("x2", Double.valueOf(shapeMainShapeLine.attribute("line_x2").getValue()));
				jsonPath.put("y2", Double.valueOf(shapeMainShapeLine.attribute("line_y2").getValue()));
				jsonPath.put("from", shapeMainShapeLine.attribute("from").getValue());
				jsonPath.put("to", shapeMainShapeLine.attribute("to").getValue());
				jsonPath.put("dots", jsonArrDots);
				jsonText.put("text", shapeMainShapeLine.attribute("text").getValue());
				jsonText2.put("value", shapeMainShapeLine.attribute("text").getValue());
				jsonText3.put("text", jsonText2);
				jsonTextPos.put("x", 0);
				jsonTextPos.put("y", -10);
				jsonPath.put("text", jsonText);
				jsonPath.put("props", jsonText3);
				jsonPath.put("textPos", jsonTextPos);
				jsonPaths.put(strRect, jsonPath);
				// 结束 path 的插入
			}
			
			
		}
		JSONObject jsonProps1 = new JSONObject();
		jsonProps.put("props", jsonProps1);
		
		json.put("states", jsonStates);
		json.put("paths", jsonPaths);
		json.put("props", jsonProps);
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnJson.put("flow", json);
		return returnJson;
	}
}

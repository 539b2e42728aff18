/*
 * Builds the FreeMarker Configuration used for form pages and renders templates to text. getPath
 * derives the WEB-INF directory from where this class was loaded. init points a new Configuration
 * at classes/templates/freemarker under that directory, and getConfiguration runs init before
 * handing the Configuration out. generatePage renders a named .ftl template to a caller's Writer,
 * while initPage and its two wrappers render either a custom form template or a default one into a
 * String. The only shared state is the static cfg, which is rebuilt on each getConfiguration call.
 */
package com.fenrovex.modules.flow.form;

import com.fenrovex.modules.flow.exception.FlowException;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * freemarker引擎初始化管理器
 * 
 */
public class FreeMarkerManager {

	private static Configuration cfg=null;
	/**
	 * getResource("") gives the directory of this class's package, so the result depends on where
	 * the classes were deployed.
	 */
	public static String getPath() {
		String basePath = FreeMarkerManager.class.getResource("").getPath();
		if (basePath.indexOf("WEB-INF/") < 0) {
			// Classes outside a WEB-INF folder (target/classes under jetty:run): the parent of the class-path root
			// stands for WEB-INF, so the templates are read from <class-path root>/templates/freemarker.
			basePath = FreeMarkerManager.class.getResource("/").getPath() + "../";
		} else {
			// The +8 is the length of "WEB-INF/", so
			// .../app/WEB-INF/classes/com/fenrovex/modules/flow/form/ becomes .../app/WEB-INF/, to
			// which init appends classes/templates/freemarker.
			basePath = basePath.substring(0, basePath.indexOf("WEB-INF/")+8);
		}
		// Decoding turns URL escapes such as %20 back into spaces so that File can find the
		// directory; if decoding throws, the undecoded path is returned.
		try {
			basePath = URLDecoder.decode(basePath, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return basePath;
	}
	private static void init(){
		String basePath=getPath();
		cfg=new Configuration();
	  try {
			// An empty path stops initialization with a RuntimeException instead of loading
			// templates from an unintended directory.
			if(basePath==null||"".equalsIgnoreCase(basePath.trim())){
				System.err.println("******************请设定模板目录**************");
				System.err.println("******************请设定模板目录**************");
				System.err.println("******************请设定模板目录**************");
				System.err.println("******************请设定模板目录**************");
				System.err.println("******************请设定模板目录**************");
				throw new RuntimeException("******************请设定模板目录**************");
			}else{
				System.err.println("******************模板目录**************===="+basePath);
				// Templates load from classes/templates/freemarker under WEB-INF. An IOException
				// here is printed and rethrown as a RuntimeException.
				cfg.setDirectoryForTemplateLoading(new File(basePath+"classes/templates/freemarker"));
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("******************模板目录**************===="+basePath, e);
		}
	  cfg.setObjectWrapper(new DefaultObjectWrapper());  
	  // A delay of 0 makes FreeMarker check the template file for changes on every getTemplate
	  // call, so edited templates are used without a restart.
	  cfg.setTemplateUpdateDelay(0);  
      // 设置异常处理器  
	  cfg.setTemplateExceptionHandler(TemplateExceptionHandler.IGNORE_HANDLER);  
      // 设置编码  
	  cfg.setDefaultEncoding("utf-8");  
	}
	/**
	 * 初始化配置项，模板目录为 WEB-INF/classes/templates/freemarker
	 * @return
	 */
	public static synchronized Configuration  getConfiguration(){
		// init runs on every call, so each caller gets a freshly built Configuration, which also
		// replaces the static cfg; synchronized keeps two callers from interleaving inside init.
		init();
		return cfg;
	}
	/**
	 * 根据模板及对应的参数生成文件，参数通过map传入，输出到指定的输出流里
	 * @param templateName
	 * @param valueMap
	 * @param writer
	 * @throws FlowException
	 */
	public static void generatePage(String templateName, Map<String,Object> valueMap,Writer writer) throws FlowException{
		Configuration cfg=FreeMarkerManager.getConfiguration();
		Template t=null;
		try {
			// ".ftl" is appended to the name, so "leave" loads leave.ftl; a null name becomes
			// "null.ftl".
			t = cfg.getTemplate(new StringBuilder(String.valueOf(templateName)).append(".ftl").toString());
			t.process(valueMap, writer);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, whether in loading or in rendering, is rethrown as FlowException with a
			// message naming the template.
			throw new FlowException(
				MessageFormat.format("加载模板【{0}】失败:{1}", templateName,e.getMessage()),e);
		}
	}
	
	public static String initFormPage(String formKey,Map<String,Object> valueMap){
		return initPage(formKey, valueMap, "default-form.ftl");
	}
	
	public static String initFlowDetailPage(String formKey,Map<String,Object> valueMap){
		return initPage(formKey, valueMap, "default-flow-detail.ftl");
	}
	
	public static String initPage(String formKey, Map<String, Object> valueMap, String defaultTemplate) {
		// A null map is replaced with an empty one so templates still render.
		valueMap = valueMap == null ? new HashMap<>() : valueMap;
		StringWriter writer = new StringWriter();
		Configuration cfg=FreeMarkerManager.getConfiguration();
		Template t = null;
		try {
			try {
				// An empty key selects the default template under /defaultForm; otherwise the key
				// is used as given, without adding .ftl, under /customeForm.
				if (StringUtils.isEmpty(formKey))
					t = cfg.getTemplate("/defaultForm/" + defaultTemplate);
                else
                	//自定义表单特殊处理
					t = cfg.getTemplate("/customeForm/" + formKey );
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// A missing custom template falls back to the default one; a missing default
				// template propagates as an IOException to the outer catch.
				t = cfg.getTemplate("/defaultForm/" + defaultTemplate);
			}
			t.process(valueMap, writer);
		} catch (IOException e) {
			e.printStackTrace();
			// Load and render failures are wrapped in FlowException with an empty message; since
			// this method declares no throws clause, FlowException must be unchecked.
			throw new FlowException("", e);
		} catch (TemplateException e) {
			e.printStackTrace();
			throw new FlowException("", e);
		}

		return writer.getBuffer().toString();
	}
}

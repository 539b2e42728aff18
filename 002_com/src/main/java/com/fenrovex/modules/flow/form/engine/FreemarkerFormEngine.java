/*
 * Plugs into Activiti as a form engine that turns start and task form data into rendered text.
 * Forms with no key, or with a key ending in .ftl, are rendered by eval through the Configuration
 * from FreeMarkerManager. eval supplies the form properties, the process definition id and, for
 * task forms, the task as template data. Any other key is read as a UTF-8 resource of the process
 * deployment and evaluated as a JUEL expression by the engine's scripting engines.
 */
package com.fenrovex.modules.flow.form.engine;

import com.fenrovex.modules.flow.form.FreeMarkerManager;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.form.FormData;
import org.activiti.engine.form.StartFormData;
import org.activiti.engine.form.TaskFormData;
import org.activiti.engine.impl.context.Context;
import org.activiti.engine.impl.form.FormEngine;
import org.activiti.engine.impl.persistence.entity.ResourceEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.scripting.ScriptingEngines;
import org.apache.commons.lang3.StringUtils;

/**
 * 自定义的Freemarker的审批表单处理器
 * 
 */
public class FreemarkerFormEngine implements FormEngine {
	private final static String NOT_FOUND_FORM_CONTENT_FLAG = "____NOT_FOUND_FORM___";

	@Override
	public String getName() {
		// Name under which the process engine selects this form engine.
		return "freemarker";
	}

	@Override
	public Object renderStartForm(StartFormData startForm) {
		// 表单key，为空或者".ftl"模板时走freemarker，否则为部署中的表单资源
		String formKey = startForm.getFormKey();
		// Blank keys and keys ending in .ftl go to FreeMarker rendering; any other key names a
		// resource in the process deployment.
		if (StringUtils.isBlank(formKey))
			return eval(startForm, true);
		// formKey_String 是物理模板
		if (StringUtils.isNoneBlank(formKey) && formKey.endsWith(".ftl"))
			return eval(startForm, true);
		// 获取部署中的表单内容，并用juel解析其中的表达式
		String tpl = getFormTemplateString(startForm, startForm.getFormKey());

		ScriptingEngines scriptingEngines = Context.getProcessEngineConfiguration().getScriptingEngines();
		// No variable scope is passed here, unlike renderTaskForm, which passes the task.
		return scriptingEngines.evaluate(tpl, "juel", null);
	}

	@Override
	public Object renderTaskForm(TaskFormData taskForm) {
		String formKey = taskForm.getFormKey();
		if (StringUtils.isBlank(formKey))
			return eval(taskForm, false);
		if (StringUtils.isNoneBlank(formKey) && formKey.endsWith(".ftl"))
			return eval(taskForm, false);
		String tpl = getFormTemplateString(taskForm, taskForm.getFormKey());
		ScriptingEngines scriptingEngines = Context.getProcessEngineConfiguration().getScriptingEngines();
		// The task serves as the variable scope, so expressions in the form resolve against its
		// variables.
		return scriptingEngines.evaluate(tpl, "juel", (TaskEntity) taskForm.getTask());
	}

	protected String getFormTemplateString(FormData formInstance, String formKey) {
		String deploymentId = formInstance.getDeploymentId();
		// Context.getCommandContext requires this to run inside an Activiti command; the formKey
		// is used as a resource name within the form's own deployment.
		ResourceEntity resourceStream = Context.getCommandContext().getResourceEntityManager()
				.findResourceByDeploymentIdAndResourceName(deploymentId, formKey);
		if (resourceStream == null) {
			throw new ActivitiException("Form with formKey '" + formKey + "' does not exist");
		}

		byte[] resourceBytes = resourceStream.getBytes();
		// Decoded as UTF-8, independent of the platform default charset.
		return new String(resourceBytes, StandardCharsets.UTF_8);
	}

	/**
	 * 用freemarker模板渲染表单，找不到模板时使用default.ftl
	 * 
	 * @param formData
	 * @param isStart
	 * @return
	 */
	private String eval(FormData formData, boolean isStart) {
		StringWriter writer = new StringWriter();

		Configuration cfg = FreeMarkerManager.getConfiguration();
		Template t = null;
		try {
			try {
				String formKey = formData.getFormKey();
				// Only an empty key is replaced here; a key made only of spaces reaches
				// getTemplate and falls back to default.ftl through the catch below when no such
				// file exists.
				if (StringUtils.isEmpty(formKey))
					formKey = "default.ftl";
				// Names are resolved from the root of the FreeMarkerManager template directory,
				// not from its /defaultForm or /customeForm subfolders.
				t = cfg.getTemplate(formKey);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				t = cfg.getTemplate("default.ftl");
			}
			Map<String, Object> valueMap = new HashMap<String, Object>();
			valueMap.put("formProperties", formData.getFormProperties());
			// isStart must match the runtime type of formData, or the casts below fail with
			// ClassCastException.
			if (!isStart) {
				// 如果非开始表单的情况
				TaskFormData taskForm = (TaskFormData) formData;
				TaskEntity task = (TaskEntity) taskForm.getTask();
				valueMap.put("task", task);
				task.getVariable("name");
				valueMap.put("sys_processDefinitionId", taskForm.getTask().getProcessDefinitionId());
			} else {
				StartFormData startForm = (StartFormData) formData;
				valueMap.put("sys_processDefinitionId", startForm.getProcessDefinition().getId());
			}
			valueMap.put("sys_is_start", isStart);
			// Templates can read formProperties, sys_processDefinitionId and sys_is_start, plus
			// task for task forms.
			t.process(valueMap, writer);
		} catch (IOException e) {
			// Load and render failures become ActivitiException so that the process engine reports
			// them.
			throw new ActivitiException("Failed to render form template", e);
		} catch (TemplateException e) {
			throw new ActivitiException("Failed to render form template", e);
		}
		return writer.getBuffer().toString();
	}

}

/*
 * Describes one form field tied to a process definition and a task definition key. It holds the
 * field's type, default text, access flags, display order and an optional list of choices. Each
 * choice is a KeyValue text/value pair. The value field holds whatever the caller places there,
 * typed as Object so that any runtime value fits. No member checks another, so a type that needs
 * choices may still come with an empty options list.
 */
package com.fenrovex.modules.flow.entity;

import java.util.List;
import com.fenrovex.modules.flow.entity.ext.KeyValue;

/**
 * 流程表单字段配置（表 flow_form）；value 为运行时取值，不入库
 */
public class FormConfiguratinInfo {

	private String id;

	private String processDefinitionId;

	private String taskDefinitionKey;

	private Integer taskType;

	private String formId;

	private String name;

	private String type;

	/**
	 * Always text, whatever type says; converting it to the field's type is left to callers.
	 */
	private String defaultValue;

	/**
	 * The three flags are Boolean wrappers, so each can also be null when not configured, and
	 * unboxing a null flag into a boolean throws a NullPointerException.
	 */
	private Boolean readable;

	private Boolean writable;

	private Boolean required;

	/**
	 * Integer order key that stays null when unset, so code that sorts by it must handle null.
	 */
	private Integer seq;

	/**
	 * KeyValueListTypeHandler can convert this list to and from JSON text; it reads null or empty
	 * column text back as null, not as an empty list.
	 */
	private List<KeyValue> options;

	private String reserve;

	/**
	 * No conversion against type happens here; callers cast on the way out.
	 */
	private Object value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	public String getTaskDefinitionKey() {
		return taskDefinitionKey;
	}

	public void setTaskDefinitionKey(String taskDefinitionKey) {
		this.taskDefinitionKey = taskDefinitionKey;
	}

	public Integer getTaskType() {
		return taskType;
	}

	public void setTaskType(Integer taskType) {
		this.taskType = taskType;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Boolean getReadable() {
		return readable;
	}

	public void setReadable(Boolean readable) {
		this.readable = readable;
	}

	public Boolean getWritable() {
		return writable;
	}

	public void setWritable(Boolean writable) {
		this.writable = writable;
	}

	public Boolean getRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	public List<KeyValue> getOptions() {
		return options;
	}

	public void setOptions(List<KeyValue> options) {
		this.options = options;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}

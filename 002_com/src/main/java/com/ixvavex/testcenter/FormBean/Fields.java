/*
 * Plain bean describing one custom field. It holds a name, a type, possible and default values, a
 * validator pattern, access levels, length bounds, require/display flags for several stages, a
 * current value, visibility, required and role. Every member is a get/set pair with no validation.
 * int fields default to 0. possible_values starts as an empty string and the other String fields
 * start null.
 */
package com.ixvavex.testcenter.FormBean;

public class Fields {
	private int id;
	private String name;
	private String type;
	/**
	 * Starting at "" rather than null means getPossible_values returns an empty string on a fresh
	 * object. default_value, validator_regexp and the other strings return null.
	 */
	private String possible_values = "";
	private String default_value;
	private String ab_desc;
	private String validator_regexp;
	private int access_level_r;
	private int access_level_rw;
	/**
	 * The two length bounds are stored as given, and nothing here requires length_min to be at
	 * most length_max. Both are 0 until set.
	 */
	private int length_min;
	private int length_max;
	private int advanced;
	/**
	 * The require_ and display_ ints come in pairs per stage: report, update, resolved and closed.
	 * Each setter stores its argument with no range check.
	 */
	private int require_report;
	private int require_update;
	private int display_report;//在创建BUG时显示此自定义字段
	private int display_update;
	private int display_resolved;
	private int require_resolved;
	private int display_closed;
	private int require_closed;
	/**
	 * Stored unchanged. This class neither uses it for ordering nor checks it for uniqueness.
	 */
	private int column_seq;
	/**
	 * Separate from default_value. Setting one does not affect the other.
	 */
	private String value;
	private int visible_type;//默认为0：访问ROLE视图原则 2：具体项目可见 1:只读 3：都不展示
	private int required;
	private int role;
	/**
	 * required and role are independent of the per-stage require_ flags above, and no setter keeps
	 * them in step.
	 */
	public int getRequired() {
		return required;
	}
	public void setRequired(int required) {
		this.required = required;
	}
	public int getRole() {
		return role;
	}
	public void setRole(int role) {
		this.role = role;
	}
	/**
	 * 默认为0：访问ROLE视图原则 
	 * 1:只读
	 * 2：具体项目可见
	 * @return int
	 */
	public int getVisible_type() {
		return visible_type;
	}
	/**
	 * Stores any int, including values outside the codes listed in the field comment.
	 */
	public void setVisible_type(int visibleType) {
		visible_type = visibleType;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getPossible_values() {
		return possible_values;
	}
	/**
	 * Setters whose parameter names differ from the field assign without this, which works only
	 * because the names do not clash.
	 */
	public void setPossible_values(String possibleValues) {
		possible_values = possibleValues;
	}
	public String getDefault_value() {
		return default_value;
	}
	public void setDefault_value(String defaultValue) {
		default_value = defaultValue;
	}
	public String getValidator_regexp() {
		return validator_regexp;
	}
	public void setValidator_regexp(String validatorRegexp) {
		validator_regexp = validatorRegexp;
	}
	public int getAccess_level_r() {
		return access_level_r;
	}
	public void setAccess_level_r(int accessLevelR) {
		access_level_r = accessLevelR;
	}
	public int getAccess_level_rw() {
		return access_level_rw;
	}
	public void setAccess_level_rw(int accessLevelRw) {
		access_level_rw = accessLevelRw;
	}
	public int getLength_min() {
		return length_min;
	}
	public void setLength_min(int lengthMin) {
		length_min = lengthMin;
	}
	public int getLength_max() {
		return length_max;
	}
	public void setLength_max(int lengthMax) {
		length_max = lengthMax;
	}
	public int getAdvanced() {
		return advanced;
	}
	public void setAdvanced(int advanced) {
		this.advanced = advanced;
	}
	public int getRequire_report() {
		return require_report;
	}
	public void setRequire_report(int requireReport) {
		require_report = requireReport;
	}
	public int getRequire_update() {
		return require_update;
	}
	public void setRequire_update(int requireUpdate) {
		require_update = requireUpdate;
	}
	public int getDisplay_report() {
		return display_report;
	}
	public void setDisplay_report(int displayReport) {
		display_report = displayReport;
	}
	public int getDisplay_update() {
		return display_update;
	}
	public void setDisplay_update(int displayUpdate) {
		display_update = displayUpdate;
	}
	public int getRequire_resolved() {
		return require_resolved;
	}
	public void setRequire_resolved(int requireResolved) {
		require_resolved = requireResolved;
	}
	public int getDisplay_closed() {
		return display_closed;
	}
	public void setDisplay_closed(int displayClosed) {
		display_closed = displayClosed;
	}
	public int getRequire_closed() {
		return require_closed;
	}
	public void setRequire_closed(int requireClosed) {
		require_closed = requireClosed;
	}
	public int getDisplay_resolved() {
		return display_resolved;
	}
	public void setDisplay_resolved(int displayResolved) {
		display_resolved = displayResolved;
	}
	public int getColumn_seq() {
		return column_seq;
	}
	public void setColumn_seq(int columnSeq) {
		column_seq = columnSeq;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getAb_desc() {
		return ab_desc;
	}
	public void setAb_desc(String ab_desc) {
		this.ab_desc = ab_desc;
	}
}

/*
 * Mutable holder describing one configurable field: its id, name and type, its allowed values,
 * default, validation pattern string, read and read-write access levels and length bounds. It also
 * keeps display and require flags per stage, a column order, a current value, a visibility type
 * and a role. Every getter and setter returns or stores its value unchanged, with no validation or
 * cross-field checks.
 */
package com.ixvavex.testcenter.FormBean;

public class Fields {
	private int id;
	private String name;
	private String type;
	/**
	 * The only field with an initializer, so it reads as "" until set, while the other strings
	 * start null and the ints start at 0.
	 */
	private String possible_values = "";
	private String default_value;
	/**
	 * Kept as a plain string, and nothing here compiles or applies it.
	 */
	private String validator_regexp;
	private int access_level_r;
	private int access_level_rw;
	/**
	 * No check ties the two bounds together, so a length_min above length_max is stored as given.
	 */
	private int length_min;
	private int length_max;
	/**
	 * These flag fields default to 0, and their setters accept any int because nothing limits them
	 * to 0 or 1.
	 */
	private int advanced;
	private int require_report;
	private int require_update;
	private int display_report;
	private int display_update;
	private int display_resolved;
	private int require_resolved;
	private int display_closed;
	private int require_closed;
	/**
	 * Stored as given; nothing here orders or deduplicates instances by this value.
	 */
	private int column_seq;
	private String value;
	private int visible_type;
	private int role;
	
	public int getRole() {
		return role;
	}
	public void setRole(int role) {
		this.role = role;
	}
	public int getVisible_type() {
		return visible_type;
	}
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
	 * The parameter name differs from the field, so the bare assignment reaches the field without
	 * this.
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
	
}

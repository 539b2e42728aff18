/*
 * Holds one restriction with an optional condition. It has a description and source, a flag for
 * whether a condition applies, and, for both the condition and the restriction, a name, an int
 * command and a value, each paired with a time id. equals and hashCode cover all thirteen fields,
 * so two beans built from the same data match as keys in sets and maps.
 */
package com.lormeria.cbod.flex.tcd.bean;

import java.util.Objects;

public class TCDRestrictionBean {

	private String res_desc;
	private String from;
	/**
	 * Checked in equals even when false, and the con_ fields still count then, so two beans
	 * without a condition but with different leftover con_ values are unequal.
	 */
	private boolean hasCondition;
	private String con_name;
	private int con_command;
	private String con_name_timeId;
	private String con_value;
	private String con_value_timeId;
	private String res_name;
	private String res_name_timeId;
	private int res_command;
	private String res_value;
	private String res_value_timeId;

	public TCDRestrictionBean() {
	}

	/** Two restrictions are equal when all their fields are. */
	public boolean equals(Object other) {
		// instanceof also rejects null, and an instance of a subclass can equal an instance of
		// this class.
		if (!(other instanceof TCDRestrictionBean)) {
			return false;
		}
		TCDRestrictionBean o = (TCDRestrictionBean) other;
		// Compares the primitives with == first and the strings with Objects.equals, so null
		// fields equal null fields without throwing.
		return hasCondition == o.hasCondition && con_command == o.con_command && res_command == o.res_command
				&& Objects.equals(res_desc, o.res_desc) && Objects.equals(from, o.from)
				&& Objects.equals(con_name, o.con_name) && Objects.equals(con_name_timeId, o.con_name_timeId)
				&& Objects.equals(con_value, o.con_value) && Objects.equals(con_value_timeId, o.con_value_timeId)
				&& Objects.equals(res_name, o.res_name) && Objects.equals(res_name_timeId, o.res_name_timeId)
				&& Objects.equals(res_value, o.res_value) && Objects.equals(res_value_timeId, o.res_value_timeId);
	}

	/**
	 * Uses the same thirteen fields as equals, so equal beans always hash alike. Changing a field
	 * while the bean is in a HashSet or is a HashMap key loses it there.
	 */
	public int hashCode() {
		// Objects.hash boxes the primitives, so hasCondition true and false hash differently
		// through Boolean.hashCode.
		return Objects.hash(res_desc, from, hasCondition, con_name, con_command, con_name_timeId, con_value,
				con_value_timeId, res_name, res_name_timeId, res_command, res_value, res_value_timeId);
	}

	public String getRes_desc() {
		return res_desc;
	}

	public void setRes_desc(String res_desc) {
		this.res_desc = res_desc;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public boolean isHasCondition() {
		return hasCondition;
	}

	public void setHasCondition(boolean hasCondition) {
		this.hasCondition = hasCondition;
	}

	public String getCon_name() {
		return con_name;
	}

	public void setCon_name(String con_name) {
		this.con_name = con_name;
	}

	public int getCon_command() {
		return con_command;
	}

	public void setCon_command(int con_command) {
		this.con_command = con_command;
	}

	public String getCon_name_timeId() {
		return con_name_timeId;
	}

	public void setCon_name_timeId(String con_name_timeId) {
		this.con_name_timeId = con_name_timeId;
	}

	public String getCon_value() {
		return con_value;
	}

	public void setCon_value(String con_value) {
		this.con_value = con_value;
	}

	public String getCon_value_timeId() {
		return con_value_timeId;
	}

	public void setCon_value_timeId(String con_value_timeId) {
		this.con_value_timeId = con_value_timeId;
	}

	public String getRes_name() {
		return res_name;
	}

	public void setRes_name(String res_name) {
		this.res_name = res_name;
	}

	public String getRes_name_timeId() {
		return res_name_timeId;
	}

	public void setRes_name_timeId(String res_name_timeId) {
		this.res_name_timeId = res_name_timeId;
	}

	public int getRes_command() {
		return res_command;
	}

	public void setRes_command(int res_command) {
		this.res_command = res_command;
	}

	public String getRes_value() {
		return res_value;
	}

	public void setRes_value(String res_value) {
		this.res_value = res_value;
	}

	public String getRes_value_timeId() {
		return res_value_timeId;
	}

	public void setRes_value_timeId(String res_value_timeId) {
		this.res_value_timeId = res_value_timeId;
	}
}

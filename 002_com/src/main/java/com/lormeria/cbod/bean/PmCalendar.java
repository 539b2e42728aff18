/*
 * Serializable entity for a calendar with type, name, tenant and string flags, a link to another
 * PmCalendar of the same type, and six raw Sets of related objects. The Sets start empty per
 * instance, but the full constructor replaces them with whatever is passed, null included.
 * Accessors only read or write fields; nothing traverses the self-reference or the Sets.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * PmCalendar entity.
 */

public class PmCalendar implements Serializable {

	// Fields

	private String id;

	/**
	 * A reference to another PmCalendar, so instances can form a chain; no getter here walks it.
	 */
	private PmCalendar pmCalendar;

	private String calendarType;

	private String name;

	/**
	 * isDefault and isPlan are Strings, not booleans, and no value is checked here.
	 */
	private String isDefault;

	private String tenantId;

	private String isPlan;

	private String originalId;

	/**
	 * Raw Sets hold any element type, so callers must cast what they read out.
	 */
	private Set pmCalendarWeeks = new HashSet(0);

	private Set pmTasks = new HashSet(0);

	private Set pmResources = new HashSet(0);

	private Set pmExceptWorks = new HashSet(0);

	private Set pmEpses = new HashSet(0);

	private Set pmCalendars = new HashSet(0);

	// Constructors

	/** default constructor */
	public PmCalendar() {
	}

	/** full constructor */
	public PmCalendar(PmCalendar pmCalendar, String calendarType, String name,
			String isDefault, String tenantId, String isPlan,
			String originalId, Set pmCalendarWeeks, Set pmTasks,
			Set pmResources, Set pmExceptWorks, Set pmEpses, Set pmCalendars) {
		// id is not a parameter, so it stays null until setId; any Set passed as null replaces its
		// empty default with null.
		this.pmCalendar = pmCalendar;
		this.calendarType = calendarType;
		this.name = name;
		this.isDefault = isDefault;
		this.tenantId = tenantId;
		this.isPlan = isPlan;
		this.originalId = originalId;
		this.pmCalendars = pmCalendars;
		this.pmCalendarWeeks = pmCalendarWeeks;
		this.pmTasks = pmTasks;
		this.pmResources = pmResources;
		this.pmExceptWorks = pmExceptWorks;
		this.pmEpses = pmEpses;
		this.pmCalendars = pmCalendars;
	}

	// Property accessors

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the linked calendar as stored, which may be null.
	 */
	public PmCalendar getPmCalendar() {
		return this.pmCalendar;
	}

	public void setPmCalendar(PmCalendar pmCalendar) {
		this.pmCalendar = pmCalendar;
	}

	public String getCalendarType() {
		return this.calendarType;
	}

	public void setCalendarType(String calendarType) {
		this.calendarType = calendarType;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsDefault() {
		return this.isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getTenantId() {
		return this.tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getIsPlan() {
		return this.isPlan;
	}

	public void setIsPlan(String isPlan) {
		this.isPlan = isPlan;
	}

	public String getOriginalId() {
		return this.originalId;
	}

	public void setOriginalId(String originalId) {
		this.originalId = originalId;
	}

	/**
	 * Returns the live Set; adding to it changes this entity.
	 */
	public Set getPmCalendarWeeks() {
		return this.pmCalendarWeeks;
	}

	public void setPmCalendarWeeks(Set pmCalendarWeeks) {
		this.pmCalendarWeeks = pmCalendarWeeks;
	}

	public Set getPmTasks() {
		return this.pmTasks;
	}

	public void setPmTasks(Set pmTasks) {
		this.pmTasks = pmTasks;
	}

	public Set getPmResources() {
		return this.pmResources;
	}

	public void setPmResources(Set pmResources) {
		this.pmResources = pmResources;
	}

	public Set getPmExceptWorks() {
		return this.pmExceptWorks;
	}

	public void setPmExceptWorks(Set pmExceptWorks) {
		this.pmExceptWorks = pmExceptWorks;
	}

	public Set getPmEpses() {
		return this.pmEpses;
	}

	public void setPmEpses(Set pmEpses) {
		this.pmEpses = pmEpses;
	}

	public Set getPmCalendars() {
		return this.pmCalendars;
	}

	public void setPmCalendars(Set pmCalendars) {
		this.pmCalendars = pmCalendars;
	}

}

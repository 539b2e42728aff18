/*
 * Serializable entity for a frequency definition: name, tenant, string plan flag, an id it refers
 * back to, and two raw Sets of related objects. The Sets start empty, and the full constructor
 * replaces them and the scalar fields but never sets id.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * PmFrequencyDefine entity.
 */

public class PmFrequencyDefine implements Serializable {

	// Fields

	private String id;

	private String name;

	private String tenantId;

	/**
	 * isPlan is a String flag; no value is checked here.
	 */
	private String isPlan;

	private String originalId;

	/**
	 * Raw Sets, empty per instance by default; element types are not checked.
	 */
	private Set pmFrequencyInfos = new HashSet(0);

	private Set pmResources = new HashSet(0);

	// Constructors

	/** default constructor */
	public PmFrequencyDefine() {
	}

	/** full constructor */
	public PmFrequencyDefine(String name, String tenantId, String isPlan, String originalId, Set pmResources, Set pmFrequencyInfos) {
		// The constructor takes pmResources before pmFrequencyInfos, the reverse of the field
		// order, so callers must pass the resources Set fifth and the frequency-info Set sixth.
		this.name = name;
		this.tenantId = tenantId;
		this.isPlan = isPlan;
		this.originalId = originalId;
		this.pmFrequencyInfos = pmFrequencyInfos;
		this.pmResources = pmResources;
	}

	// Property accessors

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTenantId() {
		return this.tenantId;
	}

	public String getIsPlan() {
		return isPlan;
	}

	public void setIsPlan(String isPlan) {
		this.isPlan = isPlan;
	}

	public String getOriginalId() {
		return originalId;
	}

	public void setOriginalId(String originalId) {
		this.originalId = originalId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public Set getPmFrequencyInfos() {
		return this.pmFrequencyInfos;
	}

	public void setPmFrequencyInfos(Set pmFrequencyInfos) {
		this.pmFrequencyInfos = pmFrequencyInfos;
	}

	/**
	 * Returns the live Set; caller changes affect this entity.
	 */
	public Set getPmResources() {
		return this.pmResources;
	}

	public void setPmResources(Set pmResources) {
		this.pmResources = pmResources;
	}

}

/*
 * Describes one run image, identified by projectId, comname, exectime, name, image, setName and
 * runname. equals and hashCode both use all seven fields, so two instances behave as the same map
 * key or set member exactly when every field matches, nulls included.
 */
package com.ixvavex.manualtest.dao.module;

import java.io.Serializable;
import java.util.Date;

public class AllrunSetImg implements Serializable {

	
	private String projectId;
	private String comname;
	private Date exectime;
	private String name;
	private String image;
	private String setName;
	private String runname;
	
	public AllrunSetImg() {
	}

	/**
	 * Sets only projectId and name; the other five fields stay null and still take part in equals
	 * and hashCode.
	 */
	public AllrunSetImg(String projectId, String name){
		this.projectId = projectId;
		this.name = name;
	}
	
	public AllrunSetImg(String projectId, String comname, Date exectime,
			String name, String image, String setName, String runname) {
		this.projectId = projectId;
		this.comname = comname;
		this.exectime = exectime;
		this.name = name;
		this.image = image;
		this.setName = setName;
		this.runname = runname;
	}
	
	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getComname() {
		return comname;
	}

	public void setComname(String comname) {
		this.comname = comname;
	}

	public Date getExectime() {
		return exectime;
	}

	public void setExectime(Date exectime) {
		this.exectime = exectime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSetName() {
		return setName;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	public String getRunname() {
		return runname;
	}

	public void setRunname(String runname) {
		this.runname = runname;
	}

	/**
	 * Compares field by field with a null-safe test: two nulls match, one null never matches a
	 * value, and otherwise the field's own equals decides. Because instanceof is used, a subclass
	 * instance can compare equal to a plain one.
	 */
	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof AllrunSetImg))
			return false;
		AllrunSetImg castOther = (AllrunSetImg) other;

		// Two Strings with the same text but different identities still match through the equals
		// branch; the == branch only shortcuts identical references and the null-null case.
		return ((this.getProjectId() == castOther.getProjectId()) || (this
				.getProjectId() != null
				&& castOther.getProjectId() != null && this.getProjectId()
				.equals(castOther.getProjectId())))
				&& ((this.getComname() == castOther.getComname()) || (this
						.getComname() != null
						&& castOther.getComname() != null && this.getComname()
						.equals(castOther.getComname())))
				&& ((this.getExectime() == castOther.getExectime()) || (this
						.getExectime() != null
						&& castOther.getExectime() != null && this
						.getExectime().equals(castOther.getExectime())))
				&& ((this.getName() == castOther.getName()) || (this.getName() != null
						&& castOther.getName() != null && this.getName()
						.equals(castOther.getName())))
				&& ((this.getImage() == castOther.getImage()) || (this
						.getImage() != null
						&& castOther.getImage() != null && this.getImage()
						.equals(castOther.getImage())))
				&& ((this.getSetName() == castOther.getSetName()) || (this
						.getSetName() != null
						&& castOther.getSetName() != null && this.getSetName()
						.equals(castOther.getSetName())))
				&& ((this.getRunname() == castOther.getRunname()) || (this
						.getRunname() != null
						&& castOther.getRunname() != null && this.getRunname()
						.equals(castOther.getRunname())));
	}

	/**
	 * Combines the same seven fields in the same order as equals, so equal objects always hash
	 * alike; a null field contributes 0.
	 */
	@Override
	public int hashCode() {
		// Seed 17, multiplied by 37 at each step: with a null projectId the first step gives
		// 37*17+0 = 629, and later steps may overflow int, which simply wraps.
		int result = 17;

		result = 37 * result
				+ (getProjectId() == null ? 0 : this.getProjectId().hashCode());
		result = 37 * result
				+ (getComname() == null ? 0 : this.getComname().hashCode());
		result = 37 * result
				+ (getExectime() == null ? 0 : this.getExectime().hashCode());
		result = 37 * result
				+ (getName() == null ? 0 : this.getName().hashCode());
		result = 37 * result
				+ (getImage() == null ? 0 : this.getImage().hashCode());
		result = 37 * result
				+ (getSetName() == null ? 0 : this.getSetName().hashCode());
		result = 37 * result
				+ (getRunname() == null ? 0 : this.getRunname().hashCode());
		return result;
	}
}

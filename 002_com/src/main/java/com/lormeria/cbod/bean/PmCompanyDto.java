/*
 * Company record made of seven strings: id, name, code, contact name, phone, email and creation
 * date. Each is null until set and is stored without validation.
 */
package com.lormeria.cbod.bean;

public class PmCompanyDto {

	private String id;
	private String name;
	private String code;
	private String linkman;
	private String phone;
	private String email;
	/**
	 * The creation date is text; no date format is imposed or parsed here.
	 */
	private String createDate;

	public PmCompanyDto() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}

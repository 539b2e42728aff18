/*
 * Serializable bean whose property names copy the underscored field names, so bean tools see
 * server_ip, device_id, os_version and the like through getters such as getServer_ip. Every value
 * passes through unchanged get/set pairs with no checks.
 */
package com.ixvavex.agent.vo;

import java.io.Serializable;

/**
 * 执行机上连接的一台移动设备（表 mr_device 的一行）
 */
public class MRDevice implements Serializable {
	/**
	 * server_ip and device_id are both plain text; nothing here checks their format or that they
	 * are set.
	 */
	private String server_ip;
	private String device_id;
	private String manufacturer;
	private String model;
	private String operating_system;
	private String os_version;
	/**
	 * cpu_type and cpu_frequency are text, so any unit stays inside the string and numeric use
	 * needs parsing.
	 */
	private String cpu_type;
	private String cpu_frequency;
	/**
	 * The one numeric hardware field; as a primitive int it reads 0 until set.
	 */
	private int cpu_processor_num;
	/**
	 * screen_size, ram_size and storage_size are text too, so they compare lexically: "16" sorts
	 * before "8".
	 */
	private String screen_size;
	private String ram_size;
	private String storage_size;
	/**
	 * An int rather than a boolean, 0 until set; the class gives no meaning to its values.
	 */
	private int is_using;

	public String getServer_ip() {
		return server_ip;
	}
	public void setServer_ip(String server_ip) {
		this.server_ip = server_ip;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getOperating_system() {
		return operating_system;
	}
	public void setOperating_system(String operating_system) {
		this.operating_system = operating_system;
	}
	public String getOs_version() {
		return os_version;
	}
	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}
	public String getCpu_type() {
		return cpu_type;
	}
	public void setCpu_type(String cpu_type) {
		this.cpu_type = cpu_type;
	}
	public String getCpu_frequency() {
		return cpu_frequency;
	}
	public void setCpu_frequency(String cpu_frequency) {
		this.cpu_frequency = cpu_frequency;
	}
	public int getCpu_processor_num() {
		return cpu_processor_num;
	}
	public void setCpu_processor_num(int cpu_processor_num) {
		this.cpu_processor_num = cpu_processor_num;
	}
	public String getScreen_size() {
		return screen_size;
	}
	public void setScreen_size(String screen_size) {
		this.screen_size = screen_size;
	}
	public String getRam_size() {
		return ram_size;
	}
	public void setRam_size(String ram_size) {
		this.ram_size = ram_size;
	}
	public String getStorage_size() {
		return storage_size;
	}
	public void setStorage_size(String storage_size) {
		this.storage_size = storage_size;
	}
	public int getIs_using() {
		return is_using;
	}
	public void setIs_using(int is_using) {
		this.is_using = is_using;
	}
}

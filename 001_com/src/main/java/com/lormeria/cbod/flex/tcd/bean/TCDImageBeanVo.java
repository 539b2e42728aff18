/*
 * Carries an image bean's time id, name and add time plus two URL strings, as a flat value object
 * with no collections or logic.
 */
package com.lormeria.cbod.flex.tcd.bean;

public class TCDImageBeanVo {

	private String timeId;
	private String imageName;
	private String addTime;
	/**
	 * Both URLs are plain strings, and nothing here builds or checks them.
	 */
	private String vkdOrVsdImageUrl;
	private String imageViewUrl;

	public TCDImageBeanVo() {
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getVkdOrVsdImageUrl() {
		return vkdOrVsdImageUrl;
	}

	public void setVkdOrVsdImageUrl(String vkdOrVsdImageUrl) {
		this.vkdOrVsdImageUrl = vkdOrVsdImageUrl;
	}

	public String getImageViewUrl() {
		return imageViewUrl;
	}

	public void setImageViewUrl(String imageViewUrl) {
		this.imageViewUrl = imageViewUrl;
	}
}

/*
 * Holds the output style of a report chart: image quality, a pixel size of 550 by 500 by default,
 * and fonts for the title, legend and labels. Each font defaults to a plain 12-point SansSerif
 * Font. Setters assign the value passed without checking it.
 */
package com.ixvavex.report.entities;

import java.awt.Font;
import java.io.Serializable;

/**
 * 报表图形的样式
 * 
 */
public class ChartStyle implements Serializable {

	private static final long serialVersionUID = -4777147256704869387L;

	/**
	 * Defaults to 1.0f; nothing in this class limits the range.
	 */
	private float quality = 1.0f;

	private int width = 550;

	private int height = 500;

	/**
	 * Every instance builds its own three Font objects, and the setters replace them by reference.
	 */
	private Font titleFont = new Font("SansSerif", Font.PLAIN, 12);

	private Font lengendFont = new Font("SansSerif", Font.PLAIN, 12);

	private Font labelFont = new Font("SansSerif", Font.PLAIN, 12);

	public float getQuality() {
		return this.quality;
	}

	public void setQuality(float quality) {
		this.quality = quality;
	}

	public int getWidth() {
		return this.width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return this.height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public void setTitleFont(Font titleFont) {
		this.titleFont = titleFont;
	}

	public Font getLengendFont() {
		return lengendFont;
	}

	public void setLengendFont(Font lengendFont) {
		this.lengendFont = lengendFont;
	}

	public Font getLabelFont() {
		return labelFont;
	}

	public void setLabelFont(Font labelFont) {
		this.labelFont = labelFont;
	}

}

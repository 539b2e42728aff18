/*
 * Holds one indicator's name, numeric value, standard, meaning and analysis text, with plain
 * getters and setters.
 */
package com.lormeria.cbod.bean;

public class PCBBaseDto {
	
	private String indicatorsName;
	
	/**
	 * Both float fields default to 0.0; no comparison between value and standard is made in this
	 * class.
	 */
	private float indicatorsValue;
	
	private float indicatorsStander;
	
	private String indicatorsMean;
	
	private String indicatorsAnalysis;

	public String getIndicatorsName() {
		return indicatorsName;
	}

	public void setIndicatorsName(String indicatorsName) {
		this.indicatorsName = indicatorsName;
	}

	public float getIndicatorsValue() {
		return indicatorsValue;
	}

	public void setIndicatorsValue(float indicatorsValue) {
		this.indicatorsValue = indicatorsValue;
	}

	public float getIndicatorsStander() {
		return indicatorsStander;
	}

	public void setIndicatorsStander(float indicatorsStander) {
		this.indicatorsStander = indicatorsStander;
	}

	public String getIndicatorsMean() {
		return indicatorsMean;
	}

	public void setIndicatorsMean(String indicatorsMean) {
		this.indicatorsMean = indicatorsMean;
	}

	public String getIndicatorsAnalysis() {
		return indicatorsAnalysis;
	}

	public void setIndicatorsAnalysis(String indicatorsAnalysis) {
		this.indicatorsAnalysis = indicatorsAnalysis;
	}
	
}

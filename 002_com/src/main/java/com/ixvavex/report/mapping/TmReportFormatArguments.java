/*
 * Serializable bean holding one layout's chart settings as string arguments, plus a reference to
 * its TmReportLayout. Every setting, numeric or not, is held as text and stored as given, so
 * nothing here parses or checks it.
 */
package com.ixvavex.report.mapping;

import java.io.Serializable;

/**
 * The chart settings of a report layout (table tm_report_format_arguments): 0 chart type, 1 title, 2 x name, 3 y name, 4 y tick unit, X/Y the value keys of the axes, Z whether a chart is drawn.
 */
public class TmReportFormatArguments implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is a nullable Integer that stays null until set.
	 */
	private Integer id;
	/**
	 * The layout is held as an object reference rather than a bare id.
	 */
	private TmReportLayout tmReportLayout;
	private String argument0;
	private String argument1;
	private String argument2;
	private String argument3;
	/**
	 * argument4 is text, so using the tick unit as a number needs a conversion, and null or
	 * non-numeric text has to be handled there.
	 */
	private String argument4;
	private String argumentX;
	private String argumentY;
	/**
	 * argumentZ is a string, not a boolean, so whether a chart is drawn depends on how its reader
	 * interprets the text.
	 */
	private String argumentZ;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public TmReportLayout getTmReportLayout() {
		return tmReportLayout;
	}

	public void setTmReportLayout(TmReportLayout tmReportLayout) {
		this.tmReportLayout = tmReportLayout;
	}

	public String getArgument0() {
		return argument0;
	}

	public void setArgument0(String argument0) {
		this.argument0 = argument0;
	}

	public String getArgument1() {
		return argument1;
	}

	public void setArgument1(String argument1) {
		this.argument1 = argument1;
	}

	public String getArgument2() {
		return argument2;
	}

	public void setArgument2(String argument2) {
		this.argument2 = argument2;
	}

	public String getArgument3() {
		return argument3;
	}

	public void setArgument3(String argument3) {
		this.argument3 = argument3;
	}

	public String getArgument4() {
		return argument4;
	}

	public void setArgument4(String argument4) {
		this.argument4 = argument4;
	}

	public String getArgumentX() {
		return argumentX;
	}

	public void setArgumentX(String argumentX) {
		this.argumentX = argumentX;
	}

	public String getArgumentY() {
		return argumentY;
	}

	public void setArgumentY(String argumentY) {
		this.argumentY = argumentY;
	}

	public String getArgumentZ() {
		return argumentZ;
	}

	public void setArgumentZ(String argumentZ) {
		this.argumentZ = argumentZ;
	}
}

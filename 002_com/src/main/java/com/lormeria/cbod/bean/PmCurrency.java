/*
 * Serializable entity for a currency: code, name, symbol, exchange rate, number-format settings
 * held as strings and an Integer, tenant and default flag, plus three raw Sets of related objects.
 * The default constructor leaves exchangeRate at zero and the Sets empty, while the full
 * constructor overwrites them with its arguments. No formatting or conversion is done here; the
 * format fields are only stored and returned.
 */
package com.lormeria.cbod.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * PmCurrency entity.
 */

public class PmCurrency implements Serializable {

	// Fields

	private String id;

	private String code;

	private String name;

	private String symbol;

	/**
	 * Starts at zero with the default constructor, so getExchangeRate returns 0, not null; the
	 * full constructor or the setter can still store null.
	 */
	private BigDecimal exchangeRate = new BigDecimal(0);

	private String decimalPoint;

	/**
	 * An Integer, so it reads null until set, unlike a primitive.
	 */
	private Integer decimalPlaces;

	private String separators;

	/**
	 * The two format strings are stored as given; nothing here applies them to an amount.
	 */
	private String positiveFormat;

	private String negativeFormat;

	private String tenantId;

	private String isDefault;

	/**
	 * Raw Sets, empty per instance by default; element types are not checked.
	 */
	private Set pmResources = new HashSet(0);

	private Set pmEpses = new HashSet(0);

	private Set pmResourceRoleses = new HashSet(0);

	// Constructors

	/** default constructor */
	public PmCurrency() {
	}

	/** full constructor */
	public PmCurrency(String code, String name, String symbol, BigDecimal exchangeRate, String decimalPoint, Integer decimalPlaces, String separators,
			String positiveFormat, String negativeFormat, String tenantId, String isDefault, Set pmResources, Set pmEpses, Set pmResourceRoleses) {
		// id is not a parameter, so it remains null until setId is called.
		this.code = code;
		this.name = name;
		this.symbol = symbol;
		this.exchangeRate = exchangeRate;
		this.decimalPoint = decimalPoint;
		this.decimalPlaces = decimalPlaces;
		this.separators = separators;
		this.positiveFormat = positiveFormat;
		this.negativeFormat = negativeFormat;
		this.tenantId = tenantId;
		this.isDefault = isDefault;
		this.pmResources = pmResources;
		this.pmEpses = pmEpses;
		this.pmResourceRoleses = pmResourceRoleses;
	}

	// Property accessors

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSymbol() {
		return this.symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * Returns the stored BigDecimal; BigDecimal is immutable, so callers cannot change it through
	 * the returned value.
	 */
	public BigDecimal getExchangeRate() {
		return this.exchangeRate;
	}

	public void setExchangeRate(BigDecimal exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public String getDecimalPoint() {
		return this.decimalPoint;
	}

	public void setDecimalPoint(String decimalPoint) {
		this.decimalPoint = decimalPoint;
	}

	public Integer getDecimalPlaces() {
		return this.decimalPlaces;
	}

	public void setDecimalPlaces(Integer decimalPlaces) {
		this.decimalPlaces = decimalPlaces;
	}

	public String getSeparators() {
		return this.separators;
	}

	public void setSeparators(String separators) {
		this.separators = separators;
	}

	public String getPositiveFormat() {
		return this.positiveFormat;
	}

	public void setPositiveFormat(String positiveFormat) {
		this.positiveFormat = positiveFormat;
	}

	public String getNegativeFormat() {
		return this.negativeFormat;
	}

	public void setNegativeFormat(String negativeFormat) {
		this.negativeFormat = negativeFormat;
	}

	public String getTenantId() {
		return this.tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getIsDefault() {
		return this.isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public Set getPmResources() {
		return this.pmResources;
	}

	public void setPmResources(Set pmResources) {
		this.pmResources = pmResources;
	}

	public Set getPmEpses() {
		return this.pmEpses;
	}

	public void setPmEpses(Set pmEpses) {
		this.pmEpses = pmEpses;
	}

	/**
	 * Returns the live Set; changes made by the caller show up in this entity.
	 */
	public Set getPmResourceRoleses() {
		return this.pmResourceRoleses;
	}

	public void setPmResourceRoleses(Set pmResourceRoleses) {
		this.pmResourceRoleses = pmResourceRoleses;
	}

}

/*
 * String constants for license types, mostly in the "ATF:...;" form that CheckControl compares
 * against JniServerImpl.getType(), plus three plain marker strings.
 */
package com.allarel.struts.controller;

public interface IProductType {
    public static final String Enterprise_TYPE = "ATF:ATF_Enterprise;";
    public static final String Professional_TYPE = "ATF:ATF_Professional;";
    public static final String Free_TYPE = "ATF:Free;";
    public static final String Free_ALM = "TestCenter:ALM;";
    public static final String USE_FUL="USE_FUL";
    public static final String LIMITED_TYPE="LIMITED_TYPE";
    public static final String UNLIMITED_TYPE="UNLIMITED_TYPE";
}

package com.ixvavex.report.itext.vo;

public class DataBean {
}

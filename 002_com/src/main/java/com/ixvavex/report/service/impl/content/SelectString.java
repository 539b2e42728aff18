package com.ixvavex.report.service.impl.content;

public class SelectString {
}

/*
 * Supplies the bug-management and bug-file services from a shared factory that is created on first
 * use.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.service.impl.BugFileServiceImpl;
import com.lormeria.cbod.flex.service.impl.BugManageServiceImpl;
import com.lormeria.cbod.flex.service.inter.BugFileService;
import com.lormeria.cbod.flex.service.inter.BugManageService;

public class BugServiceFactory {
	private static BugServiceFactory instance = null;
	private BugManageService bugManageService = null;
	private BugFileService bugFileService = null;

	public static BugServiceFactory getInstance() {
		if (instance == null) {
			instance = new BugServiceFactory();
		}
		return instance;
	}

	public BugManageService getBugManageService() {
		// A new BugManageServiceImpl is built on every call and overwrites the field, so no two
		// callers share one; the file service below is cached instead.
		bugManageService = new BugManageServiceImpl();
		return bugManageService;
	}

	public BugFileService getBugFileService() {
		if (bugFileService == null) {
			bugFileService = new BugFileServiceImpl();
		}
		return bugFileService;
	}
}

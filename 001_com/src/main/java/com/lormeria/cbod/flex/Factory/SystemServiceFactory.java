/*
 * Lazily creates one shared factory instance. On the first getAccountService call it builds an
 * AccountServiceImpl, and every later call on the same factory returns that object.
 */
package com.lormeria.cbod.flex.Factory;

import com.lormeria.cbod.flex.service.impl.AccountServiceImpl;
import com.lormeria.cbod.flex.service.inter.AccountService;

public class SystemServiceFactory {
	private static SystemServiceFactory instance = null;
	private AccountService accountService = null;

	public static SystemServiceFactory getInstance() {
		if (instance == null) {
			instance = new SystemServiceFactory();
		}
		return instance;
	}

	public AccountService getAccountService() {
		// Created on the first call only, then reused.
		if (accountService == null) {
			accountService = new AccountServiceImpl();
		}
		return accountService;
	}
}
